package audio.fairytales.arabian.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's progress bar, in ms. Only a drag or tap by the user is reported, once it ends;
 * setValue from code reports nothing.
 */
public class Slider extends SeekBar {
    public interface ValueChangeListener {
        void onSeek(int value);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(final ValueChangeListener listener) {
        // Replaces any OnSeekBarChangeListener set earlier.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Left empty so that neither a drag in progress nor setValue reports anything.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the position where the touch ended.
                listener.onSeek(getProgress());
            }
        });
    }
}
