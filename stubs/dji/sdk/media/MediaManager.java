package dji.sdk.media;

/** Stand-in for the DJI SDK's MediaManager (type only: the stand-in camera keeps no media files). */
public class MediaManager {
}
