// Stand-in for the AMap SDK (not served by any registry): location handed on to the host's
// android.location.LocationManager. "lbs" asks the network provider (and the GPS one too after
// setGpsEnable(true)); each host fix is looked up with the host's Geocoder and delivered on the main
// looper as an AMapLocation. minTime -1 asks for one fix only. When no host provider can be asked,
// the listener hears one AMapLocation with an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.HostGeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static final String AMAP_NETWORK = "lbs";

    private final Context context;
    private final LocationManager host;
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        host = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    private static String hostProvider(String provider) {
        return AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
    }

    public boolean isProviderEnabled(String provider) {
        return host.isProviderEnabled(hostProvider(provider));
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime == -1;
        List<String> providers = new ArrayList<String>();
        providers.add(hostProvider(provider));
        if (gpsEnable && !providers.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        boolean asked = false;
        LocationListener hostListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                if (once) {
                    removeUpdates(listener);
                }
                HostGeocoder.fromLocation(context, location.getLatitude(), location.getLongitude(), 1, new HostGeocoder.Answer() {
                    @Override
                    public void onAnswer(List<Address> addresses) {
                        listener.onLocationChanged(new AMapLocation(location, addresses.isEmpty() ? null : addresses.get(0)));
                    }
                });
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        for (String p : providers) {
            if (host.getAllProviders().contains(p)) {
                try {
                    host.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, hostListener, Looper.getMainLooper());
                    asked = true;
                } catch (SecurityException e) {
                    // no permission for this provider: not asked
                }
            }
        }
        if (!asked) {
            final String failed = provider;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(new AMapLocation(failed, new AMapLocException(
                            AMapLocException.ERROR_CODE_FAILURE_LOCATION, "定位失败，请检查定位服务和权限")));
                }
            });
        } else {
            requests.put(listener, hostListener);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener hostListener = requests.remove(listener);
        if (hostListener != null) {
            host.removeUpdates(hostListener);
        }
    }

    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
            removeUpdates(listener);
        }
    }
}
