/*
 * Settings screen that sets two app-wide switches (background music and downloading off Wi-Fi),
 * clears caches, logs out, and binds or unbinds a WeChat account. onCreate loads the saved user
 * basics into MyApplication.basicInfo and wires the listeners. onResume calls initView, which sets
 * both switches from static MyApplication flags and, when online, logs in again through judgeNandP
 * so the bound label matches the server. The unbind, QR-code and login requests all go through
 * HttpUtils callbacks, and the unbind and login paths end by rewriting basicInfo and text_bound.
 * The switches only write static MyApplication fields, so this screen and other code share their
 * state.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfo;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BaseTask;
import cn.galvetor.mec.utils.ClearCache;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.FileUtil;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SwitchView;
import cn.galvetor.mec.utils.SystemDAO;
import cn.galvetor.mec.utils.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,SwitchView.OnStateChangedListener{
	
	private TextView btn_back;
	
	private RelativeLayout btn_change_password;
	private RelativeLayout btn_background_music;
	private RelativeLayout btn_background_clean;
	private RelativeLayout btn_login_out;
	
	private  SwitchView switchView_music;
	private  SwitchView switchView_wifi;
	public static String code="";
	
	private RelativeLayout btn_bound_wechat;
	private TextView text_bound;

	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppManager; onDestroy makes the matching finishActivity
		// call.
		AppManager.getAppManager().addActivity(this);
		// 旧的用户模型：从保存的用户信息读出（与 putUserBasics 存在同一处）
		MyApplication.basicInfo = SharedPreferencesUtils.getInstance().getUserBasic();
		// The layout must be inflated before findViewById() runs, or every lookup returns null.
		setContentView(R.layout.activity_setting);
		findViewById();
		setOnClickListener();
	}

	 
	 @Override
	protected void onPause() {
		super.onPause();
	}

	 
	 @Override
	protected void onStart() {
		super.onStart();
	}
	 
	 @Override
	protected void onResume() {
		super.onResume();
		CommonUtils.muteAudioFocus(this, true);
		// Done on each resume, not once in onCreate, so returning from the password screen or the
		// WeChat client refreshes both switches and the bound label.
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		btn_back = (TextView)this.findViewById(R.id.setting_back_btn);
		btn_change_password = (RelativeLayout) this.findViewById(R.id.setting_change_password_btn);
		btn_background_music = (RelativeLayout) this.findViewById(R.id.setting_background_music_btn);
		btn_background_clean = (RelativeLayout) this.findViewById(R.id.setting_background_clean_btn);
		btn_bound_wechat = (RelativeLayout) this.findViewById(R.id.setting_bound_wechat_btn);
		btn_login_out = (RelativeLayout) this.findViewById(R.id.setting_login_out_btn);

		switchView_music = (SwitchView)this.findViewById(R.id.setting_background_music_anim);
		switchView_wifi = (SwitchView)this.findViewById(R.id.setting_download_unwifi_anim);
		text_bound = (TextView)this.findViewById(R.id.setting_login_bound_wechat);
	}
	
	/**
	 * 注册监听
	 */
	private void setOnClickListener() {
		btn_back.setOnClickListener(this);
		btn_login_out.setOnClickListener(this);
		btn_change_password.setOnClickListener(this);
		btn_background_music.setOnClickListener(this);
		btn_background_clean.setOnClickListener(this);
		btn_bound_wechat.setOnClickListener(this);

		switchView_music.setOnStateChangedListener(this);
		switchView_wifi.setOnStateChangedListener(this);
	}
	
	/**
	 * 初始化控件状态
	 */
	private void initView(){
		// The music switch reads the inverted flag: it shows "on" when isSilence is false.
		if (MyApplication.isSilence == false) {
			switchView_music.setOpened(true);
		}else{
			switchView_music.setOpened(false);
		}
			
		if (MyApplication.is4GDown == true) {
			switchView_wifi.setOpened(true);
		}else{
			switchView_wifi.setOpened(false);
		}
		
		// Offline, the label comes from the cached unionid: non-empty means bound. Online,
		// judgeNandP sets it in its callback once the login reply arrives. Either way basicInfo
		// and its unionid must be non-null here.
		if (!CommonUtils.isNetWorkConnected(SettingActivity.this)) {
			if (!MyApplication.basicInfo.unionid.isEmpty()) {
				text_bound.setText(R.string.text_setting_have_bound_wechat);
			}else {
				text_bound.setText(R.string.text_setting_login_bound_wechat);
			}
		}else {
			judgeNandP();
		}
	}
	
	/**
	 * 五个按钮
	 */
	@Override
	public void onClick(View v) {
		// When CommonUtils.isOneSecondClick returns true, the tap is dropped. This keeps a double
		// tap from opening two dialogs or two activities.
		if (!CommonUtils.isOneSecondClick()) {
			switch (v.getId()) {
			//返回
			case R.id.setting_back_btn:
				finish();
				break;
			//修改密码
			case R.id.setting_change_password_btn:
				startActivity(new Intent(SettingActivity.this, StorageChgPassword.class));
				break;
			//清除缓存
			case R.id.setting_background_clean_btn:
				cleanCacheDialog();
				break;
				// 绑定微信
			case R.id.setting_bound_wechat_btn:
				// A non-empty cached unionid means an account is already bound, so the tap offers
				// to unbind; otherwise it starts binding.
				if(!MyApplication.basicInfo.unionid.isEmpty()) { //解绑
					showRelieveDialog();
				} else { // 绑定
					// 写一个判断WeChat是否安装
					isWXAppInstalledAndSupported(MyApplication.api);
				}
				break;
			//退出登录
			case R.id.setting_login_out_btn:
				showExitDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 接口
	 */
	@Override
	public void toggleToOn(View view) {
		// Callbacks from SwitchView. Each one sets the switch explicitly and then the matching
		// static flag. For music, "on" stores isSilence = false, mirroring initView.
		switch (view.getId()) {
		case R.id.setting_background_music_anim:
			switchView_music.setOpened(true);
			MyApplication.isSilence = false;
			break;
		case R.id.setting_download_unwifi_anim:
			switchView_wifi.setOpened(true);
			MyApplication.is4GDown = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void toggleToOff(View view) {
		switch (view.getId()) {
		case R.id.setting_background_music_anim:
			switchView_music.setOpened(false);
			MyApplication.isSilence = true;
			break;
		case R.id.setting_download_unwifi_anim:
			switchView_wifi.setOpened(false);
			MyApplication.is4GDown = false;
			break;
		default:
			break;
		}
	}

	
	/**
	 * Clears the download cache off the UI thread. doInBackground lists the files in the download
	 * folder from getCachePath; a null listing is skipped. For each file that still exists, its
	 * local record is removed through SystemDAO before the file itself is deleted. onPostExecute
	 * then shows the success toast on the UI thread.
	 */
	private class DeleteCacheTask extends BaseTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			File[] fs = FileUtil.getFileList(getCachePath(SettingActivity.this,
					MyApplication.file_download));

			if (fs != null) {
				for (File file : fs) {
					if (file.exists()) {
						SystemDAO.deleteVideoFromLocal(SettingActivity.this,
								file.getAbsolutePath());
						file.delete();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ToastUtils.showToast(R.string.cache_clean_success);
		}
	}

	/**
	 * 创建缓冲目录
	 */
	public static String getCachePath(Context context, String cache) {

		String headerDir;
		// Uses the external storage root when it is mounted, otherwise the app's private files
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			headerDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			headerDir = context.getFilesDir().getAbsolutePath();
		}

		// cache is appended with no separator, so it must start with one. For example, root
		// "/storage/emulated/0" and cache "/x" give "/storage/emulated/0/x". Missing parent
		// folders are created by mkdirs.
		File folder = new File(headerDir + cache);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return folder.getAbsolutePath();
	}
	
	/**
	 * 检查微信安装情况
	 */
	private boolean isWXAppInstalledAndSupported(IWXAPI api){
		boolean sIsWXAppInstalledAndSupported = api.isWXAppSupportAPI()
				&& api.isWXAppSupportAPI();

		// If the WeChat client can't take the request, the server builds a QR code to scan
		// instead. Otherwise a SendAuth request with the snsapi_userinfo scope is handed to the
		// client through the shared MyApplication.api.
		if(!sIsWXAppInstalledAndSupported){

			// 未安装微信：在对话框里显示绑定二维码
			isBoundWeChat();
		}else{
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			MyApplication.api.sendReq(req);
		}
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * 解绑的dialog
	 */
	private void showRelieveDialog(){
		// The dialog is shown before its window content is replaced. AlertDialog installs its own
		// layout when first shown and would overwrite a custom one set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.ParentWebDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_loyout_relieve);
		TextView text_title = (TextView) window.findViewById(R.id.dialog_relieve_title);
		text_title.setText(R.string.wechat_relieve_yes_no);
		ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// relieve() only starts an asynchronous request, so the dialog closes before the
				// server answers. The outcome is handled in its callback.
				relieve();
				dialog.dismiss();
			}
		});

		ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 解绑方法
	 */
	private void relieve(){
		// Status 2001 shows a success toast and calls judgeNandP, which reloads basicInfo so the
		// cleared unionid and the label update. Statuses 2002 and 2003 toast the server's
		// "message". Any other status does nothing visible.
		HttpUtils.getInstance().serverHttpCallBack(SettingActivity.this, 0, "/user/unbind/wechat", null, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int status, JSONObject jsonObject) {
				if(status == 2001){
					ToastUtils.showToast(R.string.wechat_relieve_successful);
					judgeNandP();
				}else if(status == 2002){
					try {
						ToastUtils.showToast(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status == 2003){
					try {
						ToastUtils.showToast(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * 显示二维码图片
	 */
	private void showScanDialog(String url){
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this,R.style.ParentWebDialog).create();
		// Tapping outside only cancels the dialog. Tapping the dialog body also calls judgeNandP,
		// which picks up a binding made by scanning.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_loyout_scan);
		RelativeLayout dialog_scan_main = (RelativeLayout)window.findViewById(R.id.dialog_scan_main);
		dialog_scan_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				judgeNandP();
				dialog.dismiss();
			}
		});
		
		//显示二维码
		Bitmap myBitmap = QRCode.from(url).bitmap();
		ImageView scan_img = (ImageView)window.findViewById(R.id.dialog_scan_img);
		scan_img.setImageBitmap(myBitmap);
	}

	/**
	 * 生成二维码
	 */
	private void isBoundWeChat(){
		// On 2001 the "data" field is the text to encode in the QR dialog. Here 2002 and 2003
		// toast "data", not "message" as relieve does. Other statuses are ignored.
		HttpUtils.getInstance().serverHttpCallBack(SettingActivity.this, 1, "/user/bind/wechatqrcode", null, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int status, JSONObject jsonObject) {
				if(status == 2001){
					try {
						showScanDialog(jsonObject.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status == 2002){
					try {
							ToastUtils.showToast(jsonObject.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status == 2003){
					try {
							ToastUtils.showToast(jsonObject.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	 //退出登录
	 private void showExitDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.ParentWebDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_loyout_relieve);
		TextView text_title = (TextView) window.findViewById(R.id.dialog_relieve_title);

		text_title.setText(R.string.dialog_word_logout);
		ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Logout steps in order: empty the BookMyReviewGet table, sign the analytics
				 // profile off, start LoginActivity, then call AppExit. The saved basic and
				 // extended user info are then overwritten with empty objects so nothing from this
				 // account is read at the next start.
				 DBHelper dbHelper = DBHelper.getInstance();
				 SQLiteDatabase db = dbHelper.getWrite();
				 db.delete("BookMyReviewGet", null, null);
				MobclickAgent.onProfileSignOff();
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				AppManager.getAppManager().AppExit(SettingActivity.this);

				UserInfo.BasicInfo info = new UserInfo.BasicInfo();
				SharedPreferencesUtils.getInstance().putUserBasic(info);

				UserInfo.ExtInfo ext_info = new UserInfo.ExtInfo();
				boolean flag = SharedPreferencesUtils.getInstance().putUserExt(ext_info);

				Log.i("aaaaaaaa---------flag:",flag+"");
				dialog.dismiss();
			}
		});

		ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}


	private void cleanCacheDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.ParentWebDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_loyout_relieve);
		TextView text_title = (TextView) window.findViewById(R.id.dialog_relieve_title);
		text_title.setText(R.string.dialog_word_clean_cache);
		ImageView ok = (ImageView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs in the click handler on the UI thread. It clears the image cache and share
				// key, deletes the app's folder under SystemBasePath, and empties the BookAudioMy
				// table, then closes that database handle.
				File destDirMyAudio = new File(MyApplication.SystemBasePath+"/cn.galvetor.mec/");
				// 清除音乐图片的缓存的文件
				ClearCache.getInstance().clearImgCache();
				ClearCache.getInstance().clearShareKey();
				ClearCache.getInstance().deleteDir(destDirMyAudio);
				DBHelper dbHelper = DBHelper.getInstance();
				SQLiteDatabase mDB = dbHelper.getWrite();//写
				mDB.delete("BookAudioMy", null, null);//书籍
				mDB.close();
				dialog.dismiss();
				ToastUtils.showToast(R.string.text_setting_background_clean_successful);

			}
		});

		ImageView cancel = (ImageView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}



	/**
	 * 重新登录以刷新微信绑定状态
	 */
	public void judgeNandP(){
		// Posts the stored username and password to /login again, with platform "2" and the device
		// model, only to get a fresh profile. Its main effect is an up-to-date unionid.
		RequestParams params = new RequestParams();
		params.put("username", MyApplication.basicInfo.username);
		params.put("password", MyApplication.basicInfo.password);
		params.put("platform", "2");
		params.put("device", Build.MODEL);

		HttpUtils.getInstance().serverHttpCallBack(SettingActivity.this, 0, "/login", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int status, JSONObject jsonObject) {
				// Status 1000 gets the network-error toast. So does any status other than 2001,
				// and a 2001 whose body is null.
				if(status == 1000){
					Toast.makeText(SettingActivity.this, R.string.network_is_error,Toast.LENGTH_SHORT).show();
				}else if(status == 2001 && jsonObject != null){
					try {
						Log.i("status:","result:"+status );
						// Each field is read with getString, so a missing key throws
						// JSONException. For example, a reply without "deleted_at" stops before
						// token, uid and basicInfo change, leaving the label as it was.
						JSONObject data = jsonObject.getJSONObject("data");
						UserInfo.BasicInfo login_post = new UserInfo.BasicInfo();
						login_post.uid = data.getString("uid");
						login_post.username = data.getString("username");
						login_post.nickname = data.getString("nickname");
						login_post.avatar = data.getString("avatar");
						login_post.birthday = data.getString("birthday");
						login_post.stars = data.getString("stars");
						login_post.token = data.getString("token");
						login_post.last_login_at = data.getString("last_login_at");
						login_post.last_login_platform = data.getString("last_login_platform");
						login_post.unionid = data.getString("unionid");
						login_post.created_at = data.getString("created_at");
						login_post.updated_at = data.getString("updated_at");
						login_post.deleted_at = data.getString("deleted_at");

						MyApplication.token = data.getString("token");
						MyApplication.uid = data.getString("uid");
						// The login reply carries no password, so the old one is copied over.
						// Without it, the next judgeNandP would send an empty password.
						login_post.password = MyApplication.basicInfo.password;

						MyApplication.basicInfo = login_post;
						// The new profile is saved to the same store that onCreate reads, so the
						// next launch of this screen starts from it.
						SharedPreferencesUtils.getInstance().putUserBasic(MyApplication.basicInfo);

						if (!MyApplication.basicInfo.unionid.isEmpty()) {
							text_bound.setText(R.string.text_setting_have_bound_wechat);
						}else {
							text_bound.setText(R.string.text_setting_login_bound_wechat);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(SettingActivity.this.getApplicationContext(),R.string.network_is_error,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from AppManager's tracking, pairing with addActivity in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
}
