package cn.galvetor.mec.tool.upyun;

import cn.galvetor.mec.utils.CommonUtils;

/**
 * 又拍云防盗链 token（下载地址后加 "?_upt=" + token）
 */
public class UpYun {

    // token 有效时长，秒
    private int time;

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * token = md5(key&etime&path) 的第 13 到 20 位（8 个十六进制字符）+ etime，
     * etime 为过期时刻（Unix 秒）。例：path "/audio/a.mp3"
     *
     * @param key  防盗链密钥
     * @param path 文件路径（主机名之后的部分）
     */
    public String toToken(String key, String path) {
        long etime = System.currentTimeMillis() / 1000 + time;
        String sign = CommonUtils.string2Md5(key + "&" + etime + "&" + path);
        return sign.substring(12, 20) + etime;
    }
}
