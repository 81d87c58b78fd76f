package dji.common.gimbal;

/** Stand-in for the DJI SDK's gimbal CapabilityKey. */
public enum CapabilityKey {
    ADJUST_YAW
}
