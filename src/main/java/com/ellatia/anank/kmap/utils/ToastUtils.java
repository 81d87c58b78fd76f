package com.ellatia.anank.kmap.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellatia.anank.kmap.MApplication;

/**
 * Toast 工具：可从任意线程调用，提示总是在主线程显示。
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setResultToToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
