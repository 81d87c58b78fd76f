package dji.sdk.mission.timeline.actions;

import java.util.Map;
import java.util.WeakHashMap;

import dji.common.mission.hotpoint.HotpointMission;

/**
 * Stand-in for the DJI SDK's HotpointAction: run() starts nothing itself; it hands the surrounding
 * angle on to the hotpoint operator, which flies the mission for that angle when it is started.
 */
public class HotpointAction {
    private static final Map<HotpointMission, Float> HANDED_ON = new WeakHashMap<>();

    private final HotpointMission mission;
    private final float surroundingAngle;

    public HotpointAction(HotpointMission mission, float surroundingAngle) {
        this.mission = mission;
        this.surroundingAngle = surroundingAngle;
    }

    public void run() {
        synchronized (HANDED_ON) {
            HANDED_ON.put(mission, surroundingAngle);
        }
    }

    /** Part of the stand-in: the angle that run() handed on for the mission, or null (circle until stopped). */
    public static Float surroundingAngleFor(HotpointMission mission) {
        synchronized (HANDED_ON) {
            return HANDED_ON.get(mission);
        }
    }
}
