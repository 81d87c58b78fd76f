/*
 * Exercises the dji.ui controls and lists inside a started free-style activity under Robolectric.
 * It covers a vertical slider fed raw touch events, an image dialog's buttons, an expandable
 * grouped adapter with a grid group and a seek-bar group, and a recycler item adapter with a
 * switch row. Each test logs callbacks as strings in one list and compares the whole sequence at
 * the end, so both the order and the count of callbacks matter.
 */
package dji.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellatia.anank.kmap.freestyle.FreeStyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.ui.internal.DULSwitchButton;
import dji.ui.internal.ImageDialog;
import dji.ui.internal.SliderControl;
import dji.ui.list.GroupedAdapter;
import dji.ui.list.ItemAdapter;
import dji.ui.model.ChildItem;
import dji.ui.model.GroupItem;
import dji.ui.model.ListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dji.ui controls, dialog and lists, hosted in the free-style screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListsTest {
    private Activity activity;
    /**
     * Callback log in arrival order. JUnit makes a new instance for each test, so the log starts
     * empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FreeStyleActivity.class).setup().get();
    }

    /**
     * Attaches the view only once, then measures and lays it out at 480 by 800. A second call only
     * relays the view out, which lets a list rebuild its rows after groups expand or collapse.
     */
    private <T extends View> T host(T view) {
        if (view.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static void touch(View v, int action, float y) {
        // Each event uses a fixed x of 20 and time 0, so only the action and y change between
        // calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
    }

    @Test
    public void sliderDragReportsItsPosition() {
        // Overrides the value hook so that each reported value is logged.
        SliderControl slider = new SliderControl(activity, null, 0) {
            @Override
            protected void onValueUpdate(float newValue) {
                calls.add(String.valueOf(newValue));
            }
        };
        // mf_control is 192 px high: laid out at 192 the strip (128 px) starts in the middle,
        // and a 64 px drag moves it 64 * 75 / 128 px further
        slider.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(192, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 48, 192);
        touch(slider, MotionEvent.ACTION_DOWN, 100);
        touch(slider, MotionEvent.ACTION_MOVE, 164);
        touch(slider, MotionEvent.ACTION_UP, 164);
        // a tap above the strip jumps to the minimum
        touch(slider, MotionEvent.ACTION_DOWN, 10);
        touch(slider, MotionEvent.ACTION_UP, 10);
        // The drag yields exactly one value, (64 + 37.5) / 128 = 0.79296875, and the tap yields
        // 0.0. An extra or a missing report would fail the comparison.
        assertEquals(Arrays.asList(String.valueOf((64 + 37.5f) / 128), "0.0"), calls);
        // the background, drawn over the strip, leaves the strip's window (x 12-36, y 32-160) see-through
        Bitmap[] background = new Bitmap[1];
        // This bare canvas keeps only the 48 px wide bitmap, which is the background, as wide as
        // the slider.
        slider.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                if (bitmap.getWidth() == 48) {
                    background[0] = bitmap;
                }
            }
        });
        // Pixel (24, 96) is the centre of that window, so its alpha must be 0.
        assertEquals(0, Color.alpha(background[0].getPixel(24, 96)));
    }

    @Test
    public void imageDialogButtonsCallTheirListeners() {
        ImageDialog dialog = new ImageDialog(activity).setTitleText("Title").setDescText("Desc")
                .showLeftButton("No").showRightButton("Yes")
                .setLeftListener((d, which) -> calls.add("left " + which))
                .setRightListener((d, which) -> calls.add("right " + which));
        dialog.show();
        // The window width comes from the image_dialog_width dimension, truncated to int.
        assertEquals((int) activity.getResources().getDimension(R.dimen.image_dialog_width),
                dialog.getWindow().getAttributes().width);
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.imageview_button_right)).getText().toString());
        dialog.findViewById(R.id.imageview_button_left).performClick();
        dialog.findViewById(R.id.imageview_button_right).performClick();
        // The left listener gets which 0 and the right listener gets 1. With listeners set,
        // neither click closes the dialog.
        assertEquals(Arrays.asList("left 0", "right 1"), calls);
        assertTrue(dialog.isShowing());
        // with only a right button the left one stays hidden; without a listener a button just closes the dialog
        ImageDialog plain = new ImageDialog(activity).showRightButton("OK");
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.imageview_button_left).getVisibility());
        plain.findViewById(R.id.imageview_button_right).performClick();
        assertFalse(plain.isShowing());
    }

    @Test
    public void groupedAdapterReportsChildClicksAndSeekBarMoves() {
        GroupItem grid = new GroupItem();
        grid.layoutType = 1;
        grid.title = "Grid";
        grid.valueText = "B";
        // The group is selected with value text B. Its children fill grid rows of three, so A to C
        // share a row and D gets the next one.
        grid.setSelected(true);
        for (String s : new String[]{"A", "B", "C", "D"}) {
            ChildItem c = new ChildItem();
            c.text = s;
            grid.children.add(c);
        }
        GroupItem bar = new GroupItem();
        bar.layoutType = 2;
        ChildItem child = new ChildItem();
        // Progress is value - min on a 0 to 20 bar, so progress 10 is value 0 and the right end,
        // progress 20, is value 10.
        child.min = -10;
        child.max = 10;
        child.suffix = "m";
        bar.children.add(child);

        GroupedAdapter adapter = new GroupedAdapter(activity);
        adapter.setValueListener(new GroupedAdapter.ValueListener() {
            public void onValueChanged(GroupItem g, ChildItem c) { calls.add("changed " + c.value); }
            // Intermediate values are ignored, so only the start and the final value reach the
            // log.
            public void onValueChanging(GroupItem g, ChildItem c, boolean fromUser) { }
            public void onTrackingStarted(GroupItem g, ChildItem c) { calls.add("start"); }
        });
        // Child cells carry their ChildItem as the view tag, which is how this click reports B.
        adapter.setChildClickListener(v -> calls.add("click " + ((ChildItem) v.getTag()).text));
        adapter.setGroups(Arrays.asList(grid, bar));
        // The list is attached before the adapter is set, and hosted again after expanding so that
        // both groups' rows exist.
        ExpandableListView list = host(new ExpandableListView(activity));
        list.setAdapter(adapter);
        list.expandGroup(0);
        list.expandGroup(1);
        host(list);
        // rows: group 0, children A-C, child D, group 1, seek bar
        assertEquals(5, list.getChildCount());
        // the selected group's value leaves room for its title
        assertTrue(list.getChildAt(0).findViewById(R.id.expandable_group_name).getWidth() > 0);
        // The second cell of the first grid row holds B.
        list.getChildAt(1).findViewById(R.id.child_value2).performClick();
        SeekBar seekBar = (SeekBar) list.getChildAt(4).findViewById(R.id.expandable_child_sb);
        assertEquals(10, seekBar.getProgress());
        float y = seekBar.getHeight() / 2f;
        // Pressing one pixel from the right end and releasing moves the bar to its maximum, which
        // logs start and then changed 10.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seekBar.getWidth() - 1, y, 0));
        assertEquals(Arrays.asList("click B", "start", "changed 10"), calls);
        // The label is the value followed by the child's suffix.
        assertEquals("10m", ((TextView) list.getChildAt(4).findViewById(R.id.expandable_child_sb_tv)).getText().toString());
        // collapsing the grid moves the seek bar up to where a grid row was: the list hands each
        // slot a scrapped view of its own kind only
        list.collapseGroup(0);
        host(list);
        // The three rows are group 0, group 1 and the seek bar.
        assertEquals(3, list.getChildCount());
        // Progress 20 shows that the reused row still carries the value set by the drag.
        assertEquals(20, ((SeekBar) list.getChildAt(2).findViewById(R.id.expandable_child_sb)).getProgress());
        list.expandGroup(0);
        host(list);
        // After re-expanding, row 2 is again the second grid row and shows D.
        assertEquals("D", ((TextView) list.getChildAt(2).findViewById(R.id.child_value1)).getText().toString());
    }

    @Test
    public void itemAdapterReportsClicksAndSwitchChanges() {
        // The listener logs the class of the view it receives and the adapter position.
        ItemAdapter adapter = new ItemAdapter((v, position) -> calls.add(v.getClass().getSimpleName() + " " + position));
        ListItem parent = new ListItem();
        parent.type = ListItem.ItemType.PARENT_TYPE;
        parent.title = "Camera";
        ListItem toggle = new ListItem();
        toggle.type = ListItem.ItemType.SWITCH_BUTTON_TYPE;
        toggle.title = "Grid";
        adapter.addItem(parent);
        adapter.addItem(toggle);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        host(list);
        View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
        // A PARENT_TYPE row shows its arrow and hides its switch.
        assertEquals(View.VISIBLE, row0.findViewById(R.id.list_item_arrow).getVisibility());
        assertEquals(View.GONE, row0.findViewById(R.id.list_item_value_switch_button).getVisibility());
        row0.performClick();
        DULSwitchButton sw = (DULSwitchButton) row1.findViewById(R.id.list_item_value_switch_button);
        sw.performClick();
        row1.performClick();
        // The parent row reports the row view itself. Both the switch and its own row report the
        // switch at position 1.
        assertEquals(Arrays.asList("BaseItemView 0", "DULSwitchButton 1", "DULSwitchButton 1"), calls);
    }
}
