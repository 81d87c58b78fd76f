/*
 * Drives TapFlyActivity under Robolectric through map taps, marker drags, dialogs, the tool popup
 * menu and its buttons, then checks the markers, polylines, texts, stored missions and what
 * reaches the SDK's aircraft, waypoint operator and KeyManager. Each test resets the SDK
 * singleton, builds a fully set-up activity and tears it down afterwards. The presenter's private
 * lists are read by reflection. Missions are saved on another thread, so the await and waitFor
 * helpers poll the DAO while draining the main looper. Upload progress advances one waypoint per
 * UPLOAD_STEP_MS, which the tests step through with idleFor. Taps are GCJ-02 points, and stored or
 * uploaded coordinates are checked against their WGS-84 form from wgs().
 */
package com.ellatia.anank.kmap.tapfly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;
import com.ellatia.anank.kmap.entity.TapFlyWayPointEntity;
import com.ellatia.anank.kmap.entity.daoTool.TapFlyMissionDaoTool;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tap-fly screen as the launcher starts it, on the stand-in aircraft. */
@RunWith(RobolectricTestRunner.class)
public class TapFlyActivityTest {
    // near the map's first centre, so the markers are on screen (GCJ-02)
    private static final LatLng A = new LatLng(39.91, 116.39), B = new LatLng(39.91, 116.40), C = new LatLng(39.92, 116.40);
    /**
     * Kept so end() can pause, stop and destroy the same instance, and so a test can cycle pause
     * and resume.
     */
    private ActivityController<TapFlyActivity> controller;
    private TapFlyActivity a;
    /**
     * The activity's AMap, used for on-screen markers, the camera target and the map type.
     */
    private AMap map;

    @Before
    public void start() {
        // Runs before buildActivity, so the activity's setup sees the SDK as the reset leaves it.
        DJISDKManager.getInstance().resetForTest();
        // setup() takes the activity through create, start, postCreate, resume and visible, as
        // Robolectric defines it.
        controller = Robolectric.buildActivity(TapFlyActivity.class).setup();
        a = controller.get();
        map = ((MapView) a.findViewById(R.id.tapfly_map)).getMap();
        // Runs anything setup posted to the main looper before the test starts.
        idle();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    @Test
    public void tapsAddDraggableMarkersAndDottedLinesOnlyWithTheToggleOn() {
        // The fly toggle is still off here, so this tap must add no marker.
        a.onMapClick(A);
        assertEquals(0, markers().size());
        tap(A, B, C);
        assertEquals(Arrays.asList(A, B, C), positions(markers()));
        // Compared as sets because the order of the map's screen markers is not relied on. The
        // draggable filter keeps the aircraft marker out.
        assertEquals(new HashSet<>(markers()), new HashSet<>(waypointMarkersOnMap()));
        List<Polyline> lines = lines();
        // Three points give two segments, and segment i joins point i to point i+1, so segment 1
        // is B to C.
        assertEquals(2, lines.size());
        assertEquals(Arrays.asList(B, C), lines.get(1).getPoints());
        assertTrue(lines.get(0).isDottedLine());
        float dis = AMapUtils.calculateLineDistance(A, B) + AMapUtils.calculateLineDistance(B, C);
        // With the default speed of 5 m/s, the time shown is the distance divided by 5.
        assertRoute(dis, 5);
        assertEquals("4s", text(R.id.photo_interval));
        // Turning the toggle off again means the next tap is ignored and the count stays 3.
        a.fly_toggle.performClick();
        a.onMapClick(new LatLng(39.93, 116.39));
        assertEquals(3, markers().size());
    }

    @Test
    public void draggingAWaypointRedrawsItsSegmentsAndTheDistance() {
        tap(A, B, C);
        Marker m = markers().get(1);
        LatLng moved = new LatLng(39.90, 116.41);
        // Calls the drag callbacks in the order the map would: start, then each move, then end.
        // The marker is moved by hand between them.
        a.onMarkerDragStart(m);
        m.setPosition(moved);
        a.onMarkerDrag(m);
        a.onMarkerDragEnd(m);
        // Both segments that touch the dragged middle marker are rebuilt: A to moved, and moved to
        // C.
        assertEquals(Arrays.asList(A, moved), lines().get(0).getPoints());
        assertEquals(Arrays.asList(moved, C), lines().get(1).getPoints());
        assertRoute(AMapUtils.calculateLineDistance(A, moved) + AMapUtils.calculateLineDistance(moved, C), 5);
        // A new tap is appended after C, so a third segment C to B joins the route and its length
        // adds to the total.
        tap(B);
        assertRoute(AMapUtils.calculateLineDistance(A, moved) + AMapUtils.calculateLineDistance(moved, C) + AMapUtils.calculateLineDistance(C, B), 5);
    }

    @Test
    public void distancesHoldUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, but number() uses Float.parseFloat, which needs a
        // dot. The shown distance and time must therefore stay dot-formatted under this locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(A, B);
            assertRoute(AMapUtils.calculateLineDistance(A, B), 5);
            Marker m = markers().get(1);
            a.onMarkerDragStart(m);
            m.setPosition(C);
            a.onMarkerDrag(m);
            a.onMarkerDragEnd(m);
            assertRoute(AMapUtils.calculateLineDistance(A, C), 5);
        } finally {
            // Restores the default locale even if an assert fails, so later tests are not
            // affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tappingAMarkerDeletesItOnConfirmAndKeepsItOnCancel() {
        tap(A, B, C);
        a.onMarkerClick(markers().get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must close the dialog and leave all three markers.
        dialog.findViewById(R.id.delete_marker_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, markers().size());
        a.onMarkerClick(markers().get(0));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_marker_confirm).performClick();
        assertEquals(Arrays.asList(B, C), positions(markers()));
        assertEquals(new HashSet<>(markers()), new HashSet<>(waypointMarkersOnMap()));
        // Deleting the first of three markers leaves one segment, B to C. The route is rejoined
        // from the remaining markers.
        assertEquals(1, lines().size());
        assertEquals(Arrays.asList(B, C), lines().get(0).getPoints());
        assertRoute(AMapUtils.calculateLineDistance(B, C), 5);
    }

