/*
 * Lets a signed-in user change their nickname, birthday and avatar, then submit them to the
 * server. initView fills the hints from MyApplication.basicInfos and sets up a birthday picker
 * that rejects future dates. It also fills an avatar grid with nine local paths. loadHeadImage may
 * later put server-supplied avatars in front of those paths and reset the selection. Submitting
 * posts the chosen values; on success it updates and persists the shared user info, then moves to
 * SixCategoryActivitys.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.UserPictureAdapter;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 * @ClassName: UpdateUserInfoActivity 
 */
public class UpdateUserInfoActivity extends Activity implements OnClickListener {
	private EditText username;
	private ImageView btnBack;
	private GridView gridView;
	private List<String> localData;
	/**
	 * mDatas backs the grid and is changed in place; currentPosition indexes into it when the form
	 * is submitted.
	 */
	private List<String> mDatas;
	private int currentPosition; // 当前选中第几项
	private UserPictureAdapter adapter;
	private DatePickerDialog dpd;
	private RelativeLayout btnOK;
	private TextView txt, useryear, choose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_userinfo);
		initView();
		loadHeadImage();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		useryear = (TextView) findViewById(R.id.activity_parents_useryear);
		useryear.setTypeface(CommonUtils.setFontsChild(0));
		// Only the part before the first space is shown, so a date followed by a time keeps just
		// the date. A value with no space is shown whole.
		String[] str1=MyApplication.basicInfos.getBirthday().split(" ");
		useryear.setHint(str1[0]);
		username = (EditText) findViewById(R.id.activity_parents_username);
		username.setTypeface(CommonUtils.setFontsChild(0));
		username.setHint(MyApplication.basicInfos.getNickname());
		txt = (TextView) findViewById(R.id.activity_parents_txt);
		txt.setTypeface(CommonUtils.setFontsChild(1));
		choose = (TextView) findViewById(R.id.activity_parents_choose);
		choose.setTypeface(CommonUtils.setFontsChild(1));
		btnOK  = (RelativeLayout) findViewById(R.id.activity_parents_ok);
		btnOK.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.activity_parents_update_info_back);
		btnBack.setOnClickListener(this);

		// 日期选择控件
		final Time time = new Time("GMT+8");// 获取系统当前日期
		time.setToNow();
		final int myear = time.year;
		final int mmonth = time.month;
		final int mday = time.monthDay;
		Log.i("data", myear + "/" + mmonth + "/" + mday);
		useryear.setOnClickListener(this);
		dpd = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Log.i("data----", myear + "/" + mmonth + "/" + mday);
				// This rejects a date after today. The +1 on both month terms cancels out, so it
				// reduces to comparing zero-based months. For example, in the same year, picking
				// month index 5 when today is index 4 gives the toast.
				if (myear < year
						|| ((myear == year) && (mmonth + 1 < monthOfYear + 1))
						|| ((myear == year) && (mmonth + 1 == monthOfYear + 1) && (mday < dayOfMonth))) {
					ToastUtils.showToast("出生日期不能大于当前日期");
				} else {
					// Month and day are not zero-padded, so month index 0, day 7 becomes
					// "year-1-7".
					useryear.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			}
		}, myear, mmonth, mday);

		// 头像选取
		gridView = (GridView) findViewById(R.id.activity_parents_gridview);
		mDatas = new ArrayList<String>();
		localData = new ArrayList<String>();
		// Produces ava_1.png through ava_9.png, which always end the grid list.
		for (int i = 0; i < 9; i++) {
			localData.add("/images/avatar/ava_" + (i + 1) + ".png");
		}
		mDatas.addAll(localData);
		adapter = new UserPictureAdapter(this, mDatas);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so enterPostRequest sends the tapped entry; without a tap it stays 0, the
				// first entry.
				currentPosition = position;
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取本地图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 halves the memory per pixel compared with ARGB_8888. The purgeable flags let the
		// decoded pixels be reclaimed and re-decoded on older platforms.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	protected void onResume() {
		super.onResume();
		CommonUtils.muteAudioFocus(this, true);
	};

	/**
	 * 请求后台加载头像数据
	 */
	private void loadHeadImage() {
		HttpUtils.getInstance().serverHttpCallBack(this, 1,
				"/v1/js/heads", null, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int code, JSONObject json) {
						if (code == 2001) {
							try {
								JSONArray datas = json.getJSONArray("data");
								int size = datas.length();
								// An empty or failed reply leaves the nine local avatars
								// untouched.
								if (size > 0) {
									mDatas.clear();
									for (int i = 0; i < size; i++) {
										mDatas.add(datas.getString(i));
									}
									// With 3 server avatars, the list becomes 12 entries, with the
									// local ones at positions 3 to 11.
									mDatas.addAll(localData);
									// The selection resets to 0 because the old index may now
									// point to a different avatar.
									currentPosition = 0;
									adapter.setSelection(0);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 提交数据更新
	 */
	private void enterPostRequest() {
		RequestParams params = new RequestParams();
		params.put("nickname", username.getText());
		params.put("avatar", mDatas.get(currentPosition));
		// getText returns the picked date, not the hint, so the birthday is sent empty if none was
		// picked.
		params.put("birthday", useryear.getText());
		Log.i("params", username.getText() + " , " + currentPosition + " , "+ useryear.getText());
		HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/user/update", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int code, JSONObject json) {
				// The reply's data values replace the shared user info, are saved through
				// SharedPreferencesUtils, and then the activity moves on. A JSON error stops this
				// before navigation.
				if (code == 2001) {
					if (json != null) {
						try {
							JSONObject jsonObject = json.getJSONObject("data");
							MyApplication.basicInfos.setNickname(jsonObject.getString("nickname"));
							MyApplication.basicInfos.setAvatar(jsonObject.getString("avatar"));
							MyApplication.basicInfos.setBirthday(jsonObject.getString("birthday"));
							SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), SixCategoryActivitys.class);
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				} else if (code == 2002) {
					try {
						ToastUtils.showToast(json.getString("message"));
						Log.i("params", "2002");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_parents_update_info_back:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			// Back closes the screen through AppManager and does not submit anything.
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.activity_parents_ok:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
			enterPostRequest();
			break;
		case R.id.activity_parents_useryear:
			dpd.show();
			break;
		default:
			break;
		}
	}

}
