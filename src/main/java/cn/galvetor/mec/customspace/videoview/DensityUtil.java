package cn.galvetor.mec.customspace.videoview;

import android.content.Context;

import cn.galvetor.mec.utils.CommonUtils;

/**
 * dp 转 px, the same conversion as CommonUtils.dip2px.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return CommonUtils.dip2px(context, dpValue);
    }
}
