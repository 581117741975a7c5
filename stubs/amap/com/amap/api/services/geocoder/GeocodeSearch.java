// Stand-in for the AMap SDK (not served by any registry): reverse geocoding handed to the host's
// android.location.Geocoder. The listener hears on the main looper: rCode 0 with the address built
// from the host's first Address, or HostGeocoder.CODE_NO_RESULT with no address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        HostGeocoder.fromLocation(context, point.getLatitude(), point.getLongitude(), 1, new HostGeocoder.Answer() {
            @Override
            public void onAnswer(List<Address> addresses) {
                if (listener == null) {
                    return;
                }
                if (addresses.isEmpty()) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, null), HostGeocoder.CODE_NO_RESULT);
                } else {
                    Address address = addresses.get(0);
                    listener.onRegeocodeSearched(new RegeocodeResult(query,
                            new RegeocodeAddress(HostGeocoder.format(address), address.getAdminArea())), 0);
                }
            }
        });
    }
}
