/*
 * Drives the dji.ui widgets that follow aircraft state inside a started free-style activity under
 * Robolectric. The histogram responds to a camera key and to camera frames, and the aspect-ratio
 * grid to grid events and the camera's mode and photo ratio. The gimbal control point responds to
 * drags, and the obstacle views to sector data. State is pushed through KeyManager, the
 * DJISDKManager product's camera and gimbal, and UILibEventBus. Drawing is inspected by passing a
 * recording Canvas to draw.
 */
package dji.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatia.anank.kmap.freestyle.FreeStyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dji.common.bus.UILibEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.ObstacleDetectionSectorWarning;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ui.internal.AspectRatioGridView;
import dji.ui.internal.GimbalControlPointView;
import dji.ui.internal.GridEvents;
import dji.ui.internal.LineChartView;
import dji.ui.internal.ObstacleSectorView;
import dji.ui.internal.ObstacleSingleDistanceView;
import dji.ui.widget.HistogramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dji.ui widgets that follow the aircraft, hosted in the free-style screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FreeStyleActivity.class).setup().get();
    }

    /**
     * Adds the view to the activity content at w by h on every call, so each view is hosted only
     * once, then lays it out at exactly that size.
     */
    private <T extends View> T host(T view, int w, int h) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(w, h));
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    @Test
    public void histogramFollowsItsKeyAndTheCamera() {
        CameraKey enabled = CameraKey.create("HistogramEnabled");
        // The key is set before the widget exists so the widget starts hidden.
        KeyManager.getInstance().setValue(enabled, false, null);
        HistogramWidget widget = host(new HistogramWidget(activity), 300, 150);
        LineChartView chart = (LineChartView) widget.findViewById(R.id.fpv_camera_chart_line);
        View close = widget.findViewById(R.id.close_btn);
        assertEquals(View.GONE, chart.getVisibility());

        KeyManager.getInstance().setValue(enabled, true, null);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // a frame of luminance 200 fills bin 50, the chart's point 47
        byte[] frame = new byte[1000];
        java.util.Arrays.fill(frame, (byte) 200);
        Camera camera = DJISDKManager.getInstance().getProduct().getCamera();
        camera.setFrame(frame);
        // The main looper is idled so that work posted after the frame has run before the chart is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(58, chart.getData().length);
        // All 1000 samples land in one chart point, which reads 1000 while its neighbour reads 0.
        assertEquals(1000f, chart.getData()[47], 0);
        assertEquals(0f, chart.getData()[46], 0);

        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 110, 0));
        // A press at (20, 10) followed by a move to (200, 110) drags the widget 180 and 100 from
        // its origin.
        assertEquals(180f, widget.getX(), 0);
        assertEquals(100f, widget.getY(), 0);

        close.performClick();
        // Closing writes false back to the key and hides both the chart and the button.
        assertEquals(false, KeyManager.getInstance().getValue(enabled));
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void gridFollowsEventsAndThePhotoAspectRatio() {
        Camera camera = DJISDKManager.getInstance().getProduct().getCamera();
        camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, null);
        camera.setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio.RATIO_4_3, null);
        AspectRatioGridView grid = host(new AspectRatioGridView(activity), 1600, 600);
        assertEquals(View.GONE, grid.getVisibility());

        UILibEventBus.getInstance().post(new GridEvents.GridTypeEvent(1));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // 4:3 over 600 px is 800 px wide: the grid starts 400 px in
        List<float[]> lines = drawnLines(grid);
        assertEquals(4, lines.size());
        assertEquals(400f, lines.get(0)[0], 0);
        // Grid type 1 draws four straight lines and no diagonals, and type 2 adds two diagonals.
        assertEquals(0, diagonals(lines));

        UILibEventBus.getInstance().post(new GridEvents.GridTypeEvent(2));
        ShadowLooper.idleMainLooper();
        assertEquals(2, diagonals(drawnLines(grid)));
        // video mode: 16:9
        camera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, null);
        // At 16:9, 600 px of height is 1066.67 px wide, so the grid starts (1600 - 1066.67) / 2 =
        // 266.67 px in and is drawn at 266. The mode change shows on the next draw without a
        // looper idle.
        assertEquals(266f, drawnLines(grid).get(0)[0], 0);

        UILibEventBus.getInstance().post(new GridEvents.GridTypeEvent(0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, grid.getVisibility());
    }

    /**
     * Records the end points of every drawLine call, in drawing order.
     */
    private static List<float[]> drawnLines(View view) {
        final List<float[]> lines = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(new float[]{x0, y0, x1, y1});
            }
        });
        return lines;
    }

    private static int diagonals(List<float[]> lines) {
        int n = 0;
        for (float[] l : lines) {
            // A line counts as diagonal only when both its x and its y differ between its ends.
            if (l[0] != l[2] && l[1] != l[3]) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void gimbalControlTurnsTheGimbalWhileDragged() throws Exception {
        Gimbal gimbal = DJISDKManager.getInstance().getProduct().getGimbal();
        // Starting from pitch and yaw 0 means the sign of each later reading shows the direction
        // of turn.
        gimbal.rotate(new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(0).yaw(0).build(), null);
        GimbalControlPointView control = host(new GimbalControlPointView(activity), 480, 320);
        control.showControl(200, 100);
        assertTrue(control.isShowing());
        // 80 px down: pitch turns down at 5 degrees a second, yaw stays
        control.onMove(200, 180);
        // The gimbal turns while real time passes, so the test sleeps rather than idling the
        // looper.
        Thread.sleep(400);
        assertTrue(gimbal.getAttitudeInDegrees()[0] < 0);
        // Index 0 is pitch and index 2 is yaw. x did not change, so yaw stays at 0.
        assertEquals(0f, gimbal.getAttitudeInDegrees()[2], 0);

        control.hideControl();
        assertFalse(control.isShowing());
        // The short wait lets a step already under way finish; after that, pitch must hold over
        // the next 200 ms.
        Thread.sleep(60);
        float pitch = gimbal.getAttitudeInDegrees()[0];
        Thread.sleep(200);
        assertEquals(pitch, gimbal.getAttitudeInDegrees()[0], 0);
    }

    @Test
    public void obstacleViewsShowNearestDistanceAndWarnings() {
        LinearLayout root = new LinearLayout(activity);
        int[] ids = new int[6];
        for (int i = 0; i < ids.length; i++) {
            // Index 2 is the distance text. The others are images with a ColorDrawable, whose
            // level shows the warning.
            View v = i == 2 ? new TextView(activity) : new ImageView(activity);
            v.setId(ids[i] = View.generateViewId());
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(new ColorDrawable());
            }
            root.addView(v);
        }
        // The arguments are two sector images, the distance text, then ids[3] and ids[4], all
        // looked up inside root.
        ObstacleSectorView sectors = new ObstacleSectorView(new int[]{ids[0], ids[1]}, ids[2], ids[3], ids[4], root);
        sectors.update(new ObstacleDetectionSector[]{
                new ObstacleDetectionSector(ObstacleDetectionSectorWarning.LEVEL_1, 4.5f),
                new ObstacleDetectionSector(ObstacleDetectionSectorWarning.LEVEL_2, 2.2f)});
        sectors.updateText();
        TextView distance = (TextView) root.findViewById(ids[2]);
        // The text shows the nearer sector, 2.2 rather than 4.5.
        assertEquals("2.2 m", distance.getText().toString());
        // Each sector image's level follows its warning: LEVEL_1 gives 1 and LEVEL_2 gives 2.
        assertEquals(1, ((ImageView) root.findViewById(ids[0])).getDrawable().getLevel());
        assertEquals(2, ((ImageView) root.findViewById(ids[1])).getDrawable().getLevel());
        assertEquals(View.VISIBLE, root.findViewById(ids[3]).getVisibility());
        assertEquals(View.GONE, root.findViewById(ids[4]).getVisibility());
        // no sectors: the safe state, only the centre image
        sectors.update(new ObstacleDetectionSector[0]);
        sectors.updateText();
        assertEquals(View.VISIBLE, root.findViewById(ids[4]).getVisibility());
        assertEquals(View.GONE, distance.getVisibility());
        assertEquals(View.GONE, root.findViewById(ids[0]).getVisibility());

        // One image, ids[5], shares the distance text and ids[3] with the sector view.
        ObstacleSingleDistanceView single = new ObstacleSingleDistanceView(ids[5], ids[2], ids[3], root);
        single.setDistance(2.5);
        single.updateText();
        assertEquals("2.5 m", distance.getText().toString());
        // At 2.5 m the image level is 2 and the text is shown.
        assertEquals(2, ((ImageView) root.findViewById(ids[5])).getDrawable().getLevel());
        assertEquals(View.VISIBLE, distance.getVisibility());
        single.setDistance(8);
        single.updateText();
        // At 8 m the distance text is hidden.
        assertEquals(View.GONE, distance.getVisibility());
    }
}
