package dji.sdk.base;

import dji.sdk.airlink.AirLink;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

/** Stand-in for the DJI SDK's BaseProduct: a product with its camera, gimbal and air link. */
public abstract class BaseProduct {
    private Camera camera = new Camera();
    private Gimbal gimbal = new Gimbal();
    private final AirLink airLink = new AirLink();
    private BaseProductListener listener;
    private boolean connected = true;

    public Camera getCamera() {
        return camera;
    }

    public Gimbal getGimbal() {
        return gimbal;
    }

    public AirLink getAirLink() {
        return airLink;
    }

    public void setBaseProductListener(BaseProductListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stand-in test hook: the product connects or disconnects; the listener is told of a change. */
    public void setConnected(boolean connected) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        BaseProductListener l = listener;
        if (l != null) {
            l.onConnectivityChange(connected);
        }
    }

    /** Stand-in test hook (through DJISDKManager.resetForTest): new components, connected. */
    public void resetForTest() {
        camera = new Camera();
        gimbal = new Gimbal();
        connected = true;
    }

    public interface BaseProductListener {
        void onConnectivityChange(boolean isConnected);
    }
}
