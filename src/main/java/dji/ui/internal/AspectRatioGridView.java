/*
 * Draws a rule-of-thirds grid over the camera view, trimmed left and right so it covers only the
 * part of the view that matches the current photo aspect ratio. The grid type comes from the UI
 * event bus through call and setType; 0 hides the view, and any other value shows it and draws the
 * lines. Camera mode and photo aspect ratio values come in through transformValue. That method
 * turns the two values into a width-to-height ratio and asks for a redraw. onDraw reads the shared
 * type and aspectRatio fields on every pass.
 */
package dji.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import dji.common.bus.UILibEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ui.R;
import dji.ui.base.BaseWidget;

public class AspectRatioGridView extends BaseWidget implements Action1<GridEvents.GridTypeEvent> {
    private SettingsDefinitions.PhotoAspectRatio aspectRatioSetting;
    /**
     * Width divided by height of the grid area. It starts at 16:9 and is changed only by
     * transformValue.
     */
    private float aspectRatio;
    /**
     * 0 means no grid. Any other value draws thirds, and 2 also adds the two diagonals.
     */
    private int type;
    private SettingsDefinitions.CameraMode cameraMode;
    private Paint paint;
    private CompositeSubscription subscriptions;
    private CameraKey modeKey;

    public AspectRatioGridView(Context context) {
        this(context, null, 0);
    }

    public AspectRatioGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Starting from type 0 with the view GONE means the first nonzero event passes the change
        // check in setType and makes the view visible.
        this.type = 0;
        this.aspectRatio = 1.7777778f;
        setVisibility(GONE);
    }

    public void onTypeEvent(GridEvents.GridTypeEvent event) {
        setType(event.type);
    }

    @Override
    public void call(GridEvents.GridTypeEvent event) {
        // The bus subscription is observed on the main thread, so setType can change visibility
        // and invalidate directly.
        onTypeEvent(event);
    }

    @Override
    public void initKey() {
        addDependentKey(CameraKey.create("PhotoAspectRatio"));
        // modeKey is kept as a field because transformValue tells mode updates apart from aspect
        // ratio updates by reference equality with this exact key object.
        this.modeKey = CameraKey.create("Mode");
        addDependentKey(this.modeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // In the layout editor there is no paint and no bus subscription.
        if (!isInEditMode()) {
            setWillNotDraw(false);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setColor(getResources().getColor(R.color.grid_line));
            this.paint.setStrokeWidth(1.0f);
            this.subscriptions = new CompositeSubscription();
            this.subscriptions.add(UILibEventBus.getInstance().register(GridEvents.GridTypeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing ends the grid-type events for this view.
        if (!(this.subscriptions == null || this.subscriptions.isUnsubscribed())) {
            this.subscriptions.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float measuredWidth = getMeasuredWidth();
        float measuredHeight = getMeasuredHeight();
        // horizontal inset that fits the grid to the current aspect ratio
        int inset = (int) ((measuredWidth - (measuredHeight * this.aspectRatio)) / 2.0f);
        if (inset < 0) {
            inset = 0;
        }
        // Taking one off each size keeps the far lines on the last pixel row and column, not past
        // them.
        measuredHeight -= 1.0f;
        measuredWidth -= 1.0f;
        if (this.type != 0) {
            float step = measuredHeight / 3.0f;
            float y = step;
            while (y < measuredHeight) {
                canvas.drawLine(inset, y, measuredWidth - inset, y, this.paint);
                y += step;
            }
            step = (measuredWidth - inset) - inset;
            step /= 3.0f;
            float x = inset + step;
            while (x < measuredWidth - inset) {
                canvas.drawLine(x, 0.0f, x, measuredHeight, this.paint);
                x += step;
            }
            // Type 2 adds corner-to-corner diagonals within the inset area.
            if (this.type == 2) {
                canvas.drawLine(inset, 0.0f, measuredWidth - inset, measuredHeight, this.paint);
                canvas.drawLine(inset, measuredHeight, measuredWidth - inset, 0.0f, this.paint);
            }
        }
    }

    public void setType(int type) {
        // Nothing happens when the type does not change, so repeated events do not cause redraws.
        if (this.type != type) {
            this.type = type;
            if (type == 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            invalidate();
        }
    }

    @Override
    public void transformValue(Object obj, DJIKey key) {
        if (key == this.modeKey) {
            this.cameraMode = (SettingsDefinitions.CameraMode) obj;
        } else {
            this.aspectRatioSetting = (SettingsDefinitions.PhotoAspectRatio) obj;
        }
        // The photo aspect setting is used only in SHOOT_PHOTO mode. In any other mode, or for any
        // other photo ratio, the grid falls back to 16:9.
        if (this.cameraMode == SettingsDefinitions.CameraMode.SHOOT_PHOTO) {
            if (this.aspectRatioSetting == SettingsDefinitions.PhotoAspectRatio.RATIO_4_3) {
                this.aspectRatio = 1.3333334f;
            } else if (this.aspectRatioSetting == SettingsDefinitions.PhotoAspectRatio.RATIO_3_2) {
                this.aspectRatio = 1.5f;
            } else {
                this.aspectRatio = 1.7777778f;
            }
        } else {
            this.aspectRatio = 1.7777778f;
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }
}
