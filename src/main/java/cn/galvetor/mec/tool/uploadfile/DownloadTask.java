/*
 * Downloads a '|'-separated list of audio files into cacheAudio, fills the image loader's disk
 * cache for a '|'-separated list of images, then reports per-URL results. doInBackground fetches
 * the audio files one after another. It then starts the image loads and blocks on imagesLeft until
 * each one ends. progress counts finished audio files and loaded images against taskCount, and
 * after each one it is turned into a percentage for ProgressUrlCallBack. onPostExecute then
 * records the key in shared preferences and passes successInfo and failInfo to
 * DownloadCompleteCallBack.
 */
package cn.galvetor.mec.tool.uploadfile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    String TAG = "DownloadTask";
    /**
     * Audio files finished, whether they succeeded or failed, plus images loaded; changed only
     * through incrementProgress.
     */
    private int progress;
    String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
    private String suffix;
    private String key;
    private String imageUrl;
    private ProgressUrlCallBack progressCallBack;
    private DownloadCompleteCallBack downloadCompleteCallBack;
    List<Map<String, String>> successInfo = null;
    List<Map<String, String>> failInfo = null;
     /**
      * Audio count plus image count; the divisor for the progress percentages.
      */
     int taskCount;
    // Counts down as each image load ends, so that onPostExecute sees every image's result.
    private CountDownLatch imagesLeft;

    public DownloadTask(String key, String imageUrl, ProgressUrlCallBack progressCallBack, DownloadCompleteCallBack downloadCompleteCallBack) {
        this.progressCallBack = progressCallBack;
        this.downloadCompleteCallBack = downloadCompleteCallBack;
        this.key = key;
        this.imageUrl = imageUrl;
        successInfo = new ArrayList<>();
        failInfo = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument to execute is read; it holds every audio URL joined with '|'.
        String[] audios = params[0].split("\\|");
        String[] imgs = imageUrl.split("\\|");
        // Example: "a.mp3|b.mp3" and "x.jpg" give taskCount 3.
        taskCount = audios.length + imgs.length;

        int i = 0;
        for (String url : audios) {
            downloadFile(url, i++);
        }
        // Created before the first loadImage call, because the listeners count it down.
        imagesLeft = new CountDownLatch(imgs.length);
        for (String img : imgs) {
            startImageDownLoad(img);
        }
        try {
            imagesLeft.await();
        } catch (InterruptedException e) {
            // An interrupt returns null, so onPostExecute skips the preference write but still
            // reports the lists collected so far.
            return null;
        }

        return "ok";
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i(TAG, "path:" + path);
        if (s != null && failInfo.size() == 0) {
            // Only a download with no failed file is marked, so a failed one is fetched again.
            SharedPreferencesUtils.getInstance().putString(key, key);
        }
        // doInBackground waited for every image, so the lists are complete.
        downloadCompleteCallBack.onResult(successInfo,failInfo);
    }

    private void downloadFile(String url, int num) {
        String temp = url;
        url = CommonUtils.getInstance().upYunPath(url);
        // The signature is computed over the rewritten path and appended as the _upt query
        // parameter.
        url = url + "?_upt=" + CommonUtils.getInstance().upYunTokenSignature(url);

        suffix = temp.toLowerCase().substring(temp.length() - 4);
        Log.i(TAG, "");
        URL myURL;
        // the local file name comes from the original, unsigned URL
        String filename = temp.substring(temp.lastIndexOf("/") + 1);
        InputStream is = null;
        FileOutputStream fs = null;
        try {
            myURL = new URL(cn.galvetor.mec.httputils.AsyncHttpUtils.backend(url));
            // One connection gives the length and the data.
            URLConnection conn = myURL.openConnection();
            int lengthOfFile = conn.getContentLength();

            is = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            String filesource = path + filename;
            fs = new FileOutputStream(filesource);
            byte[] byt = new byte[512];
            int ch = -1;
            long count = 0;

            while ((ch = is.read(byt)) != -1) {
                count += ch;
                // A per-chunk percentage of the current file only; for example, 512 of 2048 bytes
                // gives 25. Progress for the whole batch goes through progressCallBack instead.
                publishProgress((int) (100 * count / lengthOfFile));
                fs.write(byt, 0, ch);
            }
            fs.flush();

            Map<String, String> successMap = new HashMap<String, String>();
            successMap.put("successUrl:", temp);
            successInfo.add(successMap);
        } catch (Exception e) {
            // Any exception, including one from opening the output file, records the URL and the
            // exception's toString under the same colon-suffixed keys the image listener uses.
            Map<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("failedUrl:", temp);
            infoMap.put("Exception", e.toString());
          failInfo.add(infoMap);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
            try {
                if (fs != null) fs.close();
            } catch (IOException ignored) {
            }
        }


        // Runs for failures too, so each audio URL advances the batch. Example with taskCount 4:
        // the first item reports 25.0, and when progress reaches 4 the first branch reports
        // exactly 100.
        incrementProgress();
        if (progress == taskCount) {
            progressCallBack.upDateProgress(imageUrl,100);
        } else {
            progressCallBack.upDateProgress(imageUrl,(float) (progress * 1.0 / taskCount * 100));
        }
    }

    /**
     * synchronized because both the download loop and the image listener callbacks call it.
     */
    private synchronized void incrementProgress() {
        progress++;
    }

    private void startImageDownLoad(String url) {
        String upUrl = CommonUtils.getInstance().upYunPath(url);
        // Memory caching is off and disk caching is on, so the load only fills the disk cache; the
        // bitmap is recycled as soon as it arrives.
        ImageUtils.getInstance().getmImageLoader().loadImage(upUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i(TAG, "批量下载的失败：" + imageUri);
                Map<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("failedUrl:", imageUri);
                infoMap.put("Exception", failReason.toString());
                failInfo.add(infoMap);
                // A failure counts down without raising progress, so the batch then never reports
                // 100.
                imagesLeft.countDown();

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    ULog.i(TAG, "loadImage", "recycle");
                }

                incrementProgress();
                Map<String, String> successMap = new HashMap<String, String>();
                successMap.put("successUrl:", s);
                successInfo.add(successMap);
                if (progress == taskCount) {
                    progressCallBack.upDateProgress(imageUrl,100);
                } else {
                    progressCallBack.upDateProgress(imageUrl,(float) (progress * 1.0 / taskCount * 100));
                }
                imagesLeft.countDown();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load counts down but is recorded in neither list.
                imagesLeft.countDown();
            }
        });

    }

}
