/*
 * Spins with a RotateAnimation around its own centre, one full turn per second, at a steady speed
 * and without end. Hiding it through setVisibility clears the animation. When no drawable is set,
 * onDraw adds a light blue 270-degree arc sized to the shorter side.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A spinning image that stands in for a button while its action runs. With no image of its own
 * it draws a three-quarter ring.
 */
public class LoadingImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 dp in pixels, for example 6 pixels at density 2.0.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xff70c3f2);
    }

    /** Starts spinning; it stops when the view is hidden. */
    public void startMaskAnim() {
        // Pivot at half the view's own width and height, so it turns in place.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both stop the spin, so startMaskAnim has to be called again after the
        // view is shown.
        if (visibility != VISIBLE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            float inset = paint.getStrokeWidth();
            // The stroke width is taken off each side so the stroke, which is drawn centred on the
            // arc, stays inside the view. For example, a 100 x 80 view with a 6-pixel stroke gets
            // a 68-pixel ring from 16,6 to 84,74.
            float size = Math.min(getWidth(), getHeight()) - 2 * inset;
            ring.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            // Sweeps 270 degrees clockwise from the three o'clock position, leaving a quarter gap
            // that makes the spin visible. false draws no lines to the centre.
            canvas.drawArc(ring, 0, 270, false, paint);
        }
    }
}
