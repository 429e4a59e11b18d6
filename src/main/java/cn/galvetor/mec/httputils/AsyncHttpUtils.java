/*
 * Wraps one shared async HTTP client so callers can send GET or POST requests to the app backend
 * and get the outcome through AsyncHttpCallBack as three flags plus a JSON body. Each request
 * first checks connectivity, then makes sure a login token is loaded into MyApplication, copying
 * it from the stored user record when needed, and sets it as the token header. getAbsoluteUrl
 * turns the path into a full address and passes it to backend, so a mec.backend system property
 * can redirect the host. The library's success and failure callbacks are mapped onto the flags in
 * the order netError, parametrError, onFailureError.
 */
package cn.galvetor.mec.httputils;

import android.text.TextUtils;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 	封装开源网络并发框架Async-Http-Client
 *
 */
public class AsyncHttpUtils {
    private static final String TAG = "AsyncHttpUtils";
    /**
     * A single client is shared by both request methods, and headers set on it apply to every
     * later request, so the token header is set again before each send.
     */
    private static AsyncHttpClient clients = new AsyncHttpClient();

    static {
        // 设置连接超时
        clients.setConnectTimeout(10000);
        // 设置响应超时
        clients.setTimeout(10000);
        // The header is first set at class load from whatever MyApplication.token holds at that
        // moment; both request methods add it again with the current value.
        clients.addHeader("token", MyApplication.token);
    }

