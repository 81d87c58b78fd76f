package dji.keysdk;

/**
 * Stand-in for the DJI Mobile SDK's CameraKey: a key of the camera's values in the key manager
 * ("Mode", "PhotoAspectRatio", "HistogramEnabled", ...).
 */
public class CameraKey extends DJIKey {
    private CameraKey(String name) {
        super(name);
    }

    public static CameraKey create(String name) {
        return new CameraKey(name);
    }
}
