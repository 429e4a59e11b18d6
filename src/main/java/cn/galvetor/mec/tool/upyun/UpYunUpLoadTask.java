/*
 * Uploads recordings one after another in the background and reports the outcome once on the main
 * thread. For each name, doInBackground builds the remote path from MyApplication.uid, streams the
 * local file in a PUT with the login token header, and puts a map into either successInfo or
 * failInfo. onPostExecute then hands both lists to the callback. A failure on one file never stops
 * the loop.
 */
package cn.galvetor.mec.tool.upyun;

import android.os.AsyncTask;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.httputils.AsyncHttpUtils;
import cn.galvetor.mec.tool.uploadfile.UploadCompleteCallBack;
import cn.galvetor.mec.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把录音文件逐个上传到文件主机：PUT http://mfile.galvetor.cn/diy/<uid>/<文件名>，
 * 请求头 token 为登录 token。成功的 map 的 "path" 即远端路径（以文件名结尾，文件名末尾是 "_页码.mp3"）
 */
public class UpYunUpLoadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "UpYunUpLoadTask";
    private static final String HOST = "http://mfile.galvetor.cn";

    private String dir;
    private String[] fileNames;
    private UploadCompleteCallBack callBack;
    /**
     * Filled only in doInBackground and read in onPostExecute; an AsyncTask instance runs once, so
     * these lists are never reset.
     */
    private List<Map<String, String>> successInfo = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> failInfo = new ArrayList<Map<String, String>>();

    /**
     * @param dir       本地目录（以 "/" 结尾）
     * @param fileNames 目录下要上传的文件名
     * @param paths     各页原音频地址（上传用不到）
     * @param callBack  全部结束后在主线程回调
     */
    public UpYunUpLoadTask(String dir, String[] fileNames, String[] paths, UploadCompleteCallBack callBack) {
        this.dir = dir;
        this.fileNames = fileNames;
        this.callBack = callBack;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String fileName : fileNames) {
            // Example: uid 42 and file rec_3.mp3 give /diy/42/rec_3.mp3, which is both the map's
            // path and the URL path after the host.
            String remotePath = "/diy/" + MyApplication.uid + "/" + fileName;
            Map<String, String> info = new HashMap<String, String>();
            info.put("path", remotePath);
            info.put("name", fileName);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(AsyncHttpUtils.backend(HOST + remotePath)).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setRequestProperty("token", MyApplication.token);
                File file = new File(dir + fileName);
                // Fixed-length mode streams the body without buffering all of it, and the bytes
                // written must match this length. A missing file has length 0 and then fails when
                // it is opened, so it lands in failInfo with an Exception entry.
                conn.setFixedLengthStreamingMode(file.length());
                InputStream in = null;
                OutputStream out = null;
                int code;
                try {
                    in = new FileInputStream(file);
                    out = conn.getOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // Each stream is set to null once closed, so the finally block does not close
                    // it again.
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    code = conn.getResponseCode();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        // disconnect sits in an inner finally so that it still runs if closing a
                        // stream throws.
                        conn.disconnect();
                    }
                }
                // Any 2xx status counts as success: 200 or 201 divide to 2. A 304 divides to 3 and
                // is filed as a failure together with its code.
                if (code / 100 == 2) {
                    successInfo.add(info);
                } else {
                    info.put("code", String.valueOf(code));
                    failInfo.add(info);
                }
            } catch (Exception e) {
                // Any exception, from a bad URL to a broken stream, marks only this file as
                // failed; its text goes into the map under Exception.
                ULog.e(e);
                info.put("Exception", String.valueOf(e));
                failInfo.add(info);
            }
            ULog.i(TAG, "doInBackground", info.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callBack.onResult(successInfo, failInfo);
    }
}