    // 获取服务器返回的JSON数据
    public static void getByEntity(final boolean isNeedAbsoluteUrl, final String url, RequestParams params, final AsyncHttpCallBack callBack) {
        // With no network connection nothing is sent, and the callback gets netError=true from the
        // outer else branch.
        boolean flag = CommonUtils.isNetWorkConnected(MyApplication.mApplicationContext);
        if (flag) {
            // A missing in-memory token is restored from the saved user record, which also refills
            // MyApplication.basicInfos. If no token is stored, only the theme picture path may
            // continue; every other GET shows the login prompt and returns without calling the
            // callback.
            if (MyApplication.token == null) {
                UserInfos userInfos = SharedPreferencesUtils.getInstance().getUserBasics();
                if (userInfos != null && userInfos.getToken() != null) {
                    MyApplication.token = userInfos.getToken();
                    MyApplication.basicInfos = userInfos;
                } else {
                    // 主题图片接口不需要登录
                    if (!url.equals("/v1/themes/pic")) {
                        ToastUtils.showToast(R.string.try_login);
                        return;
                    }
                }
            }
            final String absoluteUrl = getAbsoluteUrl(isNeedAbsoluteUrl, url);
            try {
                clients.addHeader("token", MyApplication.token);
                Log.i(TAG, "token set:" + (MyApplication.token != null));
                // The handler methods run later, when the response arrives. A JSON body reports
                // success with all flags false, and every failure callback reports
                // onFailureError=true with a null result.
                clients.get(absoluteUrl, params, new JsonHttpResponseHandler() {
                    //接口调取成功时
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        callBack.asyncHttpCallBack(false, false, false, json);
                        ULog.v(TAG, "postByEntity", "onSuccess");
                    }

                    // This overload is called when the failure body is plain text rather than
                    // JSON; it is mapped the same way as the JSON failure below.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        callBack.asyncHttpCallBack(false, false, true, null);
                        ULog.v(TAG, "postByEntity", "onFailure");
                    }

                    //接口调用失败时
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
                        super.onFailure(statusCode, headers, e, json);
                        String message = e.toString();

                        if (message != null && message.contains("Timeout")) {
                            callBack.asyncHttpCallBack(false, false, true, null);
                            ULog.v(TAG, "postByEntity", "onFailure");
                        } else {
                            callBack.asyncHttpCallBack(false, false, true, null);
                            ULog.v(TAG, "postByEntity", "onFailure");
                        }
                    }

                });
            } catch (Exception e) {
                // Only exceptions thrown while building or starting the request reach this point,
                // and they are reported as parametrError; failures after sending come through the
                // handler instead.
                callBack.asyncHttpCallBack(false, true, false, null);
                ULog.e(e);
            }
        } else {
            callBack.asyncHttpCallBack(true, false, false, null);
        }

    }

    // 获取服务器返回的JSON数据
    public static void postByEntity(final boolean isNeedAbsoluteUrl, final String url, RequestParams params, final AsyncHttpCallBack callBack) {
        // The target path is logged only when params were given.
        if (params != null) {
            ULog.i(TAG, "postByEntity", "url:" + url);
        }
        boolean flag = CommonUtils.isNetWorkConnected(MyApplication.mApplicationContext);
        if (flag) {

            // Only the paths listed below require a token. For them, a missing token is restored
            // from the saved user record, or else the login prompt is shown and the method returns
            // with no callback. Any other path is posted with whatever token is currently held,
            // even none.
            try {
                // 以下接口需要登录后的token
                if (url.equals("/v1/user/buy")
                        || url.equals("/v1/book/diy")
                        || url.equals("/v1/user/changepassword")
                        || url.equals("/v1/user/bind/wechat")
                        || url.equals("/v1/user/update")
                        || url.equals("/v1/words/played")
                        || url.equals("/v1/user/unbind/wechat")
                        || url.equals("/v1/book/rank/goods")
                        || url.equals("/v1/report/log/start")
                        || url.equals("/v1/report/log/end")
                        || url.equals("/v2/vbook/bookcase/record")) {

                    if (MyApplication.token == null) {
                        UserInfos userInfos = SharedPreferencesUtils.getInstance().getUserBasics();
                        if (userInfos != null && userInfos.getToken() != null) {
                            MyApplication.token = userInfos.getToken();
                            MyApplication.basicInfos = userInfos;
                        } else {
                            ToastUtils.showToast(R.string.try_login);
                            return;
                        }
                    }
                }
                // The header is set after the token check, so a token just restored from storage
                // goes out with this request.
                clients.addHeader("token", MyApplication.token);
                final String absoluteUrl = getAbsoluteUrl(isNeedAbsoluteUrl, url);
                clients.post(MyApplication.mApplicationContext, absoluteUrl, params, new JsonHttpResponseHandler() {
                    //接口调取成功时
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        ULog.v(TAG, "postByEntity", "onSuccess");
                        callBack.asyncHttpCallBack(false, false, false, json);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                        super.onFailure(statusCode, headers, response, e);
                        // A 302 answer with a text body is reported as netError=true, the same
                        // flag used for a missing connection; every other text failure is reported
                        // as onFailureError.
                        if (statusCode == 302) {
                            callBack.asyncHttpCallBack(true, false, false, null);
                        } else {
                            callBack.asyncHttpCallBack(false, false, true, null);
                        }
                        ULog.v(TAG, "postByEntity", "onFailure" + response);
                    }

                    //接口调用失败时
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
                        super.onFailure(statusCode, headers, e, json);
                        String message = e.toString();

                        if (message != null && message.contains("Timeout")) {
                            callBack.asyncHttpCallBack(false, false, true, null);
                            ULog.v(TAG, "postByEntity", "onFailure");
                        } else {
                            callBack.asyncHttpCallBack(false, false, true, null);
                            ULog.v(TAG, "postByEntity", "onFailure");
                        }
                    }

                });
            } catch (Exception e) {
                // Reached on an exception while checking the token or starting the post, and
                // reported as parametrError.
                callBack.asyncHttpCallBack(false, true, false, null);
                ULog.e(e);

            }
        } else {
            callBack.asyncHttpCallBack(true, false, false, null);
        }
    }

    public static String getAbsoluteUrl(boolean isNeedAbsoluteUrl, String relativeUrl) {
        if (TextUtils.isEmpty(relativeUrl)) {
            ULog.e(TAG, "getAbsoluteUrl", "the url is error");
            relativeUrl = "http://server.example";
        } else {
            if (isNeedAbsoluteUrl && !relativeUrl.contains("http://")) {
                relativeUrl = "http://server.example" + relativeUrl;
            }
        }
        return backend(relativeUrl);
    }

    /** 设置了系统属性 mec.backend（如 127.0.0.1:8080）时，后端、媒体、网页与评分主机都指向它；未设置时地址不变 */
    public static String backend(String url) {
        String host = System.getProperty("mec.backend");
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        return url.replaceFirst("^(http|ws)s?://[^/?]+", "$1://" + host);
    }
}
