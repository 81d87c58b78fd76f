// Stand-in for the DJI SDK hotpoint mission operator of the one aircraft (see README).
package dji.sdk.mission.hotpoint;

import static dji.sdk.mission.MissionSupport.connected;
import static dji.sdk.mission.MissionSupport.flightController;
import static dji.sdk.mission.MissionSupport.result;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionSupport;
import dji.sdk.mission.timeline.actions.HotpointAction;

/**
 * Stand-in for the DJI SDK's HotpointMissionOperator (in the older form with the static
 * maxAngularVelocityForRadius). Every instance drives the one aircraft: state and listeners are
 * shared.
 * <p>
 * startMission (from READY_TO_EXECUTE; hotpoint set, radius and altitude 5..500 m, angular
 * velocity not 0 and within the radius' limit) takes off in INITIAL_PHASE; one step of
 * {@link #STEP_MS} ms later on the main looper the aircraft is on the circle at the point nearest
 * to it, facing the hotpoint, EXECUTING. Each further step turns it by the angular velocity (for
 * one second) around the hotpoint, with an onExecutionUpdate each step, until the angle that
 * HotpointAction(mission, angle).run() handed on is flown (without one, until stopped); then
 * READY_TO_EXECUTE and onExecutionFinish(null). Pause, resume and stop act between steps; stop
 * finishes at once.
 */
public class HotpointMissionOperator {
    public static final long STEP_MS = 1000;
    /** The top speed over the circle, m/s. */
    private static final double MAX_SPEED = 15;

    private static final List<HotpointMissionOperatorListener> LISTENERS = new ArrayList<>();
    private static Handler handler;
    private static HotpointMissionState state = HotpointMissionState.READY_TO_EXECUTE;
    private static HotpointMissionState resumeState;
    private static double lat;
    private static double lng;
    private static float altitude;
    private static float radius;
    private static float angularVelocity;
    private static Float angleLeft;
    private static double bearing;

    private static final Runnable STEP = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public HotpointMissionOperator() {
        synchronized (HotpointMissionOperator.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
    }

    /** Stand-in test hook (through DJISDKManager.resetForTest): idle, no listeners. */
    public static void resetForTest() {
        synchronized (LISTENERS) {
            LISTENERS.clear();
        }
        if (handler != null) {
            handler.removeCallbacks(STEP);
        }
        state = HotpointMissionState.READY_TO_EXECUTE;
    }

    /** Degrees a second that keep the aircraft under the top speed on a circle of this radius (m). */
    public static float maxAngularVelocityForRadius(double radius) {
        return (float) Math.toDegrees(MAX_SPEED / radius);
    }

    public void addListener(HotpointMissionOperatorListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    public void removeListener(HotpointMissionOperatorListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public HotpointMissionState getCurrentState() {
        return state;
    }

    public void startMission(HotpointMission mission, CommonCallbacks.CompletionCallback callback) {
        if (!connected()) {
            result(callback, DJIError.COMMON_DISCONNECTED);
            return;
        }
        if (state != HotpointMissionState.READY_TO_EXECUTE) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        if (mission == null || mission.getHotpoint() == null || !within(mission.getRadius(), 5, 500)
                || !within(mission.getAltitude(), 5, 500) || mission.getAngularVelocity() == 0
                || Math.abs(mission.getAngularVelocity()) > maxAngularVelocityForRadius(mission.getRadius())) {
            result(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        lat = mission.getHotpoint().getLatitude();
        lng = mission.getHotpoint().getLongitude();
        altitude = (float) mission.getAltitude();
        radius = (float) mission.getRadius();
        angularVelocity = mission.isClockwise() ? Math.abs(mission.getAngularVelocity()) : -Math.abs(mission.getAngularVelocity());
        angleLeft = HotpointAction.surroundingAngleFor(mission);
        state = HotpointMissionState.INITIAL_PHASE;
        flightController().setFlying(true);
        result(callback, null);
        for (HotpointMissionOperatorListener l : listeners()) {
            l.onExecutionStart();
        }
        handler.postDelayed(STEP, STEP_MS);
    }

    public void pause(CommonCallbacks.CompletionCallback callback) {
        if (state != HotpointMissionState.INITIAL_PHASE && state != HotpointMissionState.EXECUTING) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        handler.removeCallbacks(STEP);
        resumeState = state;
        state = HotpointMissionState.EXECUTION_PAUSED;
        result(callback, null);
    }

    public void resume(CommonCallbacks.CompletionCallback callback) {
        if (state != HotpointMissionState.EXECUTION_PAUSED) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state = resumeState;
        result(callback, null);
        handler.postDelayed(STEP, STEP_MS);
    }

    /** Ends a running or paused mission at once; the aircraft hovers where it is. */
    public void stop(CommonCallbacks.CompletionCallback callback) {
        if (state != HotpointMissionState.INITIAL_PHASE && state != HotpointMissionState.EXECUTING
                && state != HotpointMissionState.EXECUTION_PAUSED) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        handler.removeCallbacks(STEP);
        state = HotpointMissionState.READY_TO_EXECUTE;
        result(callback, null);
        finished(null);
    }

    private static void step() {
        FlightController fc = flightController();
        FlightControllerState s = fc.getState();
        if (!s.isFlying()) {
            // landed or sent home on the way
            state = HotpointMissionState.READY_TO_EXECUTE;
            finished(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        if (state == HotpointMissionState.INITIAL_PHASE) {
            double aLat = s.getAircraftLocation().getLatitude();
            double aLng = s.getAircraftLocation().getLongitude();
            bearing = aLat == lat && aLng == lng ? 0 : MissionSupport.bearing(lat, lng, aLat, aLng);
            state = HotpointMissionState.EXECUTING;
        } else {
            float turn = angularVelocity * STEP_MS / 1000f;
            if (angleLeft != null && Math.abs(turn) > angleLeft) {
                turn = Math.signum(turn) * angleLeft;
            }
            if (angleLeft != null) {
                angleLeft -= Math.abs(turn);
            }
            bearing = MissionSupport.normalize(bearing + turn);
        }
        double[] p = MissionSupport.destination(lat, lng, radius, bearing);
        fc.setHeading(MissionSupport.normalize(bearing + 180));
        fc.setAircraftLocation(p[0], p[1], altitude);
        HotpointMissionEvent event = new HotpointMissionEvent();
        for (HotpointMissionOperatorListener l : listeners()) {
            l.onExecutionUpdate(event);
        }
        if (state != HotpointMissionState.EXECUTING) {
            return; // paused or stopped by a listener
        }
        if (angleLeft != null && angleLeft <= 0) {
            state = HotpointMissionState.READY_TO_EXECUTE;
            finished(null);
        } else {
            handler.postDelayed(STEP, STEP_MS);
        }
    }

    private static void finished(DJIError error) {
        for (HotpointMissionOperatorListener l : listeners()) {
            l.onExecutionFinish(error);
        }
    }

    private static List<HotpointMissionOperatorListener> listeners() {
        synchronized (LISTENERS) {
            return new ArrayList<>(LISTENERS);
        }
    }

    private static boolean within(double value, double min, double max) {
        return value >= min && value <= max;
    }

}
