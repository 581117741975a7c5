/*
 * Requests a device location through the AMap LocationManagerProxy and passes the longitude and
 * latitude of a successful fix to a LoginLocationListener. Each call to location registers a new
 * anonymous listener, and only its AMapLocation callback does any work. setLoginLocationListener
 * has to run before a fix arrives, since the callback calls the listener without a check.
 */
package com.telvetec.childwatch.amap;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;

public class LoginLocationHelper {
	private LocationManagerProxy locationManagerProxy = null;
	private Context context = null;
	public LoginLocationListener loginLocationListener;

	public LoginLocationHelper(Context context) {
		this.context = context;
		locationManagerProxy = LocationManagerProxy.getInstance(this.context);
	}

	public void location() {
		locationManagerProxy.requestLocationData(
				"lbs", -1, 15, new AMapLocationListener() {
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

					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {
						// A null location or a non-zero error code ends the callback; only a
						// non-null location carries a message for the toast, so a null one is
						// dropped silently.
						if (null == aMapLocation || aMapLocation.getAMapException().getErrorCode() != 0) {
							if (aMapLocation != null) {
								ToastUtils.showShortToast(context, aMapLocation.getAMapException().getErrorMessage());
							}
							return;
						}
						double lon = aMapLocation.getLongitude();
						double lat = aMapLocation.getLatitude();
						LogUtils.i(aMapLocation.toString());
						// Longitude comes first, then latitude.
						loginLocationListener.onLocationFinished(lon, lat);
					}
				});
	}

	public void setLoginLocationListener(LoginLocationListener loginLocationListener) {
		this.loginLocationListener = loginLocationListener;
	}

	public interface LoginLocationListener {
		void onLocationFinished(double lon, double lat);
	}

}
