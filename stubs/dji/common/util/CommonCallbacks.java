package dji.common.util;

import dji.common.error.DJIError;

/** Stand-in for the DJI SDK's CommonCallbacks. */
public class CommonCallbacks {
    /** The result of a command: null on success, else the error. */
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }
}
