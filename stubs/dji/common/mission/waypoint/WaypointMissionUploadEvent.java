package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionUploadEvent: the operator's state and the upload progress. */
public final class WaypointMissionUploadEvent {
    private final WaypointMissionState currentState;
    private final WaypointUploadProgress progress;

    /** Made by the stand-in operator. */
    public WaypointMissionUploadEvent(WaypointMissionState currentState, WaypointUploadProgress progress) {
        this.currentState = currentState;
        this.progress = progress;
    }

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public WaypointUploadProgress getProgress() {
        return progress;
    }
}
