/*
 * Lets a user build a waypoint route by tapping a map, shows it as numbered draggable markers
 * joined by dotted lines, and turns it into a waypoint mission for the aircraft. Index-aligned
 * lists hold the route: markers, map coordinates and mission waypoints have one entry per point,
 * while polylines and segment lengths have one entry per pair of neighbours. Each edit method
 * keeps these lists in step and refreshes the distance and flight-time labels. Mission settings
 * arrive through getParameter, and uploadMission must come before startMission, because loading
 * the mission configures the flight controller and the mission builder. A listener on the mission
 * operator reports upload progress and execution state, and it clears the route when the mission
 * finishes; routes can also be saved to and reloaded from the database by task name.
 */
package com.ellatia.anank.kmap.tapfly;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.MApplication;
import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;
import com.ellatia.anank.kmap.entity.TapFlyWayPointEntity;
import com.ellatia.anank.kmap.entity.daoTool.TapFlyMissionDaoTool;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;
import com.ellatia.anank.kmap.utils.GimbalUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.PhotoUtils;
import com.ellatia.anank.kmap.utils.ToastUtils;
import com.ellatia.anank.kmap.utils.schedulers.BaseSchedulerProvider;

import dji.common.camera.SettingsDefinitions;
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
import dji.common.mission.waypoint.WaypointMissionState;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All map drawing and label updates go through tapFlyView, and aircraft control goes through the
 * mission operator, flight controller, camera and gimbal.
 */
public class TapFlyPresenter implements TapFlyContract.Presenter {

    private TapFlyMissionDaoTool missionDaoTool = new TapFlyMissionDaoTool();

    @NonNull
    private final TapFlyContract.View tapFlyView;

    @NonNull
    private final BaseSchedulerProvider schedulerProvider;
    private FlightController flightController;
    private Camera camera;

