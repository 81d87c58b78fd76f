/*
 * Shows a camera luminance histogram in a draggable overlay whose visibility follows the camera's
 * HistogramEnabled key. initView finds the chart and close button, attaches click and touch
 * handlers and, outside the layout editor, registers a histogram callback on the product's camera.
 * Each callback copies bins into the shared data array and hands it to the chart. Key values
 * arrive through transformValue, which stores the flag in isVisible, and updateWidget acts on
 * whatever flag was last stored. Clicking close writes false to the key, and detaching removes the
 * callback.
 */
package dji.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ui.R;
import dji.ui.base.g;
import dji.ui.c.a.c;
import dji.ui.c.b.w;
import dji.ui.internal.LineChartView;

public class HistogramWidget extends g implements View.OnClickListener, View.OnTouchListener {
    private static final int INDEX_END = 3;
    private static final int INDEX_START = 3;
    private static final boolean SUPPORT_DRAG = true;
    private static final String TAG = "HistogramWidget";
    private Camera camera;
    private LineChartView chartView;
    /**
     * One 58-slot buffer is reused for every update; copyData overwrites all 58 slots, so the
     * chart always receives an array of the same length.
     */
    private final float[] data = new float[58];
    /**
     * Touch offset inside the view, taken at ACTION_DOWN and subtracted from raw coordinates on
     * each move; pressing at (20,10) and moving to raw (300,200) gives setX(280) and setY(190).
     */
    private int mDeltaX = 0;
    private int mDeltaY = 0;
    private boolean mIsDragging = false;
    private ImageView closeButton;
    private DJIKey histogramEnabledKey;
    private boolean isVisible;
    private w widgetAppearances;

    public HistogramWidget(Context context) {
        this(context, null, 0);
    }

    public HistogramWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Copies the 58 histogram bins starting at index 3 of the camera data.
    private static void copyData(float[] floats, short[] shorts) {
        // Reads shorts[3] through shorts[60], so shorts[3] lands in floats[0] and shorts[60] in
        // floats[57]; an input shorter than 61 elements throws ArrayIndexOutOfBoundsException.
        for (int i = INDEX_START; i < 61; i++) {
            floats[i - INDEX_START] = shorts[i];
        }
    }

    private Camera getCameraInstance() {
        // Returns the cached camera once found, and null while the SDK manager or product is
        // absent, leaving the lookup to be retried later.
        if (this.camera == null && DJISDKManager.getInstance() != null) {
            BaseProduct product = DJISDKManager.getInstance().getProduct();
            if (product != null) {
                this.camera = product.getCamera();
            }
        }
        return this.camera;
    }

    private void initCamera() {
        this.camera = getCameraInstance();
        if (this.camera != null) {
            this.camera.setHistogramCallback(new Camera.HistogramCallback() {
                // Runs on every histogram update, overwriting the shared buffer before passing it
                // to the chart.
                public void onUpdate(short[] luminance) {
                    HistogramWidget.copyData(HistogramWidget.this.data, luminance);
                    HistogramWidget.this.chartView.setData(HistogramWidget.this.data);
                }
            });
        }
    }

    protected c getWidgetAppearances() {
        if (this.widgetAppearances == null) {
            this.widgetAppearances = new w();
        }
        return this.widgetAppearances;
    }

    public void initKey() {
        this.histogramEnabledKey = CameraKey.create("HistogramEnabled");
        // transformValue and updateWidget compare incoming keys against this instance, so they
        // ignore keys until initKey has run.
        addDependentKey(this.histogramEnabledKey);
    }

    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        this.chartView = (LineChartView) findViewById(R.id.fpv_camera_chart_line);
        this.closeButton = (ImageView) findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(this);
        setOnTouchListener(this);
        // The layout editor has no SDK, so the camera lookup is skipped there.
        if (!isInEditMode()) {
            initCamera();
        }
    }

    public void onClick(View v) {
        if (KeyManager.getInstance() != null) {
            // Only writes false to the key with no completion callback; the button and chart are
            // changed in updateWidget when the key's value is handled.
            KeyManager.getInstance().setValue(this.histogramEnabledKey, Boolean.valueOf(false), null);
        }
    }

    protected void onDetachedFromWindow() {
        if (this.camera != null) {
            // Clears the callback so the camera stops calling into a view that is no longer
            // attached.
            this.camera.setHistogramCallback(null);
        }
        super.onDetachedFromWindow();
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mIsDragging = true;
                this.mDeltaX = (int) event.getX();
                this.mDeltaY = (int) event.getY();
                // Keeps the parent from intercepting the gesture so the following moves reach this
                // listener.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mIsDragging) {
                    this.mIsDragging = false;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mIsDragging) {
                    setX(event.getRawX() - this.mDeltaX);
                    setY(event.getRawY() - this.mDeltaY);
                    break;
                }
                break;
        }
        // Returning true for every action consumes all touches on the widget.
        return true;
    }

    public void transformValue(Object newValue, DJIKey key) {
        if (key.equals(this.histogramEnabledKey)) {
            // Assumes a Boolean value; any other type throws ClassCastException.
            this.isVisible = ((Boolean) newValue).booleanValue();
        }
    }

    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(this.histogramEnabledKey)) {
            if (this.isVisible) {
                // Retries the camera lookup when no camera was available at initView.
                if (this.camera == null) {
                    initCamera();
                }
                this.closeButton.setVisibility(VISIBLE);
                this.chartView.a();
                return;
            }
            this.closeButton.setVisibility(GONE);
            this.chartView.b();
        }
    }
}
