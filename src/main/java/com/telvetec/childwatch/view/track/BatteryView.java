/*
 * A FrameLayout that shows a charge level by splitting layout weight between two child views of an
 * inflated battery layout. The frame bitmap is decoded during construction only to read its pixel
 * size. The inflated content is then added at exactly that size. changeBattery sets the weights,
 * and the online and offline setters recolor the filled part before delegating to it.
 */
package com.telvetec.childwatch.view.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;

/**
 * 默认电量值区域是以Range=[1,100]来展示的
 */
public class BatteryView extends FrameLayout {

    /**
     * Pixel size of the battery_frame image, measured once in initView and used as the fixed size
     * of the inflated content.
     */
    private int mWidth;
    private int mHeight;
    private View battery1;
    private View battery2;

    public BatteryView(Context context) {
        super(context);
        initView(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The bitmap is needed only for its dimensions, so it is recycled right after reading
        // them.
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.battery_frame);
        mWidth = tempBitmap.getWidth();
        mHeight = tempBitmap.getHeight();
        tempBitmap.recycle();

        // With a null parent the layout root's own XML size is ignored, which is why an explicit
        // frame-sized LayoutParams is passed to addView.
        View mCon = LayoutInflater.from(context).inflate(R.layout.layout_battery_view, null);
        addView(mCon, new FrameLayout.LayoutParams(mWidth, mHeight));
        battery1 = mCon.findViewById(R.id.battery_1);
        battery2 = mCon.findViewById(R.id.battery_2);
    }

    /**
     * 默认电量值是以Range=[1,100]来展示的
     */
    public void changeBattery(int battery) {
        // Example: battery 80 gives weights 80 and 20, so the first part takes 80% of the shared
        // length; the casts below require both views to sit in a LinearLayout.
        int leftWeight = battery;
        int rightWeight = 100 - battery;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) battery1.getLayoutParams();
        param.weight = leftWeight;
        battery1.setLayoutParams(param);
        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) battery2.getLayoutParams();
        param2.weight = rightWeight;
        battery2.setLayoutParams(param2);
    }

    /**
     * Grays the filled part before applying the level; setOnLineStateOfBattery restores the
     * battery color the same way.
     */
    public void setOffLineStateOfBattery(int battery) {
        battery1.setBackgroundColor(getResources().getColor(R.color.main_gray));
        changeBattery(battery);
    }

    public void setOnLineStateOfBattery(int battery) {
        battery1.setBackgroundColor(getResources().getColor(R.color.battery_color));
        changeBattery(battery);
    }

}
