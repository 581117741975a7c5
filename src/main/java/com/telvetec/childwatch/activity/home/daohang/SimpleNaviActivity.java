/*
 * Guides along the route already held by the shared AMapNavi instance: it draws that route on the
 * map and starts simulated or GPS navigation, depending on the isemulator extra. AMapNavi
 * callbacks drive the screen. Instructions, arrival, rerouting and failure all go through say,
 * which both shows the text and speaks it. Remaining distance updates a second label. The map view
 * follows the activity lifecycle, and on destroy navigation stops, the listener is removed and
 * speech stops.
 */
package com.telvetec.childwatch.activity.home.daohang;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.RouteOverLay;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.utils.TTSController;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Turn-by-turn guidance along the route that SimpleNaviRouteActivity had AMapNavi calculate:
 * simulated (extra isemulator) or by GPS; each instruction is shown and spoken.
 */
@ContentView(R.layout.activity_simple_navi)
public class SimpleNaviActivity extends BaseActivity implements AMapNaviListener {

    @ViewInject(R.id.navi_map)
    private MapView mMapView;
    @ViewInject(R.id.tv_navi_text)
    private TextView tvNaviText;
    @ViewInject(R.id.tv_navi_distance)
    private TextView tvNaviDistance;
    private AMapNavi mAMapNavi;
    private RouteOverLay mRouteOverLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView.onCreate(savedInstanceState);
        // getInstance returns the shared navigator, so the route calculated on the previous screen
        // is still in it here.
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(this);
        // The overlay starts from the path that already exists; onCalculateRouteSuccess sets it
        // again whenever the route is recalculated.
        mRouteOverLay = new RouteOverLay(mMapView.getMap(), mAMapNavi.getNaviPath());
        mRouteOverLay.addToMap();
        // A missing extra reads as false, which selects GPS navigation.
        boolean isEmulator = getIntent().getBooleanExtra(SimpleNaviRouteActivity.ISEMULATOR, false);
        mAMapNavi.startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
    }

    @Event(R.id.btn_navi_stop)
    private void stopClick(View v) {
        finish();
    }

    /**
     * Every message is shown and spoken together, so the label always holds the last thing said.
     */
    private void say(String text) {
        tvNaviText.setText(text);
        TTSController.getInstance(mBaseContext).playText(text);
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        say(text);
    }

    @Override
    public void onArriveDestination() {
        say(getString(R.string.navi_arrive));
    }

    @Override
    public void onReCalculateRouteForYaw() {
        say(getString(R.string.navi_yaw));
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        say(getString(R.string.navi_traffic_jam));
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        // A recalculation can report success without a path; the old route stays drawn then.
        if (naviPath != null) {
            mRouteOverLay.setRouteInfo(naviPath);
            mRouteOverLay.addToMap();
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        say(getString(R.string.navi_calculate_failed));
    }

    @Override
    public void onEndEmulatorNavi() {
        // Only a simulated run ends with its own callback and closes the screen; in GPS mode
        // arrival is only announced.
        say(getString(R.string.navi_end));
        finish();
    }

    @Override
    public void onArrivedWayPoint(int wayId) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // The remaining path distance is passed as the format argument of the string resource.
        tvNaviDistance.setText(getString(R.string.navi_retain_distance, naviInfo.getPathRetainDistance()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Navigation is stopped and this listener removed from the shared navigator so it no
        // longer calls into a finished screen.
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(this);
        TTSController.getInstance(this).stopSpeaking();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
