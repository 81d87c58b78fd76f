package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionDownloadEvent (type only: the stand-in operator downloads nothing). */
public class WaypointMissionDownloadEvent {
}
