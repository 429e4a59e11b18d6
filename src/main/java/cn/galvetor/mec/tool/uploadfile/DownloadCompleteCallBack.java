/*
 * Receives per-URL success and failure maps when a batch download ends.
 */
package cn.galvetor.mec.tool.uploadfile;

import java.util.List;
import java.util.Map;

public interface DownloadCompleteCallBack {
       void onResult(List<Map<String,String>> success, List<Map<String,String>> failure);
}
