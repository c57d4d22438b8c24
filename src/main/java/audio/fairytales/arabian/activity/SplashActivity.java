/*
 * Shows a splash layout for one second (1000 ms), then opens MusicActivity with no transition
 * animation and finishes itself, so Back does not return to it.
 */
package audio.fairytales.arabian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import audio.fairytales.arabian.R;

public class SplashActivity extends AppCompatActivity {
    Handler handler = new Handler();
    Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(context, MusicActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    };
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // launchTask uses this field to build its Intent, so it must be set before the delayed
        // post.
        this.context = this;
        handler.postDelayed(launchTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending task stops MusicActivity from launching if the splash is destroyed
        // before the delay ends.
        handler.removeCallbacks(launchTask);
        super.onDestroy();
    }
}
