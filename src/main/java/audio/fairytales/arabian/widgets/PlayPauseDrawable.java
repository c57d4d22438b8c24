package audio.fairytales.arabian.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The play icon (a triangle) when not checked and the pause icon (two bars) when checked, in
 * white. The toggle animator morphs the icon on screen into the one for the checked state.
 */
public class PlayPauseDrawable extends Drawable {
    // Corners of the two halves, as fractions of the bounds: x, y pairs, four corners each.
    // The play triangle is cut at x = 0.55 into a quadrangle and a triangle with a double corner.
    private static final float[] PLAY = {
            0.32f, 0.22f, 0.55f, 0.36f, 0.55f, 0.64f, 0.32f, 0.78f,
            0.55f, 0.36f, 0.78f, 0.50f, 0.78f, 0.50f, 0.55f, 0.64f};
    /**
     * Must match PLAY in length and order: corner i of play morphs into corner i of pause.
     */
    private static final float[] PAUSE = {
            0.30f, 0.25f, 0.45f, 0.25f, 0.45f, 0.75f, 0.30f, 0.75f,
            0.55f, 0.25f, 0.70f, 0.25f, 0.70f, 0.75f, 0.55f, 0.75f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean checked;
    // 0 shows play, 1 shows pause.
    private float progress;

    public PlayPauseDrawable(Context context) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only records the target; the icon changes when the toggle animator runs.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Animator getToggleAnimator() {
        // Starts from the current progress, so a toggle during a running morph turns back from
        // where the icon stands.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // rewind clears the path but keeps its storage for the next frame.
        path.rewind();
        for (int i = 0; i < PLAY.length; i += 2) {
            // Linear blend of the two shapes; at progress 0.5 the first corner has x = 0.32 +
            // (0.30 - 0.32) * 0.5 = 0.31 of the width.
            float x = bounds.left + bounds.width() * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = bounds.top + bounds.height() * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            // Every fourth corner (8 values) starts a new shape, and the fourth corner of each
            // shape closes it.
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the icon shape is filled and the rest of the bounds shows
        // through.
        return PixelFormat.TRANSLUCENT;
    }
}
