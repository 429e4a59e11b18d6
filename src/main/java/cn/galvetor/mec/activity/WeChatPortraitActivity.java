/*
 * Portrait-layout page for binding WeChat, built the same way as the landscape one: a first QR
 * code drawn from a fixed string, a second one drawn from text the server returns, and a back
 * button that checks the binding instead of leaving. onCreate shows the first code and calls
 * geturlSecond, whose callback hands the reply to showImage. isBindingWeChat saves the fetched
 * unionid to MyApplication.basicInfos and SharedPreferences, then starts the portrait hint or
 * success dialog and finishes.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.dialog.WeChatHintPortraitDialog;
import cn.galvetor.mec.dialog.WeChatSuccessPortraitDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 微信步骤页面
 */
public class WeChatPortraitActivity extends Activity {
    /**
     * stepSecondImg stays empty until the server answers; it then gets either a QR bitmap or the
     * default background picture.
     */
    private ImageView btnBack, stepFirstImg, stepSecondImg;

    private static String urlFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wechat_portrait_main);

        // 获取控件
        btnBack = (ImageView) findViewById(R.id.wechat_step_back);
        stepFirstImg = (ImageView) findViewById(R.id.wechat_step_first_img);
        stepSecondImg = (ImageView) findViewById(R.id.wechat_step_second_img);

        // 监听器
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回音效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                // The page is not closed here; it finishes only after the user-info callback has
                // started a dialog.
                isBindingWeChat();
            }
        });

        // 显示第一张二维码图片
        urlFirst = "http://weixin.qq.com/q/zjqtrXflpNrdVm1NShYN";
        // QRGen builds the bitmap on the device, so this code shows even if the request below
        // fails.
        Bitmap myFirstBitmap = QRCode.from(urlFirst).bitmap();
        stepFirstImg.setImageBitmap(myFirstBitmap);

        // 获取第二张二维码图片的网址
        geturlSecond();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置音效
        CommonUtils.muteAudioFocus(this, true);
    }

    // 请求第二张二维码的网址并显示
    private void geturlSecond() {
        // "data" carries the text to encode on 2001 and a message to toast on 2002 or 2003. Other
        // result codes fall through every branch, leaving the second image blank with no message.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/user/bind/wechatqrcode", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, final JSONObject data) {
                if (result == 2001) {// 成功
                    try {
                        // 二维码图片的url
                        showImage(data.getString("data"));
                    } catch (JSONException e) {
                        // If "data" is missing or not a string, the error is only logged and no
                        // code is drawn.
                        e.printStackTrace();
                    }
                } else if (result == 2002) {// 获取微信二维码失败
                    try {
                        ToastUtils.showToast(data.getString("data"));
                        // The default picture goes to the background, so it shows behind the
                        // still-empty image.
                        stepSecondImg.setBackgroundResource(R.mipmap.default_webview_detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result == 2003) {// 获取微信二维码出错
                    try {
                        ToastUtils.showToast(data.getString("data"));
                        stepSecondImg.setBackgroundResource(R.mipmap.default_webview_detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 根据url生成二维码
    private void showImage(String urlSecondImg) {
        // Encodes the server's string as given; an odd value still yields a code, just not a
        // useful one.
        Bitmap mySecondBitmap = QRCode.from(urlSecondImg).bitmap();
        stepSecondImg.setImageBitmap(mySecondBitmap);
    }

    // 绑定微信成功ID判断
    private void isBindingWeChat() {
        // Fetches the user info to see whether a WeChat unionid has been bound since the page
        // opened.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/user/info", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONObject jsonObject = data.getJSONObject("data");
                        // Replaces the cached unionid and saves the whole basics object, so the
                        // stored copy matches the server.
                        MyApplication.basicInfos.setUnionid(jsonObject.getString("unionid"));
                        SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
                        // 判断有无ID
                        if (MyApplication.basicInfos.getUnionid().isEmpty()) {
                            startActivity(new Intent(WeChatPortraitActivity.this, WeChatHintPortraitDialog.class));
                            finish();
                        } else {
                            Intent intent = new Intent();
                            // The portrait success dialog gets the same "activityTag" value,
                            // "WeChatActivity", as the landscape page sends.
                            intent.putExtra("activityTag", "WeChatActivity");
                            intent.setClass(WeChatPortraitActivity.this, WeChatSuccessPortraitDialog.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        // When parsing fails, no dialog starts and the activity stays open, so
                        // back can be pressed again.
                        e.printStackTrace();
                    }
                } else {
                    // Every result except 2001 is handled as not bound: show the portrait hint
                    // dialog and finish.
                    startActivity(new Intent(WeChatPortraitActivity.this, WeChatHintPortraitDialog.class));
                    finish();
                }
            }
        });
    }
}
