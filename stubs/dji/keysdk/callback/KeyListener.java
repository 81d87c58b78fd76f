package dji.keysdk.callback;

/** Stand-in for the DJI Mobile SDK's KeyListener: told each new value of a key. */
public interface KeyListener {
    void onValueChange(Object oldValue, Object newValue);
}
