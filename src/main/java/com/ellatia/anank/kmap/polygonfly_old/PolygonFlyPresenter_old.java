/*
 * Drives a drone survey screen: the user shapes a polygon on the map with draggable vertex,
 * edge-midpoint and center markers, and the presenter fills it with a route computed by
 * CalWayPointUtils from a line angle and spacing, then offsets it and sets its heading by the
 * chosen camera direction. The route lives in lwaypointList in map (GCJ-02) coordinates.
 * configWayPointMission converts it to WGS-84 DJI waypoints from mission_complete_target on, and
 * uploadMission and startMission pass them to the SDK's waypoint operator. The operator's listener
 * stores execution progress in shared preferences so a mission can resume. Missions are saved to
 * and reloaded from the local database through the generated DAOs, together with their polygon
 * vertices. subscribe should run first, initDraw or reloadMission must run before any drag or edit
 * call because those need mPolygon and centerMarker, and getParameter scales the resume share by
 * the current route size, so it gives 0 until a route exists.
 */
package com.ellatia.anank.kmap.polygonfly_old;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.MApplication;
import com.ellatia.anank.kmap.R;
import com.ellatia.anank.kmap.entity.daoTool.PolygonMissionDaoTool;
import com.ellatia.anank.kmap.entity.gen.PolygonVerEntityDao;
import com.ellatia.anank.kmap.entity.gen.PolygonWayPointEntityDao;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonVerEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonWayPointEntity;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;
import com.ellatia.anank.kmap.utils.GimbalUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.PhotoUtils;
import com.ellatia.anank.kmap.utils.TansferUtils;
import com.ellatia.anank.kmap.utils.ToastUtils;
import com.ellatia.anank.kmap.utils.mission.CalWayPointUtils;
import com.ellatia.anank.kmap.utils.schedulers.BaseSchedulerProvider;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.gimbal.RotationMode;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionGotoWaypointMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 不规则多边形航线规划界面
 */
public class PolygonFlyPresenter_old implements PolygonFlyContract_old.Presenter {

    /**
     * DAOs for waypoint and vertex rows, taken from the application's shared DaoSession when the
     * presenter is built; saveMission writes through them inside one transaction, while the
     * DaoTool does the lookups, the deletes by task name and the insert of the mission row.
     */
    private PolygonWayPointEntityDao wpDao = MApplication.getInstance().getDaoSession().getPolygonWayPointEntityDao();
    private PolygonVerEntityDao verDao = MApplication.getInstance().getDaoSession().getPolygonVerEntityDao();
    private PolygonMissionDaoTool polygonMissionDaoTool = new PolygonMissionDaoTool();

    public static double r = 6378245;
    protected float dis_altitude;
    /**
     * Flight altitude in meters: written into every uploaded waypoint and saved row, and
     * multiplied by the gimbal tilt to get the slant offset of the oblique routes.
     */
    protected float altitude = 100f;
    /**
     * Cruise speed, used as both the auto and the max flight speed of the mission and for the
     * displayed fly time.
     */
    protected float mSpeed = 5.0f;
    /**
     * Go-home height in meters; configFlightController truncates it to an int, so 100.7 becomes
     * 100.
     */
    private float after_altitude = 100.0f;
    /**
     * Gimbal pitch in degrees, applied as an absolute angle before the mission starts; its tangent
     * also sets the slant offset, so at -45 the offset equals the altitude because tan 45° is 1.
     */
    protected float rotate_pitch = -45f;
    /**
     * Forward and side overlaps as fractions; getParameter divides the percentages it receives by
     * 100, so 80 becomes 0.8.
     */
    protected float heading_overlap = 0.8f;
    protected float line_overlap = 0.8f;
    /**
     * Share of the route already flown, as a fraction that getParameter multiplies by the route
     * size without dividing by 100.
     */
    private float mission_complete_percent = 0.01f;
    /**
     * Index of the first route point still to fly: configWayPointMission uploads only from here
     * on, drawLineWithTarget splits the drawn line here, and reloadMission sets it from the stored
     * progress.
     */
    private int mission_complete_target = 0;

    /**
     * Polygon currently on the map. drawPolygon replaces it from the vertex markers, and its
     * points feed the midpoints, the center marker, the route calculation, the area and the saved
     * vertices.
     */
    private Polygon mPolygon;
    /**
     * Center marker position when its drag began; movePolygon shifts every vertex by the center's
     * displacement from this point.
     */
    private LatLng Pt0;
    protected int lineType;
    protected FlightController flightController;
    /**
     * Home location sent by configFlightController; the state callback overwrites it with each
     * aircraft position, so it follows the aircraft.
     */
    protected double homeLocationLat = 0.0;
    protected double homeLocationLng = 0.0;
    /**
     * Last aircraft position in WGS-84; 181 lies outside every valid latitude and longitude and is
     * replaced on the first state update.
     */
    protected double droneLocationLat = 181, droneLocationLng = 181;
    /**
     * Heading in degrees written into each waypoint; the direction methods set it to 0 for down
     * and back, -180 for fore, 90 for left and -90 for right.
     */
    protected int droneheading = -180;
    /**
     * Shoot interval taken from PhotoUtils by configCamera, or from the saved mission on reload,
     * and set as each waypoint's shootPhotoTimeInterval.
     */
    protected int photo_interval;
    protected float sumLineDis;
    protected int photo_count;
    /**
     * Route index the aircraft is heading to, counted from the first point of the whole route and
     * kept by the execution listener.
     */
    protected int mProgress = 0;
    /**
     * 断点续飞进度条
     */
    protected int target = 0;

