/*
 * Shows the current user's list of created books, using a local SQLite table as a cache in front
 * of a network request. On creation the list is first filled from the BookMybook table. Then
 * "/v2/book/mybook" is requested, and on status 2001 with a non-empty data array both the list and
 * the table are rebuilt from the response. The shared list field is the adapter's backing data, so
 * every change to it is followed by notifyDataSetChanged. Analytics page events are paired in
 * onResume and onPause.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.MyCzListViewAdapter;
import cn.galvetor.mec.bean.BookMyCZ_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChuangZuoActivity extends Activity {
	private ImageView back;
	private TextView title;
	private LinearLayout vbook_bg;
	private ListView listView;
	/**
	 * The adapter is built around this exact instance, so both loaders must mutate it in place
	 * rather than replace it, or the ListView would stop seeing updates.
	 */
	private List<BookMyCZ_Get> list = new ArrayList<BookMyCZ_Get>();
	private MyCzListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_my_chuang_zuo);
		// initView must run first: readFromDatabase and the network callback both call
		// adapter.notifyDataSetChanged, which would throw a NullPointerException while adapter is
		// still null.
		initView();
		readFromDatabase();
		loadNetData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCreatPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCreatPage");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "MyCreatPage");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the back sound before finishing the activity.
				SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(CommonUtils.setFontsChild(3));
		title.setText(MyApplication.basicInfos.getNickname() + "的创作库");
		vbook_bg = (LinearLayout) findViewById(R.id.vbook_bg);
		// The themed background is loaded only when a theme exists and its background path is
		// non-empty; otherwise the layout's own background stays.
		if (MyApplication.themesPic_get != null && !TextUtils.isEmpty(MyApplication.themesPic_get.getVbook_bg())) {
			// The options skip the memory cache but keep the disk cache, and decode to RGB_565,
			// which uses 2 bytes per pixel instead of 4.
			ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getVbook_bg()),
					new DisplayImageOptions.Builder()
							.cacheInMemory(false)
							.cacheOnDisk(true)
							.considerExifParams(false)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {

						}

						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// setBackground exists from API 16, which the TargetApi annotation
							// marks. The loaded bitmap is passed through BitmapCompressUtil.comp
							// before it is wrapped as a drawable.
							vbook_bg.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(bitmap)));
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyCzListViewAdapter(MyChuangZuoActivity.this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only when the adapter actually holds one.
		if (adapter != null && adapter.receiver != null)
			this.unregisterReceiver(adapter.receiver);
	}

	/**
	 * 加载网络数据
	 */
	private void loadNetData() {
		RequestParams params = new RequestParams();
		HttpUtils.getInstance().serverHttpCallBack(this,
				1, "/v2/book/mybook", params,
				new HttpCallBack() {
					@Override
					public void onHttpCallBack(int status, JSONObject result) {
						// Any status other than 2001 leaves the cached rows on screen untouched.
						if (status == 2001) {
							try {
								JSONArray jsonArray = result
										.getJSONArray("data");
								int count = jsonArray.length();
								// An empty data array also keeps the cached list and table as they
								// are, so a reply with zero books does not clear the screen.
								if (count > 0) {
									list.clear();
									// 清除原来数据
									DBHelper dbHelper = DBHelper.getInstance();
									SQLiteDatabase db = dbHelper.getWrite();
									// A null where clause deletes every row, so the table is
									// emptied before the fresh items are inserted.
									db.delete("BookMybook", null, null);
									db.close();
									
									// Each item is appended to the list and inserted as its own
									// row. If a key is missing, getInt or getString throws, the
									// loop stops, and the list and table keep only the items
									// parsed so far. notifyDataSetChanged is then skipped.
									for (int i = 0; i < count; i++) {
										JSONObject later = jsonArray
												.getJSONObject(i);
										BookMyCZ_Get bookMyCZ_Get = new BookMyCZ_Get();
										bookMyCZ_Get.setUbid(later.getInt("ubid"));
										bookMyCZ_Get.setUid(later.getInt("uid"));
										bookMyCZ_Get.setBookid(later.getInt("bookid"));
										bookMyCZ_Get.setCid(later.getInt("cid"));
										bookMyCZ_Get.setPcid(later.getInt("pcid"));
										bookMyCZ_Get.setUpdated_at(later.getInt("updated_at"));
										bookMyCZ_Get.setPic(later.getString("pic"));
										bookMyCZ_Get.setTitle(later.getString("title"));
										bookMyCZ_Get.setScores(later.getInt("scores"));
										bookMyCZ_Get.setRank(later.getInt("rank"));
										list.add(bookMyCZ_Get);
										writeToDatabaseVbook(bookMyCZ_Get);
									}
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
	 * 将书写入数据库
	 */
	private boolean writeToDatabaseVbook(BookMyCZ_Get bookMyCZ_Get) {
		// Opens its own writable handle for each row and closes it afterwards, so a response of n
		// books opens the database n times.
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWrite();
		int state = 0;
		ContentValues values = new ContentValues();
		values.put("ubid", bookMyCZ_Get.getUbid());
		values.put("uid", bookMyCZ_Get.getUid());
		values.put("bookid", bookMyCZ_Get.getBookid());
		values.put("cid", bookMyCZ_Get.getCid());
		values.put("pcid", bookMyCZ_Get.getPcid());
		values.put("updated_at", bookMyCZ_Get.getUpdated_at());
		values.put("pic", bookMyCZ_Get.getPic());
		values.put("title", bookMyCZ_Get.getTitle());
		values.put("scores", bookMyCZ_Get.getScores());
		values.put("rank", bookMyCZ_Get.getRank());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id
		// counts as success.
		if (db.insert("BookMybook", null, values) > 0) {
			state = 1;
		}
		db.close();
		return state == 1;
	}

	/**
	 * 从数据库中读数据
	 */
	private boolean readFromDatabase() {
		boolean result = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReade();
		Cursor cursor = null;
		try {
			// Reads every cached row in table order and appends it to the list, so on startup the
			// screen shows the last saved server result before the network reply arrives.
			String sql = "select * from BookMybook";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BookMyCZ_Get bookMyCZ_Get = new BookMyCZ_Get();
					// getColumnIndex returns -1 for a missing column, and getInt(-1) throws. The
					// catch below then keeps whatever rows were read before the failure.
					bookMyCZ_Get.setUbid(cursor.getInt(cursor.getColumnIndex("ubid")));
					bookMyCZ_Get.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
					bookMyCZ_Get.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
					bookMyCZ_Get.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
					bookMyCZ_Get.setPcid(cursor.getInt(cursor.getColumnIndex("pcid")));
					bookMyCZ_Get.setUpdated_at(cursor.getInt(cursor.getColumnIndex("updated_at")));
					bookMyCZ_Get.setPic(cursor.getString(cursor.getColumnIndex("pic")));
					bookMyCZ_Get.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					bookMyCZ_Get.setScores(cursor.getInt(cursor.getColumnIndex("scores")));
					bookMyCZ_Get.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
					list.add(bookMyCZ_Get);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
		// The adapter is refreshed only when the list holds rows.
		if (list.size() > 0) {
			adapter.notifyDataSetChanged();
		}
		return result;
	}
}
