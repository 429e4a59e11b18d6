/*
 * Downloads a batch of files into the app's cache folders and fills the image loader's disk cache
 * with a second batch of images, all from one AsyncTask. doInBackground takes the URLs passed to
 * execute one at a time. For each, downloadFile signs the URL, fetches it and picks a cache folder
 * by file extension. It then hands each '|'-separated image URL from the DownloadTask bean to the
 * image loader. progress and totalSize are shared by both paths: each attempted file and each
 * loaded image raises progress, and a failed file sets totalSize to -1. setOnDownloadListener
 * reads both values and passes them to a listener once.
 */
package cn.galvetor.mec.tool.servicedown.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.tool.servicedown.bean.DownloadTask;
import cn.galvetor.mec.tool.servicedown.utils.DownloadUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MuDownloadTask extends AsyncTask<String, Integer, String> {
    String TAG = "MuDownloadTask";
    /**
     * Count of attempted files plus successfully loaded images; changed only through
     * incrementProgress.
     */
    private int progress;
    /**
     * Number of items expected (files plus images), or -1 once any file download throws.
     */
    private int totalSize;
    private DownloadTask downTask;


    /**
     * Receives a snapshot of progress and totalSize; a totalsize of -1 means a file download
     * failed.
     */
    public interface IOnDownloadListener {
        void updateNotification(int progress, int totalsize);
    }

    public MuDownloadTask(DownloadTask task) {
        this.downTask = task;
    }


    @Override
    protected String doInBackground(String... params) {
        String[] imgs = downTask.getImgUrl().split("\\|");
        // Example: two file URLs and an image string "a.jpg|b.jpg" give totalSize 4.
        totalSize = params.length + imgs.length;

        int i = 0;
        for (String url : params) {
            // The path is rewritten here, so downloadFile signs and saves the rewritten form.
            url = CommonUtils.getInstance().upYunPath(url);
            downloadFile(url, i++);
        }
        for (String img : imgs) {
            startImageDownLoad(img);
        }

        return "ok";
    }


    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);
    }

    private void downloadFile(String url, int num) {
        // The file name is taken after cutting any '!' or '?' tail, so ".../a.jpg!thumb" is saved
        // as "a.jpg".
        String clearUrl = subStringTo(url);
        String suffix = clearUrl.toLowerCase().substring(clearUrl.length() - 4);

        Log.i(TAG, "");
        String filename = clearUrl.substring(clearUrl.lastIndexOf("/") + 1);

        InputStream is = null;
        FileOutputStream fs = null;
        try {
            // The signature of the rewritten URL is appended as the _upt query parameter before
            // backend() builds the final address.
            String upUrl = url + "?_upt=" + CommonUtils.getInstance().upYunTokenSignature(url);
            URL myURL = new URL(cn.galvetor.mec.httputils.AsyncHttpUtils.backend(upUrl));
            URLConnection conn = myURL.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.addRequestProperty("Referer", "learning-app.example");
            // Used only as the divisor for the per-chunk percentage below.
            int lengthOfFile = conn.getContentLength();

            is = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            String path;
            // The checks run in order and use contains, so a name holding ".mp3" goes to
            // cacheAudio even if it also holds ".jpg"; unknown types fall back to cacheAudio.
            if (filename.contains(".mp3")) {
                path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
            } else if (filename.contains(".jpg") || filename.contains(".png") || filename.contains(".bmp") || filename.contains(".gif") || filename.contains(".jpeg")) {
                path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheImg/";
                Log.i(TAG, "filename-img:" + path + filename);
            } else if (filename.contains(".mp4")) {
                path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/";
            } else {
                path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
            }
            String filesource = path + filename;
            fs = new FileOutputStream(filesource);
            byte[] byt = new byte[512];
            int ch = -1;
            long count = 0;

            while ((ch = is.read(byt)) != -1) {
                count += ch;
                // count is a long, so 100 * count cannot overflow an int; for example, 256 of 1024
                // bytes publishes 25.
                publishProgress((int) (100 * count / lengthOfFile));
                fs.write(byt, 0, ch);
            }
            fs.flush();

        } catch (Exception e) {

            // -1 marks the batch as failed for whoever reads totalSize through
            // setOnDownloadListener.
            totalSize = -1;
            Log.i(TAG, "err-totalSize:" + totalSize);
            e.printStackTrace();
        } finally {
            DownloadUtil.closeQuietly(fs);
            DownloadUtil.closeQuietly(is);
        }

        // Runs after success and after failure, so every URL passed to execute adds one to
        // progress.
        incrementProgress();

    }


    /**
     * synchronized because the image loader callbacks also call it.
     */
    private synchronized void incrementProgress() {
        progress++;
    }


    private void startImageDownLoad(String url) {
        String upUrl = CommonUtils.getInstance().upYunPath(url);
        // Memory caching is off and disk caching is on, so the load only fills the disk cache; the
        // returned bitmap is recycled right away to free its pixels.
        ImageUtils.getInstance().getmImageLoader().loadImage(upUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i(TAG, "批量下载的失败：" + imageUri);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    ULog.i(TAG, "loadImage", "recycle");
                }
                // Only completed loads count; a failed or cancelled image never raises progress.
                incrementProgress();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }


    /**
     * Cuts the string at the earlier of the last '!' and the last '?', and returns it unchanged
     * when it has neither. Example: "p/a.mp3!x?t=1" becomes "p/a.mp3".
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


    //下载监听器方法
    public void setOnDownloadListener(IOnDownloadListener listener) {
        // Calls the listener once, immediately, with the current values; the listener is not kept
        // for later updates.
        listener.updateNotification(progress, totalSize);
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, two digits per byte, so 32
     * characters.
     */
    public static String string2Md5(String value) {
        StringBuffer buffer = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(value.getBytes("UTF-8"));
            for (byte tem : messageDigest) {
                // Pads values below 16 with a leading zero: byte 0x0a gives "0a", not "a".
                if (16 > (tem & 0xff)) {
                    buffer.append('0');
                }
                buffer.append(Integer.toHexString(tem & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }


}
