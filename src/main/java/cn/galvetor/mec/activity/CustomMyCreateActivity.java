/*
 * Shows the user's created books for one category, eight to a page, in a ViewPager with left and
 * right arrow buttons. On creation it reads the cid, type and title extras, loads rows cached in
 * the BookMyBookGet table for the current uid and that cid into the shared list, builds pages from
 * them, and then requests the server list. A non-empty server response replaces the cached rows,
 * rebuilds the pages through initFragmentData and sends a broadcast. Background music is started
 * in onResume and stopped in onPause through MusicService intents. A themed background image can
 * replace the layout background once it has loaded.
 */
package cn.galvetor.mec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.ViewPagerAdapter;
import cn.galvetor.mec.bean.BookMybook_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.fragment.MyCreateFragments;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的故事创作界面
 */
public class CustomMyCreateActivity extends FragmentActivity implements
		OnClickListener {

	private ViewPager viewPager = null;
	private List<Fragment> fragments;
	private ViewPagerAdapter adapter;
	/**
	 * pagerCount is set only when pages are rebuilt, and currPosition is the selected page index,
	 * kept in step by both swipes and arrow clicks; setArrow reads both.
	 */
	private int pagerCount, currPosition;

	private ImageView imageLeft, imageRight;
	private ImageView back;
	private TextView titleText;

	private String cid, type, title;
	/**
	 * Holds this category's records; the database read, the network load and the page builder all
	 * work on this one list, and each refill clears it first.
	 */
	public List<BookMybook_Get> list;

	private View bg_three;

	private SoundPool soundPool;

	String TAG = "CustomMyCreateActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity管理
		AppManager.getAppManager().addActivity(this);

		// Window features must be requested before setContentView, or Android throws at this call.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_custom_pass);

		bg_three = findViewById(R.id.bg_three);
		viewPager = (ViewPager) findViewById(R.id.viewPager_main);
		imageLeft = (ImageView) findViewById(R.id.imageLeft);
		imageRight = (ImageView) findViewById(R.id.imageRight);
		back = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(CommonUtils.setFontsChild(2));

		//改变背景图
		if (MyApplication.themesPic_get != null) {
			// The background changes only when the theme has a non-empty level-three background
			// path; otherwise the layout's own background stays.
			if (!TextUtils.isEmpty(MyApplication.themesPic_get.getLevel3_bg())) {
				ImageLoader mImageLoader = ImageUtils.getInstance().getmImageLoader();
				String url = CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getLevel3_bg());
				// The image is cached on disk only, decoded as RGB_565 and compressed before it
				// becomes bg_three's background; a failed or cancelled load leaves the background
				// as it was.
				mImageLoader.loadImage(url, new DisplayImageOptions.Builder()
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(false)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bg_three.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});

			}
		}

		// 获取参数
		Bundle bundle = getIntent().getExtras();
		// The extras bundle must be present, since getExtras is dereferenced directly; these
		// values drive the queries, the page arguments and the title.
		cid = bundle.getString("cid");
		type = bundle.getString("type");
		title = bundle.getString("title");

		titleText.setText(title);

		list = new ArrayList<BookMybook_Get>();
		fragments = new ArrayList<Fragment>();
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		// The adapter is given this same fragments list, so later clear and add calls followed by
		// notifyDataSetChanged change what the pager shows.
		viewPager.setAdapter(adapter);

		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);
		back.setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currPosition = position;
				// Swipes update currPosition here, so the arrows match the page even when no arrow
				// was pressed.
				setArrow();
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});

		// The cache is read first so pages can appear before the network reply; readFromDatabase
		// ends by building the pages.
		readFromDatabase(cid);

		loadNetData();
	}

	/**
	 * 设置箭头
	 */
	private void setArrow() {
		// For example, pagerCount 3 with currPosition 2 hides the right arrow and shows the left
		// one; pagerCount 0 hides both.
		if (pagerCount == 0 || pagerCount == currPosition + 1) {
			imageRight.setVisibility(View.INVISIBLE);
		} else {
			imageRight.setVisibility(View.VISIBLE);
		}
		if (pagerCount == 0 || currPosition == 0) {
			imageLeft.setVisibility(View.INVISIBLE);
		} else {
			imageLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 屏蔽其他应用的声音
		CommonUtils.muteAudioFocus(CustomMyCreateActivity.this, true);
		startBackgroundMusics();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopBackgroundMusic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			CustomMyCreateActivity.this.finish();
			break;
		case R.id.imageLeft:
			// The bounds checks keep currPosition within 0 to pagerCount-1; with no pages, 0 < -1
			// is false, so a right click does nothing.
			if (currPosition > 0) {
				currPosition--;
				setArrow();
				viewPager.setCurrentItem(currPosition);
			}
			break;
		case R.id.imageRight:
			if (currPosition < pagerCount - 1) {
				currPosition++;
				setArrow();
				viewPager.setCurrentItem(currPosition);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载网络数据
	 */
	private void loadNetData() {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		HttpUtils.getInstance().serverHttpCallBack(this,
				1, "/v2/book/mybook",
				params, new HttpCallBack() {
					@Override
					public void onHttpCallBack(int returnType, JSONObject obj) {
						// Only returnType 2001 is handled; any other value, or an empty data
						// array, leaves the list, the cache and the pages as they were.
						if (returnType == 2001) {
							try {
								JSONArray array = obj.getJSONArray("data");
								if (array.length() > 0) {
									list.clear();
									// 先清空数据
									DBHelper dbHelper = DBHelper.getInstance();
									SQLiteDatabase sqLiteDatabase = dbHelper
											.getWrite();
									// Deleting this uid and cid's rows before inserting makes the
									// cache mirror the latest response instead of gathering
									// duplicates across visits.
									sqLiteDatabase.delete(
											"BookMyBookGet", " uid=? and local_cid=? ",
											new String[] {
													String.valueOf(MyApplication.uid),
													String.valueOf(cid)
												});
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj1 = array.getJSONObject(i);
										BookMybook_Get mybook_Get = new BookMybook_Get();
										// local_cid stores the category this screen was opened
										// with, which the delete and select filter on; it is kept
										// apart from the cid the server returns.
										mybook_Get.setLocal_cid(cid);
										// indexs records the position in the response array; the
										// fourth item gets 3.
										mybook_Get.setIndexs(i);
										mybook_Get.setUbid(obj1.getString("ubid"));
										mybook_Get.setUid(obj1.getString("uid"));
										mybook_Get.setBookid(obj1
												.getString("bookid"));
										mybook_Get.setCid(obj1.getString("cid"));
										mybook_Get.setUpdated_at(obj1
												.getString("updated_at"));
										mybook_Get.setPic(obj1.getString("pic"));
										mybook_Get.setTitle(obj1.getString("title"));
										mybook_Get.setScores(obj1.getInt("scores"));
										list.add(mybook_Get);
									}
									// 写入数据库
									writeToDatabase();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 开启游戏界面背景音乐
	 */
	private void startBackgroundMusics() {
		// Music starts only when isSilence is false, that is when sound is on; the service gets
		// type 1, state 1 and the level-three track.
		if (!MyApplication.isSilence) {// 关闭时(打开声音)
			Intent intent = new Intent(CustomMyCreateActivity.this,
					MusicService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("state", 1);
			bundle.putInt("temResId", R.raw.sound_bg_level3);
			intent.putExtras(bundle);
			startService(intent);
		}
	}

	/**
	 * 关闭游戏界面背景音乐
	 */
	private void stopBackgroundMusic() {
		// The stop request, state 2 with no track, is sent whether or not music was started.
		Intent intent = new Intent(CustomMyCreateActivity.this,
				MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("state", 2);
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * 写入数据到数据库
	 */
	private void writeToDatabase() {
		// Each record is inserted in list order, and the notification is sent once, on the last
		// iteration after every insert; the caller only reaches here with at least one record.
		for (int i = 0; i < list.size(); i++) {
			BookMybook_Get mybook_Get = list.get(i);
			// 再插入数据
			DBHelper dbHelper = DBHelper.getInstance();
			SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
			ContentValues values = new ContentValues();
			values.put("local_cid", mybook_Get.getLocal_cid());
			values.put("indexs", mybook_Get.getIndexs());
			values.put("ubid", mybook_Get.getUbid());
			values.put("uid", mybook_Get.getUid());
			values.put("bookid", mybook_Get.getBookid());
			values.put("cid", mybook_Get.getCid());
			values.put("updated_at", mybook_Get.getUpdated_at());
			values.put("pic", mybook_Get.getPic());
			values.put("title", mybook_Get.getTitle());
			values.put("scores", mybook_Get.getScores());
			long isInsert = sqLiteDatabase.insert("BookMyBookGet", null, values);
			if (isInsert > 0) {
			}
			sqLiteDatabase.close();

			/**
			 * for循环结束后，如果i的值和list的size一样，则给用户发通知
			 */
			if ((i + 1) == list.size()) {
				notifyFragmentNetDataChanged();
			}
		}
	}

	/**
	 * 读取数据库
	 * 
	 * @param cid
	 * @return
	 */
	private boolean readFromDatabase(String cid) {
		// Clearing first means rows read now replace, rather than append to, anything already in
		// the list.
		list.clear();
		boolean isHave = false;
		Cursor c = null;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReade();
		try {
			// Filtering on uid and local_cid matches the delete in loadNetData, so the screen
			// reads exactly the rows the last response wrote.
			c = sqLiteDatabase.rawQuery(
					"select * from BookMyBookGet WHERE uid=? and local_cid=? ",
					new String[] {String.valueOf(MyApplication.uid),String.valueOf(cid) });
			if (c != null) {
				while (c.moveToNext()) {
					BookMybook_Get mybook_Get = new BookMybook_Get();
					mybook_Get.setLocal_cid(c.getString(c
							.getColumnIndex("local_cid")));
					mybook_Get.setIndexs(c.getInt(c.getColumnIndex("indexs")));
					mybook_Get.setUbid(c.getString(c.getColumnIndex("ubid")));
					mybook_Get.setUid(c.getString(c.getColumnIndex("uid")));
					mybook_Get.setBookid(c.getString(c.getColumnIndex("bookid")));
					mybook_Get.setCid(c.getString(c.getColumnIndex("cid")));
					mybook_Get.setUpdated_at(c.getString(c
							.getColumnIndex("updated_at")));
					mybook_Get
							.setPic(c.getString(c.getColumnIndex("pic")));
					mybook_Get.setTitle(c.getString(c.getColumnIndex("title")));
					mybook_Get.setScores(c.getInt(c.getColumnIndex("scores")));
					list.add(mybook_Get);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Pages are built even when no rows were found; initFragmentData then does nothing, and
		// the network result builds them later.
		sqLiteDatabase.close();
		initFragmentData();
		return isHave;
	}

	/**
	 * 更新Fragments上数据
	 */
	private void initFragmentData() {
		// Pages are rebuilt only when there is cached or fetched data and the pages it needs differ
		// from the current page count. An empty list leaves the existing pages untouched.
		if (list.size() > 0 && (list.size() + 7) / 8 != fragments.size()) {
			fragments.clear();
			int num = 0;
			// 每页8条
			for (int i = 0; i < list.size() / 8; i++) {
				MyCreateFragments mycreateFrament = new MyCreateFragments();
				Bundle bundle = new Bundle();
				// Each page receives only its index, type and cid as arguments, not the records
				// themselves.
				bundle.putInt("index", i);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				mycreateFrament.setArguments(bundle);
				fragments.add(mycreateFrament);
				num++;
			}

			if (list.size() % 8 > 0) {
				MyCreateFragments mycreateFrament = new MyCreateFragments();
				Bundle bundle = new Bundle();
				bundle.putInt("index", num);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				mycreateFrament.setArguments(bundle);
				fragments.add(mycreateFrament);
			}

			adapter.notifyDataSetChanged();

			// pagerCount is updated after the adapter is told of the change, and currPosition is
			// left as it was, before the arrows are refreshed.
			pagerCount = fragments.size();

			setArrow();
		}
	}

	/**
	 * 通知主界面Fragment刷新数据
	 */
	private void notifyFragmentNetDataChanged() {
		initFragmentData();
		// 发送广播通知
		Intent intent = new Intent();
		// The broadcast carries notifyId -2 under this action; receivers elsewhere pick it up by
		// that action string.
		intent.setAction("android.intent.action.MY_RECEIVER");
		intent.putExtra("notifyId", -2);
		ULog.i(TAG, "notifyFragmentNetDataChanged", "notifyId:-2");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made at the start of onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

}
