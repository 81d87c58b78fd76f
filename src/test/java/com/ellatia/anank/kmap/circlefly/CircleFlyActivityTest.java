/*
 * Drives the circle-fly screen end to end: map taps and marker drags place a hotpoint and its
 * circle, seek bars set radius, altitude, angular velocity and pitch, and the start, pause,
 * resume, stop and upload buttons act on the SDK's hotpoint mission operator. Before each test the
 * SDK product is reset, the aircraft is put on the ground at the home point, the activity is built
 * and the main looper drained; after each test the operator is stopped and the activity destroyed.
 * Flight time moves on through the main looper in steps of the operator's STEP_MS, and results are
 * read through reflection, KeyManager camera keys and the flight controller.
 */
package com.ellatia.anank.kmap.circlefly;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;
import com.ellatia.anank.kmap.utils.MapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.PhotoTimeIntervalSettings;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The circle-fly screen on the stand-in aircraft's hotpoint operator. */
@RunWith(RobolectricTestRunner.class)
public class CircleFlyActivityTest {
    /** A map tap (GCJ-02) and the aircraft's resting place (WGS-84) near it. */
    private static final LatLng TAP = new LatLng(39.9087, 116.3975);
    /**
     * HOME lies several hundred metres from TAP, so an aircraft that ends within 1 m of it can
     * only have flown back.
     */
    private static final double HOME_LAT = 39.9070, HOME_LNG = 116.3900;

    /**
     * Read for mission state and stopped after each test; the assertions expect it to report the
     * same state as the operator the screen drives.
     */
    private final HotpointMissionOperator operator = new HotpointMissionOperator();
    private ActivityController<CircleFlyActivity> controller;
    private CircleFlyActivity activity;
    private FlightController fc;

    @Before
    public void start() {
        // The reset and ground() run before the activity is built, so the screen attaches to a
        // fresh product that is landed at home.
        DJISDKManager.getInstance().resetForTest();
        fc = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        ground();
        controller = Robolectric.buildActivity(CircleFlyActivity.class).setup();
        activity = controller.get();
        // Drains the work posted during setup so each test starts from a settled screen.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void finish() {
        // Ends any mission still running, so the next test's looper steps cannot advance it.
        operator.stop(null);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapPlacesHotpointAndCircleOnlyWhileToggleIsOnAndDragMovesBoth() {
        // Radius is progress + 5, so 45 gives 50 m; the tap before the toggle is on must be
        // ignored and leave no marker.
        bar(R.id.task_set_radius_sb, 45);
        activity.onMapClick(TAP);
        assertNull(field(activity, "cMarker"));

        // With the toggle on, the tap creates a draggable marker and a circle centred on it, using
        // the radius already set (45 + 5 = 50 m).
        activity.findViewById(R.id.circle_toggle).performClick();
        activity.onMapClick(TAP);
        Marker marker = field(activity, "cMarker");
        assertEquals(TAP, marker.getPosition());
        assertTrue(marker.isDraggable());
        assertTrue(marker.getIcons().get(0).getWidth() > 0); // AMap's marker image, from the assets
        assertEquals(TAP, ((Circle) field(activity, "circle")).getCenter());
        assertEquals(50, ((Circle) field(activity, "circle")).getRadius(), 0);

        LatLng moved = new LatLng(39.9100, 116.4000);
        // Both the drag callback and the drag-end callback must recentre the circle on the
        // marker's current position.
        marker.setPosition(moved);
        activity.onMarkerDrag(marker);
        assertEquals(moved, ((Circle) field(activity, "circle")).getCenter());
        moved = new LatLng(39.9110, 116.4010);
        marker.setPosition(moved);
        activity.onMarkerDragEnd(marker);
        assertEquals(moved, ((Circle) field(activity, "circle")).getCenter());

        // Toggling off again makes later taps leave the hotpoint where the drag put it.
        activity.findViewById(R.id.circle_toggle).performClick();
        activity.onMapClick(TAP);
        assertEquals(moved, ((Marker) field(activity, "cMarker")).getPosition());
    }

    @Test
    public void radiusBarRedrawsCircleAndBoundsAngularVelocityBar() {
        activity.findViewById(R.id.circle_toggle).performClick();
        activity.onMapClick(TAP);
        // 15 m/s over a 30 m circle allows 28.6 °/s, so progress 50 is clamped and the label shows
        // 28.
        bar(R.id.task_set_radius_sb, 25);
        bar(R.id.task_set_avelocity_sb, 50);
        assertEquals("28d/s", text(R.id.task_set_avelocity_tv));
        bar(R.id.task_set_radius_sb, 95);
        assertEquals("100 m", text(R.id.task_set_radius_tv));
        assertEquals(100, ((Circle) field(activity, "circle")).getRadius(), 0);
        assertEquals(TAP, ((Circle) field(activity, "circle")).getCenter());

        // 15 m/s over a 100 m circle: 8.59 °/s at most, the top of the bar
        SeekBar velocity = activity.findViewById(R.id.task_set_avelocity_sb);
        // Raising the radius lowers the velocity bar's top and pulls its progress down with it;
        // progress 7 shows the whole degrees of the 8.59 limit.
        assertEquals(7, velocity.getProgress());
        assertEquals("8d/s", text(R.id.task_set_avelocity_tv));
        // Altitude is progress + 10, so 20 gives 30 m.
        bar(R.id.task_set_altitude_sb, 20);
        assertEquals("30 m", text(R.id.task_set_altitude_tv));

        // With these settings the start press must leave the operator in INITIAL_PHASE, so no
        // mission reaches loading or execution.
        activity.findViewById(R.id.mission_set_start_mission).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HotpointMissionState.INITIAL_PHASE, operator.getCurrentState());
    }

