// Stand-in for the AMap SDK (not served by any registry): hears the fixes LocationManagerProxy
// delivers; it is also a host LocationListener, as in the SDK.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
