package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

public class ParentsReportActivity extends Activity implements View.OnClickListener {
	// 窗口组件定义
	private WebView webView;
	private ImageView btnBack, btnForword, btnRelaod, btnHome, btnFinish;
	private ProgressBar mBar;
	private TextView titleName;
	/**
	 * Set only by the home button and cleared the first time onPageFinished sees it, so one
	 * finished load after home wipes the history.
	 */
	private boolean clearHistoryPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_parents_community);
		findViewById();
		setOnClick();
		initView();
		initWebView();
	}

	/**
	 * 组件声明
	 */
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

	/**
	 * 添加监听
	 */
	private void setOnClick() {
		btnBack.setOnClickListener(this);
		btnForword.setOnClickListener(this);
		btnRelaod.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		btnBack.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_back_u));
		btnForword.setImageBitmap(readBitMap(this,
				R.mipmap.parents_webview_next_u));
		btnRelaod.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_refresh));
		btnHome.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_home));
		titleName.setText(R.string.activity_parents_report);
		btnFinish.setImageBitmap(readBitMap(this, R.mipmap.parents_btn_back));
	}

	/**
	 * 初始化webView
	 */
	private void initWebView() {
		// 设置必要的属性
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The token is read on each call, so the home button rebuilds the URL with the current
		// MyApplication.token.
		webView.loadUrl(cn.galvetor.mec.httputils.AsyncHttpUtils.backend("https://family-portal.example/apphtml/report.html?"
				+ "token=" + MyApplication.token));

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("app://")) {
					if (url.contains("2003")) {
						startActivity(new Intent(ParentsReportActivity.this,
								LoginActivity.class));
						AppManager.getAppManager().finishAllActivity();
					} else if (url.contains("mycreations")) {
						startActivity(new Intent(ParentsReportActivity.this,
								MyCreateActivity.class));
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// History is cleared only after a page has finished loading, so the freshly loaded
				// page survives as the only entry; canGoBack is then false, and the back icon
				// greys on the next progress update.
				if (clearHistoryPending) {
					clearHistoryPending = false;
					view.clearHistory();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// Example: 55 shows the bar at 55 and 100 hides it; the icons below follow
				// canGoBack and canGoForward on each callback.
				if (newProgress == 100) {
					mBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mBar.getVisibility()) {
						mBar.setVisibility(View.VISIBLE);
					}
					mBar.setProgress(newProgress);
				}

				if (webView.canGoBack()) {
					btnBack.setImageBitmap(readBitMap(
							ParentsReportActivity.this,
							R.mipmap.parents_webview_back));
				} else {
					btnBack.setImageBitmap(readBitMap(
							ParentsReportActivity.this,
							R.mipmap.parents_webview_back_u));
				}

				if (webView.canGoForward()) {
					btnForword.setImageBitmap(readBitMap(
							ParentsReportActivity.this,
							R.mipmap.parents_webview_next));
				} else {
					btnForword.setImageBitmap(readBitMap(
							ParentsReportActivity.this,
							R.mipmap.parents_webview_next_u));
				}

				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history; with none left, the page closes and the key is returned
		// unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(this);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isOneSecondClick()) {
			// 防止1秒内多次点击，一般的处理方法是设置1秒内不能响应连续多次点击
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.activity_parents_community_finish:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.activity_parents_community_back:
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
			// 点击首页清空历史记录，并重头开始浏览Web页面
			webView.reload();
			// Set before initWebView, so the next onPageFinished clears the history.
			clearHistoryPending = true;
			initWebView();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// Decodes with 16-bit RGB_565 pixels; the stream is closed in finally even if decoding
			// throws, and close failures are ignored.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// 忽略关闭异常
			}
		}
	}

}
