package dji.sdk.flightcontroller;

/** Stand-in for the DJI SDK's Compass: the aircraft's heading. */
public class Compass {
    private final FlightController flightController;

    Compass(FlightController flightController) {
        this.flightController = flightController;
    }

    /** Degrees from north, -180..180, the aircraft's yaw. */
    public float getHeading() {
        return (float) flightController.getState().getAttitude().yaw;
    }
}
