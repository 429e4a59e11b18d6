/*
 * Wraps the Universal Image Loader singleton behind one shared ImageUtils instance and turns local
 * file names, asset paths and remote URIs into display calls on an ImageView. Every overload goes
 * through displayImage(uri, imageView), which chooses between a fixed option set and the
 * application-wide options builder. The choice rests on DEFAULT_IMAGE. Both that field and the
 * builder's displayer and placeholders are changed in place, so what one call sets stays in force
 * for later calls until another call overwrites it.
 */
package cn.galvetor.mec.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.interfaces.ImageLoadingCompleteInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/*
* 功能：imageLoader加载图片的工具类
**/
public class ImageUtils {

    String TAG = "ImageUtils";

    public static final int DEFAULT_IMAGE_NO = 1;   //没有图片
    /**
     * Created when the class loads; getInstance returns this one object, so DEFAULT_IMAGE and
     * DEFAULT_IMAGE_SHAPE are shared by all callers.
     */
    private static ImageUtils mImageUtils = new ImageUtils();

    /**
     * -1 sends displayImage to its own option set. Every overload taking defaultType overwrites
     * it, and nothing here sets it back to -1.
     */
    public int DEFAULT_IMAGE = -1;  //默认图片
    public int DEFAULT_IMAGE_SHAPE = ImageUtils.IMAGE_ROUND;    //默认图片形状

    public static final int DEFAULT_IMAGE_BOOK = 1;
    public static final int DEFAULT_IMAGE_HEAD = 2;
    public static final int DEFAULT_IMAGE_LOADING = 3;
    public static final int DEFAULT_IMAGE_SECOND = 4;
    public static final int DEFAULT_IMAGE_THREEE = 5;
    public static final int DEFAULT_IMAGE_WEBVIEW = 6;
    public static final int DEFAULT_IMAGE_LOGINLOGO = 7;
    public static final int DEFAULT_IMAGE_ROBOT = 8;

    public static final int IMAGE_ROUND = 1;    //圆形
    public static final int IMAGE_NORMAL = 2;   //矩形

    public static ImageUtils getInstance() {
        return mImageUtils;
    }

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**
     * 读取本地文件路径图片
     */
    public void displayImageFile(String filePath, ImageView imageView) {
        filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
        // 设置本地图片的路径
        String localPath = "file://" + MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheImg/" + filePath;
        Log.i(TAG, "filePath:" + localPath);
        mImageLoader.displayImage(localPath, imageView);
    }


    /**
     * 读取本地assets文件图片
     */
    public void displayImageAsset(String filePath, ImageView imageView) {
        // 设置本地图片的路径
        String localPath = "assets:/" + filePath;
        mImageLoader.displayImage(localPath, imageView);
    }

    /**
     * 显示圆角图片
     *
     * @param uri
     * @param imageView
     * @param displayRound 圆弧的
     */
    public void displayImage(String uri, ImageView imageView, int displayRound) {
        // Puts a rounded displayer with this radius on the shared builder and never removes it. It
        // has effect only when DEFAULT_IMAGE is not -1, because the other branch builds fresh
        // options.
        MyApplication.mDisplayImageOptions.displayer(new RoundedBitmapDisplayer(displayRound));
        displayImage(uri, imageView);
    }

    /**
     * 显示圆角图片
     *
     * @param defaultType
     * @param uri
     * @param imageView
     * @param displayRound 圆弧的
     */
    public void displayImage(int defaultType, String uri, ImageView imageView, int displayRound) {
        MyApplication.mDisplayImageOptions.displayer(new RoundedBitmapDisplayer(displayRound));
        DEFAULT_IMAGE = defaultType;
        displayImage(uri, imageView);
    }

    /**
     * 根据默认图片类型显示图片
     *
     * @param defaultType 图片类型
     * @param uri         网络图片地址
     * @param imageView   显示view
     */
    public void displayImage(int defaultType, String uri, ImageView imageView) {
        DEFAULT_IMAGE = defaultType;
        displayImage(uri, imageView);
    }

    /**
     * 根据默认图片类型显示图片
     *
     * @param defaultType 图片类型
     * @param uri         网络图片地址
     * @param imageView   显示view
     */
    public void displayImage(int defaultType, String uri, ImageView imageView, final ImageLoadingCompleteInterface imageLoadingCompleteInterface) {
        DEFAULT_IMAGE = defaultType;
        // This call already starts a load with the img_perch placeholders. The lines below swap in
        // anim_robot_bg and start a second load for the same view, and only that second load
        // reports to the callback.
        displayImage(uri, imageView);
        //加载中及地址为空时显示的图片
        MyApplication.mDisplayImageOptions.showImageOnLoading(R.drawable.anim_robot_bg);
        MyApplication.mDisplayImageOptions.showImageForEmptyUri(R.drawable.anim_robot_bg);

        mImageLoader.displayImage(uri, imageView, MyApplication.mDisplayImageOptions.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                imageLoadingCompleteInterface.onLoadingStarted();
            }

            // Failure and cancellation are not passed on, so the callback hears only start and
            // completion.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageLoadingCompleteInterface.onLoadingComplete();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * 根据地址显示图片
     *
     * @param uri
     * @param imageView
     */
    public void displayImage(String uri, ImageView imageView) {
        // Resets the placeholders to img_perch on every call, replacing any anim_robot_bg left by
        // the listener overload.
        MyApplication.mDisplayImageOptions.showImageOnLoading(R.mipmap.img_perch).//加载中默认图片
                showImageForEmptyUri(R.mipmap.img_perch);  //地址为空时
        if (DEFAULT_IMAGE == -1) {  //未设置默认图片时使用单独的显示配置
            // Memory cache off, disk cache on, exact scaling and RGB_565 at 2 bytes per pixel. The
            // img_perch placeholders set above do not apply on this branch.
            mImageLoader.displayImage(uri, imageView, new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build());//图片显示方式
        } else {
            mImageLoader.displayImage(uri, imageView, MyApplication.mDisplayImageOptions.build());
        }
    }
}
