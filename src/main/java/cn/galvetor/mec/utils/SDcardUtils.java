package cn.galvetor.mec.utils;

import android.os.Environment;

import cn.galvetor.mec.MyApplication;

import java.io.File;

/*
* 功能：手机SD内容读写的工具类
**/
public class SDcardUtils {

    //字词音频文件缓存位置
    public static final String audioCache = "/cacheMusic";
    //字词图片文件缓存位置
    public static final String imageCache = "/cacheImg";
    //视频文件缓存位置
    public static final String videoCache = "/cacheVideo";
    //图片上传
    public static final String imageUpLoad = "/imageUpLoad";
    //压缩文件上传
    public static final String zipUpLoad = "/zipUpLoad";
    //解压文件上传
    public static final String unZipUpLoad = "/unZipUpLoad";
    //照片缓存位置
    public static final String photoCache = "/photos";
    //热更新文件下载保存
    public static final String tinker ="/tinker";

    public static final String bookReading="/bookReading";
    public static final String fileCache="/cacheFile";

    public static final String rootDir = "/cn" + ".galvetor.parent/.nomedia/cache";

    /**
     * 获取缓存路径
     *
     * @param cache 各个类型的缓存位置
     */
    public static String getCachePath(String cache) {
        String dir;
        // External storage is used only when mounted, otherwise the app's internal files
        // directory. So the same cache name can resolve to two places. For example, "/cacheImg"
        // gives <external root>/cn.galvetor.parent/.nomedia/cache/cacheImg.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    rootDir;
        } else {
            dir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        }
        File file = new File(dir + cache);
        if (!file.exists()) {
            // Missing directories are created before the path is returned.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
