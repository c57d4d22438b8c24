/*
 * Shows a static about screen: three text views are filled from string resources, and any touch on
 * the root layout closes the screen.
 */
package audio.fairytales.arabian.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.fairytales.arabian.R;

public class AboutActivity extends AppCompatActivity {
    TextView guideView;
    TextView contentView;
    TextView contactView;
    LinearLayout aboutLayout;
    private String guideText;
    private String contentText;
    private String contactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        guideView = findViewById(R.id.textViewAboutGuide);
        contentView = findViewById(R.id.textViewAboutContent);
        contactView = findViewById(R.id.textViewAboutContact);

        // The texts come from string resources, so alternative resources for the device's locale
        // or configuration apply without code changes.
        guideText = getString(R.string.value_about_guide);
        contentText = getString(R.string.value_about_content);
        contactText = getString(R.string.value_about_contact);

        guideView.setText(guideText);
        contentView.setText(contentText);
        contactView.setText(contactText);

        aboutLayout = findViewById(R.id.linearLayoutAbout);
        // The listener does not check the touch action, so the first event of a touch, the down
        // event, already calls finish(); returning true marks the event as consumed.
        aboutLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return true;
            }
        });
    }
}
