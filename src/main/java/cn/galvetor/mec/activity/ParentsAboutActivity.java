/*
 * Hosts a WebView that shows an about page, with back, forward, reload, home and close buttons
 * plus a progress bar. onCreate binds the views and click handler and sets the initial button
 * images, then initWebView configures the settings, loads the start page and installs both
 * clients. The Chrome client hides or advances the bar on each progress update and swaps the back
 * and forward icons to match the page history. Home sets clearHistoryOnLoad and reruns
 * initWebView, so the WebViewClient clears the history on the next recorded visit. The hardware
 * back key steps through the page history before it closes the screen.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

/**
 * Registered with AppManager on create; both the close button and a back key with no page history
 * finish it through AppManager.
 */
public class ParentsAboutActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private ImageView btnBack, btnForword, btnRelaod, btnHome, btnFinish;
    private ProgressBar mBar;
    private TextView titleName;
    // Set by home: the history is cleared once the start page is written to it.
    private boolean clearHistoryOnLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_parents_community);

        findViewById();
        setOnClick();
        initView();
        initWebView();
    }

    private void findViewById() {
        webView = (WebView) findViewById(R.id.activity_parents_community_webview);
        btnBack = (ImageView) findViewById(R.id.activity_parents_community_back);
        btnForword = (ImageView) findViewById(R.id.activity_parents_community_forword);
        btnRelaod = (ImageView) findViewById(R.id.activity_parents_community_reload);
        btnHome = (ImageView) findViewById(R.id.activity_parents_community_home);
        mBar = (ProgressBar) findViewById(R.id.activity_parents_community_progressBar);
        titleName = (TextView) findViewById(R.id.activity_parents_title_name);
        btnFinish = (ImageView) findViewById(R.id.activity_parents_community_finish);
    }

    private void setOnClick() {
        btnBack.setOnClickListener(this);
        btnForword.setOnClickListener(this);
        btnRelaod.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }

    /**
     * Back and forward start with their "_u" images, the same ones onProgressChanged uses when the
     * WebView cannot go in that direction.
     */
    private void initView() {
        btnBack.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_back_u));
        btnForword.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_next_u));
        btnRelaod.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_refresh));
        btnHome.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_home));
        titleName.setText(R.string.activity_parents_about_magic);
        btnFinish.setImageBitmap(readBitMap(this, R.mipmap.parents_btn_back));
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and the wide viewport plus overview mode make the page fit the
        // view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The start URL goes through AsyncHttpUtils.backend before loading, and home reuses this
        // same call.
        webView.loadUrl(cn.galvetor.mec.httputils.AsyncHttpUtils.backend("http://parents.example/apphtml/about.html"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // The flag is reset before clearing, so only the first history entry written after
                // home triggers a clear.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    view.clearHistory();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if hidden and sets its
                // position, so 40 leaves it visible at 40.
                if (newProgress == 100) {
                    mBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mBar.getVisibility()) {
                        mBar.setVisibility(View.VISIBLE);
                    }
                    mBar.setProgress(newProgress);
                }
                // Toggle the navigation icons between enabled and disabled looks
                if (webView.canGoBack()) {
                    // Each progress update decodes two fresh bitmaps through readBitMap, one for
                    // each navigation icon.
                    btnBack.setImageBitmap(readBitMap(ParentsAboutActivity.this,
                            R.mipmap.parents_webview_back));
                } else {
                    btnBack.setImageBitmap(readBitMap(ParentsAboutActivity.this,
                            R.mipmap.parents_webview_back_u));
                }
                if (webView.canGoForward()) {
                    btnForword.setImageBitmap(readBitMap(ParentsAboutActivity.this,
                            R.mipmap.parents_webview_next));
                } else {
                    btnForword.setImageBitmap(readBitMap(ParentsAboutActivity.this,
                            R.mipmap.parents_webview_next_u));
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        // A back press with page history steps back and returns true, consuming the key. Any other
        // back press finishes this screen through AppManager and returns false, so default key
        // handling also runs. Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            isFinish = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(this);
            isFinish = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    @Override
    public void onClick(View v) {
        // Any press is ignored whenever CommonUtils.isOneSecondClick() returns true.
        if (!CommonUtils.isOneSecondClick()) {
            switch (v.getId()) {
                case R.id.activity_parents_community_finish:
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                    AppManager.getAppManager().finishActivity(this);
                    break;
                case R.id.activity_parents_community_back:
                    // Back and forward are checked against the history first, so a press at either
                    // end does nothing.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case R.id.activity_parents_community_forword:
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    break;
                case R.id.activity_parents_community_reload:
                    webView.reload();
                    break;
                case R.id.activity_parents_community_home:
                    // Loads the start URL again and clears the page history once it is recorded.
                    // initWebView() also installs new clients and settings each time home is pressed.
                    clearHistoryOnLoad = true;
                    initWebView();
                    break;
            }
        }
    }

    /**
     * Decodes a raw resource with RGB_565, which uses 2 bytes per pixel, so a 100×100 image takes
     * 20,000 bytes instead of 40,000 with ARGB_8888. BitmapFactory.decodeStream returns null for
     * data it cannot decode, and callers pass that result straight to setImageBitmap.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }
}
