package dji.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import dji.ui.R;
import dji.ui.base.BaseView;

/**
 * Stand-in for the DJI UX SDK's view of a group header in GroupedAdapter (the SDK is not served):
 * inflates expandable_view_group.
 */
public class GroupView extends BaseView {

    public GroupView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.expandable_view_group, this);
    }
}
