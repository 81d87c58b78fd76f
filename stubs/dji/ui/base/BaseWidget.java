// Stand-in for the DJI UX SDK base widget (see README).
package dji.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;

/**
 * Stand-in for the DJI UX SDK's base widget (the SDK is not served): a FrameLayout whose
 * constructor runs initView then initKey. Each key given to addDependentKey is followed through
 * the KeyManager: its current value when the widget is attached, then each new value, is handed
 * to transformValue(value, key) and updateWidget(key) on the main thread, with the key instance
 * the widget registered. Detaching stops the following; attaching again resumes it.
 */
public abstract class BaseWidget extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DJIKey> dependentKeys = new ArrayList<>();
    private final List<KeyListener> keyListeners = new ArrayList<>();
    private boolean listening = true;

    public BaseWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        initKey();
    }

    public abstract void initView(Context context, AttributeSet attrs, int defStyleAttr);

    public abstract void initKey();

    public abstract void transformValue(Object value, DJIKey key);

    public void updateWidget(DJIKey key) {
    }

    protected void addDependentKey(final DJIKey key) {
        KeyListener listener = new KeyListener() {
            @Override
            public void onValueChange(Object oldValue, Object newValue) {
                deliver(key, newValue);
            }
        };
        dependentKeys.add(key);
        keyListeners.add(listener);
        KeyManager.getInstance().addListener(key, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!listening) {
            for (int i = 0; i < dependentKeys.size(); i++) {
                KeyManager.getInstance().addListener(dependentKeys.get(i), keyListeners.get(i));
            }
            listening = true;
        }
        for (DJIKey key : dependentKeys) {
            Object value = KeyManager.getInstance().getValue(key);
            if (value != null) {
                deliver(key, value);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (KeyListener listener : keyListeners) {
            KeyManager.getInstance().removeListener(listener);
        }
        listening = false;
        super.onDetachedFromWindow();
    }

    private void deliver(final DJIKey key, final Object value) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                transformValue(value, key);
                updateWidget(key);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            mainHandler.post(update);
        }
    }
}
