/*
 * Shows a watch's location history for one day on an AMap view: each recorded point becomes a
 * marker, the points are joined by a textured polyline, and the child's safe-zone fences are drawn
 * as titled markers with circles. Once the map reports it has loaded, fences are read from the
 * local database and today's track is loaded. An older day with stored points is read locally;
 * other days come from the server, and picking a calendar day repeats this. setHisTrack rebuilds
 * the markers list and mVirtualRoad from whichever track it is given. Playback walks a marker
 * along mVirtualRoad on a background thread, and the isPlayingTrack and isMoving flags keep
 * calendar picks and route buttons from starting a second run.
 */
package com.telvetec.childwatch.amap.activity.timehelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.telvetec.childwatch.AppException;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.safezone.SafeZoneActivity;
import com.telvetec.childwatch.amap.listener.TimeHelperBarListenerimp;
import com.telvetec.childwatch.amap.view.MapScaleView;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.JsonParseUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.ScreenUtils;
import com.telvetec.childwatch.utils.TimeUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.calendar.CalendarTitleView;
import com.telvetec.childwatch.view.calendar.ICalendar;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;
import com.telvetec.childwatch.view.widget.TimeHelperToolsBar;

import io.netty.handler.timeout.TimeoutException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles its own map callbacks; mInflater, mTitleBar, mBaseActivity and waitDialog are inherited
 * fields used throughout.
 */
