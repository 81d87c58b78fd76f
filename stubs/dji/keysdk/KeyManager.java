package dji.keysdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dji.keysdk.callback.KeyListener;
import dji.keysdk.callback.SetCallback;

/**
 * Stand-in for the DJI Mobile SDK's KeyManager: the aircraft's values by key. A value set here
 * (by the app or by the stand-in camera) is stored and told to every listener of its key.
 */
public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    private final Map<DJIKey, Object> values = new HashMap<>();
    private final List<DJIKey> listenerKeys = new ArrayList<>();
    private final List<KeyListener> listeners = new ArrayList<>();

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object getValue(DJIKey key) {
        return values.get(key);
    }

    public void setValue(DJIKey key, Object value, SetCallback callback) {
        Object old;
        List<KeyListener> told = new ArrayList<>();
        synchronized (this) {
            old = values.put(key, value);
            for (int i = 0; i < listenerKeys.size(); i++) {
                if (listenerKeys.get(i).equals(key)) {
                    told.add(listeners.get(i));
                }
            }
        }
        for (KeyListener listener : told) {
            listener.onValueChange(old, value);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void addListener(DJIKey key, KeyListener listener) {
        listenerKeys.add(key);
        listeners.add(listener);
    }

    /** Stand-in test hook (through DJISDKManager.resetForTest): forgets all values and listeners. */
    public synchronized void resetForTest() {
        values.clear();
        listenerKeys.clear();
        listeners.clear();
    }

    /** Removes the listener from every key it listens to. */
    public synchronized void removeListener(KeyListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                listenerKeys.remove(i);
            }
        }
    }
}
