package dji.sdk.mission;

import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperator;

/** Stand-in for the DJI SDK's MissionControl: the aircraft's waypoint and hotpoint operators. */
public class MissionControl {
    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();
    private HotpointMissionOperator hotpointMissionOperator;

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }

    public synchronized HotpointMissionOperator getHotpointMissionOperator() {
        if (hotpointMissionOperator == null) {
            hotpointMissionOperator = new HotpointMissionOperator();
        }
        return hotpointMissionOperator;
    }
}
