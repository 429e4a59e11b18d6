/*
 * Shows one category's books as pages of eight in a ViewPager, with left and right arrows, a back
 * button, a themed background and background music. Each time the screen resumes, cached rows for
 * the current uid and cid are read from SQLite into the shared list and the pages are built from
 * them. The server list for the same cid is then requested; a non-empty reply replaces those
 * cached rows, rebuilds the list and the pages, and sends a broadcast so pages refresh. Arrow
 * clicks, swipes and setArrow all share currPosition and pagerCount.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import cn.galvetor.mec.bean.BookListwithscore_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.fragment.CustomPassFragment;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPassActivity extends FragmentActivity implements View.OnClickListener{
	

	String TAG = "CustomPassActivity";
	
	/**
	 * Root view whose background is replaced by the themed level-3 image once it finishes loading.
	 */
	private View bg_three;
	
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private ViewPagerAdapter adapter;
	private ImageView imageLeft, imageRight;  //左右两对的切换图标
	/**
	 * Written both by swipes (onPageSelected) and by arrow clicks; setArrow reads it to decide
	 * which arrow shows.
	 */
	private int currPosition;  //当前页
	/**
	 * Set only in initFragmentData, so it stays 0 until the first non-empty list arrives, and both
	 * arrows stay hidden.
	 */
	private int pagerCount;   //总页数
	private ImageView back;   //返回键
	private TextView titleText;   //标题
	
	private String cid, type, title;
	private String one_title;   //二级标题

	/**
	 * Filled by readFromDatabase from the cache and by loadNetData from the server; each clears it
	 * before refilling.
	 */
	public List<BookListwithscore_Get> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Full-screen flag is set before setContentView so the layout is measured without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);   //设置全屏
		setContentView(R.layout.activity_custom_pass);
		bg_three = findViewById(R.id.bg_three);
		viewPager = (ViewPager) findViewById(R.id.viewPager_main);
		imageLeft = (ImageView) findViewById(R.id.imageLeft);
		imageRight = (ImageView) findViewById(R.id.imageRight);
		back = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(CommonUtils.setFontsChild(2));

		//设置主题
		if(MyApplication.themesPic_get!=null && !TextUtils.isEmpty(MyApplication.themesPic_get.getLevel3_bg())){
			// Only runs when a theme supplies a level-3 background. The image is cached on disk
			// but not in memory, and is compressed before use; load failures leave the layout's
			// own background.
			ImageUtils.getInstance().getmImageLoader().loadImage(
							CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getLevel3_bg()),
				new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false)
						.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build(),
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
					}
					
					// setBackground needs API 16, hence the annotation on this callback only.
					@TargetApi(16)
					@Override
					public void onLoadingComplete(String imageUri, View arg1,
												  Bitmap bitmap) {
						//背景内存优化
						bg_three.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(bitmap)));
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		}
		
		//接收二级主页传过来的参数
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; none of these four keys is checked for null
		// before use.
		cid = bundle.getString("cid");
		type = bundle.getString("type");
		title = bundle.getString("title");
		one_title = bundle.getString("one_title");
		
		titleText.setText(title);
		
		// The same fragments list is handed to the adapter below, so initFragmentData edits it in
		// place and then calls notifyDataSetChanged.
		list = new ArrayList<BookListwithscore_Get>();
		fragments = new ArrayList<Fragment>();
		
		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);
		back.setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the shared position in step with finger swipes so the arrows match the
				// visible page.
				currPosition = position;
				setArrow();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		//初始化适配器
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume: music first, then the cached rows are shown at once, then a
		// network refresh may replace them.
		CommonUtils.muteAudioFocus(this, true);
		MobclickAgent.onResume(this);
		startBackgroundMusics();
		readFromDatabase(cid);
		loadNetData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Music is stopped on every pause, whether or not it was started.
		stopBackgroundMusic();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Plays the back sound before closing this screen.
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			finish();
			break;
		case R.id.imageLeft:
			//当前页大于0才可以往左滑动
			if(currPosition>0){
				currPosition--;
				setArrow();
				viewPager.setCurrentItem(currPosition);
			}
			break;
		case R.id.imageRight:
			//当前页小于总页数-1
			if(currPosition<pagerCount-1){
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
		// Requests the server list for this cid. Only status 2001 is handled; other statuses and
		// an empty data array leave the list and cache as they are. On success the cached rows for
		// this uid and cid are deleted, then each item is rebuilt with indexs set to its position
		// in the reply. If an item lacks a field, getString throws, the loop stops and
		// writeToDatabase is not reached, so those cached rows stay deleted.
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		HttpUtils.getInstance().serverHttpCallBack(CustomPassActivity.this, 1, "/v1/book/listwithscore", params, new HttpCallBack() {
				
				@Override
				public void onHttpCallBack(int status, JSONObject result) {
					if(status == 2001){
						try {
							JSONArray jsonArray = result.getJSONArray("data");
							int len = jsonArray.length();
							if(len>0){
								list.clear();
								DBHelper ha = DBHelper.getInstance();
								SQLiteDatabase d = ha.getWrite();
								d.delete("BookListWithScoreGet", " uid=? and local_cid=? ", new String[]{String.valueOf(MyApplication.uid),
										String.valueOf(cid)});
								d.close();
								for(int i= 0;i<len;i++){
									JSONObject item = jsonArray.getJSONObject(i);
									BookListwithscore_Get downloadObt = new BookListwithscore_Get();
									downloadObt.setUid(MyApplication.uid);
									downloadObt.setLocal_cid(cid);
									downloadObt.setIndexs(i);
									downloadObt.setBookid(item.getString("bookid"));
									downloadObt.setCid(item.getString("cid"));
									downloadObt.setCost(item.getString("cost"));
									downloadObt.setIos_order_id(item.getString("ios_order_id"));
									downloadObt.setIs_locked(item.getString("is_locked"));
									downloadObt.setPic(item.getString("pic"));
									downloadObt.setScores(item.getString("scores"));
									downloadObt.setStars(item.getString("stars"));
									downloadObt.setTitle(item.getString("title"));
									list.add(downloadObt);
								}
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
	 * 开启背景音乐
	 */
	private void startBackgroundMusics(){
		// Skipped entirely when the app is in silent mode; state 1 with a resource id asks
		// MusicService to play that track.
		if(!MyApplication.isSilence)
		{
			Intent intent = new Intent(this, MusicService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("state", 1);
			bundle.putInt("temResId", R.raw.sound_bg_level3);
			intent.putExtras(bundle);
			startService(intent);
		}
	}
	
	/**
	 * 停止背景音乐
	 */
	private void stopBackgroundMusic(){
		// State 2 without a resource id asks MusicService to stop; sent regardless of isSilence.
		Intent intent = new Intent(this, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("state", 2);
		intent.putExtras(bundle);
		startService(intent);
	}
	
	/**
	 * 将列表数据写入数据库
	 */
	
	private void writeToDatabase(){
		// Inserts each list row with its own open and close of a writable database. The insert
		// result is not checked, and the pages are refreshed once, after the last row; with an
		// empty list nothing is notified.
		for(int i= 0;i<list.size();i++){
			BookListwithscore_Get scoreGet = list.get(i);
			DBHelper ha = DBHelper.getInstance();
			SQLiteDatabase d = ha.getWrite();
			ContentValues v = new ContentValues();
			v.put("uid", scoreGet.getUid());
			v.put("local_cid", scoreGet.getLocal_cid());
			v.put("indexs", scoreGet.getIndexs());
			v.put("bookid", scoreGet.getBookid());
			v.put("cid", scoreGet.getCid());
			v.put("cost", scoreGet.getCost());
			v.put("ios_order_id", scoreGet.getIos_order_id());
			v.put("is_locked", scoreGet.getIs_locked());
			v.put("pic", scoreGet.getPic());
			v.put("scores", scoreGet.getScores());
			v.put("stars", scoreGet.getStars());
			v.put("title", scoreGet.getTitle());
			long flag = d.insert("BookListWithScoreGet", null, v);
			if(flag>0){
			}
			d.close();
			if(i+1==list.size()){
				//写入数据库完成
				notifyFragmentNetDataChanged();
			}
		}
	}
	
	/**
	 * Inserts one row and refreshes the pages only when insert returns a positive row id; that
	 * result is also returned.
	 */
	private boolean writeToDatabases(BookListwithscore_Get scoreGet){
		DBHelper ha = DBHelper.getInstance();
		SQLiteDatabase d = ha.getWrite();
		ContentValues v = new ContentValues();
		v.put("uid", scoreGet.getUid());
		v.put("local_cid", scoreGet.getLocal_cid());
		v.put("indexs", scoreGet.getIndexs());
		v.put("bookid", scoreGet.getBookid());
		v.put("cid", scoreGet.getCid());
		v.put("cost", scoreGet.getCost());
		v.put("ios_order_id", scoreGet.getIos_order_id());
		v.put("is_locked", scoreGet.getIs_locked());
		v.put("pic", scoreGet.getPic());
		v.put("scores", scoreGet.getScores());
		v.put("stars", scoreGet.getStars());
		v.put("title", scoreGet.getTitle());
		boolean return_flag = false;
		long flag = d.insert("BookListWithScoreGet", null, v);
		if (flag>0) {
			return_flag = true;
		}
		d.close();
		if (return_flag) {
			//写入数据库完成
			notifyFragmentNetDataChanged();
		}
		return return_flag;
	}
	
	/**
	 * 读取数据
	 * @param cid 
	 * @return
	 */
	private boolean readFromDatabase(String cid){
		// Rebuilds the list from cached rows for the current uid and this cid, appending them in
		// cursor order. Query errors are printed and whatever was read so far is kept; the cursor
		// is closed in finally. The pages are rebuilt afterwards even when nothing was found.
		// re_flag is never set to true here.
		list.clear();
		boolean re_flag = false;
		DBHelper ha = DBHelper.getInstance();
		SQLiteDatabase d = ha.getReade();
		Cursor cur = null;
		try{
			cur = d.rawQuery("select * from BookListWithScoreGet WHERE uid=? and local_cid=? " , new String[]{String.valueOf(MyApplication.uid), String.valueOf(cid)});
			if(cur!=null){
				while(cur.moveToNext()){
					BookListwithscore_Get scoreGet = new BookListwithscore_Get();
					scoreGet.setUid(cur.getString(cur.getColumnIndex("uid")));
					scoreGet.setLocal_cid(cur.getString(cur.getColumnIndex("local_cid")));
					scoreGet.setIndexs(cur.getInt(cur.getColumnIndex("indexs")));
					scoreGet.setBookid(cur.getString(cur.getColumnIndex("bookid")));
					scoreGet.setCid(cur.getString(cur.getColumnIndex("cid")));
					scoreGet.setCost(cur.getString(cur.getColumnIndex("cost")));
					scoreGet.setIos_order_id(cur.getString(cur.getColumnIndex("ios_order_id")));
					scoreGet.setIs_locked(cur.getString(cur.getColumnIndex("is_locked")));
					scoreGet.setPic(cur.getString(cur.getColumnIndex("pic")));
					scoreGet.setScores(cur.getString(cur.getColumnIndex("scores")));
					scoreGet.setStars(cur.getString(cur.getColumnIndex("stars")));
					scoreGet.setTitle(cur.getString(cur.getColumnIndex("title")));
					list.add(scoreGet);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
		d.close();
		initFragmentData();
		return re_flag;
	}
	
	
	/**
	 * 设置Fragment数据
	 */
	private void initFragmentData(){
		// Page count is the list size divided by 8, rounded up: 19 items give (19+7)/8 = 3 pages.
		// Pages are rebuilt only when that count changes, so an empty list or an unchanged count
		// keeps the existing fragments.
		if((list.size()>0) && ((list.size()+7)/8 != fragments.size())){
			fragments.clear();
			int count = 0;
			// Full pages first: 19/8 = 2 pages with index 0 and 1. Each page gets only its index,
			// type, cid and the second-level title, not the list items.
			for(int i=0; i<list.size()/8; i++){
				CustomPassFragment pagerFragment = new CustomPassFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", i);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				bundle.putString("title", one_title);
				pagerFragment.setArguments(bundle);
				fragments.add(pagerFragment);
				count++;
			}
			// The remainder page, e.g. 19 % 8 = 3 items, takes the next index, 2.
			if(list.size()%8>0){
				CustomPassFragment pagerFragment = new CustomPassFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", count);
				bundle.putString("type", type);
				bundle.putString("cid", cid);
				bundle.putString("title", one_title);
				pagerFragment.setArguments(bundle);
				fragments.add(pagerFragment);
			}
			adapter.notifyDataSetChanged();
			// pagerCount is updated only after the adapter is notified, so the arrows reflect the
			// new page total.
			pagerCount = fragments.size();
			setArrow();
		}
	}
	
	/**
	 * 设置箭头状态
	 */
	private void setArrow(){
		// Right arrow hides on the last page: with 3 pages and currPosition 2 it is hidden while
		// the left arrow shows.
		if((pagerCount == 0) || (pagerCount == currPosition + 1)){
			imageRight.setVisibility(View.INVISIBLE);
		}else {
			imageRight.setVisibility(View.VISIBLE);
		}
		if((pagerCount == 0) || (currPosition == 0)){
			imageLeft.setVisibility(View.INVISIBLE);
		}else{
			imageLeft.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 网络数据通知各个Fragment进行UI更新
	 */
	private void notifyFragmentNetDataChanged(){
		// initFragmentData creates fragments only when the page count changes, so this broadcast
		// with notifyId -2 tells existing pages that new data is in the database.
		initFragmentData();
		Intent intentRes = new Intent();
		intentRes.setAction("android.intent.action.MY_RECEIVER");
		intentRes.putExtra("notifyId", -2);  //通知ID (!!!异步通知)
		// Logs the broadcast under this screen's TAG.
		ULog.i(TAG, "notifyFragmentNetDataChanged", "notifyId:-2");
		sendBroadcast(intentRes);
	}
	
}
