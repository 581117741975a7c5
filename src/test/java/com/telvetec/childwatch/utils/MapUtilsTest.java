/*
 * Checks the WGS-84 to GCJ-02 conversion in MapUtils and its distance: a Beijing point moves a few
 * hundred metres and converts back within a metre, a point outside China stays unchanged, and one
 * degree of latitude measures about 111 km.
 */
package com.telvetec.childwatch.utils;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Earth (WGS-84) to map (GCJ-02) coordinates and back, and distances in metres. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @Test
    public void beijingShiftsAndRoundTripsWithinAMetre() {
        LatLng earth = new LatLng(39.908692, 116.397477, false);
        LatLng mars = MapUtils.earthToHuoXin(earth);
        double shift = MapUtils.getDistance(earth.latitude, earth.longitude, mars.latitude, mars.longitude);
        assertTrue("GCJ-02 shift in Beijing is a few hundred metres: " + shift, shift > 300 && shift < 800);
        LatLng back = MapUtils.HuoXinToEarth(mars);
        assertTrue(MapUtils.getDistance(earth.latitude, earth.longitude, back.latitude, back.longitude) < 1);
    }

    @Test
    public void outsideChinaStaysPut() {
        LatLng paris = new LatLng(48.8566, 2.3522, false);
        assertEquals(paris, MapUtils.earthToHuoXin(paris));
    }

    @Test
    public void oneDegreeOfLatitudeIsAbout111Km() {
        // 6371000 × π / 180 ≈ 111195 m, the length of one degree on a sphere of 6371 km radius;
        // the allowed error is 1 m.
        assertEquals(111195, MapUtils.getDistance(30, 120, 31, 120), 1);
    }
}
