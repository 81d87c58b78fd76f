// Stand-in for the DJI SDK waypoint mission operator of the one aircraft (see README).
package dji.sdk.mission.waypoint;

import static dji.sdk.mission.MissionSupport.connected;
import static dji.sdk.mission.MissionSupport.flightController;
import static dji.sdk.mission.MissionSupport.result;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionSupport;

/**
 * Stand-in for the DJI SDK's WaypointMissionOperator of the one aircraft.
 * <p>
 * loadMission checks the mission (2..99 waypoints, waypointCount matching the list, maxFlightSpeed
 * 2..15 m/s, |autoFlightSpeed| up to maxFlightSpeed). uploadMission sends one waypoint every
 * {@link #UPLOAD_STEP_MS} ms on the main looper (one onUploadUpdate each, the last one in
 * READY_TO_EXECUTE), then calls back. startMission takes off and flies the waypoints in turn on the
 * main looper, each leg taking its length (m) over the speed (autoFlightSpeed, else
 * maxFlightSpeed); at each waypoint the aircraft is moved there and onExecutionUpdate reports it
 * reached. Pause, resume and stop act between waypoints; after the last one the finished action
 * runs and onExecutionFinish(null) follows. Commands that the state does not allow call back with
 * an error.
 */
public class WaypointMissionOperator {
    public static final long UPLOAD_STEP_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WaypointMissionOperatorListener> listeners = new ArrayList<>();
    private WaypointMissionState state = WaypointMissionState.READY_TO_UPLOAD;
    private WaypointMission loadedMission;
    private int index;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (state == WaypointMissionState.EXECUTING) {
                arrive();
            }
        }
    };

    public synchronized void addListener(WaypointMissionOperatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public WaypointMissionState getCurrentState() {
        return state;
    }

    /** The mission last loaded (and uploaded), or null. */
    public WaypointMission getLoadedMission() {
        return loadedMission;
    }

    /** Returns null and keeps the mission when it is valid, else the error and keeps none. */
    public DJIError loadMission(WaypointMission mission) {
        if (state != WaypointMissionState.READY_TO_UPLOAD && state != WaypointMissionState.READY_TO_EXECUTE) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        state = WaypointMissionState.READY_TO_UPLOAD;
        loadedMission = null;
        if (mission == null) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        int n = mission.getWaypointList().size();
        float max = mission.getMaxFlightSpeed();
        if (n < 2 || n > 99 || mission.getWaypointCount() != n || max < 2 || max > 15
                || Math.abs(mission.getAutoFlightSpeed()) > max) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        loadedMission = mission;
        return null;
    }

    public void uploadMission(final CommonCallbacks.CompletionCallback callback) {
        DJIError error = !connected() ? DJIError.COMMON_DISCONNECTED
                : state != WaypointMissionState.READY_TO_UPLOAD || loadedMission == null ? DJIError.COMMON_EXECUTION_FAILED : null;
        if (error != null) {
            result(callback, error);
            return;
        }
        state = WaypointMissionState.UPLOADING;
        final WaypointMission mission = loadedMission;
        final int n = mission.getWaypointList().size();
        // all steps are queued at once, so runToEndOfTasks() on the main looper finishes the upload
        for (int i = 0; i < n; i++) {
            final int uploaded = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadStep(mission, uploaded, n, callback);
                }
            }, (i + 1) * UPLOAD_STEP_MS);
        }
    }

    public void retryUploadMission(CommonCallbacks.CompletionCallback callback) {
        uploadMission(callback);
    }

    public void startMission(CommonCallbacks.CompletionCallback callback) {
        if (!connected() || state != WaypointMissionState.READY_TO_EXECUTE) {
            result(callback, connected() ? DJIError.COMMON_EXECUTION_FAILED : DJIError.COMMON_DISCONNECTED);
            return;
        }
        index = 0;
        state = WaypointMissionState.EXECUTING;
        flightController().setFlying(true);
        result(callback, null);
        for (WaypointMissionOperatorListener l : listeners()) {
            l.onExecutionStart();
        }
        flyNextLeg();
    }

    public void pauseMission(CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.EXECUTING) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        handler.removeCallbacks(step);
        state = WaypointMissionState.EXECUTION_PAUSED;
        result(callback, null);
    }

    public void resumeMission(CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.EXECUTION_PAUSED) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state = WaypointMissionState.EXECUTING;
        result(callback, null);
        if (index < loadedMission.getWaypointList().size()) {
            flyNextLeg();
        } else {
            complete(flightController()); // paused at the last waypoint
        }
    }

    /** Ends a running or paused mission at once; the aircraft hovers where it is. */
    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.EXECUTING && state != WaypointMissionState.EXECUTION_PAUSED) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        handler.removeCallbacks(step);
        state = WaypointMissionState.READY_TO_UPLOAD;
        result(callback, null);
        finished(null);
    }

    private void uploadStep(WaypointMission mission, int uploaded, int n, CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.UPLOADING) {
            return;
        }
        boolean last = uploaded == n - 1;
        if (last) {
            state = WaypointMissionState.READY_TO_EXECUTE;
        }
        WaypointMissionUploadEvent event = new WaypointMissionUploadEvent(new WaypointUploadProgress(uploaded, n));
        for (WaypointMissionOperatorListener l : listeners()) {
            l.onUploadUpdate(event);
        }
        if (last) {
            result(callback, null);
        }
    }

    private void flyNextLeg() {
        Waypoint w = loadedMission.getWaypointList().get(index);
        FlightControllerState s = flightController().getState();
        double ground = MissionSupport.distance(s.getAircraftLocation().getLatitude(), s.getAircraftLocation().getLongitude(),
                w.coordinate.getLatitude(), w.coordinate.getLongitude());
        double climb = w.altitude - s.getAircraftLocation().getAltitude();
        float speed = loadedMission.getAutoFlightSpeed() != 0 ? Math.abs(loadedMission.getAutoFlightSpeed()) : loadedMission.getMaxFlightSpeed();
        handler.postDelayed(step, Math.round(Math.sqrt(ground * ground + climb * climb) / speed * 1000));
    }

    private void arrive() {
        FlightController fc = flightController();
        FlightControllerState s = fc.getState();
        if (!s.isFlying()) {
            // landed or sent home on the way
            state = WaypointMissionState.READY_TO_UPLOAD;
            finished(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        List<Waypoint> waypoints = loadedMission.getWaypointList();
        Waypoint w = waypoints.get(index);
        double lat = w.coordinate.getLatitude();
        double lng = w.coordinate.getLongitude();
        if (loadedMission.getHeadingMode() == WaypointMissionHeadingMode.USING_WAYPOINT_HEADING) {
            fc.setHeading(w.heading);
        } else if (lat != s.getAircraftLocation().getLatitude() || lng != s.getAircraftLocation().getLongitude()) {
            fc.setHeading(MissionSupport.bearing(s.getAircraftLocation().getLatitude(), s.getAircraftLocation().getLongitude(), lat, lng));
        }
        fc.setAircraftLocation(lat, lng, w.altitude);
        WaypointMissionExecutionEvent event = new WaypointMissionExecutionEvent(state, new WaypointExecutionProgress(index));
        index++; // reached: a pause from a listener resumes towards the next one
        for (WaypointMissionOperatorListener l : listeners()) {
            l.onExecutionUpdate(event);
        }
        if (state != WaypointMissionState.EXECUTING) {
            return; // paused or stopped by a listener
        }
        if (index < waypoints.size()) {
            flyNextLeg();
            return;
        }
        complete(fc);
    }

    /** After the last waypoint: the finished action, then onExecutionFinish(null). */
    private void complete(FlightController fc) {
        state = WaypointMissionState.READY_TO_UPLOAD;
        if (loadedMission.getFinishedAction() == WaypointMissionFinishedAction.GO_HOME) {
            fc.startGoHome(null);
        } else if (loadedMission.getFinishedAction() == WaypointMissionFinishedAction.AUTO_LAND) {
            fc.startLanding(null);
        }
        finished(null);
    }

    private void finished(DJIError error) {
        for (WaypointMissionOperatorListener l : listeners()) {
            l.onExecutionFinish(error);
        }
    }

    private synchronized List<WaypointMissionOperatorListener> listeners() {
        return new ArrayList<>(listeners);
    }

}
