/*
 * Resolves coordinates to addresses with one shared GeocodeSearch and hands each answer to the
 * IGeoSearch callback registered for that point. Callbacks are stored in mHash under a "lat:lon"
 * key. registerGeoSearch or replaceGeoSearch must come before geoSearch. searchSuccess removes the
 * callback when the answer arrives, so each registration is answered at most once.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvetec.childwatch.utils.NetUtils;

import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * 逆地理编码查询工具类
 *
 */
public class SafeZoneUtil {

    private GeocodeSearch gSearch;

    class COnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener{

        private SafeZoneUtil szUtil;
        public COnGeocodeSearchListener(SafeZoneUtil safeZoneUtil){
            szUtil = safeZoneUtil;
        }

        @Override
        public void onRegeocodeSearched (RegeocodeResult regeocodeResult,int rCode){
            // Locks on the listener, so two answers cannot enter searchSuccess through it at the
            // same time.
            synchronized (this){
                if (szUtil != null){
                    szUtil.searchSuccess(regeocodeResult, rCode);
                }
            }
        }
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        }
    }
    private COnGeocodeSearchListener listener;


    private Context mContext;
    private Hashtable<String, IGeoSearch> mHash;

    public SafeZoneUtil(Context context){
        listener = new COnGeocodeSearchListener(this);
        mHash = new Hashtable<String, IGeoSearch>();
        mContext = context;
        gSearch = new GeocodeSearch(mContext);
        gSearch.setOnGeocodeSearchListener(listener);
    }

    private String getHashKey(LatLonPoint latLonPoint){
        if(latLonPoint == null){
            return "";
        }
        // Example: latitude 22.5 and longitude 113.9 give "22.5:113.9". A point must print exactly
        // the same way at registration and in the result to match.
        return latLonPoint.getLatitude() + ":" + latLonPoint.getLongitude();
    }

    private void searchSuccess(RegeocodeResult regeocodeResult, int rCode){
        // 处理搜索结束响应
        String hashKey = "";
        LatLonPoint point = null;
        if((regeocodeResult != null) && (regeocodeResult.getRegeocodeQuery() != null)){
            point = regeocodeResult.getRegeocodeQuery().getPoint();
            hashKey = getHashKey(point);
        } else if (mHash.size() == 1){
            Iterator<String> iterator = mHash.keySet().iterator();
            hashKey = iterator.next();
        }

        IGeoSearch callback = mHash.remove(hashKey);
        if(callback != null){
            // A non-zero rCode is passed on to the callback as its failure code.
            if(rCode != 0){
                // 没有结果
                callback.geoSearchFail(point, rCode);
            } else if ((regeocodeResult != null) && (regeocodeResult.getRegeocodeAddress() != null)){
                // Success needs rCode 0 and an address; rCode 0 with a null result or address
                // falls through to failure code 0 below.
                callback.geoSearch(point, regeocodeResult.getRegeocodeAddress());
            } else {
                // 服务错误
                callback.geoSearchFail(point, 0);
            }
        }
    }

    /**
     * 地理位置搜索
     */
    public void geoSearch(LatLonPoint latlng, float radius, String coordType){
        IGeoSearch callback = mHash.get(getHashKey(latlng));
        // Offline, the callback is told with code -10 but stays registered, and no query is sent.
        if(!NetUtils.isNetConnected(mContext)){
            if(callback != null){
               callback.geoSearchFail(latlng, -10);
            }
            return;
        }
        // The query uses the AMap coordinate system with the given radius.
        RegeocodeQuery query = new RegeocodeQuery(latlng, radius, GeocodeSearch.AMAP);
        gSearch.getFromLocationAsyn(query);
    }

    public void registerGeoSearch(LatLonPoint latLonPoint, IGeoSearch callback){
        String hashKey = getHashKey(latLonPoint);
        // A second registration for the same key replaces the first callback.
        mHash.put(hashKey, callback);
    }

    public void replaceGeoSearch(LatLonPoint latLonPoint, IGeoSearch callback){
        // Drops every pending callback, so only this point's answer will be delivered.
        mHash.clear();
        String hashKey = getHashKey(latLonPoint);
        mHash.put(hashKey, callback);
    }
}
