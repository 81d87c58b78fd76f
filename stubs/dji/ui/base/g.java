package dji.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import dji.ui.c.a.c;

/**
 * Stand-in for the DJI UX SDK's layout widget (the SDK is not served): a BaseWidget whose initView
 * inflates the layout that its appearances name into itself.
 */
public abstract class g extends BaseWidget {

    public g(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract c getWidgetAppearances();

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(getWidgetAppearances().getLayoutResId(), this, true);
    }
}
