/*
 * Lets the user view, add and edit up to five circular safe zones on an AMap map, with a list of
 * zones, a radius slider, place search and the phone's own position. Zones are loaded from LitePal
 * by handlerGeo, shifted into the map's coordinate system, and shown in a RecyclerView.
 * setCurrentSafeZone draws the selected zone as a marker plus circle through paintMarker. The
 * shared mode field (read, edit or add) decides the title, the map-click and slider listeners, and
 * which side panel is visible. A FenceEvent delivered on the main thread reports a save or delete;
 * on success the list is reloaded, selectedIndex is corrected and the screen returns to read mode.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.FenceEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.EditTextView;
import com.telvetec.childwatch.view.SafeZoneInfoView;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the camera and map-loaded listener in setMap; only the map-loaded callback
 * does work, closing the loading dialog.
 */
public class SetSafeZoneActivity extends SafeZoneActivity implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {
    private static final String TAG = "SetSafeZoneActivity";
    /**
     * Values of mode: read shows a zone without map or slider input, edit changes an existing
     * zone, add places a new one.
     */
    public static final int READ_SAFEZONE_OPERA = 0;
    public static final int EDIT_SAFEZONE_OPERA = 1;
    public static final int ADD_SAFEZONE_OPERA = 2;

    private LocationManagerProxy mLocationManagerProxy;
    public AMap mAMap;
    private SafeZoneUtil mSZUtil;
    // 地图覆盖物
    public Marker curMarker;// 当前位置Marker
    public Fence curSafe;// 当前安全区实体类
    private View safezoneLayout;
    public int selectedIndex = 0;// 当前选中的安全区索引
    private View zoomArea;
    /**
     * Set by setSearchPlaceCancelListener while the title bar shows the search Cancel button, and
     * reset by setNoSearchPlace.
     */
    public Boolean isSearchPlace = false;
    public SeekBar mSeekBar;
    public SafeZoneInfoView SZInfoView;
    private ImageView mImgAddSafeZone;
    private RecyclerView mSafeZoneRecycleList;
    private SafeZoneRecycleViewAdapter mSafeZoneRecycleViewAdapter;
    private List<Fence> mFenceList = new ArrayList<Fence>();
    /**
     * Holds one of the three *_OPERA constants; setCurrentSafeZone forces ADD_SAFEZONE_OPERA
     * whenever the zone list is empty.
     */
    public int mode;
    // 搜索布局
    public ListView searchList;
    public FrameLayout search;
    public TextView searchLoad;
    private View searchLayout;
    public lnAdapter mLnAdapter;
    public InputMethodManager mInputMethod;
    public EditTextView searchTxt;
    // 定位线程
    private Thread positionThread;
    public int radius = 500;// 安全区半径
    /**
     * POI search results shown by mLnAdapter; searchPoi takes the first entry when the user
     * confirms the keyboard action.
     */
    public List<poi> pois = new ArrayList<poi>();
    public double lat, lng;
    /**
     * Last point given a marker; once set, setMap keeps it as the camera target instead of the
     * lat/lng passed in.
     */
    public LatLng mLatLng = null;
    public String mAddress, geoName, city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the zones before the adapter below is created, so the adapter is built with the
        // loaded list.
        handlerGeo();
        mInputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Points the map library's storage directory at the app's map path before any map is
        // fetched in setMap.
        MapsInitializer.sdcardDir = PathUtils.getInstance(mBaseActivity).getMapPath(mBaseActivity).getPath();
        safezoneLayout = mInflater.inflate(R.layout.layout_set_safezone_amap, null);
        addMainView(safezoneLayout);
        // Stays up until onMapLoaded or a FenceEvent calls hideWaitDialog, and cannot be dismissed
        // by touching outside.
        showNoCancelWaitDialog(R.string.mj_loading);
        mSZUtil = new SafeZoneUtil(this);
        zoomArea = safezoneLayout.findViewById(R.id.zoom_area);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // Fifteen slider steps, 0 to 14, cover radii of 300 to 1000 in steps of 50, as the
        // conversion in setCurrentSafeZone shows.
        mSeekBar.setMax(14);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        SZInfoView = (SafeZoneInfoView) safezoneLayout.findViewById(R.id.info_view);
        search = (FrameLayout) safezoneLayout.findViewById(R.id.search_list_bg);
        searchLoad = (TextView) safezoneLayout.findViewById(R.id.search_loading);
        searchList = (ListView) safezoneLayout.findViewById(R.id.search_list);
        mImgAddSafeZone = (ImageView) safezoneLayout.findViewById(R.id.add_safezone);
        mImgAddSafeZone.setOnClickListener(new AddSafeZoneListener(this));
        mSafeZoneRecycleList = (RecyclerView) safezoneLayout.findViewById(R.id.safezone_recycle_view);
        mSafeZoneRecycleList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.recycleview_line_space)));
        mSafeZoneRecycleViewAdapter = new SafeZoneRecycleViewAdapter(this, mFenceList);
        mSafeZoneRecycleList.setAdapter(mSafeZoneRecycleViewAdapter);
        mSafeZoneRecycleList.setLayoutManager(new LinearLayoutManager(this));
        searchLayout = mInflater.inflate(R.layout.layout_search, null);
        mTitleBar.setTitleCenterView(searchLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchTxt = (EditTextView) searchLayout.findViewById(R.id.search_text);
        // Pressing the keyboard's Done key runs searchPoi; returning true consumes the action, and
        // any other action is left to the default handling.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDone = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchPoi();
                    isDone = true;
                }
                return isDone;
            }
        });
        // Must be created before setCurrentSafeZone, because paintMarker uses this icon for every
        // zone marker.
        bitMapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.safe_zone_my_pos));
        mLnAdapter = new lnAdapter(this);
        searchList.setAdapter(mLnAdapter);
        searchList.setOnItemClickListener(new ItemClickListener(this));
        searchList.setOnScrollListener(new SearchListOnScrollListener(this));
        SZInfoView.setClickListener(new EditButtonListener(this));
        setCurrentSafeZone();
        // Asks for the phone's position once at startup with a listener built with flag false.
        locationPhonePosition(false);
    }

    private void showNoCancelWaitDialog(int msgResId) {
        WaitDialog waitDialog = creatWaitDialog(getString(msgResId));
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    /**
     * Redraws the map for the zone at selectedIndex, or for a new zone, according to mode. In read
     * and edit mode curSafe must be non-null, which holds because an empty list switches to add
     * mode first.
     */
    public synchronized void setCurrentSafeZone() {
        if (mAMap != null) {
            mAMap.clear();
        }
        // With no zones the list is hidden and only adding is possible. With zones, curSafe is
        // read even in add mode but is then not drawn.
        if (mFenceList.size() == 0) {
            mSafeZoneRecycleList.setVisibility(View.GONE);
            mode = ADD_SAFEZONE_OPERA;
        } else {
            if (mSafeZoneRecycleList.getVisibility() == View.GONE) {
                mSafeZoneRecycleList.setVisibility(View.VISIBLE);
            }
            curSafe = mFenceList.get(selectedIndex);
        }
        // Clearing the map at the top removed the old marker and circle, so this branch draws
        // fresh overlays for the selected zone.
        if (mode == READ_SAFEZONE_OPERA || EDIT_SAFEZONE_OPERA == mode) {
            // 编辑安全区和只读安全区模式
            setMap(curSafe.getLat(), curSafe.getLon());
            geoName = curSafe.getName();
            radius = curSafe.getRadius();
            // Radii outside 300..1000 clamp the slider to its ends: for example 1200 shows
            // progress 14 and 200 shows 0.
            if (radius > 1000) {
                mSeekBar.setProgress(14);
            } else if (radius < 300) {
                mSeekBar.setProgress(0);
            } else {
                // Radii from 300 to 1000 map to progress 0..14, the inverse of SeekBarListener.
                mSeekBar.setProgress(radius / 50 - 6);
            }
            // Draws the marker and circle at the zone and starts a reverse geocode for its
            // address, because null is passed as the address.
            childLastAddress(curSafe); // 从地图中获取地址
            setTitleBar(mode);
        } else {
            // 创建新安全区模式
            setMap(39.90869929, 116.39749646);
            radius = 500;// 与进度4一致：(4+6)*50
            mSeekBar.setProgress(4);
            locationPhonePosition(true);
            setTitleBar(ADD_SAFEZONE_OPERA);
        }
    }

    /**
     * Allows at most five zones; at five a toast is shown and the screen stays as it is.
     */
    public void addSafeZone() {
        if (mFenceList.size() < 5) {
            EditButtonListener.isEditSafeZone = false;
            mode = ADD_SAFEZONE_OPERA;
            showSZInfoView();
            setCurrentSafeZone();
        } else {
            ToastUtils.showShort(getString(R.string.error_safe_zone_too_more));
        }
    }

    public void getSafeZoneNamefromSafeZoneInfoView() {
        geoName = SZInfoView.getSafeZoneName();
    }

    /**
     * Called when a list item is chosen; shows that zone in read mode, so the map and slider
     * ignore input.
     */
    public void switchSafeZone(int position) {
        // 用isEditSafeZone判断是否是编辑态
        EditButtonListener.isEditSafeZone = false;
        selectedIndex = position;
        mode = READ_SAFEZONE_OPERA;
        setCurrentSafeZone();
    }

    /**
     * Opens the info panel for the zone at position in edit mode. The name is set last because
     * curSafe is only assigned inside setCurrentSafeZone.
     */
    public void editSafeZone(int position) {
        // 用isEditSafeZone判断是否是编辑态
        EditButtonListener.isEditSafeZone = true;
        showSZInfoView();
        selectedIndex = position;
        mode = EDIT_SAFEZONE_OPERA;
        setCurrentSafeZone();
        SZInfoView.setSafeZoneName(curSafe.getName());
    }

    /**
     * Leaves edit or add: clears and hides the info panel, closes search and redraws the selected
     * zone; with an empty list setCurrentSafeZone still switches to add mode.
     */
    public void cancelEditSafeZone() {
        mode = READ_SAFEZONE_OPERA;
        SZInfoView.clearSafeZoneViewData();
        hideSZInfoView();
        search.setVisibility(View.GONE);
        setTitleBar(mode);
        setCurrentSafeZone();
    }

    /**
     * The info panel and the zone list with its add button are never visible together;
     * hideSZInfoView reverses this.
     */
    private void showSZInfoView() {
        mImgAddSafeZone.setVisibility(View.GONE);
        mSafeZoneRecycleList.setVisibility(View.GONE);
        SZInfoView.setVisibility(View.VISIBLE);
    }

    private void hideSZInfoView() {
        SZInfoView.setVisibility(View.GONE);
        mSafeZoneRecycleList.setVisibility(View.VISIBLE);
        mImgAddSafeZone.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces mFenceList with a fresh list from LitePal and converts each zone's coordinates in
     * place; the new list is returned and also stored.
     */
    public List<Fence> handlerGeo() {
        mFenceList.clear();
        mFenceList = LitePalHelper.findFences();
        EarthToHuoXin();
        return mFenceList;
    }

    public List<Fence> getSafeZoneList() {
        return mFenceList;
    }

    // 将安全区坐标从地球坐标转换为火星坐标
    private void EarthToHuoXin() {
        if (mFenceList.size() > 0) {
            for (Fence fence : mFenceList) {
                // Each loaded zone's stored coordinates are rewritten in memory, so the map,
                // markers and reverse geocoding all work in the converted system.
                LatLng location = new LatLng(fence.getLat(), fence.getLon(), false);
                location = MapUtils.earthToHuoXin(location);
                fence.setLat(location.latitude);
                fence.setLon(location.longitude);
            }
        }
    }


    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

    /**
     * Called from the slider listener. Values below 300 are ignored; other values become radius
     * and resize mCircle, so paintMarker must already have created the circle.
     */
    public void Paint(int newRadius) {
        if (newRadius >= 300) {
            radius = newRadius;
            mCircle.setRadius(radius);
            // 在Info框上显示半径
            if (curMarker != null) {
                // Showing the info window again makes the adapter call getInfoWindowView, which
                // prints the new radius.
                curMarker.showInfoWindow();
            }
        }
    }

    /**
     * Opening the search clears old results and text, hides the title and zoom area, shows the
     * keyboard and stops the parent scroll view from dragging; closing reverses these steps.
     */
    public void showOrHideSearch(boolean show) {
        if (show) {
            mTitleBar.titleHide();
            pois.clear();
            searchTxt.setText("");
            // Allows the text watcher to react again after the field has been cleared for a new
            // search.
            ignoreTextChange = false;
            mLnAdapter.notifyDataSetChanged();
            search.setVisibility(View.VISIBLE);
            searchTxt.requestFocus();
            searchLoad.setText("");
            mInputMethod.showSoftInput(searchTxt, 0);
            parentScrollView.setDrag(false);
            zoomArea.setVisibility(View.GONE);
        } else {
            zoomArea.setVisibility(View.VISIBLE);
            mTitleBar.showTitle();
            search.setVisibility(View.GONE);
            mInputMethod.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
            parentScrollView.setDrag(true);
        }
    }

    /**
     * Swaps the title bar's right-hand search icon for a Cancel label that closes the search, then
     * opens the search panel.
     */
    private void setSearchPlaceCancelListener() {
        isSearchPlace = true;
        TextView tvCancel = new TextView(mBaseActivity);
        tvCancel.setTextSize(15);
        tvCancel.setTextColor(getResources().getColor(R.color.white));
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setText(getResources().getString(R.string.cancel));
        mTitleBar.setRightLayoutListener(tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoSearchPlace();
            }
        });
        showOrHideSearch(true);
    }

    /**
     * Closes the search and rebuilds the title bar through TitleBarView, which puts the search
     * icon back in place of Cancel.
     */
    public void setNoSearchPlace() {
        isSearchPlace = false;
        showOrHideSearch(false);
        TitleBarView();
    }

    /**
     * Back steps out one layer at a time: an open search first, then the add or edit panel, and
     * only then leaves the screen.
     */
    public void goBack() {
        if (search.getVisibility() == View.VISIBLE) {
            setNoSearchPlace();
        } else if (isEditSafeZoneOrAddSafeZone()) {
            cancelEditSafeZone();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requires at least one zone, so in add mode with an empty list Back leaves the screen instead
     * of returning to read mode.
     */
    private boolean isEditSafeZoneOrAddSafeZone() {
        return mFenceList.size() > 0 && SZInfoView != null && SZInfoView.getVisibility() == View.VISIBLE;
    }

    // 在当前城市内按关键字搜索POI
    public void search(String s, boolean clearSearch) {
        // An empty keyword only clears and hides the results without a network request.
        if (TextUtils.isEmpty(s)) {
            if (pois != null) {
                pois.clear();
                mLnAdapter.notifyDataSetChanged();
                searchList.setVisibility(View.GONE);
            }
        } else {
            searchLoad.setText(getString(R.string.safezone_no_loading));
            searchList.setVisibility(View.GONE);
            // Asks for the first page of up to 30 results within the current city;
            // PoiSearchListener receives them together with the clearSearch flag.
            PoiSearch.Query psQuery = new PoiSearch.Query(s, null, city);
            psQuery.setPageSize(30); // 每页条数
            psQuery.setPageNum(0); // 默认返回第1页数据
            PoiSearch poiSearch = new PoiSearch(this, psQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearchListener(this, clearSearch));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * Looks the map up from its fragment on every call; when it is null a toast is shown and
     * nothing else is set up.
     */
    private void setMap(double lat, double lng) {
        mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (isAMapReady(this, mAMap)) {
            mAMap.setOnMapLoadedListener(this);
            mAMap.setOnCameraChangeListener(this);
            uiSetting = mAMap.getUiSettings();
            uiSetting.setZoomControlsEnabled(false);
            uiSetting.setScaleControlsEnabled(true);
            uiSetting.setLogoPosition(2);// Logo位置
            uiSetting.setTiltGesturesEnabled(false);// 禁止倾斜手势
            uiSetting.setRotateGesturesEnabled(false);// 禁止旋转手势
            mAMap.setInfoWindowAdapter(mInfoWindowAdapter);// 覆盖物显示半径
            if (mLatLng == null) {
                mLatLng = new LatLng(lat, lng, false);
            }
            // Places the camera at zoom 15 on mLatLng, which after the first marker is the last
            // marked point, not the lat/lng passed in.
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(mLatLng).zoom(15).build()));
        }
    }

    /**
     * Returns true when the map is available. On null it shows a toast and
     * returns false.
     */
    public boolean isAMapReady(Context context, AMap aMap) {
        boolean b = true;
        if (aMap == null) {
            b = false;
            ToastUtils.showShortToast(context, R.string.map_not_ready);
        }
        return b;
    }

    /**
     * Confirms a search: needs a non-empty keyword and a network connection, then uses the first
     * result. With no results yet it does nothing.
     */
    private void searchPoi() {
        mInputMethod.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
        String keyword = searchTxt.getText().toString();
        if (keyword.length() > 0) {
            if (!NetUtils.isNetConnected(this)) {
                ToastUtils.showShortToast(this, R.string.error_code_10_);
            } else if (pois != null && pois.size() > 0) {
                poi info = pois.get(0);
                // The flag is raised around setText so the text watcher does not start a new
                // search for the chosen title.
                ignoreTextChange = true;
                searchTxt.setText(info.mTitle);
                searchTxt.setSelection(searchTxt.getText().length());
                ignoreTextChange = false;
                showOrHideSearch(false);
                mInputMethod.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
                // The result's title is passed as the address, so no reverse geocode is needed.
                paintMarker(info.lat, info.Lng, info.mTitle, null);
            }
        } else {
            ToastUtils.showShortToast(this, R.string.safezone_search_error_keyword_is_null);
        }
    }

    /**
     * Replaces all overlays with one marker and one circle of the current radius at the point, and
     * fills the address. It uses mAMap without a null check, so the map must already be fetched.
     */
    public void paintMarker(double lat, double Lng, String secondTitle, String obj) {
        // 注意：经纬度不能为0
        if (Double.compare(lat, 0) != 0 && Double.compare(Lng, 0) != 0) {
            mLatLng = new LatLng(lat, Lng, false);
            mAMap.clear();
            CameraPosition.Builder target = new CameraPosition.Builder().target(mLatLng);
            // A failure while moving the camera is printed and ignored, so the marker and circle
            // are still drawn.
            try {
                float zoom = mAMap.getCameraPosition().zoom;
                // Zooms in only when needed: a zoom of 12 becomes 15, while 17 stays 17.
                if (zoom < 15) {
                    target.zoom(15);
                } else {
                    target.zoom(zoom);
                }
                mAMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(target.build()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MarkerOptions makOption = new MarkerOptions();
            makOption.position(mLatLng);
            // Anchors the icon slightly below its centre, at 70% of its height, over the point.
            makOption.icon(bitMapDescriptor).anchor(0.5f, 0.7f);
            makOption.title("marker");
            Marker addMarker = mAMap.addMarker(makOption);
            // Kept so that Paint can re-show this marker's info window when the radius changes.
            curMarker = addMarker;
            addMarker.setObject(obj);
            addMarker.showInfoWindow();
            mCircle = mAMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(radius)
                    .strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color))
                    .fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color))
                    .strokeWidth(2)
                    .visible(true));

            // A known address is shown directly; otherwise a reverse geocode started through
            // getAddressByMap fills it in later.
            if (secondTitle != null) {
                mAddress = secondTitle;
                SZInfoView.setAddress(mAddress);
            }
            // 没有地址时,通过逆地理编码查找
            else {
                LatLonPoint point = new LatLonPoint(lat, Lng);
                getAddressByMap(point);
            }
        }
    }

    /**
     * A null zone draws nothing.
     */
    private void childLastAddress(Fence safeEntity) {
        if (safeEntity != null) {
            paintMarker(safeEntity.getLat(), safeEntity.getLon(), null, null);
        }
    }

    private TextWatcher mTextWatcher = new SearchTextWatcher(this);
    private AMap.OnMapClickListener mapClickListener = new MapClickListener(this);

    /**
     * Only request 123 is handled. A RESULT_OK answer broadcasts a zone-list update, and the
     * screen then closes unless the returned intent carries isBack set to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (RESULT_OK == resultCode) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ruanan.osc.ACTION_UPDATE_SAFE_ZONE_LIST"));
            }
            if (null == data || !data.getBooleanExtra("isBack", false)) {
                finish();
            }
        }
    }

    /**
     * Rebuilds the title bar's back handler and search icon; the icon is visible in edit and add
     * mode and hidden in read mode.
     */
    public void TitleBarView() {
        addBackListener(new BackListener(this));
        ImageView rightView = new ImageView(this);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        rightView.setImageResource(R.mipmap.ic_titlebar_search);
        mTitleBar.setRightLayoutListener(rightView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchPlaceCancelListener();
            }
        });
        if (mode != READ_SAFEZONE_OPERA) {
            mTitleBar.setRightViewVisibility(View.VISIBLE);
        } else {
            mTitleBar.setRightViewVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches input on or off for the given mode; mAMap must be non-null because both branches
     * set its click listener.
     */
    public void setTitleBar(int option) {
        TitleBarView();
        if (option == READ_SAFEZONE_OPERA) {
            if (!mTitleBar.getTitleView().isShown()) {
                mTitleBar.showTitle();
            }
            setTitle(R.string.view_safe_zone);
            // In read mode map taps, the zoom area and the slider listener are all switched off,
            // so the zone cannot be changed.
            mAMap.setOnMapClickListener(null);
            mTitleBar.setRightViewVisibility(View.INVISIBLE);
            zoomArea.setVisibility(View.GONE);
            mInputMethod.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
            mSeekBar.setOnSeekBarChangeListener(null);
        } else {
            if (EDIT_SAFEZONE_OPERA == option) {
                setTitle(R.string.zone_edit_title);
            } else {
                setTitle(R.string.mark_safe_zone);
            }
            mTitleBar.setRightViewVisibility(View.VISIBLE);
            // In edit and add mode map taps go to MapClickListener, and typing and the slider are
            // wired to their listeners again.
            mAMap.setOnMapClickListener(mapClickListener);
            zoomArea.setVisibility(View.VISIBLE);
            mInputMethod.showSoftInput(searchTxt, 0);
            searchTxt.setTextWatcher(mTextWatcher);
            mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    /**
     * Creates a new listener each time, so the flag passed in applies to the next location fix.
     */
    private void locationPhonePosition(boolean flag) {
        mLocationListener = new locationListener(this, flag);
        getPosition();
    }

    /**
     * Needs a network connection and the coarse-location permission; if either is missing no
     * request is made, and only the network check shows a toast.
     */
    private void getPosition() {
        if (!NetUtils.isNetConnected(this)) {
            ToastUtils.showShortToast(this, R.string.error_code_10_);
        } else {
            if (PackageManager.PERMISSION_DENIED != checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                // The proxy is created on first use and destroyed in interruptThread, so after a
                // stop a new one is made here.
                if (mLocationManagerProxy == null) {
                    mLocationManagerProxy = LocationManagerProxy.getInstance(getApplicationContext());
                }
                if (mLocationManagerProxy.isProviderEnabled("lbs")) {
                    mLocationManagerProxy.setGpsEnable(true);
                    mLocationManagerProxy.requestLocationData("lbs", -1, 5, mLocationListener);
                    // Only one watchdog thread runs: any live one is interrupted before a new
                    // stopThreadRunnable thread is started.
                    if (positionThread != null && positionThread.isAlive()) {
                        positionThread.interrupt();
                        positionThread = null;
                    }
                    positionThread = new Thread(new stopThreadRunnable(this));
                    positionThread.start();
                } else {
                    // With the provider off, any running watchdog and location updates are stopped
                    // as well.
                    ToastUtils.showShortToast(this, R.string.error_locate_failed);
                    interruptThread();
                }
            }
        }
    }

    /**
     * Stops the watchdog thread and location updates and discards the proxy; it can be called more
     * than once because each step checks for null first.
     */
    public void interruptThread() {
        if (positionThread != null && positionThread.isAlive()) {
            positionThread.interrupt();
            positionThread = null;
        }
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mLocationListener);
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }
    }

    public boolean ignoreTextChange;

    private locationListener mLocationListener;

    /**
     * Only a fix whose exception object is present and reports error code 0 is drawn; then
     * location updates and the watchdog are stopped.
     */
    public void onLocationReceived(AMapLocation loc) {
        if (loc != null && loc.getAMapException() != null && loc.getAMapException().getErrorCode() == 0) {
            paintMarker(loc.getLatitude(), loc.getLongitude(), null, null);
            getAddressByMap(new LatLonPoint(loc.getLatitude(), loc.getLongitude()));
            interruptThread();
        }
    }

    private UiSettings uiSetting;

    private AMap.InfoWindowAdapter mInfoWindowAdapter = new AMapInfoWindowAdapter(this);

    /**
     * Builds the marker's info window as a text label showing the current radius, so Paint must
     * re-show the window for a change to appear.
     */
    public View getInfoWindowView(Marker marker) {
        TextView infoWindow = new TextView(this);
        infoWindow.setBackgroundResource(R.drawable.safe_zone_rad_bg);
        infoWindow.setTextSize(14);
        infoWindow.setTextColor(Color.rgb(255, 255, 255));
        infoWindow.setShadowLayer(6, 0, 0, Color.rgb(1042, 185, 201));
        infoWindow.setPadding(20, 15, 20, 15);
        infoWindow.setText(getString(R.string.zone_rad2, radius));
        return infoWindow;
    }


    /**
     * Moves the camera without drawing a marker; the zoom is always reset to 15.
     */
    public void moveCamera(double latitude, double longitude) {
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude, false)).zoom(15).build()));
    }

    private BitmapDescriptor bitMapDescriptor = null;
    public Circle mCircle = null;

    /**
     * Reverse-geocodes the point within 200 of it; the point is in the map's converted
     * coordinates, matching GeocodeSearch.AMAP, and the result goes to a GeoSearch bound to this
     * screen.
     */
    public void getAddressByMap(LatLonPoint point) {
        mSZUtil.replaceGeoSearch(point, new GeoSearch(this));
        mSZUtil.geoSearch(point, 200f, GeocodeSearch.AMAP);
    }

    @Override
    protected void onDestroy() {
        // Removes all overlays before the map is torn down with the activity.
        if (mAMap != null) {
            mAMap.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * Closes the loading dialog opened in onCreate.
     */
    @Override
    public void onMapLoaded() {
        hideWaitDialog();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onEventMainThread(Object obj) {
        if (obj instanceof FenceEvent) {
            hideWaitDialog();
            FenceEvent fenceEvent = (FenceEvent) obj;
            if (fenceEvent.isSucceed()) {
                // The success toast is skipped in read mode and shown after an edit or add.
                if (READ_SAFEZONE_OPERA != mode) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
                }
                // List sizes before and after the reload tell
                // updateSelectedIndexWhenReduceSafeZone whether zones were removed.
                int preSafeZoneListSize = mFenceList.size();
                handlerGeo();
                int curSafeZoneListSize = mFenceList.size();
                updateSelectedIndexWhenReduceSafeZone(preSafeZoneListSize, curSafeZoneListSize);
                mSafeZoneRecycleViewAdapter.updateFences(mFenceList);
                EditButtonListener.isEditSafeZone = false;
                SZInfoView.clearSafeZoneViewData();
                // Returns to read mode and redraws the zone at the corrected selectedIndex.
                cancelEditSafeZone();
            } else {
                // On failure the panel, mode and list stay as they are, so the user can retry.
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_failed));
            }
        }
    }

    // 安全区数量减少后修正当前选中的索引
    private void updateSelectedIndexWhenReduceSafeZone(int preSafeZoneListSize,int curSafeZoneListSize) {
        if(isReduceSafeZone(preSafeZoneListSize,curSafeZoneListSize)){
             // Shifts the index back by the number removed: with 4 zones going to 3 and index 2, 3
             // >= 3 gives index 1.
             if (curSafeZoneListSize >= (selectedIndex + 1)) {
                selectedIndex = selectedIndex - (preSafeZoneListSize - curSafeZoneListSize);
            }
            else if (curSafeZoneListSize < (selectedIndex + 1)){
                // Clamps the index to the last zone: with 4 zones going to 3 and index 3, 3 < 4
                // gives 3 - (4 - 3) = 2.
                selectedIndex = selectedIndex - ((selectedIndex + 1) - mFenceList.size());
            }
        }else{
             // Outside the reduce case, one zone or none resets the index to 0; for example 2
             // zones going to 1 with index 1 gives 0. A growing list keeps the index.
             if(curSafeZoneListSize <= 1) {
                 selectedIndex = 0;
            }
        }
    }

    /**
     * True only when a non-first zone was selected, more than one zone remains and the list
     * shrank.
     */
    private boolean isReduceSafeZone(int preSafeZoneListSize, int curSafeZoneListSize) {
        return selectedIndex != 0 && curSafeZoneListSize > 1 && preSafeZoneListSize > curSafeZoneListSize;
    }
}
