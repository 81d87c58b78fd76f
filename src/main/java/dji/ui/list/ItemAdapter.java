/*
 * Shows a flat RecyclerView list of ListItem, each drawn by a view that ViewFactory builds for the
 * item's type. Items are added one at a time and kept in the adapter's own list. ItemHolder binds
 * each item's icon, title, value, switch, arrow and button, and turns taps, switch changes and
 * button presses into a SelectionCallback call with the row's adapter position.
 * setSelectedPosition keeps at most one item flagged selected by clearing the previous one.
 */
package dji.ui.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dji.ui.R;
import dji.ui.view.ViewFactory;
import dji.ui.base.BaseItemView;
import dji.ui.model.ListItem;
import dji.ui.model.ListItem.ItemType;
import dji.ui.internal.DULSwitchButton;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter {

    private SelectionCallback listener;
    private ArrayList<ListItem> items = new ArrayList<>();
    private int selectedPosition = -1;
    /**
     * Read by ItemHolder when it is built, so it affects only holders created after setClickable
     * is called.
     */
    private boolean clickable;

    public interface SelectionCallback {
        void updateSelectedItem(View v, int selectedPosition);
    }

    public ItemAdapter(SelectionCallback l) {
        this.listener = l;
    }

    /**
     * The view type number is turned back into an ItemType so the factory can build the matching
     * view; the holder is also stored as the view's tag.
     */
    public ItemHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        ItemType itemType = ItemType.fromValue(viewType);
        BaseItemView itemView = ViewFactory.createView(context, itemType);
        itemView.setBackgroundResource(R.drawable.selector_list_item);
        ItemHolder itemHolder = new ItemHolder(itemView, this);
        itemView.setTag(itemHolder);
        return itemHolder;
    }

    /**
     * -1 and the current position are ignored. The previous item is cleared only when it is still
     * inside the list; both rows are redrawn so their selected state is rebound.
     */
    public void setSelectedPosition(int index) {
        if (index == -1) { return; }

        int lastPosition = selectedPosition;
        if (index == selectedPosition) { return; }

        selectedPosition = index;
        ListItem listItem;
        if (lastPosition != -1 && lastPosition < items.size()) {
            listItem = items.get(lastPosition);
            listItem.setSelected(false);
            notifyItemChanged(lastPosition);
        }

        listItem = items.get(index);
        listItem.setSelected(true);
        notifyItemChanged(index);
    }

    public void bindItemHolder(ItemHolder itemHolder, int position) {
        ListItem listItem = items.get(position);
        itemHolder.bind(listItem);
    }

    /**
     * The new item always lands at the end, so that is the index reported as inserted.
     */
    public void addItem(ListItem item) {
        this.items.add(item);
        notifyItemInserted(this.items.size() - 1);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Returns the first item whose value matches, or -1 when none does.
     */
    public int findPositionByValue(int value) {
        for (int i = 0; i < items.size(); i++) {
            ListItem listItem = items.get(i);
            if (listItem.value == value) return i;
        }
        return -1;
    }

    public int indexOfItem(ListItem item) {
        return items.indexOf(item);
    }

    public ListItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A position past the end or an item without a type falls back to view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            ListItem item = getItem(position);
            if (item.type != null) {
                return item.type.viewType;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        bindItemHolder(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    /**
     * Holds the optional views of one row; any of valueIconView, valueView, switchButton and
     * actionButton may be absent from a given layout, hence the null checks.
     */
    static final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DULSwitchButton.OnCheckedListener {

        private ItemAdapter adapter;
        private ImageView iconView;
        private TextView titleView;
        private ImageView valueIconView;
        private TextView valueView;
        private ImageView arrowView;
        private DULSwitchButton switchButton;
        private Button actionButton;

        ItemHolder(View itemView, ItemAdapter adapter) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.list_item_title_icon);
            titleView = (TextView) itemView.findViewById(R.id.list_item_title);
            valueIconView = (ImageView) itemView.findViewById(R.id.list_item_value_icon);
            switchButton = (DULSwitchButton)itemView.findViewById(R.id.list_item_value_switch_button);
            valueView = (TextView) itemView.findViewById(R.id.list_item_value);
            arrowView = (ImageView) itemView.findViewById(R.id.list_item_arrow);
            actionButton = (Button) itemView.findViewById(R.id.action_button);
            this.adapter = adapter;
            // With clickable false the whole row and its switch report to this holder; with
            // clickable true neither does. The action button is wired either way.
            if (!adapter.clickable) {
                itemView.setOnClickListener(this);
                if (switchButton != null) {
                    switchButton.setOnCheckedListener(this);
                }
            }

            if (actionButton != null) {
                actionButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // While the switch is shown, a tap on the row is handed to the switch instead of being
            // reported here; onCheckedChanged reports it with the switch as the view.
            if (switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
                switchButton.handleClick(v);
            } else {
                notifyItemClicked(v);
            }
        }

        private void notifyItemClicked(View v) {
            if (adapter.listener != null) {
                // This can be RecyclerView.NO_POSITION when the row is no longer bound to an item.
                int selectedPosition = getAdapterPosition();
                adapter.listener.updateSelectedItem(v, selectedPosition);
            }
        }

        void bind(ListItem item) {
            if (item == null) { return; }

            // Each optional part is hidden with GONE when its data is zero or empty, so a recycled
            // row drops what the previous item showed.
            if (item.iconResId == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.iconResId);
            }

            if (item.getTitle().isEmpty()) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.getTitle());
            }

            if (valueIconView != null) {
                if (item.valueIconResId == 0) {
                    valueIconView.setVisibility(View.GONE);
                } else {
                    valueIconView.setVisibility(View.VISIBLE);
                    valueIconView.setImageResource(item.valueIconResId);
                }
            }

            if (valueView != null) {
                if (TextUtils.isEmpty(item.getValueText())) {
                    valueView.setVisibility(View.GONE);
                } else {
                    valueView.setVisibility(View.VISIBLE);
                    valueView.setText(item.getValueText());
                    // A zero color leaves whatever text color the view currently has.
                    if (item.getValueColor() != 0) {
                        valueView.setTextColor(item.getValueColor());
                    }
                }
            }

            itemView.setEnabled(item.isEnabled());

            // The arrow appears only for enabled parent items.
            if (item.type == ItemType.PARENT_TYPE && item.isEnabled()) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }

            if (switchButton != null) {
                if (item.type == ItemType.SWITCH_BUTTON_TYPE) {
                    switchButton.setVisibility(View.VISIBLE);
                    // Any nonzero value counts as checked.
                    switchButton.setChecked(item.value != 0);
                } else {
                    switchButton.setVisibility(View.GONE);
                }
            }

            if (actionButton != null) {
                String buttonText = item.getButtonText();
                // An empty but non-null text still shows the button.
                if (buttonText != null) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(buttonText);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }

            itemView.setSelected(item.isSelected());
        }

        @Override
        public void onCheckedChanged(boolean checked) {
            notifyItemClicked(switchButton);
        }
    }

}
