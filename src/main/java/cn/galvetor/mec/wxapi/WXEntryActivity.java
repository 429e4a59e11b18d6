/*
 * Handles responses that the WeChat SDK delivers to this activity. On a successful login it
 * exchanges the returned code for an access token, fetches the user's profile with that token, and
 * posts the profile to the app server's WeChat bind endpoint. Control runs handleIntent → onResp →
 * getAccessToken → getUserInfo → updateToServer, and each network step starts from the previous
 * request's success callback. A denied or cancelled response shows a hint dialog unless
 * MyApplication.isShare is set. The static tag chooses which dialog variant is opened, and any
 * failed HTTP step shows a toast.
 */
package cn.galvetor.mec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.dialog.WeChatHintDialog;
import cn.galvetor.mec.dialog.WeChatHintPortraitDialog;
import cn.galvetor.mec.dialog.WeChatSuccessDialog;
import cn.galvetor.mec.dialog.WeChatSuccessPortraitDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "<WXEntryActivity>";
    /**
     * Set only from a successful login response, and passed straight on to getAccessToken.
     */
    private String code; // 用于保存获取到的code
    /**
     * Static, so one value is shared by every instance; 0 selects the Portrait dialog classes and
     * any other value selects the other classes, for both the hint and success dialogs.
     */
    public static int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // The SDK parses the intent and calls back onReq or onResp on this activity.
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest one when this activity
        // instance is reused.
        setIntent(intent);
        handleIntent(intent);

    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Message msg = new Message();
        ULog.i(TAG, "onResp", "错误号：" + baseResp.errCode + "；信息：" + baseResp.errStr);
        msg.what = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 微信返回请求结果
                if (1 == baseResp.getType()) {
                    code = ((SendAuth.Resp) baseResp).code;

                    getAccessToken(code);
                    Bundle bundle = new Bundle(1);
                    bundle.putString("code", code);
                    msg.setData(bundle);

                    break;
                }
                // 微信分享返回结果
                if (2 == baseResp.getType()) {
                    ToastUtils.showToast("分享成功！");
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancel or deny during sharing closes silently; only the login flow shows the
                // hint dialog.
                if (!MyApplication.isShare) {
                    if (tag == 0) {
                        startActivity(new Intent(this, WeChatHintPortraitDialog.class));
                    } else {
                        startActivity(new Intent(this, WeChatHintDialog.class));
                    }
                }
                break;
        }

        // Runs for every errCode, including ones with no case, right after the token request is
        // started; the rest of the chain continues inside HTTP callbacks.
        finish();
    }

    private void getAccessToken(final String code) {
        RequestParams params1 = new RequestParams();
        params1.put("appid", "YOUR_WECHAT_APP_ID");
        params1.put("secret", "YOUR_WECHAT_APP_SECRET");
        params1.put("code", code);
        // This is the OAuth authorization_code grant, which trades the one-time code for an access
        // token and openid.
        params1.put("grant_type", "authorization_code");
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showToast("微信绑定失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The whole token response is passed on, and getUserInfo reads its access_token
                // and openid.
                getUserInfo(response);
            }
        };

        HttpUtils.get("https://api.weixin.qq.com/sns/oauth2/access_token", params1, handler);
    }

    private void getUserInfo(JSONObject result) {
        try {
            RequestParams params2 = new RequestParams();
            // getString throws JSONException when the key is absent, for example in an error body
            // without a token; the catch below then shows the failure toast.
            params2.put("access_token", result.getString("access_token"));
            params2.put("openid", result.getString("openid"));
            HttpUtils.get("https://api.weixin.qq.com/sns/userinfo", params2, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtils.showToast("微信绑定失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    updateToServer(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast("微信绑定失败");
        }
    }

    private void updateToServer(JSONObject result) {
        RequestParams params2 = new RequestParams();
        // The entire profile JSON is sent as one string parameter.
        params2.put("userinfo", result.toString());
        HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/user/bind/wechat", params2,
                new HttpCallBack() {

                    @Override
                    public void onHttpCallBack(int result, JSONObject object) {
                        // Only 2001 opens a success dialog; 2002 and 2003 show the server's
                        // message, and any other result does nothing.
                        if (result == 2001) {
                            Intent intent = new Intent();
                            intent.putExtra("activityTag", "WXEntryActivity");
                            if (tag == 0) {
                                intent.setClass(WXEntryActivity.this, WeChatSuccessPortraitDialog.class);
                            } else {
                                intent.setClass(WXEntryActivity.this, WeChatSuccessDialog.class);
                            }
                            startActivity(intent);
                        } else if (result == 2002) {
                            try {
                                ToastUtils.showToast(object.getString("message").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (result == 2003) {
                            try {
                                // Here a JSONException is swallowed with no output, unlike the
                                // 2002 branch, which prints the stack trace.
                                ToastUtils.showToast(object.getString("message").toString());
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
    }

}
