package dji.common.mission.hotpoint;

/** Stand-in for the DJI SDK's HotpointMissionEvent: the operator's state, the radius and the angular velocity limit. */
public class HotpointMissionEvent {
    private final HotpointMissionState previousState;
    private final HotpointMissionState currentState;
    private final float radius;
    private final float maxAngularVelocity;

    /** Made by the stand-in operator. */
    public HotpointMissionEvent(HotpointMissionState previousState, HotpointMissionState currentState, float radius, float maxAngularVelocity) {
        this.previousState = previousState;
        this.currentState = currentState;
        this.radius = radius;
        this.maxAngularVelocity = maxAngularVelocity;
    }

    public HotpointMissionState getPreviousState() {
        return previousState;
    }

    public HotpointMissionState getCurrentState() {
        return currentState;
    }

    public float getRadius() {
        return radius;
    }

    public float getMaxAngularVelocity() {
        return maxAngularVelocity;
    }
}
