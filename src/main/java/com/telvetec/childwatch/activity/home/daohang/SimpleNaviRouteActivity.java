/*
 * Plans a driving or walking route from the phone's current location to the stored position of the
 * logged-in watch, draws it on a map and opens the navigation screen. onCreate builds the end
 * point from the watch and starts location, after a runtime permission request on Android 6.0 and
 * later. The first location fix builds the map and requests a driving route, and later fixes only
 * replace the start point. Route results come back through the AMapNavi listener callbacks and set
 * a success flag. That flag, together with the selected mode, decides whether the navigation
 * button opens SimpleNaviActivity. Location updates are released in onPause and requested again in
 * onResume, and navigation GPS is stopped in onStop and restarted in onResume.
 */
package com.telvetec.childwatch.activity.home.daohang;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.PauseEvent;
import com.telvetec.childwatch.eventbus.PlayEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.TTSController;
import com.telvetec.childwatch.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Fields marked with ViewInject are bound to views of the activity_simple_route layout named in
 * ContentView.
 */
@ContentView(R.layout.activity_simple_route)
public class SimpleNaviRouteActivity extends BaseActivity implements View.OnClickListener, AMapNaviListener, AMapLocationListener {
    /**
     * Used only as the log tag for lifecycle messages.
     */
    private final String TAG = SimpleNaviRouteActivity.class.getName();
    @ViewInject(R.id.simple_route_map)
    private MapView mMapView;
    /**
     * Null until the first location fix; onLocationChanged uses this null state to tell the first
     * fix from later ones.
     */
    private AMap mAMap;
    private AMapNavi mAMapNavi;
    @ViewInject(R.id.car_navi_route)
    private Button mDriveRouteButton;
    @ViewInject(R.id.foot_navi_route)
    private Button mFootRouteButton;
    @ViewInject(R.id.navi_navi)
    private ImageButton mDriveNaviButton;
    private RouteOverLay mRouteOverLay;
    /**
     * A new object is made on every fix; the walking calculation reads it directly, while the
     * driving calculation reads it through mStartPoints.
     */
    private NaviLatLng mNaviStart;
    /**
     * Set once in onCreate from the watch's stored coordinates and never changed afterwards.
     */
    private NaviLatLng mNaviEnd;
    /**
     * The driving calculation takes lists, so the start and end points are wrapped here; each list
     * gets its single point in initView.
     */
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * Keys and value of the extras passed to SimpleNaviActivity; SIMPLEROUTENAVI is the
     * ACTIVITYINDEX value sent from this screen.
     */
    public static final String ISEMULATOR = "isemulator";
    public static final String ACTIVITYINDEX = "activityindex";
    public static final int SIMPLEROUTENAVI = 3;
    /**
     * Mode of the route that was requested last; it is checked against the mode asked for when
     * navigation starts.
     */
    private boolean mIsDriveMode = true;
    /**
     * Reset to false before every route request and set to true only in onCalculateRouteSuccess.
     */
    private boolean mIsCalculateRouteSuccess = false;
    /**
     * 2 means driving and 3 means walking, as set by drivingRoute and walkRoute; onClick maps it
     * to the argument of startGPSNavi.
     */
    private int routeType = 2;//导航方式 默认：汽车
    /**
     * False from onStop until the next onResume restarts GPS.
     */
    private Boolean isGps = true;
    /**
     * Latest phone fix, reused across fixes and set back to null by endLocatoin.
     */
    private LatLonPoint startPoint;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Kept because MapView.onCreate runs at the first fix rather than in onCreate.
     */
    private Bundle mSavedInstanceState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Watch curLoginWatch = LitePalHelper.getCurLoginWatch();
        // Without a logged-in watch there is no destination, so the screen closes before any
        // location request.
        if (curLoginWatch == null) {
            finish();
            return;
        }

        com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(curLoginWatch.getLat(), curLoginWatch.getLon(),false);
        // The watch position passes through MapUtils.earthToHuoXin before it becomes the end
        // point; the phone fixes in onLocationChanged are used without this step.
        latLng = MapUtils.earthToHuoXin(latLng);
        LogUtils.i("latLng.latitude=" + latLng.latitude + ",latLng.longitude=" + latLng.longitude);
        mNaviEnd = new NaviLatLng(latLng.latitude, latLng.longitude);
        LogUtils.i("mNaviEnd.latitude=" + mNaviEnd.getLatitude() + ",mNaviEnd.longitude=" + mNaviEnd.getLongitude());

