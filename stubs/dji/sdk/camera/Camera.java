// Stand-in for the DJI SDK camera of the one aircraft (see README).
package dji.sdk.camera;

import android.os.Handler;
import android.os.Looper;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.SystemState;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.media.MediaManager;

/**
 * Stand-in for the DJI SDK's Camera of the one aircraft. Its settings are the camera's values in
 * the KeyManager (CameraKey "Mode", "ShootPhotoMode", "PhotoFileFormat", "PhotoAspectRatio",
 * "PhotoTimeIntervalSettings", "IsRecording", "IsShootingIntervalPhoto", "HistogramEnabled"), so
 * that widgets and tests read them there. Each command stores its value and calls back at once.
 * What the camera sees comes from {@link #setFrame}; its video data and luminance histogram reach
 * the video feed and the histogram callback on the main looper.
 */
public class Camera {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SystemState.Callback systemStateCallback;
    private volatile HistogramCallback histogramCallback;
    private byte[] frame;

    public Camera() {
        set("Mode", SettingsDefinitions.CameraMode.SHOOT_PHOTO);
        KeyManager.getInstance().addListener(CameraKey.create("HistogramEnabled"), new KeyListener() {
            @Override
            public void onValueChange(Object oldValue, Object newValue) {
                sendHistogram();
            }
        });
    }

    public PlaybackManager getPlaybackManager() {
        return null;
    }

    public MediaManager getMediaManager() {
        return null;
    }

    public void setSystemStateCallback(SystemState.Callback callback) {
        systemStateCallback = callback;
        sendSystemState();
    }

    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        store("Mode", mode, callback);
    }

    public void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode, CommonCallbacks.CompletionCallback callback) {
        store("ShootPhotoMode", mode, callback);
    }

    public void setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio ratio, CommonCallbacks.CompletionCallback callback) {
        store("PhotoAspectRatio", ratio, callback);
    }

    public void setPhotoFileFormat(SettingsDefinitions.PhotoFileFormat format, CommonCallbacks.CompletionCallback callback) {
        store("PhotoFileFormat", format, callback);
    }

    public void setPhotoTimeIntervalSettings(SettingsDefinitions.PhotoTimeIntervalSettings settings, CommonCallbacks.CompletionCallback callback) {
        store("PhotoTimeIntervalSettings", settings, callback);
    }

    /**
     * In shoot-photo mode: with ShootPhotoMode INTERVAL starts interval shooting, else takes one
     * photo. An error in video mode or while interval shooting.
     */
    public void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        if (get("Mode") != SettingsDefinitions.CameraMode.SHOOT_PHOTO || isTrue("IsShootingIntervalPhoto")) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        if (get("ShootPhotoMode") == SettingsDefinitions.ShootPhotoMode.INTERVAL) {
            set("IsShootingIntervalPhoto", true);
            sendSystemState();
        }
        result(callback, null);
    }

    /** Ends interval shooting; an error when the camera is not shooting at intervals. */
    public void stopShootPhoto(CommonCallbacks.CompletionCallback callback) {
        if (!isTrue("IsShootingIntervalPhoto")) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        set("IsShootingIntervalPhoto", false);
        sendSystemState();
        result(callback, null);
    }

    public void startRecordVideo(CommonCallbacks.CompletionCallback callback) {
        record(true, callback);
    }

    public void stopRecordVideo(CommonCallbacks.CompletionCallback callback) {
        record(false, callback);
    }

    /** The callback gets the luminance histogram while the key HistogramEnabled is true. */
    public void setHistogramCallback(HistogramCallback callback) {
        histogramCallback = callback;
        sendHistogram();
    }

    /**
     * Stand-in test hook: what the camera sees, as 8-bit luminance samples. It goes to the
     * primary video feed and, while the histogram is enabled, as a histogram to its callback.
     */
    public void setFrame(final byte[] frame) {
        this.frame = frame;
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoFeeder.getInstance().getPrimaryVideoFeed().deliver(frame);
            }
        });
        sendHistogram();
    }

    private void record(boolean start, CommonCallbacks.CompletionCallback callback) {
        if (isTrue("IsRecording") == start) {
            result(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        set("IsRecording", start);
        sendSystemState();
        result(callback, null);
    }

    private void sendSystemState() {
        if (systemStateCallback != null) {
            systemStateCallback.onUpdate(new SystemState(isTrue("IsShootingIntervalPhoto")));
        }
    }

    private void sendHistogram() {
        final HistogramCallback callback = histogramCallback;
        if (callback == null || frame == null || !isTrue("HistogramEnabled")) {
            return;
        }
        // 64 bins of four luminance steps each
        final short[] bins = new short[64];
        for (byte b : frame) {
            int bin = (b & 0xff) >> 2;
            if (bins[bin] < Short.MAX_VALUE) {
                bins[bin]++;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdate(bins);
            }
        });
    }

    private void store(String key, Object value, CommonCallbacks.CompletionCallback callback) {
        set(key, value);
        result(callback, null);
    }

    private static Object get(String key) {
        return KeyManager.getInstance().getValue(CameraKey.create(key));
    }

    private static boolean isTrue(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    private static void set(String key, Object value) {
        KeyManager.getInstance().setValue(CameraKey.create(key), value, null);
    }

    @SuppressWarnings("unchecked")
    private static void result(CommonCallbacks.CompletionCallback callback, DJIError error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }

    public interface HistogramCallback {
        void onUpdate(short[] luminance);
    }
}
