package dji.sdk.camera;

/**
 * Stand-in for the DJI SDK's VideoFeeder (in the older form with VideoFeed.setCallback): the
 * primary feed hands the camera's video data to the callback set on it.
 */
public class VideoFeeder {
    private static final VideoFeeder INSTANCE = new VideoFeeder();

    private final VideoFeed primaryVideoFeed = new VideoFeed();

    public static VideoFeeder getInstance() {
        return INSTANCE;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primaryVideoFeed;
    }

    public interface VideoDataCallback {
        void onReceive(byte[] videoBuffer, int size);
    }

    public static class VideoFeed {
        private volatile VideoDataCallback callback;

        /** The callback gets the video data while it is set; null stops the delivery. */
        public void setCallback(VideoDataCallback callback) {
            this.callback = callback;
        }

        void deliver(byte[] data) {
            VideoDataCallback c = callback;
            if (c != null) {
                c.onReceive(data, data.length);
            }
        }
    }
}
