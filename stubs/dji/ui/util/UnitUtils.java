package dji.ui.util;

/**
 * Stand-in for the DJI UX SDK's unit helper (the SDK is not served): distances in metres or feet.
 */
public class UnitUtils {

    public enum UnitType {
        METRIC,
        IMPERIAL
    }

    private static final float FEET_PER_METER = 3.2808399f;

    public static String getUnitLabel(UnitType unit) {
        return unit == UnitType.IMPERIAL ? "ft" : "m";
    }

    /** Converts a distance in metres to the unit. */
    public static float convertDistance(float meters, UnitType unit) {
        return unit == UnitType.IMPERIAL ? meters * FEET_PER_METER : meters;
    }
}
