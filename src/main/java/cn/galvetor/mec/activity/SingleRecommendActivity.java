/*
 * Shows a detail page for one video book and a row of up to four recommended video books that the
 * user can unlock, download or play. start() puts the book's fields in static fields before
 * launching, and onCreate copies them into the header views. The recommendation row is first
 * filled from the VbookRecommendRand table and then rebuilt from /v2/vbook/recommend/rand; both
 * paths fill the shared list and call notifyDataChanged. Downloads go to DownloadSerice, and
 * MyReceiver updates each tile's progress bar and icon from broadcasts that carry the tile index
 * and a cid_vbid key.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.VbookRecommendRand_GET;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for gestures, so that a right fling can close the page and resume playback in the
 * parent video screen.
 */
public class SingleRecommendActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * One progress bar per recommendation tile. Index i here matches list position i and the
	 * notifyId sent to the download service.
	 */
	private RoundProgressBar[] progressBars;
	private String TAG = "SingleRecommendActivity";
	private MyReceiver receiver;
	/**
	 * Static because start() sets them before the activity exists and onCreate reads them
	 * afterwards. A second start() call replaces the values of the first.
	 */
	private static String pic, title, desc;
	/**
	 * age_level and created_at use -1 to mean "not given", and onCreate then leaves the matching
	 * text view unchanged.
	 */
	private static int age_level, created_at, cid, vbid;
	private TextView jianJie, more, data, txt, headTxt, age, jieShao;
	private ImageView back, headImg;
	/**
	 * Kept from start() so that onFling can call reStartVideo on the screen that opened this page.
	 */
	private static CircleVideoActivity parentActivity;
	/**
	 * moreImgs holds the tile thumbnails. imageUpdate_mores holds each tile's status icon, which
	 * is lock, download or play.
	 */
	private ImageView[] moreImgs, imageUpdate_mores;
	/**
	 * Recommendations in tile order. The cached rows fill it first, and a non-empty network
	 * response then replaces it.
	 */
	private List<VbookRecommendRand_GET> list;
	private RelativeLayout[] moreImgLayouts;
	private GestureDetector detector;
	private ViewFlipper flipper;

	/**
	 * Stores the arguments in the static fields and only then starts the activity, because
	 * onCreate has no other way to get them. The Intent itself carries no extras.
	 */
	public static void start(CircleVideoActivity videoPlay, String pic4, String title4, String description, int leave, int create, int cid2, int id) {
		parentActivity = videoPlay;
		pic = pic4;
		title = title4;
		desc = description;
		age_level = leave;
		created_at = create;
		cid = cid2;
		vbid = id;
		videoPlay.startActivity(new Intent(videoPlay, SingleRecommendActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The activity is its own listener. onTouchEvent passes every touch event to this
		// detector, which is how onFling is reached.
		detector = new GestureDetector(this);
		setContentView(R.layout.activity_single_recommend);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_the_end);
		back = (ImageView) findViewById(R.id.back);
		// The layout has exactly four tiles, so all tile arrays have length 4 and are indexed by
		// list position.
		moreImgs = new ImageView[4];
		imageUpdate_mores = new ImageView[4];
		moreImgLayouts = new RelativeLayout[4];
		progressBars = new RoundProgressBar[4];
		progressBars[0] = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		progressBars[1] = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		progressBars[2] = (RoundProgressBar) findViewById(R.id.roundProgressBar3);
		progressBars[3] = (RoundProgressBar) findViewById(R.id.roundProgressBar4);
		moreImgs[0] = (ImageView) findViewById(R.id.moreImg1);
		moreImgs[1] = (ImageView) findViewById(R.id.moreImg2);
		moreImgs[2] = (ImageView) findViewById(R.id.moreImg3);
		moreImgs[3] = (ImageView) findViewById(R.id.moreImg4);
		imageUpdate_mores[0] = (ImageView) findViewById(R.id.imageUpdate_more1);
		imageUpdate_mores[1] = (ImageView) findViewById(R.id.imageUpdate_more2);
		imageUpdate_mores[2] = (ImageView) findViewById(R.id.imageUpdate_more3);
		imageUpdate_mores[3] = (ImageView) findViewById(R.id.imageUpdate_more4);
		moreImgLayouts[0] = (RelativeLayout) findViewById(R.id.moreImg1Layout);
		moreImgLayouts[1] = (RelativeLayout) findViewById(R.id.moreImg2Layout);
		moreImgLayouts[2] = (RelativeLayout) findViewById(R.id.moreImg3Layout);
		moreImgLayouts[3] = (RelativeLayout) findViewById(R.id.moreImg4Layout);
		headImg = (ImageView) findViewById(R.id.headImg);
		jianJie = (TextView) findViewById(R.id.jianJie);
		jianJie.setTypeface(CommonUtils.setFontsChild(4));
		more = (TextView) findViewById(R.id.more);
		more.setTypeface(CommonUtils.setFontsChild(4));
		data = (TextView) findViewById(R.id.data);
		data.setTypeface(CommonUtils.setFontsChild(4));
		txt = (TextView) findViewById(R.id.txt);
		txt.setTypeface(CommonUtils.setFontsChild(4));
		headTxt = (TextView) findViewById(R.id.headTxt);
		headTxt.setTypeface(CommonUtils.setFontsChild(4));
		age = (TextView) findViewById(R.id.age);
		age.setTypeface(CommonUtils.setFontsChild(4));
		jieShao = (TextView) findViewById(R.id.jieShao);
		jieShao.setTypeface(CommonUtils.setFontsChild(4));
		back.setOnClickListener(this);
		headImg.setOnClickListener(this);
		list = new ArrayList<VbookRecommendRand_GET>();
		// The cached recommendations are shown first so the row is filled before the network reply
		// arrives. loadNetData's callback then clears and rebuilds the same list.
		readFromDatabase();
		loadNetData();
		if (!TextUtils.isEmpty(desc)) {
			jieShao.setText(desc);
		}
		// Maps levels 0 to 3 onto age ranges. Any other value, -1 included, leaves the age view
		// with its layout text.
		if (age_level != -1) {
			if (age_level == 0) {
				age.setText("Baby to 2");
			} else if (age_level == 1) {
				age.setText("Ages 3 to 5");
			} else if (age_level == 2) {
				age.setText("Ages 6 to 8");
			} else if (age_level == 3) {
				age.setText("Ages 9 to 12");
			}
		}
		if (!TextUtils.isEmpty(title)) {
			txt.setText(title);
		}
		if (!TextUtils.isEmpty(pic)) {
			ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(pic), headImg, 20);
		}
		if (created_at != -1) {
			// created_at is in seconds. The long literal forces 64-bit math, so for example
			// 1500000000 becomes 1500000000000 ms instead of overflowing int. The date is
			// formatted in the device's default time zone.
			data.setText(new SimpleDateFormat("yyyy-MM-dd").format(created_at * 1000L));
		}
		// 注册广播接收器
		receiver = new MyReceiver();
		// Download progress arrives as broadcasts with this action. The receiver stays registered
		// until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);
	}

	/**
	 * Makes one tile visible per list entry, picks each tile's icon, loads its thumbnail and binds
	 * its click handler. It is called after cache loading and after a network refresh, so
	 * listeners and icons are set again each time.
	 */
	private void notifyDataChanged() {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			moreImgLayouts[i].setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < size; i++) {
			// The cid_vbid key is the same one MyReceiver writes to SharedPreferences when a
			// download reaches 100, so a non-empty stored value means the tile's video is on the
			// device.
			final String key = list.get(i).getCid() + "_" + list.get(i).getVbid();
			String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
			imageUpdate_mores[i].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.play));
			if (TextUtils.isEmpty(isDown)) {
				imageUpdate_mores[i].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.download));
			}
			// The icons are set in order of rising priority: play, then download if not stored,
			// then lock if locked and priced. For example, is_locked "true" with cost 0 and
			// nothing stored ends on the download icon.
			if (list.get(i).getIs_locked().equals("true") && list.get(i).getCost() > 0) {
				imageUpdate_mores[i].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.lock));
			}
			ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(list.get(i).getPic()), moreImgs[i], 20);
			// A final copy of the loop index, so each listener refers to its own tile and list
			// entry.
			final int position = i;
			moreImgLayouts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
					// There are three click paths. A locked item with a price opens a purchase
					// dialog. A locked item with cost 0 or less is bought at once and then
					// downloaded. An unlocked item is downloaded if not stored, or else played.
					if (list.get(position).getIs_locked().equals("true")) {
						if (list.get(position).getCost() > 0) {
							CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(SingleRecommendActivity.this);
							// The dialog message is only the cost as text. Both buttons are given
							// empty labels.
							builder.setMessage("" + list.get(position).getCost());
							builder.setPositiveButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// content_type 7 and content_id vbid form the purchase request
									// for this video book under its cid.
									RequestParams params = new RequestParams();
									params.put("cid", list.get(position).getCid());
									params.put("content_type", 7);
									params.put("content_id", list.get(position).getVbid());
									HttpUtils.getInstance().serverHttpCallBack(SingleRecommendActivity.this, 0, "/v1/user/buy", params, new HttpCallBack() {

										@Override
										public void onHttpCallBack(int rspType, JSONObject obj) {
											// On rspType 2001 the item is marked unlocked both in
											// memory and in the VbookListwithstatusGet row for the
											// current uid, and the icon is chosen again. This paid
											// path only changes the icon and does not start a
											// download.
											if (rspType == 2001) {
												SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);// 解锁音效
												VbookRecommendRand_GET vbookListWithStatus_get = list.get(position);
												vbookListWithStatus_get.setIs_locked("false");
												list.set(position, vbookListWithStatus_get);
												DBHelper dbHelper = DBHelper.getInstance();
												SQLiteDatabase sqlUpdate = dbHelper.getWrite();
												ContentValues values = new ContentValues();
												values.put("is_locked", "false");
												// update returns the number of matching rows. It is
												// only logged, so zero rows, meaning no such cached
												// row, changes nothing else.
												int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[] { String.valueOf(MyApplication.uid), String.valueOf(list.get(position).getCid()), String.valueOf(list.get(position).getVbid()) });
												Log.i(TAG, "suces:" + suces);
												sqlUpdate.close();
												String key = list.get(position).getCid() + "_" + list.get(position).getVbid();
												String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
												if (TextUtils.isEmpty(isDown)) {
													imageUpdate_mores[position].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.download));
												} else {
													imageUpdate_mores[position].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.play));
												}
		
											} else if (rspType == 2002) {
												// The rspType 2002 branch shows the server's message
												// field as a toast. Other codes are only logged.
												try {
													ToastUtils.showToast(obj.getString("message"));
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												ULog.i(TAG, "onBindViewHolder", "解锁失败");
											}
		
										}
									});
									// The dialog closes right after the request is sent, without
									// waiting for the reply. The isFinishing check skips
									// dismissing on a window that is already closing.
									if (dialog != null && !SingleRecommendActivity.this.isFinishing()) {
										dialog.dismiss();
									}
								}
							});
							builder.setNegativeButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null && !SingleRecommendActivity.this.isFinishing()) {
										dialog.dismiss();
									}
								}
							});
							builder.create().show();
		
						} else {
							// 免费购买
		
							RequestParams params = new RequestParams();
							// This is the same purchase request as the paid path, sent without
							// asking first because the item costs nothing.
							params.put("cid", list.get(position).getCid());
							params.put("content_type", 7);
							params.put("content_id", list.get(position).getVbid());
							HttpUtils.getInstance().serverHttpCallBack(SingleRecommendActivity.this, 0, "/v1/user/buy", params, new HttpCallBack() {
		
								@Override
								public void onHttpCallBack(int rspType, JSONObject obj) {
									if (rspType == 2001) {
		
										// Here the list entry is changed in place and set back at
										// the same index, so the later position lookups still find
										// the same item.
										VbookRecommendRand_GET vbookListWithStatus_get = list.get(position);
										vbookListWithStatus_get.setIs_locked("false");
										list.set(position, vbookListWithStatus_get);
										DBHelper dbHelper = DBHelper.getInstance();
										SQLiteDatabase sqlUpdate = dbHelper.getWrite();
										ContentValues values = new ContentValues();
										values.put("is_locked", "false");
										int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[] { String.valueOf(MyApplication.uid), String.valueOf(list.get(position).getCid()), String.valueOf(list.get(position).getVbid()) });
										Log.i(TAG, "suces:" + suces);
										sqlUpdate.close();
		
										String key = list.get(position).getCid() + "_" + list.get(position).getVbid();
										String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
										if (TextUtils.isEmpty(isDown)) {
											imageUpdate_mores[position].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.download));
											// After a free unlock, a video that is not stored is
											// fetched through /v2/vbook/has and downloaded right
											// away. If it is already stored, only the play icon is
											// shown.
											RequestParams params = new RequestParams();
											params.put("vbid", list.get(position).getVbid());
											// The data object is parsed into VbookHas_Get and
											// saved through addVbookHas. Its videos URL then goes
											// to startDownloadServiceIs4G with notifyId set to the
											// tile position and downType 2.
											HttpUtils.getInstance().serverHttpCallBack(SingleRecommendActivity.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
		
												@Override
												public void onHttpCallBack(int rspType, JSONObject obj) {
													if (rspType == 2001) {
		
														try {
															JSONObject jsonObject = obj.getJSONObject("data");
															String key = list.get(position).getCid() + "_" + list.get(position).getVbid();
															Gson gson = new Gson();
															VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
															DBHelper dbHelper = DBHelper.getInstance();
															dbHelper.addVbookHas(vbookHas_get);
															// An empty videos field means there is nothing to
															// download, so no service is started and the tile
															// keeps its icon.
															if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
																startDownloadServiceIs4G(position, vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
															}
														} catch (JSONException e) {
														Log.i(TAG, "dbHelper:add:false");
														e.printStackTrace();
													}
		
												} else {
													ULog.i(TAG, "onBindViewHolder", "推荐视频下载失败");
												}
		
											}
										});
									} else {
										// When the video is already stored, the free unlock just
										// shows the play icon and does not open the player.
										imageUpdate_mores[position].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.play));
									}
		
								} else {
									ULog.i(TAG, "onBindViewHolder", "解锁失败");
								}
							}
						});
				}
			} else if (list.get(position).getIs_locked().equals("false")) {
				// 未下载则先下载，已下载则播放推荐视频
				String key = list.get(position).getCid() + "_" + list.get(position).getVbid();
				// Reads the same cid_vbid marker that MyReceiver sets when a download completes.
				// An empty value leads to download, and a non-empty one leads to play.
				String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
				// This is the same has-then-download sequence as the free-unlock path, but without
				// any purchase request.
				if (TextUtils.isEmpty(isDown)) {
					RequestParams params = new RequestParams();
					params.put("vbid", list.get(position).getVbid());
					HttpUtils.getInstance().serverHttpCallBack(SingleRecommendActivity.this, 1, "/v2/vbook/has", params, new HttpCallBack() {

						@Override
						public void onHttpCallBack(int rspType, JSONObject obj) {
							if (rspType == 2001) {
								try {
									JSONObject jsonObject = obj.getJSONObject("data");
									String key = list.get(position).getCid() + "_" + list.get(position).getVbid();
									Gson gson = new Gson();
									VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
									DBHelper dbHelper = DBHelper.getInstance();
									dbHelper.addVbookHas(vbookHas_get);
									Log.i(TAG, "onClick");
									if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
										startDownloadServiceIs4G(position, vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
									}
								} catch (JSONException e) {
									Log.i(TAG, "dbHelper:add:false");
									e.printStackTrace();
								}
							} else {
								ULog.i(TAG, "", "视频下载失败");
							}

						}
					});
				} else {
					// Opens the player for the tapped item's cid and vbid, then asks AppManager to
					// finish this activity and also calls its no-argument finishActivity.
					Log.i(TAG, "非乐视");
					Intent intent = new Intent();
					intent.setClass(SingleRecommendActivity.this, CircleVideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("cid", list.get(position).getCid());
					bundle.putInt("vbid", list.get(position).getVbid());
					intent.putExtras(bundle);
					startActivity(intent);
					AppManager.getAppManager().finishActivity(SingleRecommendActivity.this);
					AppManager.getAppManager().finishActivity();
				}
			}
				}
			});
		}

	}

	/**
	 * 从数据库中加载缓存的推荐视频
	 */
	private boolean readFromDatabase() {
		// Fills the list from every cached VbookRecommendRand row, closing the cursor and then the
		// database. Tiles are refreshed only when at least one row was read.
		boolean isSuccess = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
		Cursor cursor = null;
		try {

			// Each row becomes one VbookRecommendRand_GET with the same eight fields that
			// writeToDatabaseVbook stores, apart from uid.
			cursor = sqLiteDatabaseRead.rawQuery("select * from VbookRecommendRand",
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					VbookRecommendRand_GET model = new VbookRecommendRand_GET();
					model.setAge_level(cursor
							.getInt(cursor.getColumnIndex("age_level")));
					model.setCid(cursor
							.getInt(cursor.getColumnIndex("cid")));
					model.setCost(cursor.getInt(cursor
							.getColumnIndex("cost")));
					model.setIos_order_id(cursor
							.getInt(cursor.getColumnIndex("ios_order_id")));
					model.setIs_locked(cursor
							.getString(cursor.getColumnIndex("is_locked")));
					model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
					model.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					model.setVbid(cursor
							.getInt(cursor.getColumnIndex("vbid")));
					list.add(model);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, so an exception thrown while reading a row still
			// releases it. The rows already added stay in the list.
			if (cursor != null) {
				cursor.close();
			}
		}
		sqLiteDatabaseRead.close();
		// With an empty table, notifyDataChanged is skipped and the tiles keep the visibility the
		// layout gives them until loadNetData fills the list.
		if (list.size() > 0) {
			notifyDataChanged();
		}
		return isSuccess;
	}

	/**
	 * Updates one tile from a download broadcast using the extras notifyId, key and progress. A
	 * negative progress resets the tile to download, 0 to 99 shows the progress bar, and 100 or
	 * more shows play and records the item as stored.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int tag = bundle.getInt("notifyId", -1);
			// notifyId must be a valid list index. A missing notifyId becomes -1 and the broadcast
			// is ignored.
			if (tag >= 0 && list != null && list.size() > 0 && list.size() > tag) {
				String key = bundle.getString("key");
				String myKey = list.get(tag).getCid() + "_" + list.get(tag).getVbid();
				// The key must still match the item at that index. If the list was rebuilt after
				// the download began, a broadcast for a different item is dropped instead of
				// updating the wrong tile.
				if (myKey.equals(key)) {
					int progress = bundle.getInt("progress");
					// A negative progress is handled as a failed download. The bar is reset and
					// hidden, and the download icon becomes clickable again.
					if (progress < 0) {
						if (progressBars[tag] != null) {
							progressBars[tag].setProgress(0);
							progressBars[tag].setVisibility(View.INVISIBLE);
						}
						if (imageUpdate_mores[tag] != null) {
							imageUpdate_mores[tag].setVisibility(View.VISIBLE);
							imageUpdate_mores[tag].setClickable(true);
							imageUpdate_mores[tag].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.download));
						}
					} else if (progress < 100) {
						// While a download runs, the icon is hidden and made unclickable so the
						// bar shows the progress. For example, progress 42 sets the bar to 42.
						if (imageUpdate_mores[tag] != null) {
							imageUpdate_mores[tag].setClickable(false);
							imageUpdate_mores[tag].setVisibility(View.INVISIBLE);
						}
						if (progressBars[tag] != null) {
							progressBars[tag].setVisibility(View.VISIBLE);
							progressBars[tag].setProgress(progress);
						}
					} else {
						// Any progress of 100 or more ends the download. The bar is hidden and the
						// play icon is shown.
						if (progressBars[tag] != null) {
							progressBars[tag].setProgress(progress);
							progressBars[tag].setVisibility(View.INVISIBLE);
						}
						if (imageUpdate_mores[tag] != null) {
							imageUpdate_mores[tag].setVisibility(View.VISIBLE);
							imageUpdate_mores[tag].setImageDrawable(ContextCompat.getDrawable(SingleRecommendActivity.this, R.mipmap.play));
							imageUpdate_mores[tag].setClickable(true);
						}
						// Storing the key as its own value makes the later isEmpty checks treat
						// this item as stored, which changes its icon and click path to play.
						SharedPreferencesUtils.getInstance().putString(key, key);
					}
		
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate. The null check covers the case where
		// onCreate did not reach the registration.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 联网加载推荐视频
	 */
	private void loadNetData() {
		// Requests recommendations for age level 1. On rspType 2001 with a non-empty data array,
		// it replaces both the in-memory list and the cached table, then redraws the tiles.
		RequestParams params = new RequestParams();
		params.put("age_level", "1");// 0,1,2,3 分别对应 2岁以内， 3-5岁，6到8岁， 9-12岁
		HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/vbook/recommend/rand", params, new HttpCallBack() {

			@Override
			public void onHttpCallBack(int rspType, JSONObject obj) {
				if (rspType == 2001) {
					try {
						JSONArray jsonArray = obj.getJSONArray("data");

						int size = jsonArray.length();

						// An empty array keeps the cached list and tiles as they are, so the row
						// never goes blank because of an empty reply.
						if (size > 0) {
							list.clear();
							DBHelper dbHelper = DBHelper.getInstance();
							SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
							// A null where clause deletes every row, so the cache holds only the
							// latest response. If a JSONException occurs during the loop, the list
							// and table keep only the items parsed before it, and the tiles are
							// not redrawn.
							sqLiteDatabase.delete("VbookRecommendRand", null, null);
							sqLiteDatabase.close();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								VbookRecommendRand_GET vbookRecommendRand_get = new VbookRecommendRand_GET();
								vbookRecommendRand_get.setAge_level(jsonObject.getInt("age_level"));
								vbookRecommendRand_get.setCid(jsonObject.getInt("cid"));
								vbookRecommendRand_get.setCost(jsonObject.getInt("cost"));
								vbookRecommendRand_get.setIos_order_id(jsonObject.getInt("ios_order_id"));
								vbookRecommendRand_get.setIs_locked(jsonObject.getString("is_locked"));
								vbookRecommendRand_get.setPic(jsonObject.getString("pic"));
								vbookRecommendRand_get.setTitle(jsonObject.getString("title"));
								vbookRecommendRand_get.setVbid(jsonObject.getInt("vbid"));
								list.add(vbookRecommendRand_get);
								// Each item is cached as soon as it is parsed. Every call opens
								// and closes its own write handle.
								writeToDatabaseVbook(vbookRecommendRand_get);
							}
							// The tiles are redrawn only after all items are in the list, so each
							// tile index matches its final list position.
							notifyDataChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 联网后把数据写入到数据库
	 * 
	 * @param vbookRecommendRand_get
	 * @return
	 */
	private boolean writeToDatabaseVbook(
			VbookRecommendRand_GET vbookRecommendRand_get) {
		// Stores one recommendation together with the current uid.
		boolean isSuccess = false;
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
		ContentValues values = new ContentValues();
		values.put("uid", MyApplication.uid);
		values.put("age_level", vbookRecommendRand_get.getAge_level());
		values.put("cid", vbookRecommendRand_get.getCid());
		values.put("cost", vbookRecommendRand_get.getCost());
		values.put("ios_order_id", vbookRecommendRand_get.getIos_order_id());
		values.put("is_locked", vbookRecommendRand_get.getIs_locked());
		values.put("pic", vbookRecommendRand_get.getPic());
		values.put("title", vbookRecommendRand_get.getTitle());
		values.put("vbid", vbookRecommendRand_get.getVbid());
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success.
		if (sqLiteDatabaseWrite.insert("VbookRecommendRand", null, values) > 0) {
			isSuccess = true;
		}
		sqLiteDatabaseWrite.close();
		return isSuccess;
	}

	@Override
	public void onClick(View v) {
		// The back button plays a sound and finishes the page through AppManager. The header image
		// opens the player for the cid and vbid given to start().
		switch (v.getId()) {
		case R.id.back:
			SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
			AppManager.getAppManager().finishActivity(SingleRecommendActivity.this);
			AppManager.getAppManager().finishActivity();
			break;
		// The header image also finishes this page and calls AppManager's no-argument
		// finishActivity after starting the player.
		case R.id.headImg:
			Intent intent = new Intent();
			intent.setClass(SingleRecommendActivity.this, CircleVideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("cid", cid);
			bundle.putInt("vbid", vbid);
			intent.putExtras(bundle);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(SingleRecommendActivity.this);
			AppManager.getAppManager().finishActivity();
			break;
		}
	}

	/**
	 * 判断是否为4G下载
	 * 
	 * @param notifyId
	 *            消息代号
	 * @param url
	 *            下载地址
	 * @param imgUrl
	 *            图片地址
	 * @param key
	 *            下载键值 cid_vbid
	 * @param downType
	 *            下载类型
	 */
	private void startDownloadServiceIs4G(final int notifyId, final String url,
			final String imgUrl, final String key, final int downType) {
		// On 4G with is4GDown false, only a reminder dialog is shown and no download starts. On 4G
		// with both is4GDown and is4GDownRemind true, the user is asked first. In every other
		// case, including 4G with reminders off, the download starts at once.
		if (SingleRecommendActivity.this != null
				&& CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& !MyApplication.is4GDown) {
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					SingleRecommendActivity.this);
			builder.setTitle(R.string.dlg_tishi);
			builder.setMessage(R.string.net4g_remind1);
			builder.setPositiveButton(R.string.dialog_word_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null
									&& !SingleRecommendActivity.this.isFinishing()) {
								dialog.dismiss();
							}
						}
					});
			builder.create().show();
		} else if (SingleRecommendActivity.this != null
				&& CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& MyApplication.is4GDown && MyApplication.is4GDownRemind) {
			// In this dialog, continue starts the download, and cancel flips is4GDown without
			// downloading.
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					SingleRecommendActivity.this);
			builder.setTitle(R.string.dlg_tishi);
			builder.setMessage(R.string.net4g_remind2);
			builder.setPositiveButton(R.string.dialog_continue,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDownloadService(notifyId, url, imgUrl, key,
									downType);
							if (dialog != null
									&& !SingleRecommendActivity.this.isFinishing()) {
								dialog.dismiss();
							}
						}
					});
			builder.setNegativeButton(R.string.dialog_word_cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If is4GDown was true, cancel sets it to false, so later 4G requests
							// fall into the first branch and only show the reminder.
							MyApplication.is4GDown = !MyApplication.is4GDown;
							if (dialog != null
									&& !SingleRecommendActivity.this.isFinishing()) {
								dialog.dismiss();
							}
						}
					});
			builder.create().show();
			// The flag is flipped as soon as the dialog is shown, before the user chooses. If it
			// was true, the next 4G request skips this dialog and downloads straight away.
			MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
		} else {
			// This branch also covers any network state other than 4G.
			startDownloadService(notifyId, url, imgUrl, key, downType);
		}
	}

	/**
	 * 开始下载视频
	 * 
	 * @param notifyId
	 *            消息代号
	 * @param url
	 *            下载地址
	 * @param imgUrl
	 *            图片地址
	 * @param key
	 *            下载键值 cid_vbid
	 * @param downType
	 *            下载类型
	 */
	private void startDownloadService(int notifyId, String url, String imgUrl,
			String key, int downType) {
		// The application context is used so the service start does not hold this activity.
		// MyReceiver matches later progress broadcasts by the notifyId and key passed here.
		Intent i = new Intent(getApplicationContext(), DownloadSerice.class);
		i.putExtra("url", url);
		i.putExtra("imgUrl", imgUrl);
		i.putExtra("notifyId", notifyId);
		i.putExtra("key", key);
		i.putExtra("downType", downType);
		startService(i);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event that reaches the activity goes to the detector, and the detector's
		// result is returned.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Only a horizontal move of more than 120 px to the right counts. For example, e1.x 100 and
	 * e2.x 300 give -200, which closes the page and calls reStartVideo on parentActivity. Left or
	 * shorter flings do nothing, and false is returned either way.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑动时关闭页面并恢复父页面的视频播放
		if (e1.getX() - e2.getX() < -120) {
			flipper.showPrevious();
			AppManager.getAppManager().finishActivity(SingleRecommendActivity.this);
			parentActivity.reStartVideo();
		}
		return false;
	}
}