    /**
     * 无人机航向角
     */
    protected float rotateAngel;
    /**
     * Vertex markers in polygon order; their positions are the points drawPolygon builds the
     * polygon from, so adding, moving or replacing a vertex means changing this list.
     */
    private List<Marker> markerList = new ArrayList<>();
    List<LatLng> latLngs = new ArrayList<>();                     //初始矩形框顶点坐标，Pt0为初始矩形框中心
    private List<Marker> mMidMarkerList = new ArrayList<>();                //存放多边形中点的marker的列表
    /**
     * Route points in map (GCJ-02) coordinates, filled through calWaypoint and then extended or
     * replaced by the direction methods; drawPolygon empties it, and the oblique directions swap
     * in a new list object.
     */
    private List<LatLng> lwaypointList = new ArrayList<>();
    /**
     * Vertex list for storage: reloadMission fills it from the database, and generateVerEntity
     * points it at the polygon's point list.
     */
    private List<LatLng> verList = new ArrayList<>();//航点列表和多边形经纬度列表
    private Polyline polyline;
    private Polyline completedPolyline;         //已完成航线polyline
    private WaypointMissionOperator waypointMissionOperator;
    /**
     * Assigned only here, so every route is laid out at 0.01 rad, about 0.57°.
     */
    private double headAngel = 0.01;                   //线角度（弧度）
    /**
     * Recomputed by each direction method; left and right use the perpendicular slope
     * -1/tan(headAngel) instead.
     */
    private double slope = Math.tan(headAngel);    //斜率,在此角度用切线弧度函数计算；
    /**
     * Line spacing handed to CalWayPointUtils: getLineGap divided by 111000 × cos(line angle). A
     * 50 m gap at 0.01 rad gives about 0.000450.
     */
    private double caLineGap;
    private Marker centerMarker;
    private Marker startingMarker;               //航线起点Marker
    private Marker poMarker;                     //用于生成多边形顶点的Marker
    protected Camera camera;
    /**
     * DJI waypoints in WGS-84 for the mission; configWayPointMission empties and refills this same
     * list, and the static builder holds a reference to it.
     */
    private List<Waypoint> waypointlist = new ArrayList<>();
    /**
     * Static, so one builder is shared by every instance of this presenter and reused across
     * uploads.
     */
    public static WaypointMission.Builder waypointMissionBuilder;
    /**
     * Set from each state update; loadMission skips the home and battery settings while it is
     * true.
     */
    private boolean isFlying = false;
    /**
     * Built with the field defaults, where sumLineDis is still 0; getParameter replaces it, and
     * getLineGap and configCamera read from whichever instance is current.
     */
    private PhotoUtils photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
    private RemoteController remoteController;
    private SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    private SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
    /**
     * Not changed in this class, so the aircraft turns to each waypoint's own heading, which is
     * droneheading.
     */
    private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;

    @NonNull
    private final PolygonFlyContract_old.View polygonFlyView;

    @NonNull
    private final BaseSchedulerProvider schedulerProvider;

    /**
     * The view receives this presenter during construction, before subscribe has fetched the
     * flight controller or added the mission listener.
     */
    public PolygonFlyPresenter_old(@NonNull PolygonFlyContract_old.View polygonFlyView,
                                   @NonNull BaseSchedulerProvider schedulerProvider) {
        this.polygonFlyView = polygonFlyView;
        this.schedulerProvider = schedulerProvider;
        this.polygonFlyView.setPresenter(this);
    }

    /**
     * Fetches the flight controller, installs the state callback, computes the first line spacing
     * from the default PhotoUtils and registers the mission listener; if mission control is not
     * ready, no listener is added and no upload progress is shown.
     */
    @Override
    public void subscribe() {
        flightController = DroneUtils.getFlightController();
        initFlightController();
        caLineGap = getLineGap() / (111000 * Math.cos(headAngel));
        addWayPointListener(waypointMissionOperatorListener);
    }

    /**
     * Undoes subscribe: removes the mission listener and clears the state callback, so no more
     * position updates reach the view.
     */
    @Override
    public void unSubscribe() {
        removeWayPointListener(waypointMissionOperatorListener);
        if (flightController != null) {
            flightController.setStateCallback(null);
        }
    }

    /**
     * Only the center marker records a start point, since movePolygon needs the offset between its
     * start and end positions.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        if (marker.equals(centerMarker)) {
            Pt0 = centerMarker.getPosition();
        }
    }

    /**
     * Called repeatedly while any non-center marker moves. The dragged vertex marker already has
     * its new position, so redrawing from markerList reshapes the polygon live. The route is
     * recomputed only if one has been drawn, and it uses the plain calWaypoint output without a
     * direction's extension or offset; onMarkerDragEnd then rebuilds it through getDir(1).
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        if (!marker.equals(centerMarker)) {
            // The mean of the vertices moves with the dragged vertex, so the old center marker is
            // removed and a new one is placed after the polygon is redrawn.
            centerMarker.remove();
            drawPolygon();
            addCenterMarker();
            if (polyline != null) {
                // drawPolygon has just emptied lwaypointList, so the route must be refilled before
                // it is drawn.
                calWaypoint();
                drawLineWithTarget(lwaypointList, mission_complete_target);
                polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
                polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
                polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
            }
        }
    }

    /**
     * A center drag ends by shifting all vertices; any drag then redraws the polygon, midpoints
     * and center. If a route was drawn, it is rebuilt as the down-sight route whatever direction
     * was shown before.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker.equals(centerMarker)) {
            movePolygon(marker);
        }
        centerMarker.remove();
        drawPolygon();
        addCenterMarker();
        if (polyline != null) {
            getDir(1);
            drawLineWithTarget(lwaypointList, mission_complete_target);
            polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
            polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
            polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
        }
    }

    /**
     * Does nothing while mission control or the listener is null.
     */
    @Override
    public void addWayPointListener(WaypointMissionOperatorListener waypointMissionOperatorListener) {
        if (getWaypointMissionOperator() != null && waypointMissionOperatorListener != null) {
            getWaypointMissionOperator().addListener(waypointMissionOperatorListener);
        }
    }

    @Override
    public void removeWayPointListener(WaypointMissionOperatorListener waypointMissionOperatorListener) {
        if (getWaypointMissionOperator() != null) {
            getWaypointMissionOperator().removeListener(waypointMissionOperatorListener);
        }
    }


    /**
     * The operator is cached after the first successful lookup. While mission control is
     * unavailable this returns null, which addWayPointListener and removeWayPointListener check for.
     */
    private WaypointMissionOperator getWaypointMissionOperator() {
        // Apart from the two listener methods, callers use this result without a null check, so
        // loading, uploading and the start, stop, pause and resume calls need mission control to
        // be available.
        if (DJISDKManager.getInstance().getMissionControl() == null) {
            return null;
        } else {
            if (waypointMissionOperator == null) {
                waypointMissionOperator = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
            }
            return waypointMissionOperator;
        }
    }

    //    *********************************************Draw Mission*********************************************

