package dji.ui.c.a;

/**
 * Stand-in for the DJI UX SDK's widget appearances (the SDK is not served): names the layout a
 * widget inflates.
 */
public abstract class c {

    public abstract int getLayoutResId();
}
