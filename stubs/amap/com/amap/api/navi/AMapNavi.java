// Stand-in for the AMap SDK (not served by any registry): route calculation and navigation. A route
// is the straight legs from the start through the way points to the end, reported on the main
// looper through onCalculateRouteSuccess (onCalculateRouteFailure for a point off the globe).
// startGPS hands on to the host's LocationManager (GPS): each fix is reported as onLocationChange
// and, while navigating, as progress, way points passed and arrival. The emulator mode moves along
// the route by itself, one point a second.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    public static final int DrivingDefault = 0;
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    private static final int ERROR_POINT = 3;
    private static final double ARRIVE_METRES = 20;
    private static final long EMULATOR_STEP_MILLIS = 1000;

    private static AMapNavi instance;

    private final Context app;
    private final LocationManager host;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private AMapNaviPath path;
    private LocationListener gps;
    private int naviType;
    private int nextPoint;

    private AMapNavi(Context app) {
        this.app = app;
        host = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One per application. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onInitNaviSuccess();
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * The strategy argument is ignored in this stub, unlike the AMap SDK, where it selects the
     * preference used to choose the driving route.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        return calculate(points);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(Arrays.asList(from, to));
    }

    private boolean calculate(final List<NaviLatLng> points) {
        boolean valid = true;
        for (NaviLatLng p : points) {
            if (p == null) {
                return false;
            }
            valid &= Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
        }
        final boolean ok = valid;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    path = new AMapNaviPath(points);
                }
                for (AMapNaviListener l : listeners) {
                    if (ok) {
                        l.onCalculateRouteSuccess();
                    } else {
                        l.onCalculateRouteFailure(ERROR_POINT);
                    }
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public void startGPS() {
        if (gps != null) {
            return;
        }
        gps = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                moved(new NaviLatLng(location.getLatitude(), location.getLongitude()), location.getTime());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                for (AMapNaviListener l : listeners) {
                    l.onGpsOpenStatus(true);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                for (AMapNaviListener l : listeners) {
                    l.onGpsOpenStatus(false);
                }
            }
        };
        try {
            host.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            gps = null;
        }
    }

    public void stopGPS() {
        if (gps != null) {
            host.removeUpdates(gps);
            gps = null;
        }
    }

    /** False without a calculated route. GPS navigation turns the GPS on. */
    public boolean startNavi(int type) {
        if (path == null) {
            return false;
        }
        stopNavi();
        naviType = type;
        nextPoint = 1;
        for (AMapNaviListener l : listeners) {
            l.onStartNavi(type);
            l.onGetNavigationText(1, "全程约" + path.getAllLength() + "米，开始导航");
        }
        if (type == EmulatorNaviMode) {
            main.postDelayed(emulatorStep, EMULATOR_STEP_MILLIS);
        } else {
            startGPS();
        }
        return true;
    }

    public void stopNavi() {
        main.removeCallbacks(emulatorStep);
        naviType = 0;
    }

    private final Runnable emulatorStep = new Runnable() {
        @Override
        public void run() {
            if (naviType == EmulatorNaviMode) {
                List<NaviLatLng> points = path.getCoordList();
                moved(points.get(Math.min(nextPoint, points.size() - 1)), System.currentTimeMillis());
                if (naviType == EmulatorNaviMode) {
                    main.postDelayed(this, EMULATOR_STEP_MILLIS);
                }
            }
        }
    };

    /** Reports a position; while navigating also progress, way points reached and arrival. */
    private void moved(NaviLatLng at, long time) {
        AMapNaviLocation location = new AMapNaviLocation(at, time);
        for (AMapNaviListener l : listeners) {
            l.onLocationChange(location);
        }
        if (naviType == 0) {
            return;
        }
        List<NaviLatLng> points = path.getCoordList();
        while (nextPoint < points.size() && AMapNaviPath.distance(at, points.get(nextPoint)) <= ARRIVE_METRES) {
            if (nextPoint < points.size() - 1) {
                for (AMapNaviListener l : listeners) {
                    l.onArrivedWayPoint(nextPoint);
                }
            }
            nextPoint++;
        }
        if (nextPoint >= points.size()) {
            int type = naviType;
            stopNavi();
            for (AMapNaviListener l : listeners) {
                l.onArriveDestination();
                if (type == EmulatorNaviMode) {
                    l.onEndEmulatorNavi();
                }
            }
            return;
        }
        List<NaviLatLng> left = new ArrayList<NaviLatLng>();
        left.add(at);
        left.addAll(points.subList(nextPoint, points.size()));
        int metres = new AMapNaviPath(left).getAllLength();
        for (AMapNaviListener l : listeners) {
            l.onNaviInfoUpdate(new NaviInfo(metres));
            l.onNaviInfoUpdated(new AMapNaviInfo(metres));
        }
    }

    /** Ends navigation and GPS and forgets the route and listeners; getInstance makes a new one. */
    public void destroy() {
        stopNavi();
        stopGPS();
        listeners.clear();
        path = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
