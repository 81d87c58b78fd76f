package dji.sdk.mission;

import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperator;

/** Stand-in for the DJI SDK's MissionControl: the aircraft's waypoint and hotpoint operators. */
public class MissionControl {
    /**
     * Each instance made here gets its own waypoint operator, whose state is its own; the SDK's
     * MissionControl is one shared instance.
     */
    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();
    private final HotpointMissionOperator hotpointMissionOperator = new HotpointMissionOperator();

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }

    public HotpointMissionOperator getHotpointMissionOperator() {
        return hotpointMissionOperator;
    }
}
