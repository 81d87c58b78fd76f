package dji.common.mission.hotpoint;

import dji.common.mission.MissionState;

/** Stand-in for the DJI SDK's HotpointMissionState: the hotpoint operator's state. */
public class HotpointMissionState extends MissionState {
    /**
     * Only four states here; the SDK also has DISCONNECTED and UNKNOWN.
     */
    public static final HotpointMissionState READY_TO_EXECUTE = new HotpointMissionState("READY_TO_EXECUTE");
    public static final HotpointMissionState INITIAL_PHASE = new HotpointMissionState("INITIAL_PHASE");
    public static final HotpointMissionState EXECUTING = new HotpointMissionState("EXECUTING");
    public static final HotpointMissionState EXECUTION_PAUSED = new HotpointMissionState("EXECUTION_PAUSED");

    private HotpointMissionState(String name) {
        super(name);
    }
}
