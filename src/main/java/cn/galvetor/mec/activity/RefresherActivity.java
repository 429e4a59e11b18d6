/*
 * Runs a landscape review screen that shows words as a card stack, grouped under keys, with one
 * side button per key plus a first RANDOM button that picks a group at random. On start it shows a
 * waiting dialog and loads the cached words from the BookMyReviewGet table. It then requests the
 * review set: on status 1000 the cached groups are shown, and on status 2001 the table is
 * rewritten with the server's words and each word's audio and image go to a download service,
 * gated by the app's 4G flags. A broadcast receiver follows download progress and stores a count
 * in shared preferences once every started download has finished, so later visits skip the
 * downloads; it also closes the waiting dialog when the last parsed word arrives. Groups are
 * single-entry maps in lists whose order matches listStart, where entry 0 is "RANDOM", so button i
 * shows group i - 1.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.CardsDataAdapter;
import cn.galvetor.mec.bean.BookMyreview_Get_A;
import cn.galvetor.mec.cardhelper.cardstack.CardStack;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.dialog.CustomWaitingDialogRefresh;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.GuessDensityUtil;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复习
 *
 */
public class RefresherActivity extends Activity {
	ScrollView listRefresher;
	LinearLayout viewGroup;
	TextView content;
	ImageView back;
	Button[] button;
	/**
	 * One button per entry of listStart, at the same index: entry 0 draws a random group and entry
	 * i shows group i - 1 of listFirstpx.
	 */
	Button[] buttonFirst;
	int size;
	int listDownSize;
	private CardsDataAdapter mCardAdapter;
	ImageView img;
	TextView txt;
	RelativeLayout text_img;
	LinearLayout.LayoutParams img_Params1;
	SoundPool soundPool;
	// Downloads {url, imgPath, key} that wait for the one 4G prompt, or 4G-off alert, on screen.
	private List<String[]> waiting4G = new ArrayList<String[]>();
	private CardStack mCardStack;
	RelativeLayout layout;
	private MyReceiver receiver;
	private List<Map<String, List<BookMyreview_Get_A>>> list = new ArrayList<>();
	/**
	 * Groups read from the database, one single-entry map per key, in the order the keys first
	 * appeared; a non-empty server response replaces it with its own groups.
	 */
	private List<Map<String, List<BookMyreview_Get_A>>> listFirst = new ArrayList<>();
	/**
	 * The groups actually offered, ordered like listStart's keys; status 1000 copies listFirst
	 * here, and status 2001 rebuilds it from modelquan.
	 */
	private List<Map<String, List<BookMyreview_Get_A>>> listFirstpx = new ArrayList<>();
	/**
	 * Server words by key, the source from which listFirstpx is rebuilt in key order.
	 */
	Map<String, List<BookMyreview_Get_A>> modelquan = new HashMap<>();
	/**
	 * Every row read from the database; the first adapter is built on this list.
	 */
	private List<BookMyreview_Get_A> modelA;
	/**
	 * Words of the group currently on the cards; its first word's audio is the one played.
	 */
	private List<BookMyreview_Get_A> modelAFirst;
	/**
	 * Every word parsed from the server across all keys; its size is the count stored once the
	 * whole set has downloaded.
	 */
	private List<BookMyreview_Get_A> modelANext = new ArrayList<>();
	// The download check's preference key: the keys of all those words, each followed by "|".
	private String downKey = "";
	// Keys of the words whose downloads were started and have not finished yet.
	private Set<String> downing = new HashSet<String>();
	private String key;
	private String[] strRight;
	/**
	 * "RANDOM" at index 0 and the key of group i at index i + 1, the offset every lookup below
	 * relies on.
	 */
	List listStart;
	/**
	 * The word parsed last from the server; the receiver only acts while it is non-null and lets
	 * this word's progress drive the dialog and cards.
	 */
	BookMyreview_Get_A bookMyreviewGetA;
	TextView nullTxt;
	int modelAFirstSize;
	/**
	 * Count read from preferences under downKey, or -1 when nothing was stored.
	 */
	int isDown;
	/**
	 * Distinct database keys in first-seen order; it is only ever appended to.
	 */
	List<String> arrayList = new ArrayList<>();
	/**
	 * Source of strRight on status 2001: each key is appended with a trailing "|", so keys A and B
	 * give "RANDOM|A|B|".
	 */
	String temStrRight = "RANDOM|";
	/**
	 * Null whenever no waiting dialog is up, so code that shows one must create it first.
	 */
	CustomWaitingDialogRefresh customWaitingDialog = null;

