package dji.sdk.mission;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Part of the DJI SDK stand-in (no SDK class of its own): what the stand-in mission operators
 * share, the one aircraft and its callbacks, and the spherical-earth sums on WGS-84 degrees that
 * they fly by.
 */
public final class MissionSupport {
    private static final double EARTH_RADIUS = 6371000.0;

    private MissionSupport() {
    }

    /** Whether the aircraft is connected. */
    public static boolean connected() {
        return DJISDKManager.getInstance().getProduct().isConnected();
    }

    /** The aircraft's flight controller. */
    public static FlightController flightController() {
        return ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
    }

    /** Calls back with the error (null for success), when there is a callback. */
    @SuppressWarnings("unchecked")
    public static void result(CommonCallbacks.CompletionCallback callback, DJIError error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }

    /** Metres between two points. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Degrees from north (-180..180) from the first point towards the second. */
    public static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /** The point {lat, lng} at the distance (m) and bearing (degrees) from the given one. */
    public static double[] destination(double lat, double lng, double distance, double bearing) {
        double p1 = Math.toRadians(lat);
        double d = distance / EARTH_RADIUS;
        double b = Math.toRadians(bearing);
        double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
        double l2 = Math.toRadians(lng) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
        return new double[]{Math.toDegrees(p2), (Math.toDegrees(l2) + 540) % 360 - 180};
    }

    /** An angle in degrees brought into -180..180. */
    public static double normalize(double degrees) {
        double a = ((degrees + 180) % 360 + 360) % 360 - 180;
        return a;
    }
}
