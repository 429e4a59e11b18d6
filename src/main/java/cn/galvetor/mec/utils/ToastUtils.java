/*
 * Shows short toasts, using the application context when no context is given.
 */
package cn.galvetor.mec.utils;

import android.content.Context;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;

/**
 * 短时提示
 */
public class ToastUtils {

    public static void showToast(String msg) {
        showToast(MyApplication.getContext(), msg);
    }

    public static void showToast(int resId) {
        showToast(MyApplication.getContext(), MyApplication.getContext().getString(resId));
    }

    public static void showToast(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper, so call these methods from the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
