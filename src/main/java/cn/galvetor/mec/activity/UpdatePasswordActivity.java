/*
 * Drives a landscape, full-screen screen for resetting a forgotten password using a phone number
 * and a verification code. onCreate fetches theme images for the logo and background, then binds
 * the input fields; onClick validates the inputs and either requests a code or submits the reset.
 * A successful code request stores the server's reply in map1 and starts a 60-second countdown on
 * the code label. encrypt then checks the typed code against that stored reply before upData posts
 * the reset, so a code must be requested before a reset can pass.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.R;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePasswordActivity extends Activity implements OnClickListener {
	EditText editTextName;
	EditText editTextPwd;
	EditText editTextYz;
	/**
	 * map1 and map2 hold the status, message and success data of the latest code and reset
	 * replies; each parse call overwrites the same map and appends that one instance to list1 or
	 * list2 again.
	 */
	List<Map<Object, Object>> list1 = new ArrayList<Map<Object, Object>>();
	List<Map<Object, Object>> list2 = new ArrayList<Map<Object, Object>>();
	Map<Object, Object> map1 = new HashMap<Object, Object>();
	Map<Object, Object> map2 = new HashMap<Object, Object>();
	Button button_find;// 找回密码按钮
	TextView button_getCode;// 获取验证码
	TextView txt_return;// 返回
	Intent intent = new Intent();// 路由器
	/**
	 * Kept in a field so onDestroy can cancel a countdown that is still running.
	 */
	private GuessCountDownTimer mc;
	private View bg_login;
	private ImageView imageView_m;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Android only accepts window features before content is added, so this call must stay
		// ahead of setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setContentView(R.layout.activity_update_password);
		// Both views are looked up before loadThemes, because its asynchronous callbacks draw the
		// logo and background into them.
		bg_login = findViewById(R.id.bg_login);
		imageView_m = (ImageView) findViewById(R.id.imageView_m);

		loadThemes();
		initView();
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		button_find = (Button) findViewById(R.id.button_find);
		button_getCode = (TextView) findViewById(R.id.button_getCode);
		txt_return = (TextView) findViewById(R.id.txt_return);
		txt_return.setOnClickListener(this);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPwd = (EditText) findViewById(R.id.editTextPwd);
		editTextYz = (EditText) findViewById(R.id.editTextYz);
	}

	protected void onResume() {
		// Landscape is requested only when not already set, which avoids asking for the same
		// orientation on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
		CommonUtils.muteAudioFocus(this, true);
	};

	@Override
	protected void onDestroy() {
		// Stops further ticks from updating button_getCode after the activity is torn down.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_find:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);

			// The checks run in order: any empty field, then a trimmed password shorter than 6
			// characters, then the code check. For example, "  abc12 " trims to "abc12", which has
			// length 5 and is rejected.
			if (TextUtils.isEmpty(editTextName.getText())
					|| TextUtils.isEmpty(editTextPwd.getText())
					|| TextUtils.isEmpty(editTextYz.getText())) {
				Toast.makeText(getApplicationContext(), "用户名、验证码、密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (editTextPwd.getText().toString().trim().length() < 6) {
				Toast.makeText(getApplicationContext(), "密码至少为6位",
						Toast.LENGTH_SHORT).show();
			} else {
				// The reset is posted only if the typed code matches the stored check-code reply.
				// If no code was requested yet, map1 has no "data" entry, so encrypt returns false
				// and the error toast shows.
				if (encrypt()) {
					upData();
					
				} else {
					Toast.makeText(getApplicationContext(), "验证码错误，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.txt_return:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
			finish();
			break;
		case R.id.button_getCode:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
			if (TextUtils.isEmpty(editTextName.getText())) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				getCode();
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		RequestParams params = new RequestParams();
		// The phone number is taken from editTextName, which the empty-field toast treats as the
		// phone field.
		params.put("tele", editTextName.getText());
		HttpUtils.getInstance().serverHttpCallBack(this, 0,
				"/v1/forgot/checkcode", params, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int code, JSONObject json) {
						// 2001 marks success; 2002 and 2003 both show the server's "message" text.
						// Any other code is ignored without feedback.
						if (code == 2001) {
							String result = json.toString();
							if (result != null) {
								list1 = UpdatePasswordActivity.this.jsonStringToListGetCode(result);
							}
							// 60 × 1000 ms total with a 1000 ms tick, so the label counts down
							// once per second for a minute.
							mc = new GuessCountDownTimer(1000 * 60, 1000);
							mc.start();
							Toast.makeText(getApplicationContext(), "获取验证码成功",
									Toast.LENGTH_SHORT).show();

						} else if (code == 2002) {

							try {
								String data = json.getString("message")
										.toString();
								Toast.makeText(getApplicationContext(), data,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (code == 2003) {
							try {
								String data = json.getString("message")
										.toString();
								Toast.makeText(getApplicationContext(), data,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * 确定修改
	 */
	private void upData() {
		RequestParams params = new RequestParams();
		params.put("tele", editTextName.getText());
		// The password is sent as typed, not trimmed, even though the length check above used the
		// trimmed value.
		params.put("password", editTextPwd.getText());
		params.put("code", editTextYz.getText());
		HttpUtils.getInstance().serverHttpCallBack(this, 0,
				"/v1/forgot/reset", params, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int code, JSONObject json) {
						if (code == 2001) {
							String result = json.toString();
							if (result != null) {
								list2 = UpdatePasswordActivity.this.jsonStringToListUpData(result);
							}
							// On a successful reset the screen closes without a toast.
							finish();

						} else if (code == 2002) {

							try {
								String data = json.getString("message")
										.toString();
								Toast.makeText(getApplicationContext(), data,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (code == 2003) {
							try {
								String data = json.getString("message")
										.toString();
								Toast.makeText(getApplicationContext(), data,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * JSON解析返回结果
	 */
	private List<Map<Object, Object>> jsonStringToListUpData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getInt autoboxes to Integer, so the equals(2001) check below compares two Integers
			// and holds for a status of 2001. An absent key throws JSONException, and the map is
			// then not appended.
			map2.put("status", jsonObject.getInt("status"));
			map2.put("message", jsonObject.getString("message"));
			if (map2.get("status").equals(2001)) {
				JSONObject jsonObject_data = jsonObject.getJSONObject("data");
				map2.put("", jsonObject_data.getString("nickname"));
			}
			list2.add(map2);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list2;
	}

	/**
	 * JSON解析返回结果
	 */
	private List<Map<Object, Object>> jsonStringToListGetCode(String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			map1.put("status", jsonObject.getInt("status"));
			map1.put("message", jsonObject.getString("message"));
			if (map1.get("status").equals(2001)) {
				// The success "data" string is what encrypt compares its hash against.
				map1.put("data", jsonObject.getString("data"));
			}
			list1.add(map1);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list1;
	}

	/**
	 * 验证输入的验证码是否正确
	 */
	private boolean encrypt() {
		// Builds the key plus the typed code and hashes it with CommonUtils.string2Md5. It returns
		// true only when the result equals the "data" string from the last successful check-code
		// reply.
		String key = "CODE_SALT_PLACEHOLDER";
		String code = editTextYz.getText().toString();
		String data = key + code;
		String result = CommonUtils.string2Md5(data);
		if (result.equals(map1.get("data"))) {
			return true;
		} else {
			return false;
		}

	}

	/**获取主题背景图片**/
	private void loadThemes() {
		// Theme images are optional: each image is loaded only when its key is present, non-null
		// and non-empty, and a failed request leaves the layout defaults in place.
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/themes/pic", null, new HttpCallBack() {
			
			@Override
			public void onHttpCallBack(int code, JSONObject json) {
				
				if (code == 2001) {
					try {
						JSONObject jsonObject = json.getJSONObject("data");
						if(jsonObject != null){
							if(!jsonObject.isNull("login_logo") && !TextUtils.isEmpty(jsonObject.getString("login_logo"))){
								ImageUtils.getInstance().displayImage(7, CommonUtils.getInstance().upYunPath(jsonObject.getString("login_logo")),imageView_m );
							}
							if(!jsonObject.isNull("login_bg") && !TextUtils.isEmpty(jsonObject.getString("login_bg"))){
								// The background is cached on disk only, decoded as RGB_565 at
								// exact scale, and then shrunk through BitmapCompressUtil before
								// use.
								ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(jsonObject.getString("login_bg")),
										new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false)
										.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												
											};
											
											@Override
											public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
												
											};
											
											// View.setBackground exists only from API 16, which is
											// the level this annotation declares.
											@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
											@Override
											public void onLoadingComplete(String imageUri, View view,
													Bitmap loadedImage) {
												
												bg_login.setBackground(new BitmapDrawable(BitmapCompressUtil.comp((loadedImage))));
											};
											
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
												
											};
										});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	/**
	 * Turns button_getCode into a countdown. It blocks clicks on every tick and restores the label
	 * and clickability when the time runs out.
	 */
	class GuessCountDownTimer extends CountDownTimer {

		public GuessCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button_getCode.setClickable(false);
			// Integer division truncates, so 59,990 ms remaining shows "59秒".
			button_getCode.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			button_getCode.setText("获取验证码");
			button_getCode.setClickable(true);
		}
	}

}
