/*
 * Plain holder handed to the download service, with no logic beyond getters and setters. notifyID
 * identifies the task's notification, and the three string fields are filled as described above.
 */
package cn.galvetor.mec.tool.servicedown.bean;

/**
 * 下载服务的一个任务：音频地址 url、图片地址 imgUrl（都以 "|" 分隔）、完成标记 key 和通知 id
 */
public class DownloadTask {
    private String url;
    private String imgUrl;
    private String key;
    private int notifyID;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNotifyID() {
        return notifyID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }
}
