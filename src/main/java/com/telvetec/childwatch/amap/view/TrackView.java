/*
 * Shows the current watch's position on an AMap map inside a custom view, with a status panel for
 * online state, location type, update time, address and battery, plus call and force-locate
 * buttons. The constructor registers the view with EventBus, then inflates the layout, takes the
 * map from its SupportMapFragment, creates the child marker and safe-zone circle, and loads the
 * current watch from LitePalHelper through setWatchData. Events posted on the main thread drive
 * later refreshes: watch-related events re-run setWatchData, avatar events reload the marker, and
 * my-location events place a parent marker. Pressing force-locate sends a location request and
 * spins an icon. The isLocation flag stays set until a HeartBeatEvent or a watch switch clears it.
 * The EventBus registration is undone in onDetachedFromWindow.
 */
package com.telvetec.childwatch.amap.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.activity.menu.WatchInfoSetActivity;
import com.telvetec.childwatch.amap.listener.TrackViewBarListenerimp;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MyLocationEvent;
import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.ScreenUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.BaseView;
import com.telvetec.childwatch.view.IMapCamera;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;
import com.telvetec.childwatch.view.track.ChargeTipFragment;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

/**
 * 追踪界面的地图部分
 */
public class TrackView extends BaseView implements Handler.Callback, AMap.CancelableCallback, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener, Observer, View.OnClickListener, AMap.OnMapClickListener {
    private static final String TAG = TrackView.class.getSimpleName();
    private static final int ONLINE_STATE_ONLINE = 1;//手表在线的状态码
    /**
     * Public map handle, set once in initView from the SupportMapFragment; every map call in this
     * class goes through it.
     */
    public AMap mAMap;
    /**
     * Reloaded from LitePalHelper in setWatchData and updateWatchAvatar; getLegalLatLng overwrites
     * its lat/lon with converted coordinates, so later reads such as locationWatch's camera move
     * see the converted values.
     */
    private Watch currentWatch;//全局当前手表
    private Handler mHandler;
    private Circle mCircle;//孩子的安全区域圈
    private Marker parentMarker;//我的位置的 marker
    private VelocityTracker mVelocityTracker;//跟踪地图手势速度的
    private Marker childMarker;
    /**
     * Set true only by showForceLocationAnim and cleared by hideForceLocationAnim; locationWatch
     * checks it so a second request is not sent while one is pending.
     */
    private Boolean isLocation = false;//是否正在定位
    private TextView mStatus;
    private TextView mLocatetype;
    private TextView mLocatetime;
    private ImageView ivLocation;
    private TextView mAddress;
    private LinearLayout forceLocation, llWatchInfo;
    private MapScaleView mScaleMap;
    /**
     * Read once in initView; a quarter of it is the width limit handed to the scale bar on every
     * camera change.
     */
    private int mScreenWidth;
    private ITrackViewToolsBarListener iTrackViewListener;
    private IMapCamera imapCamera;
    private FragmentManager fragmentManager;
    private ChargeTipFragment chargeFragment;
    //手表的定位类型，1GPS,2WIFI,3基站

    private static final int LOCATION_TYPE_GPS = 1;
    private static final int LOCATION_TYPE_WIFI = 2;
    private static final int LOCATION_TYPE_BASE_STATION = 3;