    @Test
    public void saveStoresTheMissionUnderTheNameGivenAndNeedsTwoWaypoints() {
        tap(A);
        menu(R.id.mission_save);
        // A single waypoint is rejected with a toast, and no name dialog opens.
        assertEquals("航点不足，航点数至少为2", ShadowToast.getTextOfLatestToast());
        tap(B);
        menu(R.id.mission_save);
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_task_name);
        // The name field is pre-filled with a timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(name.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        confirmName("saved");
        // Saving finishes on another thread, so the test polls for the success toast instead of
        // asserting right away.
        await(() -> "任务保存成功".equals(ShadowToast.getTextOfLatestToast()));
        TapFlyMissionEntity mission = new TapFlyMissionDaoTool().getOneByTaskName("saved");
        // Defaults: altitude 100 m and speed 5 m/s.
        assertEquals(100f, mission.getAltitude(), 0);
        assertEquals(5f, mission.getSpeed(), 0);
        List<TapFlyWayPointEntity> points = mission.getWayPointList();
        // Stored in WGS-84: the tapped GCJ-02 point B is expected back as wgs(B).
        assertEquals(wgs(B).latitude, points.get(1).getLatitude(), 1e-9);
        assertEquals(wgs(B).longitude, points.get(1).getLongitude(), 1e-9);
    }

    @Test
    public void loadListsNewestFirstAndRestoresRouteAndBars() {
        tap(A, B, C);
        a.task_set_altitude_sb.setProgress(120);
        a.task_set_pitch_sb.setProgress(30);
        a.task_set_speed_sb.setProgress(7);
        // setProgress does not fire onStopTrackingTouch, so it is called directly to hand the
        // speed over. The shown speed is progress plus one: 7 gives "8".
        a.onStopTrackingTouch(a.task_set_speed_sb);
        menu(R.id.mission_save);
        confirmName("first");
        waitFor("first", 3);
        // Clears the route so the second mission holds only B and C.
        a.resetMission.performClick();
        tap(B, C);
        menu(R.id.mission_save);
        confirmName("second");
        waitFor("second", 2);
        // Moves every bar away from the first mission's values, so restoring them is observable.
        a.task_set_altitude_sb.setProgress(50);
        a.task_set_pitch_sb.setProgress(10);
        a.task_set_speed_sb.setProgress(1);
        a.onStopTrackingTouch(a.task_set_speed_sb);
        menu(R.id.mission_load);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list puts the newest save first: "second" before "first".
        assertEquals("second", dialog.getListView().getAdapter().getItem(0));
        assertEquals("first", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<LatLng> restored = positions(markers());
        assertEquals(3, restored.size());
        assertEquals(3, waypointMarkersOnMap().size());
        // The restored point went GCJ-02 to WGS-84 and back, so it matches only to 1e-5 degrees,
        // not exactly.
        assertEquals(C.latitude, restored.get(2).latitude, 1e-5);
        assertEquals(C.longitude, restored.get(2).longitude, 1e-5);
        assertEquals(2, lines().size());
        assertEquals(AMapUtils.calculateLineDistance(A, B) + AMapUtils.calculateLineDistance(B, C), number(R.id.fly_dis), 1);
        assertEquals(120, a.task_set_altitude_sb.getProgress());
        assertEquals(30, a.task_set_pitch_sb.getProgress());
        assertEquals(7, a.task_set_speed_sb.getProgress());
        assertEquals("8", text(R.id.task_set_speed_tv));
        a.upload_mission.performClick();
        // The loaded mission carries its name, so upload asks for none and sends the restored
        // speed of 8.
        assertEquals(8f, operator().getLoadedMission().getAutoFlightSpeed(), 0);
    }

    @Test
    public void uploadSendsTheWgs84MissionAndShowsItsProgress() {
        tap(A, B, C);
        a.upload_mission.performClick();
        confirmName("uploaded");
        // After one step, one of three waypoints is reported.
        idleFor((WaypointMissionOperator.UPLOAD_STEP_MS));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("上传中...", ((TextView) dialog.findViewById(R.id.upload_progress_msg)).getText().toString());
        assertEquals("1/3", ((TextView) dialog.findViewById(R.id.upload_progress_tv)).getText().toString());
        // Two more steps finish the three-waypoint upload.
        idleFor((2 * WaypointMissionOperator.UPLOAD_STEP_MS));
        assertEquals("上传完成", ((TextView) dialog.findViewById(R.id.upload_progress_msg)).getText().toString());
        assertEquals("3/3", ((TextView) dialog.findViewById(R.id.upload_progress_tv)).getText().toString());
        assertTrue(dialog.isShowing());
        // The dialog stays open about two seconds after completion, then closes.
        idleFor(2000);
        assertFalse(dialog.isShowing());
        WaypointMission mission = operator().getLoadedMission();
        assertEquals(3, mission.getWaypointCount());
        Waypoint last = mission.getWaypointList().get(2);
        assertEquals(wgs(C).latitude, last.coordinate.getLatitude(), 1e-9);
        assertEquals(wgs(C).longitude, last.coordinate.getLongitude(), 1e-9);
        assertEquals(100f, last.altitude, 0);
        assertEquals(5f, mission.getAutoFlightSpeed(), 0);
        // The default finished action is GO_HOME.
        assertEquals(WaypointMissionFinishedAction.GO_HOME, mission.getFinishedAction());
        // Uploading also saves the mission under the name given, with its three waypoints.
        waitFor("uploaded", 3);
        tap(new LatLng(39.93, 116.39));
        a.upload_mission.performClick(); // named now: uploads and saves again under its name
        idleFor(2000);
        assertEquals(4, operator().getLoadedMission().getWaypointCount());
        waitFor("uploaded", 4);
        // Saving again under the same name replaces the entry rather than adding a second one.
        assertEquals(Arrays.asList("uploaded"), Arrays.asList(new TapFlyMissionDaoTool().getAllTaskNameStr()));
        a.resetMission.performClick();
        tap(A);
        // With one waypoint the name is still asked for and the mission is saved, but the upload
        // is refused with a toast.
        a.upload_mission.performClick();
        confirmName("uploadedOne");
        assertEquals("当前无可执行航点，请重置或加载任务", ShadowToast.getTextOfLatestToast());
        waitFor("uploadedOne", 1);
    }

    @Test
    public void uploadShowsARejectedLoadOrAFailedUploadAndGoesHomeOnlyOnALowBattery() {
        a.task_set_speed_sb.setProgress(0); // 1 m/s: below the operator's lowest maximum speed
        tap(A, B);
        a.upload_mission.performClick();
        confirmName("fail");
        // The operator's rejection reaches the screen as the DJIError description, and nothing is
        // loaded.
        assertEquals(DJIError.COMMON_PARAM_INVALID.getDescription(), toast());
        assertNull(operator().getLoadedMission());
        // The mission is saved even though loading was rejected.
        waitFor("fail", 2);
        a.task_set_speed_sb.setProgress(4);
        tap(C);
        // Disconnecting makes the named re-upload fail with COMMON_DISCONNECTED. The mission is
        // still saved with three waypoints.
        aircraft().setConnected(false);
        idle();
        a.upload_mission.performClick();
        assertEquals(DJIError.COMMON_DISCONNECTED.getDescription(), toast());
        waitFor("fail", 3);
        aircraft().setConnected(true);
        idle();
        // flying unseen by the screen: loading the mission sets the thresholds, the full battery
        // sends it nowhere
        FlightController fc = aircraft().getFlightController();
        fc.setStateCallback(null);
        fc.setFlying(true);
        tap(new LatLng(39.93, 116.39));
        a.upload_mission.performClick();
        // Four waypoints need four upload steps.
        idleFor(4 * WaypointMissionOperator.UPLOAD_STEP_MS);
        assertEquals(4, operator().getLoadedMission().getWaypointCount());
        // The aircraft is still flying, so no return home was triggered.
        assertTrue(fc.getState().isFlying());
        waitFor("fail", 4);
    }

    @Test
    public void startPauseResumeStopAndGoHomeReachTheAircraft() {
        FlightController fc = aircraft().getFlightController();
        // The aircraft starts at A's WGS-84 point, which is where go-home is later expected to
        // bring it.
        fc.setAircraftLocation(wgs(A).latitude, wgs(A).longitude, 0);
        upload(A, B, C);
        a.start_mission.performClick();
        assertEquals("任务开始", toast());
        // Starting the mission pitches the gimbal to -45 degrees and puts the camera in
        // RECORD_VIDEO mode.
        assertEquals(-45f, aircraft().getGimbal().getAttitudeInDegrees()[0], 0);
        assertEquals(SettingsDefinitions.CameraMode.RECORD_VIDEO, KeyManager.getInstance().getValue(CameraKey.create("Mode")));
        // Pressing the remote's go-home button pauses the running mission.
        aircraft().getRemoteController().setGoHomeButtonPressed(true);
        assertEquals("任务暂停", toast());
        a.resume_mission.performClick();
        assertEquals("任务继续", toast());
        // After 30 s of looper time, the state text reports execution toward waypoint 0.
        idleFor(30000);
        assertEquals("EXECUTING----target is:0", text(R.id.wayPointState));
        a.pause_mission.performClick();
        assertEquals("任务暂停", toast());
        a.resume_mission.performClick();
        a.stop_mission.performClick();
        idle();
        // Stopping shows a stop toast and then a finished toast, which ends up the latest one.
        assertTrue(ShadowToast.showedToast("任务停止"));
        assertEquals("任务结束", ShadowToast.getTextOfLatestToast());
        tap(B); // the finished route is gone: a new one starts at its first point
        assertEquals(Arrays.asList(B), positions(markers()));
        // The presenter's waypoint list is cleared along with the markers.
        assertEquals(1, presenterList("waypointList").size());
        a.upload_mission.performClick();
        // After the finish the route is unnamed again, so upload opens the name dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_task_name).isShown());
        a.start_goHome.performClick();
        assertEquals("开始返航", toast());
        // Go-home lands the aircraft at its start point A.
        assertFalse(fc.getState().isFlying());
        assertEquals(wgs(A).latitude, fc.getState().getAircraftLocation().getLatitude(), 1e-9);
        a.start_goHome.performClick(); // on the ground
        // A second go-home on the ground fails with COMMON_EXECUTION_FAILED.
        assertEquals(DJIError.COMMON_EXECUTION_FAILED.getDescription(), toast());
    }

    @Test
    public void panelsToggleOneAtATimeAndSettingsReachTheMission() {
        // the photo format is in the parameters from the start, before any spinner reports it
        ActivityController<TapFlyActivity> fresh = Robolectric.buildActivity(TapFlyActivity.class).create();
        assertEquals(SettingsDefinitions.PhotoFileFormat.JPEG, fresh.get().missionPra.get("photoFileFormat"));
        fresh.destroy();
        a.task_set_btn.performClick();
        assertVisible(true, false, false);
        // Photo mode is chosen first. It is why start later sets ShootPhotoMode to INTERVAL.
        a.findViewById(R.id.tp_task_set_rb_photo).performClick();
        a.camera_set_btn.performClick();
        assertVisible(false, true, false);
        a.mission_set_btn.performClick();
        assertVisible(false, false, true);
        // Clicking the open panel's button again closes it, leaving all three hidden.
        a.mission_set_btn.performClick();
        assertVisible(false, false, false);
        a.camera_set_format_sp.setSelection(2);
        a.task_set_afteraction_sp.setSelection(2);
        // Spinner selection callbacks are posted, so the looper must run before the texts update.
        idle();
        assertEquals("RAW+JPEG", text(R.id.camera_set_format_tv));
        assertEquals("自动降落", text(R.id.task_set_afteraction_tv));
        a.task_set_speed_plus.performClick(); // after the spinners, so only the presses hand values over
        // The default altitude of 100 m minus one step gives 99.
        a.task_set_altitude_minus.performClick();
        a.camera_set_interval_plus.performClick();
        // The mission panel's altitude bar sets the aircraft's go-home height, checked as 150
        // after upload.
        a.mission_set_altitude_sb.setProgress(150);
        assertEquals("6", text(R.id.task_set_speed_tv));
        assertEquals("99", text(R.id.task_set_altitude_tv));
        assertEquals("3", text(R.id.camera_set_interval_tv));
        assertEquals("3s", text(R.id.photo_interval));
        upload(A, B);
        WaypointMission mission = operator().getLoadedMission();
        assertEquals(6f, mission.getAutoFlightSpeed(), 0);
        assertEquals(99f, mission.getWaypointList().get(0).altitude, 0);
        assertEquals(3f, mission.getWaypointList().get(1).shootPhotoTimeInterval, 0);
        assertEquals(WaypointMissionFinishedAction.AUTO_LAND, mission.getFinishedAction());
        assertEquals(150, aircraft().getFlightController().getGoHomeHeightInMeters());
        a.start_mission.performClick();
        // The RAW+JPEG spinner choice reaches the camera only when the mission starts.
        assertEquals(SettingsDefinitions.PhotoFileFormat.RAW_AND_JPEG, KeyManager.getInstance().getValue(CameraKey.create("PhotoFileFormat")));
        assertEquals(SettingsDefinitions.ShootPhotoMode.INTERVAL, KeyManager.getInstance().getValue(CameraKey.create("ShootPhotoMode")));
        a.stop_mission.performClick();
    }

    @Test
    public void videoToggleRecordsInVideoMode() {
        a.findViewById(R.id.tp_task_set_rb_video).performClick();
        // The record toggle shows only in video mode.
        assertEquals(View.VISIBLE, a.video_toggle.getVisibility());
        a.video_toggle.performClick();
        assertEquals("开始录像", toast());
        // Each press flips the camera's IsRecording key and shows a matching toast.
        assertEquals(true, KeyManager.getInstance().getValue(CameraKey.create("IsRecording")));
        a.video_toggle.performClick();
        assertEquals("停止录像", toast());
        assertEquals(false, KeyManager.getInstance().getValue(CameraKey.create("IsRecording")));
    }

    @Test
    public void videoButtonAddsAndRemovesTheFpvFragment() {
        a.videoImgBtn.performClick();
        idle();
        // The fragment is added inside the preview surface, and the primary video feed gets a
        // callback.
        assertTrue(a.fpvFragment.isAdded());
        assertEquals(a.video_previewer_surface, a.fpvFragment.getView().getParent());
        assertNotNull(ReflectionHelpers.getField(VideoFeeder.getInstance().getPrimaryVideoFeed(), "callback"));
        a.videoImgBtn.performClick();
        idle();
        // A second press removes the fragment, clears the feed callback and empties the surface.
        assertNull(a.getFragmentManager().findFragmentByTag("fpvFragment"));
        assertNull(ReflectionHelpers.getField(VideoFeeder.getInstance().getPrimaryVideoFeed(), "callback"));
        assertEquals(0, a.video_previewer_surface.getChildCount());
    }

    @Test
    public void mapTypeSwitchesAndLocationCentresOnThePhone() {
        a.map_change.performClick();
        // Each press switches between satellite and normal.
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.map_change.performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming after the grant makes whatever the activity does on resume run with
        // the permission in place.
        controller.pause().resume();
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(31.2);
        phone.setLongitude(121.5);
        // The phone fix is WGS-84, but the map centres on its GCJ-02 form from transform2Mars.
        shadowOf((LocationManager) a.getSystemService(LocationManager.class)).simulateLocation(phone);
        idle();
        a.map_location.performClick();
        LatLng target = map.getCameraPosition().target;
        LatLng expected = GPSTranslateGuide.transform2Mars(31.2, 121.5);
        assertEquals(expected.latitude, target.latitude, 1e-5);
        assertEquals(expected.longitude, target.longitude, 1e-5);
    }

    @Test
    public void aircraftStateDrawsTheMarkerAndDronePos() {
        aircraft().getFlightController().setAircraftLocation(39.95, 116.35, 30);
        idle();
        // dronepos shows the raw WGS-84 values, while the marker sits at the converted point.
        assertEquals("39.95,116.35", text(R.id.dronepos));
        LatLng expected = GPSTranslateGuide.transform2Mars(39.95, 116.35);
        List<Marker> drone = new ArrayList<>(map.getMapScreenMarkers());
        drone.removeAll(waypointMarkersOnMap());
        // The aircraft marker is the only non-draggable marker on screen.
        assertEquals(1, drone.size());
        assertEquals(expected, drone.get(0).getPosition());
        // a screen that closes no longer follows the aircraft
        ActivityController<TapFlyActivity> other = Robolectric.buildActivity(TapFlyActivity.class).setup();
        idle();
        other.pause().stop().destroy();
        // The callback field is read by reflection. Null shows that the closed screen left no
        // callback behind, even though the first activity is still open.
        assertNull(ReflectionHelpers.getField(aircraft().getFlightController(), "stateCallback"));
    }

    @Test
    public void resetClearsTheRoute() {
        tap(A, B, C);
        a.resetMission.performClick();
        assertEquals(0, waypointMarkersOnMap().size());
        assertEquals("0m", text(R.id.fly_dis));
        assertEquals("0s", text(R.id.fly_time));
        assertEquals("2s", text(R.id.photo_interval));
        menu(R.id.mission_save);
        assertEquals("航点不足，航点数至少为2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionBroadcastReattachesAndBackMovesTaskToBack() {
        FlightController fc = aircraft().getFlightController();
        // Clearing the callback means the next location update must not reach the screen.
        fc.setStateCallback(null);
        fc.setAircraftLocation(39.96, 116.36, 0);
        idle();
        assertFalse(text(R.id.dronepos).equals("39.96,116.36"));
        aircraft().setConnected(false);
        idle();
        // Disconnecting alone does not reattach the callback.
        assertFalse(text(R.id.dronepos).equals("39.96,116.36"));
        aircraft().setConnected(true);
        idle();
        // The reconnection broadcast reattaches the callback, and the stored location appears.
        assertEquals("39.96,116.36", text(R.id.dronepos));
        // Back is consumed and moves the task to the back instead of finishing the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task already due on the main looper, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    private static void idleFor(long ms) {
        // Advances the looper clock by ms, so delayed posts such as upload steps and the dialog
        // close run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String toast() {
        // Toasts may be posted, so the looper is drained before reading the latest one.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void tap(LatLng... points) {
        // performClick flips the toggle, so it is pressed only when off. Pressing it while on
        // would turn taps off.
        if (!a.fly_toggle.isChecked()) {
            a.fly_toggle.performClick();
        }
        for (LatLng p : points) {
            a.onMapClick(p);
        }
        idle();
    }

    private void menu(int itemId) {
        // Opens the tool popup and calls its item listener directly with the menu item, as a user
        // selection would.
        a.sub_head_tool.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private void confirmName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_task_name)).setText(name);
        // The confirm button reads the name typed just before it.
        dialog.findViewById(R.id.input_task_name_confirm).performClick();
        idle();
    }

    private void upload(LatLng... points) {
        tap(points);
        a.upload_mission.performClick();
        // A distinct name per call, so every upload opens the name dialog and saves as a new
        // mission.
        confirmName("up" + System.nanoTime());
        // Waits one step per waypoint, then the two seconds the progress dialog stays open.
        idleFor((points.length * WaypointMissionOperator.UPLOAD_STEP_MS));
        idleFor(2000);
    }

    /** Waits for the app's saving thread to store the mission with n waypoints. */
    private static void waitFor(final String taskName, final int n) {
        await(() -> {
            TapFlyMissionEntity e = new TapFlyMissionDaoTool().getOneByTaskName(taskName);
            // Also checks the waypoint count, because a mission saved earlier under the same name
            // is found before a re-save lands.
            return e != null && e.getWayPointList().size() == n;
        });
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 200 times, 20 ms apart, about four seconds in all. Each round drains the
        // main looper so results posted from the saving thread are handled. The final assert fails
        // if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertRoute(float dis, float speed) {
        assertTrue(text(R.id.fly_dis).endsWith("m"));
        // Both values are parsed from the shown text without its unit, to 0.1. Time is expected as
        // distance divided by speed, for example 1000 m at 5 m/s gives 200 s.
        assertEquals(dis, number(R.id.fly_dis), 0.1);
        assertTrue(text(R.id.fly_time).endsWith("s"));
        assertEquals(dis / speed, number(R.id.fly_time), 0.1);
    }

    private void assertVisible(boolean task, boolean camera, boolean mission) {
        // The panel counts as shown only when exactly VISIBLE.
        assertEquals(task, a.taskSetLayout.getVisibility() == View.VISIBLE);
        assertEquals(camera, a.cameraSetLayout.getVisibility() == View.VISIBLE);
        assertEquals(mission, a.missionSetLayout.getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private float number(int id) {
        String t = text(id);
        // Drops only the last character, so it fits one-letter units like "m" and "s".
        return Float.parseFloat(t.substring(0, t.length() - 1));
    }

    private static LatLng wgs(LatLng gcj) {
        // gcj2GPS takes longitude first, then latitude.
        return GPSTranslateGuide.gcj2GPS(gcj.longitude, gcj.latitude);
    }

    private static Aircraft aircraft() {
        // The SDK's product is the aircraft here, and the tests reach its flight controller,
        // gimbal and remote through it.
        return (Aircraft) DJISDKManager.getInstance().getProduct();
    }

    private static WaypointMissionOperator operator() {
        return DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
    }

    private List<Marker> waypointMarkersOnMap() {
        List<Marker> onMap = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // Waypoint markers are draggable, while the aircraft marker is not, which tells them
            // apart.
            if (m.isDraggable()) {
                onMap.add(m);
            }
        }
        return onMap;
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> list = new ArrayList<>();
        for (Marker m : markers) {
            list.add(m.getPosition());
        }
        return list;
    }

    private List<Marker> markers() {
        return presenterList("markerList");
    }

    private List<Polyline> lines() {
        return presenterList("mPolylineList");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> presenterList(String name) {
        try {
            Field presenter = TapFlyActivity.class.getDeclaredField("mPresenter");
            presenter.setAccessible(true);
            Object p = presenter.get(a);
            Field list = p.getClass().getDeclaredField(name);
            list.setAccessible(true);
            return new ArrayList<>((List<T>) list.get(p));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
