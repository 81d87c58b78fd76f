/*
 * Starts one launcher screen in a Robolectric test and dumps it. Launcher activities are looked up
 * through the package manager and matched by simple class name. The chosen activity is driven up
 * to resume and the main looper is drained. Then every visible non-empty text is printed
 * depth-first, and the window is laid out at a fixed 1280x800 size and drawn to a bitmap. A screen
 * that is missing from the launcher or the build only prints a message and returns, so the test
 * still passes.
 */
package com.ellatia.anank.kmap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start under Robolectric (mvn -Pstart test -Dscreen=NAME): finds the launcher's
 * MAIN/LAUNCHER screens, starts the named one through resume, prints the texts on its screen
 * and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The screen system property picks the activity by simple class name; without it,
        // TapFlyActivity is used.
        String screen = System.getProperty("screen", "TapFlyActivity");
        // Limits the query to this app's own MAIN/LAUNCHER entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        ComponentName chosen = null;
        System.out.println("Launcher screens:");
        for (ResolveInfo info : screens) {
            System.out.println("  " + info.activityInfo.name);
            // Matching on "." plus the name avoids suffix clashes such as MapActivity matching
            // TapMapActivity; if several still match, the last one listed wins.
            if (info.activityInfo.name.endsWith("." + screen)) {
                chosen = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (chosen == null) {
            System.out.println("Screen " + screen + " is not in the launcher.");
            return;
        }
        Class<? extends Activity> type;
        try {
            // The manifest can list an activity whose class is not compiled; asSubclass throws
            // ClassCastException if the class is not an Activity.
            type = Class.forName(chosen.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Screen " + screen + " is not in the build yet.");
            return;
        }
        // setup drives the activity through create, start, resume and visible, so onResume work
        // such as map and location startup runs.
        Activity activity = Robolectric.buildActivity(type, new Intent().setComponent(chosen))
                .setup().get();
        // Runs tasks posted to the main looper during startup, so their effects show up in the
        // text dump and the picture.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + screen + "; texts on the screen:");
        printTexts(root);
        // Exact 1280x800 specs fix the layout size, so the picture does not depend on
        // Robolectric's default display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory; FileOutputStream fails if target does not
        // exist.
        File png = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView and its subclasses, such as buttons, are printed, and only when their text
        // is not empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
