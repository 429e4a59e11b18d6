package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfo;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FillDetailInfoActivity extends Activity {
    private WebView webView;
    String TAG = "FillDetailInfoActivity";
    Map<Object, Object> map2 = new HashMap<Object, Object>();
    /**
     * Built when the instance is constructed, so it carries whatever MyApplication.token holds at
     * that moment; the page reads token, hosts and imageurl from its own query string.
     */
    private String toUrl = "file:///android_asset/html/userinfo/userinfo.html?token=" + MyApplication.token + "&hosts=" + cn.galvetor.mec.httputils.AsyncHttpUtils.backend("http://api.example/v1")
            + "&imageurl=" + cn.galvetor.mec.httputils.AsyncHttpUtils.backend("http://images.example");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_fill_detail_info);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(toUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "url:" + url);     //测试url
                if (url.contains("app://")) {
                    // If the URL has no "?", indexOf gives -1 and substring(0) keeps the whole
                    // URL.
                    int i = url.indexOf("?");
                    //从？后面开始截取
                    String jsurl = url.substring(i + 1);
                    //按&分开放入数组
                    String[] myurl = jsurl.split("&");
                    if (myurl.length == 3) {
                        String sss = myurl[0];
                        String[] jsurl1 = sss.split("=");
                        String userinfo_name = jsurl1[1];
                        try {
                            // Only the nickname is URL-decoded; avatar and birthday are sent as
                            // they appear in the URL. If decoding throws, the raw text is kept.
                            String utfname = URLDecoder.decode(userinfo_name, "UTF-8");
                            Log.i(TAG, "utfName1:" + utfname);
                            userinfo_name = utfname;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        String sss1 = myurl[1];
                        String[] jsurl2 = sss1.split("=");
                        String userinfo_avatar = jsurl2[1];
                        String[] jsurl3 = myurl[2].split("=");
                        String userinfo_birthday = jsurl3[1];
                        RequestParams params = new RequestParams();
                        params.put("nickname", userinfo_name);
                        params.put("avatar", userinfo_avatar);
                        params.put("birthday", userinfo_birthday);
                        // The reply arrives later through the callback, and nothing in it runs
                        // unless the reported status is 2001.
                        HttpUtils.getInstance().serverHttpCallBack(FillDetailInfoActivity.this, 0, "/user/update", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int status, JSONObject jsonObject) {
                                if (status == 2001) {
                                    String strss = jsonObject.toString();
                                    if (strss != null) {
                                        try {
                                            String uploadType = jsonObject.getString("status");
                                            // The body's own "status" field picks the outcome:
                                            // "2001" saves and moves on, "2002" shows a failure
                                            // toast, and "2003" shows an authentication failure.
                                            // Any other value does nothing.
                                            if (uploadType.equals("2001")) {
                                                JSONObject obj = jsonObject.getJSONObject("data");
                                                // Starts from the cached basic info so that fields
                                                // the server does not return are kept. Nickname,
                                                // avatar and birthday are overwritten with the
                                                // values in the reply, not the ones that were sent.
                                                UserInfo.BasicInfo basicInfo = SharedPreferencesUtils.getInstance().getUserBasic();
                                                basicInfo.nickname = obj.getString("nickname");
                                                basicInfo.avatar = obj.getString("avatar");
                                                basicInfo.birthday = obj.getString("birthday");
                                                // Both the in-memory copy and the persisted copy are
                                                // updated, so later screens and later launches see
                                                // the same values.
                                                MyApplication.basicInfo = basicInfo;
                                                SharedPreferencesUtils.getInstance().putUserBasic(basicInfo);
                                                Toast.makeText(FillDetailInfoActivity.this.getApplicationContext(), "添加个人信息成功", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent();
                                                intent.setClass(FillDetailInfoActivity.this.getApplicationContext(), SixCategoryActivitys.class);
                                                FillDetailInfoActivity.this.startActivity(intent);
                                                // Finishing takes this form off the back stack, so
                                                // pressing back on the next screen does not return
                                                // here.
                                                FillDetailInfoActivity.this.finish();

                                            } else if (uploadType.equals("2002")) {
                                                Toast.makeText(FillDetailInfoActivity.this.getApplicationContext(), "添加个人信息失败," + map2.get("message"), Toast.LENGTH_SHORT).show();
                                            } else if (uploadType.equals("2003")) {
                                                Toast.makeText(FillDetailInfoActivity.this.getApplicationContext(), "用户认证失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // A missing key in the body ends up here and is only
                                            // logged; no toast is shown.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks CommonUtils to mute audio focus each time this screen comes to the front.
        CommonUtils.muteAudioFocus(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the AppManager list it joined in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }
}
