/*
 * Shows one web page inside a WebView with back, forward, reload, home and close buttons; the
 * title and start URL come from the protected title and page fields. onCreate binds the views,
 * sets greyed icons, then initWebView loads page and installs two clients. The WebViewClient keeps
 * every link in this WebView and clears history after a home press. The WebChromeClient drives the
 * progress bar and swaps the back and forward icons between active and greyed as history changes.
 * The hardware back key walks the WebView history before closing the page.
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

public class ParentsFAQsActivity extends Activity implements View.OnClickListener {
	// 窗口组件定义
	private WebView webView;
	private ImageView btnBack, btnForword, btnRelaod, btnHome, btnFinish;
	private ProgressBar mBar;
	private TextView titleName;
	// 点击首页后，待新页面写入历史记录时再清空历史记录
	private boolean clearHistoryOnLoad = false;
	// 标题与网页；家长论坛（ParentsCommunityActivity）换成论坛页
	protected int title = R.string.activity_parents_faqs;
	/**
	 * Read only in initView (title) and initWebView (page), so a subclass that assigns them in its
	 * own field initialisers changes both before onCreate uses them; page is passed through
	 * AsyncHttpUtils.backend before loading.
	 */
	protected String page = "http://family-portal.example/apphtml/faqs.html";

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
		// Both arrow icons start greyed because a fresh WebView has no history; onProgressChanged
		// swaps them once there is.
		btnBack.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_back_u));
		btnForword.setImageBitmap(readBitMap(this,
				R.mipmap.parents_webview_next_u));
		btnRelaod.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_refresh));
		btnHome.setImageBitmap(readBitMap(this, R.mipmap.parents_webview_home));
		titleName.setText(title);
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
		// The home button also runs initWebView, so each call reapplies the settings, loads page
		// again and replaces both clients.
		webView.loadUrl(cn.galvetor.mec.httputils.AsyncHttpUtils.backend(page));
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候链接会在WebView打开，为false则调用系统浏览器或第三方浏览器
				view.loadUrl(url);
				// Because the URL is loaded here and true is returned, links to other sites also
				// stay inside this WebView.
				return true;
			}

			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// The flag is checked here rather than clearing history in onClick, because
				// clearing before the home page is recorded would keep the page that was showing.
				// Once cleared, canGoBack is false and the back icon turns grey on the next
				// progress update.
				if (clearHistoryOnLoad) {
					clearHistoryOnLoad = false;
					view.clearHistory();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: at 40 the bar is shown with progress 40; at 100 it is hidden until the
				// next load reports less.
				if (newProgress == 100) {
					mBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mBar.getVisibility()) {
						mBar.setVisibility(View.VISIBLE);
					}
					mBar.setProgress(newProgress);
				}

				// Icons are decoded again on every progress callback, so they track history
				// changes caused by links, goBack, goForward or the history clear.
				if (webView.canGoBack()) {
					btnBack.setImageBitmap(readBitMap(
							ParentsFAQsActivity.this,
							R.mipmap.parents_webview_back));
				} else {
					btnBack.setImageBitmap(readBitMap(
							ParentsFAQsActivity.this,
							R.mipmap.parents_webview_back_u));
				}

				if (webView.canGoForward()) {
					btnForword.setImageBitmap(readBitMap(
							ParentsFAQsActivity.this,
							R.mipmap.parents_webview_next));
				} else {
					btnForword.setImageBitmap(readBitMap(
							ParentsFAQsActivity.this,
							R.mipmap.parents_webview_next_u));
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only with no history left does it close the
		// activity, returning false so the key is left unconsumed.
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
			clearHistoryOnLoad = true;
			// Re-runs the full setup so page loads from the start, and that load is the one whose
			// history entry triggers the clear.
			initWebView();
			break;
		default:
			break;
		}
	}

	/**
	 * RGB565：表示它的内存是rgb565内存结构，即每一个像素占用内存的2字节
	 * inPurgeable = true表示BitmapFactory创建的Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
	 * True:设置图像可以被回收，当应用程序需要再次使用这张图像时在调用
	 * decodeByteArray方法就会重新解析图片，适用于char等小图标显示 False:表示不需要重新解析图片
	 * inInputShareable =
	 * true,inPurgeable为true的情况下才生效,是否深拷贝，为true表示和创建的原始图片共享
	 * False:是指图片不会被轻易回收，虽然不会引起系统的崩溃，但是会占用手机的内存，图片特别多的时候容易出现内存不足，就是oom
	 * 内存溢出（越界）！！ 就是，如果把明示为false,那么内存溢出机率极高。
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图, 565代表对应三原色占的位数
		opt.inPurgeable = true;// 设置图片可以被回收，当应用程序需要再次使用这张图像时在调用decodeByteArray方法就会重新解析图片，适用于char等小图标显示
		opt.inInputShareable = true;// 和创建的原始图片共享
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// RGB_565 uses 2 bytes per pixel: a 100x100 icon takes 20,000 bytes instead of 40,000
			// with ARGB_8888. The finally block closes the resource stream whether decoding
			// returns or throws; a failing close is only printed.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
