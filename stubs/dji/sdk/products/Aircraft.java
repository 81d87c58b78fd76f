package dji.sdk.products;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.remotecontroller.RemoteController;

/** Stand-in for the DJI SDK's Aircraft: the one connected aircraft, with its flight controller and remote. */
public class Aircraft extends BaseProduct {
    private FlightController flightController = new FlightController();
    private RemoteController remoteController = new RemoteController();

    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    @Override
    public void resetForTest() {
        super.resetForTest();
        flightController = new FlightController();
        remoteController = new RemoteController();
    }
}
