package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionFinishedAction: what the aircraft does after the last waypoint. */
public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME, AUTO_LAND
}
