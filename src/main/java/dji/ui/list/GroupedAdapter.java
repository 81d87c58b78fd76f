/*
 * Feeds an expandable list whose groups come from a list of GroupItem and whose children are drawn
 * in one of two ways, chosen by the group's layoutType: 1 packs three children into each row of
 * text cells, 2 gives each child its own seek bar. The list asks for counts, types and views;
 * getChildrenCount and ChildHolder.bind must agree on the three-per-row packing. Seek bar rows
 * find their data again through the child id, which getChildId builds and the shared
 * seekBarListener splits back into positions. Slider moves are forwarded to the ValueListener, and
 * only the end of a drag writes the new value into the ChildItem.
 */
package dji.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dji.ui.R;
import dji.ui.view.ChildView;
import dji.ui.view.GroupView;
import dji.ui.view.SeekBarView;
import dji.ui.model.ChildItem;
import dji.ui.model.GroupItem;

import java.util.List;

public class GroupedAdapter extends BaseExpandableListAdapter {
	public interface ValueListener {
		void onValueChanged(GroupItem group, ChildItem child);
		void onValueChanging(GroupItem group, ChildItem child, boolean fromUser);
		void onTrackingStarted(GroupItem group, ChildItem child);
	}

	/**
	 * View ids of the cells in one grid row; its length sets how many children share a row.
	 */
	private final static int[]	childValueIds = new int[] {
		R.id.child_value1,
		R.id.child_value2,
		R.id.child_value3
	};

	private final static int childrenPerRow = childValueIds.length;
	private		  List<GroupItem>			groups = null;
	private		  View.OnClickListener		childClickListener = null;
	private		  GroupedAdapter.ValueListener	valueListener = null;
	private		  GroupItem					selectedGroup;

	/**
	 * Holds the cells of one grid row so a recycled row can be rebound without looking its views
	 * up again.
	 */
	private static final class ChildHolder {
		public  View			layoutView = null;
		public  final TextView	cells[] = new TextView[childrenPerRow];

		/**
		 * childIndex arrives as a row number and becomes the index of the row's first child; e.g.
		 * row 2 of a group with 7 children starts at child 6, shows that one cell and leaves the
		 * other two hidden. Each shown cell is tagged with its ChildItem so the shared click
		 * listener can tell which child was tapped.
		 */
		public void bind(GroupItem group, int childIndex) {
			childIndex *= childrenPerRow;
			List<ChildItem> children = group.children;

			// Hide every cell first, so a recycled row that held more children does not keep
			// showing them.
			for (int j = 0; j < childrenPerRow; j++)
				cells[j].setVisibility(View.INVISIBLE);

			for (int i = 0; (childIndex + i < children.size()) && (i < childrenPerRow) ; i++) {
				ChildItem child = children.get(childIndex + i);
				cells[i].setTag(child);
				cells[i].setVisibility(View.VISIBLE);
				cells[i].setSelected(child.selected);
				cells[i].setText(child.text);
			}
		}
	}

	private static final class GroupHolder {
		public View layoutView = null;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView valueView = null;
		public View valueBackground = null;

		/**
		 * Hiding the value uses INVISIBLE for the text, so it keeps its space, and GONE for its
		 * background.
		 */
		public void bind(GroupItem group) {
			layoutView.setSelected(group.isSelected());

			// The value is only shown for a selected group with a non-empty value and grid-style children
			if((group.isSelected()) && (group.valueText != null) && !(group.valueText.isEmpty()) && group.layoutType == 1) {
				valueView.setVisibility(View.VISIBLE);
				valueBackground.setVisibility(View.VISIBLE);
			} else {
				valueView.setVisibility(View.INVISIBLE);
				valueBackground.setVisibility(View.GONE);
			}

			// A zero icon resource means the group has no icon, and the icon view takes no space.
			if (group.iconResId == 0) {
				iconView.setVisibility(View.GONE);
			}
			else {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(group.iconResId);
			}
			titleView.setText(group.title);
			valueView.setText(group.valueText);
		}
	}

	//region SeekBar children
	private  SeekBar.OnSeekBarChangeListener    seekBarListener = null;

	/**
	 * Non-static because bind calls the adapter's getChildId; the holder is also set as the seek
	 * bar's tag so the listener can reach childId and valueView.
	 */
	private final class SeekBarHolder {
		private SeekBar      seekBar         = null;
		private TextView     valueView       = null;
		private long         childId         = 0;

