package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointExecutionProgress: the target waypoint (from 0), whether it is reached, of how many. */
public class WaypointExecutionProgress {
    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public int totalWaypointCount;

    /** Made by the stand-in operator. */
    public WaypointExecutionProgress(int targetWaypointIndex, boolean isWaypointReached, int totalWaypointCount) {
        this.targetWaypointIndex = targetWaypointIndex;
        this.isWaypointReached = isWaypointReached;
        this.totalWaypointCount = totalWaypointCount;
    }
}
