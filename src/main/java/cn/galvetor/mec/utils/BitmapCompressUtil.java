/*
 * Shrinks a bitmap to fit the screen's longer side and returns an RGB_565 copy.
 */
package cn.galvetor.mec.utils;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.galvetor.mec.MyApplication;

/**
 * 背景图内存优化
 */
public class BitmapCompressUtil {

    /**
     * 大于屏幕的图按屏幕长边等比缩小，再转成 RGB_565（每像素 2 字节）
     */
    public static Bitmap comp(Bitmap image) {
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
        // Example: on a 1080x1920 screen, a 3000x2000 image gets scale min(1, 1920/3000) = 0.64
        // and becomes 1920x1280; a smaller image keeps scale 1 and its size.
        float scale = Math.min(1f, Math.max(dm.widthPixels, dm.heightPixels)
                / (float) Math.max(image.getWidth(), image.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
        return scaled.copy(Bitmap.Config.RGB_565, false);
    }
}