		/**
		 * The bar itself runs from 0, so every value is shifted by min; e.g. min -10, max 10,
		 * value 3 gives a bar max of 20 and progress 13.
		 */
		public void bind(GroupItem group, int groupPosition, int childPosition) {
			childId = getChildId(groupPosition, childPosition);
			ChildItem childItem = group.children.get(childPosition);
			seekBar.setTag(this);
			seekBar.setMax(childItem.max - childItem.min);
			seekBar.setProgress(childItem.value - childItem.min);

			// A suffix is appended only when it is a String; any other suffix shows the bare
			// number.
			if (childItem.suffix instanceof String) {
				valueView.setText(childItem.value + (String)childItem.suffix);
			} else {
				valueView.setText(childItem.value + "");
			}
		}
	}
	//endregion

	public GroupedAdapter(Context context) {

		// One listener serves every seek bar; it finds the child through the holder in the bar's
		// tag rather than keeping any per-row state.
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Object tag = seekBar.getTag();

				if (tag instanceof SeekBarHolder) {
					SeekBarHolder holder = (SeekBarHolder) tag;
					long childId = holder.childId;
					// Splits the id made by getChildId; e.g. 3007 gives group 3, child 7.
					int groupPosition = (int) (childId / 1000);
					int childPosition = (int) (childId % 1000);
					Object groupObject = getGroup(groupPosition);

					if (groupObject instanceof GroupItem) {
						GroupItem group = (GroupItem) groupObject;
						ChildItem childItem = group.children.get(childPosition);

						// Only user drags update the label here; changes made by setProgress
						// during bind already got their text from bind.
						if (fromUser) {
							if (childItem.suffix instanceof String) {
								holder.valueView.setText((childItem.min + progress) + (String) childItem.suffix);
							} else {
								holder.valueView.setText((childItem.min + progress) + "");
							}
						}

						valueListener.onValueChanging(group, childItem, fromUser);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Locates the group and child the same way as onProgressChanged before reporting
				// the start of a drag.
				Object tag = seekBar.getTag();

				if (tag instanceof SeekBarHolder) {
					SeekBarHolder holder = (SeekBarHolder) tag;
					long childId = holder.childId;
					int groupPosition = (int) (childId / 1000);
					int childPosition = (int) (childId % 1000);
					Object groupObject = getGroup(groupPosition);

					if (groupObject instanceof GroupItem) {
						GroupItem group = (GroupItem) groupObject;
						ChildItem childItem = group.children.get(childPosition);
						valueListener.onTrackingStarted(group, childItem);
					}
				}

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Object tag = seekBar.getTag();

				if (tag instanceof SeekBarHolder) {
					SeekBarHolder holder = (SeekBarHolder) tag;
					long childId = holder.childId;
					int groupPosition = (int) (childId / 1000);
					int childPosition = (int) (childId % 1000);
					Object groupObject = getGroup(groupPosition);

					if (groupObject instanceof GroupItem) {
						// The value is stored into the ChildItem only here, at the end of a drag,
						// turning progress back into a real value by adding min.
						int progress = seekBar.getProgress();
						GroupItem group = (GroupItem) groupObject;
						ChildItem childItem = group.children.get(childPosition);
						childItem.value = progress + childItem.min;

						if (childItem.suffix instanceof String) {
							holder.valueView.setText(childItem.value + (String) childItem.suffix);
						} else {
							holder.valueView.setText(childItem.value + "");
						}

						valueListener.onValueChanged(group, childItem);
					}
				}
			}
		};
	}

	/**
	 * Returns the first group with a matching id, or null when no group matches or no groups are
	 * set.
	 */
	public GroupItem findGroupById(int id) {
		GroupItem groupItem = null;

		if (null != groups) {
			for (GroupItem i : groups) {
				if (i.id == id) {
					groupItem = i;
					break;
				}
			}
		}

		return groupItem;
	}

	public List<GroupItem> getGroups() {
		return groups;
	}

	public void setChildClickListener(View.OnClickListener listener) {
		childClickListener = listener;
	}

	public void setValueListener(ValueListener listener) {
		valueListener = listener;
	}

