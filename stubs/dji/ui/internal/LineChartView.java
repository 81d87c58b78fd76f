package dji.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the DJI UX SDK's line chart (the SDK is not served): draws the values it is given
 * as a filled curve over the view's width, scaled to the largest value. a() shows it, b() hides it.
 */
public class LineChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private volatile float[] data = new float[0];

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Takes a copy of the values and redraws; callable from any thread. */
    public void setData(float[] values) {
        data = values.clone();
        postInvalidate();
    }

    /** Stand-in readout: the values last given. */
    public float[] getData() {
        return data;
    }

    public void a() {
        setVisibility(VISIBLE);
    }

    public void b() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] values = data;
        if (values.length < 2) {
            return;
        }
        float max = 0;
        for (float v : values) {
            max = Math.max(max, v);
        }
        float w = getWidth();
        float h = getHeight();
        float step = w / (values.length - 1);
        path.reset();
        path.moveTo(0, h);
        for (int i = 0; i < values.length; i++) {
            path.lineTo(i * step, max > 0 ? h - values[i] / max * h : h);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
