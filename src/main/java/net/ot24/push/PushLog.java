/*
 * Passes debug and error messages straight to the Android log with the caller's tag.
 */
package net.ot24.push;

import android.util.Log;

public class PushLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
