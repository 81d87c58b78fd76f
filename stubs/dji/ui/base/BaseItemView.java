package dji.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import dji.ui.R;

/**
 * Stand-in for the DJI UX SDK's list row (the SDK is not served): inflates list_item_view, which
 * holds every part a row can show (icon, title, value icon, value, switch, button, arrow).
 */
public class BaseItemView extends BaseView {

    public BaseItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.list_item_view, this);
    }
}
