package com.telvetec.childwatch.utils;

import com.amap.api.maps.model.LatLng;

/**
 * Coordinates: the watch reports earth (WGS-84) positions, the map draws in "Mars" (GCJ-02)
 * positions. Points outside China are the same in both.
 */
public class MapUtils {

    private static final double A = 6378245.0; // Krasovsky 1940 semi-major axis
    private static final double EE = 0.00669342162296594323; // its eccentricity squared
    private static final double EARTH_RADIUS = 6371000.0; // mean radius in metres

    /** WGS-84 to GCJ-02; null in, null out. */
    public static LatLng earthToHuoXin(LatLng earth) {
        // A null point is passed back as null rather than raising an error.
        if (earth == null) {
            return null;
        }
        double[] d = offset(earth.latitude, earth.longitude);
        // The shift is taken at the earth point itself, which is what the forward direction needs.
        return new LatLng(earth.latitude + d[0], earth.longitude + d[1], false);
    }

    /** GCJ-02 back to WGS-84, refined until converting the result again gives the input. */
    public static LatLng HuoXinToEarth(LatLng mars) {
        if (mars == null) {
            return null;
        }
        // Starts from the Mars point as the guess, since the shift is small.
        double lat = mars.latitude, lon = mars.longitude;
        // Each pass moves the guess by how far its forward conversion misses the input. Ten passes
        // cap the loop, and the last guess is returned even if it has not settled.
        for (int i = 0; i < 10; i++) {
            double[] d = offset(lat, lon);
            double dLat = mars.latitude - (lat + d[0]), dLon = mars.longitude - (lon + d[1]);
            lat += dLat;
            lon += dLon;
            // 1e-9 degrees is about 0.1 mm on the ground.
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLon) < 1e-9) {
                break;
            }
        }
        return new LatLng(lat, lon, false);
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine. min(1, …) stops rounding from pushing asin past its domain for nearly
        // opposite points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The GCJ-02 shift {dLat, dLon} in degrees at a WGS-84 point; zero outside China. */
    private static double[] offset(double lat, double lon) {
        // A bounding box, not the border: any point inside it is shifted, and any point outside
        // comes back unchanged.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{0, 0};
        }
        // Offsets from longitude 105 and latitude 35, which the polynomial terms are built around.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 160.0, 320.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 150.0, 300.0);
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the shift into degrees with the Krasovsky meridian radius at this latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Divides by the parallel's radius, so the same shift is more degrees of longitude further
        // north.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    /** The sine terms of the shift: x is always the longitude term, v the axis's own one. */
    private static double wave(double x, double v, double a3, double a4) {
        double pi = Math.PI;
        // The first line of sines always uses x. The other two use v, which is y for latitude and
        // x for longitude.
        double r = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(v * pi) + 40.0 * Math.sin(v / 3.0 * pi)) * 2.0 / 3.0;
        r += (a3 * Math.sin(v / 12.0 * pi) + a4 * Math.sin(v * pi / 30.0)) * 2.0 / 3.0;
        return r;
    }
}
