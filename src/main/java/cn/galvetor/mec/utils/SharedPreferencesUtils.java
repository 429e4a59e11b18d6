package cn.galvetor.mec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.bean.UserInfo;
import cn.galvetor.mec.bean.UserInfos;

import com.google.gson.Gson;

/**
 * 对SharedPreferences保存的内容进行存取操作
 */
public class SharedPreferencesUtils {

    private final String TAG = "SharedPreferencesUtils";
    // 存取用户登录成功后的信息
    private final String USER_BASIC = "user_basic";
    private final String USER_EXT = "user_ext";
    /**
     * There are two files. mSharedPreferences is "app_info", which holds the user record and is
     * used by remove. mSharePreference is "batchDown", which is used by the typed get/put methods,
     * by remove and by clear.
     */
    private static SharedPreferences mSharePreference;

    private static SharedPreferences mSharedPreferences;
    private static SharedPreferencesUtils mSharedPreferencesUtils;

    public static SharedPreferencesUtils getInstance() {
        // Both files are opened once, when the first instance is created, so MyApplication's
        // context must already be set by then.
        if (mSharedPreferencesUtils == null) {
            mSharedPreferencesUtils = new SharedPreferencesUtils();
            mSharedPreferences = MyApplication.mApplicationContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);
            mSharePreference = MyApplication.getContext().getSharedPreferences("batchDown", Context.MODE_PRIVATE);
        }
        return mSharedPreferencesUtils;
    }

    /**
     * 用户信息保存
     *
     * @param basic
     * @return
     */
    public  boolean putUserBasics(UserInfos basic) {
        boolean flag;
        if (basic == null) {
            // A null user removes the stored record instead of saving one.
            flag = mSharedPreferences.edit().remove(USER_BASIC).commit();
        } else {
            flag = mSharedPreferences.edit().putString(USER_BASIC, GsonUtils.userBasic2Jsons(basic)).commit();
        }
        return flag;
    }

    /**
     * 得到用户的基本信息
     *
     * @return 基本信息
     */
    public  UserInfos getUserBasics() {
        // When nothing is stored, an empty string is passed to GsonUtils.getObject.
        return GsonUtils.getObject(mSharedPreferences.getString(USER_BASIC, ""), UserInfos.class);
    }

    /**
     * 旧页面的用户信息保存，与 putUserBasics 存在同一处（字段名相同）
     */
    public void putUserBasic(UserInfo.BasicInfo basic) {
        mSharedPreferences.edit().putString(USER_BASIC, new Gson().toJson(basic)).commit();
    }

    /**
     * 旧页面得到用户的基本信息
     */
    public UserInfo.BasicInfo getUserBasic() {
        return GsonUtils.getObject(mSharedPreferences.getString(USER_BASIC, ""), UserInfo.BasicInfo.class);
    }

    /**
     * 用户扩展信息保存
     */
    public boolean putUserExt(UserInfo.ExtInfo ext) {
        return mSharedPreferences.edit().putString(USER_EXT, new Gson().toJson(ext)).commit();
    }

    /**
     * 保存String到SharePreference中
     *
     * @param key   要保存的数据的Key
     * @param value 要保存的string型数据
     * @return 是否保存成功
     */
    public boolean putString(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded.
        return mSharePreference.edit().putString(key, value).commit();
    }

    /**
     * 从SharePreference中获取String
     *
     * @param key   要获取的Key
     * @param value Key对应的数据不存在时的返回值
     * @return SharePreference中key对应的数据
     */
    public String getString(String key, String value) {
        return mSharePreference.getString(key, value);
    }

    /**
     * 保存Boolean值到SharePreference file中
     *
     * @param key   要保存的Key
     * @param value boolean值
     * @return 是否保存成功
     */
    public boolean putBoolean(String key, boolean value) {
        return mSharePreference.edit().putBoolean(key, value).commit();
    }

    /**
     * 从SharePreference中获取Boolean
     *
     * @param key   要获取的Key
     * @param value Key对应的数据不存在时的返回值
     * @return SharePreference中key对应的数据
     */
    public boolean getBoolean(String key, boolean value) {
        return mSharePreference.getBoolean(key, value);
    }


    /**
     * 保存int值到SharePreference file中
     *
     * @param key   要保存的Key
     * @param value int值
     * @return 是否保存成功
     */
    public boolean putInt(String key, int value) {
        return mSharePreference.edit().putInt(key, value).commit();
    }

    /**
     * 从SharePreference中获取int
     *
     * @param key   要获取的Key
     * @param value Key对应的数据不存在时的返回值
     * @return SharePreference中key对应的数据
     */
    public int getInt(String key, int value) {
        return mSharePreference.getInt(key, value);
    }


    /**
     * 移除对应的key 和对应的value
     * @return
     */
    public  boolean remove(String key) {
        ULog.i(TAG,"remove",key);
        // Acts on both "app_info" and the "batchDown" file that the typed put methods write.
        boolean removed = mSharePreference.edit().remove(key).commit();
        return mSharedPreferences.edit().remove(key).commit() && removed;
    }

    /**
     * 清除所有记录
     * @return
     */
    public boolean clear() {
        // Empties only "batchDown", so the user record in "app_info" is kept.
        return mSharePreference.edit().clear().commit();

    }


}
