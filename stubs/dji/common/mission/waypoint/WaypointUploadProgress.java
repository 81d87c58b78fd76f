package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointUploadProgress: the last waypoint uploaded (from 0) of how many. */
public class WaypointUploadProgress {
    public int uploadedWaypointIndex;
    public int totalWaypointCount;

    /** Made by the stand-in operator. */
    public WaypointUploadProgress(int uploadedWaypointIndex, int totalWaypointCount) {
        this.uploadedWaypointIndex = uploadedWaypointIndex;
        this.totalWaypointCount = totalWaypointCount;
    }
}
