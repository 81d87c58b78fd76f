package dji.common.mission.hotpoint;

/** Stand-in for the DJI SDK's HotpointMissionState: the hotpoint operator's state. */
public class HotpointMissionState {
    public static final HotpointMissionState READY_TO_EXECUTE = new HotpointMissionState("READY_TO_EXECUTE");
    public static final HotpointMissionState INITIAL_PHASE = new HotpointMissionState("INITIAL_PHASE");
    public static final HotpointMissionState EXECUTING = new HotpointMissionState("EXECUTING");
    public static final HotpointMissionState EXECUTION_PAUSED = new HotpointMissionState("EXECUTION_PAUSED");

    private final String name;

    private HotpointMissionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
