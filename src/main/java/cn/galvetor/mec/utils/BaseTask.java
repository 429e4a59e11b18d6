package cn.galvetor.mec.utils;

import android.os.AsyncTask;

/**
 * 后台任务的基类
 */
public abstract class BaseTask<P, G, R> extends AsyncTask<P, G, R> {
}
