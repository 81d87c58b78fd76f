/*
 * Builds the smallest subclass of the shared map activity, whose only content is a MapView, and
 * grants fine location. It then feeds one GPS fix through Robolectric's location manager and
 * checks that the converted position reaches both the activity and the PhoneLoc singleton.
 */
package com.ellatia.anank.kmap.common;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map base: a phone fix from Android's location service reaches phoneLatLng and PhoneLoc in GCJ-02. */
@RunWith(RobolectricTestRunner.class)
public class CommonMapActivityTest {

    /**
     * The id passed to initMap must match the MapView's id, so both use 1.
     */
    public static class MapScreen extends CommonMapActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MapView map = new MapView(this);
            map.setId(1);
            setContentView(map);
            initMap(savedInstanceState, 1);
        }
    }

    @Test
    public void phoneFixIsConvertedAndPublished() {
        // Permission is granted before the activity is built, so the base class can start location
        // updates during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapScreen> controller = Robolectric.buildActivity(MapScreen.class).setup();
        MapScreen screen = controller.get();
        assertNotNull(screen.aMap);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0);
        fix.setLongitude(120.0);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // Location callbacks are posted to the main looper and run only when it is drained.
        ShadowLooper.idleMainLooper();

        LatLng phone = PhoneLoc.getInstance().getPhoneLatLng();
        assertEquals(phone, screen.phoneLatLng);
        // The GCJ-02 shift near 30°N, 120°E is a few hundred metres, so the 200–1000 m window
        // rejects both an unconverted position and a wild one.
        float shift = AMapUtils.calculateLineDistance(new LatLng(30.0, 120.0), phone);
        assertTrue("shift " + shift, shift > 200 && shift < 1000);
        controller.pause().stop().destroy();
    }
}
