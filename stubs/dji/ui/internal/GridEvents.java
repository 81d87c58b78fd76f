package dji.ui.internal;

/**
 * Stand-in for the DJI UX SDK's grid events (the SDK is not served), posted on UILibEventBus.
 */
public class GridEvents {

    /** Grid type for AspectRatioGridView: 0 none, 1 thirds, 2 thirds and diagonals. */
    public static class GridTypeEvent {
        public final int type;

        public GridTypeEvent(int type) {
            this.type = type;
        }
    }
}
