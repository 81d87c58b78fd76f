package dji.sdk.mission.hotpoint;

import dji.common.error.DJIError;
import dji.common.mission.hotpoint.HotpointMissionEvent;

/** Stand-in for the DJI SDK's HotpointMissionOperatorListener. */
public interface HotpointMissionOperatorListener {
    void onExecutionUpdate(HotpointMissionEvent event);

    void onExecutionStart();

    void onExecutionFinish(DJIError error);
}