    @Test
    public void startFliesHotpointMissionWithPhotosAndPauseResumeStopFollowTheState() {
        // Spinner positions 1 and 2 select 16:9 and RAW plus JPEG, read back below through camera
        // keys.
        setUpMission();
        ((Spinner) activity.findViewById(R.id.camera_set_aspect_sp)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.camera_set_format_sp)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // Pitch bar 60 becomes a gimbal pitch of −60° and the mission altitude bar 60 a go-home
        // height of 60 m.
        bar(R.id.task_set_pitch_sb, 60);
        bar(R.id.mission_set_altitude_sb, 60);
        activity.findViewById(R.id.mission_set_start_mission).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Mission Start"));
        // started on the ground with a full battery: no go-home once the battery thresholds are set
        assertFalse(ShadowToast.showedToast(DJIError.COMMON_EXECUTION_FAILED.getDescription()));
        assertEquals(PhotoAspectRatio.RATIO_16_9, KeyManager.getInstance().getValue(CameraKey.create("PhotoAspectRatio")));
        assertEquals(PhotoFileFormat.RAW_AND_JPEG, KeyManager.getInstance().getValue(CameraKey.create("PhotoFileFormat")));
        // a 10 m circle (62.8 m) at 30 m: a photo every 2 s at 5 m/s, 7 photos
        PhotoTimeIntervalSettings interval = (PhotoTimeIntervalSettings) KeyManager.getInstance().getValue(CameraKey.create("PhotoTimeIntervalSettings"));
        assertEquals(7, interval.getCaptureCount());
        assertEquals(2, interval.getTimeIntervalInSeconds());
        // The hotpoint is sent in WGS-84: converting it back to GCJ-02 lands on TAP, while the raw
        // value is more than 100 m away from it.
        HotpointMission sent = CircleFlyPresenter.hotpointMission;
        LatLng onMap = GPSTranslateGuide.transform2Mars(sent.getHotpoint().getLatitude(), sent.getHotpoint().getLongitude());
        assertEquals(0, AMapUtils.calculateLineDistance(TAP, onMap), 0.5);
        assertTrue(AMapUtils.calculateLineDistance(TAP, new LatLng(sent.getHotpoint().getLatitude(), sent.getHotpoint().getLongitude())) > 100);
        assertEquals(10, sent.getRadius(), 0);
        assertEquals(30, sent.getAltitude(), 0);
        // 15 m/s over a 10 m circle is 85.9 °/s, so the bar's top, and the value sent, is 85.
        assertEquals(85, sent.getAngularVelocity(), 0);
        // Starting from the ground records the aircraft's resting place as home.
        assertEquals(HOME_LAT, fc.getHomeLocation().getLatitude(), 0);
        assertEquals(-60, DJISDKManager.getInstance().getProduct().getGimbal().getAttitudeInDegrees()[0], 0);
        assertEquals(60, fc.getGoHomeHeightInMeters());

        // A single step puts the aircraft on the circle, 10 m from the hotpoint at 30 m, with
        // interval shooting on.
        step(1);
        assertEquals(HotpointMissionState.EXECUTING, operator.getCurrentState());
        FlightControllerState s = fc.getState();
        LatLng wgsHotpoint = new LatLng(sent.getHotpoint().getLatitude(), sent.getHotpoint().getLongitude());
        assertEquals(10, AMapUtils.calculateLineDistance(wgsHotpoint,
                new LatLng(s.getAircraftLocation().getLatitude(), s.getAircraftLocation().getLongitude())), 0.5);
        assertEquals(30, s.getAircraftLocation().getAltitude(), 0);
        assertEquals(Boolean.TRUE, KeyManager.getInstance().getValue(CameraKey.create("IsShootingIntervalPhoto")));

        // While paused, ten steps must not move the aircraft; resume returns the operator to
        // EXECUTING.
        activity.findViewById(R.id.mission_set_pause_mission).performClick();
        assertEquals(HotpointMissionState.EXECUTION_PAUSED, operator.getCurrentState());
        step(10);
        assertEquals(s.getAircraftLocation().getLatitude(), fc.getState().getAircraftLocation().getLatitude(), 0);
        activity.findViewById(R.id.mission_set_resume_mission).performClick();
        assertEquals(HotpointMissionState.EXECUTING, operator.getCurrentState());
        step(1);
        ((Aircraft) DJISDKManager.getInstance().getProduct()).getRemoteController().setGoHomeButtonPressed(true);
        assertEquals(HotpointMissionState.EXECUTION_PAUSED, operator.getCurrentState());
        activity.findViewById(R.id.mission_set_stop_mission).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HotpointMissionState.READY_TO_EXECUTE, operator.getCurrentState());
        assertEquals(Boolean.FALSE, KeyManager.getInstance().getValue(CameraKey.create("IsShootingIntervalPhoto")));
        assertTrue(ShadowToast.showedToast("Mission Stop"));
    }

    @Test
    public void uploadSendsGimbalAndCameraSettingsWithoutStarting() {
        setUpMission();
        // Upload alone applies the gimbal pitch (−30 from the bar's 30) and the camera mode and
        // format, leaves the operator ready, and does not take off.
        activity.findViewById(R.id.mission_set_upload_mission).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-30, DJISDKManager.getInstance().getProduct().getGimbal().getAttitudeInDegrees()[0], 0);
        assertEquals(ShootPhotoMode.INTERVAL, KeyManager.getInstance().getValue(CameraKey.create("ShootPhotoMode")));
        // JPEG is what the format spinner holds when it has not been changed.
        assertEquals(PhotoFileFormat.JPEG, KeyManager.getInstance().getValue(CameraKey.create("PhotoFileFormat")));
        assertEquals(HotpointMissionState.READY_TO_EXECUTE, operator.getCurrentState());
        assertFalse(fc.getState().isFlying());
    }

    @Test
    public void eachAfterActionHappensAtTheFinish() {
        // on a screen opened a second time: the closed one's after-action (go home) must not act too
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(CircleFlyActivity.class).setup();
        activity = controller.get();
        setUpMission();
        // Labels of spinner positions 0 to 2: go home, no action, auto land.
        String[] names = {"返航", "无动作", "自动降落"};
        for (int action = 0; action < 3; action++) {
            // Each round starts landed at home, so the distance check below measures a real
            // return.
            ground();
            ((Spinner) activity.findViewById(R.id.task_set_afteraction_sp)).setSelection(action);
            ShadowLooper.idleMainLooper();
            assertEquals(names[action], text(R.id.task_set_afteraction_tv));
            activity.findViewById(R.id.mission_set_start_mission).performClick();
            // Three steps must be enough to take off.
            step(3);
            assertTrue(fc.getState().isFlying());
            step(5); // 360° at 85 °/s
            // A finished circle returns the operator to READY_TO_EXECUTE.
            assertEquals(HotpointMissionState.READY_TO_EXECUTE, operator.getCurrentState());
            FlightControllerState s = fc.getState();
            LatLng at = new LatLng(s.getAircraftLocation().getLatitude(), s.getAircraftLocation().getLongitude());
            float fromHome = AMapUtils.calculateLineDistance(new LatLng(HOME_LAT, HOME_LNG), at);
            // Only no action leaves the aircraft flying, and only go home ends within 1 m of home,
            // so auto land comes down away from it.
            assertEquals(names[action], action == 1, s.isFlying());
            assertEquals(names[action], action == 0, fromHome < 1);
        }
    }

    @Test
    public void aircraftMarkerFollowsTheState() {
        // A flight-controller state update moves MapUtils' static drone marker to the WGS-84
        // position converted to GCJ-02.
        fc.setAircraftLocation(39.9100, 116.4000, 40);
        ShadowLooper.idleMainLooper();
        Marker drone = field(MapUtils.class, "mapDroneMarker");
        assertEquals(GPSTranslateGuide.transform2Mars(39.9100, 116.4000), drone.getPosition());
        fc.setAircraftLocation(39.9200, 116.4100, 40);
        ShadowLooper.idleMainLooper();
        assertEquals(GPSTranslateGuide.transform2Mars(39.9200, 116.4100),
                ((Marker) field(MapUtils.class, "mapDroneMarker")).getPosition());
    }

    /** Pitch 30°, hotpoint at TAP, radius 10 m, altitude 30 m, angular velocity at its top (85 °/s). */
    private void setUpMission() {
        // Radius 5 + 5 = 10 m and altitude 20 + 10 = 30 m, as the doc comment gives.
        bar(R.id.task_set_pitch_sb, 30);
        activity.findViewById(R.id.circle_toggle).performClick();
        activity.onMapClick(TAP);
        bar(R.id.task_set_radius_sb, 5);
        bar(R.id.task_set_altitude_sb, 20);
        bar(R.id.task_set_avelocity_sb, 200); // the first move sets the bar's maximum
        // Repeating the value then clamps progress to that top, 85 °/s for a 10 m circle.
        bar(R.id.task_set_avelocity_sb, 200);
    }

    private void ground() {
        fc.setFlying(false);
        fc.setAircraftLocation(HOME_LAT, HOME_LNG, 0);
    }

    private static void step(int seconds) {
        // Runs `seconds` × STEP_MS milliseconds of main-looper work, so the tests count one
        // STEP_MS as one second of flight.
        ShadowLooper.idleMainLooper(seconds * HotpointMissionOperator.STEP_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void bar(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
