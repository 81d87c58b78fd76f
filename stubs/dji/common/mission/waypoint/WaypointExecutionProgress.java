package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointExecutionProgress: the target waypoint (from 0). */
public class WaypointExecutionProgress {
    public int targetWaypointIndex;

    /** Made by the stand-in operator. */
    public WaypointExecutionProgress(int targetWaypointIndex) {
        this.targetWaypointIndex = targetWaypointIndex;
    }
}
