/*
 * Pins the numeric rules of the utility classes: photo line gap, interval and count from height,
 * speed, distance and overlaps; route distance, flight time, the coordinate check and azimuth in
 * all four quadrants and on the axes. It also checks how DroneUtils follows the SDK manager's
 * product as it connects and disconnects, repeats the distance check under a comma-decimal locale,
 * and checks the waypoint bitmap.
 */
package com.ellatia.anank.kmap;

import android.graphics.Bitmap;

import com.amap.api.maps2d.model.LatLng;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.PhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void photoIntervalAndCountFollowHeightSpeedAndOverlap() {
        // With height 100 and last overlap 0.7 the expected gap 54 is 0.3 × 180, as the polygon
        // test gets 36 = 0.2 × 180 at 0.8; the count 50 matches 1000 over 4 s × 5 per second, that
        // is 20 per photo.
        PhotoUtils p = new PhotoUtils(100, 5, 1000, 0.8f, 0.7f);
        assertEquals(54.0, p.getLineGap(), 0.1);
        assertEquals(4, p.getPhoto_interval());
        assertEquals(50, p.getPhoto_count());
        // Tripling the speed from 5 to 15 only halves the interval, from 4 to 2, so the interval
        // is not a plain inverse of speed.
        assertEquals(2, new PhotoUtils(100, 15, 1000, 0.8f, 0.7f).getPhoto_interval());
    }

    @Test
    public void mapMeasuresAndChecks() {
        LatLng a = new LatLng(30.0, 120.0), b = new LatLng(30.0, 120.01), c = new LatLng(30.01, 120.01);
        // 0.01° of longitude at latitude 30 is about 111 km × 0.01 × cos 30° ≈ 964 m; a list with
        // a single point gives 0.
        assertEquals(964.0, MapUtils.calLineDis(Arrays.asList(a, b), 0), 5);
        assertEquals(0f, MapUtils.calLineDis(Arrays.asList(a), 0), 0);
        // 1000 m at 7 m/s is 142.857 s, and the 0.001 tolerance around 142.86 means the result
        // comes back rounded to two decimals.
        assertEquals(142.86f, MapUtils.getFlyTime(1000, 7), 0.001);
        // A (0, 0) position is rejected while a real position passes.
        assertFalse(MapUtils.checkGPSCoordination(new LatLng(0, 0)));
        assertTrue(MapUtils.checkGPSCoordination(a));
        LatLng ne = new LatLng(30.005, 120.01), sw = new LatLng(29.995, 119.99);
        // Azimuths are clockwise from north in degrees: 555 m north and 964 m east gives about
        // 59.7, the reverse direction adds 180, and a north-west step from sw lands near 319.
        assertEquals(59.7, MapUtils.computeAzimuth(a, ne), 0.5);
        assertEquals(239.7, MapUtils.computeAzimuth(ne, a), 0.5);
        assertEquals(319.1, MapUtils.computeAzimuth(sw, new LatLng(30.005, 119.98)), 0.5);
        // Pure north–south pairs along one meridian are held to 0.001, so they must come out as
        // exactly 180 and 0.
        assertEquals(180, MapUtils.computeAzimuth(c, b), 0.001);
        assertEquals(0, MapUtils.computeAzimuth(b, c), 0.001);
        assertEquals(90, MapUtils.computeAzimuth(a, b), 0.5);
        assertEquals(270, MapUtils.computeAzimuth(b, a), 0.5);
        // A second east–west pair at another latitude and longitude repeats the 90 and 270 cases.
        LatLng e = new LatLng(39.91, 116.39), w = new LatLng(39.91, 116.38);
        assertEquals(90, MapUtils.computeAzimuth(w, e), 0.5);
        assertEquals(270, MapUtils.computeAzimuth(e, w), 0.5);
    }

    @Test
    public void lineDistanceUnderACommaDecimalLocale() {
        // The default locale is saved and restored in finally so the German setting cannot leak
        // into later tests running in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            LatLng a = new LatLng(30.0, 120.0), b = new LatLng(30.0, 120.01);
            // Germany writes decimals with a comma, so a distance that went through locale
            // formatting and back would break here; the result must still be about 964 m.
            assertEquals(964.0, MapUtils.calLineDis(Arrays.asList(a, b), 0), 5);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void droneUtilsFollowTheProductConnection() {
        // Resets the SDK manager's product; DroneUtils must return this same aircraft instance,
        // and the later calls show which getters depend on the connection.
        DJISDKManager.getInstance().resetForTest();
        Aircraft aircraft = (Aircraft) DJISDKManager.getInstance().getProduct();
        assertSame(aircraft, DroneUtils.getAircraftInstance());
        // Once disconnected, both availability checks report false and the product and
        // flight-controller getters return null; reconnecting brings back the aircraft's own
        // flight-controller object.
        aircraft.setConnected(false);
        assertFalse(DroneUtils.isAircraftConnected());
        assertFalse(DroneUtils.isFlightControllerAvailable());
        assertNull(DroneUtils.getProductInstance());
        assertNull(DroneUtils.getFlightController());
        aircraft.setConnected(true);
        assertTrue(DroneUtils.isFlightControllerAvailable());
        assertSame(aircraft.getFlightController(), DroneUtils.getFlightController());
    }

    @Test
    public void waypointBitmapIsADrawableCopy() {
        // Index 3 must yield a mutable bitmap 48 pixels wide, so it can be drawn on.
        Bitmap bitmap = MapUtils.getBitMap(3, RuntimeEnvironment.getApplication());
        assertTrue(bitmap.isMutable());
        assertEquals(48, bitmap.getWidth());
    }
}
