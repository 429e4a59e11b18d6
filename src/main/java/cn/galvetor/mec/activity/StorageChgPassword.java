/*
 * Lets the user change their password through three EditText fields, each with a clear icon that
 * is shown only while its field holds text. The back, clear and submit controls all go through the
 * single onClick. Submit checks the fields in a fixed order and shows the first failing hint as a
 * toast. Only when every check passes does submitChange send the old and new password to
 * "/v1/user/changepassword". On result 2001 it opens LoginActivity, stores an empty UserInfos and
 * calls AppExit; 2002 shows the server message and 2003 a generic failure.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName StorageChgPassword 用来定义存储空间的修改密码页面
 */
public class StorageChgPassword extends Activity implements View.OnClickListener {

	private TextView btn_back;
	private RelativeLayout btn_change_submit;

	private EditText et_pwd_old, et_pwd_new, et_pwd_new_again;
	private ImageView et_pwd_del_old, et_pwd_del_new, et_pwd_del_new_again;
	/**
	 * Raw text captured at each submit and used only for the equality check between the two
	 * new-password fields.
	 */
	private String et_pwd_new_content;
	private String et_pwd_new_again_content;

	/**
	 * 控件初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_storage_chg_password);
		/** 初始化controls */
		findViewById();
		// Runs after findViewById, since it registers listeners on the views found there.
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.muteAudioFocus(this, true); // 设置静音模式
	}

	private void findViewById() {

		btn_back = (TextView) findViewById(R.id.storage_chg_password_back_btn);
		btn_change_submit = (RelativeLayout) findViewById(R.id.storage_chg_password_submit);

		et_pwd_old = (EditText) findViewById(R.id.storage_chg_password_old);
		et_pwd_new = (EditText) findViewById(R.id.storage_chg_password_new);
		et_pwd_new_again = (EditText) findViewById(R.id.storage_chg_password_new_again);

		et_pwd_del_old = (ImageView) findViewById(R.id.storage_chg_password_old_del);
		et_pwd_del_new = (ImageView) findViewById(R.id.storage_chg_password_new_del);
		et_pwd_del_new_again = (ImageView) findViewById(R.id.storage_chg_password_new_again_del);
	}

	private void setOnClickListener() {

		btn_back.setOnClickListener(this);
		btn_change_submit.setOnClickListener(this);

		et_pwd_del_old.setOnClickListener(this);
		et_pwd_del_new.setOnClickListener(this);
		et_pwd_del_new_again.setOnClickListener(this);

		et_pwd_old.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// With one or more characters the clear icon is VISIBLE, and at zero it is GONE,
				// so it follows typing and deleting.
				if (editable.length() >= 1) {
					et_pwd_del_old.setVisibility(View.VISIBLE);
				} else {
					et_pwd_del_old.setVisibility(View.GONE);
				}
			}
		});
		et_pwd_new.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() >= 1) {
					et_pwd_del_new.setVisibility(View.VISIBLE);
				} else {
					et_pwd_del_new.setVisibility(View.GONE);
				}
			}
		});
		et_pwd_new_again.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() >= 1) {
					et_pwd_del_new_again.setVisibility(View.VISIBLE);
				} else {
					et_pwd_del_new_again.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 该页各种控件的onClick监听
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.storage_chg_password_back_btn:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			// Goes through AppManager instead of calling finish directly.
			AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.storage_chg_password_old_del:
			// Emptying the field fires its TextWatcher, which hides the clear icon again.
			et_pwd_old.setText(null);
			break;
		case R.id.storage_chg_password_new_del:
			et_pwd_new.setText(null);
			break;
		case R.id.storage_chg_password_new_again_del:
			et_pwd_new_again.setText(null);
			break;
		// 根据新密码两次输入是否一致提交到服务器
		case R.id.storage_chg_password_submit:
			// Both new-password texts are read before validation so the final equality check
			// compares what was on screen at submit time.
			et_pwd_new_content = et_pwd_new.getText().toString();
			et_pwd_new_again_content = et_pwd_new_again.getText().toString();
			if (TextUtils.isEmpty(et_pwd_old.getText().toString())) {
				ToastUtils.showToast(R.string.hint_pwd_old_input_please);
			} else if (et_pwd_old.getText().toString().length() < 6) {
				ToastUtils.showToast(R.string.hint_pwd_old_input_right_please);
			} else if (TextUtils.isEmpty(et_pwd_new.getText().toString())) {
				ToastUtils.showToast(R.string.hint_pwd_new_input_please);
			} else if (et_pwd_new.getText().length() < 6 || et_pwd_new.getText().length() > 16) {
				ToastUtils.showToast(R.string.hint_pwd_new_input_right_please);
			} else if (TextUtils.isEmpty(et_pwd_new_again.getText().toString())) {
				ToastUtils.showToast(R.string.hint_pwd_new_input_again_please);
			} else if (et_pwd_new_again.getText().length() < 6 || et_pwd_new_again.getText().length() > 16) {
				ToastUtils.showToast(R.string.hint_pwd_new_input_right_please);
			} else if (!et_pwd_new_content.equals(et_pwd_new_again_content)) {
				// 两次输入的新密码不一致
				ToastUtils.showToast(R.string.hint_pwd_new_input_difference);
				// On a mismatch both new fields are emptied and the old password is kept.
				et_pwd_new.setText(null);
				et_pwd_new_again.setText(null);
			} else {
				// ** 提交到服务器，根据服务器返回结果进行判断处理
				submitChange(et_pwd_old.getText().toString(), et_pwd_new.getText()
						.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * * 提交修改密码请求到服务器
	 * 
	 * @param oldStr:原密码
	 * @param newStr:新密码
	 */
	private void submitChange(String oldStr, String newStr) {

		RequestParams params = new RequestParams();
		params.put("old_password", oldStr);
		params.put("new_password", newStr);

		HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/user/changepassword", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int _type, JSONObject jsonObject) {
				// 2001 is success: the login screen is started before the stored user data is
				// replaced by an empty UserInfos and AppExit runs.
				if (_type == 2001) {
					ToastUtils.showToast(R.string.hint_pwd_change_successful);
					// 跳转登录页，重新登录
					startActivity(new Intent(StorageChgPassword.this, LoginActivity.class));
					// 清除用户信息
					SharedPreferencesUtils.getInstance().putUserBasics(new UserInfos());
					AppManager.getAppManager().AppExit(StorageChgPassword.this);
				} else if (_type == 2002) {
					// For 2002 the toast shows the reply's "message"; if that key is missing, the
					// exception is printed and no toast appears.
					try {
						ToastUtils.showToast(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (_type == 2003) {
					// Any other result code is ignored without feedback.
					ToastUtils.showToast(R.string.hint_pwd_change_failed);
				}
			}
		});

	}
}
