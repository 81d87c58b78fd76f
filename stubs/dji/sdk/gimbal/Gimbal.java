// Stand-in for the DJI SDK gimbal of the one aircraft (see README).
package dji.sdk.gimbal;

import java.util.EnumMap;
import java.util.Map;

import dji.common.error.DJIError;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;

/**
 * Stand-in for the DJI SDK's Gimbal of the one aircraft: takes rotations and keeps its attitude.
 * ABSOLUTE_ANGLE sets each given axis; SPEED turns each given axis by speed times the rotation's
 * time. Pitch stays within -90..30 degrees, yaw within -320..320, roll within -90..90.
 */
public class Gimbal {
    private final Map<CapabilityKey, DJIParamCapability> capabilities = new EnumMap<>(CapabilityKey.class);
    private float pitch;
    private float roll;
    private float yaw;

    public Gimbal() {
        capabilities.put(CapabilityKey.ADJUST_YAW, new DJIParamCapability(true));
    }

    public Map<CapabilityKey, DJIParamCapability> getCapabilities() {
        return capabilities;
    }

    @SuppressWarnings("unchecked")
    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        DJIError error = null;
        if (rotation == null || rotation.getMode() == null) {
            error = DJIError.COMMON_PARAM_INVALID;
        } else {
            synchronized (this) {
                pitch = turn(pitch, rotation.getPitch(), rotation, -90, 30);
                yaw = turn(yaw, rotation.getYaw(), rotation, -320, 320);
                roll = turn(roll, rotation.getRoll(), rotation, -90, 90);
            }
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }

    /** Stand-in readout: pitch, roll and yaw in degrees. */
    public synchronized float[] getAttitudeInDegrees() {
        return new float[]{pitch, roll, yaw};
    }

    private static float turn(float angle, float value, Rotation rotation, float min, float max) {
        if (value == Float.MAX_VALUE) {
            return angle;
        }
        float target = rotation.getMode() == RotationMode.SPEED ? angle + value * (float) rotation.getTime() : value;
        return Math.max(min, Math.min(max, target));
    }
}
