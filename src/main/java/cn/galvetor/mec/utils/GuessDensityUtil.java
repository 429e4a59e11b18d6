package cn.galvetor.mec.utils;

import android.content.Context;

/**
 * 拼词页的 dp 与 px 换算
 */
public class GuessDensityUtil {

    /** dp 转 px（四舍五入为整数） */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** px 转 dp（保留小数，用于累加宽度） */
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }
}
