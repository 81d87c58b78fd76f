/*
 * Robolectric tests that drive the old polygon mission screen through its views, map-marker
 * callbacks and dialogs, then check the presenter's private state and the SDK's waypoint operator.
 * Before each test, start() resets the SDK manager, grants fine location, builds the activity,
 * feeds it one GPS fix and reads mPresenter by reflection. The helpers click a view and then idle
 * the main looper, so posted work has run before any assertion. Tests cover polygon editing, route
 * generation per view, the setting bars, save and load through the mission DAO, and upload and
 * flight control. Saves happen on another thread, so each save is followed by a polling wait.
 */
package com.ellatia.anank.kmap.polygonfly_old;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.Polyline;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.entity.daoTool.PolygonMissionDaoTool;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.TansferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old polygon screen, started and driven as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class PolygonFlyActivityOldTest {
    private PolygonFlyActivity_old act;
    private Object presenter;

    @Before
    public void start() throws Exception {
        // The SDK manager is a shared singleton, so it is reset before the activity is built and
        // binds to it.
        DJISDKManager.getInstance().resetForTest();
        // Granted before setup so the activity can start location updates; the cached-position
        // test denies it instead to reach the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act = Robolectric.buildActivity(PolygonFlyActivity_old.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        // The fix is injected only after setup, and idle() lets its delivery run before the
        // presenter is read.
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // Held as Object because tests reach its fields reflectively; it is cast to
        // PolygonFlyPresenter_old only to call uploadMission.
        presenter = field(act, "mPresenter");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void idle() {
        // Runs only tasks already due and does not advance the clock; delayed work such as upload
        // steps needs ShadowLooper.idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Idling after the click makes handlers that post to the main looper finish before the
        // caller reads views or fields.
        act.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private List<LatLng> route() throws Exception {
        // Returns the presenter's live list, so tests copy it with new ArrayList before a click
        // that may replace or change it.
        return field(presenter, "lwaypointList");
    }

    private List<LatLng> vertices() throws Exception {
        return ((Polygon) field(presenter, "mPolygon")).getPoints();
    }

    private void nameDialog(String name) {
        // Assumes the newest dialog is the task-name dialog. Nothing is idled here; awaitSaved
        // does the idling for the save that follows.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_task_name)).setText(name);
        d.findViewById(R.id.input_task_name_confirm).performClick();
    }

    /** saveMissionThread writes on its own thread: wait for the row (and the toast it then posts). */
    private static void awaitSaved(String name, String toast) throws Exception {
        PolygonMissionDaoTool dao = new PolygonMissionDaoTool();
        // Because && binds tighter than ||, the loop continues while the row is missing, or a
        // toast was given and not yet shown. At most 500 rounds of 10 ms (about 5 s); on timeout
        // it returns quietly and the caller's asserts fail.
        for (int i = 0; i < 500 && (dao.getOneByTaskName(name) == null
                || toast != null && !ShadowToast.showedToast(toast)); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Saves from the sub_head_tool menu under the name given, and waits until it is stored. */
    private void saveThroughMenu(String name) throws Exception {
        act.findViewById(R.id.sub_head_tool).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item listener is called directly with the mission_save item instead of a click on a
        // menu view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mission_save));
        nameDialog(name);
        awaitSaved(name, "任务保存成功");
    }

    @Test
    public void aFailedFixBeforeAnyFixHereDrawsAroundTheCachedPosition() throws Exception {
        // With the permission denied no fix arrives, and PhoneLoc is cleared, so only the stored
        // "Latitude" and "lnglng" strings are left as a position.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PolygonFlyActivity_old b = Robolectric.buildActivity(PolygonFlyActivity_old.class).setup().get();
        b.getPreferences(Context.MODE_PRIVATE).edit().putString("Latitude", "30.5").putString("lnglng", "114.3").commit();
        PhoneLoc.getInstance().setPhoneLatLng(null);
        List<LatLng> v = ((Polygon) field(field(b, "mPresenter"), "mPolygon")).getPoints();
        // The expected square spans ±0.001° around 30.5, 114.3: vertex 0 sits at latitude 30.499
        // and vertex 2 at longitude 114.301.
        assertEquals(30.5 - 0.001, v.get(0).latitude, 5e-6);
        assertEquals(114.3 + 0.001, v.get(2).longitude, 5e-6);
    }

    @Test
    public void midEdgeMarkerInsertsAVertexAndDragRedrawsPolygonAndRoute() throws Exception {
        // Live list with one mid-edge marker per side, 4 for the starting square. Clicking the
        // first one inserts a vertex at its position at index 1, and the list grows to 5.
        List<Marker> mids = field(presenter, "mMidMarkerList");
        assertEquals(4, vertices().size());
        LatLng mid = mids.get(0).getPosition();
        act.onMarkerClick(mids.get(0));
        assertEquals(5, vertices().size());
        assertEquals(mid.latitude, vertices().get(1).latitude, 2e-6);
        assertEquals(mid.longitude, vertices().get(1).longitude, 2e-6);
        assertEquals(5, mids.size());

        click(R.id.generate_line);
        String area = text(R.id.fly_area);
        int before = route().size();
        // markerList index 1 is the inserted vertex. Moving it 0.001° south (about 111 m) during
        // the drag must already reshape the polygon, the route and its polyline.
        Marker v = this.<List<Marker>>field(presenter, "markerList").get(1);
        act.onMarkerDragStart(v);
        v.setPosition(new LatLng(mid.latitude - 0.001, mid.longitude));
        act.onMarkerDrag(v);
        assertEquals(mid.latitude - 0.001, vertices().get(1).latitude, 2e-6);
        // A loose bound: the route may lose a few points while dragging, but not more than the
        // four lead points.
        assertTrue(route().size() > before - 4);
        double south = 90;
        for (LatLng p : route()) {
            south = Math.min(south, p.latitude);
        }
        // At least one route point lies more than 0.0005° south of the old mid point, so the lines
        // reach into the new bulge.
        assertTrue(south < mid.latitude - 0.0005);
        assertEquals(route().size(), ((Polyline) field(presenter, "polyline")).getPoints().size());
        assertNotEquals(area, text(R.id.fly_area));
        act.onMarkerDragEnd(v);
        assertEquals(5, vertices().size());
        // After the drag ends, the distance text is rebuilt from the final route with
        // calLineDis(route, 0) plus "m".
        assertEquals(MapUtils.calLineDis(route(), 0) + "m", text(R.id.fly_dis));
    }

    @Test
    public void generateLineAndTheFiveViewsComputeTheRoute() throws Exception {
        click(R.id.generate_line);
        List<LatLng> down = new ArrayList<>(route());
        // 100 m, 80 % side overlap: 36 m between lines over the 222 m square, plus two lead-in and two lead-out points
        assertEquals(6 * 2 + 4, down.size());
        assertEquals(MapUtils.calLineDis(down, 0) + "m", text(R.id.fly_dis));
        assertEquals(MapUtils.calPolygonArea((Polygon) field(presenter, "mPolygon")) + "㎡", text(R.id.fly_area));
        // Ground offset of a point seen from 100 m at 45°, in degrees at 111000 m per degree:
        // 100·1/111000 ≈ 0.000901°.
        double slant = 100 * Math.tan(Math.toRadians(45)) / 111000;
        click(R.id.fore);
        List<LatLng> fore = new ArrayList<>(route());
        click(R.id.back);
        List<LatLng> back = route();
        // The side views drop down's two lead-in and two lead-out points, so fore has 16 − 4 = 12
        // points and fore[i] lines up with down[i + 2].
        assertEquals(down.size() - 4, fore.size());
        for (int i = 0; i < fore.size(); i++) {
            // fore shifts each line point north by slant and back shifts it south by the same
            // amount.
            assertEquals(down.get(i + 2).latitude + slant, fore.get(i).latitude, 1e-7);
            assertEquals(down.get(i + 2).latitude - slant, back.get(i).latitude, 1e-7);
        }
        assertEquals(MapUtils.calLineDis(back, 0) + "m", text(R.id.fly_dis));
        click(R.id.left);
        List<LatLng> left = new ArrayList<>(route());
        click(R.id.right);
        List<LatLng> right = route();
        assertEquals(left.size(), right.size());
        // Left and right share the point count; at least 10 points means at least three
        // north-south lines plus the lead points.
        assertTrue(left.size() >= 10);
        for (int i = 0; i < left.size(); i++) {
            // Right lies east of left by slant on each side, so the longitudes differ by 2·slant ≈
            // 0.0018°.
            assertEquals(2 * slant, right.get(i).longitude - left.get(i).longitude, 2e-6);
        }
        // north-south lines: each pair shares its longitude
        assertEquals(right.get(0).longitude, right.get(1).longitude, 2e-5);
    }

    @Test
    public void plusAndMinusMoveTheirOwnBarsOneStep() throws Exception {
        click(R.id.task_set_altitude_plus);
        // The altitude bar runs 10 m below its text, so progress 90 shows 100 and one plus step
        // gives progress 91 and text "101".
        assertEquals(91, ((SeekBar) act.findViewById(R.id.task_set_altitude_sb)).getProgress());
        assertEquals("101", text(R.id.task_set_altitude_tv));
        assertEquals(101f, (Float) field(act, "altitude"), 0);
        click(R.id.task_set_pitch_minus);
        assertEquals("44", text(R.id.task_set_pitch_tv));
        // The pitch text shows 44 after one minus step from 45, while the field keeps the value
        // negative.
        assertEquals(-44f, (Float) field(act, "rotate_pitch"), 0);
        click(R.id.task_set_headingOL_minus);
        assertEquals("79", text(R.id.task_set_headingOL_tv));
        // Only the heading-overlap bar moves; the line-overlap bar stays at 30.
        assertEquals(30, ((SeekBar) act.findViewById(R.id.task_set_lineOL_sb)).getProgress());
    }

    @Test
    public void saveThenLoadThroughDownloadMissionOwnMissionsOnly() throws Exception {
        click(R.id.generate_line);
        List<LatLng> saved = new ArrayList<>(route());
        List<LatLng> ver = new ArrayList<>(vertices());
        saveThroughMenu("old-1");
        assertEquals("任务保存成功", ShadowToast.getTextOfLatestToast());
        // A row with isMultiLine true, inserted straight through the DAO; the download list shows
        // one item, so this row is not offered on this screen.
        PolygonMissionEntity other = new PolygonMissionEntity();
        other.setTaskName("new-screen");
        other.setIsMultiLine(true);
        new PolygonMissionDaoTool().insert(other);

        // Raising the altitude and moving vertex 0 changes the screen, so the load below must
        // restore polygon, route and altitude.
        click(R.id.task_set_altitude_plus);
        Marker v = this.<List<Marker>>field(presenter, "markerList").get(0);
        v.setPosition(new LatLng(ver.get(0).latitude - 0.001, ver.get(0).longitude));
        act.onMarkerDragEnd(v);
        assertNotEquals(saved.size(), route().size());
        // the screen on the fore view, and the saved mission flown to index 8 before
        click(R.id.fore);
        // Stores resume index 8 under the task name, as a flight paused at that point would.
        act.putSharedPreference("old-1", 8);

        click(R.id.download_mission);
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only "old-1" is listed, although two rows exist.
        assertEquals(1, list.getListView().getCount());
        assertEquals("old-1", list.getListView().getItemAtPosition(0));
        shadowOf(list).clickOnItem(0);
        idle();
        assertEquals(ver.size(), vertices().size());
        for (int i = 0; i < ver.size(); i++) {
            assertEquals(ver.get(i).latitude, vertices().get(i).latitude, 2e-6);
        }
        // The route comes back point for point from the stored mission, not regenerated for the
        // fore view the screen was on.
        assertEquals(saved.size(), route().size());
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(saved.get(i).latitude, route().get(i).latitude, 1e-5);
            assertEquals(saved.get(i).longitude, route().get(i).longitude, 1e-5);
        }
        assertEquals(1, act.getDirValue());
        assertEquals(MapUtils.calPolygonArea((Polygon) field(presenter, "mPolygon")) + "㎡", text(R.id.fly_area));
        List<LatLng> flown = ((Polyline) field(presenter, "completedPolyline")).getPoints();
        // The completed polyline holds the first 8 route points (indices 0 to 7), matching the
        // stored index.
        assertEquals(8, flown.size());
        assertEquals(saved.get(7).latitude, flown.get(7).latitude, 1e-5);
        // the upload starts from the stored index
        ((PolygonFlyPresenter_old) presenter).uploadMission();
        // The upload skips the 8 flown points, so it sends saved.size() − 8 waypoints.
        assertEquals(saved.size() - 8, DJISDKManager.getInstance().getMissionControl()
                .getWaypointMissionOperator().getLoadedMission().getWaypointCount());
        // The saved 100 m replaces the 101 set earlier, with the bar again 10 below at 90.
        assertEquals("100", text(R.id.task_set_altitude_tv));
        assertEquals(90, ((SeekBar) act.findViewById(R.id.task_set_altitude_sb)).getProgress());
        // loaded again with the bars already in place, the texts are the loaded route's own
        click(R.id.download_mission);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        // Loaded a second time, distance and time texts still come out as a number followed by
        // their unit.
        assertTrue(text(R.id.fly_dis).matches("[0-9.]+m"));
        assertTrue(text(R.id.fly_time).matches("[0-9.]+s"));
    }

    @Test
    public void aFlightStartedHalfwayFacesItsViewAndResumesOnTheWholeSavedRoute() throws Exception {
        Aircraft aircraft = (Aircraft) DJISDKManager.getInstance().getProduct();
        // Places the aircraft at the square's centre, on the ground, so the flight test has a
        // known start.
        aircraft.getFlightController().setAircraftLocation(30.5, 114.3, 0);
        click(R.id.right);
        List<LatLng> r = new ArrayList<>(route());
        int n = r.size();
        ((SeekBar) act.findViewById(R.id.mission_complete_percent_sb)).setProgress(50);
        // With the bar at 50 %, the expected start index is n/2 by integer division, so the upload
        // carries n − t waypoints.
        int t = n / 2;
        click(R.id.mission_set_upload_mission);
        nameDialog("half-1");
        awaitSaved("half-1", null);
        WaypointMissionOperator op = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
        WaypointMission m = op.getLoadedMission();
        assertEquals(n - t, m.getWaypointCount());
        assertEquals(WaypointMissionHeadingMode.USING_WAYPOINT_HEADING, m.getHeadingMode());
        // The right view flies each waypoint with heading −90 under USING_WAYPOINT_HEADING.
        assertEquals(-90, m.getWaypointList().get(0).heading, 0);
        // the whole route is saved, with the heading flown
        PolygonMissionEntity saved = new PolygonMissionDaoTool().getOneByTaskName("half-1");
        // The saved entity keeps the whole route with its heading, not only the uploaded part.
        assertEquals(n, saved.getWayPointList().size());
        assertEquals(-90, saved.getWayPointList().get(0).getHeading());

        // Runs n + 1 upload steps of looper time so the upload completes before start is pressed.
        ShadowLooper.idleMainLooper((n + 1) * WaypointMissionOperator.UPLOAD_STEP_MS, TimeUnit.MILLISECONDS);
        click(R.id.mission_set_start_mission);
        // Advances up to 100 × 5 s of looper time until a resume index is stored under "half-1";
        // the default −1 means none yet.
        for (int i = 0; i < 100 && (Integer) act.getSharedPreference("half-1", -1) < 0; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        click(R.id.mission_set_pause_mission);
        // the stored index is the route point the aircraft has reached, facing the right view
        int stored = (Integer) act.getSharedPreference("half-1", 0);
        FlightControllerState s = aircraft.getFlightController().getState();
        // The aircraft reports the stored route point after gcj02_To_Gps84, and its yaw is still
        // −90.
        LatLng at = TansferUtils.gcj02_To_Gps84(r.get(stored).latitude, r.get(stored).longitude);
        assertEquals(at.latitude, s.getAircraftLocation().getLatitude(), 1e-9);
        assertEquals(at.longitude, s.getAircraftLocation().getLongitude(), 1e-9);
        assertEquals(-90, s.getAttitude().yaw, 0);
        click(R.id.mission_set_stop_mission);

        // loaded on the down view: the whole route, flown to the stored index, flown in its own view
        click(R.id.down);
        click(R.id.download_mission);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(n, route().size());
        // The completed polyline is as long as the stored index, and the upload sends the n −
        // stored points left, still at heading −90.
        assertEquals(stored, ((Polyline) field(presenter, "completedPolyline")).getPoints().size());
        ((PolygonFlyPresenter_old) presenter).uploadMission();
        assertEquals(n - stored, op.getLoadedMission().getWaypointCount());
        assertEquals(-90, op.getLoadedMission().getWaypointList().get(0).heading, 0);
    }

    @Test
    public void aPolygonSavedWithoutRouteLoadsAndAResumePointPastTheRouteDraws() throws Exception {
        // Saved with no route generated, so loading gives back the polygon and an empty route.
        List<LatLng> ver = new ArrayList<>(vertices());
        saveThroughMenu("bare-1");
        click(R.id.download_mission);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(ver.size(), vertices().size());
        assertTrue(route().isEmpty());

        // 90 % of the planned route is past the end of the shorter route drawn while dragging
        click(R.id.generate_line);
        int n = route().size();
        ((SeekBar) act.findViewById(R.id.mission_complete_percent_sb)).setProgress(90);
        Marker v = this.<List<Marker>>field(presenter, "markerList").get(0);
        act.onMarkerDragStart(v);
        act.onMarkerDrag(v);
        assertTrue(route().size() < (int) (0.9f * n));
        assertEquals(route().size(), ((Polyline) field(presenter, "completedPolyline")).getPoints().size());
    }

    @Test
    public void uploadWithProgressDialogThenStartPauseResumeStop() throws Exception {
        // an earlier visit to the screen, left with Back
        PolygonFlyActivity_old left = Robolectric.buildActivity(PolygonFlyActivity_old.class).setup().destroy().get();
        Aircraft aircraft = (Aircraft) DJISDKManager.getInstance().getProduct();
        aircraft.getFlightController().setAircraftLocation(30.5, 114.3, 0);
        click(R.id.generate_line);
        List<LatLng> r = new ArrayList<>(route());
        int n = r.size();
        click(R.id.mission_set_upload_mission);
        nameDialog("up-1");
        WaypointMissionOperator op = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
        WaypointMission m = op.getLoadedMission();
        assertEquals(n, m.getWaypointCount());
        // Waypoint 0 is route point 0 after gcj02_To_Gps84, flown at 100 m and an auto speed of 5.
        LatLng w0 = TansferUtils.gcj02_To_Gps84(r.get(0).latitude, r.get(0).longitude);
        assertEquals(w0.latitude, m.getWaypointList().get(0).coordinate.getLatitude(), 1e-9);
        assertEquals(w0.longitude, m.getWaypointList().get(0).coordinate.getLongitude(), 1e-9);
        assertEquals(100f, m.getWaypointList().get(0).altitude, 0);
        assertEquals(5f, m.getAutoFlightSpeed(), 0);

        // After three steps the dialog shows progress k/n with a single digit k from 1 to 9.
        ShadowLooper.idleMainLooper(3 * WaypointMissionOperator.UPLOAD_STEP_MS, TimeUnit.MILLISECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("上传中...", ((TextView) d.findViewById(R.id.upload_progress_msg)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.upload_progress_tv)).getText().toString().matches("[1-9]/" + n));
        // n more steps finish the upload: the counter reads n/n and the operator is ready to
        // execute.
        ShadowLooper.idleMainLooper(n * WaypointMissionOperator.UPLOAD_STEP_MS, TimeUnit.MILLISECONDS);
        assertEquals("上传完成", ((TextView) d.findViewById(R.id.upload_progress_msg)).getText().toString());
        assertEquals(n + "/" + n, ((TextView) d.findViewById(R.id.upload_progress_tv)).getText().toString());
        assertEquals(WaypointMissionState.READY_TO_EXECUTE, op.getCurrentState());
        assertFalse(((Dialog) field(left, "uploadProgressDialog")).isShowing());
        // The progress dialog closes within 2 s after completion, and the save row is then waited
        // for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(d.isShowing());
        awaitSaved("up-1", null);

        click(R.id.mission_set_start_mission);
        assertEquals("任务开始", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        click(R.id.mission_set_pause_mission);
        assertEquals("任务暂停", ShadowToast.getTextOfLatestToast());
        assertEquals(WaypointMissionState.EXECUTION_PAUSED, op.getCurrentState());
        // Pausing stores a resume index above zero under the task name.
        assertTrue((Integer) act.getSharedPreference("up-1", 0) > 0);
        // Only the latitude is kept; it shows whether the aircraft moves while paused.
        LatLng paused = new LatLng(aircraft.getFlightController().getState().getAircraftLocation().getLatitude(), 0);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(paused.latitude, aircraft.getFlightController().getState().getAircraftLocation().getLatitude(), 0);
        click(R.id.mission_set_resume_mission);
        assertEquals("任务继续", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertNotEquals(paused.latitude, aircraft.getFlightController().getState().getAircraftLocation().getLatitude(), 0);
        click(R.id.mission_set_stop_mission);
        // Stop posts two toasts, and the one checked here is not the latest.
        assertTrue(ShadowToast.showedToast("任务结束"));
        assertEquals("任务完成!", ShadowToast.getTextOfLatestToast());
        click(R.id.mission_set_start_gohome);
        assertEquals("开始返航", ShadowToast.getTextOfLatestToast());
        // After return home the aircraft is no longer flying.
        assertFalse(aircraft.getFlightController().getState().isFlying());
        // on the ground, the aircraft refuses
        click(R.id.mission_set_start_gohome);
        // A second return-home press on the ground shows the COMMON_EXECUTION_FAILED description.
        assertEquals(DJIError.COMMON_EXECUTION_FAILED.getDescription(), ShadowToast.getTextOfLatestToast());
        click(R.id.mission_reset);
        // Reset clears the generated route.
        assertTrue(route().isEmpty());
    }
}
