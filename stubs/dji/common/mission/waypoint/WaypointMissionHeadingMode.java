package dji.common.mission.waypoint;

/**
 * Stand-in for the DJI SDK's WaypointMissionHeadingMode: where the aircraft heads between
 * waypoints (AUTO along the route, USING_WAYPOINT_HEADING each waypoint's heading).
 */
public enum WaypointMissionHeadingMode {
    AUTO, USING_WAYPOINT_HEADING
}
