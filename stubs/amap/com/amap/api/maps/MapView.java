// Stand-in for the AMap SDK (not served by any registry): the map's view, a plain FrameLayout that
// draws no map, only fills its area with one plain colour. It lays out the AMap (which then reports
// itself loaded), hands touches to it while resumed, and holds the shown info window as its child.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;
    private boolean resumed;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE4EDD8);
    }

    MapView(Context context, AMap map) {
        this(context);
        attach(map);
    }

    private void attach(final AMap newMap) {
        map = newMap;
        map.attach(this);
        if (getWidth() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    newMap.onLaidOut();
                }
            });
        }
    }

    /** The map exists from onCreate on (null before, as with the SDK). */
    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            attach(new AMap());
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
        if (map != null) {
            map.stopAnimation();
        }
    }

    public void onDestroy() {
        if (map != null) {
            map.stopAnimation();
            map.clear();
            map.attach(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.onLaidOut();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return resumed && map != null && map.onTouch(event);
    }

    void showInfoWindow(View window, Point at) {
        removeAllViews();
        if (window != null) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (at != null) {
                params.leftMargin = at.x;
                params.topMargin = at.y;
            }
            addView(window, params);
        }
    }
}
