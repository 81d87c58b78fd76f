/*
 * Runs a circle (hotpoint) flight around a point picked on the map. The view reports clicks and
 * marker drags, which set the circle's centre, and getParameter supplies altitude, radius, angular
 * velocity, gimbal pitch and photo settings. startHotMission applies home, gimbal, camera and
 * remote-controller settings, fills the shared mission, and asks the SDK's mission operator to
 * start it. Callbacks from the flight controller, camera, remote controller and mission operator
 * update fields that these methods share: aircraft position, the flying flag and the camera's
 * interval-shooting flag; the go-home button pauses the mission. subscribe must run before the
 * mission calls so that position updates and the mission listener are in place, and unSubscribe
 * detaches them.
 */
package com.ellatia.anank.kmap.circlefly;

import android.support.annotation.NonNull;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ellatia.anank.kmap.utils.DroneUtils;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;
import com.ellatia.anank.kmap.utils.GimbalUtils;
import com.ellatia.anank.kmap.utils.MapUtils;
import com.ellatia.anank.kmap.utils.PhotoUtils;
import com.ellatia.anank.kmap.utils.TansferUtils;
import com.ellatia.anank.kmap.utils.ToastUtils;
import com.ellatia.anank.kmap.utils.schedulers.BaseSchedulerProvider;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.SystemState;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.gimbal.RotationMode;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.mission.timeline.actions.HotpointAction;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Map;

public class CircleFlyPresenter implements CircleFlyContract.Presenter {
    /**
     * Obtained lazily, either in configShootSetting or on the first mission update, and stays null
     * until one of them finds a camera, so the stop path checks it first.
     */
    protected Camera camera;
    protected FlightController flightController;
    /**
     * Static, so one mission object is shared by every presenter instance; configHotPointMission
     * creates it once and overwrites all of its settings on each start.
     */
    public static HotpointMission hotpointMission;
    private HotpointAction hotpointAction;
    /**
     * Holds the operator state read at the start of pause, resume or stop, and is used only for
     * that comparison.
     */
    private HotpointMissionState hotpointMissionState;
    /**
     * Filled lazily by getHotpointMissionOperator from the SDK's mission control; every caller goes
     * through the getter.
     */
    private HotpointMissionOperator hotpointMissionOperator;
    /**
     * Set only by configRC when the remote controller is available; unSubscribe clears its
     * callback only if it was set.
     */
    private RemoteController remoteController;
    /**
     * Latest marker drawn by a map click; each click draws a new marker and replaces this
     * reference.
     */
    Marker cMarker;

    @NonNull
    private final CircleFlyContract.View circleFlyView;
    @NonNull
    private final BaseSchedulerProvider schedulerProvider;

    public CircleFlyPresenter(@NonNull CircleFlyContract.View circleFlyView,
                              @NonNull BaseSchedulerProvider schedulerProvoider) {
        this.circleFlyView = circleFlyView;
        this.schedulerProvider = schedulerProvoider;
        // Registers with the view so the view's button and map events reach this presenter.
        circleFlyView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Fetched here and again in initFlightController if still null; the state callback is
        // attached only when DroneUtils reports the controller available.
        flightController = DroneUtils.getFlightController();
        initFlightController();
        // Passes the field instance so that unSubscribe can remove exactly this listener.
        addHotPointListener(hotpointMissionOperatorListener);
    }

    @Override
    public void unSubscribe() {
        // This removes the same listener instance that subscribe added, and the aircraft's
        // callbacks that point back at this presenter.
        removeHotPointListener(hotpointMissionOperatorListener);
        if (flightController != null) flightController.setStateCallback(null);
        if (remoteController != null) remoteController.setHardwareStateCallback(null);
        if (camera != null) camera.setSystemStateCallback(null);
    }

    /**
     * Angular velocity in degrees per second, written only by getParameter, so it is 0 until that
     * runs.
     */
    private float aVelocity;

    @Override
    public void onMarkerDrag(Marker marker) {
        // Recomputing the hotpoint on every drag step lets the drawn circle follow the marker, and
        // the end handler settles it on the final position.
        updateHotpoint(marker);
        circleFlyView.circle();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        updateHotpoint(marker);
        circleFlyView.circle();
    }