    private MarkerOptions markerOptions;
    /**
     * One marker per route point, in flight order; drag and delete find a marker's index here and
     * use it to reach the matching entries in the other lists.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Map coordinates of the route points, in the same order as markerList; segment distances are
     * measured on these.
     */
    private List<LatLng> latLngList = new ArrayList<>();
    /**
     * Entry i is the dotted line from point i to point i+1, so once two points exist this list
     * holds one fewer entry than markerList.
     */
    private List<Polyline> mPolylineList = new ArrayList<>();
    /**
     * Entry i is the length in metres of segment i, matching mPolylineList; updateSumDis rewrites
     * entries in place and sums them all.
     */
    private List<Float> perLineDisList = new ArrayList<>();
    /**
     * Unrounded running total of perLineDisList; calculateSumDis adds to it, updateSumDis
     * recomputes it, and getParameter passes it to PhotoUtils.
     */
    private float sumLineDis;
    private WaypointMission.Builder wayPointMissionBuilder;
    private Waypoint mWayPoint;
    /**
     * Mission waypoints in the same order as markerList, each built from the converted coordinates
     * of its point; addMarker2WayPoints hands this list to the builder.
     */
    private List<Waypoint> waypointList = new ArrayList<>();
    private WaypointMissionOperator waypointMissionOperator;
    private WaypointMissionOperatorListener waypointMissionOperatorListener;
    private WaypointMissionState waypointMissionState;
    /**
     * Waypoint count captured by loadMission; onUploadUpdate compares the uploaded index against
     * it to detect the last waypoint.
     */
    private int wayPointCount;
    /**
     * Set by uploadMission and read later by configWayPointMission and configShootSetting to
     * choose between interval photos and video.
     */
    private boolean isShootPhoto;
    /**
     * Taken from the parameter map; it goes into each Waypoint's shootPhotoTimeInterval and into
     * the saved mission row, while photo_interval goes into the saved waypoint rows and the label.
     */
    private int shoot_interval;
    private boolean isShootingIntervalPhoto = false;
    /**
     * Refreshed on each flight-controller state update; loadMission skips the flight-controller
     * setup while this is true.
     */
    private boolean isFlying = false;
    private LatLng dronePos;
    private float altitude = 100f;
    private float mSpeed = 5.0f;
    private float rotate_pitch = -45f;
    private float heading_overlap = 0.8f;
    private float line_overlap = 0.8f;
    /**
     * Go-home height in metres; configFlightController truncates it to an int, so 99.9 becomes 99.
     */
    private float after_altitude = 100f;
    /**
     * Heading written to every saved waypoint row; after reloadMission it holds the heading of the
     * last stored waypoint.
     */
    private int wayPointHeading = -90;
    /**
     * The home coordinates are overwritten with the aircraft position on every state update, so
     * configFlightController sets home to wherever the aircraft last reported.
     */
    private double droneLocationLat = 181, droneLocationLng = 181, homeLocationLat, homeLocationLng;
    private double yaw = 0;
    private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
    private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.USING_WAYPOINT_HEADING;
    private SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    private SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    /**
     * Interval computed by PhotoUtils, shown on the label and saved in the waypoint rows.
     */
    private int photo_interval;
    /**
     * Field initializers run in order, so this is built with altitude 100, speed 5, a route length
     * of 0, heading overlap 0.8 and a line overlap of 0; getParameter replaces it.
     */
    private PhotoUtils photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, 0);

    /**
     * The operator listener is built here, but it is attached to the operator only later, in
     * subscribe.
     */
    TapFlyPresenter(@NonNull final TapFlyContract.View tapFlyView, @NonNull BaseSchedulerProvider schedulerProvider) {
        this.tapFlyView = tapFlyView;
        this.schedulerProvider = schedulerProvider;
        this.tapFlyView.setPresenter(this);
        waypointMissionOperatorListener = new WaypointMissionOperatorListener() {
            @Override
            public void onDownloadUpdate(WaypointMissionDownloadEvent waypointMissionDownloadEvent) {

            }

            @Override
            public void onUploadUpdate(WaypointMissionUploadEvent waypointMissionUploadEvent) {
                // Upload events without progress are ignored.
                if (waypointMissionUploadEvent.getProgress() != null) {
                    int current = waypointMissionUploadEvent.getProgress().uploadedWaypointIndex;
                    // The uploaded index is zero-based, so with 5 waypoints index 4 closes the
                    // dialog, while index 2 shows 3 of 5.
                    if (current == wayPointCount - 1) {
                        // 上传完成
                        tapFlyView.showDialog("上传完成", wayPointCount, wayPointCount);
                        tapFlyView.hideDialog();
                    } else {
                        // 上传中
                        tapFlyView.showDialog("上传中...", wayPointCount, current + 1);
                    }
                }
            }

            @Override
            public void onExecutionUpdate(WaypointMissionExecutionEvent waypointMissionExecutionEvent) {
                // On every update, the state name and target index are shown, and the target index
                // is stored in shared preferences under tap_waypoint_current_target.
                int target = waypointMissionExecutionEvent.getProgress().targetWaypointIndex;
                waypointMissionState = waypointMissionExecutionEvent.getCurrentState();
                tapFlyView.updateWayPointState(waypointMissionState.getName() + "----target is:" + target);
                tapFlyView.putSharedPreference("tap_waypoint_current_target", target);
            }

            @Override
            public void onExecutionStart() {

            }

            @Override
            public void onExecutionFinish(DJIError djiError) {
                // The toast includes an error description only when the finish event carries one.
                ToastUtils.setResultToToast(djiError == null ? "任务结束" : "任务结束:" + djiError.getDescription());
                // The whole route is cleared, markers, polylines and distances with the waypoints,
                // so the next route starts from an empty map.
                clearMarker();
                if (wayPointMissionBuilder != null) {
                    wayPointMissionBuilder.waypointList(waypointList);
                }
                tapFlyView.setNewMission();
                // Removes the remote-controller callback that startMission installs, so the
                // go-home button stops pausing missions.
                configRC2Null();
            }
        };
    }

    @Override
    public void subscribe() {
        // The controller is fetched before initFlightController, which fetches one itself only
        // when this field is null; the operator listener is attached last.
        flightController = DroneUtils.getFlightController();
        initFlightController();
        addWayPointListener(waypointMissionOperatorListener);
    }

    @Override
    public void unSubscribe() {
        // Reverses subscribe; the remote-controller callback is not touched here.
        removeWayPointListener(waypointMissionOperatorListener);
        if (flightController != null) {
            flightController.setStateCallback(null);
        }
    }

    @Override
    public void mapClick(LatLng latLng) {
        // tagNum is the 1-based number shown on the new marker; the first tap only places a
        // marker, and each later tap also draws the segment from the previous point.
        int tagNum = latLngList.size() + 1;
        markerList.add(tapFlyView.addMarker2Map(generateMarkerOptions(latLng, tagNum)));
        latLngList.add(latLng);
        if (tagNum > 1) {
            LatLng lastLatLng = latLngList.get(latLngList.size() - 2);
            mPolylineList.add(tapFlyView.addPolyline2Map(generatePolylineOptions(lastLatLng, latLng)));
            // calculateSumDis appends this segment's length and returns the running total rounded
            // to one decimal, so taps giving segments of 120.34 m and 80.0 m show 120.3m, then
            // 200.3m.
            float sumDis = calculateSumDis(lastLatLng, latLng);
            tapFlyView.updateLineDis(sumDis + "m");
            tapFlyView.updateFlyTime(MapUtils.getFlyTime(sumDis, mSpeed) + "s");
        }
        // The interval shown comes from the current photoUtils, which keeps the route length from
        // its last rebuild, not the new total.
        tapFlyView.updatePhotoInterval(photoUtils.getPhoto_interval() + "s");
        // Arguments go longitude first here, and the converted point, not the tapped map point,
        // becomes the Waypoint at the current altitude.
        LatLng translateLatLng = GPSTranslateGuide.gcj2GPS(latLng.longitude, latLng.latitude);
        mWayPoint = new Waypoint(translateLatLng.latitude, translateLatLng.longitude, altitude);
        waypointList.add(mWayPoint);
        mWayPoint = null;
        // Pushes the grown list and its count into the mission builder so that a later load
        // includes the new point.
        addMarker2WayPoints();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void drawTrackLine(Marker marker) {
        // The dragged marker's index in markerList selects the map point, the neighbouring
        // segments and the waypoint to rewrite.
        int markerIndex = 0;
        for (int i = 0; i < markerList.size(); i++) {
            if (marker.equals(markerList.get(i))) {
                markerIndex = i;
                break;
            }
        }
        latLngList.set(markerIndex, marker.getPosition());
        // A dragged point has a segment before it unless it is first, and one after it unless it
        // is last; each affected polyline is removed from the map and replaced at the same index.
        if (markerIndex != 0) {
            mPolylineList.get(markerIndex - 1).remove();
            mPolylineList.set(markerIndex - 1, tapFlyView.addPolyline2Map(generatePolylineOptions(latLngList.get(markerIndex - 1), latLngList.get(markerIndex))));
        }
        if (markerIndex != markerList.size() - 1) {
            mPolylineList.get(markerIndex).remove();
            mPolylineList.set(markerIndex, tapFlyView.addPolyline2Map(generatePolylineOptions(latLngList.get(markerIndex), latLngList.get(markerIndex + 1))));
        }
        // updateSumDis must run after latLngList holds the new position, because it re-measures
        // from that list.
        tapFlyView.updateLineDis(updateSumDis(markerIndex, marker) + "m");
        LatLng translateLatLng = GPSTranslateGuide.gcj2GPS(marker.getPosition().longitude, marker.getPosition().latitude);
        // Only the dragged waypoint is rebuilt, at the current altitude.
        waypointList.set(markerIndex, new Waypoint(translateLatLng.latitude, translateLatLng.longitude, altitude));
        addMarker2WayPoints();
    }

    @Override
    public void deleteMarker(Marker marker) {
        // Deleting rebuilds the whole route instead of patching it, because every later marker's
        // number changes; deleting marker 2 of 4 redraws the old markers 3 and 4 as 2 and 3.
        List<Marker> tempMarkerList = new ArrayList<>();
        int markerIndex = 0;
        for (int i = 0; i < markerList.size(); i++) {
            if (marker.equals(markerList.get(i))) {
                markerIndex = i;
                break;
            }
        }
        // All map objects are removed, and all lists and totals are reset, before the surviving
        // points are redrawn.
        for (Marker old : markerList) {
            old.remove();
        }
        for (Polyline polyline : mPolylineList) {
            polyline.remove();
        }
        waypointList.clear();
        latLngList.remove(markerIndex);
        mPolylineList.clear();
        perLineDisList.clear();
        sumLineDis = 0f;
        markerList.remove(markerIndex);
        // Surviving markers are copied aside because markerList is refilled with new marker
        // objects inside the loop.
        tempMarkerList.addAll(markerList);
        markerList.clear();
        float sumDis = 0f;
        for (int i = 0; i < tempMarkerList.size(); i++) {
            LatLng current = tempMarkerList.get(i).getPosition();
            markerList.add(tapFlyView.addMarker2Map(generateMarkerOptions(current, i + 1)));
            LatLng translateLatLng = GPSTranslateGuide.gcj2GPS(current.longitude, current.latitude);
            waypointList.add(new Waypoint(translateLatLng.latitude, translateLatLng.longitude, altitude));
            // The last point has no next segment, so the loop stops after adding its waypoint.
            if (i == (tempMarkerList.size() - 1)) {
                break;
            }
            LatLng next = tempMarkerList.get(i + 1).getPosition();
            // With the totals reset above, calculateSumDis rebuilds perLineDisList and returns the
            // cumulative total, so after the loop sumDis is the whole route length; it stays 0
            // when one point is left.
            sumDis = calculateSumDis(current, next);
            mPolylineList.add(tapFlyView.addPolyline2Map(generatePolylineOptions(current,
                    next)));
        }
        tapFlyView.updateLineDis(sumDis + "m");
        tapFlyView.updateFlyTime(MapUtils.getFlyTime(sumDis, mSpeed) + "s");
        addMarker2WayPoints();
    }

    @Override
    public void addWayPointListener(WaypointMissionOperatorListener waypointMissionOperatorListener) {
        // Listener registration is skipped when no operator can be obtained.
        if (getWaypointMissionOperator() != null) {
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
     * Fetched once from the SDK's mission control and cached; it returns null while mission
     * control is unavailable, and a later call tries again.
     */
    private WaypointMissionOperator getWaypointMissionOperator() {
        if (waypointMissionOperator == null) {
            if (DJISDKManager.getInstance().getMissionControl() != null) {
                waypointMissionOperator = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
            }
        }
        return waypointMissionOperator;
    }

    private MarkerOptions generateMarkerOptions(LatLng latLng, int markerNum) {
        // One MarkerOptions instance serves every marker: draggable is set once, and the position
        // and numbered icon are overwritten on each call, so each result must reach addMarker2Map
        // before the next call.
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
            markerOptions.draggable(true);
        }
        markerOptions.anchor(0.5f, 1.0f).position(latLng).icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitMap(markerNum, MApplication.getInstance())));
        return markerOptions;
    }

    private PolylineOptions generatePolylineOptions(LatLng startLatLng, LatLng endLatLng) {
        // Each segment gets a new options object, 10 wide, orange and dotted.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(startLatLng, endLatLng)
                .width(10)
                .color(Color.rgb(255, 121, 24))
                .setDottedLine(true);
        return polylineOptions;
    }

    /**
     * Creates the builder on first use, then gives it the current waypoint list and its size.
     */
    private void addMarker2WayPoints() {
        if (wayPointMissionBuilder == null) {
            wayPointMissionBuilder = new WaypointMission.Builder();
        }
        wayPointMissionBuilder.waypointList(waypointList).waypointCount(waypointList.size());
    }

    private float updateSumDis(int markerIndex, Marker marker) {
        float dist = 0f;
        // the dragged marker touches the segment before it and the segment after it
        if (markerIndex != 0) {
            // With segments of 100, 50 and 70 m, dragging point 1 re-measures segments 0 and 1,
            // say to 110 and 60, so the total becomes 240 m.
            perLineDisList.set(markerIndex - 1, AMapUtils.calculateLineDistance(latLngList.get(markerIndex - 1), latLngList.get(markerIndex)));
        }
        if (markerIndex != markerList.size() - 1) {
            perLineDisList.set(markerIndex, AMapUtils.calculateLineDistance(latLngList.get(markerIndex),
                    latLngList.get(markerIndex + 1)));
        }
        for (int i = 0; i < perLineDisList.size(); i++) {
            dist += perLineDisList.get(i);
        }
        sumLineDis = dist;
        // The fly time uses the unrounded total, while the returned label value is rounded to one
        // decimal.
        tapFlyView.updateFlyTime(MapUtils.getFlyTime(dist, mSpeed) + "s");
        // Locale.US fixes the decimal separator as a dot, so Float.parseFloat can read the
        // formatted string whatever the device locale.
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(dist));
    }

    /**
     * Appends one segment to perLineDisList and adds it to sumLineDis, so it must be called once
     * per new segment, in route order.
     */
    private float calculateSumDis(LatLng beginLatLng, LatLng endLatLng) {
        float oneDis = AMapUtils.calculateLineDistance(beginLatLng, endLatLng);
        perLineDisList.add(oneDis);
        sumLineDis += oneDis;
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(sumLineDis));
    }

    /**
     * Applies the pre-mission settings: home point, go-home height, go home on lost link, and
     * battery warnings at 30 and 15; the calls are asynchronous, and only the last one acts on its
     * result.
     */
    private void configFlightController() {
        if (DroneUtils.isFlightControllerAvailable()) {
            if (flightController == null) {
                flightController = DroneUtils.getFlightController();
            }
            // The home coordinates follow the aircraft, so home is set to its last reported
            // position; before any state update they are 0.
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
                    // Go home only when the battery is already below the threshold just set.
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

    @Override
    public void initFlightController() {
        // Does nothing when the flight controller is unavailable, so no position updates arrive
        // until this runs again with a controller present.
        if (DroneUtils.isFlightControllerAvailable()) {
            if (flightController == null) {
                flightController = DroneUtils.getFlightController();
            }
            flightController.setStateCallback(new FlightControllerState.Callback() {
                @Override
                public void onUpdate(FlightControllerState flightControllerState) {
                    // Each update moves both the drone and home coordinates to the aircraft
                    // location.
                    homeLocationLat = droneLocationLat = flightControllerState.getAircraftLocation().getLatitude();
                    homeLocationLng = droneLocationLng = flightControllerState.getAircraftLocation().getLongitude();
                    tapFlyView.updateDronePOS(droneLocationLat + "," + droneLocationLng);
                    yaw = flightControllerState.getAttitude().yaw;
                    isFlying = flightControllerState.isFlying();
                    // Redraws the aircraft marker with the new position and yaw.
                    updateDroneLocation();
                }
            });
        }
    }

    /**
     * Returns whether the operator accepted the mission; a rejection is shown as a toast.
     */
    private boolean loadMission() {
        // Stored for onUploadUpdate; at least two waypoints are needed to load a mission.
        wayPointCount = waypointList.size();
        if (wayPointCount > 1) {
            // The flight-controller setup is skipped once the aircraft is airborne.
            if (!isFlying) {
                configFlightController();
            }
            // Altitudes, shot intervals and speeds are written into the builder before build, so
            // parameter changes made after the points were placed still reach the mission.
            configWayPointMission();
            DJIError djiError = getWaypointMissionOperator().loadMission(wayPointMissionBuilder.build());
            if (djiError == null) {
                return true;
            }
            ToastUtils.setResultToToast(djiError.getDescription());
        } else {
            ToastUtils.setResultToToast("当前无可执行航点，请重置或加载任务");
        }
        return false;
    }

    @Override
    public void uploadMission(boolean isShootPhotos) {
        // The flag must be stored before loadMission, which reads it when writing shot intervals
        // into the waypoints.
        isShootPhoto = isShootPhotos;
        if (!loadMission()) {
            return;
        }
        // Progress arrives through onUploadUpdate; this callback only handles failure.
        getWaypointMissionOperator().uploadMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    // A failed upload is retried once; a failed retry is shown and closes the
                    // progress dialog.
                    getWaypointMissionOperator().retryUploadMission(new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            if (djiError != null) {
                                ToastUtils.setResultToToast(djiError.getDescription());
                                tapFlyView.hideDialog();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void startMission() {
        // Gimbal, camera and remote-controller settings are applied before the start request, each
        // one only if its module is available.
        configDronePra();
        getWaypointMissionOperator().startMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    ToastUtils.setResultToToast("任务开始");
                } else {
                    ToastUtils.setResultToToast("任务开始" + ":" + djiError.getDescription());
                }
            }
        });
    }

    @Override
    public void stopMission() {
        // Stop, pause and resume each send one request and toast the result, adding the error
        // description when there is one.
        getWaypointMissionOperator().stopMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    ToastUtils.setResultToToast("任务停止");
                } else {
                    ToastUtils.setResultToToast("任务停止" + ":" + djiError.getDescription());
                }
            }
        });
    }

    @Override
    public void pauseMission() {
        getWaypointMissionOperator().pauseMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务暂停" : "任务暂停:" + djiError.getDescription());
            }
        });
    }

    @Override
    public void resumeMission() {
        getWaypointMissionOperator().resumeMission(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                ToastUtils.setResultToToast(djiError == null ? "任务继续" : "任务继续:" + djiError.getDescription());
            }
        });
    }

    @Override
    public void downloadMission(String taskName) {
        reloadMission(taskName);
    }

    @Override
    public void getParameter(Map<Object, Object> missionParameter) {
        // Each value is unboxed from the map; a missing key or a value of another type throws, and
        // the fields after it keep their old values.
        rotate_pitch = (float) missionParameter.get("rotate_pitch");
        altitude = (float) missionParameter.get("altitude");
        mSpeed = (float) missionParameter.get("mSpeed");
        // Overlaps arrive as percentages, so 80 becomes 0.8.
        heading_overlap = (float) missionParameter.get("heading_overlap") / 100;
        line_overlap = (float) missionParameter.get("line_overlap") / 100;
        after_altitude = (float) missionParameter.get("after_altitude");
        finishedAction = (WaypointMissionFinishedAction) missionParameter.get("finishedAction");
        photoAspectRatio = (SettingsDefinitions.PhotoAspectRatio) missionParameter.get("photoAspectRatio");
        photoFileFormat = (SettingsDefinitions.PhotoFileFormat) missionParameter.get("photoFileFormat");
        shoot_interval = (int) missionParameter.get("shoot_interval");
        // PhotoUtils is rebuilt with the route length at this moment, so the interval reflects
        // only the points placed so far.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
        photo_interval = photoUtils.getPhoto_interval();
        configCamera();
    }

    @Override
    public void startGoHome() {
        // Uses the stored flightController after checking only that a controller is available.
        if (DroneUtils.isFlightControllerAvailable()) {
            flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    ToastUtils.setResultToToast(djiError == null ? "开始返航" : djiError.getDescription());
                }
            });
        }
    }

    private void configGimbal() {
        if (DroneUtils.isGimbalModuleAvailable()) {
            // Absolute pitch, -45 degrees unless getParameter changed it.
            GimbalUtils.rotateGimbalByPitch(RotationMode.ABSOLUTE_ANGLE, rotate_pitch);
        }
    }

    private void configShootSetting() {
        if (DroneUtils.isCameraModuleAvailable()) {
            // The camera is fetched on first use and cached.
            if (camera == null) {
                camera = DroneUtils.getCameraInstance();
            }
            // Photo missions put the camera in interval shooting with the chosen file format and
            // aspect ratio; otherwise it is switched to video recording, and the results are
            // ignored.
            if (isShootPhoto) {
                camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {

                    }
                });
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
            } else {
                camera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {

                    }
                });
            }

        }
    }

    private void configCamera() {
        // Recomputes photo_interval from photoUtils and shows it.
        photo_interval = photoUtils.getPhoto_interval();
        tapFlyView.updatePhotoInterval(photo_interval + "s");
    }

    private void configWayPointMission() {
        if (wayPointMissionBuilder == null) {
            wayPointMissionBuilder = new WaypointMission.Builder();
        }
        // Reads the waypoints back from the builder, so addMarker2WayPoints must already have
        // passed the list in; every waypoint gets the current altitude, replacing the altitude it
        // was created with.
        int wayPointSize = wayPointMissionBuilder.getWaypointCount();
        if (wayPointSize > 0) {
            for (int i = 0; i < wayPointSize; i++) {
                wayPointMissionBuilder.getWaypointList().get(i).altitude = altitude;
                if (isShootPhoto) {
                    wayPointMissionBuilder.getWaypointList().get(i).shootPhotoTimeInterval = shoot_interval;
                }
            }
        }
        // Automatic and maximum speed are both set to mSpeed, and the aircraft goes to the first
        // waypoint in SAFELY mode and follows a curved path.
        wayPointMissionBuilder
                .finishedAction(finishedAction)
                .autoFlightSpeed(mSpeed)
                .maxFlightSpeed(mSpeed)
                .gotoFirstWaypointMode(WaypointMissionGotoWaypointMode.SAFELY)
                .flightPathMode(WaypointMissionFlightPathMode.CURVED);
    }

    /**
     * While a mission runs, pressing the remote controller's go-home button calls pauseMission;
     * configRC2Null removes this callback when the mission finishes.
     */
    private void configRC2Pause() {
        if (DroneUtils.isRemoteControllerAvailable()) {
            RemoteController remoteController = DroneUtils.getAircraftInstance().getRemoteController();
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
            RemoteController remoteController = DroneUtils.getAircraftInstance().getRemoteController();
            remoteController.setHardwareStateCallback(null);
        }
    }

    private void configDronePra() {
        configGimbal();
        configShootSetting();
        configRC2Pause();
    }

    private void updateDroneLocation() {
        // Converts the reported location with transform2Mars, latitude first, and draws the marker
        // only when checkGPSCoordination accepts the result.
        dronePos = GPSTranslateGuide.transform2Mars(droneLocationLat, droneLocationLng);
        if (MapUtils.checkGPSCoordination(dronePos)) {
            tapFlyView.addDroneMarker(dronePos, yaw);
        }
    }

    /**
     * Each row takes its coordinates from the waypoint but its altitude, heading and shot interval
     * from presenter fields; order counts from 0 in list order.
     */
    private List<TapFlyWayPointEntity> generateWayPointEntities(long missionId, List<Waypoint> waypoints) {
        List<TapFlyWayPointEntity> entities = new ArrayList<>();
        int index = 0;
        for (Waypoint waypoint : waypoints) {
            TapFlyWayPointEntity entity = new TapFlyWayPointEntity();
            entity.setAltitude(altitude);
            entity.setHeading(wayPointHeading);
            entity.setLatitude(waypoint.coordinate.getLatitude());
            entity.setLongitude(waypoint.coordinate.getLongitude());
            entity.setOrder(index);
            entity.setShootInterval(photo_interval);
            entity.setTapFlyMissionId(missionId);
            entities.add(entity);
            index++;
        }
        return entities;
    }

    /**
     * Captures the current settings; the waypoints are stored separately, linked by the mission
     * id.
     */
    private TapFlyMissionEntity generateMissionEntity(String taskName) {
        TapFlyMissionEntity entity = new TapFlyMissionEntity();
        entity.setAltitude(altitude);
        entity.setHeadingOverlap(heading_overlap);
        entity.setLineOverlap(line_overlap);
        entity.setRotatePitch(rotate_pitch);
        entity.setShootInterval(shoot_interval);
        entity.setSpeed(mSpeed);
        entity.setTaskName(taskName);
        return entity;
    }

    private void saveMission(final String taskName, boolean saveOnly, final List<Waypoint> waypoints) {
        // Deleting the old waypoint rows and inserting the new rows run in one transaction, so a
        // failure inside it leaves the database as it was.
        MApplication.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                missionDaoTool.deleteWPByTaskName(taskName);
                // The id of the new mission row links the waypoint rows to it.
                long missionId = missionDaoTool.insert(generateMissionEntity(taskName));
                missionDaoTool.insertWPList(generateWayPointEntities(missionId, waypoints));
            }
        });
        // The success toast appears only for a plain save.
        if (saveOnly)
            ToastUtils.setResultToToast("任务保存成功");
    }

    @Override
    public void saveMissionThread(final String taskName, final boolean saveOnly) {
        // The database work runs off the calling thread, on a copy of the waypoints taken here, so
        // edits made meanwhile neither reach nor disturb the save.
        final List<Waypoint> waypoints = new ArrayList<>(waypointList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveMission(taskName, saveOnly, waypoints);
            }
        }).start();
    }

    @Override
    public void clearMarker() {
        // Removes every marker and polyline from the map, then empties all route lists and totals.
        for (Marker marker : markerList) {
            marker.remove();
        }
        for (Polyline polyline : mPolylineList) {
            polyline.remove();
        }
        waypointList.clear();
        latLngList.clear();
        markerList.clear();
        mPolylineList.clear();
        sumLineDis = 0f;
        perLineDisList.clear();
        // The builder is handed the emptied list, as addMarker2WayPoints does after each edit.
        if (wayPointMissionBuilder != null) {
            wayPointMissionBuilder.waypointList(waypointList);
        }
        // Labels return to their starting values, with the interval shown as a fixed 2s.
        tapFlyView.updatePhotoInterval("2s");
        tapFlyView.updateLineDis("0m");
        tapFlyView.updateFlyTime("0s");
    }

    @Override
    public TapFlyMissionEntity reloadMission(String taskName) {
        // Looks the mission up by task name and redraws its stored waypoints in saved order.
        TapFlyMissionEntity missionEntity = missionDaoTool.getOneByTaskName(taskName);
        List<TapFlyWayPointEntity> wayPointEntities = missionEntity.getWayPointList();
        for (int i = 0; i < wayPointEntities.size(); i++) {
            // Stored coordinates pass through transform2Mars, latitude first, for drawing, and
            // each point is appended to the route already held, numbered from 1.
            LatLng last = GPSTranslateGuide.transform2Mars(wayPointEntities.get(i).getLatitude(), wayPointEntities.get(i).getLongitude());
            latLngList.add(last);
            markerList.add(tapFlyView.addMarker2Map(generateMarkerOptions(last, i + 1)));
            if (i != wayPointEntities.size() - 1) {
                LatLng next = GPSTranslateGuide.transform2Mars(wayPointEntities.get(i + 1).getLatitude(), wayPointEntities.get(i + 1).getLongitude());
                // As in mapClick, each segment goes through calculateSumDis, so the labels end
                // showing the full loaded length.
                float sumDis = calculateSumDis(last, next);
                tapFlyView.updateLineDis(sumDis + "m");
                tapFlyView.updateFlyTime(MapUtils.getFlyTime(sumDis, mSpeed) + "s");
                mPolylineList.add(tapFlyView.addPolyline2Map(generatePolylineOptions(last,
                        next)));
            }
            // The mission Waypoint uses the stored coordinates and altitude directly, without the
            // map conversion.
            Waypoint waypoint = new Waypoint(wayPointEntities.get(i).getLatitude(), wayPointEntities.get(i).getLongitude(), wayPointEntities.get(i).getAltitude());
            wayPointHeading = wayPointEntities.get(i).getHeading();
            waypointList.add(waypoint);
        }
        addMarker2WayPoints();
        // Restores the interval, altitude and heading overlap from the mission row;
        // configWayPointMission then applies the restored altitude to every waypoint at the next
        // load.
        photo_interval = missionEntity.getShootInterval();
        altitude = missionEntity.getAltitude();
        heading_overlap = missionEntity.getHeadingOverlap();
        tapFlyView.updatePhotoInterval(photo_interval + "s");
        return missionEntity;
    }

    @Override
    public int getWayPointCount() {
        // Counts the waypoints, which matches the number of markers on the map.
        return waypointList.size();
    }
}
