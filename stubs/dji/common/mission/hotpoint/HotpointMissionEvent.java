package dji.common.mission.hotpoint;

/** Stand-in for the DJI SDK's HotpointMissionEvent: the type of the hotpoint operator's updates (the app reads none of its fields). */
public class HotpointMissionEvent {
}
