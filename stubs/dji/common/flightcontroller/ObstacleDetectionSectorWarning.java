package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's ObstacleDetectionSectorWarning: a sector's warning level. */
public enum ObstacleDetectionSectorWarning {
    LEVEL_1(1), LEVEL_2(2);

    private final int value;

    ObstacleDetectionSectorWarning(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