    @Override
    public void initDraw() {
        // The view's position, which a failed fix takes from the cached one.
        LatLng center = polygonFlyView.getPhoneLocation();
        Pt0 = center;
        // Corners go south-west, south-east, north-east and north-west, 0.001 from the center on
        // each axis, so the square is 0.002 on a side; initDraw appends to latLngs and markerList,
        // which clearMarker empties.
        latLngs.add(new LatLng(center.latitude - 0.001, center.longitude - 0.001));
        latLngs.add(new LatLng(center.latitude - 0.001, center.longitude + 0.001));
        latLngs.add(new LatLng(center.latitude + 0.001, center.longitude + 0.001));
        latLngs.add(new LatLng(center.latitude + 0.001, center.longitude - 0.001));

        // Each corner becomes a draggable vertex marker, and markerList order matches the
        // polygon's point order, which midpoint insertion relies on.
        for (int i = 0; i < latLngs.size(); i++) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLngs.get(i)).draggable(true).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.apex1)).anchor(0.5f, 0.5f);
            markerList.add(polygonFlyView.drawMarker(markerOption));
        }

        // The first polygon is built from latLngs directly; later redraws take their points from
        // the markers instead.
        PolygonOptions polygonOptions = new PolygonOptions().addAll(latLngs).fillColor(Color.argb(100, 0, 0, 0)
        ).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3);
        mPolygon = polygonFlyView.addPolygon(polygonOptions);
        addMidMarkerToMap();
        addCenterMarker();
    }

    /**
     * 在多边形中点加Marker并加入到mMidMarkerList中
     */
    private void addMidMarkerToMap() {
        LatLng mpoint;
        // j is the last index. Midpoint i lies on the edge from vertex i to i+1, and the last one
        // wraps to vertex 0, so n vertices give n midpoints in edge order: with 4 vertices they
        // sit on edges 0–1, 1–2, 2–3 and 3–0. With no vertices the loop does not run.
        int j = mPolygon.getPoints().size() - 1;
        for (int i = 0; i <= j; i++) {
            if (i == j) {
                double x = (mPolygon.getPoints().get(0).latitude + mPolygon.getPoints().get(j).latitude) / 2;
                double y = (mPolygon.getPoints().get(0).longitude + mPolygon.getPoints().get(j).longitude) / 2;
                mpoint = new LatLng(x, y);
            } else {
                double x = (mPolygon.getPoints().get(i).latitude + mPolygon.getPoints().get(i + 1).latitude) / 2;
                double y = (mPolygon.getPoints().get(i).longitude + mPolygon.getPoints().get(i + 1).longitude) / 2;
                mpoint = new LatLng(x, y);
            }
            setMidMarker(mpoint);
        }
    }

    @Override
    public void addCenterMarker() {
        // The center is the plain mean of the vertices, not the area centroid; for the first
        // square it equals the phone location. With no vertices the division is 0.0/0 and gives
        // NaN.
        double lat = 0;
        double lon = 0;
        LatLng poCenter;
        int j = mPolygon.getPoints().size();
        for (int i = 0; i < j; i++) {
            lat += mPolygon.getPoints().get(i).latitude;
            lon += mPolygon.getPoints().get(i).longitude;
        }
        poCenter = new LatLng(lat / j, lon / j);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(poCenter).draggable(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromResource(R.drawable.apex1));
        centerMarker = polygonFlyView.drawMarker(markerOption);
    }

    /**
     * 在地图上设置多边形中点的Marker，并加入到mMidMarkerList中。
     *
     * @param latLng 中点坐标
     */
    private void setMidMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng).anchor(0.5f, 0.5f).draggable(true).icon(BitmapDescriptorFactory.fromResource(
                R.drawable.mid_vertex));
        mMidMarkerList.add(polygonFlyView.drawMarker(markerOption));
    }


    /**
     * 根据顶点集重绘多边形及中点
     */
    @Override
    public void drawPolygon() {
        if (mPolygon != null) {
            mPolygon.remove();
        }
        removeMidMarkers();
        // The route is cleared too, so each caller that needs a route must compute it again
        // afterwards.
        lwaypointList.clear();
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < markerList.size(); i++) {
            points.add(markerList.get(i).getPosition());
        }
        PolygonOptions polygonOptions = new PolygonOptions().fillColor(Color.argb(100, 0, 0, 0)
        ).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3);
        mPolygon = polygonFlyView.addPolygon(polygonOptions);
        // Points are read from the vertex markers, so a dragged or inserted vertex shows up here.
        mPolygon.setPoints(points);
        addMidMarkerToMap();
        polygonFlyView.invalidate();
    }

    /**
     * 移除mMidMarkerList中的Marker
     */
    private void removeMidMarkers() {
        for (int i = 0; i <= mMidMarkerList.size() - 1; i++) {
            mMidMarkerList.get(i).remove();
        }
        mMidMarkerList.clear();
    }

    /**
     * 改变Marker显示地图显示形式，I型转为圆点Marker
     *
     * @param mid 中点的Marker
     */
    private void changetoPoMarker(Marker mid) {
        // Draws a vertex-style marker at the midpoint's position and leaves it in poMarker for
        // addPolygonVer; the midpoint marker itself stays until drawPolygon removes all midpoints.
        LatLng latLng = mid.getPosition();
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng).draggable(true).anchor(0.5f, 0.5f).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
        poMarker = polygonFlyView.drawMarker(markerOption);
    }

    /**
     * 将Marker添加到Marker列表
     *
     * @param mid 中点的Marker
     */
    @Override
    public void addPolygonVer(Marker mid) {
        // Finds the touched midpoint by marker id. Midpoint i lies on edge i to i+1, so the new
        // vertex goes in at i+1 between the two ends; with 4 vertices, midpoint 3 appends vertex 4
        // between vertex 3 and the wrapped vertex 0. Only markerList changes here: polygon and
        // midpoints stay as they are until drawPolygon next runs, and an id not in the list adds
        // nothing.
        String strMid = mid.getId();
        for (int i = 0; i <= mMidMarkerList.size() - 1; i++) {
            if (strMid.equals(mMidMarkerList.get(i).getId())) {
                changetoPoMarker(mid);                                      //中点改为圆点Marker
                markerList.add(i + 1, poMarker);
            }
        }
    }

    /**
     * 整体移动多边形
     *
     * @param ct centerMarker
     */
    private void movePolygon(Marker ct) {
        // Latitude and longitude offsets of the center drag; moving the center from (30.000,
        // 120.000) to (30.001, 120.002) adds 0.001 and 0.002 to every vertex.
        double dx = ct.getPosition().latitude - Pt0.latitude;
        double dy = ct.getPosition().longitude - Pt0.longitude;
        for (int i = 0; i < markerList.size(); i++) {
            double px = (markerList.get(i).getPosition().latitude + dx);
            double py = (markerList.get(i).getPosition().longitude + dy);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(px, py));
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
            // Each vertex marker is replaced by a new one at the shifted place and the old one
            // removed, so markerList keeps its order.
            Marker MPomarker = polygonFlyView.drawMarker(markerOption);
            markerList.get(i).remove();
            markerList.set(i, MPomarker);
        }
    }

    /**
     * 根据航线角度和间距；计算航点
     */
    @Override
    public void calWaypoint() {
        // lwaypointList is passed in and the returned value is ignored, so the route is read from
        // lwaypointList afterwards.
        new CalWayPointUtils(mPolygon, headAngel, slope, caLineGap,
                lwaypointList).getLwaypointList();
    }

    /**
     * 绘制航线
     */
    private void drawLine(List<LatLng> list) {
        // Draws one solid line for the oblique routes; unlike drawLineWithTarget it draws no flown
        // part and no start marker.
        if (polyline != null) {
            polyline.remove();
        }
        PolylineOptions polylineOptions = new PolylineOptions().addAll(list).width(5).color(Color.rgb(159, 202, 61));
        polyline = polygonFlyView.drawLine(polylineOptions);
    }

    /**
     * 断点续飞显示航线
     */

    private void drawLineWithTarget(List<LatLng> list, int target) {
        List<LatLng> UnCompleteLatLngs;
        List<LatLng> CompletedLatLngs;
        if (startingMarker != null) {
            startingMarker.remove();
        }

        // Points 0..target-1 form the flown line, and the dotted rest starts at target-1, so both
        // lines share one point and join. With 10 points and target 3, the flown line covers
        // points 0–2, the rest covers 2–9 and the start marker sits on point 2. A target past
        // the end of a shorter route marks the whole route flown; an empty route gets no marker.
        target = Math.min(target, list.size());
        CompletedLatLngs = list.subList(0, target);
        MarkerOptions sMarkerOpts = new MarkerOptions();

        if (target == 0) {
            UnCompleteLatLngs = list.subList(target, list.size());
            if (!list.isEmpty()) {
                sMarkerOpts.position(list.get(0)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.start1));
                startingMarker = polygonFlyView.drawMarker(sMarkerOpts);
            }
        } else {
            UnCompleteLatLngs = list.subList(target - 1, list.size());
            sMarkerOpts.position(list.get(target - 1)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.start1));
            startingMarker = polygonFlyView.drawMarker(sMarkerOpts);
        }

        // The old route lines are removed first, so each call leaves one flown line and one
        // remaining line on the map.
        if (polyline != null) {
            polyline.remove();
        }

        if (completedPolyline != null) {
            completedPolyline.remove();
        }

        //绘制已完成航线polyline
        PolylineOptions realPolylineOptions = new PolylineOptions().addAll(CompletedLatLngs)
                .width(7).color(Color.rgb(253, 143, 30));
        completedPolyline = polygonFlyView.drawLine(realPolylineOptions);

        //绘制剩余航线polyline
        PolylineOptions polylineOptions = new PolylineOptions().addAll(UnCompleteLatLngs).width(5)
                .color(Color.rgb(159, 202, 61)).setDottedLine(true);
        polyline = polygonFlyView.drawLine(polylineOptions);
    }

    /**
     * 切换方向
     *
     * @param dirOption 不同的方向至
     */
    @Override
    public void getDir(int dirOption) {
        // 1 is down, 2 fore, 3 back, 4 left and 5 right; any other value changes nothing.
        switch (dirOption) {
            case 1:
                downSight();
                break;
            case 2:
                foreSight();
                break;
            case 3:
                backSight();
                break;
            case 4:
                leftSight();
                break;
            case 5:
                rightSight();
                break;
            default:
                break;
        }
    }

    /**
     * 正下视航线，首尾各补两个延伸航点
     */
    @Override
    public void downSight() {
        double dy;
        double dx;

        // Down-sight keeps the base line angle, heading 0 and no slant offset.
        slope = Math.tan(headAngel);
        droneheading = 0;
        caLineGap = getLineGap() / (111000 * Math.cos(headAngel));
        // Extension step of one line gap, split into a latitude part dy and a longitude part dx; a
        // 50 m gap at 0.01 rad gives dy ≈ 0.000450 and dx ≈ 0.0000045.
        dy = getLineGap() * Math.abs(Math.cos(headAngel)) / 111000;
        dx = getLineGap() * Math.abs(Math.sin(headAngel)) / 111000;
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        // The extension needs at least two route points, since the first insert reads index 1.
        if (lwaypointList.size() > 0) {
            // The argument is built before the insert, so this copies the original second point,
            // shifted north by dy and west by dx, and puts the copy first.
            lwaypointList.add(0, new LatLng(lwaypointList.get(1).latitude + dy, lwaypointList.get(1).longitude - dx));

            // After the first insert, index 1 holds the original first point, so its shifted copy
            // goes second and the route now opens as P1', P0', P0, P1.
            lwaypointList.add(1, new LatLng(lwaypointList.get(1).latitude + dy, lwaypointList.get(1).longitude - dx));

            // s is the last original point: its copy shifted south and east is appended, then the
            // copy of the point before it, so the route ends Pn-1, Pn, Pn', Pn-1' and gains a
            // shifted copy of its first and last segment.
            int s = lwaypointList.size() - 1;
            lwaypointList.add(new LatLng(lwaypointList.get(s).latitude - dy, lwaypointList.get(s).longitude + dx));

            lwaypointList.add(new LatLng(lwaypointList.get(s - 1).latitude - dy, lwaypointList.get(s - 1).longitude + dx));
        }
        // Uses the split drawing, so a resume target shows here; with target 0 the start marker
        // sits on the added first point.
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 前视航线，按倾斜距离整体偏移航点
     */
    @Override
    public void foreSight() {
        double dx;
        double dy;
        float slan2Gap;
        List<LatLng> latLngs = new ArrayList<>();

        slope = Math.tan(headAngel);
        // Slant offset: altitude × |tan(pitch)| / 111000, added straight to coordinates; at 100 m
        // and -45° it is 100 / 111000 ≈ 0.000901.
        slan2Gap = (float) (altitude * Math.abs(Math.tan(Math.toRadians(rotate_pitch)))) / 111000;
        droneheading = -180;
        caLineGap = getLineGap() / (111000 * Math.cos(headAngel));
        // The latitude shift uses the slant offset and the longitude shift the line gap; every
        // point moves north by dy and west by dx, and heading -180 is uploaded.
        dy = slan2Gap * Math.abs(Math.cos(headAngel));
        dx = getLineGap() * Math.abs(Math.sin(headAngel)) / 111000;
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        for (int i = 0; i < lwaypointList.size(); i++) {
            latLngs.add(new LatLng(lwaypointList.get(i).latitude + dy, lwaypointList.get(i).longitude - dx));
        }
        lwaypointList.clear();
        // lwaypointList now refers to the new list, so later calls hand this object to
        // CalWayPointUtils.
        lwaypointList = latLngs;
        drawLine(lwaypointList);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 后视航线，按倾斜距离整体偏移航点
     */
    @Override
    public void backSight() {
        double dy;
        double dx;

        droneheading = 0;
        // Same slant offset as fore-sight, but the route moves south; the longitude term keeps the
        // sign of sin(headAngel), so at the fixed positive angle the route moves east.
        float slant2Gap = (float) (altitude * Math.abs(Math.tan(Math.toRadians(rotate_pitch)))) / 111000;
        List<LatLng> latLngs = new ArrayList<>();
        caLineGap = getLineGap() / (111000 * Math.cos(headAngel));
        dy = slant2Gap * Math.abs(Math.cos(headAngel));
        dx = getLineGap() * Math.sin(headAngel) / 111000;
        slope = Math.tan(headAngel);
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        for (int i = 0; i < lwaypointList.size(); i++) {
            latLngs.add(new LatLng(lwaypointList.get(i).latitude - dy, lwaypointList.get(i).longitude + dx));
        }
        lwaypointList.clear();
        lwaypointList = latLngs;
        drawLine(lwaypointList);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 左视航线，航线方向转为垂直方向后整体偏移航点
     */
    @Override
    public void leftSight() {
        double dx;
        double dy;

        // Left and right lay their lines perpendicular to the base angle: slope is -1/tan(0.01) ≈
        // -100, and b = atan(slope) ≈ -1.5608 rad.
        slope = -1 / Math.tan(headAngel);
        double b = Math.atan(slope);
        droneheading = 90;
        float slant2Gap = (float) (altitude * Math.abs(Math.tan(Math.toRadians(rotate_pitch)))) / 111000;
        List<LatLng> latLngs = new ArrayList<>();
        // With b near -90°, cos b ≈ 0.0100, so a 50 m gap becomes about 50 / (111000 × 0.0100) ≈
        // 0.045 here.
        caLineGap = getLineGap() / (111000 * Math.cos(b));
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        // Roles swap: the line gap sets the small latitude shift and the slant offset the
        // longitude shift, as |sin b| ≈ 1; the left route moves south and west, the right one
        // north and east.
        dy = getLineGap() * Math.abs(Math.cos(b)) / 111000;
        dx = slant2Gap * Math.abs(Math.sin(b));
        for (int i = 0; i < lwaypointList.size(); i++) {
            latLngs.add(new LatLng(lwaypointList.get(i).latitude - dy, lwaypointList.get(i).longitude - dx));
        }
        lwaypointList.clear();
        lwaypointList = latLngs;
        drawLine(lwaypointList);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 右视航线，航线方向转为垂直方向后整体偏移航点
     */
    @Override
    public void rightSight() {
        double dx;
        double dy;
        slope = -1 / Math.tan(headAngel);
        double b = Math.atan(slope);
        droneheading = -90;
        float slant2Gap = (float) (altitude * Math.abs(Math.tan(Math.toRadians(rotate_pitch)))) / 111000;
        List<LatLng> latLngs = new ArrayList<>();
        caLineGap = getLineGap() / (111000 * Math.cos(b));
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        dy = getLineGap() * Math.abs(Math.cos(b)) / 111000;
        dx = slant2Gap * Math.abs(Math.sin(b));
        for (int i = 0; i < lwaypointList.size(); i++) {
            latLngs.add(new LatLng(lwaypointList.get(i).latitude + dy, lwaypointList.get(i).longitude + dx));
        }
        lwaypointList.clear();
        lwaypointList = latLngs;
        drawLine(lwaypointList);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");

    }

    //    *********************************************Mission Setting*********************************************
    private void configFlightController() {
        // Runs only from loadMission while the aircraft is not flying; the result of each setting
        // is ignored, so a failure is not reported.
        if (DroneUtils.isFlightControllerAvailable()) {
            // Home is the last reported aircraft position, since the state callback copies it into
            // homeLocationLat and homeLocationLng; before any update both are 0.0.
            flightController.setHomeLocation(new LocationCoordinate2D(homeLocationLat, homeLocationLng), new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            flightController.setGoHomeHeightInMeters((int) after_altitude, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {

                }
            });
            // Battery warning thresholds in percent: 30 for low, 15 for seriously low.
            flightController.setLowBatteryWarningThreshold(30, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            flightController.setSeriousLowBatteryWarningThreshold(15, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
        }
    }

    @Override
    public void initFlightController() {
        // Each state update copies the aircraft position into both the drone and home fields,
        // reads the compass, records whether the aircraft is flying and moves the drone marker;
        // the callback stays until unSubscribe clears it.
        if (DroneUtils.isFlightControllerAvailable()) {
            if (flightController == null) {
                flightController = DroneUtils.getFlightController();
            }

            flightController.setStateCallback(new FlightControllerState.Callback() {
                @Override
                public void onUpdate(FlightControllerState flightControllerState) {
                    homeLocationLat = droneLocationLat = flightControllerState.getAircraftLocation().getLatitude();
                    homeLocationLng = droneLocationLng = flightControllerState.getAircraftLocation().getLongitude();
                    // Read from the stored flight controller's compass, then remapped by setAngel
                    // before the marker uses it.
                    rotateAngel = flightController.getCompass().getHeading();
                    isFlying = flightControllerState.isFlying();
                    //补全角度
                    setAngel();
                    updateDroneLocation();
                }
            });
        }
    }

    /**
     * Order matters: home and battery settings (skipped in flight), then the waypoint list from
     * mission_complete_target, then loadMission on the operator, which is not null-checked here.
     */
    private void loadMission() {
        if (!isFlying) configFlightController();
        configWayPointMission();
        getWaypointMissionOperator().loadMission(waypointMissionBuilder.build());
    }

    @Override
    public void uploadMission() {
        // Loading comes first, so the upload sends the mission just built from the current route
        // and settings.
        loadMission();
        int line_dir = polygonFlyView.getDirValue();
        // 将航线类型写入SP临时存放
        polygonFlyView.putSharedPreference("polygon_mission_current_line", line_dir);
        getWaypointMissionOperator().uploadMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    // One retry with no callback, so the retry's own result is not checked.
                    getWaypointMissionOperator().retryUploadMission(null);
                }
            }
        });
    }


    @Override
    public void startMission() {
        // Sets the gimbal pitch, interval shooting and the remote's go-home button to pause before
        // asking the operator to start; none of these setting calls is awaited.
        configDronePra();
        getWaypointMissionOperator().startMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    ToastUtils.setResultToToast(djiError.getDescription());
                } else {
                    ToastUtils.setResultToToast("任务开始");
                }
            }
        });
    }

    @Override
    public void stopMission() {
        getWaypointMissionOperator().stopMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务结束" : djiError.getDescription());
            }
        });
    }

    /**
     * The remote's go-home button also calls this once configRC2Pause has run.
     */
    @Override
    public void pauseMission() {
        getWaypointMissionOperator().pauseMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务暂停" : djiError.getDescription());
            }
        });
    }

    @Override
    public void resumeMission() {
        getWaypointMissionOperator().resumeMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务继续" : djiError.getDescription());
            }
        });
    }

    @Override
    public void startGoHome() {
        if (DroneUtils.isFlightControllerAvailable()) {
            flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    ToastUtils.setResultToToast(djiError == null ? "开始返航" : djiError.getDescription());
                }
            });
        }
    }

    /**
     * Each value must be in the map with the exact boxed type, since the casts and unboxing throw
     * otherwise. The resume target is the given share times the current route size, so with no
     * route yet it is 0, and the new PhotoUtils changes the line spacing only when a direction
     * method next runs.
     */
    @Override
    public void getParameter(Map<Object, Object> dataValue) {
        rotate_pitch = (Float) dataValue.get("rotate_pitch");
        altitude = (Float) dataValue.get("altitude");
        after_altitude = (Float) dataValue.get("after_altitude");
        mSpeed = (Float) dataValue.get("mSpeed");
        heading_overlap = (Float) dataValue.get("heading_overlap") / 100;
        line_overlap = (Float) dataValue.get("line_overlap") / 100;
        finishedAction = (WaypointMissionFinishedAction) dataValue.get("finishedAction");
        photoAspectRatio = (SettingsDefinitions.PhotoAspectRatio) dataValue.get("photoAspectRatio");
        // Rebuilt before configCamera, so the interval and count come from the new altitude, speed
        // and overlaps.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
        photoFileFormat = (SettingsDefinitions.PhotoFileFormat) dataValue.get("photoFileFormat");
        mission_complete_percent = (Float) dataValue.get("mission_complete_percent");
        // Truncates: a share of 0.3 over 22 points gives 6.6, so the upload starts at index 6.
        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        configCamera();
    }
    //    *********************************************Configure Drone*********************************************

    private void configGimbal() {
        // Absolute pitch, so the result does not depend on the gimbal's current angle.
        if (DroneUtils.isGimbalModuleAvailable()) {
            GimbalUtils.rotateGimbalByPitch(RotationMode.ABSOLUTE_ANGLE, rotate_pitch);
        }
    }

    /**
     * Caches the interval and count from the current PhotoUtils; the interval reaches every
     * waypoint built afterwards.
     */
    private void configCamera() {
        photo_interval = photoUtils.getPhoto_interval();
        photo_count = photoUtils.getPhoto_count();
    }

    private void configShootSetting() {
        if (DroneUtils.isCameraModuleAvailable()) {
            if (camera == null) {
                camera = DroneUtils.getCameraInstance();
            }
            // Interval shooting mode, file format and aspect ratio; failures of these calls are
            // not reported.
            camera.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.INTERVAL, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            camera.setPhotoFileFormat(photoFileFormat, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            camera.setPhotoAspectRatio(photoAspectRatio, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
        }
    }

    private void configWayPointMission() {

        // The static builder is created once and reused, so settings stay from earlier uploads
        // until they are set again below.
        if (waypointMissionBuilder == null) {
            waypointMissionBuilder = new WaypointMission.Builder();
        }

        // removeAll on the list itself empties it in place, so the builder's reference sees the
        // new contents.
        if (waypointlist != null) {
            waypointlist.removeAll(waypointlist);
        }

        // Starts at mission_complete_target so a resumed mission skips the flown points: with 22
        // route points and target 6 it builds 16 waypoints, the first being route index 6. Each
        // map point is converted to WGS-84 for the aircraft.
        for (int i = mission_complete_target; i < lwaypointList.size(); i++) {

//          ***************Translate GCJ to gps84*****************

            LatLng m_lwaypoint = TansferUtils.gcj02_To_Gps84(lwaypointList.get(i).latitude, lwaypointList.get(i).longitude);
            Waypoint mWaypoint = new Waypoint(m_lwaypoint.latitude, m_lwaypoint.longitude, altitude);
            // Every waypoint gets the same altitude, heading and shoot interval.
            mWaypoint.heading = droneheading;
            mWaypoint.shootPhotoTimeInterval = photo_interval;
            waypointlist.add(mWaypoint);
        }

        // The count is taken from the same list that is passed, so the two agree.
        waypointMissionBuilder.waypointList(waypointlist).waypointCount(waypointlist.size());
        // Both auto and max speed take mSpeed.
        waypointMissionBuilder.finishedAction(finishedAction).autoFlightSpeed(mSpeed).maxFlightSpeed(mSpeed).headingMode(headingMode).gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY).flightPathMode(WaypointMissionFlightPathMode.NORMAL);
    }

    /**
     * Replaces the remote's hardware callback so a go-home button click pauses the mission;
     * onExecutionFinish removes it through configRC2Null.
     */
    private void configRC2Pause() {
        if (DroneUtils.isRemoteControllerAvailable()) {
            remoteController = DroneUtils.getAircraftInstance().getRemoteController();
            remoteController.setHardwareStateCallback(new HardwareState.HardwareStateCallback() {
                @Override
                public void onUpdate(HardwareState hardwareState) {
                    if (hardwareState.getGoHomeButton().isClicked()) {
                        pauseMission();
                    }
                }
            });
        }
    }

    private void configRC2Null() {
        if (DroneUtils.isRemoteControllerAvailable()) {
            remoteController = DroneUtils.getAircraftInstance().getRemoteController();
            remoteController.setHardwareStateCallback(null);
        }
    }

    private void configDronePra() {
        configGimbal();
        configShootSetting();
        configRC2Pause();
    }

    /**
     * The aircraft reports WGS-84 and the map draws in GCJ-02, so the position is converted before
     * the marker moves.
     */
    private void updateDroneLocation() {
        LatLng dronePos = TansferUtils.transformFromWGSToGCJ(new LatLng(droneLocationLat, droneLocationLng));
        polygonFlyView.addDroneMarker(dronePos, rotateAngel);
    }

    /**
     * Remaps the compass reading for the marker: -30 becomes 30, 45 becomes 315 and 0 becomes 360.
     */
    private void setAngel() {
        if (rotateAngel < 0) {
            rotateAngel = Math.abs(rotateAngel);
        } else {
            rotateAngel = 360 - Math.abs(rotateAngel);
        }
    }

//    *********************************************Mission Callback*********************************************

    private WaypointMissionOperatorListener waypointMissionOperatorListener = new WaypointMissionOperatorListener() {
        @Override
        public void onDownloadUpdate(WaypointMissionDownloadEvent waypointMissionDownloadEvent) {
        }

        @Override
        public void onUploadUpdate(WaypointMissionUploadEvent waypointMissionUploadEvent) {
            // Progress may be absent. uploadedWaypointIndex counts from 0, so the last waypoint is
            // max - 1: with 16 waypoints, index 4 shows 5 of 16, and index 15 shows the finished
            // dialog and closes it.
            if (waypointMissionUploadEvent.getProgress() != null) {
                final int current = waypointMissionUploadEvent.getProgress().uploadedWaypointIndex;
                final int max = waypointMissionUploadEvent.getProgress().totalWaypointCount;
                if (current == max - 1) {
                    polygonFlyView.showDialog("上传完成", max, max);
                    polygonFlyView.hideDialog();
                } else {
                    polygonFlyView.showDialog("上传中...", max, current + 1);
                }
            }
        }

        //执行任务中
        @Override
        public void onExecutionUpdate(WaypointMissionExecutionEvent waypointMissionExecutionEvent) {
            //更新断点续飞的航点进度
            mProgress = mission_complete_target + waypointMissionExecutionEvent.getProgress().targetWaypointIndex;
            // The uploaded mission starts at mission_complete_target, so the progress counts from
            // the route's first point. It is stored under the mission name, and reloadMission reads
            // it back through getWaypointIdex as the resume index.
            polygonFlyView.putSharedPreference(polygonFlyView.getMissionName(), mProgress);
        }

        @Override
        public void onExecutionStart() {
        }

        //执行航点任务完毕回调
        @Override
        public void onExecutionFinish(DJIError djiError) {
            // Clears the shared waypoint list and hands the empty list back to the builder, then
            // takes the go-home pause off the remote.
            ToastUtils.setResultToToast(djiError == null ? "任务完成!" : djiError.getDescription());
            waypointlist.clear();
            //Reset WaypointMission
            if (waypointMissionBuilder != null) {
                waypointMissionBuilder.waypointList(waypointlist);
            }
            configRC2Null();
        }

    };


    /**
     * 计算航线间距
     *
     * @return 航线间距
     */
    @Override
    public double getLineGap() {
        return photoUtils.getLineGap();
    }


    /**
     * 生成航点数据库条目
     *
     * @param missionId 数据库任务对应主键
     * @return 航点条目列表
     */
    private List<PolygonWayPointEntity> generateWayPointEntities(long missionId) {
        List<PolygonWayPointEntity> list = new ArrayList<>();
        int i = 0;
        // Order counts from 0 over the whole route in WGS-84, flown part included, so a stored
        // resume index counts from its first point. Every entry gets the same altitude, the
        // heading flown and the shoot interval.
        for (LatLng latLng : lwaypointList) {
            LatLng waypoint = TansferUtils.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
            PolygonWayPointEntity entity = new PolygonWayPointEntity();
            entity.setAltitude(altitude);
            entity.setHeading(droneheading);
            entity.setLatitude(waypoint.latitude);
            entity.setLongitude(waypoint.longitude);
            entity.setOrder(i++);
            entity.setShootInterval(photo_interval);
            entity.setPolygonMissionId(missionId);
            list.add(entity);
        }
        return list;
    }

    private List<PolygonVerEntity> generateVerEntity(long missionId) {
        List<PolygonVerEntity> list = new ArrayList<>();
        int i = 0;
        // Orders follow the polygon's point order from 0; verList is pointed at that point list
        // before the loop.
        verList = mPolygon.getPoints();
        for (LatLng verpoint : verList) {
            PolygonVerEntity entity = new PolygonVerEntity();
            entity.setLatitude(verpoint.latitude);
            entity.setLongitude(verpoint.longitude);
            entity.setOrder(i++);
            entity.setPolygonMissionId(missionId);
            list.add(entity);
        }
        return list;
    }


    /**
     * 生成任务数据库条目
     *
     * @param taskName 任务名
     * @return 任务条目
     */
    private PolygonMissionEntity generateMissionEntity(String taskName) {
        // The route type comes from the view at save time, and the mission is stored as not
        // multi-line.
        lineType = polygonFlyView.getDirValue();
        PolygonMissionEntity entity = new PolygonMissionEntity();
        entity.setAltitude(altitude);
        entity.setHeadingOverlap(heading_overlap);
        entity.setLineOverlap(line_overlap);
        entity.setRotatePitch(rotate_pitch);
        entity.setShootInterval(photo_interval);
        entity.setSpeed(mSpeed);
        entity.setTaskName(taskName);
        entity.setLineType(lineType);
        entity.setIsMultiLine(false);
        return entity;
    }

    /**
     * 存储当前任务到本地数据库
     *
     * @param taskName 任务名
     */
    private void saveMission(final String taskName, boolean saveOnly) {
        // waypointlist is rebuilt from the current route first, as for an upload, from
        // mission_complete_target; the saved waypoints are the whole route.
        configWayPointMission();
        // All deletes and inserts run in one database transaction: the old waypoint and vertex
        // rows of this task name go first, then a mission row is inserted, and its new id links
        // the new waypoint and vertex rows.
        MApplication.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                polygonMissionDaoTool.deleteWPByTaskName(taskName);
                polygonMissionDaoTool.deleteVerByTaskName(taskName);
                long missionId = polygonMissionDaoTool.insert(generateMissionEntity(taskName));
                wpDao.insertOrReplaceInTx(generateWayPointEntities(missionId));
                verDao.insertOrReplaceInTx(generateVerEntity(missionId));
            }
        });
        // The toast appears only for a plain save.
        if (saveOnly) {
            ToastUtils.setResultToToast("任务保存成功");
        }
    }

    /**
     * 开启子线程来保存任务
     *
     * @param taskName 任务名
     */
    @Override
    public void saveMissionThread(final String taskName, final boolean saveOnly) {
        // Each call starts a new thread that builds the mission and runs the transaction off the
        // calling thread; the caller is not told when it ends.
        Thread saveMissionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveMission(taskName, saveOnly);
            }
        });
        saveMissionThread.start();
    }
    //    *********************************************Reload Mission*********************************************

    /**
     * 清除当前地图上和航线相关的Marker
     */
    @Override
    public void clearMarker() {
        // Resets the drawn mission: the lists, the vertex, center, start and midpoint markers,
        // both route lines and the polygon; mission_complete_target and the stored progress stay
        // as they are.
        latLngs.clear();
        waypointlist.clear();
        lwaypointList.clear();
        if(markerList.size()>0){
            for(int i=0;i<markerList.size();i++){
                markerList.get(i).remove();
            }
        }
        if(polyline!=null) {
            polyline.remove();
        }
        if(completedPolyline!=null){
            completedPolyline.remove();
        }
        if(centerMarker!=null){
            centerMarker.remove();
        }
        if(startingMarker!=null){
            startingMarker.remove();
        }
        // mPolygon is null until initDraw or reloadMission has run.
        if (mPolygon != null) {
            mPolygon.remove();
        }
        removeMidMarkers();
        markerList.clear();
        // The builder keeps a reference to the now empty waypointlist.
        if (waypointMissionBuilder != null) {
            waypointMissionBuilder.waypointList(waypointlist);
        }
    }

    /**
     * 重新加载任务（干扰因素必须清除干净，否则易报错）
     *
     * @param taskName 任务名
     */
    @Override
    public PolygonMissionEntity reloadMission(String taskName) {
        // Both lists are emptied before clearMarker, so no old route point or vertex survives the
        // reload.
        if (lwaypointList != null) {
            lwaypointList.clear();
        }
        if (verList != null) {
            verList.clear();
        }
        clearMarker();
        // Loads the mission with its waypoint and vertex rows by task name.
        PolygonMissionEntity missionEntity = polygonMissionDaoTool.getOneByTaskName(taskName);
        List<PolygonWayPointEntity> wayPointEntities = missionEntity.getWayPointList();
        List<PolygonVerEntity> verEntities = missionEntity.getPolygonVerList();
        //获取断点续飞的航点信息
        mission_complete_target = target = getWaypointIdex(taskName);
        // The resume index comes from preferences under the task name, which the execution
        // listener writes; vertices are rebuilt from the stored rows in their order.
        for (int v = 0; v < verEntities.size(); v++) {
            verList.add(new LatLng(verEntities.get(v).getLatitude(), verEntities.get(v).getLongitude()));
        }
        // Vertex markers come first because drawPolygon builds the polygon from them; drawPolygon
        // also clears lwaypointList, which is refilled below.
        reMarker();
        drawPolygon();
        for (int i = 0; i < wayPointEntities.size(); i++) {
            // Stored points are WGS-84, so each is turned back into map coordinates for
            // lwaypointList, while waypointlist keeps the stored coordinates and altitude.
            lwaypointList.add(GPSTranslateGuide.transform2Mars(wayPointEntities.get(i).getLatitude(),
                    wayPointEntities.get(i).getLongitude()));
            Waypoint waypoint = new Waypoint(wayPointEntities.get(i).getLatitude(),
                    wayPointEntities.get(i).getLongitude(), wayPointEntities.get(i).getAltitude());
            // Each entity overwrites droneheading, so the last loaded heading is the one flown
            // and written on the next save.
            droneheading = wayPointEntities.get(i).getHeading();
            waypointlist.add(waypoint);
        }
        // Draws the route split at the resume index, then the center of the rebuilt polygon.
        drawLineWithTarget(lwaypointList, mission_complete_target);
        addCenterMarker();
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
        // Restores interval, altitude and overlaps from the mission row; the altitude applies to
        // the next upload and to the next slant offset.
        photo_interval = missionEntity.getShootInterval();
        altitude = missionEntity.getAltitude();
        heading_overlap = missionEntity.getHeadingOverlap();
        line_overlap = missionEntity.getLineOverlap();
        return missionEntity;
    }

    /**
     * Draws one draggable vertex marker for each stored vertex, in stored order, into markerList.
     */
    private void reMarker() {
        for (int i = 0; i < verList.size(); i++) {
            LatLng latlng = verList.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng).draggable(true).anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.apex1));
            markerList.add(polygonFlyView.drawMarker(markerOption));
        }
    }


//    *********************************************Util Function*********************************************

    /**
     * 从SP中获得航点位置
     *
     * @param taskName 任务名
     * @return 航点序号
     */
    private int getWaypointIdex(String taskName) {
        // Returns 0 when nothing was stored for this task, so a fresh mission starts from the
        // first point.
        return (Integer) polygonFlyView.getSharedPreference(taskName, 0);
    }
}
