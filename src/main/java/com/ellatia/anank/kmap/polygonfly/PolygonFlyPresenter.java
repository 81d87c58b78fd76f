/*
 * Keeps a four-cornered survey area on an AMap 2D map, lets the user move, scale and rotate it by
 * dragging vertex, centre and rotation handles, and turns it into a back-and-forth route for one
 * of five camera views before handing it to the DJI waypoint mission operator. The drag callbacks
 * share screen-pixel snapshots taken in onMarkerDragStart and cleared in onMarkerDragEnd, so each
 * drag needs start, drag steps and end in that order. Redrawing a route runs getDir, then one view
 * method, which calls drawPolygon, calWaypoint and drawLineWithTarget and then updates the view's
 * length, time and area figures. Uploading builds the mission from the route,
 * mission_complete_target and the values set by getParameter; startMission then configures gimbal,
 * camera and remote controller before starting. Missions are saved through the DAO session with
 * their vertices and waypoints, and reloadMission restores them together with a resume index kept
 * in shared preferences under the task name.
 */
package com.ellatia.anank.kmap.polygonfly;

import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;

import com.amap.api.maps2d.AMapUtils;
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
import dji.common.camera.SystemState;
import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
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
 * Map objects here are not moved in place: each change removes the old marker, polygon or polyline
 * and draws a new one. After drags and redraws, markerList entry i is copied into latLngs entry i,
 * so the two lists stay aligned by index.
 */
public class PolygonFlyPresenter implements PolygonFlyContract.Presenter {
    public static double r = 6378245.0;

    private FlightController flightController;
    private RemoteController remoteController;
    protected Camera camera;
    private WaypointMissionOperator waypointMissionOperator;
    /**
     * Static, so one builder is shared by every instance of this presenter; configWayPointMission
     * creates it once and refills it, while clearMarker and onExecutionFinish hand it the emptied
     * waypointlist.
     */
    private static WaypointMission.Builder waypointMissionBuilder;

    @NonNull
    private final PolygonFlyContract.View polygonFlyView;
    @NonNull
    private final BaseSchedulerProvider schedulerProvider;

    /**
     * Corner order from initDraw is south-west, south-east, north-east, north-west. xMax measures
     * edge 0–1 and yMax edge 1–2, and onMarkerDrag reads vertices 0, 1 and 2 to pick headings.
     */
    private List<LatLng> latLngs;//初始矩形的4个顶点
    /**
     * Compass heading from the flight controller state callback, remapped by setAngel before it is
     * passed along with the drone marker.
     */
    private float rotateAngel;
    /**
     * Ground distance from the centre to the grabbed vertex at drag start; onMarkerDrag divides
     * the current distance by it to get the scale factor.
     */
    private float startDis;
    private Point startPix;
    /**
     * Spacing between route lines handed to CalWayPointUtils: getLineGap divided by 111000.0 and
     * by the cosine of the line angle. It is set by subscribe and again by each view method.
     */
    private double caLineGap;
    private LatLng Pt0; //多边形中心
    private Point Pt0Pix; //多边形中心像素
    private LatLng startLatLng;
    private LatLng endLatLng;
    private float sumLineDis;
    /**
     * Length of edge 0–1 from AMapUtils.calculateLineDistance, refreshed at drag end; leftSight
     * and rightSight cap their sideways shift at it.
     */
    private float xMax; //长边总长
    /**
     * Length of edge 1–2; foreSight and backSight cap their sideways shift at it.
     */
    private float yMax; // 短边总长
    private Point endPix;
    private Polygon mPolygon; //多边形
    private Polyline polyline; //当前航线
    /**
     * Solid part of the route up to the resume point, drawn by drawLineWithTarget.
     */
    private Polyline completedPolyline;
    /**
     * Direction value (1 to 5) of the view at save time, written into the mission entity.
     */
    private int lineType;

    private Marker startMarker;
    /**
     * Start icon drawn by drawLineWithTarget at index 0, or at target−1 when part of the route is
     * done.
     */
    private Marker startingMarker;
    private Marker endMarker;
    private Marker poMarker;
    private Marker turnMarker; //旋转点
    private Marker centerMarker;//多边形中心

    private PolygonWayPointEntityDao wpDao = MApplication.getInstance().getDaoSession().getPolygonWayPointEntityDao();
    private PolygonVerEntityDao verDao = MApplication.getInstance().getDaoSession().getPolygonVerEntityDao();
    private PolygonMissionDaoTool polygonMissionDaoTool = new PolygonMissionDaoTool();

    /**
     * Altitude given to every waypoint. The oblique views also multiply it by the tangent of the
     * gimbal pitch to get their sideways shift.
     */
    protected float altitude = 100.0f;
    private float mSpeed =5.0f;
    /**
     * Go-home height, which configFlightController truncates to an int, so 100.7 becomes 100.
     */
    private float after_altitude = 100f;

    /**
     * Gimbal pitch in degrees for every view except straight down. At −45 the tangent magnitude is
     * 1, so at altitude 100 the oblique routes shift by 100 before clamping.
     */
    private float rotate_pitch=-45f;
    /**
     * getParameter receives both overlaps as percentages and divides them by 100, so 80 becomes
     * 0.8.
     */
    protected float heading_overlap = 0.8f;
    protected float line_overlap = 0.8f;

    /**
     * Fraction of the route counted as already flown. Each view method multiplies it by the route
     * size and truncates, so the default 0.01 with 60 waypoints gives 0.
     */
    private float mission_complete_percent = 0.01f;
    /**
     * First index in lwaypointList that configWayPointMission uploads. onExecutionUpdate adds it
     * to the operator's own waypoint index.
     */
    private int  mission_complete_target = 0;

    /**
     * The state callback sets these together with droneLocationLat/Lng, so configFlightController
     * uses the aircraft's last reported position as home.
     */
    private double homeLocationLat;
    private double homeLocationLng;
    private double droneLocationLat = 181;
    private double droneLocationLng = 181;

    /**
     * Heading written into every uploaded Waypoint. The fore, back, left and right views each copy
     * one of the four headings below into it; downSight leaves it unchanged.
     */
    private int droneHeading = -180;
    /**
     * All four are recomputed from the vertex layout on each onMarkerDrag and restored by
     * reloadMission.
     */
    private int foreHeading= -180;
    private int backHeading =0;
    private int leftHeading =90;
    private int rightHeading= -90;

    /**
     * Last absolute waypoint index reported during execution; it is written to preferences under
     * the mission name.
     */
    private int mProgress = 0;
    /**
     * Resume index read by reloadMission; it also sets mission_complete_target and the point where
     * the drawn route is split.
     */
    private int target = 0;


    /**
     * Removed and cleared by drawPolygon and clearMarker.
     */
    private List<Marker> mMidMarkerList = new ArrayList<>();
    /**
     * Current route in map coordinates, replaced by each view method and by reloadMission;
     * configWayPointMission turns it into waypoints.
     */
    private List<LatLng> lwaypointList = new ArrayList<>();
    /**
     * Route line angle in radians, measured in screen pixels where y grows downward. onMarkerDrag
     * sets it with atan2, reloadMission restores it, and clearMarker puts back 0.001.
     */
    private double headAngel = 0.001;
    /**
     * Tangent magnitude handed to CalWayPointUtils. leftSight and rightSight replace it with
     * −1/|tan(headAngel)| to get lines at right angles.
     */
    private double slope = Math.abs(Math.tan(headAngel));

    /**
     * Waypoints for the operator. configWayPointMission rebuilds it from lwaypointList,
     * reloadMission fills it from storage, and clearMarker and onExecutionFinish empty it.
     */
    private List<Waypoint> waypointlist = new ArrayList<>();
    /**
     * Kept current by the camera system-state callback set in configShootSetting.
     */
    private boolean isShootingIntervalPhoto = false;
    /**
     * While the aircraft reports flying, loadMission leaves the home point and battery settings
     * unchanged.
     */
    private boolean isFlying = false;

