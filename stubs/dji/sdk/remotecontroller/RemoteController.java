package dji.sdk.remotecontroller;

import dji.common.remotecontroller.HardwareState;

/** Stand-in for the DJI SDK's RemoteController: tells its hardware-state callback of button presses. */
public class RemoteController {
    private HardwareState.HardwareStateCallback hardwareStateCallback;

    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        hardwareStateCallback = callback;
    }

    /** Stand-in test hook: the pilot presses (true) or releases (false) the go-home button. */
    public void setGoHomeButtonPressed(boolean pressed) {
        HardwareState.HardwareStateCallback callback = hardwareStateCallback;
        if (callback != null) {
            callback.onUpdate(new HardwareState(new HardwareState.Button(true, pressed)));
        }
    }
}
