package dji.common.camera;

/** Stand-in for the DJI SDK's camera SystemState: what the camera is doing. */
public class SystemState {
    private final boolean shootingIntervalPhoto;

    /** Made by the stand-in camera. */
    public SystemState(boolean shootingIntervalPhoto) {
        this.shootingIntervalPhoto = shootingIntervalPhoto;
    }

    public boolean isShootingIntervalPhoto() {
        return shootingIntervalPhoto;
    }

    public interface Callback {
        void onUpdate(SystemState state);
    }
}
