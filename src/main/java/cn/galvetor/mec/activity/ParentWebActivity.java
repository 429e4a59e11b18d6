package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.umeng.analytics.MobclickAgent;

public class ParentWebActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    // 返回按钮
    private TextView btn_back;
    // 设置按钮
    private TextView btn_setting;
    String TAG = "ParentWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_parent_web);
        btn_back = (TextView) findViewById(R.id.parent_web_view_back_btn);
        btn_back.setOnClickListener(this);
        btn_setting = (TextView) findViewById(R.id.parent_web_view_setting_btn);
        btn_setting.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.parent_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件
        webSettings.setSupportZoom(true); // 支持缩放
        // The URL is rebuilt on every onCreate, so a recreated activity picks up the current
        // token.
        String toUrl = "file:///android_asset/html/ParentsArea/parentAbout.html?token="
                + MyApplication.token + "&hosts=" + cn.galvetor.mec.httputils.AsyncHttpUtils.backend("http://api.example/v1")
                + "&imageurl=" + cn.galvetor.mec.httputils.AsyncHttpUtils.backend("http://images.example");
        webView.loadUrl(toUrl);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "url:" + url);     //测试url
                if (url.contains("app://")) {
                    // This check runs first, so a URL containing both "2003" and "mycreations"
                    // goes to login. Login is started before finishAllActivity runs.
                    if (url.contains("2003")) {
                        startActivity(new Intent(ParentWebActivity.this, LoginActivity.class));
                        AppManager.getAppManager().finishAllActivity();
                    } else if (url.contains("mycreations")) {
                        // Unlike the login case, this leaves the parents' page open, so back
                        // returns to it.
                        startActivity(new Intent(ParentWebActivity.this, MyCreateActivity.class));
                    }
                    return true;
                }
                return false;
            }

        });
        // the token is left out of the log
        Log.i("ParentWebActivity", "file:///android_asset/html/ParentsArea/parentAbout.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
        //友盟
        MobclickAgent.onPageStart("ParentPage"); //统计页面
        MobclickAgent.onResume(this);
        // Records a "ParentPage" event on every resume, including a return from settings, not only
        // on first display.
        MobclickAgent.onEvent(this, "ParentPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("ParentPage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_web_view_back_btn:
                // The sound is requested before finish, so it starts as the screen closes.
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
                break;
            case R.id.parent_web_view_setting_btn:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                // Settings opens on top of this page, which stays in the back stack.
                startActivity(new Intent(ParentWebActivity.this, SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppManager's list after the system teardown.
        AppManager.getAppManager().finishActivity(this);
    }
}
