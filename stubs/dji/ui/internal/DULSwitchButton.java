package dji.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the DJI UX SDK's switch button (the SDK is not served): a track with a knob, on
 * (green, knob right) or off (grey, knob left). A click toggles it and tells the listener;
 * setChecked only shows a state.
 */
public class DULSwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedListener {
        void onCheckedChanged(boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedListener listener;

    public DULSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /** Toggles the switch, as a click on it or on its row does. */
    public void handleClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(checked ? Color.rgb(67, 160, 71) : Color.rgb(120, 144, 156));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        float left = checked ? w - h : 0;
        canvas.drawRect(left + 2, 2, left + h - 2, h - 2, paint);
    }
}
