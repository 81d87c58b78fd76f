/*
 * Drives the polygon survey screen through its presenter. A location fix draws a default square
 * around the phone; drags on the vertex, centre and turn markers scale, rotate and move it; five
 * view buttons plan a back-and-forth route over it; and seek bars and plus and minus keys change
 * altitude, overlaps, speed and the completed share. Missions are saved on a background thread and
 * loaded back through a popup menu and a dialog. Upload, start, pause, resume and stop act on the
 * SDK's waypoint operator, and progress is stored per mission name in shared preferences. Most
 * state is private, so it is read by reflection on the activity and its mPresenter.
 */
package com.ellatia.anank.kmap.polygonfly;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.Polyline;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.circlefly.CircleFlyActivity;
import com.ellatia.anank.kmap.entity.daoTool.PolygonMissionDaoTool;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.PhotoUtils;
import com.ellatia.anank.kmap.utils.TansferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolygonFlyActivityTest {
    private PolygonFlyActivity a;
    private LatLng phone;

    @Before
    public void start() {
        DJISDKManager.getInstance().resetForTest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a = Robolectric.buildActivity(PolygonFlyActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Read back after the fix, so expected vertices are relative to the position the screen
        // actually used.
        phone = a.getPhoneLocation();
        a.findViewById(R.id.map_location).performClick();//地图移到手机位置，再放大（用户手势）
        ((AMap) ReflectionHelpers.getField(a, "aMap")).moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    /**
     * Reads a private field of the activity's presenter by name; the caller's target type decides
     * the cast.
     */
    private <T> T p(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mPresenter"), field);
    }

    private List<LatLng> vertices() {
        return this.<Polygon>p("mPolygon").getPoints();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A drag as AMap reports it: start, the marker moved, drag, end. */
    private void drag(Marker m, LatLng to) {
        a.onMarkerDragStart(m);
        // The position is set before onMarkerDrag, so the callbacks see the marker where the drag
        // left it.
        m.setPosition(to);
        a.onMarkerDrag(m);
        a.onMarkerDragEnd(m);
    }

    /** Presses a view's button (or radio button); the route is drawn (dotted, nothing flown yet) and measured. */
    private List<LatLng> route(int view) {
        // After the press the presenter's waypoint list must equal the drawn polyline and start at
        // the starting marker, and the distance and time labels must show calLineDis and
        // getFlyTime at 5 m/s; a copy is returned so later replanning cannot change it.
        a.findViewById(view).performClick();
        List<LatLng> route = p("lwaypointList");
        assertEquals(route, this.<Polyline>p("polyline").getPoints());
        assertEquals(0, AMapUtils.calculateLineDistance(route.get(0), this.<Marker>p("startingMarker").getPosition()), 0.5);
        assertEquals(MapUtils.calLineDis(route, 0) + "m", text(R.id.fly_dis));
        assertEquals(MapUtils.getFlyTime(MapUtils.calLineDis(route, 0), 5) + "s", text(R.id.fly_time));
        return new ArrayList<>(route);
    }

    @Test
    public void firstFixDrawsTheSquareAndItsHandles() {
        // The default square is ±0.001° around the phone, with vertices in the order SW, SE, NE,
        // NW; it also has four vertex markers, a centre marker on the phone, a turn marker, and
        // the latitude cached under "Latitude" in the activity's preferences.
        List<LatLng> v = vertices();
        double[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            assertEquals(phone.latitude + corners[i][0] * 0.001, v.get(i).latitude, 5e-6);
            assertEquals(phone.longitude + corners[i][1] * 0.001, v.get(i).longitude, 5e-6);
        }
        assertEquals(4, this.<List<?>>p("markerList").size());
        assertEquals(0, AMapUtils.calculateLineDistance(phone, this.<Marker>p("centerMarker").getPosition()), 0.5);
        assertNotNull(p("turnMarker"));
        assertEquals(String.valueOf(phone.latitude), a.getPreferences(Context.MODE_PRIVATE).getString("Latitude", null));
    }

    @Test
    public void failedFixBeforeAnyFixHereFallsBackToTheCachedPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PolygonFlyActivity b = Robolectric.buildActivity(PolygonFlyActivity.class).setup().get();//无定位权限：此界面还没有定位
        SharedPreferences cache = b.getPreferences(Context.MODE_PRIVATE);
        // Clearing the cache first leaves the null update nothing to fall back on.
        cache.edit().clear().commit();
        PhoneLoc.getInstance().setPhoneLatLng(null);//从未缓存过位置：什么也不画
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(b, "mPresenter"), "mPolygon"));
        // Stored under the keys "Latitude" and "lnglng", which the null update then reads to draw
        // the square and to report the phone location.
        cache.edit().putString("Latitude", String.valueOf(phone.latitude)).putString("lnglng", String.valueOf(phone.longitude)).commit();
        PhoneLoc.getInstance().setPhoneLatLng(null);//缓存的位置（上一界面的首次定位）周围画默认区域
        List<LatLng> v = ReflectionHelpers.<Polygon>getField(ReflectionHelpers.getField(b, "mPresenter"), "mPolygon").getPoints();
        // Index 0 is the SW corner and index 2 the NE corner of the square around the cached
        // position.
        assertEquals(phone.latitude - 0.001, v.get(0).latitude, 5e-6);
        assertEquals(phone.longitude + 0.001, v.get(2).longitude, 5e-6);
        assertEquals(phone, b.getPhoneLocation());
    }

    @Test
    public void dragsScaleTurnAndMoveTheArea() {
        // A route is planned first, so the distance and time labels hold values that the rotation
        // below must change.
        a.findViewById(R.id.down).performClick();
        float area = Float.parseFloat(text(R.id.fly_area).replace("㎡", ""));
        String dis = text(R.id.fly_dis), time = text(R.id.fly_time);
        LatLng c = this.<Marker>p("centerMarker").getPosition();
        List<LatLng> v = vertices();
        Marker ne = this.<List<Marker>>p("markerList").get(2);
        // Moving the NE marker (index 2) out to 1.5 times its distance from the centre scales
        // every vertex by 1.5 about the centre, so the area grows by 1.5² = 2.25, within 3 %.
        drag(ne, new LatLng(c.latitude + 1.5 * (v.get(2).latitude - c.latitude), c.longitude + 1.5 * (v.get(2).longitude - c.longitude)));
        List<LatLng> w = vertices();
        for (int i = 0; i < 4; i++) {
            assertEquals(1.5 * AMapUtils.calculateLineDistance(c, v.get(i)), AMapUtils.calculateLineDistance(c, w.get(i)), 3);
        }
        assertEquals(2.25 * area, Float.parseFloat(text(R.id.fly_area).replace("㎡", "")), area * 0.03);

        // 旋转点绕中心转 90°：每个顶点离中心的距离不变，顶点 0 移过 √2 倍半径的弦
        Projection pr = ((AMap) ReflectionHelpers.getField(a, "aMap")).getProjection();
        Marker turn = p("turnMarker");
        Point cp = pr.toScreenLocation(c), tp = pr.toScreenLocation(turn.getPosition());
        // Turning the screen offset (dx, dy) into (−dy, dx) rotates it 90° about the centre's
        // pixel.
        drag(turn, pr.fromScreenLocation(new Point(cp.x - (tp.y - cp.y), cp.y + (tp.x - cp.x))));
        List<LatLng> t = vertices();
        float r = AMapUtils.calculateLineDistance(c, w.get(0));
        assertEquals(r, AMapUtils.calculateLineDistance(c, t.get(0)), 3);
        assertEquals(r * Math.sqrt(2), AMapUtils.calculateLineDistance(w.get(0), t.get(0)), 5);
        assertTrue(!dis.equals(text(R.id.fly_dis)) && !time.equals(text(R.id.fly_time)));//航线随之重算

        Marker centre = p("centerMarker");
        c = centre.getPosition();
        // Moving the centre by +0.0005° of latitude and −0.0005° of longitude must shift every
        // vertex by the same amounts, with no rotation or scaling.
        drag(centre, new LatLng(c.latitude + 0.0005, c.longitude - 0.0005));
        List<LatLng> m = vertices();
        for (int i = 0; i < 4; i++) {
            assertEquals(t.get(i).latitude + 0.0005, m.get(i).latitude, 1e-5);
            assertEquals(t.get(i).longitude - 0.0005, m.get(i).longitude, 1e-5);
        }

        // 把旋转点转到中心正上方（屏幕同一列），再从那里向右转 90°：旋转点随之到中心右侧
        cp = pr.toScreenLocation(this.<Marker>p("centerMarker").getPosition());
        // Up to 30 drags, using rp as the turn marker's current pixel radius: even passes aim rp
        // right and rp up of the centre, odd passes rp straight up. The loop stops once the pixel
        // columns match, and the asserts below require that they do.
        for (int i = 0; i < 30 && pr.toScreenLocation(this.<Marker>p("turnMarker").getPosition()).x != cp.x; i++) {
            tp = pr.toScreenLocation(this.<Marker>p("turnMarker").getPosition());
            int rp = (int) Math.hypot(tp.x - cp.x, tp.y - cp.y);
            drag(this.<Marker>p("turnMarker"), pr.fromScreenLocation(new Point(cp.x + rp * (1 - i % 2), cp.y - rp)));
        }
        tp = pr.toScreenLocation(this.<Marker>p("turnMarker").getPosition());
        assertEquals(cp.x, tp.x);
        assertTrue(tp.y < cp.y);
        // From straight above, the point (cp.x + r, cp.y) with r = cp.y − tp.y is a quarter turn
        // clockwise on screen; ending within 4 px of it checks both the angle and the direction.
        drag(this.<Marker>p("turnMarker"), pr.fromScreenLocation(new Point(cp.x + cp.y - tp.y, cp.y)));
        Point end = pr.toScreenLocation(this.<Marker>p("turnMarker").getPosition());
        assertEquals(cp.x + cp.y - tp.y, end.x, 4);
        assertEquals(cp.y, end.y, 4);

        // 转到斜向后沿半径把旋转点拉远：不转。像素距离取整后余弦可略大于 1，区域不能因此缩成一点
        drag(this.<Marker>p("turnMarker"), pr.fromScreenLocation(new Point(cp.x + 150, cp.y + 100)));
        end = pr.toScreenLocation(this.<Marker>p("turnMarker").getPosition());
        double d = Math.hypot(end.x - cp.x, end.y - cp.y);
        // k is the first factor from 2 to 8 at which truncated lengths give ⌊kd⌋ − ⌊d⌋ > ⌊(k−1)d⌋,
        // so rounded distances along one ray no longer add up; for example d = 3.6 stops at k = 2,
        // since 7 − 3 = 4 > 3.
        int k = 2;
        while (k < 9 && (int) (k * d) - (int) d <= (int) ((k - 1) * d)) k++;
        List<LatLng> before = vertices();
        // The target lies on the same ray from the centre, k times as far, so no vertex may move
        // more than 3 m.
        drag(this.<Marker>p("turnMarker"), pr.fromScreenLocation(new Point(cp.x + k * (end.x - cp.x), cp.y + k * (end.y - cp.y))));
        for (int i = 0; i < 4; i++) {
            assertEquals(0, AMapUtils.calculateLineDistance(before.get(i), vertices().get(i)), 3);
        }
    }

    @Test
    public void fiveViewsRouteTheSquare() {
        // 高 100 m、旁向重叠 80 %：线距 36 m ≈ 0.000324°，0.002° 高的正方形内 6 条线
        assertEquals(36, new PhotoUtils(100, 5, 0, 0.8f, 0.8f).getLineGap(), 0.1);
        // Gap (36 m) and slant (100 m) are converted at 111 000 m per degree; top and west are the
        // square's north and west edges.
        double top = phone.latitude + 0.001, west = phone.longitude - 0.001, gap = 36 / 111000.0, slant = 100 / 111000.0;
        List<LatLng> down = route(R.id.down);
        assertEquals(2 * (6 + 2), down.size());//正下视前后各加一条线
        for (int i = 2; i < 14; i++) {
            assertEquals(top - (i / 2) * gap, down.get(i).latitude, 1e-5);
            assertEquals(west + (i % 4 == 1 || i % 4 == 2 ? 0 : 0.002), down.get(i).longitude, 1e-5);
        }
        assertTrue(text(R.id.fly_area).startsWith(String.valueOf(MapUtils.calPolygonArea(this.<Polygon>p("mPolygon")))));
        // Fore and back have no extra lines: their 12 points are down's points 2 to 13 moved 100 m
        // north or south.
        List<LatLng> fore = route(R.id.fore), back = route(R.id.back);
        assertEquals(12, fore.size());
        assertEquals(12, back.size());
        for (int i = 0; i < 12; i++) {//前视、后视航线沿航向平移 高度·tan(45°) = 100 m
            assertEquals(down.get(i + 2).latitude + slant, fore.get(i).latitude, 1e-5);
            assertEquals(down.get(i + 2).latitude - slant, back.get(i).latitude, 1e-5);
        }
        List<LatLng> left = route(R.id.left), right = route(R.id.right);
        assertEquals(12, left.size());
        for (int i = 0; i < 12; i++) {//左视、右视：南北向航线，东西向平移 100 m
            // Left lines run north–south, stepping west from the east edge one gap per pair and
            // then 100 m further west; right is the same shifted 200 m east.
            assertEquals(west + 0.002 - (i / 2 + 1) * gap - slant, left.get(i).longitude, 1e-5);
            assertEquals(left.get(i).longitude + 2 * slant, right.get(i).longitude, 1e-5);
            assertEquals(top - (i % 4 == 1 || i % 4 == 2 ? 0.002 : 0), left.get(i).latitude, 1e-5);
        }
        // five_direction_back must give the same route as back and set the direction value to 3.
        assertEquals(back, route(R.id.five_direction_back));
        assertEquals(3, a.getDirValue());
    }

    /**
     * The screen's release handler is called right after the progress change, as a finger lift
     * would trigger it.
     */
    private void setBar(int id, int progress) {//拖动进度条并松手
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        a.onStopTrackingTouch(bar);
    }

    @Test
    public void settingsReachThePresenterAndTheRoute() throws InterruptedException {
        route(R.id.down);
        // Bar 190 shows 200 m; the line gap grows with height from 36 m at 100 m.
        setBar(R.id.task_set_altitude_sb, 190);
        assertEquals("200", text(R.id.task_set_altitude_tv));
        assertEquals(2 * (3 + 2), this.<List<?>>p("lwaypointList").size());//线距 72 m：3 条线
        // Plus raises by one both the label and the activity's altitude field that the upload
        // reads.
        a.findViewById(R.id.task_set_altitude_plus).performClick();
        assertEquals("201", text(R.id.task_set_altitude_tv));
        assertEquals(201f, (float) ReflectionHelpers.getField(a, "altitude"), 0);
        a.findViewById(R.id.mission_set_upload_mission).performClick();
        nameAndConfirm("p0");//上传的航点高度随 + 键
        assertEquals(201f, DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator().getLoadedMission().getWaypointList().get(0).altitude, 0);
        a.findViewById(R.id.task_set_altitude_minus).performClick();
        assertEquals("200", text(R.id.task_set_altitude_tv));
        // Pitch and heading overlap start at 45 and 80, and each key moves them by one.
        a.findViewById(R.id.task_set_pitch_plus).performClick();
        assertEquals("46", text(R.id.task_set_pitch_tv));
        a.findViewById(R.id.task_set_headingOL_minus).performClick();
        assertEquals("79", text(R.id.task_set_headingOL_tv));
        // Side overlap is progress + 50 percent, so 30 is 80 % and 40 is 90 %.
        assertEquals(30, ((SeekBar) a.findViewById(R.id.task_set_lineOL_sb)).getProgress());
        setBar(R.id.task_set_lineOL_sb, 40);//旁向重叠 90 %：线距回到 36 m
        assertEquals(16, this.<List<?>>p("lwaypointList").size());
        // Speed bar 9 means 10 m/s, and the time label must use it.
        setBar(R.id.task_set_speed_sb, 9);
        List<LatLng> route = p("lwaypointList");
        assertEquals(MapUtils.getFlyTime(MapUtils.calLineDis(route, 0), 10) + "s", text(R.id.fly_time));
        // 50 % of 16 points puts 8 points on the completed polyline.
        setBar(R.id.mission_complete_percent_sb, 50);
        assertEquals(8, this.<Polyline>p("completedPolyline").getPoints().size());
        setBar(R.id.mission_complete_percent_sb, 90);//再把区域缩小一半：航点变少，已飞部分仍按 90 %
        LatLng c = this.<Marker>p("centerMarker").getPosition(), ne = vertices().get(2);
        // Halving the NE vertex's distance from the centre shrinks the area, and the completed
        // polyline is recomputed as (int)(0.9 × new size).
        drag(this.<List<Marker>>p("markerList").get(2), new LatLng((c.latitude + ne.latitude) / 2, (c.longitude + ne.longitude) / 2));
        route = p("lwaypointList");
        assertTrue(route.size() < 14);
        assertEquals((int) (0.9f * route.size()), this.<Polyline>p("completedPolyline").getPoints().size());
        ne = vertices().get(2);//缩到窄于一条航线间距：没有航点，航线清空
        drag(this.<List<Marker>>p("markerList").get(2), new LatLng(c.latitude + (ne.latitude - c.latitude) / 5, c.longitude + (ne.longitude - c.longitude) / 5));
        assertTrue(this.<List<?>>p("lwaypointList").isEmpty());
        assertTrue(this.<Polyline>p("polyline").getPoints().isEmpty());
        ((Spinner) a.findViewById(R.id.task_set_afteraction_sp)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(WaypointMissionFinishedAction.AUTO_LAND, p("finishedAction"));
    }

    private void menu(int item) {//sub_head_tool 弹出菜单中的一项
        a.findViewById(R.id.sub_head_tool).performClick();
        // The popup just shown is taken from ShadowPopupMenu, and its item listener is called
        // directly in place of a tap.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private void nameAndConfirm(String name) throws InterruptedException {//任务名称对话框，保存在后台线程
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_task_name)).setText(name);
        dialog.findViewById(R.id.input_task_name_confirm).performClick();
        // Waits up to 5 s (100 × 50 ms) for the row to appear, then 200 ms more for the rest of
        // the background work, and drains the looper so its posted results, such as the toast,
        // run.
        for (int i = 0; i < 100 && new PolygonMissionDaoTool().getOneByTaskName(name) == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void saveAndLoadRestorePolygonRouteAndView() throws InterruptedException {
        // The route is saved on five_direction_down, then reset, moved, replanned on another view
        // and raised to 200 m, so the load must restore each of these.
        List<LatLng> saved = route(R.id.five_direction_down), square = vertices();
        menu(R.id.mission_save);
        nameAndConfirm("p1");
        assertEquals("任务保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(16, new PolygonMissionDaoTool().getOneByTaskName("p1").getWayPointList().size());
        a.findViewById(R.id.mission_reset).performClick();
        drag(this.<Marker>p("centerMarker"), new LatLng(phone.latitude + 0.01, phone.longitude));
        route(R.id.fore);
        setBar(R.id.task_set_altitude_sb, 190);//载入前改为 200 m
        menu(R.id.mission_load);
        // Confirming the load must bring back the square to 1e-6°, the 16 saved points within 1 m,
        // view 1, 0 % done, the name and 100 m.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) {
            assertEquals(square.get(i).latitude, vertices().get(i).latitude, 1e-6);
            assertEquals(square.get(i).longitude, vertices().get(i).longitude, 1e-6);
        }
        List<LatLng> route = p("lwaypointList");
        assertEquals(16, route.size());
        for (int i = 0; i < 16; i++) {
            assertEquals(0, AMapUtils.calculateLineDistance(saved.get(i), route.get(i)), 1);
        }
        assertEquals(1, a.getDirValue());
        assertTrue(((RadioButton) a.findViewById(R.id.five_direction_down)).isChecked());
        assertEquals("0%", text(R.id.mission_complete_percent_tv));
        assertEquals("p1", a.getMissionName());
        assertEquals("100", text(R.id.task_set_altitude_tv));
        assertEquals(MapUtils.calLineDis(route, 0) + "m", text(R.id.fly_dis));//载入的航线（单选已在正下视，不重算）
        assertEquals(MapUtils.getFlyTime(MapUtils.calLineDis(route, 0), 5) + "s", text(R.id.fly_time));
        assertEquals(saved, route(R.id.down));//再规划用载入的 100 m
    }

    @Test
    public void aLoadedResumePointHoldsWhenTheRouteIsPlannedAgain() throws InterruptedException {
        route(R.id.down);
        setBar(R.id.task_set_altitude_sb, 55);//65 m：22 个航点；13/22 作 float 再乘 22 会截成 12
        menu(R.id.mission_save);
        nameAndConfirm("p5");
        // Progress 13 is stored under the mission name as a flight would store it; the load must
        // draw 13 completed points, and replanning the same view must keep 13 instead of a
        // recomputed share.
        a.getSharedPreferences("polygon_mission_current_line_target", Context.MODE_PRIVATE).edit().putInt("p5", 13).commit();
        menu(R.id.mission_load);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(13, this.<Polyline>p("completedPolyline").getPoints().size());
        a.findViewById(R.id.down).performClick();
        assertEquals(22, this.<List<?>>p("lwaypointList").size());
        assertEquals(13, this.<Polyline>p("completedPolyline").getPoints().size());
    }

    @Test
    public void anAreaSavedBeforeAnyViewLoads() throws InterruptedException {
        // Saving with no view chosen stores only the square; loading must restore it with an empty
        // route and 0 %.
        List<LatLng> square = vertices();
        menu(R.id.mission_save);//还没选视角：保存的任务没有航点
        nameAndConfirm("p4");
        menu(R.id.mission_load);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("p4", a.getMissionName());
        assertEquals(square.get(2).latitude, vertices().get(2).latitude, 1e-6);
        assertEquals("0%", text(R.id.mission_complete_percent_tv));
        assertTrue(this.<List<?>>p("lwaypointList").isEmpty());
    }

    private void press(int id, String toast) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(toast));
    }

    @Test
    public void uploadFlyAndResumeFromTheStoredIndex() throws InterruptedException {
        FlightController fc = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        // The aircraft starts on the ground 0.001° (about 111 m) south of the phone fix.
        fc.setAircraftLocation(30.499, 114.3, 0);
        List<LatLng> route = route(R.id.down);
        a.findViewById(R.id.mission_set_upload_mission).performClick();
        nameAndConfirm("p2");//保存并上传
        // After 1.6 s all 16 points are uploaded; the dialog shows its done text and then closes
        // itself within 2 s more.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Dialog dialog = ReflectionHelpers.getField(a, "uploadProgressDialog");
        assertTrue(dialog.isShowing());
        assertEquals("上传完成", ((TextView) dialog.findViewById(R.id.upload_progress_msg)).getText().toString());
        assertEquals("16/16", ((TextView) dialog.findViewById(R.id.upload_progress_tv)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        press(R.id.mission_set_start_mission, "任务开始");
        SharedPreferences sp = a.getSharedPreferences("polygon_mission_current_line_target", Context.MODE_PRIVATE);
        // Runs up to 600 simulated seconds, until the progress stored under p2 reaches 3.
        for (int i = 0; i < 600 && sp.getInt("p2", 0) < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        press(R.id.mission_set_pause_mission, "任务暂停");
        int k = sp.getInt("p2", 0);
        assertEquals(3, k);//执行进度存在任务名下
        press(R.id.mission_set_resume_mission, "任务继续");
        a.findViewById(R.id.mission_set_start_gohome).performClick();
        // Right after the go-home press the aircraft must no longer be flying.
        assertFalse(fc.getState().isFlying());
        press(R.id.mission_set_stop_mission, "任务结束");
        menu(R.id.mission_load);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(k, this.<Polyline>p("completedPolyline").getPoints().size());//已飞部分实线，其余虚线
        assertFalse(this.<Polyline>p("completedPolyline").isDottedLine());
        Polyline rest = p("polyline");
        assertTrue(rest.isDottedLine());
        // The dotted remainder shares one point with the completed line, hence 16 − k + 1 points;
        // the percentage is k × 100 / 16 in integer arithmetic, so 3 gives 18 %.
        assertEquals(16 - k + 1, rest.getPoints().size());
        assertEquals(k * 100 / 16 + "%", text(R.id.mission_complete_percent_tv));
        a.findViewById(R.id.mission_set_upload_mission).performClick();//从断点续传
        // Uploading after the load sends only the 16 − k points still to fly; the sleep and looper
        // drain let the upload's background work finish before start.
        assertEquals(16 - k, DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator().getLoadedMission().getWaypointCount());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        press(R.id.mission_set_start_mission, "任务开始");//续飞时存下的进度仍按整条航线计：正是飞机所在的航点
        for (int i = 0; i < 600 && sp.getInt("p2", 0) < k + 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        press(R.id.mission_set_pause_mission, "任务暂停");
        LocationCoordinate3D at = fc.getState().getAircraftLocation();
        // The aircraft's WGS-84 position, converted to GCJ-02, must lie within 3 m of the route
        // point at the stored index.
        assertEquals(0, AMapUtils.calculateLineDistance(TansferUtils.transformFromWGSToGCJ(new LatLng(at.getLatitude(), at.getLongitude())), route.get(sp.getInt("p2", 0))), 3);
        press(R.id.mission_set_stop_mission, "任务结束");
    }

    @Test
    public void uploadWhileFlyingLeavesTheAircraftFlying() throws InterruptedException {
        FlightController fc = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        Robolectric.buildActivity(CircleFlyActivity.class).setup().pause().stop().destroy();//另一界面接管过飞控状态回调
        // Airborne at 50 m before the upload, so the upload's flight-controller setup must leave
        // it flying at the same altitude.
        fc.setAircraftLocation(30.499, 114.3, 50);
        fc.setFlying(true);
        route(R.id.down);
        a.findViewById(R.id.mission_set_upload_mission).performClick();
        nameAndConfirm("p3");//上传前配置飞控（含严重低电量阈值）；电量满，不返航
        assertTrue(fc.getState().isFlying());
        assertEquals(50, fc.getState().getAircraftLocation().getAltitude(), 0);
    }

    @Test
    public void aircraftMarkerFollowsTheState() {
        FlightController fc = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        fc.setAircraftLocation(30.5, 114.3, 50);
        fc.setHeading(30);
        // Position and heading reach the marker only once the looper is drained.
        ShadowLooper.idleMainLooper();
        // The expected marker position is the WGS-84 fix converted to GCJ-02.
        LatLng gcj = TansferUtils.transformFromWGSToGCJ(new LatLng(30.5, 114.3));
        assertEquals(0, AMapUtils.calculateLineDistance(gcj, a.mapDroneMarker.getPosition()), 0.5);
        assertTrue(AMapUtils.calculateLineDistance(new LatLng(30.5, 114.3), gcj) > 100);//已换算为 GCJ-02
        assertEquals(330f, (float) p("rotateAngel"), 0.01);//罗盘 30° 时标记转 330°
    }
}