    private SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    private SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    /**
     * Replaced by getParameter. headingMode applies to every view except view 1, which is given
     * AUTO in configWayPointMission.
     */
    private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
    private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
    /**
     * Built during field initialisation, so it first sees altitude 100, speed 5, a zero sumLineDis
     * and overlaps of 0.8. getParameter and reloadMission build a new one from their own values.
     */
    private PhotoUtils photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);

    /**
     * Screen positions of the vertices at drag start. latLng2Pix appends to it, and every drag
     * step scales or rotates from these positions, so the steps do not compound.
     */
    private List<Point> markerPixList = new ArrayList<>(); // 多边形4个顶点的像素，用于旋转

    private List<Marker> markerList = new ArrayList<>(); //多边形顶点标记
    /**
     * Filled from storage by reloadMission and replaced by the polygon's points in
     * generateVerEntity.
     */
    private List<LatLng> verList = new ArrayList<>(); //多边形顶点列表
    private List<Marker> wayMarkerList = new ArrayList<>();
    /**
     * Taken from photoUtils by configCamera and copied into each waypoint's shootPhotoTimeInterval
     * and into the saved entities.
     */
    protected int photo_interval; //拍照间隔




    /**
     * The view receives this presenter through setPresenter inside the constructor.
     */
    public PolygonFlyPresenter(@NonNull PolygonFlyContract.View polygonFlyView,
                               @NonNull BaseSchedulerProvider schedulerProvider) {

        this.polygonFlyView = polygonFlyView;
        this.schedulerProvider = schedulerProvider;
        this.polygonFlyView.setPresenter(this);
    }

    /**
     * The flight controller is fetched before initFlightController so the state callback goes on
     * the current one. caLineGap then starts from the default headAngel; cos(0.001) is almost 1,
     * so it is about getLineGap()/111000.
     */
    @Override
    public void subscribe() {
        //进入多边形任务进行再次检查无人机连接
        flightController = DroneUtils.getFlightController();
        initFlightController();
        caLineGap = getLineGap() / (111000.0 * Math.cos(headAngel));
        addWayPointListener(waypointMissionOperatorListener);
    }

    /**
     * Detaches the mission listener and the state callback that subscribe installed, so neither
     * keeps updating this presenter.
     */
    @Override
    public void unSubscribe() {
        removeWayPointListener(waypointMissionOperatorListener);
        if (flightController != null) {
            flightController.setStateCallback(null);
        }
    }
    /**
     * 记录多边形中心、顶点
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        // For the centre handle only Pt0 is kept. For the rotation handle and for a vertex,
        // latLng2Pix takes the screen snapshot; it reads Pt0, startLatLng and latLngs, so these
        // must already be current.
        startMarker=marker;//初始点
        startLatLng = startMarker.getPosition();
        if (marker.equals(centerMarker)) {
            Pt0 = centerMarker.getPosition();//多边形中心
        } else if (marker.equals(turnMarker)) {
            latLng2Pix();
        } else {
            int i;
            for (i= 0; i < markerList.size(); i++) {
                //判断点是否在顶点列表中
                if (marker.equals(markerList.get(i))) {
                    startMarker=markerList.get(i);
                    // latLngs was synced from markerList at the end of the previous drag, so entry
                    // i still holds this vertex's pre-drag position.
                    startLatLng=latLngs.get(i);
                    latLng2Pix();
                    // addCenterMarker sets both centerMarker and Pt0, so this is the distance from
                    // Pt0 that onMarkerDrag later divides by.
                    startDis = AMapUtils.calculateLineDistance(centerMarker.getPosition(), startLatLng);
                    break;
                }
            }
            // A marker that is neither a handle nor a vertex, such as the route start icon, ends
            // here with only startMarker and startLatLng changed.
            if (i==markerList.size())
                return;
        }
    }

    /**
     * 拖动的时候，改变多边形位置
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        // Runs for each drag step. The rotation handle turns the polygon, a vertex scales all
        // vertices about the centre, and the centre handle moves nothing until drag end. In all
        // three cases latLngs, headAngel and the four headings are then recomputed.
        endMarker = marker;
        endLatLng = endMarker.getPosition();
        endPix = polygonFlyView.getProjection().toScreenLocation(endLatLng);
        if (marker.equals(turnMarker)) {
            turnPolygon();//旋转多边形
        } else if (!marker.equals(centerMarker)) {//拖动多边形顶点
            float endDis = AMapUtils.calculateLineDistance(Pt0, endLatLng); //中心点到终点的距离
            // Example: startDis 100 and endDis 150 give scal 1.5, so a vertex that started 40 px
            // right of the centre is put 60 px right of it.
            float scal = endDis / startDis; //缩放比例

            // This local list shadows the field; the field latLngs is updated from markerList
            // after this branch.
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < markerPixList.size(); i++) {
                // Offsets are cast to int pixels on every step, so scaling can lose up to a pixel
                // per axis.
                Point moveMarker = new Point((int) ((markerPixList.get(i).x - Pt0Pix.x) * scal), (int) ((markerPixList.get(i).y - Pt0Pix.y) * scal));
                Point tempMarkerPix = new Point(moveMarker.x + Pt0Pix.x, moveMarker.y + Pt0Pix.y);
                LatLng tempLatLng = polygonFlyView.getProjection().fromScreenLocation(tempMarkerPix);
                latLngs.add(tempLatLng);
                MarkerOptions markerOption = new MarkerOptions().position(tempLatLng).draggable(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
                markerList.get(i).remove();
                markerList.set(i, polygonFlyView.drawMarker(markerOption));
            }
            mPolygon.remove();
            PolygonOptions polygonOptions = new PolygonOptions().fillColor(Color.argb(100, 0, 0, 0)).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3.0f);
            mPolygon = polygonFlyView.addPolygon(polygonOptions);
            mPolygon.setPoints(latLngs);
            centerMarker.remove();
            // The centre is recomputed as the vertex mean of the new polygon. The rotation handle
            // follows it because drawTurnMarkerPix reads Pt0 and vertex 1.
            addCenterMarker();
            turnMarker.remove();
            drawTurnMarkerPix();
        }
        for (int i = 0; i < markerList.size(); i++) {
            latLngs.set(i, markerList.get(i).getPosition());
        }
        // The branch depends on where vertex 1 lies from vertex 0 on screen (x right, y down). If
        // the two share a pixel row or column, no branch matches and the previous headAngel and
        // headings stay.
        Point first = polygonFlyView.getProjection().toScreenLocation(latLngs.get(0));
        Point second = polygonFlyView.getProjection().toScreenLocation(latLngs.get(1));
        Point thrid = polygonFlyView.getProjection().toScreenLocation(latLngs.get(2));
        // Azimuth from vertex 0 to vertex 1 after gcj02_To_Gps84 on both. Each branch offsets it
        // by multiples of 90; in the first branch an azimuth of 100 gives fore 100, back −80, left
        // 10 and right −170.
        float testDroneAngel = (float) MapUtils.computeAzimuth(TansferUtils.gcj02_To_Gps84(latLngs.get(0).latitude, latLngs.get(0).longitude),
                TansferUtils.gcj02_To_Gps84(latLngs.get(1).latitude, latLngs.get(1).longitude));
        if (first.x < second.x && first.y < second.y) {
            // The first and third branches take headAngel from the pixel vector vertex 1→2, the
            // second and fourth from vertex 1→0.
            headAngel = Math.atan2(thrid.y - second.y, thrid.x - second.x);//2与1纵横坐标差、二维反正切
            foreHeading = (int) testDroneAngel;
            backHeading = (int) testDroneAngel - 180;
            leftHeading = (int) testDroneAngel - 90;
            rightHeading = (int) testDroneAngel - 270;
        } else if (first.x > second.x && first.y < second.y) {
            headAngel = Math.atan2(first.y - second.y, first.x - second.x);
            rightHeading = (int) testDroneAngel - 360;
            leftHeading = (int) testDroneAngel - 180;
            foreHeading = (int) testDroneAngel - 90;
            backHeading = (int) testDroneAngel - 270;
        } else if (first.x > second.x && first.y > second.y) {
            headAngel = Math.atan2(thrid.y - second.y, thrid.x - second.x);
            backHeading = (int) testDroneAngel - 360;
            foreHeading = (int) testDroneAngel - 180;
            leftHeading = (int) testDroneAngel - 270;
            rightHeading = (int) testDroneAngel - 450;
        } else if (first.x < second.x && first.y > second.y) {
            headAngel = Math.atan2(first.y - second.y, first.x - second.x);
            leftHeading = (int) testDroneAngel;
            rightHeading = (int) testDroneAngel - 180;
            foreHeading = (int) testDroneAngel + 90;
            backHeading = (int) testDroneAngel - 90;
        }
        // The route is recomputed only once one has been drawn, so dragging before any view is
        // chosen draws no route.
        if (polyline != null) {
            getDir(polygonFlyView.getDirValue());

        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // On release of the rotation handle or a vertex, the snapshot is cleared so the next
        // latLng2Pix starts empty. A centre drag instead moves all vertices by the handle's
        // offset, then redraws polygon, centre and rotation handle in that order.
        endMarker = marker;
        endLatLng = endMarker.getPosition();
        if (marker.equals(turnMarker)) {
            markerPixList.clear();
            turnMarker.remove();
            drawTurnMarkerPix();
        } else if (marker.equals(centerMarker)) {
            // movePolygon needs Pt0 to still be the pre-drag centre recorded at drag start;
            // addCenterMarker below overwrites it.
            movePolygon(marker);
            centerMarker.remove();
            // drawPolygon must come before addCenterMarker, which averages mPolygon's points. It
            // also empties the route, which getDir below rebuilds.
            drawPolygon();//重绘多边形
            addCenterMarker();
            turnMarker.remove();
            drawTurnMarkerPix();
        } else {
            markerPixList.clear();
        }
        for (int i = 0; i < markerList.size(); i++) {
            latLngs.set(i, markerList.get(i).getPosition());
        }
        // Refreshed before getDir so the oblique views clamp against the released shape.
        xMax = AMapUtils.calculateLineDistance(latLngs.get(0), latLngs.get(1));//0、1两点的distance
        yMax = AMapUtils.calculateLineDistance(latLngs.get(1), latLngs.get(2));
        if (polyline != null) {

            getDir(polygonFlyView.getDirValue());
            //更新说明航线长度
            polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
            //更新说明飞行时间
            polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
            //更新说明拍摄面积
            polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
        }
    }


    /**
     * 计算像素距离
     *
     * @param a
     * @param b
     * @return
     */
    private int calPixDistance(Point a, Point b) {
        // Euclidean distance, truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives
        // 1.
        double ax = a.x;
        double bx = b.x;
        double ay = a.y;
        double by = b.y;
        return (int) Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2));
    }

    /**
     * 余弦定理计算角度
     *
     * @param a
     * @param b
     * @param c
     * @return
     */
    private double turnRadians(Point a, Point b, Point c) {
        // Angle at a between rays a→b and a→c, using pixel distances that calPixDistance has
        // truncated to int. Example: a=(0,0), b=(10,0), c=(0,10) gives t1 = 100+100−200 = 0, so
        // acos(0) = π/2. The truncation can carry the cosine just past ±1 when a, b and c lie on
        // one line, so it is kept within acos's range.
        double t1 = Math.pow(calPixDistance(a, b), 2) + Math.pow(calPixDistance(a, c), 2) - Math.pow(calPixDistance(b, c), 2);
        double t2 = calPixDistance(a, b) * 2 * calPixDistance(a, c);
        return Math.acos(Math.max(-1, Math.min(1, t1 / t2)));
    }

    /**
     * 判断向量旋转方向
     *
     * @param a
     * @param b
     * @param c
     * @return
     */
    private boolean isClockWise(Point a, Point b, Point c) {
        boolean clockWise;
        double ye = c.y - a.y;
        // Divided as double, so that a vertical AB (b.x == a.x) gives ±infinity (NaN with c on AB
        // too) instead of a division by zero; the b.x >= a.x branch then still tells the side.
        double yxy = (double) (b.y - a.y) * (c.x - a.x) / (b.x - a.x);  //直线AB在c.x处相对a的纵坐标差
        // Whether c lies above or below line AB means opposite turn directions depending on
        // whether AB points right or left, so the comparison is inverted when b.x >= a.x.
        if (b.x - a.x >= 0) {
            clockWise = ye > yxy;
            clockWise = !clockWise;
        } else {
            clockWise = ye > yxy;
        }

        return clockWise;
    }

    /**
     * 所有点的经纬度转相对应的屏幕坐标
     */
    private void latLng2Pix() {
        // Appends the vertex pixels rather than replacing them, so markerPixList must be empty
        // first, as onMarkerDragEnd leaves it; Pt0Pix and startPix are overwritten.
        Pt0Pix = polygonFlyView.getProjection().toScreenLocation(Pt0);//多边形中心像素
        startPix = polygonFlyView.getProjection().toScreenLocation(startLatLng); //开始移动点的坐标
        for (int i = 0; i < latLngs.size(); i++) {
            markerPixList.add(polygonFlyView.getProjection().toScreenLocation(latLngs.get(i))); //多边形4个顶点的坐标集合
        }
    }

    /**
     * 计算多边形旋转点的坐标
     *
     * @param markerPixX
     * @param markerPixY
     * @param turnRadians
     * @return
     */
    private Point turnMarkerPix(int markerPixX, int markerPixY, double turnRadians) {
        // Rotates an offset from the centre by turnRadians with the usual 2D rotation. Because
        // screen y grows downward, a positive angle turns clockwise on screen: offset (10, 0)
        // turned by π/2 becomes (0, 10), below the centre.
        int xTurn = (int) (markerPixX * Math.cos(turnRadians) - markerPixY * Math.sin(turnRadians));
        int yTurn = (int) (markerPixY * Math.cos(turnRadians) + markerPixX * Math.sin(turnRadians));
        return new Point(xTurn, yTurn);
    }

    /**
     * 旋转多边形
     */
    private void turnPolygon() {
        // The angle at the centre between where the handle was grabbed and where it is now, with
        // its sign from isClockWise. Each vertex is turned from its drag-start pixel, so the total
        // sweep is applied once rather than added up per step. The centre and rotation handle are
        // not redrawn here.
        double turnRadians = turnRadians(Pt0Pix, startPix, endPix);
        if (isClockWise(Pt0Pix, startPix, endPix)) {
            turnRadians = -turnRadians;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < markerPixList.size(); i++) {
            Point tempTurnIni = turnMarkerPix(markerPixList.get(i).x - Pt0Pix.x, markerPixList.get(i).y - Pt0Pix.y, turnRadians);
            Point tempTurn = new Point(tempTurnIni.x + Pt0Pix.x, tempTurnIni.y + Pt0Pix.y);
            LatLng tempLatLng = polygonFlyView.getProjection().fromScreenLocation(tempTurn);
            latLngs.add(tempLatLng);
            MarkerOptions markerOption = new MarkerOptions().position(tempLatLng).draggable(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
            markerList.get(i).remove();
            markerList.set(i, polygonFlyView.drawMarker(markerOption));
        }
        mPolygon.remove();
        PolygonOptions polygonOptions = new PolygonOptions().fillColor(Color.argb(100, 0, 0, 0)).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3.0f);
        mPolygon = polygonFlyView.addPolygon(polygonOptions);
        mPolygon.setPoints(latLngs);
    }

    /**
     * 注册 航点执行监听
     *
     * @param waypointMissionOperatorListener
     */
    @Override
    public void addWayPointListener(WaypointMissionOperatorListener waypointMissionOperatorListener) {
        // Registration is skipped when the SDK has no mission control yet or the listener is null.
        if (getWaypointMissionOperator() != null) {
            if (waypointMissionOperatorListener != null){
                getWaypointMissionOperator().addListener(waypointMissionOperatorListener); //添加监听
            }
        }
    }

    @Override
    public void removeWayPointListener(WaypointMissionOperatorListener waypointMissionOperatorListener) {
        getWaypointMissionOperator().removeListener(waypointMissionOperatorListener);
    }

    /**
     * 获取航点控制器
     *
     * @return
     */
    private WaypointMissionOperator getWaypointMissionOperator() {
        // The operator is cached after the first successful lookup; until mission control exists
        // this returns null.
        if (DJISDKManager.getInstance().getMissionControl() == null) {
            return null;
        } else if (waypointMissionOperator == null) {
            waypointMissionOperator = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
        }
        return waypointMissionOperator;
    }

    @Override
    public void initDraw(double initDistance) {
        // Builds a square with a half-width of initDistance degrees in latitude and longitude
        // around Pt0, so initDistance 0.001 puts the corners 0.001 from the centre on each axis.
        // markerList is appended to, so it is expected to be empty, as clearMarker leaves it.
        if (centerMarker == null) {
            // The first draw centres on the phone (the view's position, which a failed fix takes
            // from the cached one). Later calls keep the current centre handle's position.
            Pt0 = polygonFlyView.getPhoneLocation();
        } else {
            Pt0 = centerMarker.getPosition();
        }
        latLngs = new ArrayList<>();
        latLngs.add(new LatLng(Pt0.latitude - initDistance, Pt0.longitude - initDistance));
        latLngs.add(new LatLng(Pt0.latitude - initDistance, Pt0.longitude + initDistance));
        latLngs.add(new LatLng(Pt0.latitude + initDistance, Pt0.longitude + initDistance));
        latLngs.add(new LatLng(Pt0.latitude + initDistance, Pt0.longitude - initDistance));
        xMax = AMapUtils.calculateLineDistance(latLngs.get(0), latLngs.get(1)); //计算测地线距离
        yMax = AMapUtils.calculateLineDistance(latLngs.get(1), latLngs.get(2));
        for (int i = 0; i < latLngs.size(); i++) {
            LatLng latlng = latLngs.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1)).anchor(0.5f, 0.5f);
            markerList.add(polygonFlyView.drawMarker(markerOption));
        }
        PolygonOptions polygonOptions = new PolygonOptions().addAll(latLngs).fillColor(Color.argb(100, 0, 0, 0)).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3.0f);
        mPolygon = polygonFlyView.addPolygon(polygonOptions);
        // addCenterMarker runs first because drawTurnMarkerPix reads the Pt0 it sets, together
        // with vertex 1's marker.
        addCenterMarker(); //画多边形中心
        drawTurnMarkerPix();//画旋转点
    }

    /**
     * 像素计算后创建旋转点
     */
    private void drawTurnMarkerPix() {
        // Places the handle at vertex 1's screen offset from the centre, turned 45°
        // counter-clockwise on screen and at the same distance. For the fresh square, vertex 1 is
        // bottom-right of the centre, so the handle lands directly to the right of it.
        int centerX = polygonFlyView.getProjection().toScreenLocation(Pt0).x;//当前中心像素
        int centerY = polygonFlyView.getProjection().toScreenLocation(Pt0).y;
        int oneX = polygonFlyView.getProjection().toScreenLocation(markerList.get(1).getPosition()).x;
        int oneY = polygonFlyView.getProjection().toScreenLocation(markerList.get(1).getPosition()).y;
        int turnX = (int) ((oneX - centerX) * Math.cos(toRadians(45)) + (oneY - centerY) * Math.sin(toRadians(45)) + centerX);
        int turnY = (int) ((oneY - centerY) * Math.cos(toRadians(45)) - (oneX - centerX) * Math.sin(toRadians(45)) + centerY);
        LatLng turn = polygonFlyView.getProjection().fromScreenLocation(new Point(turnX, turnY));
        MarkerOptions turnMarkerOption = new MarkerOptions();
        turnMarkerOption.position(turn).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1)).anchor(0.5f, 0.5f);
        turnMarker = polygonFlyView.drawMarker(turnMarkerOption);
    }
    /**
     * 创建多边形中心点
     */
    @Override
    public void addCenterMarker() {
        // Arithmetic mean of the vertices' latitudes and longitudes, not an area centroid; for the
        // square from initDraw it equals Pt0. Pt0 is overwritten here, and scaling, turnPolygon
        // and drawTurnMarkerPix then use it.
        double lat = 0;
        double lon = 0;
        int j = mPolygon.getPoints().size();
        for (int i = 0; i < j; i++) {
            lat = lat + mPolygon.getPoints().get(i).latitude;
            lon = lon + mPolygon.getPoints().get(i).longitude;
        }
        LatLng poCenter = new LatLng(lat / j, lon / j);//中心点为所有顶点经纬度的均值
        Pt0 = poCenter;
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(poCenter);
        markerOption.draggable(true);
        markerOption.anchor(0.5f, 0.5f);
        markerOption.zIndex(9);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
        centerMarker = polygonFlyView.drawMarker(markerOption);
    }

    /**
     * 根据顶点标记重绘多边形
     */
    @Override
    public void drawPolygon() {
        // Besides redrawing the outline from markerList, this empties lwaypointList and removes
        // the mid and waypoint markers, so each view method calls it before calWaypoint. The route
        // polylines are left for drawLineWithTarget to replace.
        if (mPolygon != null) {
            mPolygon.remove();
        }
        removeMidMarkers();//删除中间标记
        removeWayMarkers();//删除航点标记
        lwaypointList.clear();//清空航点
        for (int i = 0; i < markerList.size(); i++) { //多边形四个顶点
            latLngs.set(i, markerList.get(i).getPosition());
        }
        PolygonOptions polygonOptions = new PolygonOptions().fillColor(Color.argb(100, 0, 0, 0)).strokeColor(Color.rgb(1, 159, 85)).strokeWidth(3.0f);
        mPolygon = polygonFlyView.addPolygon(polygonOptions);
        mPolygon.setPoints(latLngs);
        polygonFlyView.invalidate();
    }

    /**
     * 删除中间点标记
     */
    private void removeMidMarkers() {
        for (int i = 0; i <= mMidMarkerList.size() - 1; i++) {
            mMidMarkerList.get(i).remove();
        }
        mMidMarkerList.clear();
    }

    /**
     * 删除航点标记
     */
    private void removeWayMarkers() {
        for (int i = 0; i <= wayMarkerList.size() - 1; i++) {
            wayMarkerList.get(i).remove();
        }
        wayMarkerList.clear();
    }

    /**
     * 移动矩形
     *
     * @param marker
     */
    private void movePolygon(Marker marker) {
        // Moves every vertex by the centre handle's displacement in degrees (dx is latitude, dy
        // longitude), so a handle dragged 0.0002 north moves each vertex 0.0002 north.
        double dx = marker.getPosition().latitude - Pt0.latitude;
        double dy = marker.getPosition().longitude - Pt0.longitude;
        for (int i = 0; i < markerList.size(); i++) {
            double px = markerList.get(i).getPosition().latitude + dx;
            double py = markerList.get(i).getPosition().longitude + dy;
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(px, py));
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
            Marker MPomarker = polygonFlyView.drawMarker(markerOption);
            markerList.get(i).remove();
            markerList.set(i, MPomarker);
        }
    }

    /**
     * 计算航点
     */
    @Override
    public void calWaypoint() {
        // Callers read the route from lwaypointList, the list handed to the constructor here
        // together with the polygon, angle, slope and caLineGap. The list getLwaypointList returns
        // is not kept.
        CalWayPointUtils calWayPointUtils = new CalWayPointUtils(mPolygon, headAngel, slope, caLineGap, lwaypointList);
        calWayPointUtils.getLwaypointList();
    }

    /**
     * 画线
     *
     * @param waypointList
     */
    private void drawLine(List<LatLng> waypointList) {
        if (polyline != null) {
            polyline.remove();
        }
        PolylineOptions polylineOptions = new PolylineOptions().addAll(waypointList).width(5.0f).color(Color.rgb(0x9F, 0xCA, 0x3D));
        polyline = polygonFlyView.drawLine(polylineOptions);
    }

    private void drawLineWithTarget(List<LatLng> waypointList, int target){
        // Splits the route at target. Indices 0 to target−1 go into the solid completed line and
        // target−1 onward into the dotted one, so the two lines share a point. With 10 waypoints
        // and target 4 that gives 0–3 and 3–9, with the start icon on index 3.
        if (startingMarker!=null)
            startingMarker.remove();

        MarkerOptions startingMarkerOptions = new MarkerOptions();

        List<LatLng> completedLatLngs = waypointList.subList(0, target);
        List<LatLng> unCompleteLatLngs = null;

        // With target 0 an empty route (none chosen yet, or an area narrower than one line gap)
        // gets no start marker.
        if (target==0) {
            unCompleteLatLngs = waypointList.subList(target, waypointList.size());
            if (!waypointList.isEmpty()) {
                startingMarkerOptions.position(waypointList.get(0)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.start1));
                startingMarker = polygonFlyView.drawMarker(startingMarkerOptions);
            }

        }else {
            unCompleteLatLngs = waypointList.subList(target - 1, waypointList.size());
            startingMarkerOptions.position(waypointList.get(target-1)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.start1));
            startingMarker = polygonFlyView.drawMarker(startingMarkerOptions);

        }

        if (polyline!=null)
            polyline.remove();

        if (completedPolyline!=null)
            completedPolyline.remove();


        PolylineOptions completeOptions = new PolylineOptions().addAll(completedLatLngs).width(7.0f).color(Color.rgb(0xFD, 0x8F, 0x1E));
        completedPolyline = polygonFlyView.drawLine(completeOptions);

        PolylineOptions unCompleteOptions = new PolylineOptions().addAll(unCompleteLatLngs).width(5.0f).color(Color.rgb(0x9F, 0xCA, 0x3D)).setDottedLine(true);
        polyline = polygonFlyView.drawLine(unCompleteOptions);
    }


    /**
     * 获取航向
     *
     * @param dir
     */
    @Override
    public void getDir(int dir) {
        // Values 1 to 5 select the down, fore, back, left and right views; any other value changes
        // nothing.
        switch (dir) {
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
        }
    }

    /**
     * 下视
     */
    @Override
    public void downSight() {
        // Straight-down view. Lines are spaced by caLineGap, and when calWaypoint returns points,
        // one extra pass is added beyond each end: route A, B, C, D becomes B+o, A+o, A, B, C, D,
        // D−o, C−o, where o is dy in latitude and −dx in longitude.
        slope = Math.abs(Math.tan(headAngel));
        // Example: a line gap of 50 with headAngel 0 gives 50/111000, about 0.00045; at headAngel
        // π/3 the cosine is 0.5, which doubles it.
        caLineGap = getLineGap() / (111000.0 * Math.abs(Math.cos(headAngel)));
        double dy = (getLineGap() * Math.abs(Math.cos(headAngel))) / 111000.0;
        // dy and dx split one line gap between latitude (cosine) and longitude (sine) according to
        // the line angle.
        double dx = (getLineGap() * Math.abs(Math.sin(headAngel))) / 111000.0;
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();

        if (lwaypointList.size()>0) {

            LatLng left = new LatLng(lwaypointList.get(1).latitude + dy, lwaypointList.get(1).longitude - dx);
            lwaypointList.add(0, left);

            LatLng right = new LatLng(lwaypointList.get(1).latitude + dy, lwaypointList.get(1).longitude - dx);
            lwaypointList.add(1, right);

            int s = lwaypointList.size() - 1;
            LatLng aterLeft = new LatLng(lwaypointList.get(s).latitude - dy, lwaypointList.get(s).longitude + dx);
            lwaypointList.add(aterLeft);

            LatLng afterRight = new LatLng(lwaypointList.get(s - 1).latitude - dy, lwaypointList.get(s - 1).longitude + dx);
            lwaypointList.add(afterRight);
        }
        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * −45 gives −π/4. The views take |tan| of the result, so the sign of the pitch does not change
     * the size of the shift.
     */
    private double toRadians(float angle) {
        return Math.PI * angle / 180.0;
    }

    /**
     * 前视
     */
    @Override
    public void foreSight() {
        // Oblique forward view. The whole route from calWaypoint is moved by slantGap =
        // altitude·|tan(pitch)|, +dy in latitude and −dx in longitude, and droneHeading becomes
        // foreHeading.
        slope = Math.abs(Math.tan(headAngel));
        float slantGap = (float) ((altitude) * Math.abs(Math.tan(toRadians(rotate_pitch))));
        if (slantGap > yMax) {
            // Example: altitude 100 and pitch −45 give 100, which is cut to yMax if edge 1–2 is
            // only 80 long.
            slantGap = yMax;
        }
        List<LatLng> list = new ArrayList<>();
        droneHeading = foreHeading;
        caLineGap = getLineGap() / (Math.abs(Math.cos(headAngel)) * 111000.0);
        double dy = (slantGap * Math.abs(Math.cos(headAngel))) / 111000.0;
        double dx = (slantGap * Math.abs(Math.sin(headAngel))) / 111000.0;
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        for (int i = 0; i < lwaypointList.size(); i++) {
            list.add(new LatLng(lwaypointList.get(i).latitude + dy, lwaypointList.get(i).longitude - dx));
        }
        lwaypointList.clear();
        // lwaypointList now refers to the shifted list after the old one was cleared; the next
        // CalWayPointUtils gets whichever list the field holds at that call.
        lwaypointList = list;

        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 后视
     */
    @Override
    public void backSight() {
        // Mirror of foreSight: the same shift size, but −dy in latitude and +dx in longitude, with
        // backHeading.
        droneHeading = backHeading;
        float slantGap = (float) ((altitude) * Math.abs(Math.tan(toRadians(rotate_pitch))));
        if (slantGap > yMax) {
            slantGap = yMax;
        }
        List<LatLng> list = new ArrayList<>();
        caLineGap = getLineGap() / (Math.abs(Math.cos(headAngel)) * 111000.0);
        double dy = (slantGap * Math.abs(Math.cos(headAngel))) / 111000.0;
        double dx = (slantGap * Math.abs(Math.sin(headAngel))) / 111000.0;
        slope = Math.abs(Math.tan(headAngel));
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        for (int i = 0; i < lwaypointList.size(); i++) {
            list.add(new LatLng(lwaypointList.get(i).latitude - dy, lwaypointList.get(i).longitude + dx));
        }
        lwaypointList.clear();
        lwaypointList = list;

        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");

    }

    /**
     * 左视
     */
    @Override
    public void leftSight() {
        // Lines run at right angles to the other views: slope becomes −1/|tan(headAngel)| and b
        // its arctangent, which lies in (−π/2, 0). With headAngel π/4, slope is −1 and b is −π/4,
        // so caLineGap uses |cos b| ≈ 0.707; at the default 0.001, slope is about −1000 and b is
        // close to −π/2.
        slope = -1 / Math.abs(Math.tan(headAngel));
        double b = Math.atan(slope);
        droneHeading = leftHeading;
        float slantGap = (float) (altitude * Math.abs(Math.tan(toRadians(rotate_pitch))));
        // The shift here is capped at xMax (edge 0–1) instead of yMax.
        if (slantGap > xMax) {
            slantGap = xMax;
        }
        List<LatLng> list = new ArrayList<>();
        caLineGap = getLineGap() / (111000.0 * Math.abs(Math.cos(b)));
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        double dy = (slantGap * Math.abs(Math.cos(b))) / 111000.0;
        double dx = (slantGap * Math.abs(Math.sin(b))) / 111000.0;
        for (int i = 0; i < lwaypointList.size(); i++) {
            // Every point moves by −dy in latitude and −dx in longitude; rightSight moves by +dy
            // and +dx.
            list.add(new LatLng(lwaypointList.get(i).latitude - dy, lwaypointList.get(i).longitude - dx));
        }
        lwaypointList.clear();
        lwaypointList = list;

        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }

    /**
     * 右视
     */
    @Override
    public void rightSight() {
        // Same as leftSight, but with rightHeading and the shift added to both latitude and
        // longitude.
        slope = -1 / Math.abs(Math.tan(headAngel));
        double b = Math.atan(slope);
        droneHeading = rightHeading;
        float slantGap = (float) (altitude * Math.abs(Math.tan(toRadians(rotate_pitch))));
        if (slantGap > xMax) {
            slantGap = xMax;
        }
        List<LatLng> list = new ArrayList<>();
        caLineGap = getLineGap() / (111000.0 * Math.abs(Math.cos(b)));
        lwaypointList.clear();
        drawPolygon();
        calWaypoint();
        double dy = (slantGap * Math.abs(Math.cos(b))) / 111000.0;
        double dx = (slantGap * Math.abs(Math.sin(b))) / 111000.0;
        for (int i = 0; i < lwaypointList.size(); i++) {
            list.add(new LatLng(lwaypointList.get(i).latitude + dy, lwaypointList.get(i).longitude + dx));
        }
        lwaypointList.clear();
        lwaypointList = list;
        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());
        drawLineWithTarget(lwaypointList, mission_complete_target);
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis) + "");
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed) + "");
        polygonFlyView.updateFlyArea(MapUtils.calPolygonArea(mPolygon) + "");
    }


    /**
     * 配置飞控
     */
    private void configFlightController() {
        // Sends the home point, go-home height, connection-loss behaviour and the two battery
        // thresholds (30 and 15) one after another without waiting. Only the last call has a
        // result handler: if that write succeeds and the aircraft is already below the serious
        // threshold, it starts going home at once.
        if (DroneUtils.isFlightControllerAvailable()) {
            if ( null == flightController) {
                flightController = DroneUtils.getFlightController();//获取飞控模块
            }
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
            flightController.setConnectionFailSafeBehavior(ConnectionFailSafeBehavior.GO_HOME, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            flightController.setLowBatteryWarningThreshold(30, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
            flightController.setSeriousLowBatteryWarningThreshold(15, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null && flightController.getState().isLowerThanSeriousBatteryWarningThreshold()) {
                        flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                            @Override
                            public void onResult(DJIError djiError) {

                            }
                        });
                    }
                }
            });
        } else {
            ToastUtils.setResultToToast("无人机飞控未连接，请尝试重新连接无人机");
        }
    }

    /**
     * 设置可用则添加回调
     */
    @Override
    public void initFlightController() {
        // Every state update moves both home and drone coordinates to the aircraft's position,
        // converts the compass heading with setAngel and redraws the drone marker. Nothing is
        // registered when no flight controller is available.
        if (DroneUtils.isFlightControllerAvailable()) {
            if (null == flightController) {
                flightController = DroneUtils.getFlightController();//获取飞控模块
            }
            flightController.setStateCallback(new FlightControllerState.Callback() {
                @Override
                public void onUpdate(FlightControllerState djiFlightControllerCurrentState) {
                    homeLocationLat = droneLocationLat = djiFlightControllerCurrentState.getAircraftLocation().getLatitude();
                    homeLocationLng = droneLocationLng = djiFlightControllerCurrentState.getAircraftLocation().getLongitude();
                    rotateAngel = flightController.getCompass().getHeading();
                    isFlying = djiFlightControllerCurrentState.isFlying();
                    setAngel();
                    updateDroneLocation();//更新无人机位置
                }
            });
        }
    }

    /**
     * 加载任务
     */
    private void loadMission() {

        // configWayPointMission must run before build so the builder holds the current waypoints.
        // Home and battery settings are sent only while isFlying is false.
        if (!isFlying) {
            configFlightController();
        }

        configWayPointMission();
        getWaypointMissionOperator().loadMission(waypointMissionBuilder.build());//加载航点
    }

    /**
     * 上传航点信息
     */
    @Override
    public void uploadMission() {
        loadMission();

        // The view direction is saved before the upload result arrives. Upload progress comes
        // through onUploadUpdate; this callback only handles failure.
        polygonFlyView.putSharedPreference("polygon_mission_current_line",polygonFlyView.getDirValue());
        getWaypointMissionOperator().uploadMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(final DJIError djiError) {
                // One retry on failure; the failure and the retry's own error are shown.
                if (djiError != null) {
                    ToastUtils.setResultToToast(djiError.getDescription());
                    getWaypointMissionOperator().retryUploadMission(new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError retryError) {
                            if (retryError != null) {
                                ToastUtils.setResultToToast(retryError.getDescription());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 开始任务
     */
    @Override
    public void startMission() {
        // Gimbal, camera and remote-controller settings are requested asynchronously, and
        // startMission is sent right after without waiting for their results.
        configDronePra();
        getWaypointMissionOperator().startMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    ToastUtils.setResultToToast("任务开始：" + djiError.getDescription());
                } else {
                    ToastUtils.setResultToToast("任务开始");
                }
            }
        });
    }

    /**
     * 结束任务
     */
    @Override
    public void stopMission() {
        getWaypointMissionOperator().stopMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务结束" : "任务结束:" + djiError.getDescription());
            }
        });
    }

    /**
     * 暂停任务
     */
    @Override
    public void pauseMission() {
        getWaypointMissionOperator().pauseMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务暂停" : "任务暂停:" + djiError.getDescription());
            }
        });
    }

    /**
     * 继续任务
     */
    @Override
    public void resumeMission() {
        getWaypointMissionOperator().resumeMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务继续" : "任务继续:" + djiError.getDescription());
            }
        });
    }

    /**
     * 开始返航
     */
    @Override
    public void startGoHome() {
        // Sent only when DroneUtils reports a flight controller; the result is ignored.
        if (DroneUtils.isFlightControllerAvailable()) {
            flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {

                }
            });
        }
    }

    /**
     * 接受任务开始前的参数
     *
     * @param missionParameter
     */
    @Override
    public void getParameter(Map<Object, Object> missionParameter) {
        //读取云台俯仰角、航高、返航高度、速度、航向重叠、航线重叠、结束动作、照片比例、照片格式、任务完成比例
        rotate_pitch = (Float) missionParameter.get("rotate_pitch");
        altitude = (Float) missionParameter.get("altitude");
        after_altitude = (Float) missionParameter.get("after_altitude");
        mSpeed = (Float) missionParameter.get("mSpeed");
        heading_overlap = (Float) missionParameter.get("heading_overlap") / 100;
        line_overlap = (Float) missionParameter.get("line_overlap") / 100;
        finishedAction = (WaypointMissionFinishedAction) missionParameter.get("finishedAction");
        photoAspectRatio = (SettingsDefinitions.PhotoAspectRatio) missionParameter.get("photoAspectRatio");
        // photoUtils is rebuilt after altitude, speed and overlaps are set, and before
        // configCamera reads the photo interval from it.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
        photoFileFormat = (SettingsDefinitions.PhotoFileFormat) missionParameter.get("photoFileFormat");
        mission_complete_percent = (Float) missionParameter.get("mission_complete_percent");
        // mission_complete_percent is a fraction, truncated to a waypoint index. Example: 0.5 of
        // 37 waypoints gives 18. This is computed from the route present at the time of the call;
        // each view method computes it again for the route it draws.
        mission_complete_target = (int) (mission_complete_percent * lwaypointList.size());

        configCamera();
    }

    /**
     * 配置云台
     */
    private void configGimbal() {
        // View 1 points the gimbal straight down at −90°; every other view uses rotate_pitch.
        // Nothing is sent without a gimbal module.
        if (DroneUtils.isGimbalModuleAvailable()) {
            if (polygonFlyView.getDirValue() == 1) {
                GimbalUtils.rotateGimbalByPitch(RotationMode.ABSOLUTE_ANGLE, -90f);
            } else {
                GimbalUtils.rotateGimbalByPitch(RotationMode.ABSOLUTE_ANGLE, rotate_pitch);
            }
        }
    }



    /**
     * 相机拍照数据
     */
    private void configCamera() {
        // Only copies the interval; the camera itself is configured in configShootSetting when the
        // mission starts.
        photo_interval = photoUtils.getPhoto_interval();
    }

    /**
     * 配置相机拍照设置
     */
    private void configShootSetting() {
        // The camera instance is cached after the first lookup. Format and aspect ratio come from
        // getParameter, and a failure is only shown as a toast.
        if (DroneUtils.isCameraModuleAvailable()) {
            if (null == camera) {
                camera = DroneUtils.getCameraInstance();//获取相机模块
            }
            camera.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.INTERVAL, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        ToastUtils.setResultToToast("设置拍照模式：" + djiError.getDescription());
                    }
                }
            });//设置拍摄模式（当此值设置为SettingsDefinitions.ShootPhotoMode.INTERVAL时，相机将以当前配置的拍照间隔时间进行定时连续拍照）
            camera.setPhotoFileFormat(photoFileFormat, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        ToastUtils.setResultToToast("设置照片格式" + djiError.getDescription());
                    }
                }
            });//设置照片文件格式
            camera.setPhotoAspectRatio(photoAspectRatio, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        ToastUtils.setResultToToast("设置照片大小" + djiError.getDescription());
                    }
                }
            });//设置照片宽高比
            camera.setSystemStateCallback(new SystemState.Callback() {
                @Override
                public void onUpdate(SystemState systemState) {
                    isShootingIntervalPhoto = systemState.isShootingIntervalPhoto();
                }
            });
        }
    }


    /**
     * 航点设置
     */
    private void configWayPointMission() {

        // Starts at mission_complete_target so a resumed mission skips points already flown: 20
        // route points with target 5 give waypoints 5 to 19, a count of 15. Each point goes
        // through gcj02_To_Gps84 and gets the same altitude, droneHeading and photo interval.
        if (waypointMissionBuilder == null) {
            waypointMissionBuilder = new WaypointMission.Builder();
        }

        if (waypointlist != null) {
            waypointlist.clear();
        }
        for (int i = mission_complete_target; i < lwaypointList.size(); i++) {
            LatLng m_lwaypoint = TansferUtils.gcj02_To_Gps84(lwaypointList.get(i).latitude, lwaypointList.get(i).longitude);
            Waypoint mWaypoint = new Waypoint(m_lwaypoint.latitude, m_lwaypoint.longitude, altitude);
            mWaypoint.heading = droneHeading;
            mWaypoint.shootPhotoTimeInterval=photo_interval;

            waypointlist.add(mWaypoint);

        }

        waypointMissionBuilder.waypointList(waypointlist).waypointCount(waypointlist.size());
        // View 1 flies with AUTO heading, so the per-waypoint heading is not applied. The other
        // views use headingMode, USING_WAYPOINT_HEADING, so droneHeading on each waypoint applies.
        if (polygonFlyView.getDirValue() == 1) { //下视
            waypointMissionBuilder.finishedAction(finishedAction)
                    .autoFlightSpeed(mSpeed)
                    .maxFlightSpeed(mSpeed)
                    .headingMode(WaypointMissionHeadingMode.AUTO)
                    .gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY)
                    .flightPathMode(WaypointMissionFlightPathMode.NORMAL);
        } else {
            waypointMissionBuilder.finishedAction(finishedAction)
                    .autoFlightSpeed(mSpeed)
                    .maxFlightSpeed(mSpeed)
                    .headingMode(headingMode)
                    .gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY)
                    .flightPathMode(WaypointMissionFlightPathMode.NORMAL);
        }
    }


    /**
     * 遥控返航键设置为暂停任务
     */
    private void configRC2Pause() {
        // Installs a hardware callback that pauses the mission whenever the go-home button reports
        // a click; configRC2Null removes it when the mission finishes.
        if (DroneUtils.isRemoteControllerAvailable()) {
            remoteController = DroneUtils.getAircraftInstance().getRemoteController();
            remoteController.setHardwareStateCallback(new HardwareState.HardwareStateCallback() {
                @Override
                public void onUpdate(HardwareState hardwareState) {
                    if (hardwareState.getGoHomeButton().isClicked()){
                        pauseMission();

                    }
                }
            });
        }

    }
    /**
     * 遥控返航功能置空
     */
    private void configRC2Null() {
        if (DroneUtils.isRemoteControllerAvailable()) {
            remoteController = DroneUtils.getAircraftInstance().getRemoteController();

            remoteController.setHardwareStateCallback(null);

        }

    }

    /**
     * 配置相机等
     */
    private void configDronePra() {
        //配置云台、相机、遥控器
        configGimbal();
        configShootSetting();
        configRC2Pause();

    }



    private void updateDroneLocation() {
        // The aircraft coordinates go through transformFromWGSToGCJ before the view draws them
        // together with rotateAngel.
        LatLng dronePos = TansferUtils.transformFromWGSToGCJ(new LatLng(droneLocationLat, droneLocationLng));
        polygonFlyView.addDroneMarker(dronePos, rotateAngel);
    }

    private void setAngel() {
        // Example: a compass heading of −30 becomes 30, and 30 becomes 330, so the result is the
        // reading negated modulo 360.
        if (rotateAngel < 0) {
            rotateAngel = Math.abs(rotateAngel);
        } else {
            rotateAngel = 360 - Math.abs(rotateAngel);
        }
    }

    @Override
    public double getLineGap() {
        // Delegates to the current photoUtils, so the gap changes once getParameter or
        // reloadMission builds a new one.
        return photoUtils.getLineGap();
    }

    /**
     * 生成航点实体
     * @param missionId
     * @return
     */
    private List<PolygonWayPointEntity> generateWayPointEntities(long missionId) {

        // Stores the waypoints as uploaded, so a mission saved after a partial run keeps only the
        // points from mission_complete_target on, in converted coordinates. order counts from 0,
        // and every entity gets the same altitude, droneHeading and interval.
        List<PolygonWayPointEntity> entities = new ArrayList<>();
        int index = 0;
        for (Waypoint waypoint : waypointlist) {
            PolygonWayPointEntity entity = new PolygonWayPointEntity();
            entity.setAltitude(altitude);
            entity.setHeading(droneHeading);
            entity.setLatitude(waypoint.coordinate.getLatitude());
            entity.setLongitude(waypoint.coordinate.getLongitude());
            entity.setOrder(index++);
            entity.setShootInterval(photo_interval);

            entity.setPolygonMissionId(missionId);

            entities.add(entity);
        }
        return entities;
    }

    private List<PolygonVerEntity> generateVerEntity(long missionId) {
        // Vertices are stored in polygon order in map coordinates, unconverted, so reMarker can
        // redraw them directly.
        List<PolygonVerEntity> entities = new ArrayList<>();
        int index = 0;
        verList.clear();
        verList=mPolygon.getPoints();
        for (LatLng verpoint : verList) {
            PolygonVerEntity entity = new PolygonVerEntity();
            entity.setLatitude(verpoint.latitude);
            entity.setLongitude(verpoint.longitude);
            entity.setOrder(index++);
            entity.setPolygonMissionId(missionId);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * 生成任务实体
     * @param taskName
     * @return
     */
    private PolygonMissionEntity generateMissionEntity(String taskName) {
        // headAngel and the four headings are saved so a reloaded mission keeps its route
        // orientation without a new drag.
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
        entity.setHeadAngel(headAngel);
        entity.setForeHeading(foreHeading);
        entity.setBackHeading(backHeading);
        entity.setLeftHeading(leftHeading);
        entity.setRightHeading(rightHeading);
        entity.setRightHeading(rightHeading);
        entity.setIsMultiLine(true);
        return entity;
    }

    private void saveMission(final String taskName, final boolean saveOnly) {
        // configWayPointMission first brings waypointlist up to date. Inside one transaction the
        // task's old waypoints and vertices are deleted, then the mission and its children are
        // inserted under the new mission id.
        configWayPointMission();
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

        // The success toast appears only when saving is the whole operation.
        if (saveOnly) {
            ToastUtils.setResultToToast("任务保存成功");
        }
    }

    @Override
    public void saveMissionThread(final String taskName, final boolean saveOnly) {
        // Runs saveMission on a new thread for each call, so the waypoint rebuild and database
        // writes run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveMission(taskName, saveOnly);
            }
        }).start();
    }

    @Override
    public void clearMarker() {
        // Removes the vertex, centre, rotation and start markers, the mid markers, the polygon and
        // both polylines, and empties waypointlist here and in the shared builder. lwaypointList
        // is left for drawPolygon to clear, and centerMarker keeps its reference, so a following
        // initDraw takes its else branch and centres on it.
        headAngel = 0.001;
        waypointlist.clear();

        if (markerList.size() > 0) {
            for (int i = 0; i < markerList.size(); i++) {
                markerList.get(i).remove();
            }
        }
        if (polyline != null) {
            polyline.remove();
        }
        if (completedPolyline != null) {
            completedPolyline.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }
        // mPolygon and turnMarker are null until initDraw or reloadMission has run.
        if (mPolygon != null) {
            mPolygon.remove();
        }
        removeMidMarkers();
        markerList.clear();
        if (turnMarker != null) {
            turnMarker.remove();
        }

        if (startingMarker != null) {
            startingMarker.remove();
        }

        if (waypointMissionBuilder != null) {
            waypointMissionBuilder.waypointList(waypointlist);
        }

    }

    /**
     * Order matters here. Vertices are drawn and the polygon rebuilt before addCenterMarker
     * averages it. Stored waypoints are converted with transform2Mars for the map, while the DJI
     * Waypoints keep the stored coordinates. drawTurnMarkerPix runs last because it needs Pt0 and
     * vertex 1.
     */
    @Override
    public PolygonMissionEntity reloadMission(String taskName) {  //加载之前的任务信息
        //清空原有航点和顶点
        if (lwaypointList!=null)
            lwaypointList.clear();
        if (verList!=null)
            verList.clear();
        clearMarker();


        PolygonMissionEntity missionEntity = polygonMissionDaoTool.getOneByTaskName(taskName);
        List<PolygonWayPointEntity> wayPointEntities = missionEntity.getWayPointList();
        List<PolygonVerEntity> verEntities= missionEntity.getPolygonVerList();

        // Resume index read from preferences under the task name, which onExecutionUpdate writes
        // under getMissionName().
        mission_complete_target=target=getWaypointIdex(taskName);
        // The same point as a fraction, so that a view drawn again later keeps it. It is taken one
        // float step up, so that truncating it times the size gives target back (13 of 22 would
        // give 12 otherwise).
        mission_complete_percent = Math.nextUp((float) target / wayPointEntities.size());
        //获取顶点
        for (int v = 0; v < verEntities.size(); v++) {
            LatLng lastVer= new LatLng(verEntities.get(v).getLatitude(), verEntities.get(v).getLongitude());
            verList.add(lastVer);
        }

        reMarker();//重构顶点
        drawPolygon();//绘制多边形
        // Integer percent: target 3 of 12 waypoints gives 25; a mission saved without a route gives 0.
        polygonFlyView.updateMissionCompletePercent(wayPointEntities.isEmpty() ? 0 : target * 100/wayPointEntities.size());
        for (int i=0;i<wayPointEntities.size();i++){
            LatLng last = GPSTranslateGuide.transform2Mars(wayPointEntities.get(i).getLatitude(), wayPointEntities.get(i).getLongitude());
            lwaypointList.add(last);
            Waypoint waypoint = new Waypoint(wayPointEntities.get(i).getLatitude(), wayPointEntities.get(i).getLongitude(), wayPointEntities.get(i).getAltitude());
            // generateWayPointEntities gives every saved entity the same heading, so the last one
            // sets droneHeading for the whole mission.
            droneHeading = wayPointEntities.get(i).getHeading();
            waypointlist.add(waypoint);
        }

        // mSpeed is restored before the flight-time figure below uses it.
        mSpeed = missionEntity.getSpeed();
        polygonFlyView.updateLineDis(MapUtils.calLineDis(lwaypointList, sumLineDis)+""); //更新航线说明长度
        polygonFlyView.updateFlyTime(MapUtils.getFlyTime(MapUtils.calLineDis(lwaypointList, sumLineDis), mSpeed)+""); //更新飞行时间

        photo_interval = missionEntity.getShootInterval();
        altitude = missionEntity.getAltitude();
        headAngel=missionEntity.getHeadAngel();

        foreHeading =missionEntity.getForeHeading();
        backHeading = missionEntity.getBackHeading();
        leftHeading =missionEntity.getLeftHeading();
        rightHeading =missionEntity.getRightHeading();

        heading_overlap = missionEntity.getHeadingOverlap();
        line_overlap = missionEntity.getLineOverlap();
        rotate_pitch = missionEntity.getRotatePitch();
        // Rebuilt only after altitude, speed and overlaps are restored, so getLineGap matches the
        // saved mission.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);

        addCenterMarker();
        // The restored route is split at the stored resume index, the same index
        // configWayPointMission starts from.
        drawLineWithTarget(lwaypointList, target);
        polygonFlyView.setRadioChecked(missionEntity.getLineType());
        drawTurnMarkerPix();
        return missionEntity;
    }


    /*
    * 读取并重构上一次任务的顶点
    *
    * */
    private void reMarker() {
        // Markers are drawn in stored order, so markerList index i matches verList and, once
        // drawPolygon has run, latLngs.
        for (int i=0;i<verList.size();i++){
            LatLng latlng = verList.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng).draggable(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.apex1));
            markerList.add(polygonFlyView.drawMarker(markerOption));
        }
    }


    private int getWaypointIdex(String taskName) {
        // Returns 0 when the preferences hold no entry for the task, so the whole route then
        // counts as not yet flown.
        return (Integer) polygonFlyView.getSharedPreference(taskName, 0);
    }



    /**
     * 航点任务执行监听
     */
    private WaypointMissionOperatorListener waypointMissionOperatorListener = new WaypointMissionOperatorListener() {
        @Override
        public void onDownloadUpdate(WaypointMissionDownloadEvent waypointMissionDownloadEvent) {

        }

        @Override
        public void onUploadUpdate(WaypointMissionUploadEvent uploadEvent) {
            // Upload events without progress are skipped. The dialog counts the uploaded index
            // from 1: with 15 waypoints, index 6 shows 7 of 15, and index 14 shows completion and
            // closes the dialog.
            if (uploadEvent.getProgress() != null) {
                int currentWaypoint = uploadEvent.getProgress().uploadedWaypointIndex;
                int allWaypoint = uploadEvent.getProgress().totalWaypointCount;
                if (currentWaypoint == allWaypoint - 1) {
                    polygonFlyView.showDialog("上传完成", allWaypoint, allWaypoint);//展示对话框
                    polygonFlyView.hideDialog();
                } else {
                    polygonFlyView.showDialog("上传中...", allWaypoint, currentWaypoint + 1);
                }
            }
        }

        @Override
        public void onExecutionUpdate(WaypointMissionExecutionEvent waypointMissionExecutionEvent) {
            // Saved on every update for reloadMission. The index counts within the uploaded
            // mission, which starts at mission_complete_target, so that offset is added to give
            // the index within lwaypointList that reloadMission reads back.
            mProgress = mission_complete_target + waypointMissionExecutionEvent.getProgress().targetWaypointIndex;
            polygonFlyView.putSharedPreference(polygonFlyView.getMissionName(),mProgress);
        }

        @Override
        public void onExecutionStart() {

        }

        @Override
        public void onExecutionFinish(DJIError djiError) {
            // After any finish, with or without an error, the waypoints are emptied in both list
            // and builder, and the go-home button no longer pauses missions.
            ToastUtils.setResultToToast(djiError == null ? "任务完成!" : djiError.getDescription());
            waypointlist.clear(); //完成任务清除之前航点
            if (waypointMissionBuilder!=null)
                waypointMissionBuilder.waypointList(waypointlist);
            configRC2Null();
        }
    };
}
