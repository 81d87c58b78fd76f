package dji.ui.model;

/**
 * Stand-in for the DJI UX SDK's child model (the SDK is not served): a grid cell (text, selected)
 * or a seek bar (min, max, value and a suffix shown after the value) of GroupedAdapter.
 */
public class ChildItem {
    public String text;
    public boolean selected;
    public int min;
    public int max;
    public int value;
    public Object suffix;
}
