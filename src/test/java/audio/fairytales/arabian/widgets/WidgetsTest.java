/*
 * Tests two drawing widgets: the Slider, for which only touches reach its listener, and the
 * PlayPauseView, for which the shape drawn follows the last animation asked for. The slider is
 * laid out with no padding so that x positions map straight to values; the play-pause view is
 * drawn into a bitmap and its centre pixel is read.
 */
package audio.fairytales.arabian.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import support.AppTest;

public class WidgetsTest extends AppTest {
    @Test
    public void theSliderReportsOnlyTheUsersChanges() {
        Slider slider = new Slider(context, null);
        slider.setPadding(0, 0, 0, 0);
        slider.setMax(180000);
        // Width 1000 with no padding and max 180000 makes x = 500 stand for 90000.
        slider.layout(0, 0, 1000, 40);
        List<Integer> seeks = new ArrayList<>();
        slider.setOnValueChangedListener(seeks::add);

        // A value set in code changes the progress but is not reported, so the listener gets only
        // the touch below.
        slider.setValue(30000);
        assertEquals(30000, slider.getProgress());
        touch(slider, MotionEvent.ACTION_DOWN, 500);
        touch(slider, MotionEvent.ACTION_UP, 500);
        assertEquals(1, seeks.size());
        // The reported value must be within 1000 of 90000, the value halfway along.
        assertEquals(90000, seeks.get(0), 1000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlayPauseViewShowsPauseWhilePlayingAndPlayWhilePaused() {
        PlayPauseView view = new PlayPauseView(context, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        // The middle of the view lies inside the play triangle and between the pause bars.
        view.animateToPause();
        // 300 ms lets the shape animation reach its end before drawing.
        idle(300);
        assertEquals(Color.BLACK, centre(view));
        view.animateToPlay();
        idle(300);
        assertEquals(Color.WHITE, centre(view));
    }

    /**
     * Draws the view at 100 by 100 and returns the colour of the pixel at its centre.
     */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }
}
