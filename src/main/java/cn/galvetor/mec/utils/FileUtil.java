/*
 * Lists the entries of a directory; listFiles also returns null when the path is a plain file.
 */
package cn.galvetor.mec.utils;

import java.io.File;

public class FileUtil {

    /**
     * 目录下的文件；目录不存在时为 null
     */
    public static File[] getFileList(String path) {
        return new File(path).listFiles();
    }
}
