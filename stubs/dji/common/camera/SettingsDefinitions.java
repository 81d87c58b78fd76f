package dji.common.camera;

/** Stand-in for the DJI SDK's SettingsDefinitions: the camera settings the app uses. */
public class SettingsDefinitions {

    public enum CameraMode {
        SHOOT_PHOTO, RECORD_VIDEO
    }

    public enum ShootPhotoMode {
        INTERVAL
    }

    public enum PhotoAspectRatio {
        RATIO_4_3, RATIO_16_9, RATIO_3_2
    }

    public enum PhotoFileFormat {
        RAW, JPEG, RAW_AND_JPEG, TIFF_14_BIT
    }

    /**
     * Interval shooting: how many photos, and the seconds between two of them. The stand-in
     * camera only stores it (as the key manager value "PhotoTimeIntervalSettings").
     */
    public static class PhotoTimeIntervalSettings {
        private final int captureCount;
        private final int timeIntervalInSeconds;

        public PhotoTimeIntervalSettings(int captureCount, int timeIntervalInSeconds) {
            this.captureCount = captureCount;
            this.timeIntervalInSeconds = timeIntervalInSeconds;
        }

        public int getCaptureCount() {
            return captureCount;
        }

        public int getTimeIntervalInSeconds() {
            return timeIntervalInSeconds;
        }
    }
}