        // Must be stored before tryStartLocation, since a fix can lead to init reading it.
        mSavedInstanceState = savedInstanceState;
        tryStartLocation();
    }

    /**
     * On Android 6.0 and later, location starts only from the permission success callback; on
     * older versions it starts at once.
     */
    public void tryStartLocation() {
        //6.0的系统动态获取权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionHelper.requestPermission(this,100,Manifest.permission.ACCESS_FINE_LOCATION,Manifest
                    .permission.ACCESS_COARSE_LOCATION);
        }else {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the methods annotated with request code
        // 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 定位权限 成功回调
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        startLocation();
    }

    /**
     * 定位权限 失败回调
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        // If permission is denied, a toast is shown and the screen is left, so no route is ever
        // requested.
        ToastUtils.showShortToast(mBaseContext, getString(R.string.permission_deny));
        onBackPressed();
    }

    public void startLocation() {
        // The null check makes repeated calls harmless while updates run, because onResume and the
        // permission callback can both call this; endLocatoin clears the manager so the next call
        // registers again.
        if(mAMapLocationManager==null){
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.setGpsEnable(true);
            //设置定位监听
            mAMapLocationManager.requestLocationData(
                    "lbs", 2 * 1000, 10, this);
            // Navigation GPS is started each time location updates are registered.
            AMapNavi.getInstance(this).startGPS();
        }

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            com.amap.api.maps.model.LatLng latlng = new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude(), false);
            // The first fix creates startPoint; later fixes overwrite its coordinates in place.
            if (startPoint == null) {
                startPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
            } else {
                startPoint.setLatitude(latlng.latitude);
                startPoint.setLongitude(latlng.longitude);
            }
            mNaviStart = new NaviLatLng(startPoint.getLatitude(), startPoint.getLongitude());
            // The first fix sets up the map and calculates the default driving route; later fixes
            // only move the start point that the route buttons calculate from.
            if (mAMap == null) {
                init(mSavedInstanceState);
            } else {
                // Index 0 already exists because initView added the first start point.
                mStartPoints.set(0, mNaviStart);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    /**
     * 初始化
     */
    public void init(Bundle savedInstanceState) {

        // initView must run first, because initLocation uses the navigation object, the map and
        // the mode buttons it sets up.
        initView(savedInstanceState);
        initLocation(startPoint);
    }

    /**
     * 结束位置
     */
    public void endLocatoin(){
        // Listeners are removed before the manager is destroyed; clearing the field lets
        // startLocation register again.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
            mAMapLocationManager = null;
        }
        // Cleared so that the next fix creates a fresh start point.
        startPoint = null;

    }
    /**
     * 初始化AMap对象
     */
    private void initView(Bundle savedInstanceState) {
        // Registering this activity as listener on the shared AMapNavi instance routes every route
        // result to the callbacks below.
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(this);
        // Filled once, by the first fix; later fixes replace the start point.
        mStartPoints.add(mNaviStart);
        mEndPoints.add(mNaviEnd);
        mDriveNaviButton.setOnClickListener(this);
        mDriveRouteButton.setOnClickListener(this);
        mFootRouteButton.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.simple_route_map);
        // The MapView gets the Bundle saved in onCreate, since its onCreate is delayed until the
        // first fix.
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        // One overlay is reused to show the path of every successful calculation.
        mRouteOverLay = new RouteOverLay(mAMap, null);
    }

    private void initLocation(LatLonPoint startPoint){
        // Runs for the first fix only: driving is the selection and route shown at first.
        drivingRoute();
        mIsCalculateRouteSuccess =false;
        mIsDriveMode = true;
        calculateDriveRoute();

        com.amap.api.maps.model.LatLng mapStartPoint = new com.amap.api.maps.model.LatLng(startPoint.getLatitude(), startPoint.getLongitude(), false);
        // The zoom is set first, then the camera is centred on the phone's fix.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mapStartPoint));

    }


    /**
     * 计算驾车路线
     */
    private void calculateDriveRoute() {
        // Uses the default driving strategy with no waypoints. A false return means the request
        // failed at once; accepted requests report back through onCalculateRouteSuccess or
        // onCalculateRouteFailure.
        boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
                mEndPoints, null, AMapNavi.DrivingDefault);
        if (!isSuccess){
            ToastUtils.showShort("路线计算失败,检查参数情况");
        }
    }

    /**
     * 计算步行路线
     */
    private void calculateFootRoute() {
        // Walking takes single start and end points instead of lists.
        boolean isSuccess = mAMapNavi.calculateWalkRoute(mNaviStart, mNaviEnd);
        if (!isSuccess) {
            ToastUtils.showShort("路线计算失败,检查参数情况");
        }
    }

    /**
     * 开始模拟导航
     */
    private void startEmulatorNavi(boolean isDrive) {
        // Opens the navigation screen in simulation mode only if the requested mode matches the
        // last calculated mode and that calculation succeeded.
        if ((isDrive&&mIsDriveMode&&mIsCalculateRouteSuccess)||(!isDrive&&!mIsDriveMode&&mIsCalculateRouteSuccess)) {
            Intent emulatorIntent = new Intent(SimpleNaviRouteActivity.this,
                    SimpleNaviActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(ISEMULATOR, true);
            bundle.putInt(ACTIVITYINDEX, SIMPLEROUTENAVI);
            emulatorIntent.putExtras(bundle);
            // REORDER_TO_FRONT brings an existing SimpleNaviActivity instance forward if one is
            // already in the task.
            emulatorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(emulatorIntent);
        } else {
            ToastUtils.showShort("请先进行相对应的路径规划，再进行导航");
        }
    }

    /**
     * 开始GPS导航
     */
    private void startGPSNavi(boolean isDrive) {

        // Example: after a driving route succeeds, tapping walking sets the mode to walk and the
        // flag to false, so the navigation button shows a toast until the walking route succeeds.
        if ((isDrive&&mIsDriveMode&&mIsCalculateRouteSuccess)||(!isDrive&&!mIsDriveMode&&mIsCalculateRouteSuccess)) {

            Intent gpsIntent = new Intent(SimpleNaviRouteActivity.this,
                    SimpleNaviActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(ISEMULATOR, false);
            bundle.putInt(ACTIVITYINDEX, SIMPLEROUTENAVI);
            gpsIntent.putExtras(bundle);
            gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(gpsIntent);
            // The navigation screen slides in with the push_left_acc animation.
            overridePendingTransition(R.anim.push_left_acc, 0);

        } else {
            ToastUtils.showShort("请先进行相对应的路径规划，再进行导航");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_navi_route:
                // The flag is reset before the request so that an earlier success for the other
                // mode cannot allow navigation.
                drivingRoute();
                mIsCalculateRouteSuccess =false;
                mIsDriveMode = true;
                calculateDriveRoute();
                break;
            case R.id.foot_navi_route:
                walkRoute();
                mIsCalculateRouteSuccess =false;
                mIsDriveMode = false;
                calculateFootRoute();
                break;
            case R.id.navi_navi:

                // Any routeType other than 2 or 3 does nothing.
                if (routeType== 2){
                    startGPSNavi(true);
                }else if (routeType== 3){
                    startGPSNavi(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onArriveDestination() {
        TTSController.getInstance(mBaseContext).playText("到达目的地");
        LogUtils.i("navigation", "onArriveDestination" + "1");
    }

    @Override
    public void onArrivedWayPoint(int wayId) {
        LogUtils.i("navigation", "onArrivedWayPoint1" + wayId);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // A failure is announced by voice and shown with its error code, and the navigation button
        // stays blocked.
        TTSController.getInstance(mBaseContext).playText("路径计算失败，请检查网络或输入参数");
        LogUtils.i("navigation", "onCalculateRouteFailure1" + errorCode);
        ToastUtils.showShort("路径规划出错"+errorCode);
        mIsCalculateRouteSuccess = false;

    }

    @Override
    public void onCalculateRouteSuccess() {
        TTSController.getInstance(mBaseContext).playText("路径计算就绪");
        LogUtils.i("navigation", "onCalculateRouteSuccess" + "1");
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        // With no path there is nothing to draw, and the flag stays false.
        if (naviPath == null) {
            return;
        }
        // The path is drawn before the flag is set, so navigation is allowed only once the route
        // is shown.
        mRouteOverLay.setRouteInfo(naviPath);
        mRouteOverLay.addToMap();
        mIsCalculateRouteSuccess = true;
    }

    @Override
    public void onEndEmulatorNavi() {
        TTSController.getInstance(mBaseContext).playText("导航结束");
        LogUtils.i("navigation", "onEndEmulatorNavi" + "1");
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // Navigation guidance text is spoken exactly as received.
        TTSController.getInstance(mBaseContext).playText(text);
        LogUtils.i("navigation", "onGetNavigationText1" + type + ":" + text);

    }

    /**
     * This and the other callbacks below that neither speak nor change state only log their
     * arguments.
     */
    @Override
    public void onGpsOpenStatus(boolean enabled) {
        LogUtils.i("navigation", "onGpsOpenStatus1" + enabled);
    }

    @Override
    public void onInitNaviFailure() {
        LogUtils.i("navigation", "onInitNaviFailure" + "1");
    }

    @Override
    public void onInitNaviSuccess() {
        LogUtils.i("navigation", "onInitNaviSuccess" + "1");
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtils.i("navigation", "onLocationChange1" + aMapNaviLocation);

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
        LogUtils.i("navigation", "onNaviInfoUpdated1" + aMapNaviInfo);

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        // These rerouting callbacks only play a voice prompt and log.
        TTSController.getInstance(mBaseContext).playText("前方路线拥堵，路线重新规划");
        LogUtils.i("navigation", "onReCalculateRouteForTrafficJam" + "1");
    }

    @Override
    public void onReCalculateRouteForYaw() {
        TTSController.getInstance(mBaseContext).playText("您已偏航");
        LogUtils.i("navigation", "onReCalculateRouteForYaw" + "1");
    }

    @Override
    public void onStartNavi(int type) {
        LogUtils.i("navigation", "onStartNavi1" + type);

    }

    @Override
    public void onTrafficStatusUpdate() {
        LogUtils.i("navigation", "onTrafficStatusUpdate" + "1");

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        LogUtils.i("navigation", "onNaviInfoUpdate" + "1");

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG,"onResume");
        // The map view follows the activity lifecycle; it exists here because onResume always runs
        // after the first fix has built the map.
        mMapView.onResume();
        // Location updates released in onPause are asked for again once the permission is granted
        // (startLocation does nothing while they run).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
        // GPS is restarted only when onStop ran before, which is when isGps was set to false.
        if (!isGps){
            LogUtils.i(TAG, "app running in foreground");
            AMapNavi.getInstance(this).stopGPS();
            AMapNavi.getInstance(this).startGPS();
            isGps = true;
        }
        // Posts a PauseEvent on the default EventBus on each resume; onDestroy posts the matching
        // PlayEvent.
        EventBus.getDefault().post(new PauseEvent());

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG,"onPause");
        mMapView.onPause();
        // Location updates are released on every pause and the start point is cleared;
        // onResume registers them again.
        endLocatoin();
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG,"onStop");
        // Navigation GPS is stopped whenever the screen is no longer visible.
        AMapNavi.getInstance(this).stopGPS();
        isGps = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG,"onDestroy");
        // The listener is removed before the shared AMapNavi instance is destroyed.
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        // Usually already cleared by endLocatoin in onPause.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.destroy();
        }
        mMapView.onDestroy();
        AMapNavi.getInstance(this).destroy();
        // Any speech still playing is stopped when the screen goes away.
        TTSController.getInstance(this).stopSpeaking();
        EventBus.getDefault().post(new PlayEvent());
    }

    /**
     * 驾车方式
     */
    private void drivingRoute() {
        // Records the mode for the navigation button and highlights the driving button.
        routeType=2;
        mDriveRouteButton.setBackgroundResource(R.drawable.mode_driving_on);
        mFootRouteButton.setBackgroundResource(R.drawable.mode_walk_off);


    }

    /**
     * 步行方式
     */
    private void walkRoute() {

        // Records walking mode and highlights the walking button.
        routeType=3;
        mDriveRouteButton.setBackgroundResource(R.drawable.mode_driving_off);
        mFootRouteButton.setBackgroundResource(R.drawable.mode_walk_on);

    }
}
