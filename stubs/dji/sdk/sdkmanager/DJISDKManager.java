package dji.sdk.sdkmanager;

import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

/** Stand-in for the DJI SDK's DJISDKManager: gives the one aircraft (connected from the start) and the key manager. */
public class DJISDKManager {
    private static DJISDKManager instance;

    private final Aircraft product = new Aircraft();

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

    public KeyManager getKeyManager() {
        return KeyManager.getInstance();
    }
}
