/*
 * Test screen that fetches one watch's track for a typed day from an HTTP API and lists each
 * point's address sorted by time. onClick swaps in fresh lists and starts the request, and
 * parseJson fills myTracks. getData then converts each point and sends one reverse-geocode query
 * per point. Each reply adds a HisTrack, and once the count of replies matches the count of
 * points, the list is sorted into data and shown. Progress, results and errors reach the UI
 * through mHandler message codes 0 to 6.
 */
package com.telvetec.childwatch.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TrackListActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    private TextView hint;
    private EditText day;
    private ListView trackList;
    private SimpleAdapter adapter;
    /**
     * Rows for SimpleAdapter keyed "time" and "address"; filled only after every point has its
     * address.
     */
    private List<Map<String, String>> data;
    /**
     * Points parsed from the response; its reference identity marks the current query.
     */
    private List<MyTrack> myTracks;
    /**
     * Geocoded results, added in whatever order the replies arrive.
     */
    private List<HisTrack> hisTracks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("历史轨迹");
        backListener();
        View view = mInflater.inflate(R.layout.activity_track_list, null);
        addMainView(view);
        initView(view);

        data = new ArrayList<>();
        myTracks = new ArrayList<>();
        hisTracks = new ArrayList<>();
    }

    private void initView(View view) {
        hint = (TextView) view.findViewById(R.id.hint);
        day = (EditText) view.findViewById(R.id.day);
        view.findViewById(R.id.query).setOnClickListener(this);
        trackList = (ListView) view.findViewById(R.id.track_list);
    }

    @Override
    public void onClick(View v) {
        // The text is sent unchanged as the "day" parameter; only emptiness is checked.
        final String dayParm = day.getText().toString();
        if (MyTextUtils.isEmpty(dayParm)) {
            ToastUtils.showLong("请输入参数");
        } else {
            hint.setText("数据较多,正在查询,请耐心等待...");
            // 换新列表:显示中的列表不变,上次查询迟到的结果也不再计入
            myTracks = new ArrayList<>();
            hisTracks = new ArrayList<>();
            data = new ArrayList<>();
            final List<MyTrack> asked = myTracks;
            new Thread() {
                @Override
                public void run() {
                    getTrackFromServer(dayParm, asked);
                }
            }.start();
        }
    }

    private void getTrackFromServer(String dayParm, final List<MyTrack> asked) {
        RequestParams entity = new RequestParams("http://api.example:7100/api/v1/location/track");
        entity.addBodyParameter("day", dayParm);
        entity.addBodyParameter("watchId", "" + LitePalHelper.getCurLoginWatch().getWatchId());
        LogUtils.i("aaaaaaaaaaaa entity = " + entity.toString());
        x.http().get(entity, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.i("aaaaaaaaaaaa onSuccess result = " + result);
                // Compares references: a later click replaces myTracks, so this reply to an older
                // query is dropped. The error and cancel callbacks have no such check and still
                // update the hint.
                if (asked == myTracks) {
                    parseJson(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("aaaaaaaaaaaa onError ex = " + ex + ",isOnCallback = " + isOnCallback);
                mHandler.obtainMessage(1, ex).sendToTarget();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                LogUtils.i("aaaaaaaaaaaa onCancelled cex = " + cex);
                mHandler.obtainMessage(2, cex).sendToTarget();
            }

            @Override
            public void onFinished() {
                LogUtils.i("aaaaaaaaaaaa onFinished");
            }
        });
    }

    private void parseJson(JSONObject result) {
        try {
            boolean success = result.getBoolean("success");
            // The success flag goes to the hint before parsing, so a false flag shows a failed
            // query and nothing else happens.
            mHandler.obtainMessage(0, success).sendToTarget();
            if (success) {
                JSONArray data = result.getJSONArray("data");
                // An empty array posts code 6, which binds the new empty data list and so clears
                // any earlier results from the screen.
                if (data.length() == 0) {
                    mHandler.obtainMessage(6).sendToTarget();
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    // A missing lon, lat or create_time throws and is reported as code 1; points
                    // parsed before it stay in myTracks, but no geocoding starts.
                    JSONObject jsonObject = data.getJSONObject(i);
                    double lon = jsonObject.getDouble("lon");
                    double lat = jsonObject.getDouble("lat");
                    long create_time = jsonObject.getLong("create_time");
                    myTracks.add(new MyTrack(lon, lat, create_time));
                }
                // Code 3 reports the point count; geocoding then starts on this same background
                // path.
                mHandler.obtainMessage(3).sendToTarget();
                getData();
            }

        } catch (JSONException e) {
            LogUtils.i("aaaaaaaaaaaa e = " + e);
            mHandler.obtainMessage(1, e).sendToTarget();
        }
    }

    private void getData() {
        for (MyTrack myTrack : myTracks) {
            // The converted coordinates are written back into the track and are the ones sent to
            // reverse geocoding.
            LatLng latLng = MapUtils.earthToHuoXin(new LatLng(myTrack.getLat(), myTrack.getLon(), false));
            myTrack.setLat(latLng.latitude);
            myTrack.setLon(latLng.longitude);
            // Queries are fired one after another without waiting, so replies can come back in any
            // order.
            getAddressByLatLng(myTrack.getCreateTime(), latLng);
        }
    }

    /**
     * Captures the hisTracks list current at call time, so the reply can tell whether a newer
     * query has replaced it.
     */
    protected synchronized void getAddressByLatLng(final long time, LatLng latLng) {
        final List<HisTrack> asked = hisTracks;
        GeocodeSearch geocoderSearch = new GeocodeSearch(mBaseActivity);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            //地址解析,一次查询对应一次回调,多个回调无法保证顺序
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (asked == hisTracks) {            // 已重新查询时丢弃
                    String addr = getString(R.string.location_failed);    // 解析失败也计入,列表才能完成
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        addr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    }
                    LogUtils.i("aaaaaaaaaaaa addr= " + addr);
                    hisTracks.add(new HisTrack(time, addr));
                    LogUtils.i("aaaaaaaaaaaa hisTracks.size = " + hisTracks.size());
                    mHandler.obtainMessage(4).sendToTarget();
                    // Completion test: with 3 points, the third reply to arrive, whichever point
                    // it belongs to, sorts the list and fills data. Failed lookups count too, so
                    // the total can still be reached.
                    if (hisTracks.size() == myTracks.size()) {
                        // Restores time order lost to the asynchronous replies, using
                        // HisTrack.compareTo (ascending createTime).
                        Collections.sort(hisTracks);
                        for (HisTrack hisTrack : hisTracks) {
                            LogUtils.i("aaaaaaaaaaaa hisTrack = " + hisTrack.getCreateTime());
                            HashMap<String, String> map = new HashMap<>();
                            // The time is shown as the raw long value from the response.
                            map.put("time", "" + hisTrack.getCreateTime());
                            map.put("address", hisTrack.getAddress());
                            data.add(map);
                        }
                        mHandler.obtainMessage(5).sendToTarget();
                    }

                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                LogUtils.i("--------onGeocodeSearched---------------");
            }
        });

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        //第一个参数表示坐标点，第二个参数表示范围(米)，第三个参数表示坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100.0f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Builds a new adapter over the current data list each time, so the list shows whatever data
     * holds at that moment.
     */
    private void refresh() {
        adapter = new SimpleAdapter(mBaseActivity, data,
                android.R.layout.simple_list_item_2, new String[]{"time", "address"},
                new int[]{android.R.id.text1, android.R.id.text2});
        trackList.setAdapter(adapter);
    }

    /**
     * Codes: 0 success flag, 1 error, 2 cancelled, 3 point count, 4 geocode progress, 5 show list,
     * 6 show empty list. Sizes are read when the message is handled, not when it was posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hint.setText("onSuccess 查询" + ((Boolean) msg.obj ? "成功" : "失败"));
                    break;
                case 1:
                    hint.setText("onError 查询失败ex = " + msg.obj);
                    break;
                case 2:
                    hint.setText("onCancelled 查询失败cex = " + msg.obj);
                    break;
                case 3:
                    hint.setText("查询到" + myTracks.size() + "条数据,正在解析,请耐心等待");
                    break;
                case 4:
                    hint.setText("正在解析第" + hisTracks.size() + "条数据(共" + myTracks.size() + "条),请耐心等待");
                    break;
                case 5:
                    refresh();
                    break;
                case 6:
                    refresh();
                    hint.setText("没有数据");
                    break;
            }
        }
    };

    /**
     * Mutable point; getData overwrites lat and lon with the converted coordinates before
     * geocoding.
     */
    private class MyTrack {
        double lon;
        double lat;
        long createTime;

        MyTrack(double lon, double lat, long createTime) {
            this.lon = lon;
            this.lat = lat;
            this.createTime = createTime;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }

    private class HisTrack implements Comparable<HisTrack> {
        long createTime;
        String address;

        HisTrack(long createTime, String address) {
            this.createTime = createTime;
            this.address = address;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public int compareTo(@NonNull HisTrack another) {
            if (another.getCreateTime() > createTime) {
                return -1;
            } else if (createTime > another.getCreateTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