	/**
	 * A null group or the already selected one changes nothing; otherwise the previous selection
	 * is cleared so only one group is marked selected.
	 */
	public void setSelectedGroup(GroupItem groupItem) {
		if (groupItem != null && groupItem != selectedGroup) {
			if (selectedGroup != null) {
				selectedGroup.setSelected(false);
			}
			groupItem.setSelected(true);
			selectedGroup = groupItem;
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes the caller's list as is and redraws.
	 */
	public void setGroups(List<GroupItem> newGroups) {
		groups = newGroups;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	// Encodes both positions; the SeekBar listener decodes them again
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 1000 + childPosition ;
	}

	// Grid rows and seek bars are different views, so the list recycles each only into its own type
	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		Object groupObject = getGroup(groupPosition);
		return ((groupObject instanceof GroupItem) && (2 == ((GroupItem)groupObject).layoutType)) ? 1 : 0;
	}

	/**
	 * For a layoutType other than 1 or 2, or a position with no group, the recycled view is
	 * returned untouched.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		Object groupObject = getGroup(groupPosition);

		if (groupObject instanceof GroupItem) {
			GroupItem group = (GroupItem)groupObject;
			if (1 == group.layoutType) {
				ChildHolder holder;
				// The click listener is attached only when a row is first created, so
				// setChildClickListener has to be called before rows are built.
				if (null == convertView) {
					holder = new ChildHolder();
					ChildView childView = new ChildView(parent.getContext());
					holder.layoutView = childView.findViewById(R.id.expandable_child_layout);

					for (int i = 0; i < childrenPerRow; i++) {
						holder.cells[i] = (TextView) childView.findViewById(childValueIds[i]);
						holder.cells[i].setOnClickListener(childClickListener);
					}

					childView.setTag(holder);
					v = childView;
				} else {
					holder = (ChildHolder)convertView.getTag();
					v = convertView;
				}
				holder.bind(group, childPosition);
			} else if (2 == group.layoutType) {
				SeekBarHolder holder;

				if (null == convertView) {
					holder = new SeekBarHolder();
					SeekBarView seekBarView = new SeekBarView(parent.getContext());
					holder.seekBar = (SeekBar) seekBarView.findViewById(R.id.expandable_child_sb);
					holder.valueView = (TextView) seekBarView.findViewById(R.id.expandable_child_sb_tv);
					seekBarView.setTag(holder);
					v = seekBarView;
					// The listener is set after the views are found and the tag is set; a recycled
					// seek bar keeps it.
					holder.seekBar.setOnSeekBarChangeListener(seekBarListener);
				} else {
					holder = (SeekBarHolder)convertView.getTag();
					v = convertView;
				}
				holder.bind(group, groupPosition, childPosition);
			} else {
				v = convertView;
			}
		} else {
			v = convertView;
		}

		return v;
	}

	/**
	 * Grid groups report rows, not children: ceil(count / 3), e.g. 7 children give (6 / 3) + 1 = 3
	 * rows. Seek bar groups report one child per row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if ((null != groups) && !groups.isEmpty() && (groupPosition >= 0) && (groupPosition < groups.size())) {
			GroupItem group = groups.get(groupPosition);
			count = group.children.size();
			if ((0 != count) && (group.layoutType == 1)) {
				count = ((count - 1) / childrenPerRow) + 1;
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object group = null;
		if ((null != groups) && !groups.isEmpty() && (groupPosition >= 0) && (groupPosition < groups.size())) {
			group = groups.get(groupPosition);
		}
		return group;
	}

	@Override
	public int getGroupCount() {
		return (null != groups) ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v;
		Object groupObject = getGroup(groupPosition);

		if (groupObject instanceof GroupItem) {
			GroupHolder holder;
			// A recycled view is reused only if it carries a holder; otherwise a fresh group view
			// is built.
			if ((null != convertView) && (null != convertView.getTag())) {
				holder = (GroupHolder)convertView.getTag();
				v = convertView;
			} else {
				holder = new GroupHolder();
				GroupView groupView = new GroupView(parent.getContext());
				holder.layoutView = groupView.findViewById(R.id.expendable_group_layout);
				holder.iconView = (ImageView)groupView.findViewById(R.id.expandable_group_icon);
				holder.titleView = (TextView)groupView.findViewById(R.id.expandable_group_name);
				holder.valueView = (TextView)groupView.findViewById(R.id.expandable_group_value);
				holder.valueBackground = groupView.findViewById(R.id.expandable_group_value_bg);
				groupView.setTag(holder);
				v =  groupView;
			}
			holder.bind((GroupItem)groupObject);
		} else {
			v = convertView;
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
