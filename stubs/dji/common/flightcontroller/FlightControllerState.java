package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's FlightControllerState: a snapshot of the aircraft's state. */
public class FlightControllerState {
    private final LocationCoordinate3D aircraftLocation;
    private final Attitude attitude;
    private final boolean flying;
    private final int satelliteCount;

    /** Made by the stand-in flight controller. */
    public FlightControllerState(LocationCoordinate3D aircraftLocation, Attitude attitude, boolean flying, int satelliteCount) {
        this.aircraftLocation = aircraftLocation;
        this.attitude = attitude;
        this.flying = flying;
        this.satelliteCount = satelliteCount;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public boolean isFlying() {
        return flying;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    /** The stand-in's battery stays full: never below the serious low battery threshold. */
    public boolean isLowerThanSeriousBatteryWarningThreshold() {
        return false;
    }

    /** NONE without satellites, then one level for every three satellites, up to LEVEL_5. */
    public GPSSignalLevel getGPSSignalLevel() {
        return satelliteCount == 0 ? GPSSignalLevel.NONE : GPSSignalLevel.values()[Math.min(5, satelliteCount / 3)];
    }

    public interface Callback {
        void onUpdate(FlightControllerState state);
    }
}
