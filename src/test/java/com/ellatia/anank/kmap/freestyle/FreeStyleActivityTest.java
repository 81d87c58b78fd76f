/*
 * Opens the free-style screen and requires FLAG_KEEP_SCREEN_ON among its window flags, so the
 * display stays lit while the screen is shown.
 */
package com.ellatia.anank.kmap.freestyle;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleActivityTest {

    @Test
    public void opensWithScreenKeptOn() {
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class).setup().get();
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
