/*
 * Shows the parent menu: its rows open the forum, report, FAQ, settings and about pages, and it
 * manages the WeChat binding. The binding label follows the unionid in MyApplication.basicInfos.
 * When offline, initView reads the cached value; otherwise isBindingWeChat fetches /v1/user/info,
 * stores and persists the unionid, then sets the label. Tapping the WeChat row opens
 * showRelieveDialog when bound, whose confirm runs relieve and then re-queries the binding. When
 * unbound, it starts a WeChat auth request through MyApplication.api. The forum row refuses to
 * open until a unionid is present.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 父模式页面
 * 
 */
public class ParentsActivity extends Activity implements View.OnClickListener {
	// 窗口组件定义
	private RelativeLayout btnForum, btnReport, btnFAQs, btnWeChat;
	private RelativeLayout btnSettings, btnAboutMagic;
	/**
	 * Label for the binding state, written both by initView when offline and by the
	 * isBindingWeChat callback.
	 */
	private TextView isBound;
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_parents);
		findViewById();
		setOnClick();
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the label reflects a binding or unbinding
		// done on another screen; on a fresh start it runs right after the call in onCreate.
		initView();
		super.onResume();
		// Page start and onResume are paired with onPageEnd and onPause in onPause under the same
		// "ParentPage" name.
		MobclickAgent.onPageStart("ParentPage"); // 统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "ParentPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ParentPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * 组件声明
	 */
	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.activity_parents_back);
		isBound = (TextView) findViewById(R.id.activity_parents_isbound);
		btnForum = (RelativeLayout) findViewById(R.id.activity_parents_forum);
		btnReport = (RelativeLayout) findViewById(R.id.activity_parents_report);
		btnFAQs = (RelativeLayout) findViewById(R.id.activity_parents_faqs);
		btnWeChat = (RelativeLayout) findViewById(R.id.activity_parents_wechat);
		btnSettings = (RelativeLayout) findViewById(R.id.activity_parents_settings);
		btnAboutMagic = (RelativeLayout) findViewById(R.id.activity_parents_about_magic);
	}

	/**
	 * 添加监听
	 */
	private void setOnClick() {
		btnBack.setOnClickListener(this);
		btnForum.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnFAQs.setOnClickListener(this);
		btnWeChat.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnAboutMagic.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Offline, the cached unionid decides the text: non-empty shows
		// activity_parents_wechat_unbound, empty shows activity_parents_wechat; online, the label
		// waits for the server reply.
		if (!CommonUtils.isNetWorkConnected(this)) {
			if (!MyApplication.basicInfos.getUnionid().isEmpty()) {
				isBound.setText(R.string.activity_parents_wechat_unbound);
			} else {
				isBound.setText(R.string.activity_parents_wechat);
			}
		} else {
			// 获取用户信息
			isBindingWeChat();
		}
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isOneSecondClick()) {
			// 防止1秒内多次点击，一般的处理方法是设置1秒内不能响应连续多次点击
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.activity_parents_back:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.activity_parents_forum:
			// An empty unionid means no binding, so the forum is refused with a toast instead of
			// being opened.
			if (MyApplication.basicInfos.getUnionid().isEmpty()) {
				ToastUtils.showToast("请先绑定微信");
			} else {
				startActivity(new Intent(this, ParentsCommunityActivity.class));
			}
			break;
		case R.id.activity_parents_report:
			startActivity(new Intent(this, ParentsReportActivity.class));
			break;
		case R.id.activity_parents_faqs:
			startActivity(new Intent(this, ParentsFAQsActivity.class));
			break;
		case R.id.activity_parents_wechat:
			// Same test as initView: a bound account is offered unbinding, an unbound one is sent
			// to authorisation.
			if (!MyApplication.basicInfos.getUnionid().isEmpty()) {
				showRelieveDialog();
			} else {
				isWXAppInstalledAndSupported(MyApplication.api);
			}
			break;
		case R.id.activity_parents_settings:
			startActivity(new Intent(this, SetActivity.class));
			break;
		case R.id.activity_parents_about_magic:
			startActivity(new Intent(this, ParentsAboutActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 微信解绑对话框
	 */
	private void showRelieveDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this,
				R.style.ParentWebDialog).create();
		// show() must come before setContentView on the window: AlertDialog installs its own
		// layout when first shown, which would replace a view set earlier, and the findViewById
		// lookups below need the custom layout in place.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_loyout_relieve);
		TextView dialog_relieve_title = (TextView) window
				.findViewById(R.id.dialog_relieve_title);
		dialog_relieve_title.setText(R.string.wechat_relieve_yes_no);
		ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
				// The dialog closes at once; the unbind result arrives later through relieve's
				// callback.
				relieve();
				alertDialog.dismiss();
			}
		});
		ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
				alertDialog.cancel();
			}
		});
	}

	/**
	 * 解除微信绑定
	 */
	private void relieve() {
		HttpUtils.getInstance().serverHttpCallBack(this, 0,
				"/v1/user/unbind/wechat", null, new HttpCallBack() {

					@Override
					public void onHttpCallBack(int result, JSONObject data) {
						// Only 2001 triggers a status refresh; 2002 and 2003 show the server's
						// "message" field, and any other code is dropped with no feedback.
						if (result == 2001) {
							ToastUtils
									.showToast(R.string.wechat_relieve_successful);
							// 修改微信绑定状态
							isBindingWeChat();
						} else if (result == 2002) {
							// If "message" is missing, the JSONException is only printed and no
							// toast appears.
							try {
								ToastUtils
										.showToast(data.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (result == 2003) {
							try {
								ToastUtils
										.showToast(data.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * 检测微信版本是否支持
	 */
	private boolean isWXAppInstalledAndSupported(IWXAPI api) {
		// True only when api.isWXAppSupportAPI() returns true; otherwise WeChatPortraitActivity
		// opens and no request is sent.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppSupportAPI()
				&& api.isWXAppSupportAPI();
		if (sIsWXAppInstalledAndSupported) {
			// 请求微信授权
			WXEntryActivity.tag = 0;
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for access to the user's profile; state is returned unchanged
			// in the SDK's response.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			MyApplication.api.sendReq(req);
		} else {
			// 不支持微信
			startActivity(new Intent(this, WeChatPortraitActivity.class));
		}
		// Tells whether an auth request was sent.
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * 判断用户是否绑定微信
	 */
	private void isBindingWeChat() {
		HttpUtils.getInstance().serverHttpCallBack(this, 1,
				"/v1/user/info", null, new HttpCallBack() {

					@Override
					public void onHttpCallBack(int result, JSONObject data) {
						// On 2001 the reply must hold data.unionid. The value is stored in
						// basicInfos and written to SharedPreferences before the label is set, so
						// later offline runs of initView see the same state. A missing field
						// throws JSONException and leaves the old unionid and label; non-2001
						// replies change nothing.
						if (result == 2001) {
							try {
								JSONObject jsonObject = data
										.getJSONObject("data");
								// 存储unionid
								MyApplication.basicInfos
										.setUnionid(jsonObject
												.getString("unionid"));
								SharedPreferencesUtils.getInstance()
										.putUserBasics(MyApplication.basicInfos);
								if (MyApplication.basicInfos.getUnionid()
										.isEmpty()) {
									isBound.setText(R.string.activity_parents_wechat);
								} else {
									isBound.setText(R.string.activity_parents_wechat_unbound);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}
}
