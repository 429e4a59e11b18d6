/*
 * Provides one shared MySoundPool subclass whose setSoundPool passes a raw resource to loadSound.
 */
package cn.galvetor.mec.utils;

import cn.galvetor.mec.tool.MySoundPool;

/**
 * 按键等短音效：全局一个 MySoundPool，加载完即播放一次
 */
public class SoundPoolUtils extends MySoundPool {

    private static SoundPoolUtils mSoundPoolUtils;

    public static SoundPoolUtils getInstance() {
        // The instance is created on the first call and returned unchanged on every later call.
        if (mSoundPoolUtils == null) {
            mSoundPoolUtils = new SoundPoolUtils();
        }
        return mSoundPoolUtils;
    }

    /**
     * 播放 raw 音效
     *
     * @param rawRes R.raw.xxx
     */
    public void setSoundPool(int rawRes) {
        loadSound(rawRes);
    }
}