public class TimeHelperActivity extends SafeZoneActivity implements AMap.InfoWindowAdapter,
AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener,
AMap.OnMapClickListener, AMap.OnMarkerClickListener
{

    private final String TAG = "HistoryTrackActivity";
    /**
     * Static, so the loaded day's points are shared by every instance of this activity;
     * handlerHisTrack refills it, and the server callback may replace it with a freshly parsed
     * Track.
     */
    public static Track track = new Track();
    public Track mHome2SchoolTrack = new Track();
    public Track mSchool2HomeTrack = new Track();
    /**
     * Set when a server request starts and cleared in onFinished, so another date change while a
     * request is in flight sends no second request.
     */
    private Boolean isLoadHistoryTrack = false;

    private View centerlayout;                                       //mTitleBar的中间部分视图，日历选择日期
    public CalendarTitleView mCalendarTitle;

    public AMap mAMap;


    private MapScaleView scaleView;
    /**
     * Rebuilt by setHisTrack for each drawn track; playHistoryTrack starts the moving marker from
     * its first entry and needs at least two entries.
     */
    private ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /**
     * Collects every converted point of the current track; it is added to the map as a single
     * polyline only when it holds at least one point.
     */
    private PolylineOptions polylineOptions;
    /**
     * Four density units in pixels: on a screen with density 3 the line is 12 px wide.
     */
    private float lineWidth;
    private TimeHelperToolsBar mTimeHelperToolsBar;
    private ITimeHelperToolsBarListener mTimeHelperListener;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Base step of the playback marker, multiplied by the map's scale per pixel read at the start
     * of playback, so the step grows as the map is zoomed out.
     */
    private static final double DISTANCE = 0.0001;
    /**
     * Milliseconds the playback thread sleeps after each step.
     */
    private static final int TIME_INTERVAL = 60;

    /**
     * Set when playHistoryTrack adds the moving marker and cleared when MoveTask ends;
     * playHistoryTrack returns early while it is set, so callers that want a new run reset it
     * first.
     */
    public boolean isPlayingTrack;
    public volatile boolean isMoving;                           // 播放线程轮询,暂停时由界面线程清除
    public Circle mCircle;
    private Marker mMoveMarker;
    private Polyline mVirtualRoad;
    private Fence mSchoolFence;					//上学的电子围栏
    private Fence mHomeFence;    							//放学的电子围栏

    private List<Fence> mList = new ArrayList<Fence>();            //存放孩子的所有的安全区域

    /**
     * Returns a new Fence whose center has gone through MapUtils.earthToHuoXin, copying only
     * radius and name; the given fence keeps its stored coordinates, so mList stays unconverted
     * while drawing uses the copy.
     */
    public static Fence EarthToHuoXin(Fence fence) {
        Fence transFence = new Fence();
        LatLng Location = new LatLng(fence.getLat(), fence.getLon(), false);
        Location = MapUtils.earthToHuoXin(Location); //地球转火星算法
        transFence.setLat(Location.latitude);
        transFence.setLon(Location.longitude);
        transFence.setRadius(fence.getRadius());
        transFence.setName(fence.getName());

        return transFence;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapsInitializer.sdcardDir = PathUtils.getInstance(mBaseActivity).getMapPath(mBaseActivity).getPath();          // 设置Map的离线文件存放路径(需要在加载布局之前)
        View mMainView = mInflater.inflate(R.layout.layout_timehelper_amap, null);
        addMainView(mMainView);
        lineWidth = 4 * ScreenUtils.getDensity(this);
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        initView(mMainView);
        // The title's own click handler is empty; date picks reach the activity through
        // MyCalendarClickListener, bound in initView.
        mCalendarTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
    }
    
    /**
     * Picks the school and home fences out of all stored fences by comparing names with localized
     * strings. If several share a name the last one in the list wins, and a fence not found stays
     * null, which goBackHome and goSchool check before computing routes.
     */
    private void initFence() {
        mList = LitePalHelper.findFences();
        for (Fence fence : mList) {
            if (fence.getName().equals(this.getString(R.string.timehelper_shools))) {
                mSchoolFence = fence;
            }
            if (fence.getName().equals(this.getString(R.string.timehelper_homes))) {
                mHomeFence = fence;
            }
        }
    }

    private void initView(View mMainView)
    {
        backListener();            //Activity头部“返回”按钮监听器实现方法
        // The title center view is inflated and bound only once, so repeated calls reuse the same
        // calendar title.
        if (centerlayout == null) {
            centerlayout = mInflater.inflate(R.layout.track_titlebar_center_layout, null);
            mCalendarTitle = (CalendarTitleView) centerlayout
                    .findViewById(R.id.title_bar_calender);
            mCalendarTitle.bindTitle(getString(R.string.navi_bar_text_route),
                    new MyCalendarClickListener(this));
        }
        // A date passed in by the caller sets the calendar's current day; without one the title
        // reads as today.
        String selectDateTime = getIntent().getStringExtra(
                "intent_today_str_key");
        if (TextUtils.isEmpty(selectDateTime)) {
            mCalendarTitle.setCalendarTitleText(this.getString(R.string.navi_bar_text_today));
        } else {
            mCalendarTitle.setCurrDay(TimeUtils.formatTime(selectDateTime));
        }
        setTitle();
        mTitleBar.setTitleCenterView(centerlayout);
        mTitleBar.titleHide();
        // When the fragment yields no map, AMapIsNull shows a toast and no listeners are attached,
        // so onMapLoaded is never called and no track is loaded.
        mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.his_map)).getMap();
        scaleView = (MapScaleView) mMainView.findViewById(R.id.his_item_scale);
        mTimeHelperToolsBar = (TimeHelperToolsBar) mMainView.findViewById(R.id.item_toolsbar);
        mTimeHelperListener = new TimeHelperBarListenerimp(this);
        mTimeHelperToolsBar.setITimeHelperToolsBarListener(mTimeHelperListener);
        if (!AMapIsNull(this, mAMap))
        {
            UiSettings settings = mAMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setScaleControlsEnabled(false);
            settings.setTiltGesturesEnabled(false);                            //设置地图是否可以倾斜
            settings.setRotateGesturesEnabled(false);                        //设置地图是否可以旋转
            mAMap.setOnCameraChangeListener(this);
            mAMap.setOnMapTouchListener(this);
            mAMap.setInfoWindowAdapter(this);
            mAMap.setOnMapLoadedListener(this);
            mAMap.setOnInfoWindowClickListener(null);
            mAMap.setOnMapClickListener(this);
            mAMap.setOnMarkerClickListener(this);
        }
    }

    
    
    /**
     * Only fence markers carry a title, so only they react: their name is toasted and the camera
     * centers on them at zoom 15. Returning false leaves AMap's default marker click handling in
     * place.
     */
    @Override
    public boolean onMarkerClick(Marker mMarker) {
        if (!TextUtils.isEmpty(mMarker.getTitle())) {            // 轨迹点的marker没有标题
            ToastUtils.showShortToast(mBaseActivity, mMarker.getTitle());
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(mMarker.getPosition().latitude, mMarker.getPosition().longitude, false))
                        .zoom(15)
                        .build()));
        }
        return false;
    }
    public void setTitle(){
        if(mCalendarTitle!=null){
            mCalendarTitle.createCalendarView();
        }
    }

    /**
     * Any value that is not a Calendar is ignored, and a pick during playback only shows a toast
     * instead of redrawing the map under the moving marker.
     */
    class MyCalendarClickListener implements ICalendar {
        TimeHelperActivity activity;

        MyCalendarClickListener(TimeHelperActivity timeHelperActivity) {
            activity = timeHelperActivity;
        }

        @Override
        public void onCalendarclick(Object obj) {
            if (obj != null && obj instanceof Calendar) {
                if (isMoving) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));
                } else {
                    // Reset so the track drawn for the new day can be played even if an earlier
                    // run left the flag set.
                    isPlayingTrack = false;
                    activity.handlerHisTrack(((Calendar)obj).getTime());
                }
            }
        }
    }

    /**
     * 地图加载完成时调用,加载出历史轨迹
     */
    @Override
    public void onMapLoaded() {
        
        // Fences are loaded first because drawing the track calls initSafeZone, which draws every
        // fence in mList.
        initFence();
        handlerHisTrack(Calendar.getInstance().getTime());
    }

    /**
     * Builds mSchool2HomeTrack from the day's points via Trace.calcSchool2Home, with the school
     * fence center added as the first point and the home fence center as the last. These stay in
     * stored coordinates because setHisTrack converts every point. Both fences must be non-null.
     * Three returned points become five; a null or empty result shows a toast and returns false.
     */
    private Boolean calcSchool2HomeTrack() {
        
        List<Point> calTrack = Trace.calcSchool2Home(track.getPoint(), mHomeFence, mSchoolFence);
        if(calTrack!=null && calTrack.size()!=0){
            
            Point start = new Point();
            start.setLon(mSchoolFence.getLon());
            start.setLat(mSchoolFence.getLat());
            calTrack.add(0,start);
            
            Point end = new Point();
            end.setLon(mHomeFence.getLon());
            end.setLat(mHomeFence.getLat());
            calTrack.add(calTrack.size(),end);
            
            mSchool2HomeTrack.setPoint(calTrack);
            return true;
        }else{
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_no_go_home_track));
            }
        return false;
    }
    
    /**
     * Mirror of calcSchool2HomeTrack: the Trace.calcHome2School result gets the home fence center
     * first and the school fence center last, filling mHome2SchoolTrack.
     */
    private Boolean calcHome2SchoolTrack() {
         
        List<Point> calTrack = Trace.calcHome2School(track.getPoint(), mHomeFence, mSchoolFence);
        
        if(calTrack!=null && calTrack.size()!=0){
            
            Point start = new Point();
            start.setLon(mHomeFence.getLon());
            start.setLat(mHomeFence.getLat());
            calTrack.add(0,start);
            
            Point end = new Point();
            end.setLon(mSchoolFence.getLon());
            end.setLat(mSchoolFence.getLat());
            calTrack.add(calTrack.size(),end);
            
            mHome2SchoolTrack.setPoint(calTrack);
            return true;
        }else{
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_no_go_school_track));
            }
        
        return false;
    }

    
    /**
     * Plays the track last drawn by setHisTrack. Any earlier moving marker is destroyed, and the
     * first stored marker options get the moving icon and a centered anchor before being added as
     * the new moving marker. With fewer than two points nothing plays and a toast says there is no
     * track.
     */
    public void playHistoryTrack() {
        
        if (mAMap == null || isPlayingTrack) {
            return;
        }
        if(mMoveMarker!=null){
            mMoveMarker.destroy();
        }
        if (markers.size() > 1) {
            MarkerOptions markerOptions = markers.get(0);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker));
            markerOptions.anchor(0.5f, 0.5f);
            mMoveMarker = mAMap.addMarker(markerOptions);
            isPlayingTrack = true;
            moveLooper();
        }else{ToastUtils.showShortToast(mBaseActivity, this.getString(R.string.timehelper_track_tip_no_track));}
    }

    /**
     * Returns true and shows a toast when the map is null, so callers write if (!AMapIsNull(...)).
     */
    public boolean AMapIsNull(Context context, AMap aMap) {
        boolean flag = false;
        if (aMap == null) {
            ToastUtils.showShortToast(context, getString(R.string.map_not_ready));
            flag = true;
        }
        return flag;
    }

    /**
     * On every camera move the scale view gets a quarter of the screen width as its limit, 270 px
     * on a 1080 px wide screen.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        if (mAMap != null)
        {
            scaleView.updateScaleLimited(mAMap, cameraPosition.zoom,mScreenWidth/4);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        scaleView.updateScaleLimited(mAMap, cameraPosition.zoom,mScreenWidth/4);
    }

    @Override
    public void onTouch(MotionEvent motionEvent)
    {

    }

    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }

    /**
     * Every marker gets an empty View hidden with GONE, so showInfoWindow on fence markers
     * displays nothing; the fence name appears through the toast in onMarkerClick instead.
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
        View view = new View(getApplicationContext());
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Loads the track for one date. Local points are read first and stored into the shared track.
     * They are drawn at once only when the day is neither today nor yesterday and has stored
     * points; otherwise a server request is sent unless one is already running. The wait dialog is
     * hidden either here or in the request's onFinished.
     */
    private void handlerHisTrack(Date date)
    {
        waitDialog = creatWaitDialog(getResources().getString(R.string.loading));
        waitDialog.setCancelable(false);
        waitDialog.show();
        isPlayingTrack = false;

        // The day string is used as a numeric key, so DateUtils.dateToStr must give digits only,
        // or Long.valueOf throws.
        String day = DateUtils.dateToStr(date);
        List<Point> points = LitePalHelper.findTrack(Long.valueOf(day), LitePalHelper.getCurWatchId());//从本地数据库查找该日期的轨迹
        if (track == null)
        {
            track = new Track();
        }
        track.setPoint(points);
        LogUtils.i("这个日期 : " + day + "需要去服务器加载吗?" + isLocalHistoryTrackUnlessTodayAndYesterday(day, points));
        if (isLocalHistoryTrackUnlessTodayAndYesterday(day, points)){
            setHisTrack(track);
            hideWaitDialog();
        }else{
        if(!isLoadHistoryTrack) {
            isLoadHistoryTrack = true;
            getHistoryTrackFromServer( day);
          }
        }
    }
    

    /**
     * True means the local copy is used: the day must differ from today, must not be yesterday,
     * and must have at least one stored point.
     */
    private boolean isLocalHistoryTrackUnlessTodayAndYesterday(String day, List<Point> points) {
        return (Long.valueOf(day.trim()) != DateUtils.getToday()) && (!DateUtils.isYesterday(day)) && (points != null
                    && points.size() > 0);
    }
  
    /**
     * 从服务器加载指定日期的历史轨迹
     */
    private void getHistoryTrackFromServer(final String day) {
        
        // Sends the current watch id, the day and inChina=1 as POST parameters; the JSON reply is
        // handled in onSuccess.
        RequestParams params = new RequestParams("http://track.example:8889/track/list.mo");
        params.addParameter("watchId", LitePalHelper.getCurWatchId());
        params.addParameter("day", day);
        params.addParameter("inChina", 1);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject jsonStr) {
                LogUtils.i( TAG,"历史轨迹加载成功！");
                       
                // A null or empty reply means no track: the points are cleared and the map is
                // reset to show the fences only.
                if (jsonStr == null) {
                    track.getPoint().clear();
                    resetAmap();
                }else if(jsonStr.toString().equals("")){
                    track.getPoint().clear();
                    resetAmap();
                }else{
                    try {
                        // The day's local records are cleared before the reply is parsed into a
                        // new Track, which replaces the static track.
                        LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), LitePalHelper.getCurWatchId());
                        track = JsonParseUtils.parseHistoryTrackJson(mBaseActivity, jsonStr, Long.valueOf(day));
                       
                        // An empty parsed track only resets the map; a parsed track whose status
                        // is false leaves the map as it was and shows a failure toast.
                        if(track==null || track.getPoint()==null || track.getPoint().size() == 0){                           
                            resetAmap();
                            return;
                        }else if (track.getStatus()) {                        
                            setHisTrack(track);
                        } else {
                            ToastUtils.showShortToast(mBaseActivity ,
                            getString(R.string.timehelper_history_track_failture));
                        }                       
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mBaseActivity ,
                                getString(R.string.timehelper_history_track_failture));
                    } catch (TimeoutException | AppException e) {
                        LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day),
                                LitePalHelper.getCurWatchId());
                        ToastUtils.showShortToast(mBaseActivity,
                              getString(R.string.timehelper_history_track_failture));
                    }              
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 日期不是昨天，或本地历史轨迹为空时，需要显示"获取历史轨迹失败"
                if (isNullLocalHistoryTrack(day)) {
                    ToastUtils.showShortToast(mBaseActivity ,
                              getString(R.string.timehelper_history_track_failture));
                }
                // Draws whatever track holds, which after handlerHisTrack is the locally stored
                // points; yesterday with stored points is therefore shown from the local copy
                // without a toast.
                setHisTrack(track);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                ToastUtils.showShortToast(mBaseActivity, "onCancelled");
            }

            // Runs after success, error or cancel, so the in-flight flag and the wait dialog are
            // released here in each case.
            @Override
            public void onFinished() {
                isLoadHistoryTrack = false;
                hideWaitDialog();
            }

         });
    }
    
    /**
     * Clears every overlay and then redraws the fences; with an empty track, initSafeZone also
     * moves the camera onto them.
     */
    private void resetAmap() {
        if(mAMap!=null){
            mAMap.clear();
        }
        initSafeZone();        
    }

    /**
     * 判断日期不是昨天，或本地历史轨迹为空，此时服务器请求异常需要显示"获取历史轨迹失败"
     */
    private boolean isNullLocalHistoryTrack(String day) {
        return (!DateUtils.isYesterday(day) || track.getPoint().size() == 0);
    }

    /**
     * Redraws the map for the given track: every overlay and stored marker is cleared and each
     * point is converted with earthToHuoXin. The first point gets a start icon, the last an end
     * icon, and the rest centered dots. The fences are then drawn again, followed by the polyline,
     * which playback reads as mVirtualRoad.
     */
    public void setHisTrack(Track track)
    {
        if (mAMap == null || track == null) {
            return;
        }            
        mAMap.clear(); 
        markers.clear();
        polylines.clear();
        
        polylineOptions = new PolylineOptions();
        polylineOptions.visible(true);
        polylineOptions.width(lineWidth);
        polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.amap_polyline_img));
        int i = 0;

        for (Point mPoint : track.getPoint())            
        {
            LatLng Location = new LatLng(mPoint.getLat(), mPoint.getLon(), false);
            Location = MapUtils.earthToHuoXin(Location);   //地球转火星算法
            Point transPoint = new Point();
            transPoint.setLat(Location.latitude);
            transPoint.setLon(Location.longitude);

            android.graphics.Point latlngpix = mAMap.getProjection().toScreenLocation(new LatLng(transPoint.getLat(), transPoint.getLon(), false));
            // Each converted point is checked against the camera as moved by earlier points; one
            // that falls off-screen moves the camera to it at zoom 15, so the view ends on the
            // last such point.
            if (latlngpix.x < 0 || latlngpix.y < 0 || latlngpix.x > mScreenWidth || latlngpix.y > mScreenHeight)
            {
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(transPoint.getLat(), transPoint.getLon(), false))
                                .zoom(15)
                                .build()));
            }
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(transPoint.getLat(), transPoint.getLon(), false));
            // For a one-point track the only point takes the start icon, because i == 0 is tested
            // first.
            if (i == 0) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_start));
            } else if (i == (track.getPoint().size() - 1)) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.dot));
                markerOption.anchor(0.5f, 0.5f);
            }
            markers.add(markerOption);
            // polylineOptions gains each point in order, so the line follows the recorded
            // sequence.
            polylines.add(polylineOptions.add(new LatLng(transPoint.getLat(), transPoint.getLon(), false)));
            i++;
        }

        if (markers.size() > 0)
        {
            mAMap.addMarkers(markers, true);
        }
        // Called after the clear at the top of this method, so the fence markers and circles
        // appear again alongside the track.
        initSafeZone();
        if (polylineOptions.getPoints().size() > 0)
            mVirtualRoad = mAMap.addPolyline(polylineOptions);
    }

    /**
     * Draws a marker and a circle for each fence in mList at its converted center. When the
     * current track has no points, the camera moves to each fence at zoom 15 in turn and ends on
     * the last one; otherwise the camera stays where the track put it.
     */
    private void initSafeZone() {
        boolean isNull = false;
        if(track == null || track.getPoint() == null || track.getPoint().size() == 0){
            isNull = true;
        }
        for (Fence mFence : mList)
        {
            Fence mfence = EarthToHuoXin(mFence);
            addMarkerOption(null, mfence);
            if(isNull){
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(mfence.getLat(), mfence.getLon(), false))
                            .zoom(15)
                            .build()));
            }
        }
        
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Fragment mapfragment = getSupportFragmentManager().findFragmentById(R.id.his_map);
        if (mapfragment != null && mapfragment instanceof SupportMapFragment)
        {
            mapfragment.onResume();
        }

    }
    /**
     * Captures the current zoom, truncated to int, so MoveTask can restore it afterwards; zoom
     * 15.7 comes back as 15.
     */
    public void moveLooper() {        
        int zoom = (int)this.mAMap.getCameraPosition().zoom;
        new Thread(new MoveTask(zoom)).start();
    }

	/**
	 * Moves mMoveMarker along mVirtualRoad one segment at a time. For each segment the marker is
	 * placed on the begin point and turned toward the end point, then steps along the straight
	 * line between them in latitude against longitude. It sleeps TIME_INTERVAL after each step and
	 * pans the camera on the UI thread when the marker leaves the screen. When it finishes or is
	 * stopped, the camera returns to its starting target and zoom and both flags clear.
	 */
	private class MoveTask implements Runnable
    {
        LatLng latLng=null;
        private int zoom;
        public MoveTask(int zoom) {
            this.zoom = zoom;

        }
        @Override
        public void run()
        {
            // Checked before every segment and every step; onPause clears it, ending the walk at
            // the next check.
            isMoving = true;
            int total = mVirtualRoad.getPoints().size();
            // Read once here, so zooming during playback does not change the step length.
            float scalePerPixel = mAMap.getScalePerPixel();
            final LatLng curCenterLatlng = mAMap.getCameraPosition().target;
            for (int j = 0; j < total && isMoving == true; j++)
            {
                LatLng begin = mVirtualRoad.getPoints().get(j);
                LatLng end;
                // The last point is paired with itself, so its segment has no length and no
                // rotation is set for it.
                if (j < total - 1) {
                    end = mVirtualRoad.getPoints().get(j + 1);
                }else{
                    end = mVirtualRoad.getPoints().get(j);
                }
                mMoveMarker.setPosition(begin);
                if(j!=total-1){mMoveMarker.setRotateAngle((float)getAngle(begin, end));}
                // reverse means the segment runs south: xMoveDistance is then positive and is
                // subtracted each step, while for a northward segment it is negated so latitude
                // grows. The loop condition !(latitude > end ^ reverse) continues while latitude
                // <= end going north, or while latitude > end going south.
                boolean reverse = begin.latitude > end.latitude ? true : false;
                double slope = getSlope(begin, end);                        //根据两点坐标算出直角三角形的斜率

                double intercept = getInterception(slope, begin);            //根据一个点坐标和该点在直线上的斜率求得截距
                // With slope 1 and a scale per pixel of 10, the step is 0.0001 × 10 × 1 / √2 ≈
                // 0.000707 degrees of latitude.
                double xMoveDistance = reverse ? getXMoveDistance(slope, scalePerPixel) :
                    -1 * getXMoveDistance(slope, scalePerPixel);
                // 斜率为0(纬度相同)的一段按纬度走不动,标记在下一点处接着走
                for (double latitude = begin.latitude; slope != 0 && !(latitude > end.latitude ^ reverse); latitude -= xMoveDistance)
                {
                    // Longitude comes from solving lat = slope × lon + intercept for lon; a
                    // vertical segment (slope MAX_VALUE) keeps the begin longitude instead.
                    if (slope != Double.MAX_VALUE) {
                         latLng = new LatLng(latitude, (latitude - intercept) / slope, false);
                    } else {
                         latLng = new LatLng(latitude, begin.longitude, false);
                    }

                    mMoveMarker.setPosition(latLng);
                    android.graphics.Point point = mAMap.getProjection().toScreenLocation(latLng);
                    // latLng is a field of MoveTask, so the posted Runnable reads whatever value
                    // it holds when it runs, which may come from a later step.
                    if (point.x < 0 || point.y < 0 || point.x > mScreenWidth || point.y > mScreenHeight) {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                                .target(latLng)
                                                .zoom(mAMap.getCameraPosition().zoom)
                                                .build()));
                            }
                        });
                    }
                    try
                    {
                        Thread.sleep(TIME_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Restores the camera target read at the start of run and the integer zoom captured in
            // moveLooper.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                    .target(curCenterLatlng)
                                    .zoom(zoom)
                                    .build()));
                }
            });
            isPlayingTrack = false;
            isMoving = false;
        }
    }

    /**
     * Rotation in degrees for the heading from begin to end. A vertical segment gives 0 going
     * north and 180 going south. Otherwise atan(slope) is converted to degrees, 180 is added when
     * (end − begin latitude) × slope is negative, which for a sloped segment means it runs west,
     * and 90 is subtracted. Slope 1 heading east gives 45 − 90 = −45; heading west it gives 225 −
     * 90 = 135.
     */
    private double getAngle(LatLng begin, LatLng end) {
        double slope = getSlope(begin, end);
        double singleAngle = 0, rotateAngle = 0;
        if (slope == Double.MAX_VALUE) {
            if (end.latitude > begin.latitude) {
                rotateAngle = 0;
            } else {
                rotateAngle = 180;
            }
        } else {                                                        //根据直角三角形的斜率正切值，计算出它的角度，再计算出该直线与Y轴的角度                
            if ((end.latitude - begin.latitude) * slope < 0) {
                singleAngle = 180;
            }
            rotateAngle = (singleAngle + 180 * (Math.atan(slope) / Math.PI)) - 90;        //-90是下面的图标默认方向是向上，要转到默认方向必须要减去九十度或者加270度
        }
        return rotateAngle;
    }

    /**
     * Latitude change per unit of longitude change; Double.MAX_VALUE marks a vertical segment with
     * no longitude change, and getAngle, getXMoveDistance and MoveTask each test for that exact
     * value.
     */
    private double getSlope(LatLng begin, LatLng end) {
        double slope;
        if (end.longitude == begin.longitude) {
            slope = Double.MAX_VALUE;
        } else {
            slope = (end.latitude - begin.latitude) / (end.longitude - begin.longitude);
        }
        return slope;
    }

    /**
     * Latitude part of one step of length DISTANCE × ratio along a line of the given slope:
     * DISTANCE × ratio × |slope| / √(1 + slope²). A vertical line takes the full step in latitude,
     * and slope 0 gives 0, a case the MoveTask loop skips.
     */
    private double getXMoveDistance(double slope, float ratio) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE * ratio;
        }
        return Math.abs((DISTANCE * ratio * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Intercept b of lat = slope × lon + b through the given point; slope 2 through lat 10, lon 3
     * gives 4.
     */
    private double getInterception(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Detaches the map listeners set in initView and clears all overlays once the base class has
     * been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMap.setOnMapLoadedListener(null);
        mAMap.setOnCameraChangeListener(null);
        mAMap.setOnMarkerClickListener(null);
        mAMap.setInfoWindowAdapter(null);
        mAMap.setOnInfoWindowClickListener(null);
        mAMap.setOnMapClickListener(null);
        mAMap.clear();
    }

    

    /**
     * Clears both playback flags, so a running MoveTask exits at its next check and a new run can
     * start later, then forwards the pause to the map fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPlayingTrack = false;
        isMoving = false;
        Fragment mapfragment = getSupportFragmentManager().findFragmentById(R.id.his_map);
        if (mapfragment != null && mapfragment instanceof SupportMapFragment) {            
            mapfragment.onPause();
        }
    }
    /**
     * Draws one fence as a marker titled with its name and a circle of its radius, both at the
     * fence coordinates exactly as passed in, so initSafeZone passes the converted copy; mCircle
     * keeps only the last circle drawn.
     */
    public MarkerOptions addMarkerOption(BitmapDescriptor resid, Fence fence) {
        MarkerOptions options = new MarkerOptions();
        LatLng latlng = new LatLng(fence.getLat(), fence.getLon(), false);
        options.position(latlng);
        options.icon(BitmapDescriptorFactory.defaultMarker(210));
        options.anchor(0.5f, 0.5f);
        options.title(fence.getName());
        Marker m=mAMap.addMarker(options);
        // The title on the Marker itself is what onMarkerClick reads to tell fence markers from
        // track points.
        m.setTitle(fence.getName());
        m.showInfoWindow();
        mCircle = mAMap.addCircle(new CircleOptions()
                            .center(latlng)
                            .radius(fence.getRadius())
                            .strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color))
                            .fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color))
                            .strokeWidth(2)
                            .visible(true));
        return options;
    }
    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * Plays the school-to-home part of the day. It is refused during playback, when the day has
     * one point or fewer, or when either fence is missing. On success the derived track replaces
     * the drawn one, and isPlayingTrack is reset so playHistoryTrack does not return early.
     */
    public void goBackHome() {        
        if(isMoving){ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));}
        else{if(!(track==null || track.getPoint()==null || track.getPoint().size() <= 1)){
                if(mHomeFence==null || mSchoolFence==null){ToastUtils.showShortToast(mBaseActivity, this.getString(R.string.timehelper_track_tip_no_fence));}
                else{if(calcSchool2HomeTrack()){isPlayingTrack = false;setHisTrack(mSchool2HomeTrack);playHistoryTrack();}   
                }
           }else{ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_track));}
        }       
    }
    
    /**
     * Same checks as goBackHome, but plays the home-to-school part built by calcHome2SchoolTrack.
     */
    public void goSchool() {
        
        if(isMoving){ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));}
        else{if(!(track==null || track.getPoint()==null || track.getPoint().size() <= 1)){
                if(mHomeFence==null || mSchoolFence==null){ToastUtils.showShortToast(mBaseActivity, this.getString(R.string.timehelper_track_tip_no_fence));}
                else{if(calcHome2SchoolTrack()){isPlayingTrack = false;setHisTrack(mHome2SchoolTrack);playHistoryTrack();}
                }
           }else{ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_track));}
        }
        
    }
}
