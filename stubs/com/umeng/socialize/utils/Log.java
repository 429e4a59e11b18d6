// Stand-in for the Umeng share SDK (not served by any registry): only what the app calls.
// Logging, handed on to android.util.Log.
package com.umeng.socialize.utils;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
