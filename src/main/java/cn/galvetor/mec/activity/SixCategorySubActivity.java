/*
 * Shows a full-screen list of subcategories for the parent category id passed in the launching
 * Intent, along with a themed background, a header picture and a localized title. onCreate first
 * fills the shared list from cached CatSubGet rows for that pid, then requests "/v2/cat/sub" with
 * the same pid. When the reply holds items, that pid's cached rows are deleted, the list is
 * refilled and each row is cached again. Tapping a row opens one of three pass screens chosen by
 * the numeric "type" extra and logs an analytics event. onResume and onPause start and pause
 * background music through MusicService and bracket analytics page timing.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.SpellWordListViewAdapter;
import cn.galvetor.mec.bean.CatSub_Get;
import cn.galvetor.mec.database.DBHelper;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName SixCategorySubActivity 点击二级分类“Magic Words”、“Movie House”时第三页面
 */

public class SixCategorySubActivity extends Activity {

	String TAG = "SixCategorySubActivity";

	private ListView listView_spellword;
	/**
	 * Passed to the adapter's constructor and afterwards only cleared and refilled, never
	 * reassigned, by readFromDatabase, the network callback and the row tap handler.
	 */
	private List<CatSub_Get> list;
	private SpellWordListViewAdapter adapter;
	private ImageView img_return;
	private ImageView img_picture;
	private View bg_two;
	private TextView textLiuLi;
	/*需要用到的传递参数*/
	private String pid;
	/**
	 * Numeric string from the launching Intent, parsed with Integer.parseInt on each row tap, so a
	 * null or non-numeric value throws there; 1, 3 and 4 pick the next screen.
	 */
	private String type;
	/**
	 * Header picture path from the Intent, resolved through upYunPath in initView.
	 */
	private String picPath;
	/**
	 * English title from the Intent, compared with fixed strings to choose the localized header
	 * and the analytics label.
	 */
	private String title;
	/**
	 * Assigned only in initView, so onCreate must call initView before it sets this view's text.
	 */
	private TextView txt_writing;

