/*
 * Downloads one signed URL into the cacheMovie folder as a blocking call and returns the saved
 * File. It returns null when the server reports no positive length or an IOException occurs. The
 * bytes read so far, the reported length and the last file opened are kept in fields, which
 * setOnDownloadListener hands to a listener in one call. closeQuietly and subStringTo are helpers,
 * and MuDownloadTask also uses closeQuietly.
 */
package cn.galvetor.mec.tool.servicedown.utils;

import android.os.Environment;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.tool.servicedown.bean.DownloadTask;
import cn.galvetor.mec.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务下载
 */
public class DownloadUtil {

    String TAG = "DownloadUtil";
    /**
     * Bytes written so far in the current download; reset to 0 at the start of each one.
     */
    private int progress;
    /**
     * Set from the Content-Length header; -1 after an IOException.
     */
    private int totalSize;//文件总大小
    /**
     * Last file this instance opened for writing; it is returned as-is when external storage is
     * not mounted, so it is null until a download gets that far.
     */
    private File downFile = null;

    public DownloadUtil() {
    }


    public interface IOnDownloadListener {
        void updateNotification(int progress, int totalsize, File file);
    }

    //下载方法
    public File downloadFile(DownloadTask task, String url) {


        // Without mounted external storage nothing is fetched, and the method falls through to
        // return downFile.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Log.d("url","download--- "+url);
            URL myURL;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                String upUrl = CommonUtils.getInstance().upYunPath(url);
                // The signature is computed over the rewritten path and appended as the _upt query
                // parameter.
                upUrl=upUrl + "?_upt=" + CommonUtils.getInstance().upYunTokenSignature(upUrl);
                myURL = new URL(cn.galvetor.mec.httputils.AsyncHttpUtils.backend(upUrl));
                conn = (HttpURLConnection) myURL.openConnection();
                conn.setConnectTimeout(5 * 1000);

                totalSize = conn.getContentLength();
                // A missing length (-1) or an empty body ends the call with null before any file
                // is created.
                if (totalSize <= 0) {
                    return null;
                }

                progress = 0;

                is = conn.getInputStream();

                String clearUrl = subStringTo(upUrl);
                String filename = clearUrl.substring(upUrl.lastIndexOf("/") + 1);
                String path = MyApplication.SystemBasePath
                        + "/cn.galvetor.mec/cacheMovie";
                downFile = new File(path, filename);
                fos = new FileOutputStream(downFile);
                BufferedInputStream bis = new BufferedInputStream(is);

                byte[] buffer = new byte[1024];
                int len;

                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    progress += len;
                }

                fos.flush();
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();
            } catch (IOException e) {

                totalSize = -1;
                Log.i(TAG, "err-totalSize:" + totalSize);
                e.printStackTrace();
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
                return null;
            }
        }


        return downFile;

    }

    //下载监听器方法
    public void setOnDownloadListener(IOnDownloadListener listener) {
        // Passes the current values once; the listener is not stored.
        listener.updateNotification(progress, totalSize, downFile);
    }

    /**
     * Ignores null and swallows the IOException from close, so it can run in cleanup paths
     * whatever state the stream is in.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The same cut as MuDownloadTask.subStringTo: the string ends at the earlier of the last '!'
     * and the last '?'. For example, "v/a.mp4?_upt=x" becomes "v/a.mp4".
     */
    public String subStringTo(String resourse) {

        int dex1 = resourse.lastIndexOf("!");
        int dex2 = resourse.lastIndexOf("?");

        if (!(dex1 == -1 && dex2 == -1)) {
            if (dex1 == -1 && dex2 != -1) {
                resourse = resourse.substring(0, dex2);
            } else if (dex1 != -1 && dex2 == -1) {
                resourse = resourse.substring(0, dex1);
            } else if (dex1 != -1 && dex2 != -1) {
                resourse = resourse.substring(0, dex1 < dex2 ? dex1 : dex2);
            } else {
                resourse = null;
            }
        }

        return resourse;

    }

}
