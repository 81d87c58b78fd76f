package dji.common.mission.hotpoint;

/** Stand-in for the DJI SDK's HotpointHeading: where the aircraft faces while circling. */
public enum HotpointHeading {
    TOWARDS_HOT_POINT
}
