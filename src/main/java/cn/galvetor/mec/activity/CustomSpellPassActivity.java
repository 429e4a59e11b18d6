/*
 * Shows the words of a spelling level as swipeable pages of up to eight entries, with left and
 * right arrow buttons for paging. On each resume it first loads the locally stored
 * WordsListWithStatus rows for the current user and cid and builds pages from them. It then asks
 * the server for the same list, and a 2001 reply replaces those rows, rebuilds the pages if their
 * count changed and broadcasts notifyId -2. The list, fragments, currPosition and pagerCount
 * fields carry state between these steps. cid, type and title come from the launching intent in
 * onCreate, which must run before onResume uses them.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.ViewPagerAdapter;
import cn.galvetor.mec.bean.WordsListWithStatus_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.fragment.CustomSpellPassFragment;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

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

/**
 * 
 * 拼写关卡分页界面
 *
 */
public class CustomSpellPassActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Log tag used when the refresh broadcast is sent.
	 */
	String TAG = "CustomMoviePassActivity";
	
	private View bg_three;
	private ViewPager viewPager;
	private ImageView back,imageLeft,imageRight;
	private TextView titleText;
	private List<Fragment> fragments;
	private ViewPagerAdapter adapter;
	private List<WordsListWithStatus_Get> list;
	/**
	 * currPosition is the page on screen, kept current by swipes and arrow clicks; pagerCount
	 * stays 0 until initFragmentData builds pages, and 0 hides both arrows.
	 */
	private int currPosition,pagerCount;
	private SoundPool soundPool;
	/**
	 * cid keys both the local rows and the server request; type and cid are passed to every page
	 * fragment.
	 */
	private String cid,type,title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_custom_movie_pass);
		bg_three=findViewById(R.id.bg_three);
		viewPager=(ViewPager)findViewById(R.id.viewPager_main);
		back=(ImageView)findViewById(R.id.back);
		imageLeft=(ImageView)findViewById(R.id.imageLeft);
		imageRight=(ImageView)findViewById(R.id.imageRight);
		titleText=(TextView)findViewById(R.id.title);
		titleText.setTypeface(CommonUtils.setFontsChild(2));
		
		back.setOnClickListener(this);
		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);
		//加载第三层背景图
		if(MyApplication.themesPic_get!=null&&!TextUtils.isEmpty(MyApplication.themesPic_get.getLevel3_bg())){
			// Loads asynchronously, caches on disk only and decodes as RGB_565 to halve memory per
			// pixel; without a theme path or on failure the layout's own background stays.
			ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(
					MyApplication.themesPic_get.getLevel3_bg()), new DisplayImageOptions.Builder()
							.cacheInMemory(false).cacheOnDisk(true).considerExifParams(false) 
							.imageScaleType(ImageScaleType.EXACTLY) 
							.bitmapConfig(Bitmap.Config.RGB_565)  
							.build(), new ImageLoadingListener() {  
						@Override  
						public void onLoadingStarted(String imageUri, View view) {  
						}  

						@Override  
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
						}  

						// setBackground(Drawable) exists only from API 16.
						@TargetApi(16)
						@Override  
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
							bg_three.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
						}  

						@Override  
						public void onLoadingCancelled(String imageUri, View view) {  

						}  
					});
		}
		// The launcher must supply extras; without them bundle is null and reading cid throws.
		Bundle bundle=getIntent().getExtras();
		cid=bundle.getString("cid");
		type=bundle.getString("type");
		title=bundle.getString("title");
		titleText.setText(title);
		
		list=new ArrayList<WordsListWithStatus_Get>();
		fragments=new ArrayList<Fragment>();
		// The adapter holds this same list instance, so initFragmentData refills it in place and
		// then notifies the adapter.
		adapter=new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes update currPosition so the arrow buttons step from the page actually
				// shown.
				currPosition=position;
				setArrow();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	//根据当前页显示或隐藏左右箭头
	private void setArrow(){
		//不显示向右的箭头
		if(pagerCount==0||pagerCount==(currPosition+1)){
			// Example: with 3 pages, position 2 gives 3 == 2+1 and hides the right arrow; position
			// 0 hides the left one.
			imageRight.setVisibility(View.INVISIBLE);
		}else{
			imageRight.setVisibility(View.VISIBLE);
		}
		//不显示向左的箭头
		if(pagerCount==0||currPosition==0){
			imageLeft.setVisibility(View.INVISIBLE);
		}else{
			imageLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 播放返回音效
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			finish();
			break;
		case R.id.imageLeft:
			// At the first page a toast is shown instead of moving below 0.
			if(currPosition<=0){
				ToastUtils.showToast(CustomSpellPassActivity.this, "已经是第一页！");
				return;
			}
			currPosition--;
			setArrow();
			
			// Moving the pager also fires onPageSelected, which sets the same position and
			// refreshes the arrows again.
			viewPager.setCurrentItem(currPosition);
			break;
		case R.id.imageRight:
			// With pagerCount 0 the limit is -1, so any click here only shows the toast.
			if(currPosition>=pagerCount-1){
				ToastUtils.showToast(CustomSpellPassActivity.this, "已经是最后一页！");
				return;
			}
			currPosition++;
			setArrow();
			
			viewPager.setCurrentItem(currPosition);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求数据
	 */
	private void loadNetData() {
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		// Posts cid to the word-list endpoint; only result code 2001 is handled, other codes leave
		// the list and table as they were.
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/words/listwithstatus", params, new HttpCallBack() {

			@Override
			public void onHttpCallBack(int resultCode, JSONObject response) {
				if (resultCode == 2001) {
					try {
						JSONArray jsonArray=response.getJSONArray("data");
						WordsListWithStatus_Get mmodel=null;
						int size=jsonArray.length();
						if(size>0){
							// The list and table are replaced only when at least one row arrives,
							// so an empty reply keeps the cached data.
							list.clear();
							//先删除本地旧数据
							DBHelper dbHelper= DBHelper.getInstance();
							SQLiteDatabase db = dbHelper.getWrite();
							// Removes this user's rows for the cid first so reinserting the full
							// list does not duplicate them.
							db.delete("WordsListWithStatus"," uid=? and local_cid=? ", new String[]{String.valueOf(MyApplication.uid), 
									String.valueOf(cid)});
							for (int i = 0; i < size; i++) {
								JSONObject object=jsonArray.getJSONObject(i);
								mmodel=new WordsListWithStatus_Get();
								//对于新增字段自定义赋值
								mmodel.setIndexs(i);
								mmodel.setLocal_cid(cid);
								// A missing key throws JSONException, which ends the loop after
								// the delete, leaves the list partly filled and skips
								// writeToDatabase.
								mmodel.setCid(object.getString("cid"));
								mmodel.setCost(object.getString("cost"));
								mmodel.setIos_order_id(object.getString("ios_order_id"));
								mmodel.setIs_locked(object.getString("is_locked"));
								mmodel.setPic(object.getString("pic"));
								mmodel.setStars(object.getString("stars"));
								mmodel.setTitle(object.getString("title"));
								mmodel.setWordsid(object.getString("wordsid"));
								list.add(mmodel);
							}
							//插入数据库
							writeToDatabase();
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
		// Removes this activity from the AppManager registry it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//处理音频焦点
		CommonUtils.muteAudioFocus(this, true);
		MobclickAgent.onResume(this);
		//打开背景音乐
		startBackgroundMusics();
		//先缓存一份当前关卡的集合。接着从服务器下载最新的集合，更新本地，如果更新完成就发送广播通知所有的fragment重新加载数据库的数据
		readFromDatabase(cid);
		// Runs after the local read so cached pages show at once and the server result replaces
		// them later.
		loadNetData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		//关闭背景音乐
		stopBackgroundMusic();
	}
	
	/** 打开背景音乐 */
	private void startBackgroundMusics(){
		//背景音乐没有静音时打开
		if(!MyApplication.isSilence){
			//打开背景音乐
			Intent intent = new Intent(this, MusicService.class);
			Bundle bundle = new Bundle();
			// type 1 with state 1 starts the track given as temResId; stopBackgroundMusic sends
			// state 2.
			bundle.putInt("type", 1);
			bundle.putInt("state", 1);
			//当前播放的背景音乐
			bundle.putInt("temResId", R.raw.sound_bg_level3);
			intent.putExtras(bundle);
			startService(intent);
		}
	}
	/** 关闭背景音乐 */
	private void stopBackgroundMusic(){
		//关闭背景音乐
		Intent intent = new Intent(this, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("state", 2);
		intent.putExtras(bundle);
		// Sent even when music is silenced, so a stop request goes out on every pause.
		startService(intent);
	}
	/** 插入数据库*/
	private void writeToDatabase() {
		WordsListWithStatus_Get model;
		// Each row gets its own writable database, closed after the insert; only the last row
		// triggers the refresh, so an empty list inserts nothing and notifies nothing.
		for (int i = 0; i < list.size(); i++) {
			model=list.get(i);
			DBHelper dbHelper = DBHelper.getInstance();
			SQLiteDatabase db = dbHelper.getWrite();
			ContentValues values = new ContentValues();
				values.put("uid", MyApplication.uid);
				values.put("local_cid", model.getLocal_cid());
				values.put("indexs", model.getIndexs());
				values.put("cid", model.getCid());
				values.put("cost", model.getCost());
				values.put("ios_order_id", model.getIos_order_id());
				values.put("is_locked", model.getIs_locked());
				values.put("pic", model.getPic());
				values.put("stars", model.getStars());
				values.put("title", model.getTitle());
				values.put("wordsid", model.getWordsid());
			// The returned row id is not checked here, so the refresh still follows a failed
			// insert.
			db.insert("WordsListWithStatus", null, values);
			db.close();
			//插入完成，更新ui
			if((i+1)==list.size())
				notifyFragmentNetDataChanged();
		}
	}
	/** 插入一份数据库*/
	private boolean writeToDatabases(WordsListWithStatus_Get model) {
		// Inserts a single row and reports success only when the returned row id is positive; the
		// refresh follows only a success.
		boolean isSuccess = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWrite();
		ContentValues values = new ContentValues();
			values.put("uid", MyApplication.uid);
			values.put("local_cid", model.getLocal_cid());
			values.put("indexs", model.getIndexs());
			values.put("cid", model.getCid());
			values.put("cost", model.getCost());
			values.put("ios_order_id", model.getIos_order_id());
			values.put("is_locked", model.getIs_locked());
			values.put("pic", model.getPic());
			values.put("stars", model.getStars());
			values.put("title", model.getTitle());
			values.put("wordsid", model.getWordsid());
		long id = db.insert("WordsListWithStatus", null, values);
		if (id > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		db.close();
		//插入完成，更新ui
		if(isSuccess)
			notifyFragmentNetDataChanged();
		return isSuccess;
	}
	/** 查询数据库 */
	private boolean readFromDatabase(String cid) {
		// Clearing first means a failed query leaves the list empty, and initFragmentData then
		// keeps the existing pages.
		list.clear();
		boolean isSuccess = false;
		DBHelper dBHelper = DBHelper.getInstance();
		SQLiteDatabase db = dBHelper.getReade();
		Cursor cursor = null;
		try {
			String sql = "select * from WordsListWithStatus WHERE uid=? " +
					"and local_cid=? ";
			// No ORDER BY, so rows arrive in whatever order SQLite returns them.
			cursor = db.rawQuery(sql, new String[] {String.valueOf(MyApplication.uid), String.valueOf(cid) });
			WordsListWithStatus_Get mmodel=null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mmodel=new WordsListWithStatus_Get();
					mmodel.setUid(MyApplication.uid);
					mmodel.setLocal_cid(cursor.getString(cursor.getColumnIndex("local_cid")));
					mmodel.setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
					mmodel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
					mmodel.setCost(cursor.getString(cursor.getColumnIndex("cost")));
					mmodel.setIos_order_id(cursor.getString(cursor.getColumnIndex("ios_order_id")));
					mmodel.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
					mmodel.setPic(cursor.getString(cursor.getColumnIndex("pic")));
					mmodel.setStars(cursor.getString(cursor.getColumnIndex("stars")));
					mmodel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					mmodel.setWordsid(cursor.getString(cursor.getColumnIndex("wordsid")));
					list.add(mmodel);
				}
			}
		} catch (Exception e) {
			// Rows read before the exception stay in the list and are still paged.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
		// Builds pages from the cached rows before any server reply arrives.
		initFragmentData();
		return isSuccess;
	}

	/** 初始化adapter数组*/
	private void initFragmentData() {
		// Pages are rebuilt only when there are rows and the page count they need differs from the
		// current page count. An empty list leaves the existing pages in place.
		if(list.size()>0&&(list.size()+7)/8!=fragments.size()){
			fragments.clear();
			int index=0;
			// Example: 19 rows give 19/8 = 2 full pages with indexes 0 and 1, and the remainder 3
			// adds page 2, matching (19+7)/8 = 3.
			for (int i = 0; i < list.size()/8; i++) {
				CustomSpellPassFragment fragment=new CustomSpellPassFragment();
				Bundle bundle=new Bundle();
				// Each page gets its page number, type and cid as arguments.
				bundle.putInt("index", i);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				index++;
			}
			//有余数的情况下再多加个页面
			if(list.size()%8>0){
				CustomSpellPassFragment fragment=new CustomSpellPassFragment();
				Bundle bundle=new Bundle();
				// index counts the full pages, so the remainder page takes the next number.
				bundle.putInt("index", index);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
			adapter.notifyDataSetChanged();
			// pagerCount changes only when pages are rebuilt; currPosition is not reset here.
			pagerCount=fragments.size();
			setArrow();
		}
	}
	
	/** 通知fragment刷新数据*/
	private void notifyFragmentNetDataChanged(){
		//再次初始化一次数据
		initFragmentData();
		//最后通知更新ui
		Intent intent=new Intent();
		//设置Action,为了让系统能找到响应的Receiver
    	intent.setAction("android.intent.action.MY_RECEIVER");
    	// Receivers registered for this action get notifyId -2; sendBroadcast delivers it
    	// system-wide, not just inside this activity.
    	intent.putExtra("notifyId", -2);
    	ULog.i(TAG, "notifyFragmentNetDataChanged", "notifyId:-2");
    	//发送广播
    	sendBroadcast(intent);
	}
}
