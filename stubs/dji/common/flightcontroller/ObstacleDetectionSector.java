/*
 * Holds one obstacle sector's warning level and distance in meters.
 */
package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's ObstacleDetectionSector: one sector's obstacle distance and warning. */
public class ObstacleDetectionSector {
    private final ObstacleDetectionSectorWarning warningLevel;
    private final float obstacleDistanceInMeters;

    public ObstacleDetectionSector(ObstacleDetectionSectorWarning warningLevel, float obstacleDistanceInMeters) {
        this.warningLevel = warningLevel;
        this.obstacleDistanceInMeters = obstacleDistanceInMeters;
    }

    public ObstacleDetectionSectorWarning getWarningLevel() {
        return warningLevel;
    }

    public float getObstacleDistanceInMeters() {
        return obstacleDistanceInMeters;
    }
}
