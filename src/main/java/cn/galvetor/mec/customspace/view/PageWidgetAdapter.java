package cn.galvetor.mec.customspace.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 翻页的图片: one picture per page, from the story's image paths. The pictures are loaded through
 * the image loader, whose disk cache the story download already filled; a page shows once its
 * picture has arrived.
 */
public class PageWidgetAdapter {

    private final String[] images;
    private final Bitmap[] bitmaps;
    private final boolean[] requested;
    private final ImageSize size;
    private View page;

    public PageWidgetAdapter(Context context, String[] images) {
        this.images = images;
        bitmaps = new Bitmap[images.length];
        requested = new boolean[images.length];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size = new ImageSize(dm.widthPixels, dm.heightPixels);
    }

    int getCount() {
        return images.length;
    }

    /** The view redrawn when a picture arrives. */
    void setPage(View page) {
        this.page = page;
    }

    /** The picture of a page, or null while it is still loading (or failed). */
    Bitmap getBitmap(final int position) {
        for (int i = 0; i < bitmaps.length; i++) {
            if (Math.abs(i - position) > 2) {
                bitmaps[i] = null;
                requested[i] = false;
            }
        }
        if (!requested[position]) {
            requested[position] = true;
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(images[position]),
                    size, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (!requested[position]) {
                                return;
                            }
                            bitmaps[position] = loadedImage;
                            if (page != null) {
                                page.invalidate();
                            }
                        }
                    });
        }
        return bitmaps[position];
    }
}
