package dji.sdk.camera;

/** Stand-in for the DJI SDK's PlaybackManager (type only: the stand-in camera has no playback). */
public class PlaybackManager {
}
