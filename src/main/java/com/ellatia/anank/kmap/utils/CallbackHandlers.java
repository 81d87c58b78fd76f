/*
 * Provides a reusable DJI completion callback that shows each result as a toast: the error's
 * description when the SDK passes an error, otherwise the text "success".
 */
package com.ellatia.anank.kmap.utils;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public class CallbackHandlers {
    public static class CallBackToastHandler implements CommonCallbacks.CompletionCallback {

        public CallBackToastHandler() { }

        @Override
        public void onResult(DJIError djiError) {
            String des = "success";
            if (djiError != null) {
                des = djiError.getDescription();
            }
            ToastUtils.setResultToToast(des);
        }
    }
}
