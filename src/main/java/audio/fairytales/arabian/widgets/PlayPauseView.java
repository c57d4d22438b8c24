/*
 * Draws a play/pause toggle: a filled circle in the current color with a PlayPauseDrawable icon on
 * top, clipped to an oval outline on API 21 and later. animateToPlay and animateToPause each
 * cancel any running animation and then run a 200 ms color fade of the circle together with the
 * icon's own toggle animator. The color changes through COLOR_PROPERTY, and its setter invalidates
 * the view, so every frame repaints. onSizeChanged stores the size and sizes the icon, so correct
 * drawing depends on layout having run.
 */
package audio.fairytales.arabian.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import audio.fairytales.arabian.R;

public class PlayPauseView extends ImageView {
    /**
     * Gives ObjectAnimator access to the private color getter and setter, which it calls on each
     * animation frame.
     */
    private static final Property<PlayPauseView, Integer> COLOR_PROPERTY =
            new Property<PlayPauseView, Integer>(Integer.class, "color") {

                @Override
                public Integer get(PlayPauseView object) {
                    return object.getColor();
                }

                @Override
                public void set(PlayPauseView object, Integer value) {
                    object.setColor(value);
                }
            };
    private final Paint paint = new Paint();
    private final int colorOff;
    private final int colorOn;
    private final PlayPauseDrawable iconDrawable;

    public boolean circleVisible = true;
    private AnimatorSet animatorSet;
    private int color;
    private boolean checked;
    private int width;
    private int height;

    public PlayPauseView(Context context, AttributeSet attr) {
        super(context, attr);
        // Clearing the will-not-draw flag makes sure onDraw runs, so the circle is painted.
        setWillNotDraw(false);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        color = Color.parseColor("#000000");

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        iconDrawable = new PlayPauseDrawable(context);
        // The callback lets the drawable ask this view to redraw while it animates. These requests
        // take effect only because verifyDrawable accepts the drawable.
        iconDrawable.setCallback(this);

        colorOff = Color.parseColor("#000000");
        colorOn = Color.parseColor("#000000");
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.playPauseView);
        // When the attribute is unset, the circle stays visible.
        circleVisible = typedArray.getBoolean(R.styleable.playPauseView_circleVisible, circleVisible);
        // A TypedArray must be recycled once its values have been read.
        typedArray.recycle();
    }

    private int getColor() {
        return color;
    }

    private void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void animateToPlay() {
        // Cancelling first keeps a half-finished opposite animation from fighting the new one over
        // the same color and icon.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        // With only an end value given, the animator reads its start value through COLOR_PROPERTY,
        // so an interrupted fade continues from the current color.
        ObjectAnimator color = ObjectAnimator.ofInt(this, COLOR_PROPERTY, colorOff);
        // checked is false in the play state and true in the pause state. The drawable receives
        // the new state before its toggle animator is fetched.
        checked = false;
        // ArgbEvaluator blends each color channel separately. Plain integer interpolation of
        // packed colors would pass through unrelated colors.
        color.setEvaluator(new ArgbEvaluator());
        iconDrawable.setChecked(checked);
        Animator animator = iconDrawable.getToggleAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The duration and interpolator set on the AnimatorSet apply to both child animators.
        animatorSet.setDuration(200);
        animatorSet.playTogether(color, animator);
        animatorSet.start();
    }

    public void animateToPause() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        ObjectAnimator color = ObjectAnimator.ofInt(this, COLOR_PROPERTY, colorOn);
        checked = true;
        color.setEvaluator(new ArgbEvaluator());
        iconDrawable.setChecked(checked);
        Animator animator = iconDrawable.getToggleAnimator();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(color, animator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(color);
        // Half the smaller side keeps the circle inside a non-square view: a 120×80 view gets
        // radius 40, centered at (60, 40).
        float radius = Math.min(width, height) / 2.f;
        if (circleVisible) {
            canvas.drawCircle(width / 2.f, height / 2.f, radius, paint);
        }
        // The icon is drawn after the circle, so it stays on top. Its bounds come from
        // onSizeChanged.
        iconDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The icon fills the whole view. width and height are stored for onDraw, which has no
        // other source for them.
        iconDrawable.setBounds(0, 0, w, h);
        width = w;
        height = h;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clipping to this oval outline keeps all drawing, the background included, inside the
            // oval that fills the view's bounds.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // If this did not accept iconDrawable, invalidation requests from the icon's animation
        // would be ignored and the icon would not redraw.
        return who == iconDrawable || super.verifyDrawable(who);
    }
}
