/*
 * Presents an exit screen with three buttons: one closes the app, and two open external links for
 * more apps or for rating this app. The link targets and the flag that hides the more-apps button
 * are read from the private "appconfig" preferences, and string resources are the fallback when a
 * key is absent. onCreate calls loadConfig before the buttons are wired, because the click
 * handlers read the fields it sets. Both link buttons first try the app URI, then the web URI, and
 * finish the screen either way.
 */
package audio.fairytales.arabian.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import audio.fairytales.arabian.R;

public class ExitActivity extends AppCompatActivity {
    String moreAppUri;
    String rateAppUri;
    String moreHttpUri;
    String rateHttpUri;
    ImageButton moreAppButton;
    ImageButton rateAppButton;
    ImageButton exitButton;

    /**
     * Fills the four link fields and must run before any link button is clicked. The rate links
     * default to the resource value with getPackageName() appended, so the default target includes
     * this app's package name.
     */
    public void loadConfig() {
        SharedPreferences settings = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        moreAppUri = settings.getString(getString(R.string.key_uri_more_app), getString(R.string.value_uri_more_app));
        moreHttpUri = settings.getString(getString(R.string.key_uri_more_http), getString(R.string.value_uri_more_http));
        rateAppUri = settings.getString(getString(R.string.key_uri_rate_app), getString(R.string.value_uri_rate_app) + getPackageName());
        rateHttpUri = settings.getString(getString(R.string.key_uri_rate_http), getString(R.string.value_uri_rate_http) + getPackageName());
    }

    /**
     * Returns the flag as text rather than a boolean. Only a case-insensitive "false" hides the
     * button; any other stored value leaves it shown.
     */
    public String readShowMoreAppFlag() {
        SharedPreferences settings = getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        return settings.getString(getString(R.string.key_show_more_app_button), getString(R.string.value_show_more_app_button));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        Log.e("AAAAA", "ExitActivity onCreate()");

        this.loadConfig();

        moreAppButton = findViewById(R.id.imgButtonMoreApp);
        rateAppButton = findViewById(R.id.imgButtonRateApp);
        exitButton = findViewById(R.id.imgButtonExit);
        String showMoreApp = readShowMoreAppFlag();
        if (showMoreApp.equalsIgnoreCase("false")) {
            // INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
            moreAppButton.setVisibility(View.INVISIBLE);
        }

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and later, finishAffinity finishes this activity and the ones below it
                // in the task that share its affinity. On older versions the task is sent to the
                // back and only this activity is finished.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAffinity();
                } else {
                    moveTaskToBack(true);
                    finish();
                }
            }
        });

        moreAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(moreAppUri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app can handle the app URI, the ActivityNotFoundException branch
                // opens the web address instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreHttpUri)));
                }
                // The exit screen closes after the link is opened, whichever of the two addresses
                // was used.
                finish();
            }
        });

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(rateAppUri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Uses the same fallback as the more-apps button, but with the rate links.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateHttpUri)));
                }
                finish();
            }
        });
    }
}
