package dji.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the DJI UX SDK's base dialog (the SDK is not served): a Dialog that sizes and
 * places its window.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Gives the window its size, vertical offset and gravity, and whether Back and a touch outside
     * cancel the dialog.
     */
    protected void setupWindow(int width, int height, int y, int gravity, boolean cancelable,
                               boolean canceledOnTouchOutside) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            params.y = y;
            params.gravity = gravity;
            window.setAttributes(params);
        }
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
