/*
 * A Dialog in the transparent style that shows an upload message, a progress bar and a
 * "current/max" counter. The constructor inflates upload_dialog right away and keeps the three
 * views from it, so every setter works straight after construction. Call setMaxProgress before
 * reporting steps through setProgress, because the counter text reads the stored maximum.
 */
package com.ellatia.anank.kmap.common.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellatia.anank.kmap.R;

public class CustomUploadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView tv_msg;
    private TextView tv_progress;
    /**
     * Stays 0 until setMaxProgress runs, so calling setProgress(3) first shows "3/0".
     */
    private int maxProgress;


    public CustomUploadProgressDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog);
        createLoadingDialog(context);
    }

    private void createLoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.upload_dialog,null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.upload_dialog_view);

        progressBar = view.findViewById(R.id.upload_progress_pb);
        tv_msg = view.findViewById(R.id.upload_progress_msg);
        tv_progress = view.findViewById(R.id.upload_progress_tv);

        setCanceledOnTouchOutside(false);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        this.setContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMsg(String msg){
        tv_msg.setText(msg);
    }

    /**
     * Only swaps the reference: the content view keeps the bar it was built with, and later
     * progress calls act on the bar passed here.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * After setMaxProgress(10), setProgress(4) shows "4/10" and moves the bar to 4 of 10.
     */
    public void setProgress(int progress){
        tv_progress.setText(progress+"/"+maxProgress);
        progressBar.setProgress(progress);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        progressBar.setMax(maxProgress);
    }

}
