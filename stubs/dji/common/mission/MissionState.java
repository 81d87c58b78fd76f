package dji.common.mission;

/** Stand-in for the DJI SDK's MissionState: a mission operator's state, by name (the parent of the operators' states). */
public class MissionState {
    private final String name;

    protected MissionState(String name) {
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
