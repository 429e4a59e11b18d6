/*
 * Receives download progress for each task, keyed by its url string.
 */
package cn.galvetor.mec.tool.uploadfile;

/**
 * 批量下载进度：url 为任务标识，progress 为 0..100
 */
public interface ProgressUrlCallBack {
    void upDateProgress(String url, float progress);
}
