// Stand-in for Spotlight (not served by any registry): a one-time guide. show() lays a mask over the activity's
// decor view with a ring cut around the target, a line to the heading and sub-heading, once per usageId
// (remembered in SharedPreferences). A touch (or back) removes it and calls the listener with the usageId.
package com.wooplr.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_usage";
    private static final float GAP = 24;

    private final Activity activity;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout texts;
    private final TextView heading;
    private final TextView subHeading;
    private View target;
    private long introDuration, fadeinTextDuration, lineAnimDuration;
    private boolean reveal, performClick, dismissOnTouch, dismissOnBackPress, dismissAfterShown;
    private SpotlightListener listener;
    private String usageId;
    private boolean shown;
    private float lineFraction;
    private float touchX, touchY;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        heading.setGravity(Gravity.CENTER);
        subHeading.setGravity(Gravity.CENTER);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The target's bounds in this view, or null while it is not laid out. */
    private RectF hole() {
        if (target == null || target.getWidth() == 0) return null;
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        return new RectF(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
    }

    private float radius(RectF hole) {
        return Math.max(hole.width(), hole.height()) / 2 + GAP / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF hole = hole();
        if (hole == null) {
            texts.setY((getHeight() - texts.getHeight()) / 2f);
        } else if (hole.centerY() < getHeight() / 2f) {
            texts.setY(hole.centerY() + radius(hole) + 3 * GAP);
        } else {
            texts.setY(hole.centerY() - radius(hole) - 3 * GAP - texts.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF hole = hole();
        Path path = new Path();
        path.setFillType(Path.FillType.INVERSE_WINDING);
        if (hole != null) {
            float r = radius(hole);
            path.addCircle(hole.centerX(), hole.centerY(), r, Path.Direction.CW);
            canvas.drawPath(path, maskPaint);
            canvas.drawCircle(hole.centerX(), hole.centerY(), r, linePaint);
            boolean below = texts.getY() > hole.centerY();
            float from = hole.centerY() + (below ? r : -r);
            float to = below ? texts.getY() : texts.getY() + texts.getHeight();
            canvas.drawLine(hole.centerX(), from, hole.centerX(), from + (to - from) * lineFraction, linePaint);
        } else {
            canvas.drawPath(path, maskPaint);
        }
    }

    private void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(usageId, false)) return;
        prefs.edit().putBoolean(usageId, true).apply();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        texts.setAlpha(0);
        Runnable afterIntro = new Runnable() {
            @Override
            public void run() {
                shown = true;
                texts.animate().alpha(1).setDuration(fadeinTextDuration);
                ValueAnimator line = ValueAnimator.ofFloat(0, 1).setDuration(lineAnimDuration);
                line.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lineFraction = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                line.start();
            }
        };
        if (reveal) {
            setAlpha(0);
            animate().alpha(1).setDuration(introDuration).withEndAction(afterIntro);
        } else {
            afterIntro.run();
        }
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onUserClicked(usageId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    /** A tap dismisses (once shown, if so set); a tap on the target also clicks it when performClick is set. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (!dismissOnTouch || (dismissAfterShown && !shown) || getParent() == null) return true;
        RectF hole = hole();
        dismiss();
        if (performClick && hole != null && hole.contains(touchX, touchY)) target.performClick();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP && getParent() != null) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long ms) {
            view.introDuration = ms;
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            view.reveal = enable;
            return this;
        }

        public Builder performClick(boolean perform) {
            view.performClick = perform;
            return this;
        }

        public Builder fadeinTextDuration(long ms) {
            view.fadeinTextDuration = ms;
            return this;
        }

        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sp) {
            view.heading.setTextSize(sp);
            return this;
        }

        public Builder headingTvText(String text) {
            view.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sp) {
            view.subHeading.setTextSize(sp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            view.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.maskPaint.setColor(color);
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder lineAnimDuration(long ms) {
            view.lineAnimDuration = ms;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.linePaint.setColor(color);
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            view.dismissAfterShown = enable;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public SpotlightView show() {
            view.show();
            return view;
        }
    }
}
