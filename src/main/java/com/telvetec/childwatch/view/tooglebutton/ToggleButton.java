/*
 * Draws an on/off switch whose position comes from a spring value that is 0 for off and 1 for on.
 * A tap calls toggle, which flips the state, starts the spring towards the new end value and tells
 * the listener. setToggleOn and setToggleOff instead jump the spring straight to its value without
 * animating and without calling the listener. Each spring callback invalidates the view, and
 * onDraw reads the spring's current value to blend the track colour and place the knob.
 */
package com.telvetec.childwatch.view.tooglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvetec.childwatch.view.tooglebutton.rebound.BaseSpringSystem;
import com.telvetec.childwatch.view.tooglebutton.rebound.Spring;
import com.telvetec.childwatch.view.tooglebutton.rebound.SpringListener;

/**
 * An on/off switch: a rounded track that turns green with a round knob that springs from side to
 * side. A tap toggles it and tells the OnToggleChanged; setToggleOn/Off set it quietly.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = 0xff4ebb7f;
    private static final int OFF_COLOR = 0xffdadbda;
    private static final int KNOB_COLOR = 0xffffffff;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Created with stiffness 200 and damping 20; the spring starts resting at 0, which means off.
     */
    private final Spring spring = new BaseSpringSystem().createSpring(200, 20);
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every spring callback only redraws; onDraw reads the current value itself.
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringActivate(Spring spring) {
                invalidate();
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                invalidate();
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
                invalidate();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /** Flips the switch and tells the listener. */
    public void toggle() {
        toggleOn = !toggleOn;
        // Animates from wherever the knob currently is, so a tap in the middle of a motion
        // reverses it smoothly.
        spring.setEndValue(toggleOn ? 1 : 0);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        // The spring's update callback still fires and redraws, but the toggle listener is not
        // called.
        spring.setCurrentValue(1);
    }

    public void setToggleOff() {
        toggleOn = false;
        spring.setCurrentValue(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp, and resolveSize lets the parent's measure spec limit or override
        // this.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float t = (float) spring.getCurrentValue();
        float h = getHeight(), w = getWidth(), r = h / 2;
        // The spring can overshoot past 0 or 1, so the colour factor is clamped to 0..1. The knob
        // position below is not clamped and can briefly overshoot.
        paint.setColor(blend(OFF_COLOR, ON_COLOR, Math.max(0, Math.min(1, t))));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(KNOB_COLOR);
        float inset = h / 15;
        // The knob centre moves from r to w - r. For a 50 by 30 view it goes from 15 to 35 with
        // radius 15 - 2 = 13.
        canvas.drawCircle(r + t * (w - h), r, r - inset, paint);
    }

    private static int blend(int from, int to, float t) {
        int result = 0;
        // Each of the four 8-bit channels (blue, green, red, alpha) is mixed separately. At t =
        // 0.5 a channel going from 0x00 to 0xff gives 127.
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
            result |= ((int) (a + (b - a) * t) & 0xff) << shift;
        }
        return result;
    }
}
