package dji.ui.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import dji.ui.R;
import dji.ui.base.BaseView;

/**
 * Slider drawn from bitmaps: a scrolling bar strip between a top and a bottom button.
 */
public abstract class SliderControl extends BaseView implements View.OnTouchListener {
    private static final int ALPHA = 127;
    private static final int INIT_SCALE = 75;
    private final Paint alphaPaint;
    private final int slop;
    private Bitmap background;
    private Paint minPaint;
    private Paint maxPaint;
    private Bitmap bars;
    private Bitmap topButton;
    private Bitmap bottomButton;
    private int measuredHeight;
    private int maxX;
    private int maxY;
    private int offsetX;
    private int offsetY;
    private int offsetButtonX;
    private int offsetButtonY;
    private float scale = INIT_SCALE;
    /**
     * Y-coordinate (in pixels) of the touch event that started the current gesture, or of the
     * move at which the strip last reached an end within it.
     */
    private float startY;
    /**
     * Bar translation of the current drag operation.
     */
    private float translationY;
    /**
     * Indicates the summation of multiple drag operations.
     * Range = [0 .. maxY].
     */
    private float cumulativeY;
    private boolean isDragAction;

    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int newX = (int) (bitmap.getWidth() * scale);
        int newY = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, newX, newY, true);
    }

    public SliderControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources r = getResources();
        background = BitmapFactory.decodeResource(r, R.drawable.mf_control);
        bars = BitmapFactory.decodeResource(r, R.drawable.slider_bars);
        topButton = BitmapFactory.decodeResource(r, R.drawable.macro);
        bottomButton = BitmapFactory.decodeResource(r, R.drawable.infinity);
        startY = -1;
        alphaPaint = new Paint();
        alphaPaint.setAlpha(ALPHA);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Initialize the views
     */
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setOnTouchListener(this);
        // Needed so onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw bars
        canvas.save();
        // Clip so the moving strip is only visible inside the bar window.
        canvas.clipRect(offsetX, offsetY, maxX + offsetX, maxY + offsetY);
        // The strip is drawn shifted up by half its height, so a cumulativeY of maxY / 2 centres
        // it in the window.
        canvas.drawBitmap(bars, offsetX, offsetY - (float) (maxY/2.0) + translationY + cumulativeY, null);
        canvas.restore();

        //draw background
        canvas.drawBitmap(background, 0, 0, null);

        //draw buttons
        canvas.drawBitmap(topButton,offsetButtonX, offsetButtonY, minPaint);
        canvas.drawBitmap(bottomButton, offsetButtonX, measuredHeight - offsetButtonY - bottomButton.getHeight(), maxPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            int bgHeight = background.getHeight();
            // The cast keeps the ratio fractional. For example, a measured height of 300 over a
            // background height of 600 gives 0.5. measuredHeight must already be set by onMeasure.
            scale = (float) measuredHeight /bgHeight;
            if (scale != 1.0) { //re-scale all the textures
                background = scaleBitmap(background, scale);
                bars = scaleBitmap(bars, scale);
                topButton = scaleBitmap(topButton, scale);
                bottomButton = scaleBitmap(bottomButton, scale);
            }

            maxX = bars.getWidth();
            maxY = bars.getHeight();
            offsetX = (background.getWidth() - maxX) / 2;
            offsetY = (background.getHeight() - maxY) / 2;
            offsetButtonX = (background.getWidth() - topButton.getWidth()) / 2;
            // Centre the top button vertically in the margin above the bars. For example, with
            // offsetY 50 and a 20 px button, it sits at 15.
            offsetButtonY = (offsetY - topButton.getHeight()) / 2;

            // From here on, scale is the drag gain rather than the bitmap factor. For example, a
            // factor of 0.5 gives 75 / 0.5 = 150.
            scale = INIT_SCALE / scale;
            // Start in the middle. Integer division truncates, so a maxY of 201 gives 100.
            cumulativeY = maxY /2;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMaxValue() {
        minPaint = null;
        maxPaint = alphaPaint;
        translationY = 0;
        cumulativeY = maxY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onMinValue() {
        minPaint = alphaPaint;
        maxPaint = null;
        translationY = 0;
        cumulativeY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean success = true;
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                isDragAction = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //compute dragging distance (in pixels)
                final float dragY = Math.abs(startY - y);
                // Movement within the touch slop still counts as a tap, not a drag.
                if (dragY > slop) {
                    // Measured from the gesture start, or from where the strip last reached an end,
                    // so each move replaces, rather than adds to, the current drag offset.
                    translationY = (y - startY) * scale / maxY;
                    isDragAction = true;

                    //set tinted buttons if max or min reached
                    if (translationY + cumulativeY < 0) { onMinValue(); startY = y; }
                    else if (translationY + cumulativeY > maxY) { onMaxValue(); startY = y; }
                    else {
                        minPaint = null;
                        maxPaint = null;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                //a tap above or below the bars jumps to the min or max value
                if (!isDragAction) {
                    // The tap position is where the finger went down, not where it lifted.
                    if (startY <= offsetY) {
                        onMinValue();
                        invalidate();
                    }
                    else if (startY >= offsetY + maxY) {
                        onMaxValue();
                        invalidate();
                    }
                }

                //compute the total translation of the bars
                cumulativeY += translationY;
                translationY = 0;
                // A fraction of the bar height. For example, 150 / 300 = 0.5.
                final float newValue = cumulativeY / maxY;
                onValueUpdate(newValue);
                break;
            default:
                // Other actions are reported as not handled.
                success = false;
                break;
        }

        return success;
    }

    protected abstract void onValueUpdate(float newValue);

    /**
     * @param newValue position as a fraction of the bar height
     */
    @MainThread
    protected void onValueUpdatedExternally(float newValue) {
        final float temp = maxY * newValue;
        // Only an exact 0 or maxY changes the button paints. Values in between leave them as they
        // were.
        if (cumulativeY != temp) {
            cumulativeY = temp;
            if(cumulativeY == 0){
                onMinValue();
            }
            else if(cumulativeY == maxY){
                onMaxValue();
            }

            invalidate();
        }
    }
}
