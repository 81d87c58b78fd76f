package dji.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DJI UX SDK's group model (the SDK is not served): one group of GroupedAdapter.
 * layoutType 1 shows the children as a grid of texts, 2 as one seek bar each.
 */
public class GroupItem {
    public int id;
    public int iconResId;
    public String title;
    public String valueText;
    public int layoutType;
    public List<ChildItem> children = new ArrayList<>();
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
