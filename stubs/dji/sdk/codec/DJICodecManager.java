package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for the DJI SDK's DJICodecManager, the video decoder and renderer: a plain stand-in
 * that takes the video data and keeps count of it, drawing nothing.
 */
public class DJICodecManager {
    private long bytesReceived;

    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }

    public synchronized void sendDataToDecoder(byte[] videoBuffer, int size) {
        bytesReceived += size;
    }

    public synchronized boolean hasVideoData() {
        return bytesReceived > 0;
    }

    public void cleanSurface() {
    }

    public void destroyCodec() {
    }
}
