package dji.sdk.sdkmanager;

import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.products.Aircraft;

/**
 * Stand-in for the DJI SDK's DJISDKManager: gives the one aircraft (connected from the start), its
 * mission control and the key manager.
 */
public class DJISDKManager {
    private static DJISDKManager instance;

    private final Aircraft product = new Aircraft();
    private MissionControl missionControl;

    private DJISDKManager() {
    }

    public static synchronized DJISDKManager getInstance() {
        if (instance == null) {
            instance = new DJISDKManager();
        }
        return instance;
    }

    public BaseProduct getProduct() {
        return product;
    }

    public synchronized MissionControl getMissionControl() {
        if (missionControl == null) {
            missionControl = new MissionControl();
        }
        return missionControl;
    }

    /**
     * Stand-in test hook: the aircraft as it starts (connected, on the ground at 0,0, camera in
     * photo mode, operators idle, no key values or listeners), keeping the product object itself.
     * Robolectric keeps static state from test to test; call this first in a test.
     */
    public synchronized void resetForTest() {
        KeyManager.getInstance().resetForTest();
        product.resetForTest();
        missionControl = null;
        HotpointMissionOperator.resetForTest();
    }

    public KeyManager getKeyManager() {
        return KeyManager.getInstance();
    }
}
