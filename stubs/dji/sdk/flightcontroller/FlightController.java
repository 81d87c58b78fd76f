// Stand-in for the DJI SDK flight controller of the one aircraft (see README).
package dji.sdk.flightcontroller;

import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJIError;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;

/**
 * Stand-in for the DJI SDK's FlightController of the one aircraft. It keeps the aircraft's
 * position, heading and flying state; the state callback gets the state soon after it is set
 * (posted to the main looper, as the SDK delivers it later from its own thread) and on every
 * change. The home location and go-home height are stored; every setting calls back null at
 * once. It has no GPS receiver: no satellites are in view. Go home flies the aircraft to its
 * home location and lands it; landing lands it where it is.
 */
public class FlightController {
    private final Compass compass = new Compass(this);
    private final Simulator simulator = new Simulator();
    private FlightControllerState.Callback stateCallback;
    private double latitude;
    private double longitude;
    private float altitude;
    private double yaw;
    private boolean flying;
    private LocationCoordinate2D homeLocation;
    private int goHomeHeightInMeters;

    public synchronized FlightControllerState getState() {
        return new FlightControllerState(new LocationCoordinate3D(latitude, longitude, altitude),
                new Attitude(0, 0, yaw), flying, 0);
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        stateCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendState();
            }
        });
    }

    public Compass getCompass() {
        return compass;
    }

    public Simulator getSimulator() {
        return simulator;
    }

    public void setHomeLocation(LocationCoordinate2D home, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            homeLocation = home;
        }
        result(callback, null);
    }

    public void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            goHomeHeightInMeters = height;
        }
        result(callback, null);
    }

    public void setConnectionFailSafeBehavior(ConnectionFailSafeBehavior behavior, CommonCallbacks.CompletionCallback callback) {
        result(callback, null);
    }

    public void setLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback) {
        result(callback, null);
    }

    public void setSeriousLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback) {
        result(callback, null);
    }

    /** Flies home (the home location, else where it is) and lands; an error when not flying. */
    public void startGoHome(CommonCallbacks.CompletionCallback callback) {
        DJIError error;
        synchronized (this) {
            if (flying && homeLocation != null) {
                latitude = homeLocation.getLatitude();
                longitude = homeLocation.getLongitude();
            }
            error = land();
        }
        landed(error, callback);
    }

    /** Lands where it is; an error when not flying. */
    public void startLanding(CommonCallbacks.CompletionCallback callback) {
        DJIError error;
        synchronized (this) {
            error = land();
        }
        landed(error, callback);
    }

    /** Stand-in test hook (also used by the mission operators): the aircraft's position. */
    public void setAircraftLocation(double latitude, double longitude, float altitude) {
        synchronized (this) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }
        sendState();
    }

    /** Stand-in test hook (also used by the mission operators): the heading, degrees from north. */
    public void setHeading(double yaw) {
        synchronized (this) {
            this.yaw = yaw;
        }
        sendState();
    }

    /** Stand-in test hook (also used by the mission operators): airborne or on the ground. */
    public void setFlying(boolean flying) {
        synchronized (this) {
            this.flying = flying;
        }
        sendState();
    }

    /** Stand-in readout: the home location last set, or null. */
    public synchronized LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    /** Stand-in readout: the go-home height last set. */
    public synchronized int getGoHomeHeightInMeters() {
        return goHomeHeightInMeters;
    }

    /** Under the lock: lands the aircraft; an error when it is not flying. */
    private DJIError land() {
        if (!flying) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        altitude = 0;
        flying = false;
        return null;
    }

    /** Outside the lock: tells the state callback of a landing, then calls back. */
    private void landed(DJIError error, CommonCallbacks.CompletionCallback callback) {
        if (error == null) {
            sendState();
        }
        result(callback, error);
    }

    private void sendState() {
        FlightControllerState.Callback callback = stateCallback;
        if (callback != null) {
            callback.onUpdate(getState());
        }
    }

    @SuppressWarnings("unchecked")
    private static void result(CommonCallbacks.CompletionCallback callback, DJIError error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }
}
