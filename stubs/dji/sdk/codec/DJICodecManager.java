package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for the DJI SDK's DJICodecManager, the video decoder and renderer: a plain stand-in
 * that takes the video data and draws nothing.
 */
public class DJICodecManager {
    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size) {
        // the stand-in renders nothing: the data is taken and dropped
    }

    public void cleanSurface() {
    }

    public void destroyCodec() {
    }
}
