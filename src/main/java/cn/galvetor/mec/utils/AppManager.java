/*
 * Keeps a process-wide stack of open activities behind one shared instance, so the current
 * activity, or all of them, can be finished from anywhere.
 */
package cn.galvetor.mec.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 页面栈管理：各页面 onCreate 时加入，onDestroy 时移出
 */
public class AppManager {

    /**
     * Static, so the stack holds strong references to each activity until it is removed.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * 添加页面到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束当前页面（最后加入的）
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 结束指定页面并移出栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有页面
     */
    public void finishAllActivity() {
        // The loop runs over a copy, so removals from the stack during the loop cannot break the
        // iteration. The stack is cleared only after every activity has been asked to finish.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出账号：结束栈内所有页面（调用方先启动登录页，登录页在之后才加入栈）
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }
}
