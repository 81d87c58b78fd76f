/*
 * Styles the selected item's text in a Spinner.
 */
package com.ellatia.anank.kmap.utils.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Spinner 选中项的文字样式：居中、14sp。选中项的 view 可能尚未生成（null）。
 */
public class SpinnerTextUtils {

    public static void setSpinnerText(View view) {
        // instanceof is false for null, so a view not yet created is skipped without error.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }
}
