/*
 * Boots the application under Robolectric, checks that its DAO session exposes the tap-fly mission
 * DAO, and asks the package manager for every launcher activity of this package, requiring exactly
 * the five screen classes. Each activity found is then taken through create, start and resume, its
 * window must be shown, and it is paused, stopped and destroyed before the next one is built, so
 * two screens are never open together.
 */
package com.ellatia.anank.kmap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher lists the five screens, the application sets up the database, each screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheScreensAndEachOpens() throws Exception {
        // The cast fails the test unless the Robolectric application object is an MApplication.
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDaoSession().getTapFlyMissionEntityDao());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        // Sorting removes any dependence on the order the package manager returns entries in; the
        // expected list below is written in that alphabetical order.
        Collections.sort(names);
        String p = "com.ellatia.anank.kmap.";
        assertEquals(Arrays.asList(p + "circlefly.CircleFlyActivity", p + "freestyle.FreeStyleActivity",
                p + "polygonfly.PolygonFlyActivity", p + "polygonfly_old.PolygonFlyActivity_old",
                p + "tapfly.TapFlyActivity"), names);
        for (String name : names) {
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup();
            assertTrue(name, screen.get().getWindow().getDecorView().isShown());
            screen.pause().stop().destroy();
        }
    }
}
