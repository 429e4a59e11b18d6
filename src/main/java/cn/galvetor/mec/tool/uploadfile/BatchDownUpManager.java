/*
 * Starts a DownloadTask for the '|'-joined audio and image URLs; nothing starts, and no callback
 * fires, when audioUrl is null.
 */
package cn.galvetor.mec.tool.uploadfile;

public class BatchDownUpManager {

    public void batchDownload(String imgUrl, String audioUrl, String cacheKey, ProgressUrlCallBack progressCallBack,DownloadCompleteCallBack downloadCompleteCallBack) {

        if (audioUrl != null) {
            DownloadTask task = new DownloadTask(cacheKey,imgUrl,progressCallBack,downloadCompleteCallBack);
            task.execute(audioUrl);
        }


    }

}
