/*
 * An AlertDialog subclass whose constructors only pass the context, and optionally a theme, to the
 * superclass. A private helper inflates upload_dialog, takes its upload_dialog_view LinearLayout,
 * stops outside taps from dismissing the dialog, sets an empty cancel listener and makes that
 * layout the full-size content view.
 */
package com.ellatia.anank.kmap.common.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ellatia.anank.kmap.R;

public class CustomSelectDialog extends AlertDialog{
    protected CustomSelectDialog(Context context) {
        super(context);
    }

    public CustomSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void createMenuDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_dialog,null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.upload_dialog_view);
        // Taps outside the dialog no longer dismiss it, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        setContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
