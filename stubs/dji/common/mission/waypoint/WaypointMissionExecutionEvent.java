package dji.common.mission.waypoint;

/** Stand-in for the DJI SDK's WaypointMissionExecutionEvent: the operator's state and the execution progress. */
public final class WaypointMissionExecutionEvent {
    private final WaypointMissionState currentState;
    private final WaypointExecutionProgress progress;

    /** Made by the stand-in operator. */
    public WaypointMissionExecutionEvent(WaypointMissionState currentState, WaypointExecutionProgress progress) {
        this.currentState = currentState;
        this.progress = progress;
    }

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }
}
