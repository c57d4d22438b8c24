/*
 * Draws a horizontal progress bar. setLineProgress converts a percentage into a pixel width and
 * requests a redraw, and onDraw fills a black rectangle from the left edge to that width.
 */
package audio.fairytales.arabian.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgress extends View {
    public Paint paint = new Paint();
    public int progressWidth;

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        // A transparent first rectangle leaves the background visible.
        paint.setColor(Color.TRANSPARENT);

        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
        paint = new Paint();
        paint.setColor(Color.BLACK);

        canvas.drawRect(0, 0, progressWidth, this.getHeight(), paint);
    }

    public void setLineProgress(int progress) {
        // Multiplying before the integer division keeps precision: 37% of a 250-pixel view gives
        // 37 * 250 / 100 = 92 pixels. The width is read at call time, so a call made before layout
        // gives 0.
        progressWidth = progress * this.getWidth() / 100;
        invalidate();
    }
}
