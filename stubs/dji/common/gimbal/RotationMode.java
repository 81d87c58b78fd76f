package dji.common.gimbal;

/** Stand-in for the DJI SDK's gimbal RotationMode. */
public enum RotationMode {
    ABSOLUTE_ANGLE, SPEED
}
