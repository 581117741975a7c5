/*
 * Handles AMap location fixes for SetSafeZoneActivity. Every successful fix records the city code.
 * When built for adding a fence, it also moves the map camera to the fix and passes the fix to
 * onLocationReceived. detach clears the activity under the same lock as the callback, so a fix
 * that arrives after detach is ignored.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class locationListener implements AMapLocationListener{
   private  SetSafeZoneActivity mSetSafeZoneActivity ;
   private Boolean isAddFence;

    public void detach (){
        synchronized (this){
            mSetSafeZoneActivity = null;
        }
    }
    public locationListener(SetSafeZoneActivity setSafeZoneActivity,Boolean isAddFence ){
        mSetSafeZoneActivity = setSafeZoneActivity;
        this.isAddFence =isAddFence;

    }

    @Override
    public void onLocationChanged(Location location){

    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        synchronized (this){
            // 已解除绑定
            if (mSetSafeZoneActivity == null) {
                return;
            }
            // 定位失败(错误码不为0)时不记录城市,也不移动地图
            if (loc.getAMapException() == null || loc.getAMapException().getErrorCode() != 0) {
                return;
            }
            // The city code is recorded for every good fix, even when isAddFence is false.
            mSetSafeZoneActivity.city=loc.getCityCode();
            if(isAddFence) {
                mSetSafeZoneActivity.moveCamera(loc.getLatitude(), loc.getLongitude());
                if (mSetSafeZoneActivity != null) {
                    mSetSafeZoneActivity.onLocationReceived(loc);
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
