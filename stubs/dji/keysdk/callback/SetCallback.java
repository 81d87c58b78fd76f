package dji.keysdk.callback;

import dji.common.error.DJIError;

/** Stand-in for the DJI Mobile SDK's SetCallback: the result of KeyManager.setValue. */
public interface SetCallback {
    void onSuccess();

    void onFailure(DJIError error);
}
