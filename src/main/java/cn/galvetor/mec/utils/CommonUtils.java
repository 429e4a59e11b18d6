/*
 * Static and instance helpers used across the app: network checks, MD5 hex hashing, click
 * debouncing, building and signing file URLs on the galvetor.cn hosts, text size and font choice,
 * dp/px conversion, sound playback, audio focus, and WAV-to-MP3 encoding. Helpers given no Context
 * reach resources through MyApplication's application context. The three click checks share one
 * static timestamp, so a call to any of them affects the others. encode releases its WAV reader
 * through closeWave on each of its three returns.
 */
package cn.galvetor.mec.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.tool.upyun.UpYun;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.naman14.androidlame.WaveReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Eagerly built instance for callers of the non-static methods such as upYunPath and encode.
     */
    private static CommonUtils mCommonUtils = new CommonUtils();

    public static CommonUtils getInstance() {
        return mCommonUtils;
    }
    /** 检测网络连接 */
    public static boolean isNetWorkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Counts as connected only when an active network exists and reports connected,
            // available and state CONNECTED together; a null ConnectivityManager or no active
            // network yields false.
            if (ni != null && ni.isConnected() && ni.isAvailable() && (ni.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            }
        }
        return false;
    }
    /** 检测网络类型 判断为默认4G*/
    public static final int NETWORN_NONE = 0;
    /**
     * Codes returned by getNetworkState, which produces no other values.
     */
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_4G = 4;
    /**
     * WiFi is checked before mobile: an available active network plus a WiFi entry that is
     * connected or connecting returns NETWORN_WIFI at once. Otherwise a connected or connecting
     * mobile entry yields NETWORN_4G, and anything else, including no active network, leaves
     * NETWORN_NONE.
     */
    public static int getNetworkState() {
        int netType = NETWORN_NONE;
        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.mApplicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                NetworkInfo nInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(nInfo != null){
                NetworkInfo.State state = nInfo.getState();
                    if(state != null){
                        if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
                            return NETWORN_WIFI;
                      }
                    }
                }
                nInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(nInfo != null){
                    NetworkInfo.State state = nInfo.getState();
                    String strSubTypeName = nInfo.getSubtypeName();
                    if(state != null){
                        if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
                            // The switch reads the subtype of the active network, not of the
                            // mobile entry; every listed subtype and both arms of the default
                            // branch set NETWORN_4G, so the result does not depend on the subtype.
                            switch(activeNetInfo.getSubtype()){
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netType = NETWORN_4G;
                                    break;
                                default:
                                    if(strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000")){
                                        netType = NETWORN_4G;
                                    }else{
                                        netType = NETWORN_4G;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return netType;
    }
    /**
     * 字符串转MD5十六进制串
     */
    public static String string2Md5(String string) {
        StringBuffer mBuffer = new StringBuffer();
        try {
            MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            for (byte b : md5.digest(string.getBytes("UTF-8"))) {
                // Each digest byte is masked to 0–255 and written as two hex digits, padding
                // values under 16 with a zero, e.g. byte 0x0A gives "0a" and byte -1 gives "ff",
                // so a full MD5 digest yields 32 lowercase characters.
                if (16 > (b & 0xff)) {
                    mBuffer.append('0');
                }
                mBuffer.append(Integer.toHexString(b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If MD5 or UTF-8 is unavailable the exception is printed and the returned buffer holds
        // nothing.
        return mBuffer.toString();
    }

    /** 防连续点击 */
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeID = time - lastClickTime;
        boolean isFast;
        // A fast click does not move lastClickTime, so the window is measured from the last
        // accepted click: with clicks at 0, 1500 and 2100 ms, the second is fast and the third is
        // accepted. A zero or negative gap, such as two calls in the same millisecond or a clock
        // set back, counts as not fast and resets the stamp.
        if (0 < timeID && timeID < 2000) {
            isFast = true;
        } else {
            lastClickTime = time;
            isFast = false;
        }
        return isFast;
    }

    /** 防连续点击 连续点击设置时间 */
    public static boolean isFastDoubleClick(long timeSpan) {
        long time = System.currentTimeMillis();
        long timeID = time - lastClickTime;
        boolean isFast;
        // Same rule with the caller's window; a timeSpan of 0 or less makes every call accepted.
        if (0 < timeID && timeID < timeSpan) {
            isFast = true;
        } else {
            lastClickTime = time;
            isFast = false;
        }
        return isFast;
    }
    /** 防连续点击 一秒 */
    public static boolean isOneSecondClick() {
        long time = System.currentTimeMillis();
        long timeID = time - lastClickTime;
        boolean isFast;
        // With a 1000 ms window, clicks at 0 and 1200 ms are both accepted, where the two-second
        // check would reject the second.
        if (0 < timeID && timeID < 1000) {
            isFast = true;
        } else {
            lastClickTime = time;
            isFast = false;
        }
        return isFast;
    }
    /** 相对路径补全为又拍云地址，图片与其他文件分不同域名 */
    public String upYunPath(String str) {
        // Null or empty input returns null. Any string containing galvetor.cn comes back as is, as
        // does any other string starting with http; both checks ignore case.
        if (null == str || str.length() <= 0) {
            return null;
        }
        boolean str_http = str.toLowerCase().startsWith("http");
        boolean str_galveTor = str.toLowerCase().contains("galvetor.cn");
        if (str_http && !str_galveTor) {
            return str;
        }
        if (str_galveTor) {
            return str;
        }
        String temStr = str.toLowerCase().substring(str.length() - 3);
        String temJpeg = "";
        // jpeg needs four characters, read only when the string is longer than four; otherwise
        // temJpeg stays empty and cannot match.
        if (str.length() > 4) {
            temJpeg = str.toLowerCase().substring(str.length() - 4);
        }
        if (temStr.equals("jpg") || temStr.equals("png") || temStr.equals("bmp") || temStr.equals("gif") || temJpeg.equals("jpeg")) {
            return "http://mimage.galvetor.cn" + str;
        } else {
            return "http://mfile.galvetor.cn" + str;
        }
    }
    public String upYunTokenSignature(String str) {
        str = str.substring(str.lastIndexOf("galvetor.cn") + "galvetor.cn".length());
        String mImageKey = "YOUR_UPYUN_TOKEN_KEY";
        UpYun upyun = new UpYun();
        // That path, the key string and the time set here go to UpYun.toToken, whose result is
        // returned unchanged.
        upyun.setTime(604800);
        String psign = upyun.toToken(mImageKey, str);
        return psign;
    }

    /** 设置字体大小，自适应 */
    public void setTextFontSize(Context mContext, TextView mTextView, String mText) {
        if (mTextView == null || TextUtils.isEmpty(mText)) return;
        // Nothing changes for a null view or null or empty text. Length bands pick the dimension:
        // under 20 uses text_size1, 20–59 text_size2, 60–129 text_size3, 130–219 text_size4,
        // 220–449 text_size5, 450–649 text_size6, and 650 or more text_size7; e.g. 100 characters
        // falls in the 60–129 band.
        int textLength = mText.length();
        int newTextsize;
        Log.i(TAG, "0--textLength:" + textLength + " oldTextSize:" +mTextView.getTextSize());
        if (textLength < 20) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size1);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "1--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else if (textLength >= 20 && textLength < 60) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size2);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "2--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else if (textLength >= 60 && textLength < 130) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size3);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "3--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else if (textLength >= 130 && textLength < 220) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size4);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "4--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else if (textLength >= 220 && textLength < 450) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size5);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "5--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else if (textLength >= 450 && textLength < 650) {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size6);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "6--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        } else {
            newTextsize = getDimensionInt(mContext, R.dimen.text_size7);
            mTextView.setTextSize(newTextsize);
            Log.i(TAG, "7--textsize:" + mTextView.getTextSize() + " newTextSize:" + newTextsize);
        }
    }

    /**
     * The overloads differ only in where resources come from: the passed Context, or the
     * application context held by MyApplication.
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String getString(int id) {
        return MyApplication.mApplicationContext.getResources().getString(id);
    }

    public static int getDimensionInt(int id) {
        // The int cast drops the fraction, e.g. 15.75 becomes 15.
        return (int) MyApplication.getContext().getResources().getDimension(id);
    }

    public static int getDimensionInt(Context context, int id) {
        return (int) context.getResources().getDimension(id);
    }

    /**
     * word截取小图片取出链接与参数
     * @param str
     * @return
     */
    public String subStringTo(String str) {
        // Cuts at whichever of the last '!' and the last '?' comes first and drops the rest; with
        // neither, the string returns unchanged. E.g. "x/a.jpg!small?v=1" has '!' at 7 and '?' at
        // 13, giving "x/a.jpg", while in "a!b!c" only the last '!' counts, giving "a!b".
        int dex1 = str.lastIndexOf("!");
        int dex2 = str.lastIndexOf("?");
        if (dex1 == -1 && dex2 == -1) {
            // 无参数，原样返回
        } else if (dex1 == -1 && dex2 != -1) {
            str = str.substring(0, dex2);
        }else if (dex1 != -1 && dex2 == -1) {
            str = str.substring(0, dex1);
        }else if (dex1 != -1 && dex2 != -1) {
            str = str.substring(0, dex1<dex2?dex1:dex2);
        }
        return str;
    }

    /**
     * Flags 0 to 4 each load a different font file from assets, any other flag returns null, and
     * every call builds a new Typeface from the asset.
     */
    public static Typeface setFontsChild(int flag) {
        Typeface tf;
        if (flag == 0) {
            tf = Typeface.createFromAsset(MyApplication.getContext().getAssets(), "fonts/museo_sans_rounded_700.otf");
        } else if (flag == 1) {
            tf = Typeface.createFromAsset(MyApplication.getContext().getAssets(), "fonts/museo_sans_rounded_900.otf");
        } else if (flag == 2) {
            tf = Typeface.createFromAsset(MyApplication.getContext().getAssets(), "fonts/museo_sans_rounded_1000.otf");
        } else if (flag == 3) {
            tf = Typeface.createFromAsset(MyApplication.getContext().getAssets(), "fonts/noto_sans_hans_bold.otf");
        } else if (flag == 4) {
            tf = Typeface.createFromAsset(MyApplication.getContext().getAssets(), "fonts/fzy3jw.ttf");
        } else {
            return null;
        }
        return tf;
    }

    /**dp转为px**/
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 10.2 dp at
        // density 3 gives 30.6 + 0.5 = 31.1, so 31.
        final float scale = context.getResources().getDisplayMetrics().density;
        ULog.i(TAG,"dip2px-","dip2px:"+(int) (dpValue * scale + 0.5f));
        return (int) (dpValue * scale + 0.5f);
    }

    /**dp转为px**/
    public static int dip2px(float dpValue){
        final float scale = MyApplication.mApplicationContext.getResources().getDisplayMetrics().density;
        ULog.i(TAG,"dip2px-","dip2px:"+(int) (dpValue * scale + 0.5f));
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only logs the densities and pixel sizes; nothing is returned or stored.
     */
    public static void getPhoneMetrics(){//Metrics度量
        float xdpi=MyApplication.getContext().getResources().getDisplayMetrics().xdpi;
        float ydpi=MyApplication.getContext().getResources().getDisplayMetrics().ydpi;
        int wpix=MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        int hpix=MyApplication.getContext().getResources().getDisplayMetrics().heightPixels;
        ULog.i(TAG,"getPhoneMetrics","xdpi:"+xdpi+" ydpi:"+ydpi+" wpix:"+wpix+" hpix:"+hpix);
    }
    /**px转为dp**/
    public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding, e.g. 45 px at density 3 gives 15 + 0.5, so 15.
        return (int)(pxValue / scale + 0.5f);
    }
    /**
     * SoundPool音频；返回新的 SoundPool，下次调用时传入以释放 */
    public SoundPool setSoundPool(final Context mContext, final SoundPool pool, final int resid) {
        // The previous pool is released, so callers must keep the returned pool and pass it back
        // on the next call.
        if (pool != null) {
            pool.release();
        }
        SoundPool newPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        newPool.load(mContext, resid, 1);
        newPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the loaded sound once when loading completes, at volume 0.8 on both
                // channels, priority 16, no loop and normal rate.
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1f);
            }
        });
        return newPool;
    }
    /**
     * 静音模式
     */
    public static boolean muteAudioFocus(Context mContext, boolean bMute) {
        // A null context returns false. Muting requests transient focus on the music stream and
        // unmuting abandons it, both with a null listener, and the result is true only when the
        // platform reports the request granted.
        boolean bool = false;
        if(mContext == null){
            Log.i("ANDROID_LAB", "context is null.");
            return bool;
        }
        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if(bMute){
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }else{
            int result = am.abandonAudioFocus(null);
            bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        Log.i("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
        return bool;
    }

    /**
     * Encodes in 8192-sample chunks at output bitrate 12 and quality 9, keeping the input sample
     * rate and channel count. Mono input is fed as both left and right. The loop ends on a read of
     * 0 or less, while a read IOException is logged and ends the loop. The stream, the reader and
     * the encoder are closed once encoding ends.
     */
    public void encode(String short_wav,String short_mp3) {
        BufferedOutputStream outputStream = null;
        File input = new File(short_wav);
        File output = new File(short_mp3);

        final int CHUNK_SIZE = 8192;
        WaveReader waveReader = new WaveReader(input);
        try {
            // If the WAV cannot be opened, the reader is closed and no output stream is created.
            waveReader.openWave();
        } catch (IOException e) {
            e.printStackTrace();
            closeWave(waveReader);
            return;
        }

        // The encoder takes its settings from the header that openWave just read, so that call
        // must succeed first.
        AndroidLame androidLame = new LameBuilder()
                .setInSampleRate(waveReader.getSampleRate())
                .setOutChannels(waveReader.getChannels())
                .setOutBitrate(12)
                .setOutSampleRate(waveReader.getSampleRate())
                .setQuality(9)
                .build();

        final int OUTPUT_STREAM_BUFFER = 8192;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(output), OUTPUT_STREAM_BUFFER);
        } catch (FileNotFoundException e) {
            // When the output file cannot be opened, the encoder and the reader are both closed
            // before returning.
            e.printStackTrace();
            androidLame.close();
            closeWave(waveReader);
            return;
        }

        short[] buffer_l = new short[CHUNK_SIZE];
        short[] buffer_r = new short[CHUNK_SIZE];

        // The same 8192-byte buffer receives each chunk's encoded output and the final flush, and
        // is written out before it is reused.
        byte[] mp3Buf = new byte[CHUNK_SIZE];
        int bytesRead = 0;

        while(true){
            try {
                int channels = waveReader.getChannels();
                if (channels == 2) {
                    bytesRead = waveReader.read(buffer_l, buffer_r, CHUNK_SIZE);

                    if (bytesRead > 0) {
                        int bytesEncoded = androidLame.encode(buffer_l, buffer_r, bytesRead, mp3Buf);
                        if (bytesEncoded > 0) {
                            try {
                                // A failed write is only printed; encoding carries on with the
                                // next chunk.
                                outputStream.write(mp3Buf, 0, bytesEncoded);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        break;
                    }
                } else {

                    bytesRead = waveReader.read(buffer_l, CHUNK_SIZE);

                    if (bytesRead > 0) {
                        int bytesEncoded = androidLame.encode(buffer_l, buffer_l, bytesRead, mp3Buf);

                        if (bytesEncoded > 0) {
                            try {
                                outputStream.write(mp3Buf, 0, bytesEncoded);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        break;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        // flush drains the frames the encoder still holds after the last chunk, so without it the
        // end of the audio would be missing.
        final int outputMp3buf = androidLame.flush(mp3Buf);

        if (outputMp3buf > 0) {
            try {
                outputStream.write(mp3Buf, 0, outputMp3buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        androidLame.close();
        closeWave(waveReader);
    }

    /**
     * A close failure is printed and not rethrown.
     */
    private static void closeWave(WaveReader waveReader) {
        try {
            waveReader.closeWaveFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
