package dji.common.mission.hotpoint;

/** Stand-in for the DJI SDK's HotpointStartPoint: where on the circle the aircraft joins it. */
public enum HotpointStartPoint {
    NEAREST
}
