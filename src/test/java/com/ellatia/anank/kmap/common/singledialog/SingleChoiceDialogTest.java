/*
 * Checks that the single-choice dialog's OK button hands the selected index to its listener only
 * when there are items. With an empty list the listener is never reached; after the list is
 * replaced with two entries, tapping the second and pressing OK delivers index 1 exactly once.
 */
package com.ellatia.anank.kmap.common.singledialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceDialogTest {

    @Test
    public void okHandsOnTheChosenItemAndNothingWhenEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> loaded = new ArrayList<>();
        // The listener reads the choice back through getSelectItem, so it records whatever the
        // dialog holds when OK is pressed.
        final SingleChoiceDialog dialog = new SingleChoiceDialog(activity, Collections.<String>emptyList());
        dialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                loaded.add(dialog.getSelectItem());
            }
        });
        dialog.show();
        clickOk();
        assertEquals(0, loaded.size());

        // setMList swaps the items on the same dialog object, and show is called again so the new
        // list is displayed.
        dialog.setMList(Arrays.asList("new", "old"));
        dialog.show();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 with id 1 selects "old"; a null view is passed to the list's item click.
        shown.getListView().performItemClick(null, 1, 1);
        clickOk();
        assertEquals(Collections.singletonList(1), loaded);
    }

    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper runs any work the button click posted before the recorded list is
        // checked.
        ShadowLooper.idleMainLooper();
    }
}
