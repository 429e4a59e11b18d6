/*
 * Fills the image loader's disk cache for a '|'-separated list of image URLs and reports per-image
 * results. beginDown must run before execute, because it stores the URL string, the callbacks and
 * fresh result lists that doInBackground and the listeners use. doInBackground only starts each
 * load. progress, successInfo and failInfo are filled later by the loader callbacks, which report
 * a percentage to ProgressUrlCallBack on each success. onPostExecute stores the key in shared
 * preferences and passes both lists to DownloadCompleteCallBack.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchDownLoadImageUrl extends AsyncTask<String, Integer, String> {
    String TAG = "DownloadTask";
    private int progress;
    /**
     * Only logged in onPostExecute.
     */
    String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
    private String suffix;
    private String key;
    private String imageUrl;
    private ProgressUrlCallBack progressCallBack;
    private DownloadCompleteCallBack downloadCompleteCallBack;
    List<Map<String, String>> successInfo = null;
    List<Map<String, String>> failInfo = null;
    /**
     * Number of images in imageUrl; the divisor for the progress percentage.
     */
    int taskCount;

    public void beginDown(String key, String imageUrl,ProgressUrlCallBack progressCallBack,DownloadCompleteCallBack downloadCompleteCallBack) {
        this.progressCallBack=progressCallBack;
        this.downloadCompleteCallBack=downloadCompleteCallBack;
        this.key = key;
        this.imageUrl = imageUrl;
        successInfo = new ArrayList<>();
        failInfo = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String[] imgs = imageUrl.split("\\|");
        // Example: "a.jpg|b.png|c.gif" gives taskCount 3.
        taskCount = imgs.length;
        for (String img : imgs) {
            startImageDownLoad(img);
        }

        // Returned as soon as each load is started; it does not wait for the listeners.
        return "ok";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i(TAG, "path:" + path);
        // doInBackground always returns "ok", so the key is stored whenever this runs, with the
        // key itself as the value.
        if (s != null) {
            SharedPreferencesUtils.getInstance().putString(key, key);
        }
        downloadCompleteCallBack.onResult(successInfo,failInfo);
    }






    private void startImageDownLoad(String url) {
        String upUrl = CommonUtils.getInstance().upYunPath(url);
        ImageUtils.getInstance().getmImageLoader().loadImage(upUrl, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i(TAG, "批量下载的失败：" + imageUri);
                Map<String, String> infoMap = new HashMap<String, String>();
                // The key keeps its trailing colon, so readers of failInfo must look up
                // "failedUrl:" exactly.
                infoMap.put("failedUrl:", imageUri);
                infoMap.put("Exception", failReason.toString());
                failInfo.add(infoMap);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    ULog.i(TAG, "loadImage", "recycle");
                }

                // Only successes count, so 100 is reported only when every image has loaded.
                progress++;
                Map<String, String> successMap = new HashMap<String, String>();
                successMap.put("successUrl:", s);
                successInfo.add(successMap);
                // Example with taskCount 3: the successes report 33.33..., 66.66..., then exactly
                // 100 from this branch.
                if (progress == taskCount) {
                    progressCallBack.upDateProgress(imageUrl,100);
                } else {
                    progressCallBack.upDateProgress(imageUrl,(float) (progress * 1.0 / taskCount * 100));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

}
