package dji.ui.c.b;

import dji.ui.R;
import dji.ui.c.a.c;

/**
 * Stand-in for the DJI UX SDK's appearances of HistogramWidget (the SDK is not served).
 */
public class w extends c {

    @Override
    public int getLayoutResId() {
        return R.layout.widget_histogram;
    }
}
