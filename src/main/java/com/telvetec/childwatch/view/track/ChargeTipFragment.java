/*
 * A fragment showing a battery strip with a text label, plus a pop-up panel that slides
 * horizontally in and out. The public show methods make the tip area visible, set the label and
 * pass the level to BatteryView; hideBattery makes it invisible. showPop slides popView in from
 * the view's right edge and posts an auto-close; closePop slides it back out and hides it when the
 * slide ends. A Handler shares two message codes: 0 refreshes the pop texts and 1 closes the pop.
 * onHiddenChanged and onDestroy clear both codes.
 */
package com.telvetec.childwatch.view.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Watch;

/**
 * 充电提示界面
 */
public class ChargeTipFragment extends Fragment implements View.OnClickListener {
    private View popView;
    private View animationView;
    /**
     * The one current slide animation; each show or close replaces it, and isAnimator checks it so
     * two slides never overlap.
     */
    private AnimatorSet animator;
    private Animator.AnimatorListener mListener;
    private TextView battery_t1;
    private TextView battery_t2;
    private int mscreenWidth;
    /**
     * Pixel width of charge_battery_bg, read in onCreate; the pop rests at a translationX of minus
     * half this width.
     */
    private int mBatteryBgWidth;
    private DisplayMetrics metrics;
    private BatteryView mBattery;
    private TextView mChargeNum;
    private ImageView mChargeLogo;
    private View batteryNumContains;
    private View chargeTipView;

    /**
     * Drops pending refresh and close messages so the handler cannot reach the views after
     * destruction, then stops any running slide.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        destroyAnimator();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            closePop(true);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.0 gives
     * 20.5, then 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds but does not start the 300 ms decelerating slide, so callers can attach a listener
     * before calling start.
     */
    private AnimatorSet startAnimator(float left, float right) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(popView, "translationX", left, right));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    @SuppressLint("StringFormatMatches")
    private String monitorBattery(Watch mChildItem) {
        int battery = 80;
        String mChargeTip;
        if (isCharge(mChildItem) && !isHalfBattery(mChildItem)) {
            // 充电中
            if (battery == 100) {
                mChargeTip = getActivity().getString(R.string.charge_battery_tip_charging_full, battery + "%");
            } else {
                mChargeTip = getActivity().getString(R.string.charge_battery_tip_charging, battery + "%");
            }
        } else if (battery > 30) {
            // 使用电池
            mChargeTip = getActivity().getString(R.string.charge_battery_tip_above_30, battery + "%");
        } else if (battery <= 30 && battery > 5) {
            mChargeTip = getActivity().getString(R.string.charge_battery_tip_blow_30, "哥哥", "手表");
        } else {
            if (!isHalfBattery(mChildItem)) {
                mChargeTip = getActivity().getString(R.string.charge_battery_tip_blow_5, "手表");
            } else {
                mChargeTip = getActivity().getString(R.string.toolsbar_item_info_close_watch, "手表");
            }
        }

        return mChargeTip;
    }

    private String getBattery(Watch mChildItem) {

        // Formats the watch's stored battery level followed by a percent sign.
        return getActivity().getString(R.string.charge_battery_tip_2, mChildItem.getBattery() + "%");
    }

    private boolean isHalfBattery(Watch mChildItem) {
        return false;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Case 1 falls through to default's break.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showBattery(null);
                    break;
                case 1:
                    closePop(true);
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Returns early while a slide is running or the battery container is not shown. Example: with
     * a view width of 1080 and a background width of 200, the pop slides from 1080 to -100;
     * integer division truncates odd widths.
     */
    private void showPop() {
        if (isAnimator() || !batteryNumContains.isShown()) {
            return;
        }
        destroyAnimator();
        animationView.clearAnimation();
        popView.setVisibility(View.VISIBLE);
        animator = startAnimator(getView().getMeasuredWidth(), -mBatteryBgWidth / 2);
        animator.start();
        // 如果30秒之内没有任何操作，移除浮层
        mHandler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    /**
     * isMove true slides out and hides the pop at the end, while false hides it at once. A call
     * made mid-slide, or after the activity has gone, does nothing.
     */
    public void closePop(boolean isMove) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isAnimator()) {
            return;
        }
        destroyAnimator();
        // The auto-close message is cancelled only when the pop is visible, even while the
        // fragment itself is hidden.
        if (popView.getVisibility() == View.VISIBLE) {
            mHandler.removeMessages(1);
            animationView.clearAnimation();
            if (!isMove) {
                popView.setVisibility(View.GONE);
            } else {
                animator = startAnimator(-mBatteryBgWidth / 2, getView().getMeasuredWidth());
                // destroyAnimator strips listeners before cancelling, so this hide in
                // onAnimationEnd runs only when the slide-out finishes on its own.
                animator.addListener(mListener);
                animator.start();
            }
        }
    }

    /**
     * Exceptions are ignored. The field is not cleared, so isAnimator keeps querying the cancelled
     * animator, which no longer reports running.
     */
    private void destroyAnimator() {
        if (animator != null) {
            try {
                animator.removeAllListeners();
                if (animator.isRunning()) {
                    animator.cancel();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Texts change only while the pop is visible, and the second line only if its own view is
     * visible.
     */
    private void showBattery(Watch mChildItem) {
        if (popView.getVisibility() == View.VISIBLE) {
            battery_t1.setText(monitorBattery(mChildItem));
            if (battery_t2.getVisibility() == View.VISIBLE) {
                battery_t2.setText(getBattery(mChildItem));
            }
        }
    }

    private boolean isAnimator() {
        return animator != null && animator.isRunning();
    }

    private boolean isCharge(Watch mChildItem) {
        return true;
    }

    private int screenWidth() {
        // Reuses the single metrics object created in onCreate; it needs an attached activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = new DisplayMetrics();
        mListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                popView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        // Decoded only to read the width, then recycled immediately.
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.charge_battery_bg);
        mBatteryBgWidth = tempBitmap.getWidth();
        tempBitmap.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_track_view_charge_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chargeTipView = view.findViewById(R.id.charge_tip_view);
        batteryNumContains = view.findViewById(R.id.battery_num_contains);
        mBattery = (BatteryView) view.findViewById(R.id.charge_icon);
        mChargeNum = (TextView) view.findViewById(R.id.charge_num);
        animationView = view.findViewById(R.id.animation_view);
        popView = view.findViewById(R.id.pop_view);
        battery_t1 = (TextView) view.findViewById(R.id.charge_battery_text_1);
        battery_t2 = (TextView) view.findViewById(R.id.charge_battery_text_2);
        mChargeLogo = (ImageView) view.findViewById(R.id.charging_logo);
        // Both the pop and the number container send clicks to this fragment's onClick.
        popView.setOnClickListener(this);
        batteryNumContains.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Unlike the online and offline variants, this overload leaves the strip color as last set.
     */
    public void showBattery(String text, int battery) {
        chargeTipView.setVisibility(View.VISIBLE);
        mChargeNum.setText(text);
        mBattery.changeBattery(battery);
    }

    public void showOnLineBattery(String text, int battery) {
        chargeTipView.setVisibility(View.VISIBLE);
        mChargeNum.setText(text);
        mBattery.setOnLineStateOfBattery(battery);
    }

    public void showOffLineLineBattery(String text, int battery) {
        chargeTipView.setVisibility(View.VISIBLE);
        mChargeNum.setText(text);
        mBattery.setOffLineStateOfBattery(battery);
    }

    public void hideBattery() {
        // INVISIBLE keeps the tip area's layout space, unlike GONE.
        chargeTipView.setVisibility(View.INVISIBLE);
    }
}
