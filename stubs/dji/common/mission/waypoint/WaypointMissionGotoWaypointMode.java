package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionGotoWaypointMode: how the aircraft flies to the first waypoint. */
public enum WaypointMissionGotoWaypointMode {
    SAFELY
}