    /**
     * 构造方法
     */
    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Helpers and the EventBus registration come before the layout is built;
        // onDetachedFromWindow is the matching unregister.
        init();
        initView(context);
    }

    /**
     * 初始化数据
     */
    public void init() {
        imapCamera = new MapCameraimp(this);//初始化地图相机操作
        iTrackViewListener = new TrackViewBarListenerimp(this);
        // With greenrobot EventBus the handler is onEventMainThread below, and because its
        // parameter is Object it is called for every event type posted to the default bus, not
        // just the ones it acts on.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化界面
     *
     * @param context
     */
    public void initView(Context context) {
        mScreenWidth = ScreenUtils.getScreenWidth(context);
        // The map SDK's storage directory is assigned before the map is taken from the fragment
        // below, so map files go under the app's map path.
        MapsInitializer.sdcardDir = PathUtils.getInstance(context).getMapPath(context).getPath();
        View rootView = mLayoutInflater.inflate(R.layout.layout_track, this);
        // The handler uses this view as its callback, but handleMessage returns false, so any
        // message sent to it is left unhandled here.
        mHandler = new Handler(this);

        mScaleMap = (MapScaleView) rootView.findViewById(R.id.item_scale);
        mStatus = (TextView) rootView.findViewById(R.id.tv_watch_status);
        llWatchInfo = (LinearLayout) rootView.findViewById(R.id.ll_watch_info);
        mLocatetype = (TextView) rootView.findViewById(R.id.tv_locatetype);
        mLocatetime = (TextView) rootView.findViewById(R.id.tv_locatetime);
        mAddress = (TextView) rootView.findViewById(R.id.tv_address);
        rootView.findViewById(R.id.call_baby).setOnClickListener(this);
        forceLocation = (LinearLayout) rootView.findViewById(R.id.force_location);
        ivLocation = (ImageView) rootView.findViewById(R.id.iv_location);
        forceLocation.setOnClickListener(this);

        // The cast requires the hosting context to be a FragmentActivity; both the battery
        // fragment and the map fragment are looked up through its support fragment manager.
        fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        chargeFragment = (ChargeTipFragment) fragmentManager.findFragmentById(R.id.charge_tip_fragment);
        mAMap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMap();//地图加载
        mAMap.setOnMapLoadedListener(this);

        // setAmapUi must run before setWatchData, because setHead later moves childMarker and
        // mCircle, which are only created there.
        setAmapUi();
        setWatchData(null);

    }

    /**
     * 初始化地图的UI操作
     */
    private void setAmapUi() {
        // isAMapReady returns true when the map exists; it shows a toast and
        // returns false when the map is null.
        if (isAMapReady(mContext, mAMap)) {
            UiSettings settings = mAMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setScaleControlsEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setLogoPosition(2);
            mAMap.setOnCameraChangeListener(this);// 设置地图缩放监听
            mAMap.setInfoWindowAdapter(this);
            // With no click listener and getInfoWindow returning an empty hidden view, tapping a
            // marker shows no info window.
            mAMap.setOnInfoWindowClickListener(null);
            mAMap.setOnMapClickListener(this);

            // The marker is created without a position, so it and the 180 m circle built from its
            // position sit at the default location until setHead moves both to the watch.
            childMarker = mAMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location)));
            //设置宝贝安全圈
            //添加一个圆
            mCircle = mAMap.addCircle(new CircleOptions()
                    .center(childMarker.getPosition())
                    .radius(180)
                    .strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color))
                    .fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color))
                    .strokeWidth(2)
                    .visible(true));
            // Turns on the map's built-in my-location layer in LOCATION_TYPE_LOCATE mode, separate
            // from the parentMarker drawn by showMyLocation.
            mAMap.setMyLocationEnabled(true);
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }

    }

    /**
     * 设置手表的数据
     */
    public void setWatchData(Object obj) {
        LogUtils.i(getClass().getSimpleName() + "->setWatchData");
        currentWatch = LitePalHelper.getCurLoginWatch();
        // With no bound watch, the local database is cleared, all activities are finished and the
        // bind screen is opened; the return skips all map work.
        if (currentWatch == null) {//没有当前手表就跳转到绑定手表界面
            LitePalHelper.clearDB(false, true);
            AppManager.getAppManager().finishAllActivity();
            Intent intent = BindActivity.openBindActivity(mContext, null);
            mContext.startActivity(intent);
            return;
        }

        // obj decides whether the cached location type, time and battery are redrawn: only a null
        // or non-WatchEvent argument does that.
        setHomeStatusBarInfo(obj);
        // getLegalLatLng also caches the raw position and writes the converted one back into
        // currentWatch, so it must run before anything reads the watch's coordinates.
        LatLng latLng = getLegalLatLng();
        LogUtils.i("定位数据测试", "转换之后的经纬度= " + latLng.latitude + "," + latLng.longitude);
        // The reverse geocode is asynchronous; the address text changes only when the search
        // listener fires.
        setAddressByLatLng(latLng, mAddress);
        // Re-reads the watch and computes the position again, then starts the avatar download that
        // repositions the marker.
        updateWatchAvatar();
    }

    /**
     * 加载手表头像
     */
    private void updateWatchAvatar() {
        // The watch is reloaded here too, because this method is also reached directly from
        // UpdateWatchAvatarEvent without going through setWatchData.
        currentWatch = LitePalHelper.getCurLoginWatch();
        LatLng latLng = getLegalLatLng();
        showMarker(latLng, AvatarUrlUtil.getWatchAvatarUrl(currentWatch.getWatchId()));
        // Removes the parent's marker from the map, so after an avatar refresh only the child
        // marker remains until the next MyLocationEvent.
        if (parentMarker != null) {
            parentMarker.destroy();
        }
    }

    /**
     * 显示电量
     */
    private void displayPower() {
        //刷新宝贝电量
        if (currentWatch.getStatus() == ONLINE_STATE_ONLINE) {
            // For a battery of 85 the label is "85%" and 85 is also passed as the number; the
            // online and offline fragment methods share this argument format.
            chargeFragment.showOnLineBattery(String.valueOf(currentWatch.getBattery()) + "%", currentWatch.getBattery());
        } else {
            chargeFragment.showOffLineLineBattery(String.valueOf(currentWatch.getBattery()) + "%", currentWatch.getBattery());
        }
    }

    /**
     * 手表的定位数据
     *
     * @param obj
     */
    private void setHomeStatusBarInfo(Object obj) {
        //1	手表在线状态
        String onlineState;
        // Status 1 reads as online; every other value, including 0, reads as offline.
        if (currentWatch.getStatus() == ONLINE_STATE_ONLINE) {
            onlineState = mContext.getString(R.string.online_state_online);
        } else {
            onlineState = mContext.getString(R.string.online_state_offline);
        }
        //设置宝贝的昵称
        mStatus.setText(mContext.getString(R.string.online_state,
                onlineState, (MyTextUtils.isEmpty(currentWatch.getNickName())) ?
                        mContext.getString(R.string.not_value) : currentWatch.getNickName()));

        //没有收到手表的交互数据，则展示缓存的数据
        if (obj == null || !(obj instanceof WatchEvent)) {
            //定位方式
            String locationTypeString = mContext.getString(R.string.location_type_none);
            // An unknown location type keeps the "none" string, which later also decides whether
            // the time is refreshed.
            switch (currentWatch.getLocationType()) {
                case LOCATION_TYPE_GPS:
                    locationTypeString = mContext.getString(R.string.location_type_gps);
                    break;
                case LOCATION_TYPE_WIFI:
                    locationTypeString = mContext.getString(R.string.location_type_wifi);
                    break;
                case LOCATION_TYPE_BASE_STATION:
                    locationTypeString = mContext.getString(R.string.location_type_base_station);
                    break;
                default:
                    break;
            }
            mLocatetype.setText(mContext.getString(R.string.location_type, locationTypeString));
            //更新手表定位时间
            if (currentWatch.getStatus() == ONLINE_STATE_ONLINE && !locationTypeString.equals(mContext.getString(R.string.location_type_none))) {
                //在线且定位类型已知时显示现在的时间
                mLocatetime.setText(mContext.getString(R.string.update_time, DateUtils.dateString()));
            } else {
                // Offline, or an unknown type: the previous time is carried over instead of
                // stamping the current time.
                String oldLocationTimeString = mLocatetime.getText().toString();
                // An empty label, as on first display, gets the current time; otherwise the first
                // seven characters of the existing text are dropped and the rest is put back into
                // update_time.
                mLocatetime.setText(mContext.getString(R.string.update_time, oldLocationTimeString.length() < 1 ? DateUtils.dateString() : oldLocationTimeString.substring(7)));
            }
            //更新手表的电量
            displayPower();

        }
    }

    /**
     * The camera jumps to the position at zoom 17 at once; the marker and circle move only when
     * the avatar download finishes or fails.
     */
    private void showMarker(final LatLng latLng, String avatarUrl) {
        mAMap.moveCamera(CameraUpdateFactory.
                newCameraPosition(new CameraPosition.Builder().
                        target(latLng).zoom(17).build()
                ));//移动到经纬度位置
        ImageLoader.getInstance().loadImage(avatarUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // The listener runs after the download, so the map is checked again before the
                // marker is touched.
                if (mAMap != null) {
                    // A failed load still moves the marker, using the default baby image chosen in
                    // setHead.
                    setHead(null, latLng);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (mAMap != null) {
                    setHead(bitmap, latLng);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * The image is center-cropped and scaled to 120x120, then rounded; the marker and circle are
     * moved together so the safe zone stays centered on the child.
     */
    private void setHead(Bitmap bitmap, LatLng latLng) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.defalut_baby);
        }
        bitmap = BitmapUtils.toRoundBitmap(ThumbnailUtils.
                extractThumbnail(bitmap, 120, 120));
        childMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        childMarker.setPosition(latLng);
        mCircle.setCenter(latLng);
    }

    /**
     * If both coordinates are nonzero, e.g. 22.5 and 114.0, they are cached per watch id and then
     * converted. If both are 0, the cached position for that watch is used instead. If only one is
     * 0, the values are used as they are with no caching. The result of MapUtils.earthToHuoXin is
     * returned and written back into currentWatch.
     */
    private LatLng getLegalLatLng() {
        double lat = currentWatch.getLat();
        double lon = currentWatch.getLon();
        LogUtils.i("定位数据测试", "当前手表里面的经纬度= " + lat + "," + lon);
        LogUtils.i("定位数据测试", "lat != 0" + (lat != 0) + "," + "lon != 0" + (lon != 0));
        if (lat != 0 && lon != 0) {
            MyApp.saveWatchPosition(currentWatch.getWatchId(), new LatLng(lat, lon, false));
        }
        if (lat == 0 && lon == 0) {
            LatLng latLng = MyApp.getWatchPosition(currentWatch.getWatchId());
            lat = latLng.latitude;
            lon = latLng.longitude;
        }
        LogUtils.i("定位数据测试", "从缓存里面取的经纬度= " + lat + "," + lon);
        // The false argument turns off the SDK's range check when the LatLng is built; the same
        // form is used for every LatLng this class creates.
        LatLng latLng = MapUtils.earthToHuoXin(new LatLng(lat, lon, false));
        currentWatch.setLat(latLng.latitude);
        currentWatch.setLon(latLng.longitude);
        return latLng;
    }


    /**
     * Takes longitude first, the reverse of LatLng's order; both callers pass (lon, lat).
     */
    public void mapMoveByLatLng(double lon, double lat) {
        mAMap.moveCamera(CameraUpdateFactory.
                newCameraPosition(new CameraPosition.Builder().
                        target(new LatLng(lat, lon, false)).zoom(17).build()
                ));//移动到经纬度位置
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_baby://打电话
                call();
                break;
            case R.id.force_location:
                locationWatch();
                break;
        }

    }

    /**
     * 点击打电话按钮
     */
    private void call() {
        // A stored number of 0 counts as no number, so the user is sent to the watch settings
        // screen instead of the dialog.
        final long number = LitePalHelper.getCurLoginWatch().getNumber();
        if (number == 0) {
            ToastUtils.showLong("没有号码,请先设置");
            Intent intent = new Intent(mContext, WatchInfoSetActivity.class);
            mContext.startActivity(intent);
            return;
        }
        LogUtils.i("打电话啦,号码是:" + number);
        View view = mLayoutInflater.inflate(R.layout.layout_call, null);
        final CommonDialog commonDialog = new CommonDialog(mContext);
        TextView textView = (TextView) view.findViewById(R.id.number);
        textView.setText(String.valueOf(number));
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消的点击事件
                commonDialog.dismiss();
            }
        });
        view.findViewById(R.id.call).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打电话的点击事件
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                // Permission is checked when the call button is pressed; if it is denied, only a
                // toast is shown and the dialog stays open.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showLong("没有权限");
                    return;
                }
                mContext.startActivity(intent);
                commonDialog.dismiss();
            }
        });
        commonDialog.setContent(view, 0);
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    /**
     * 判断地图是否初始化完毕
     */
    public boolean isAMapReady(Context context, AMap map) {
        // Shows the map_not_ready toast as a side effect whenever it returns false.
        if (map == null) {
            ToastUtils.showLongToast(context, R.string.map_not_ready);
            return false;
        }
        return true;
    }

    @Override
    public void onMapLoaded() {
        // The scale bar stays hidden until the map reports it has loaded.
        if (mAMap != null) {
            mScaleMap.setVisibility(VISIBLE);
        }
    }

    /**
     * 点击定位按钮，重新定位宝贝
     */
    public void locationWatch() {
        // Checks run in order: network, watch online, request already pending; only when all pass
        // is a request sent. The camera moves to the watch in every branch, including the failure
        // toasts.
        if (currentWatch != null) {
            if (!NetUtils.isNetConnected(mContext)) {
                ToastUtils.showShort(mContext.getString(R.string.getnet_and_try));
            } else if (currentWatch.getStatus() != ONLINE_STATE_ONLINE) {//如果手表不在线
                ToastUtils.showShort(mContext.getString(R.string.location_fail));//定位失败
            } else if (isLocation) {//防止重复操作
                ToastUtils.showShort(mContext.getString(R.string.remotecontrol_location_new_start));
            } else {
                // The send passes no callback; completion is only seen when a HeartBeatEvent
                // arrives and calls hideForceLocationAnim.
                SmartWatch.Protocols protocols = ProtocolHelper.initCommonData(Constants.PROTOCOL_TYPE_REQUEST_LOCATION);
                MobileClient.send(protocols, mContext, null);
                //动画定位直到有新的定位消息push为止，那个时候执行还原手表动画
                showForceLocationAnim();
            }
            // currentWatch's coordinates were already converted by getLegalLatLng, so no further
            // conversion is done here.
            mapMoveByLatLng(currentWatch.getLon(), currentWatch.getLat());
        }
    }

    /**
     * 展示开始定位的动画
     */
    private void showForceLocationAnim() {
        //1.播放动画
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_location_start);
        ivLocation.startAnimation(operatingAnim);
        ToastUtils.showShort(mContext.getString(R.string.start_location));
        // Set after the request is sent and the animation starts; this is what makes further
        // presses show the already-started toast.
        isLocation = true;

    }

    /**
     * 取消强制定位
     */
    private void hideForceLocationAnim(String msg) {
        // The end animation and message appear only while a request is pending, but the flag is
        // cleared in every case.
        if (isLocation) {
            //2.播放动画
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_location_end);
            ivLocation.startAnimation(operatingAnim);
            ToastUtils.showShort(msg);
        }
        isLocation = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells Handler the message was not consumed here.
        return false;
    }

    //地图移动相关
    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // An empty view with visibility GONE is returned so a tapped marker shows nothing instead
        // of the default info window.
        View infoWindow = new View(mContext);

        infoWindow.setVisibility(View.GONE);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mAMap != null) {
            // Both during and after a camera move the scale bar is redrawn; on a 1080-wide screen
            // its limit is 270.
            mScaleMap.updateScaleLimited(mAMap, cameraPosition.zoom, mScreenWidth / 4);
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mAMap != null) {
            mScaleMap.updateScaleLimited(mAMap, cameraPosition.zoom, mScreenWidth / 4);
        }

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // The tracker is obtained on the first touch of each gesture and released at its end.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Units of 1000 make the computed velocity pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: //手势结束时释放速度跟踪器

                if (mVelocityTracker != null) {
                    // recycle returns the tracker to the pool; nulling it makes the next gesture
                    // obtain a fresh one.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * 根据经纬度逆地址解析宝贝的位置
     *
     * @param latLng
     */
    protected void setAddressByLatLng(final LatLng latLng, final TextView mAddress) {
        //初始化解析类
        GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
        //设置逆地址解析监听
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Any missing part of the result leaves the address text unchanged.
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressFormat = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    mAddress.setText(mContext.getString(R.string.baby_location, addressFormat));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                LogUtils.i("--------onGeocodeSearched---------------");
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 100 meters of the point, which is given in AMap coordinates, the already
        // converted position from getLegalLatLng.
        RegeocodeQuery q = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        // Returns at once; the listener above runs when the search completes.
        geocodeSearch.getFromLocationAsyn(q);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init so the bus no longer holds this view after it leaves
        // the window.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Object event) {
        if (event instanceof LoginEvent || event instanceof HeartBeatEvent
                || event instanceof SOSClickEvent || event instanceof WatchEvent) {
            // switchWatch must run before setWatchData, since it compares the stored currentWatch
            // id with the newly current watch, and setWatchData replaces currentWatch.
            switchWatch();
            setWatchData(event);
            if (event instanceof HeartBeatEvent) {//非法请求或者定位失败后是经纬度都为0
                HeartBeatEvent messageEvent = (HeartBeatEvent) event;
                // The casts truncate, so a reply of lat 0.4, lon 0.7 becomes 0,0 and is reported
                // as a failure, while 22.5 becomes 22 and counts as success.
                int lat = (int) messageEvent.getLat();
                int lon = (int) messageEvent.getLon();
                String msg = "定位成功";
                if (lon == 0 && lat == 0) {
                    msg = "网络繁忙，定位失败，请稍后再试";
                }
                // Shows its message only if a force-locate was pending; otherwise it just clears
                // the flag.
                hideForceLocationAnim(msg);
            }

        } else if (event instanceof UpdateWatchAvatarEvent) {
            updateWatchAvatar();
        } else if (event instanceof MyLocationEvent) {

            MyLocationEvent messageEvent = (MyLocationEvent) event;
            // The event's payload must be a LatLng or this cast throws.
            LatLng latLng = (LatLng) messageEvent.getObj();
            showMyLocation(latLng);
        }
    }

    /**
     * 展示自己的定位的，一个自己的头像
     *
     * @param latLng
     */
    private void showMyLocation(LatLng latLng) {
        // Each event replaces the previous marker; updateWatchAvatar also removes it.
        if (parentMarker != null) {
            // Each MyLocationEvent replaces the previous parent marker rather than adding another.
            parentMarker.destroy();
        }
        parentMarker = mAMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_location)));
        parentMarker.setPosition(latLng);

        // The camera follows the parent's position, moving away from the child marker.
        mapMoveByLatLng(latLng.longitude, latLng.latitude);
    }

    /**
     * 每有一个推送过来，就需要判断，手表是否切换了
     */
    private void switchWatch() {
        // Only when both watches exist and their ids differ is a pending force-locate cancelled,
        // because the reply would belong to the old watch.
        if (LitePalHelper.getCurLoginWatch() != null &&currentWatch!=null&& LitePalHelper.getCurLoginWatch().getWatchId() != currentWatch.getWatchId()) {
            //手表切换了，那么强制定位状态就需要取消显示
            if (isLocation) {
                hideForceLocationAnim(mContext.getString(R.string.end_location));
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Each map tap toggles the watch info panel, sliding it in when hidden and out when shown.
        if (llWatchInfo.getVisibility() == GONE) {
            llWatchInfo.setVisibility(VISIBLE);
            llWatchInfo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in));
        } else {
            llWatchInfo.setVisibility(GONE);
            llWatchInfo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out));
        }
    }
}
