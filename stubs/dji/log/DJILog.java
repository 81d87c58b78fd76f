package dji.log;

import android.util.Log;

/** Stand-in for the DJI SDK's DJILog: writes to Android's log. */
public class DJILog {
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
