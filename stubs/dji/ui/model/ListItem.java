package dji.ui.model;

/**
 * Stand-in for the DJI UX SDK's list item model (the SDK is not served): one row of ItemAdapter.
 * Public fields are what a caller fills in; the getters are what ItemAdapter reads.
 */
public class ListItem {

    /** Row kinds; viewType is the RecyclerView view type ItemAdapter hands around. */
    public enum ItemType {
        PARENT_TYPE(1),
        SWITCH_BUTTON_TYPE(2);

        public final int viewType;

        ItemType(int viewType) {
            this.viewType = viewType;
        }

        /** The type with this view type, or null for a row without one. */
        public static ItemType fromValue(int viewType) {
            for (ItemType type : values()) {
                if (type.viewType == viewType) {
                    return type;
                }
            }
            return null;
        }
    }

    public ItemType type;
    public int value;
    public int iconResId;
    public int valueIconResId;
    public String title = "";
    public String valueText;
    public int valueColor;
    public String buttonText;
    public boolean enabled = true;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getValueText() {
        return valueText;
    }

    public int getValueColor() {
        return valueColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