	/**
	 * 设备及布局初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_spell_word);

		bg_two = findViewById(R.id.bg_two);
		textLiuLi = (TextView) findViewById(R.id.textLiuLi);
		textLiuLi.setVisibility(View.INVISIBLE);

		// The background is loaded only when the app-wide theme object exists and has a level-2
		// background; otherwise the layout default stays. The options cache on disk only and
		// decode as RGB_565, which uses two bytes per pixel.
		if (MyApplication.themesPic_get != null && !TextUtils.isEmpty(MyApplication.themesPic_get.getLevel2_bg())) {
			ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getLevel2_bg()), new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// onDestroy sets bg_two to null, so a load that finishes after the page is
					// gone would otherwise crash here.
					if (bg_two != null) {
						// View.setBackground needs API 16, hence the TargetApi annotation; the
						// bitmap goes through BitmapCompressUtil.comp first.
						bg_two.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(bitmap)));
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
		}

		// The launching Intent must carry extras; with none, bundle is null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		pid = bundle.getString("cid"); // Categories 菜单处返回的cid，同时也是第二三页获取数据两次接口时的pid
		type = bundle.getString("type");
		/*Receive the switch page parameter picture address*/
		picPath = bundle.getString("pic");
		title = bundle.getString("title");
		list = new ArrayList<CatSub_Get>();
		adapter = new SpellWordListViewAdapter(SixCategorySubActivity.this, list);
		readFromDatabase(pid); // 先从数据库读取本地数据存入list，此处一般拿不到数据
		loadNetworkData(); // 再加载网络数据覆盖list，刷新adapter
		initView(); // 初始化控件，重新设置一次适配器
		/*Get the passed parameter to confirm the text displayed on the page*/
		if (title != null) {
			if (title.equals("Magic Words")) {
				txt_writing.setText(getString(R.string.second_magic_words));
				textLiuLi.setVisibility(View.VISIBLE);
			} else if (title.equals("Movie House")) {
				txt_writing.setText(getString(R.string.second_movie_house));
			} else if (title.equals("Happy Spelling")) {
				txt_writing.setText(getString(R.string.second_happy_spelling));
			} else if (title.equals("Book Reading")) {
				textLiuLi.setVisibility(View.VISIBLE);
				txt_writing.setText(getString(R.string.second_book_reading));
			}
		}
		ULog.i(TAG, "onCreate", "-------onCreate");
	}

	/**
	 * 初始化控件：黄色标题、背景图片、监听
	 */
	private void initView() {
		//黄色标题
		txt_writing = (TextView) findViewById(R.id.txt_writing);
		// Applies the font returned by setFontsChild for index 3 to the yellow header.
		txt_writing.setTypeface(CommonUtils.setFontsChild(3));
		//背景图片加载
		img_picture = (ImageView) findViewById(R.id.img_picture);
		img_return = (ImageView) findViewById(R.id.img_return);
		//返回一级分类页面
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
				SixCategorySubActivity.this.finish();
			}
		});
		ImageUtils.getInstance().displayImage(4, CommonUtils.getInstance().upYunPath(picPath), img_picture);
		listView_spellword = (ListView) findViewById(R.id.listView_spellword);
		listView_spellword.setAdapter(adapter);
		//根据二级分类type类型跳转三级相应的页面（1：点击Movie House或4：点击Happy Spelling或3：点击Magic Words或Book Reading）
		listView_spellword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Log.i(TAG, "index:" + pid);
				// index is a position in list, which the adapter was built from; each case passes
				// the tapped row's cid and title plus this page's type to the next screen.
				switch (Integer.parseInt(type)) {
				case 1:
					intent.setClass(SixCategorySubActivity.this, CustomMoviePassActivity.class);
					bundle.putString("cid", list.get(index).getCid());
					bundle.putString("title", list.get(index).getTitle());
					bundle.putString("type", type);

					/******************************友盟统计******************************/
					Map<String, String> map_Movie = new HashMap<String, String>();
					map_Movie.put("Movie House", "Movie House");
					MobclickAgent.onEvent(SixCategorySubActivity.this, "Level2Page", map_Movie);
					break;
				// Case 3 serves both Magic Words and Book Reading: it also passes the page title
				// as "one_title", and any title other than "Magic Words" is counted as Book
				// Reading; with a null title neither the extra nor the event is sent.
				case 3:
					intent.setClass(SixCategorySubActivity.this, CustomPassActivity.class);
					bundle.putString("cid", list.get(index).getCid());
					bundle.putString("title", list.get(index).getTitle());
					if (title != null) {
						bundle.putString("one_title", title);
						if (title.equals("Magic Words")) {
							/******************************友盟统计******************************/
							Map<String, String> map_magic = new HashMap<String, String>();
							map_magic.put("Magic Words", "Magic Words");
							MobclickAgent.onEvent(SixCategorySubActivity.this, "Level2Page", map_magic);
						} else {
							/******************************友盟统计******************************/
							Map<String, String> map_book = new HashMap<String, String>();
							map_book.put("Book Reading", "Book Reading");
							MobclickAgent.onEvent(SixCategorySubActivity.this, "Level2Page", map_book);
						}
					}
					bundle.putString("type", type);
					break;
				// Happy Spelling logs its event before building the Intent; unlike case 3 it sends
				// no "one_title".
				case 4:
					/******************************友盟统计******************************/
					Map<String, String> map_Spell = new HashMap<String, String>();
					map_Spell.put("Happy Spelling", "Happy Spelling");
					MobclickAgent.onEvent(SixCategorySubActivity.this, "Level2Page", map_Spell);

					intent.setClass(SixCategorySubActivity.this, CustomSpellPassActivity.class);
					bundle.putString("cid", list.get(index).getCid());
					bundle.putString("title", list.get(index).getTitle());
					bundle.putString("type", type);
					break;
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载网络数据并刷新适配器
	 */
	private void loadNetworkData() {

		RequestParams params = new RequestParams();
		// The same pid is used for the cache delete and each cached row, so this request and
		// readFromDatabase address the same rows.
		params.put("pid", pid); // 重新设置pid号，给第三页提供查询传递参数
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/cat/sub", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int _type, JSONObject jsonObject) {
				// Only result code 2001 with a body is handled; any other reply leaves the list
				// read from the cache on screen.
				if (_type == 2001 && jsonObject != null) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						int length = jsonArray.length();
						// The cache and list are wiped only when the server returns at least one
						// item; for example, 3 cached rows and an empty "data" array leave those 3
						// rows shown.
						if (length > 0) {
							DBHelper dbHelper = DBHelper.getInstance();
							SQLiteDatabase database = dbHelper.getWrite();
							// Removes every cached row for this pid before the new rows are
							// inserted one by one below.
							int log = database.delete("CatSubGet", " pid=? ", new String[] { String.valueOf(pid) });
							Log.i(TAG, "log:" + log);
							list.clear();
						}
						for (int index = 0; index < length; index++) {
							CatSub_Get item = new CatSub_Get();
							JSONObject jsonobj = jsonArray.getJSONObject(index);
							item.setPid(pid);
							// getString throws JSONException on a missing key, which ends the
							// loop; rows added before it stay in the list and the table, but the
							// adapter refresh below is skipped.
							item.setCid(jsonobj.getString("cid"));
							item.setTitle(jsonobj.getString("title"));
							item.setPic(jsonobj.getString("pic"));
							item.setType(jsonobj.getString("type"));
							item.setParent_id(jsonobj.getString("parent_id"));
							item.setLevel(jsonobj.getString("level"));
							item.setOrgan_id(jsonobj.getString("organ_id"));
							item.setOrder_num(jsonobj.getString("order_num"));
							item.setUpdated_at(jsonobj.getString("updated_at"));
							item.setDeleted_at(jsonobj.getString("deleted_at"));
							list.add(item);
							writeToDatabase(item);
						}
						// The adapter is told only when something was added; with zero items the
						// list was not cleared either.
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {

		// Checked on every resume, before super.onResume, so the page is always put in landscape.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		/******************************友盟统计******************************/
		MobclickAgent.onPageStart("Level2Page"); // 统计页面 "Level2Page"为页面名称，此处可自定义
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "Level2Page");
		CommonUtils.muteAudioFocus(this, true);
		ULog.i(TAG, "onResume", "-------onResume");
		startBackgroundMusics(); // 开始播放背景音乐
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ULog.i(TAG, "onDestroy", "-------onDestroy");
		// Runs after super.onDestroy; it also sets bg_two to null, which the background loader's
		// callback checks.
		releaseImageViews();
		// Pairs with addActivity in onCreate.
		AppManager.getAppManager().finishActivity(this);
		System.gc();
	}

	@Override
	protected void onPause() {

		super.onPause();
		/******************************友盟统计******************************/
		MobclickAgent.onPageEnd("Level2Page"); // （"页面名称"）
		MobclickAgent.onPause(this);
		stopBackgroundMusic(); // 暂停背景音乐
		ULog.i(TAG, "onPause", "-------onPause");
	}

	@Override
	protected void onStop() {

		super.onStop();
		ULog.i(TAG, "onPause", "-------onPause");
	}

	/**
	 * A method to control to play background music, include to get resource id from values object and transmit the parameter to {@link MusicService}
	 */
	private void startBackgroundMusics() {

		// When MyApplication.isSilence is set nothing is sent; otherwise the service gets type 1,
		// state 1 and this page's track.
		if (MyApplication.isSilence) {
		} else {
			Intent intent = new Intent(this, MusicService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("state", 1);
			bundle.putInt("temResId", R.raw.sound_bg_level2); // the parameter passed to service depends on every page.
			intent.putExtras(bundle);
			startService(intent);
		}
	}

	/**
	 * A method to control to stop background music, include to transmit the parameter to {@link MusicService}
	 */
	private void stopBackgroundMusic() {

		Intent intent = new Intent(this, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		// Differs from startBackgroundMusics only in state 2 and no track, and is sent even when
		// isSilence is set.
		bundle.putInt("state", 2);
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * Write the data of this page into a appointed SQLite.
	 * 
	 * @param item
	 * @return - Returns true if success, otherwise false.
	 */
	private boolean writeToDatabase(CatSub_Get item) {

		boolean res = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
		ContentValues contentValues = new ContentValues();
		contentValues.put("pid", item.getPid());
		contentValues.put("cid", item.getCid());
		contentValues.put("title", item.getTitle());
		contentValues.put("pic", item.getPic());
		contentValues.put("type", item.getType());
		contentValues.put("parent_id", item.getParent_id());
		contentValues.put("organ_id", item.getOrgan_id());
		contentValues.put("order_num", item.getOrder_num());
		contentValues.put("updated_at", item.getUpdated_at());
		contentValues.put("deleted_at", item.getDeleted_at());
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success; the caller ignores the result.
		long log = sqLiteDatabase.insert("CatSubGet", null, contentValues);
		res = (log > 0) ? true : false;
		// The database is closed after each insert and is fetched again through getWrite on the
		// next call.
		sqLiteDatabase.close();
		return res;
	}

	/**
	 * Read the data of this page from a appointed SQLite.
	 * 
	 * @param pid
	 * @return - Always false.
	 */
	private boolean readFromDatabase(String pid) {

		// Cleared first so a repeated call does not append duplicates.
		list.clear();
		boolean res = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReade();
		Cursor cursor = null;
		try {
			// Reads every column of each cached row for this pid, in the order the table returns
			// them.
			cursor = sqLiteDatabase.rawQuery("select * from CatSubGet WHERE pid=? ", new String[] { String.valueOf(pid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CatSub_Get item = new CatSub_Get();
					item.setPid(cursor.getString(cursor.getColumnIndex("pid")));
					item.setCid(cursor.getString(cursor.getColumnIndex("cid")));
					item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					item.setPic(cursor.getString(cursor.getColumnIndex("pic")));
					item.setType(cursor.getString(cursor.getColumnIndex("type")));
					item.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
					item.setLevel(cursor.getString(cursor.getColumnIndex("level")));
					item.setOrgan_id(cursor.getString(cursor.getColumnIndex("organ_id")));
					item.setOrder_num(cursor.getString(cursor.getColumnIndex("order_num")));
					item.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
					item.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
					list.add(item);
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed; rows read before it stay in the list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		sqLiteDatabase.close();
		// The adapter is refreshed even when nothing was read; res is never set, so false is
		// always returned.
		adapter.notifyDataSetChanged();
		return res;
	}

	private void releaseImageViews() {

		releaseImageView(img_picture);
		releaseImageView(img_return);
		// bg_two is set to null afterwards, so a background load finishing later skips setting it.
		bg_two.setBackgroundDrawable(null);
		bg_two = null;
	}

	private void releaseImageView(ImageView iv) {

		Drawable d = iv.getDrawable();
		if (d != null) {
			// Clearing the callback detaches the drawable from the view, so the drawable no longer
			// holds a reference to it.
			d.setCallback(null);
		}
		iv.setImageDrawable(null);
		iv.setBackgroundDrawable(null);
	}
}
