/*
 * Draws a map scale bar whose pixel width matches a round ground distance for the current zoom,
 * labelled for example "200m" or "5km". The distance comes from a fixed table indexed by the
 * integer part of the zoom. The width is that distance divided by the map's metres per pixel from
 * AMap.getScalePerPixel. updateScale shows the bar at its natural width, while updateScaleLimited
 * also caps the width at a maximum. Both hide the view whenever no positive width results, and
 * DensityConverter sizes the bar's 3 dp height.
 */
package com.telvetec.childwatch.amap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.telvetec.childwatch.R;

public class MapScaleView extends LinearLayout {

    private LinearLayout mLinearLayout;
    private TextView mTextView;
    private RelativeLayout mRelayout;
    private Context mContext;

    public MapScaleView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initView(ctx);
    }

    public MapScaleView(Context context) {
        super(context);
        initView(context);
    }
    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * Inflates the scale layout into this view and keeps its container, label and bar. The update
     * methods use these fields, so every constructor calls this first.
     */
    public void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_mapscale, this);

        mLinearLayout = (LinearLayout) findViewById(R.id.layout_scale);
        mTextView = (TextView) findViewById(R.id.item_scale_text);
        mRelayout = (RelativeLayout) findViewById(R.id.item_scale_content);
    }

    /**
     * Returns -1 for zoom levels below 4 or past the end of the table, or when the map reports no
     * positive scale. Otherwise it returns the distance in pixels, reduced to max when max is
     * positive, so a max of 0 or less means no cap.
     */
    private int  getLimitedWidth(int[] scales,AMap amap,float zoom,int max){
        int index=(int)zoom;
        int width = -1;
        float p = amap.getScalePerPixel();
        if (index > 3 && index < scales.length && p > 0) {
            // Example: at zoom 15 the table gives 200 m, and at 2 m per pixel the bar is 100 px
            // wide. With max 80, it becomes 80.
            width = (int) (scales[index] / p);
            if (max > 0) {
                width = Math.min(width, max);
            }
        }
        return width;
    }
    public void updateScale(AMap amap,float zoom){
        // Truncation picks the table entry, so any zoom from 15.0 up to just under 16.0 uses index
        // 15.
        int index=(int)zoom;
        // Entries 0 to 3 are never read, because those zoom levels are rejected below. The table
        // ends at index 20.
        int[] scales = { 0, 0, 0, 0, 500000, 200000, 100000, 50000, 30000,
                20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};

        float p = amap.getScalePerPixel();
        // Out-of-range zoom or no scale hides the view, as updateScaleLimited does.
        if (index <= 3 || index >= scales.length  || p <= 0) {
            mLinearLayout.setVisibility(View.INVISIBLE);
            return;
        }
        int width=-1;
        int meter=scales[index];
        width= (int) (meter / p);
        // The width can still truncate to 0 when metres per pixel is very large, and that hides
        // the view.
        if (width > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width,
                    new DensityConverter(mContext).dpToPx(3));
            mRelayout.setLayoutParams(layoutParams);
            String distance="";
            // Distances under 1000 m are labelled in metres and others in whole kilometres, so
            // 30000 shows as "30km".
            if(meter<1000){
                distance=String.format("%dm",meter);
            }else{
                distance=String.format("%dkm",meter/1000);
            }
            mTextView.setText(distance);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLinearLayout.setVisibility(View.INVISIBLE);
        }
    }
    public void updateScaleLimited(AMap amap,float zoom,int max){
        int index=(int)zoom;
        int[] scales = { 0, 0, 0, 0, 500000, 200000, 100000, 50000, 30000,
                20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};

        // A positive width also guarantees that index is inside the table, so scales[index] below
        // stays in range.
        int width = getLimitedWidth(scales, amap, zoom, max);

        if (width > 0) {
            int meter=scales[index];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width,
                    new DensityConverter(mContext).dpToPx(3));
            mRelayout.setLayoutParams(layoutParams);
            String distance="";
            if(meter<1000){
                distance=String.format("%dm",meter);
            }else{
                distance=String.format("%dkm",meter/1000);
            }
            mTextView.setText(distance);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            //不显示
            mLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    class DensityConverter {

        private DisplayMetrics displayMetrics;
        private float densityDpi = 0.0f;
        private float density = 0.0f;

        public DensityConverter(Context context){
            displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
            setDensityDpi(displayMetrics.densityDpi);
            // Android's baseline density is 160 dpi, so a 480 dpi screen gives a factor of 3.0.
            density = getDensityDpi() / 160;
        }
        public float getDensityDpi() {
            return densityDpi;
        }
        public void setDensityDpi(float densityDpi) {
            this.densityDpi = densityDpi;
        }

        public int dpToPx(float dp){
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at
            // factor 3.0 gives (int) 9.5 = 9.
            return (int) (dp * density + 0.5f);
        }
    }
}
