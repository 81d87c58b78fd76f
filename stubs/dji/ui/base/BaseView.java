package dji.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the DJI UX SDK's base view (the SDK is not served): a FrameLayout whose
 * constructor hands on to initView.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        this(context, null, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public abstract void initView(Context context, AttributeSet attrs, int defStyleAttr);
}
