/*
 * Draws a growing circle from the touch point over the button's own drawing. An AnimatorSet drives
 * the circle and also fades the alpha. The animator reaches the circle through the setRadius and
 * getRadius pair, and each set redraws the view.
 */
package com.dalvelix.express.common.ui.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * A button whose press spreads a ripple from the touch point while the button fades a little; at
 * the end RippleFadeListener clears the ripple and restores the alpha.
 */
public class RippleButton extends Button {

    private static final long RIPPLE_DURATION_MS = 400;

    /**
     * While true, a press starts no new ripple; it is package-visible, so code in this package can
     * set it.
     */
    boolean isAnimRunning = false;
    private float radius;
    private float centerX, centerY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40FFFFFF);
    }

    /**
     * Its name matches the animated property "radius", which ObjectAnimator finds by this setter;
     * renaming it stops the ripple.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isAnimRunning) {
            centerX = event.getX();
            centerY = event.getY();
            AnimatorSet ripple = new AnimatorSet();
            // The end radius is the button's diagonal, so the circle covers the whole face from
            // any touch point; a 300 by 100 button grows it to about 316.
            ripple.playTogether(ObjectAnimator.ofFloat(this, "radius", 0F, (float) Math.hypot(getWidth(), getHeight())),
                    ObjectAnimator.ofFloat(this, "alpha", 1F, 0.7F));
            ripple.setDuration(RIPPLE_DURATION_MS);
            ripple.addListener(new RippleFadeListener(this));
            ripple.start();
        }
        // Passes every event on, so press states and clicks still work alongside the ripple.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