    private LatLng dronePos;
    private double homeLocationLat;
    private double homeLocationLng;
    /**
     * 181 lies outside any valid latitude or longitude, so until the first flight-controller
     * update the stored position is not a real coordinate.
     */
    private double droneLocationLat = 181;
    private double droneLocationLng = 181;
    private double yaw = 0;
    /**
     * Stays false until the first flight-controller update, so a start before any update still
     * configures the home point.
     */
    private boolean isFlying = false;

    private void updateDroneLocation() {
        dronePos = GPSTranslateGuide.transform2Mars(droneLocationLat, droneLocationLng);
        // The converted point is drawn only when MapUtils.checkGPSCoordination accepts it, with
        // the aircraft's yaw turning the marker.
        if (MapUtils.checkGPSCoordination(dronePos)) {
            circleFlyView.addDroneMarker(dronePos, yaw);
        }
    }

    /**
     * Public field so the same instance is added in subscribe and removed in unSubscribe.
     */
    public HotpointMissionOperatorListener hotpointMissionOperatorListener = new HotpointMissionOperatorListener() {
        @Override
        public void onExecutionStart() {

        }

        @Override
        public void onExecutionUpdate(HotpointMissionEvent hotpointMissionEvent) {
            // configShootSetting may have found no camera module, so the camera is fetched here
            // before the first shot request.
            if (camera == null) {
                camera = DroneUtils.getCameraInstance();
            }
            // Updates arrive repeatedly, so startShootPhoto is requested only while the mission is
            // executing and the camera is not already shooting at intervals.
            if (!isShootingIntervalPhoto && getHotpointMissionOperator().getCurrentState().equals(HotpointMissionState.EXECUTING)) {
                // configShootSetting already put the camera in INTERVAL mode with photo_count and
                // photo_interval, so this start begins that timed series.
                camera.startShootPhoto(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError error) {
                        if (error != null) {
                            ToastUtils.setResultToToast("startShootPhoto has error:" + error.getDescription());
                        } else {
                            ToastUtils.setResultToToast("onExecutionUpdate：startShootPhoto");
                        }
                    }
                });

            }
        }

        @Override
        public void onExecutionFinish(DJIError djiError) {
            // Shooting is stopped on every finish, whether the mission succeeded or reported an
            // error.
            camera.stopShootPhoto(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                }
            });
            ToastUtils.setResultToToast("Execution finished: " + (djiError == null ? "Success!" : djiError.getDescription()));
            // getFinishedAction returns a string chosen in the view; only GO_HOME and AUTO_LAND
            // issue a command, and any other value sends nothing further.
            switch (circleFlyView.getFinishedAction()) {
                case "GO_HOME":
                    startGoHome();
                    break;
                case "AUTO_LAND":
                    startLanding();
                    break;
                case "NO_ACTION":
                default:
                    break;
            }
        }
    };

    public void addHotPointListener(HotpointMissionOperatorListener hotpointMissionOperatorListener) {
        // Nothing is added when mission control is missing or the listener passed is null.
        if (getHotpointMissionOperator() != null && hotpointMissionOperatorListener != null) {
            getHotpointMissionOperator().addListener(hotpointMissionOperatorListener);
        }
    }

    public void removeHotPointListener(HotpointMissionOperatorListener hotpointMissionOperatorListener) {
        if (getHotpointMissionOperator() != null) {
            getHotpointMissionOperator().removeListener(hotpointMissionOperatorListener);
        }
    }

    @Override
    public void startHotMission() {
        // The home point, go-home height and battery thresholds are set only while the aircraft
        // reports it is not flying; in the air the home point is left unchanged.
        if (!isFlying) configFlightController();
        // configDronePra sends photo_count and photo_interval, which only getParameter sets
        // through configCamera; if getParameter never ran, both are 0.
        configDronePra();
        // The mission takes altitude, aVelocity and radius, plus the hotpoint from the last map
        // click or drag; hotpoint stays null if no marker was placed.
        configHotPointMission();
        // The timeline action is built from the just-configured mission with an angle of 360 and
        // run; the operator start below then sends the same mission object.
        hotpointAction = new HotpointAction(hotpointMission, 360);
        hotpointAction.run();
        // The mission starts only from READY_TO_EXECUTE; in any other state, or without mission
        // control, the call returns without starting and without a message.
        if (getHotpointMissionOperator() != null && getHotpointMissionOperator().getCurrentState().equals(HotpointMissionState.READY_TO_EXECUTE)) {
            getHotpointMissionOperator().startMission(hotpointMission, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast(error.getDescription());
                    } else {
                        ToastUtils.setResultToToast("Mission Start");
                    }
                }
            });
        }
    }

    @Override
    public void pauseHotMission() {
        // A missing operator yields null, which matches neither accepted state, so no pause is
        // sent.
        hotpointMissionState = getHotpointMissionOperator() == null ? null : getHotpointMissionOperator().getCurrentState();
        if (hotpointMissionState == HotpointMissionState.INITIAL_PHASE || hotpointMissionState == HotpointMissionState.EXECUTING) {
            getHotpointMissionOperator().pause(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast(error.getDescription());
                    } else {
                        ToastUtils.setResultToToast("Mission Pause");
                    }

                }
            });
        }
    }

    @Override
    public void resumeHotMission() {
        hotpointMissionState = getHotpointMissionOperator() == null ? null : getHotpointMissionOperator().getCurrentState();
        // Only a paused mission can be resumed; any other state does nothing.
        if (hotpointMissionState == HotpointMissionState.EXECUTION_PAUSED) {
            getHotpointMissionOperator().resume(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast(error.getDescription());
                    } else {
                        ToastUtils.setResultToToast("Mission Resume");
                    }
                }
            });
        }
    }

    @Override
    public void stopHotMissoin() {
        hotpointMissionState = getHotpointMissionOperator() == null ? null : getHotpointMissionOperator().getCurrentState();
        // Stop is accepted in the initial phase, while executing, or while paused.
        if (hotpointMissionState == HotpointMissionState.INITIAL_PHASE || hotpointMissionState == HotpointMissionState.EXECUTING
                || hotpointMissionState == HotpointMissionState.EXECUTION_PAUSED) {
            getHotpointMissionOperator().stop(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast(error.getDescription());
                    } else {
                        ToastUtils.setResultToToast("Mission Stop");
                    }
                }
            });
        }
        if (camera != null) {
            // The camera stop is sent whenever a camera exists, even if no mission was running,
            // and with no callback its result is not reported.
            camera.stopShootPhoto(null);
        }
    }

    /**
     * Returns null when the SDK has no mission control; every caller checks for that null.
     */
    private HotpointMissionOperator getHotpointMissionOperator() {
        // Mission control is checked on every call, so null comes back while it is missing even if
        // an operator was cached earlier.
        if (DJISDKManager.getInstance().getMissionControl() == null) {
            return null;
        } else {
            if (hotpointMissionOperator == null) {
                hotpointMissionOperator = DJISDKManager.getInstance().getMissionControl().getHotpointMissionOperator();
            }
            return hotpointMissionOperator;
        }
    }

    private void configHotPointMission() {
        // Created only on the first start; later starts reuse the static object.
        if (hotpointMission == null) {
            hotpointMission = new HotpointMission();
        }
        hotpointMission.setAltitude(altitude);//任务高度 m
        hotpointMission.setAngularVelocity(aVelocity);//角速度 °/s
        // The circle is always clockwise, with the aircraft facing the hotpoint, and it starts
        // from the nearest point on the circle.
        hotpointMission.setClockwise(true);
        hotpointMission.setHotpoint(hotpoint);
        hotpointMission.setHeading(HotpointHeading.TOWARDS_HOT_POINT);
        hotpointMission.setRadius(radius);
        hotpointMission.setStartPoint(HotpointStartPoint.NEAREST);
    }

    protected float altitude = (float) 5.0;//任务高度 m
    protected float mSpeed = (float) 5.0;//任务速度 m/s
    protected float sumLineDis;//航线长度 m
    protected float rotate_pitch = -45;//预览pitch
    /**
     * Sent as the go-home height after an int cast, so 100.0 becomes 100 and 120.7 becomes 120.
     */
    private float back_altitude = 100;
    protected float heading_overlap = (float) 0.8;
    protected float line_overlap = (float) 0.8;
    /**
     * Both photo fields keep the int default of 0 until configCamera fills them from PhotoUtils.
     */
    protected int photo_interval;//拍照时间间隔 s
    protected int photo_count;
    /**
     * Field initialisers run in textual order, so this uses altitude 5, mSpeed 5, sumLineDis 0 and
     * overlaps 0.8 and 0.8.
     */
    protected PhotoUtils photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
    /**
     * Written by the camera system-state callback and read by the mission listener to avoid
     * repeated shot requests.
     */
    private boolean isShootingIntervalPhoto = false;


    @Override
    public void initFlightController() {
        if (DroneUtils.isFlightControllerAvailable()) {
            if (flightController == null) {
                flightController = DroneUtils.getFlightController();
            }
            flightController.setStateCallback(new FlightControllerState.Callback() {
                @Override
                public void onUpdate(@NonNull FlightControllerState flightControllerState) {
                    // The home fields copy the aircraft position on every update, so
                    // configFlightController sets the home point to the last reported position.
                    homeLocationLat = droneLocationLat = flightControllerState.getAircraftLocation().getLatitude();
                    homeLocationLng = droneLocationLng = flightControllerState.getAircraftLocation().getLongitude();
                    yaw = flightControllerState.getAttitude().yaw;
                    isFlying = flightControllerState.isFlying();
                    updateDroneLocation();
                }
            });
        }
    }

    @Override
    public void configDronePra() {
        // Gimbal, camera and remote controller are configured in that order, each only if
        // DroneUtils reports its module available.
        configGimbal();
        configShootSetting();
        configRC();
    }

    private void configRC() {
        if (DroneUtils.isRemoteControllerAvailable()) {
            remoteController = DroneUtils.getAircraftInstance().getRemoteController();
            // The callback fires on every hardware update, but pauseHotMission acts only in the
            // initial phase or while executing, so repeated reports after a pause do nothing.
            remoteController.setHardwareStateCallback(new HardwareState.HardwareStateCallback() {
                @Override
                public void onUpdate(@NonNull HardwareState hardwareState) {
                    if (hardwareState.getGoHomeButton().isClicked()) {
                        pauseHotMission();
                    }
                }
            });
        }
    }

    private void configGimbal() {
        if (DroneUtils.isGimbalModuleAvailable()) {
            // Absolute pitch, -45 degrees by default, or the rotate_pitch from getParameter.
            GimbalUtils.rotateGimbalByPitch(RotationMode.ABSOLUTE_ANGLE, rotate_pitch);
        }
    }

    private void configShootSetting() {
        if (DroneUtils.isCameraModuleAvailable()) {
            if (camera == null) {
                camera = DroneUtils.getCameraInstance();
            }
            // Each setter is asynchronous; a failure is toasted with the setter's name as a
            // prefix, and success is silent.
            camera.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.INTERVAL, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast("setShootPhotoMode" + error.getDescription());
                    }
                }
            });
            // Interval mode with the capture count and seconds between shots that configCamera
            // computed from the circle.
            camera.setPhotoTimeIntervalSettings(new SettingsDefinitions.PhotoTimeIntervalSettings(photo_count, photo_interval), new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast("setPhotoTimeIntervalSettings" + error.getDescription());
                    }
                }
            });
            // Format and aspect ratio default to JPEG and 4:3 unless getParameter supplied others.
            camera.setPhotoFileFormat(photoFileFormat, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast("setPhotoFileFormat" + error.getDescription());
                    }
                }
            });
            camera.setPhotoAspectRatio(photoAspectRatio, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        ToastUtils.setResultToToast("setPhotoAspectRatio" + error.getDescription());
                    }
                }
            });
            // Keeps isShootingIntervalPhoto current so that onExecutionUpdate stops requesting
            // shots once the series runs.
            camera.setSystemStateCallback(new SystemState.Callback() {
                @Override
                public void onUpdate(SystemState cameraSystemState) {
                    isShootingIntervalPhoto = cameraSystemState.isShootingIntervalPhoto();
                }
            });
        }
    }

    /**
     * The route length is the circumference from a pi of 3.14; with the default radius of 50,
     * sumLineDis = 2 * 3.14 * 50 = 314 m, which PhotoUtils turns into photo_interval and
     * photo_count.
     */
    private void configCamera() {
        float pi = (float) 3.14;
        sumLineDis = (float) (2 * pi * radius);
        // Overlaps are passed as the literals 0.8 and 0.6, so changing heading_overlap or
        // line_overlap does not affect the shooting values.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, 0.8f, 0.6f);
        photo_interval = photoUtils.getPhoto_interval();
        photo_count = photoUtils.getPhoto_count();
    }

    private void configFlightController() {
        if (DroneUtils.isFlightControllerAvailable()) {
            // The home fields are 0 until the first flight-controller update, since doubles
            // default to 0.
            flightController.setHomeLocation(new LocationCoordinate2D(homeLocationLat, homeLocationLng), new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    ToastUtils.setResultToToast(error == null ? "返航点设置成功" : "返航点无效，请稍后");
                }
            });
            flightController.setGoHomeHeightInMeters((int) back_altitude, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {

                }
            });
            // Warning thresholds are fixed at 30 and 15 here, not taken from getParameter.
            flightController.setLowBatteryWarningThreshold(30, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {

                }
            });
            // Once the threshold is set, return-to-home starts only if the battery is already
            // below it.
            flightController.setSeriousLowBatteryWarningThreshold(15, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error == null && flightController.getState().isLowerThanSeriousBatteryWarningThreshold()) {
                        flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                            @Override
                            public void onResult(DJIError error) {
                                if (error != null) {
                                    ToastUtils.setResultToToast(error.getDescription());
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public void startGoHome() {
        // Uses the flight controller obtained in subscribe or initFlightController; this is also
        // the GO_HOME finish action.
        flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                if (error != null) {
                    ToastUtils.setResultToToast(error.getDescription());
                } else {
                    ToastUtils.setResultToToast("startGoHome");
                }
            }
        });
    }

    public void startLanding() {
        // Called as the AUTO_LAND finish action.
        flightController.startLanding(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                if (error != null) {
                    ToastUtils.setResultToToast(error.getDescription());
                } else {
                    ToastUtils.setResultToToast("startLanding");
                }
            }
        });
    }

    private LocationCoordinate2D hotpoint;

    @Override
    public void mapClick(LatLng point) {
        // Each click draws a new draggable marker, and its position becomes the hotpoint before
        // the circle is redrawn.
        cMarker = circleFlyView.drawMarker(markerOption(point));
        updateHotpoint(cMarker);
        circleFlyView.circle();
    }

    @Override
    public void getParameter(Map<Object, Object> missionParam) {
        // Each value must be boxed as the exact type cast to, so float entries must be Float; a
        // Double throws ClassCastException and a missing key throws NullPointerException on
        // unboxing.
        rotate_pitch = (float) missionParam.get("rotate_pitch");
        altitude = (float) missionParam.get("altitude");
        // radius is a double field, so the Float value is unboxed and widened.
        radius = (float) missionParam.get("radius");
        aVelocity = (float) missionParam.get("aVelocity");
        back_altitude = (float) missionParam.get("back_altitude");
        photoAspectRatio = (SettingsDefinitions.PhotoAspectRatio) missionParam.get("photoAspectRatio");
        // Built with the sumLineDis from before this call; configCamera then replaces it once it
        // has computed the circumference from the new radius.
        photoUtils = new PhotoUtils(altitude, mSpeed, sumLineDis, heading_overlap, line_overlap);
        photoFileFormat = (SettingsDefinitions.PhotoFileFormat) missionParam.get("photoFileFormat");
        configCamera();
    }


    protected void updateHotpoint(Marker marker) {
        LatLng point = marker.getPosition();
        // The marker's map position passes through TansferUtils.gcj02_To_Gps84 before it is stored
        // as the mission hotpoint.
        LatLng gps2Point = TansferUtils.gcj02_To_Gps84(point.latitude, point.longitude);
        hotpoint = new LocationCoordinate2D(gps2Point.latitude, gps2Point.longitude);
    }

    /**
     * Default radius of 50; getParameter overwrites it from a float, so values are limited to
     * float precision.
     */
    private double radius = 50;

    private SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    private SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;

    @Override
    public MarkerOptions markerOption(LatLng point) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.draggable(true);
        // Anchoring at 0.5, 0.5 centres the icon on the clicked point.
        markerOptions.anchor(0.5f, 0.5f);
        // Uses the default marker icon with hue 0.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
        return markerOptions;
    }

}
