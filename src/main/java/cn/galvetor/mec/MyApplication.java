/*
 * Holds app-wide state in static fields that other classes read and write directly, and fills it
 * in once in onCreate when the process starts. onCreate picks the storage root and creates the
 * three download folders under it. It then loads the mute flag from preferences and sets up the
 * shared image loader so every network image URL passes through AsyncHttpUtils.backend. Last it
 * builds the default display options and creates the WeChat API handle. Code that reads these
 * fields must run after onCreate, or it sees null or the field defaults.
 */
package cn.galvetor.mec;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.galvetor.mec.bean.ThemesPic_Get;
import cn.galvetor.mec.bean.UserInfo;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.httputils.AsyncHttpUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 全局状态：登录用户、开关设置、缓存根目录、图片加载器和微信接口
 */
public class MyApplication extends Application {

    // 微信开放平台的 AppID（与 WXEntryActivity 中的占位相同）
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Set in onCreate from getApplicationContext, so it lives as long as the process rather than
     * any activity; it is null before onCreate runs.
     */
    public static Context mApplicationContext;
    // 缓存根目录：外部存储，未挂载时用应用的 files 目录；其下为 /cn.galvetor.mec/cacheAudio 等
    public static String SystemBasePath;
    // 设置页“清除缓存”清理的下载目录（相对存储根目录）
    public static String file_download = "/cn.galvetor.mec/cacheMovie";
    public static String uid;
    public static String token;
    public static String share_tips = "";
    // 背景音乐静音，保存在 SharedPreferences 的 "isSilence"
    public static boolean isSilence;
    // 4G 网络下允许下载（默认关闭，在设置页打开），及允许后下载前是否再提醒
    public static boolean is4GDown;
    public static boolean is4GDownRemind = true;
    public static boolean isShare;
    // 指纹按钮进度（FingerPrintUtils）
    public static boolean flagUp;
    public static boolean flagDown;
    public static int currentNum;
    public static IWXAPI api;
    // 旧页面使用的用户信息；新页面用 basicInfos
    public static UserInfo.BasicInfo basicInfo;
    public static UserInfos basicInfos;
    public static ThemesPic_Get themesPic_get;
    public static DisplayImageOptions.Builder mDisplayImageOptions;

    /**
     * Returns the static context, so a caller that runs before onCreate gets null.
     */
    public static Context getContext() {
        return mApplicationContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        // Example: with external storage mounted, files go under the external storage root;
        // otherwise they go to the app's private files directory, e.g.
        // <files>/cn.galvetor.mec/cacheMovie/.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            SystemBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            SystemBasePath = getFilesDir().getAbsolutePath();
        }
        // 下载保存的目录，别处只在清除缓存后重建
        for (String dir : new String[]{"cacheMovie/", "cacheAudio/", "cacheImg/"}) {
            // The mkdirs result is ignored: it is false both when the folder already exists and
            // when creation fails, so a failure only shows up later when a download writes there.
            new File(SystemBasePath + "/cn.galvetor.mec/" + dir).mkdirs();
        }
        // Read here, before any screen starts, so sound code sees the saved value; the default
        // false means music plays.
        isSilence = SharedPreferencesUtils.getInstance().getBoolean("isSilence", false);

        // 图片地址经 AsyncHttpUtils.backend，设置了 mec.backend 时图片主机也指向它
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Only the network path is rewritten; file, asset and drawable URIs are
                        // handled by the base downloader unchanged.
                        return super.getStreamFromNetwork(AsyncHttpUtils.backend(imageUri), extra);
                    }
                })
                .build();
        // ImageLoader is a process-wide singleton, and init must run before any displayImage call.
        ImageLoader.getInstance().init(config);
        // Kept as a Builder rather than built options. RGB_565 uses 2 bytes per pixel instead of
        // the 4 of ARGB_8888 by dropping alpha, halving bitmap memory.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

        // Created once per process and shared through the static api field.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
    }
}
