package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionFlightPathMode: straight (NORMAL) or curved legs. */
public enum WaypointMissionFlightPathMode {
    NORMAL, CURVED
}
