package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionUploadEvent: the upload progress. */
public final class WaypointMissionUploadEvent {
    private final WaypointUploadProgress progress;

    /** Made by the stand-in operator. */
    public WaypointMissionUploadEvent(WaypointUploadProgress progress) {
        this.progress = progress;
    }

    public WaypointUploadProgress getProgress() {
        return progress;
    }
}
