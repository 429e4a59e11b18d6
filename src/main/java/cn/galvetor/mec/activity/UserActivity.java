/*
 * Lets the user set a nickname, pick an avatar and choose a birthday, then submits them to the
 * server. initView must run before loadHeadImage, because the server callback writes into mData,
 * the adapter and img, which initView creates. The avatar grid starts with nine bundled asset
 * paths; if the server returns heads, they are placed ahead of those. Picking a grid cell sets
 * currentPosition, which enterPostRequest uses to choose the avatar path. The red enter button is
 * shown only while both the name and the birthday are non-empty, and its click sends the update.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.UserPictureAdapter;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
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
 * 用户資料 UserActivity.java
 */
public class UserActivity extends Activity implements View.OnClickListener {
	
	private EditText username ;
	private TextView choose ;
	private TextView nameTxt;
	private TextView txt;
	private TextView useryear ;
	private ImageView enter;
	private ImageView enterRed;
	private ImageView img ;
	private GridView gridView;
	private UserPictureAdapter adapter;
	
	
	/**
	 * Index into mData of the selected avatar; reset to 0 whenever the server list replaces the
	 * grid contents.
	 */
	private int currentPosition;
	private String TAG="UserActivity";
	private DatePickerDialog dpd;
	/**
	 * The nine bundled avatar asset paths, kept so they can be appended again after server heads
	 * are loaded.
	 */
	private List<String> localData;
	/**
	 * Backing list shared with the adapter: server heads first (if any), then localData.
	 */
	private List<String> mData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			AppManager.getAppManager().addActivity(this);//添加当前activity 到队列
			// Window features must be requested before setContentView, or Android throws, so this
			// order is required.
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_user);
			initView();
			loadHeadImage();
	}


	private void loadHeadImage() {
		
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/js/heads", null, new HttpCallBack() {
			
			@Override
			public void onHttpCallBack(int status, JSONObject jsonObject) {
				
				// Only status 2001 is handled; any other status leaves the grid with its nine
				// local avatars.
				if (status == 2001) {
					
						
					try {
						JSONArray datas = jsonObject.getJSONArray("data");
						int size = datas.length();
						// An empty array keeps the current local-only list rather than clearing
						// it.
						if (size>0) {
							
							// Cleared in place rather than replaced, since the adapter holds this
							// same list object.
							mData.clear();
							for (int i = 0; i < size; i++) {
								mData.add(datas.getString(i));
							}
							mData.addAll(localData);
							// Selection moves to the first server head, so a submit without a
							// further click sends that path.
							currentPosition = 0;
							adapter.setSelection(0);
							adapter.notifyDataSetChanged();
							ImageUtils.getInstance().displayImage(-1, CommonUtils.getInstance().upYunPath(mData.get(0)), img);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
	}


	private void initView(){
		enterRed = (ImageView) this.findViewById(R.id.enterRed);
		useryear = (TextView) this.findViewById(R.id.useryear);
		useryear.setTypeface(CommonUtils.setFontsChild(0));
		username = (EditText) this.findViewById(R.id.username);
		username.setTypeface(CommonUtils.setFontsChild(0));
		txt = (TextView) this.findViewById(R.id.txt);
		txt.setTypeface(CommonUtils.setFontsChild(1));
		choose = (TextView) this.findViewById(R.id.choose);
		choose.setTypeface(CommonUtils.setFontsChild(1));
		nameTxt = (TextView) this.findViewById(R.id.nameTxt);
		nameTxt.setTypeface(CommonUtils.setFontsChild(1));
		enter = (ImageView) this.findViewById(R.id.enter);
		img = (ImageView) this.findViewById(R.id.img);
		enterRed.setOnClickListener(this);
		username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the typed nickname into the label on each keystroke.
				if (s != null) {
					nameTxt.setText(s);
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Both fields must be non-empty to show the red button. Otherwise it is hidden
				// again.
				if (!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(useryear.getText())) {
					enter.setVisibility(View.INVISIBLE);
					enterRed.setVisibility(View.VISIBLE);
				} else {
					enter.setVisibility(View.VISIBLE);
					enterRed.setVisibility(View.INVISIBLE);
				}
				
				
			}
		});
		
		useryear.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Unlike the name watcher, this one only reveals the red button and never hides
				// it.
				if (!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(useryear.getText())) {
					enter.setVisibility(View.INVISIBLE);
					enterRed.setVisibility(View.VISIBLE);
				}
				
				
			}
		});
		
		// Shows the first bundled avatar until the user picks one or the server list arrives.
		ImageUtils.getInstance().displayImageAsset("/images/avatar/ava_1.png", img);
		
		// Watchers fire only on edits, so the visibility is also checked once at startup.
		if (!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(useryear.getText())) {
			enterRed.setVisibility(View.VISIBLE);
			enter.setVisibility(View.INVISIBLE);
		}
		
		// Today's date is read once here; the final copies serve as the dialog's initial date and
		// as the upper bound for the birthday.
		final Time time = new Time("GMT+8");
		time.setToNow(); // 获取当前时间
		final int myear = time.year;
		final int mmonth = time.month;
		final int mday = time.monthDay;
		Log.i("data",myear+"/"+mmonth+"/"+mday);
		useryear.setOnClickListener(this);
		
		dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	Log.i("data----",myear+"/"+mmonth+"/"+mday);
            	Log.i("data+++++",year+"/"+monthOfYear+"/"+dayOfMonth);
            	// Rejects a picked date later than today. DatePicker months are 0-based, so the +1
            	// on both sides cancels out. Example: in the same year, a current month index of 4
            	// and a picked one of 5 give 5 < 6, so the toast is shown and the text is left
            	// unchanged.
            	if(myear < year || (myear == year && mmonth+1 < monthOfYear+1) || (myear == year && mmonth+1 == monthOfYear+1 && mday < dayOfMonth)){
            		
            		ToastUtils.showToast("出生日期不能大于当前日期");
            		
            	}else{
            		
            		// Stored unpadded as year-month-day with a 1-based month; month index 2, day 7
            		// ends in "-3-7". This text is sent as the birthday.
            		useryear.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            		
            	}
            }
        }, myear, mmonth, mday);
		
		
		gridView = (GridView) findViewById(R.id.gridview);
		
		mData = new ArrayList<String>();
		localData = new ArrayList<String>();
		// Builds the paths ava_1.png to ava_9.png.
		for (int i = 0; i < 9; i++) {
			localData.add("/images/avatar/ava_"+(i+1)+".png");
		}
		mData.addAll(localData);
		adapter = new UserPictureAdapter(this, mData);
		
		gridView.setAdapter(adapter);

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	currentPosition = position;
                adapter.setSelection(position);
                
                
                // Bundled paths contain this prefix and load from assets; all others are treated
                // as server paths and resolved through upYunPath.
                if(mData.get(position).contains("/images/avatar/ava_")){
                	
                	ImageUtils.getInstance().displayImageAsset(mData.get(position), img);
                }else {
                	ImageUtils.getInstance().displayImage(-1, CommonUtils.getInstance().upYunPath(mData.get(position)), img);
				}
                // Redraws the grid so the adapter can show the new selection.
                adapter.notifyDataSetChanged();
            }
        });
		
	}
	
	/**
	 * Decodes a raw resource using RGB_565, which takes two bytes per pixel instead of four at the
	 * cost of alpha.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//獲取資源圖片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is,null,opt);
		}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.useryear:
			// The dialog is built once in initView and reused on each tap.
			dpd.show();
			break;
		case R.id.enterRed:
			// Plays the enter sound before the request is sent.
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
			enterPostRequest();
			// 修改用戶資料
			break;
		
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
    }

    /**
	 * 提交用戶信息
	 */
	private void enterPostRequest() {
		// Disabled until the callback runs, so repeated taps cannot send duplicate updates.
		enterRed.setClickable(false);
		RequestParams params = new RequestParams();
		params.put("nickname", username.getText());
		
		// Sends the stored path string (asset or server), not a URL.
		params.put("avatar", mData.get(currentPosition));
		
		params.put("birthday", useryear.getText());
		Log.i("params",username.getText()+" , "+currentPosition+" , "+useryear.getText());
		
		HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/user/update", params, new HttpCallBack() {
			
			@Override
			public void onHttpCallBack(int status, JSONObject jsonObject) {
				
				// Re-enabled whatever the status, so a failed request can be retried.
				enterRed.setClickable(true);
				
				if (status == 2001) {
					if (jsonObject != null) {
						try {
							JSONObject data = jsonObject.getJSONObject("data");
							
							// Updates the stored basics in place, so other saved fields are kept.
							// The result is both cached on MyApplication and persisted.
							UserInfos basicInfo = SharedPreferencesUtils.getInstance().getUserBasics();
							
							basicInfo.setNickname(data.getString("nickname"));
							basicInfo.setAvatar(data.getString("avatar"));
							basicInfo.setBirthday(data.getString("birthday"));
							MyApplication.basicInfos = basicInfo;
							SharedPreferencesUtils.getInstance().putUserBasics(basicInfo);
							
							Intent	intent =new Intent();
							intent.setClass(getApplicationContext(),SixCategoryActivitys.class);
							startActivity(intent);
							// Finished so that going back from the next screen does not return
							// here.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if (status == 2002) {
					try {
						// For status 2002, the server's message text is shown to the user.
						ToastUtils.showToast(jsonObject.getString("message"));
						Log.i("params", "2002");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
}
