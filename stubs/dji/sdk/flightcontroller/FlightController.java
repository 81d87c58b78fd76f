package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;

/**
 * Stand-in for the DJI SDK's FlightController of the one aircraft. It keeps the aircraft's
 * position, heading and flying state; the state callback gets the state when it is set and on
 * every change. The settings are stored and called back with null at once. Go home flies the
 * aircraft to its home location and lands it; landing lands it where it is.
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
    private int satelliteCount;
    private LocationCoordinate2D homeLocation;
    private int goHomeHeightInMeters;
    private ConnectionFailSafeBehavior connectionFailSafeBehavior;
    private int lowBatteryWarningThreshold;
    private int seriousLowBatteryWarningThreshold;

    public synchronized FlightControllerState getState() {
        return new FlightControllerState(new LocationCoordinate3D(latitude, longitude, altitude),
                new Attitude(0, 0, yaw), flying, satelliteCount);
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        stateCallback = callback;
        sendState();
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
        synchronized (this) {
            connectionFailSafeBehavior = behavior;
        }
        result(callback, null);
    }

    public void setLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            lowBatteryWarningThreshold = percent;
        }
        result(callback, null);
    }

    public void setSeriousLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            seriousLowBatteryWarningThreshold = percent;
        }
        result(callback, null);
    }

    /** Flies home (the home location, else where it is) and lands; an error when not flying. */
    public void startGoHome(CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (!flying) {
                result(callback, DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            if (homeLocation != null) {
                latitude = homeLocation.getLatitude();
                longitude = homeLocation.getLongitude();
            }
            altitude = 0;
            flying = false;
        }
        sendState();
        result(callback, null);
    }

    /** Lands where it is; an error when not flying. */
    public void startLanding(CommonCallbacks.CompletionCallback callback) {
        synchronized (this) {
            if (!flying) {
                result(callback, DJIError.COMMON_EXECUTION_FAILED);
                return;
            }
            altitude = 0;
            flying = false;
        }
        sendState();
        result(callback, null);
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

    /** Stand-in test hook: the GPS satellites in view. */
    public void setSatelliteCount(int satelliteCount) {
        synchronized (this) {
            this.satelliteCount = satelliteCount;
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

    /** Stand-in readout: the connection fail-safe behaviour last set, or null. */
    public synchronized ConnectionFailSafeBehavior getConnectionFailSafeBehavior() {
        return connectionFailSafeBehavior;
    }

    /** Stand-in readout: the low and serious-low battery warning thresholds last set. */
    public synchronized int[] getBatteryWarningThresholds() {
        return new int[]{lowBatteryWarningThreshold, seriousLowBatteryWarningThreshold};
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
