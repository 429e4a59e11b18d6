/*
 * Thin wrappers over android.util.Log that put the place in front of each message.
 */
package cn.galvetor.mec.utils;

import android.util.Log;

/**
 * 日志：tag 为类名，where 为方法或位置
 */
public class ULog {

    private static final String TAG = "ULog";

    public static void i(String tag, String where, String msg) {
        // Example: i("Player", "start", "ok") logs "start: ok" under the tag Player.
        Log.i(tag, where + ": " + msg);
    }

    public static void d(String tag, String where, String msg) {
        Log.d(tag, where + ": " + msg);
    }

    public static void v(String tag, String where, String msg) {
        Log.v(tag, where + ": " + msg);
    }

    public static void e(String tag, String where, String msg) {
        Log.e(tag, where + ": " + msg);
    }

    public static void e(Exception e) {
        // String.valueOf turns a null message into "null"; Log.e appends the stack trace under the
        // tag ULog.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
