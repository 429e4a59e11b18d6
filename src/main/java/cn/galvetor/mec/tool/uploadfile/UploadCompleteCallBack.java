/*
 * Receives the two result lists once, after a batch upload has finished.
 */
package cn.galvetor.mec.tool.uploadfile;

import java.util.List;
import java.util.Map;

/**
 * 上传结束：每个成功的文件一个 map（"path" 远端路径，"name" 文件名），失败的同样另列
 */
public interface UploadCompleteCallBack {
    void onResult(List<Map<String, String>> success, List<Map<String, String>> failure);
}
