/*
 * Shows a short toast for a message.
 */
package com.ellatia.anank.kmap.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellatia.anank.kmap.MApplication;

/**
 * Toast 工具：可从任意线程调用，提示总是在主线程显示（在主线程调用时立即显示）。
 */
public class ToastUtils {

    /**
     * Uses the application as the context, so it works with no screen open but needs
     * MApplication.onCreate to have run.
     */
    public static void setResultToToast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            // A new Handler on the main looper queues the toast, since a toast must be shown from
            // the main thread.
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
