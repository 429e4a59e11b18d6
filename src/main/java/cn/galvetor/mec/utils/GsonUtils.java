package cn.galvetor.mec.utils;

import cn.galvetor.mec.bean.UserInfos;

import com.google.gson.Gson;

public class GsonUtils {
    private static final String TAG = "GsonUtils";

    private static Gson gson = new Gson();

    /**
     * 将json数据转为对象
     * @param json  json数据
     * @param cls 对象类型
     * @notes 通过Gson.fromJson 方法
     */
    public static <T> T getObject(String json, Class<T> cls) {
        // Any parse failure is logged and yields null, so callers must check the result. The full
        // JSON text is logged on every call.
        T obj = null;
        try {
            ULog.i(TAG,"getObject","json："+json);
            obj = gson.fromJson(json, cls);
        } catch (Exception e) {
            ULog.e(e);
        }
        return obj;
    }

    /**
     * UserInfos 转json
     * @param  input 用户信息
     */
    public static String  userBasic2Jsons(UserInfos input){
        // Gson writes a null input as the JSON text null.
        String output = gson.toJson(input);//对象转json
        return output;
    }

}
