package dji.common.mission.waypoint;

import dji.common.mission.MissionState;

/** Stand-in for the DJI SDK's WaypointMissionState: the waypoint operator's state, by name. */
public class WaypointMissionState extends MissionState {
    /**
     * Only five states here; the SDK also has DISCONNECTED and UNKNOWN.
     */
    public static final WaypointMissionState READY_TO_UPLOAD = new WaypointMissionState("READY_TO_UPLOAD");
    public static final WaypointMissionState UPLOADING = new WaypointMissionState("UPLOADING");
    public static final WaypointMissionState READY_TO_EXECUTE = new WaypointMissionState("READY_TO_EXECUTE");
    public static final WaypointMissionState EXECUTING = new WaypointMissionState("EXECUTING");
    public static final WaypointMissionState EXECUTION_PAUSED = new WaypointMissionState("EXECUTION_PAUSED");

    private WaypointMissionState(String name) {
        super(name);
    }
}
