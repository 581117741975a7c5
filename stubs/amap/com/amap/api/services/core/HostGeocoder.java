// Stand-in for the AMap SDK (not served by any registry); the stand-in's own helper, not an SDK
// class: hands address look-ups to the host's android.location.Geocoder and answers on the main
// looper, as the SDK's search callbacks do.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class HostGeocoder {
    /** Code the search callbacks report when the host gives no address (error or none found). */
    public static final int CODE_NO_RESULT = 27;

    public interface Answer {
        /** The host's addresses, empty when it found none or failed. */
        void onAnswer(List<Address> addresses);
    }

    private HostGeocoder() {
    }

    public static void fromLocation(Context context, double lat, double lon, int max, Answer answer) {
        ask(context, lat, lon, null, max, answer);
    }

    public static void fromName(Context context, String name, int max, Answer answer) {
        ask(context, 0, 0, name, max, answer);
    }

    /** The address as one line: the host's first address line, else its parts from province
     * down (a municipality's province and city named once). */
    public static String format(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder line = new StringBuilder();
        String last = null;
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()}) {
            if (part != null && !part.equals(last)) {
                line.append(part);
                last = part;
            }
        }
        return line.toString();
    }

    private static void ask(Context context, final double lat, final double lon, final String name, final int max,
                            final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!Geocoder.isPresent()) {
            deliver(main, answer, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(context.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(main, answer, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(main, answer, null);
                }
            };
            if (name == null) {
                geocoder.getFromLocation(lat, lon, max, listener);
            } else {
                geocoder.getFromLocationName(name, max, listener);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = name == null ? geocoder.getFromLocation(lat, lon, max) : geocoder.getFromLocationName(name, max);
                } catch (IOException e) {
                    // reported as no addresses
                }
                deliver(main, answer, addresses);
            }
        }).start();
    }

    private static void deliver(Handler main, final Answer answer, List<Address> addresses) {
        final List<Address> found = addresses == null ? Collections.<Address>emptyList() : addresses;
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(found);
            }
        });
    }
}