	/**
	 * Order matters here: the waiting dialog is shown first, the database groups are loaded before
	 * the adapter and the request, and initView must run before the back listener is set and
	 * before a response adds buttons to viewGroup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_refresher);
		//等待对话框
		if (customWaitingDialog == null) {
			customWaitingDialog = new CustomWaitingDialogRefresh(
					RefresherActivity.this, R.style.Dialog);
			// createDialog returns the dialog used from here on; its button leaves the screen, so
			// the wait can always be abandoned.
			customWaitingDialog = customWaitingDialog.createDialog(
					RefresherActivity.this,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							if (customWaitingDialog != null) {
								customWaitingDialog.dismiss();
								customWaitingDialog.cancel();
								customWaitingDialog = null;
							}

						}
					});

		}
		Log.i("RefresherActivity", "未下载完成！！！");
		customWaitingDialog.show();
		//从数据库中读取数据
		readFromDatabase();
		layout = (RelativeLayout) findViewById(R.id.layout);
		mCardStack = (CardStack) findViewById(R.id.container_anim);
		nullTxt = (TextView) findViewById(R.id.nullTxt);
		nullTxt.setTypeface(CommonUtils.setFontsChild(2));
		mCardStack.setContentResource(R.layout.card_content);
		mCardStack.setStackMargin(20);
		//适配器
		mCardAdapter = new CardsDataAdapter(this, modelA);
		initView();
		//接受到广播
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// MyReceiver handles broadcasts sent with this action, reading the word key and progress
		// they carry.
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);

		//从服务器读取复习单词
		initDataFirst();
		//返回
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
				finish();
			}
		});
	}

	//从数据库读取单词
	private boolean readFromDatabase() {
		// Reads every BookMyReviewGet row into modelA, then groups the rows by key into listFirst.
		// For example rows (A, cat), (B, dog), (A, ant) give arrayList [A, B] and listFirst [{A:
		// [cat, ant]}, {B: [dog]}].
		boolean isSuccess = false;
		modelA = new ArrayList<BookMyreview_Get_A>();
		modelA.clear();

		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
		Cursor cursor = null;
		try {
			// The cursor is closed in finally even if reading a column throws; the exception is
			// only printed, so modelA keeps the rows read so far.
			cursor = sqLiteDatabaseRead.rawQuery("select * from BookMyReviewGet", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BookMyreview_Get_A model = new BookMyreview_Get_A();

					model.setKey(cursor.getString(cursor.getColumnIndex("key")));
					model.setWordid(cursor.getString(cursor.getColumnIndex("wordid")));
					model.setWord(cursor.getString(cursor.getColumnIndex("word")));
					model.setImage(cursor.getString(cursor.getColumnIndex("image")));
					model.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
					Log.i("model.audio",""+model.getAudio());
					model.setStructs(cursor.getString(cursor.getColumnIndex("structs")));
					model.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
					model.setDeleted_at(cursor.getString(cursor.getColumnIndex("deleted_at")));
					modelA.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}



		for (int i = 0; i < modelA.size(); i++) {
			if (!arrayList.contains(modelA.get(i).getKey())) {
				arrayList.add(modelA.get(i).getKey());
			}

		}
		// One single-entry map per key, so listFirst.get(i) holds only arrayList.get(i), the
		// pairing the status 1000 path relies on through strRight.
		for (int i = 0; i < arrayList.size(); i++) {
			Map<String, List<BookMyreview_Get_A>> modelDb = new HashMap<String, List<BookMyreview_Get_A>>();
			List<BookMyreview_Get_A> mlist = new ArrayList<BookMyreview_Get_A>();
			for (int j = 0; j < modelA.size(); j++) {
				if (modelA.get(j).getKey().equals(arrayList.get(i))) {
					mlist.add(modelA.get(j));
				}
			}
			modelDb.put(arrayList.get(i).toString(), mlist);
			listFirst.add(modelDb);
		}
		// The readable handle is closed here even when the query failed, since the failure was
		// caught above.
		sqLiteDatabaseRead.close();
		return isSuccess;
	}


	//播放声音
	private void setSoundPoolPath(String path) {
		// Releases the previous pool first, so only the latest requested sound plays and its
		// resources are freed before a new pool is made.
		if (soundPool != null) {

			soundPool.release();
		}
		soundPool = null;
		// A fresh pool per sound with up to 16 streams on the music stream; the file plays once at
		// 0.8 volume on both channels when loading completes.
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(path, 1);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
											   int sampleId, int status) {
						soundPool.play(sampleId, (float) 0.8, (float) 0.8, 16, 0,
								1f);
					}
				});
	}

	//提交服务器获取数据
	private void initDataFirst() {
		// Branches on the callback status: 1000 falls back to the groups already read from the
		// database, 2001 replaces them with the server's, and any other status only logs.
		RequestParams params = new RequestParams();
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/book/myreview", params, new HttpCallBack() {
			@Override
			public void onHttpCallBack(int httpStatus, JSONObject bodyJson) {
				if (httpStatus == 1000) {

					Toast.makeText(RefresherActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					// "RANDOM" followed by every database key, so keys [A, B] give [RANDOM, A, B]
					// and group i sits at index i + 1.
					strRight = new String[listFirst.size() + 1];
					strRight[0] = "RANDOM";
					for (int i = 1; i <= listFirst.size(); i++) {
						strRight[i] = arrayList.get(i - 1).toString();
					}

					listStart = new ArrayList(Arrays.asList(strRight));
					listFirstpx.addAll(listFirst);

					//随机显示一个单词
					if (modelAFirst != null) {
						modelAFirst = new ArrayList<BookMyreview_Get_A>();
					}
					if (listFirst.size() > 0) {
						Log.i("listFirst", "" + String.valueOf(listFirst));
						modelAFirst = new ArrayList<BookMyreview_Get_A>();
						modelAFirst.addAll(listFirst.get(0).get(listStart.get(1)));

						Random random = new Random();

						Log.i("listFirstsize", "" + listFirst.size());
						// tag is in [0, size), and listStart.get(tag + 1) is that group's own key
						// because index 0 holds "RANDOM"; with two groups, tag 1 reads key B.
						int tag = random.nextInt(listFirst.size());
						Log.i("tag", "" + tag);

						if (modelAFirst != null) {
							modelAFirst = new ArrayList<BookMyreview_Get_A>();
						}
						Log.i("strRightsize", "" + listStart.size());
						modelAFirst.addAll(listFirst.get(tag).get(listStart.get(tag + 1)));
						Log.i("modelAFirst", "" + String.valueOf(modelAFirst));
						initFirst(modelAFirst);
						// The cached file name is the audio URL's part after the last "/", so
						// "a/b/cat.mp3" plays cacheAudio/cat.mp3.
						String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
						String fileName = modelAFirst.get(0).getAudio().substring(modelAFirst.get(0).getAudio().lastIndexOf("/") + 1);
						setSoundPoolPath(path + fileName);
						// The dialog is dismissed only while the activity is alive, but the field
						// is cleared either way so later code sees no dialog.
						if (customWaitingDialog != null) {
							if (!RefresherActivity.this.isFinishing()) {
								customWaitingDialog.dismiss();
								customWaitingDialog.cancel();
								customWaitingDialog = null;
							}
							customWaitingDialog = null;
						}
						initButtonFirst();
					} else {
						// With no cached words the stack is emptied and the empty-state text is
						// shown.
						mCardStack.resetNull();
						if (customWaitingDialog != null) {
							if (!RefresherActivity.this.isFinishing()) {
								customWaitingDialog.dismiss();
								customWaitingDialog.cancel();
								customWaitingDialog = null;
							}
							customWaitingDialog = null;
						}
						nullTxt.setVisibility(View.VISIBLE);
					}

				} else if (httpStatus == 2001) {

					try {
						// An empty data object means no words to review, shown with the same empty
						// state as the offline path.
						if ("{}".equals(bodyJson.getString("data"))) {
							mCardStack.resetNull();
							if (customWaitingDialog != null) {
								if (!RefresherActivity.this.isFinishing()) {
									customWaitingDialog.dismiss();
									customWaitingDialog.cancel();
									customWaitingDialog = null;
								}
								customWaitingDialog = null;
							}
							nullTxt.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Log.i("LOG:", bodyJson.toString());
						Log.i("LOG:", bodyJson.getString("data"));
						Log.i("LOG:", bodyJson.getJSONObject("data").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {

						// Only a non-empty data object is parsed; each of its keys maps to an
						// array of word objects.
						if (httpStatus == 2001 && !bodyJson.getString("data").equals("{}")) {
							JSONObject jsonObject_data = bodyJson
									.getJSONObject("data");
							Iterator it = jsonObject_data.keys();
							DBHelper dbHelper = DBHelper.getInstance();
							SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
							// The table is emptied before parsing and writeRightToDatabase refills
							// it below, so it ends holding just this response's words for the next
							// offline visit.
							sqLiteDatabase.delete("BookMyReviewGet", null, null);
							sqLiteDatabase.close();

							if (listFirst != null) {
								// listFirst is replaced rather than cleared, dropping the database
								// groups.
								listFirst = new ArrayList<Map<String, List<BookMyreview_Get_A>>>();
							}
							while (it.hasNext()) {
								Log.i("it.hasNext()", "" + it.hasNext());
								Map<String, List<BookMyreview_Get_A>> model = new HashMap<String, List<BookMyreview_Get_A>>();

								String key = String.valueOf(it.next());
								// The string grows as RANDOM|A| then RANDOM|A|B|, one key per
								// group in iteration order.
								temStrRight = temStrRight + key + "|";
								JSONArray jsonArray = jsonObject_data
										.getJSONArray(key);
								size = jsonArray.length();

								modelAFirst = new ArrayList<BookMyreview_Get_A>();

								for (int itemIndex = 0; itemIndex < jsonArray
										.length(); itemIndex++) {
									Log.i("RefresherActivity", key + ":" + jsonArray.get(itemIndex));
									JSONObject jsonObject_key = jsonArray.getJSONObject(itemIndex);
									bookMyreviewGetA = new BookMyreview_Get_A();
									bookMyreviewGetA.setKey(key);
									bookMyreviewGetA.setWordid(jsonObject_key.getString("wordid"));
									bookMyreviewGetA.setWord(jsonObject_key.getString("word"));
									bookMyreviewGetA.setImage(jsonObject_key.getString("image"));
									bookMyreviewGetA.setAudio(jsonObject_key.getString("audio"));
									bookMyreviewGetA.setStructs(jsonObject_key.getString("structs"));
									bookMyreviewGetA.setUpdated_at(jsonObject_key.getString("updated_at"));
									bookMyreviewGetA.setDeleted_at(jsonObject_key.getString("deleted_at"));
									bookMyreviewGetA.setLocal_img(bookMyreviewGetA.getImage() + "|");
									bookMyreviewGetA.setLocal_audio(bookMyreviewGetA.getAudio() + "|");
									modelAFirst.add(bookMyreviewGetA);
									modelANext.add(bookMyreviewGetA);
									downKey = downKey + bookMyreviewGetA.getWord() + "_" + bookMyreviewGetA.getWordid() + "|";
								}
								// modelAFirst is a fresh list for each key, so every group keeps
								// its own words.
								model.put(key, modelAFirst);
								modelquan.put(key, modelAFirst);
								listFirst.add(model);
							}
							Log.i("listFirst.size()", "" + listFirst.size());
							Log.i("size:", "listFirst.size():" + listFirst.size() + "    listFirst.size():" + listFirst.size());
							bookMyreviewGetA.setLocal_img(bookMyreviewGetA.getImage());
							bookMyreviewGetA.setLocal_audio(bookMyreviewGetA.getAudio());
							// Drops the last "|" before splitting; split takes a regular
							// expression, so the bar must be escaped.
							temStrRight = temStrRight.substring(0, temStrRight.length() - 1);
							strRight = temStrRight.split("\\|");
							listStart = new ArrayList(Arrays.asList(strRight));
							// listStart without "RANDOM", so strRightEnd[i] is the key of group i;
							// [RANDOM, A, B] gives [A, B].
							String[] strRightEnd = new String[listStart.size() - 1];
							for (int s = 1; s < listStart.size(); s++) {
								strRightEnd[s - 1] = listStart.get(s).toString();
							}

							//按照键的顺序重新组装
							for (int i = 0; i < listFirst.size(); i++) {
								Map<String, List<BookMyreview_Get_A>> modelpx = new HashMap<String, List<BookMyreview_Get_A>>();
								modelpx.put(strRightEnd[i], modelquan.get(strRightEnd[i]));
								listFirstpx.add(modelpx);
							}

							// Visits every word of every group; each map holds one entry, so the
							// middle loop runs once per group.
							for (int i = 0; i < listFirstpx.size(); i++) {
								for (int j = 0; j < listFirstpx.get(i).size(); j++) {
									Map<String, List<BookMyreview_Get_A>> map = listFirstpx.get(i);
									List<BookMyreview_Get_A> list = map.get(strRightEnd[i]);
									for (int x = 0; x < list.size(); x++) {
										BookMyreview_Get_A bookMyreviewGetA = list.get(x);
										// The same word_wordid form that startDownloadService
										// records in downing and that the receiver compares
										// against.
										String keys = bookMyreviewGetA.getWord() + "_" + bookMyreviewGetA.getWordid();
										modelAFirstSize = modelANext.size();
										Log.i("----------", "" + modelAFirstSize);
										// The preference key lists every word of the set, and its
										// value is the word count once the receiver has seen every
										// download finish; the default -1 means the set is not
										// whole yet. For example, cat and dog give key
										// "cat_1|dog_2|", which holds 2 when done, and then the
										// downloads are skipped.
										isDown = SharedPreferencesUtils.getInstance().getInt(downKey, -1);
										if (isDown != (modelANext).size()) {
											Log.i("isD", isDown + "     " + (modelANext).size());
												// Called once per word. On 4G the words wait for
												// one prompt.
												startDownloadServiceIs4G(0, bookMyreviewGetA.getAudio(), bookMyreviewGetA.getImage(), keys, 2);
												Log.i("bookMyreviewGetA.audio", "" + bookMyreviewGetA.getAudio());
										}
										// Every word is written back whether or not its download
										// runs.
										writeRightToDatabase(bookMyreviewGetA);
									}
								}
							}

							//随机显示一个
							if (modelAFirst != null) {
								modelAFirst = new ArrayList<BookMyreview_Get_A>();
							}
							if (listFirstpx.size() > 0) {
								Log.i("listFirst", "" + String.valueOf(listFirstpx));
								Random random = new Random();
								Log.i("listFirstsize", "" + listFirstpx.size());
								int tag = random.nextInt(listFirstpx.size());
								Log.i("tag", "" + tag);

								if (modelAFirst != null) {
									modelAFirst = new ArrayList<BookMyreview_Get_A>();
								}
								Log.i("strRightsize", "" + listStart.size());
								// Same offset as above: group tag is looked up under
								// listStart.get(tag + 1).
								modelAFirst.addAll(listFirstpx.get(tag).get(listStart.get(tag + 1)));
								Log.i("modelAFirst", "" + String.valueOf(modelAFirst));
								initFirst(modelAFirst);

								// When preferences show the set already downloaded, nothing was
								// started, so the dialog closes and the audio plays now; otherwise
								// both wait for MyReceiver to see the last parsed word reach 100.
								if (isDown == (modelANext).size()) {
									if (customWaitingDialog != null) {
										if (!RefresherActivity.this.isFinishing()) {
											customWaitingDialog.dismiss();
											customWaitingDialog.cancel();
											customWaitingDialog = null;
										}
										customWaitingDialog = null;
									}
									String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
									String fileName = modelAFirst.get(0).getAudio().substring(modelAFirst.get(0).getAudio().lastIndexOf("/") + 1);
									setSoundPoolPath(path + fileName);
								}

								// Buttons are built only after listStart holds its final keys.
								initButtonFirst();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i("3242", "2323");
				}

			}
		});
	}
	/**
	 * 全部单词的button
	 */
	private void initButtonFirst() {

		// Entry 0, labelled RANDOM, starts selected with shape2, a 15dp left shift and size 18
		// text; the other entries show their uppercased key at size 27.
		buttonFirst = new Button[listStart.size()];

		DisplayMetrics dm =   getResources().getDisplayMetrics();
		final float screenWidth = dm.widthPixels;
	Log.i("screenWidth",""+screenWidth);
		for (int i = 0; i < listStart.size(); i++) {
			buttonFirst[i] = new Button(this);
			if(i==0){
				buttonFirst[i].setBackgroundResource(R.drawable.button_shape2);
				buttonFirst[i].animate().translationX(-GuessDensityUtil.dip2px(getApplicationContext(), 15)).setDuration(500);
				buttonFirst[i].setTypeface(CommonUtils.setFontsChild(0));
				buttonFirst[i].setTextSize(18);
			}else{
				buttonFirst[i].setBackgroundResource(R.drawable.button_shape1);
			buttonFirst[i].setTypeface(CommonUtils.setFontsChild(0));
			buttonFirst[i].setTextSize(27);}
			buttonFirst[i]
					.setTextColor(getResources().getColor(R.color.bgr_green));
			buttonFirst[i].setTag(i);
			buttonFirst[i].setText(listStart.get(i).toString().toUpperCase());
			// Each button is 100dp wide with 5dp above and below.
			img_Params1 = new LinearLayout.LayoutParams(
					(int) GuessDensityUtil.dip2px(getApplicationContext(),
							100), LinearLayout.LayoutParams.WRAP_CONTENT);
			img_Params1.topMargin = (int) GuessDensityUtil.dip2px(
					getApplicationContext(), 5);
			img_Params1.bottomMargin = (int) GuessDensityUtil.dip2px(
					getApplicationContext(), 5);
			buttonFirst[i].setLayoutParams(img_Params1);
			// Button 0 draws a random group on each click, while every other button always shows
			// its own group.
			if (i == 0) {
				buttonFirst[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isOneSecondClick()) {
							v.setBackgroundResource(R.drawable.button_shape2);
							v.animate().translationX(-GuessDensityUtil.dip2px(getApplicationContext(), 15)).setDuration(500);
                               Random random = new Random();
							Log.i("listFirstsize", "" + listFirstpx.size());
							int tag = random.nextInt(listFirstpx.size());
							Log.i("tag", "" + tag);

							if (modelAFirst != null) {
								modelAFirst = new ArrayList<BookMyreview_Get_A>();
							}
							Log.i("strRightsize", "" + listStart.size());
							// The drawn group is not tied to any word button, so all word buttons
							// are reset instead of one being highlighted.
							modelAFirst.addAll(listFirstpx.get(tag).get(listStart.get(tag + 1)));
							Log.i("modelAFirst", "" + String.valueOf(modelAFirst));
							for (int j = 1; j < listStart.size(); j++) {
								buttonFirst[j].setBackgroundResource(R.drawable.button_shape1);
								buttonFirst[j].animate().translationX(0).setDuration(500);
							}
							initFirst(modelAFirst);
							String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
							String fileName = modelAFirst.get(0).getAudio().substring(modelAFirst.get(0).getAudio().lastIndexOf("/") + 1);
							setSoundPoolPath(path + fileName);
						}
					}
				});
			} else {
				buttonFirst[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isOneSecondClick()) {
							int tag = Integer.parseInt(v.getTag().toString());
							v.setBackgroundResource(R.drawable.button_shape2);
							v.animate().translationX(-GuessDensityUtil.dip2px(getApplicationContext(), 15)).setDuration(500);
							Log.i("screenWidth   v",""+v.getX());

							if (modelAFirst != null) {
								modelAFirst = new ArrayList<BookMyreview_Get_A>();
							}
							// Button i shows group i - 1 under key listStart.get(i); with [RANDOM,
							// A, B], tapping B (tag 2) loads listFirstpx.get(1) under key B.
							modelAFirst.addAll(listFirstpx.get(tag - 1).get(listStart.get(tag)));

								// Resets every other button, RANDOM included, so only the tapped
								// one stays selected.
								for (int j = 0; j < tag; j++) {
								buttonFirst[j].setBackgroundResource(R.drawable.button_shape1);
								buttonFirst[j].animate().translationX(0).setDuration(500);
							}
								if(tag<listStart.size()-1){
									for (int j = tag+1; j < listStart.size(); j++) {
										buttonFirst[j].setBackgroundResource(R.drawable.button_shape1);
										buttonFirst[j].animate().translationX(0).setDuration(500);
									}
								}
							initFirst(modelAFirst);
							String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
							String fileName = modelAFirst.get(0).getAudio().substring(modelAFirst.get(0).getAudio().lastIndexOf("/") + 1);
							setSoundPoolPath(path + fileName);
							}
					}
				});
			}
			viewGroup.addView(buttonFirst[i]);
		}
	}


	/**
	 * Inserts one word row through its own write handle, closed right after; insert returns the
	 * new row id or -1, so true means the row was stored. Local paths are not saved.
	 */
	private boolean writeRightToDatabase(BookMyreview_Get_A model) {

		boolean isSuccess = false;

		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
		ContentValues values = new ContentValues();
		values.put("key", model.getKey());
		values.put("wordid", model.getWordid());
		values.put("word", model.getWord());
		values.put("image", model.getImage());
		values.put("audio", model.getAudio());
		values.put("structs", model.getStructs());
		values.put("updated_at", model.getUpdated_at());
		values.put("deleted_at", model.getDeleted_at());

		if (sqLiteDatabaseWrite.insert("BookMyReviewGet", null, values) > 0) {
			isSuccess = true;
		}
		sqLiteDatabaseWrite.close();

		return isSuccess;
	}

	/**
	 * 判断是否开启了4G下载
	 */
	private void startDownloadServiceIs4G(final int notifyId, final String url,
										  final String imgPath, final String key, final int downType) {
		// Three cases by network and the app-wide flags: 4G with downloads off queues the word
		// behind an alert, 4G with downloads on and reminders on queues it behind a continue or
		// cancel prompt, and any other state starts the download at once.
		if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
			// One alert serves all the words; as nothing downloads, its OK also closes the waiting
			// dialog.
			waiting4G.add(new String[]{url, imgPath, key});
			// Only the first queued word opens a dialog; later calls just join the queue until it
			// is answered.
			if (waiting4G.size() > 1) {
				return;
			}
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					this);
			builder.setTitle("提示");
			builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							waiting4G.clear();
							if (customWaitingDialog != null) {
								customWaitingDialog.dismiss();
								customWaitingDialog = null;
							}
							dialog.dismiss();

						}
					});
			builder.create().show();

		} else if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& MyApplication.is4GDown && MyApplication.is4GDownRemind) {
			waiting4G.add(new String[]{url, imgPath, key});
			if (waiting4G.size() > 1) {
				return;
			}
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					this);
			builder.setTitle("提示");
			builder.setMessage("4G网络是否继续下载？");
			builder.setPositiveButton("继续",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stops further reminders once the user agrees, and starts every
							// download that waited for the answer.
							MyApplication.is4GDownRemind = false;
							// notifyId and downType come from the call that opened the prompt and
							// apply to every queued word; the caller here passes 0 and 2 each
							// time.
							for (String[] waiting : waiting4G) {
								startDownloadService(notifyId, waiting[0], waiting[1], waiting[2],
										downType);
							}
							waiting4G.clear();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling also turns 4G downloads off for the app; as nothing
							// downloads, the waiting dialog is closed too.
							MyApplication.is4GDown = !MyApplication.is4GDown;
							waiting4G.clear();
							if (customWaitingDialog != null) {
								customWaitingDialog.dismiss();
								customWaitingDialog = null;
							}
							dialog.dismiss();
						}
					});
			builder.create().show();

		} else {
			startDownloadService(notifyId, url, imgPath, key, downType);
		}
	}


	/**
	 * 开启服务下载内容
	 */
	private void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
		// The key is recorded before the service starts, so MyReceiver can count it off when its
		// progress reaches 100.
		downing.add(key);
		Intent i = new Intent(RefresherActivity.this, DownloadSerice.class);
		i.putExtra("url", url);
		i.putExtra("imgUrl", imgUrl);
		i.putExtra("notifyId", notifyId);
		i.putExtra("key", key);
		i.putExtra("more", 1);
		i.putExtra("downType", downType);
		startService(i);
	}


	//显示卡片
	private void initFirst(List<BookMyreview_Get_A> modelA) {
		// An empty list leaves the cards as they are.
		Log.i("modelA", "" + modelA);
		if (modelA.size() > 0) {
			mCardAdapter.notifyDataSetChanged();
			mCardAdapter = new CardsDataAdapter(this, modelA);
			Random random = new Random();

			Log.i("listFirstsize", "" + modelA.size());
			// Every word in a group carries the group key, so whichever index is drawn the stack
			// receives that key.
			int tag = random.nextInt(modelA.size());
			mCardStack
					.setAdapter(
							mCardAdapter,
							modelA.get(tag).getKey());
			mCardStack.reset(true);
		}

	}
	@Override
	protected void onResume() {
		// Landscape is requested only when another orientation is set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		CommonUtils.muteAudioFocus(this, true);
		// Analytics page tracking under RevisionPage; onPageStart here pairs with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart("RevisionPage");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "RevisionPage");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RevisionPage");
		MobclickAgent.onPause(this);
	}
	//找到控件
	private void initView() {
		// These fields are assigned only here, and the back listener and initButtonFirst both need
		// them.
		listRefresher = (ScrollView) findViewById(R.id.listRefresher);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		content = (TextView) findViewById(R.id.content);
		back = (ImageView) findViewById(R.id.back);
		img = (ImageView) findViewById(R.id.img);
		txt = (TextView) findViewById(R.id.txt);
		txt.setTypeface(CommonUtils.setFontsChild(2));


	}

	/**
	 * 广播
	 */
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Acts only once server words are loaded, since bookMyreviewGetA stays null on the
		 * database-only path; it first updates the whole-set record, then changes the screen only
		 * for the last parsed word.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			bundle.getInt("notifyId");
			Log.i("RefresherActivity--", "MyReceiver");
			if (listFirst.size() > 0) {
				if (bookMyreviewGetA != null) {
					String key = bundle.getString("key");
					// The set is recorded as downloaded only when the last running download
					// finishes; a failed one stays running, so the next load fetches the set again.
					if (bundle.getInt("progress") == 100 && downing.remove(key) && downing.isEmpty()) {
						SharedPreferencesUtils.getInstance().putInt(downKey, modelANext.size());
					}
					// For any other word only the whole-set record above runs.
					String myKey = bookMyreviewGetA.getWord() + "_" + bookMyreviewGetA.getWordid();
					if (myKey.equals(key)) {
						int progress = bundle.getInt("progress");
						if (progress == 100) {
							if (customWaitingDialog != null) {
								if (!RefresherActivity.this.isFinishing()) {
									customWaitingDialog.dismiss();
									customWaitingDialog.cancel();
									customWaitingDialog = null;
								}
								// Audio plays only when a dialog was still up, so a repeated 100
								// for this word does not replay it.
								String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
								String fileName = modelAFirst.get(0).getAudio().substring(modelAFirst.get(0).getAudio().lastIndexOf("/") + 1);
								setSoundPoolPath(path + fileName);
								customWaitingDialog = null;
							}

							// Marks the stack as downloaded; progress below 100 sets it back to
							// false.
							mCardStack.isDowned = true;
							modelAFirstSize = modelANext.size();
							Log.i("RefresherActivity", "下载完成了！！！");
						} else if (progress >= 0 && progress < 100) {
							if (customWaitingDialog == null) {
								//等待对话框
								customWaitingDialog = new CustomWaitingDialogRefresh(
										RefresherActivity.this, R.style.Dialog);
								customWaitingDialog = customWaitingDialog.createDialog(
										RefresherActivity.this,
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												ULog.i("my---------", "", "onClick");
												finish();
												if (customWaitingDialog != null) {
													customWaitingDialog
															.dismiss();
													customWaitingDialog
															.cancel();
													customWaitingDialog = null;
												}

											}
										});

							}
							Log.i("RefresherActivity", "未下载完成！！！");
							customWaitingDialog.show();
							mCardStack.isDowned = false;
						} else if (progress == -1) {
							// Progress -1 empties the stack and shows the empty-state text.
							mCardStack.resetNull();
							if (customWaitingDialog != null) {
								if (!RefresherActivity.this.isFinishing()) {
									customWaitingDialog.dismiss();
									customWaitingDialog.cancel();
									customWaitingDialog = null;
								}
								customWaitingDialog = null;
							}
							nullTxt.setVisibility(View.VISIBLE);

						}


					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate and releases the last pool; nothing here stops a
		// download service already started.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
