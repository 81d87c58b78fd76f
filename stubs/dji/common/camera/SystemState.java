package dji.common.camera;

/** Stand-in for the DJI SDK's camera SystemState: what the camera is doing. */
public class SystemState {
    private final boolean shootingIntervalPhoto;
    private final boolean recording;

    /** Made by the stand-in camera. */
    public SystemState(boolean shootingIntervalPhoto, boolean recording) {
        this.shootingIntervalPhoto = shootingIntervalPhoto;
        this.recording = recording;
    }

    public boolean isShootingIntervalPhoto() {
        return shootingIntervalPhoto;
    }

    public boolean isRecording() {
        return recording;
    }

    public interface Callback {
        void onUpdate(SystemState state);
    }
}
