/*
 * Shows one page of up to eight movie tiles for a category and drives unlocking, downloading and
 * playing each movie. The page number (index), the content type and the category id (cid) come
 * from the fragment arguments. readFromDatabase loads the page's rows from the local
 * MovieListWithStatus table, and initView binds each row to one tile slot. A tap either buys the
 * movie through /v1/user/buy, asks /v1/movie/has for a download address and starts DownloadSerice,
 * or opens the player. A broadcast receiver registered on the host activity redraws a tile's
 * progress overlay, or reloads the whole page when notifyId is -2.
 */
package cn.galvetor.mec.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.VideoViewActivity;
import cn.galvetor.mec.bean.MovieHas_Get;
import cn.galvetor.mec.bean.MovieListWithstatus_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tile arrays, list, height and width are shared state between initView, the click callbacks
 * and MyReceiver, all addressed by the same slot number 0–7.
 */
public class MoviePassFragments extends Fragment {
	String TAG = "MoviePassFragments";
	/**
	 * Zero-based page number; it selects database rows whose indexs fall in index*8 through
	 * index*8+7.
	 */
	private int index;
	private String type;
	private String cid;
	private Activity mContext;
	private LinearLayout contain1;
	private LinearLayout contain2;
	/**
	 * Tile roots by slot; filled only for slots that have a row, so slots at or past list.size()
	 * stay null after initView.
	 */
	private RelativeLayout[] includes = new RelativeLayout[8];
	/**
	 * Slots 0–3 are looked up inside contain1 and slots 4–7 inside contain2.
	 */
	private int includeId[] = { R.id.item1, R.id.item2, R.id.item3, R.id.item4,
			R.id.item5, R.id.item6, R.id.item7, R.id.item8 };
	/**
	 * Full size of a tile picture, read from slot 0's layout params in onCreateView; MyReceiver
	 * scales the progress overlay against these values.
	 */
	private int height;
	private int width;

	/**
	 * Like the other lifecycle callbacks except onCreateView, this re-reads the arguments with
	 * fallbacks -1 and "-" and only logs them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onAttach", "index:" + index + " type:" + type + " cid:"
				+ cid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.i(TAG, "onCreate", "");
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onCreate", "index:" + index + " type:" + type + " cid:"
				+ cid);
	}

	/**
	 * Inflates the two-row layout, captures the picture size, loads and binds the page, then
	 * registers the progress receiver; list must be created before initView because
	 * readFromDatabase clears and fills it.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_custom_pass, container,
				false);
		contain1 = (LinearLayout) view.findViewById(R.id.contain1);
		contain2 = (LinearLayout) view.findViewById(R.id.contain2);
		ImageView imagePic = (ImageView) contain1
				.findViewById(includeId[0])
				.findViewById(R.id.imagePic);
		// These are the declared layout-param values of the slot 0 picture, taken before any
		// layout pass, so they are the template size rather than a measured size.
		ViewGroup.LayoutParams params = imagePic.getLayoutParams();
		height = params.height;
		width = params.width;
		Bundle mbundle = getArguments();
		// Unlike the other callbacks, these reads use no defaults, so a missing "index" gives page
		// 0.
		index = mbundle.getInt("index");
		type = mbundle.getString("type");
		cid = mbundle.getString("cid");
		ULog.i(TAG, "onCreateView", "index:" + index + " type:" + type + " cid:"
				+ cid);
		list = new ArrayList<MovieListWithstatus_Get>();
		initView();
		// Listens for the custom action on the activity context; onDestroy unregisters it on that
		// same context.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		mContext.registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onActivityCreated", "index:" + index + " type:" + type
				+ " cid:" + cid);
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onStart",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, before the arguments are re-read and logged.
		CommonUtils.muteAudioFocus(getContext(), true);
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onResume",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	@Override
	public void onPause() {
		super.onPause();
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onPause",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	@Override
	public void onStop() {
		super.onStop();
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onStop",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onDestroyView",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	/**
	 * Pairs with the registration in onCreateView, so progress broadcasts stop reaching this page
	 * once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onDestroy",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Bundle mbundle = getArguments();
		index = mbundle.getInt("index", -1);
		type = mbundle.getString("type", "-");
		cid = mbundle.getString("cid", "-");
		ULog.i(TAG, "onDetach",
				"index:" + index + " type:" + type + " cid:" + cid);
	}

	/**
	 * Per-slot views cached by initView: the dark overlay, the lock/download badge, the picture
	 * and the percent label.
	 */
	private ImageView[] upDownBackgrounds = new ImageView[8];
	private ImageView[] imageUpdates = new ImageView[8];
	private ImageView[] imagePics = new ImageView[8];
	private TextView[] Percent = new TextView[8];

	/**
	 * Rebuilds the whole page from the database, and runs again on each notifyId -2 broadcast;
	 * each run creates new click listeners and rereads download state from SharedPreferences.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Replaces list contents with this page's rows; on a query failure list may be empty or
		// partial and the page shows only those rows.
		readFromDatabase(cid);
		ULog.i(TAG, "initView 你成功更新数据量", "index:" + index + " type:" + type
				+ " cid:" + cid);
		// Hides the slots that have no row; with 5 rows, slots 5, 6 and 7 are hidden, all inside
		// contain2.
		for (int i = list.size(); i < includeId.length; i++) {
			View item = (i <= 3 ? contain1 : contain2).findViewById(includeId[i]);
			item.setVisibility(View.INVISIBLE);
		}
		// Binds slot i to list row i, so the row order returned by the query decides which tile
		// shows which movie.
		for (int i = 0; i < list.size(); i++) {
			MovieListWithstatus_Get movieListWithstatus_Get = list.get(i);
			if (i <= 3) {
				includes[i] = (RelativeLayout) contain1.findViewById(includeId[i]);
			} else {
				includes[i] = (RelativeLayout) contain2.findViewById(includeId[i]);
			}
			// Made visible again explicitly because an earlier initView run with fewer rows may
			// have hidden this slot.
			includes[i].setVisibility(View.VISIBLE);
			// The slot number is stored on the view; the click handler reads it back to find the
			// row and views for this tile.
			includes[i].setTag(i);
			upDownBackgrounds[i] = (ImageView) includes[i].findViewById(R.id.upDownBackground);
			imagePics[i] = (ImageView) includes[i].findViewById(R.id.imagePic);
			// The shared ImageUtils instance is reconfigured before each image request.
			ImageUtils.getInstance().DEFAULT_IMAGE = 5;
			ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(movieListWithstatus_Get.getPic()),
					imagePics[i], 20);

			imageUpdates[i] = (ImageView) includes[i].findViewById(R.id.imageUpdate);
			// The "cid_movieid" key is the download marker: MyReceiver stores key→key when
			// progress reaches 100, and a non-empty value here counts as downloaded.
			String key = movieListWithstatus_Get.getCid() + "_" + movieListWithstatus_Get.getMovieid();
			String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
			// Not yet downloaded: show the download badge over the dimming overlay.
			if (TextUtils.isEmpty(isDown)) {
				// 没有下载
				imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_down_list));
				imageUpdates[i].setVisibility(View.VISIBLE);
				upDownBackgrounds[i].setVisibility(View.VISIBLE);
			} else {
				upDownBackgrounds[i].setVisibility(View.INVISIBLE);
				imageUpdates[i].setVisibility(View.INVISIBLE);
			}
			// Lock wins over download state: a locked movie with a positive cost always shows the
			// lock badge, replacing the download badge set above; cost must parse as an integer.
			if (movieListWithstatus_Get.getIs_locked().equals("true")
					&& Integer.parseInt(movieListWithstatus_Get.getCost()) > 0) {
				// 锁了
				imageUpdates[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.btn_clock));
				imageUpdates[i].setVisibility(View.VISIBLE);
				upDownBackgrounds[i].setVisibility(View.VISIBLE);
			}
			Percent[i] = (TextView) includes[i].findViewById(R.id.Percent);
			// Tap flow is chosen in this order: locked with positive cost → confirm and buy;
			// unlocked and not downloaded → download; locked with zero or negative cost → buy then
			// download; anything else → play.
			includes[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
					Log.i(TAG, "tagssss" + v.getTag());
					// The tag is the slot number, so list, includes and the view arrays are all
					// indexed by it.
					final int tag = (Integer) v.getTag();
					// Blocks repeated taps while work is pending; each branch below sets the tile
					// clickable again on its own path.
					includes[tag].setClickable(false);
					if (list.get(tag).getIs_locked().equals("true") &&
							Integer.parseInt(list.get(tag).getCost()) > 0) {
						// 锁了 单纯解锁
						Log.i(TAG, "单纯解锁");
						// The buy dialog shows the cost and sends the purchase only when
						// confirmed; the tile is made clickable again before the dialog appears.
						CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(mContext);
						builder.setMessage(list.get(tag).getCost());
						builder.setPositiveButton("", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								RequestParams requestParams = new RequestParams();
								requestParams.put("cid", list.get(tag).getCid());
								Log.i(TAG, "type:" + type);
								requestParams.put("content_type", type);
								requestParams.put("content_id", list.get(tag).getMovieid());
								// Purchase request carries the server cid, the page's content type
								// and the movie id.
								HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy",
										requestParams, new HttpCallBack() {
											@Override
											public void onHttpCallBack(int retCode, final JSONObject response) {
												// The code treats 2001 as a successful charge; any
												// other code only shows the server's "message" text,
												// if present.
												if (retCode == 2001) {
													// 扣费成功 无需跳转
													// 更新数据库和list
													SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
													// The in-memory row and the database row are both
													// marked unlocked so taps and later reloads agree.
													MovieListWithstatus_Get tem = list.get(tag);
													tem.setIs_locked("false");
													list.set(tag, tem);

													DBHelper dbHelper = DBHelper.getInstance();
													SQLiteDatabase mSQLiteDatabase = dbHelper.getWrite();
													ContentValues cv = new ContentValues();
													cv.put("is_locked", "false");
													// The row is matched by local_cid and indexs, the
													// same columns readFromDatabase pages on.
													int suces = mSQLiteDatabase.update("MovieListWithStatus", cv,
															" local_cid=? and indexs=? ",
															new String[]
																	{ String.valueOf(tem.getLocal_cid()),
																			String.valueOf(tem.getIndexs()) });
													Log.i(TAG, "suces:" + suces);
													mSQLiteDatabase.close();
													String key = list.get(tag).getCid() + "_"
															+ list.get(tag).getMovieid();
													String isDown = SharedPreferencesUtils.getInstance().getString(key,
															"");
													// After unlocking, the badge switches from lock to
													// download unless the stored marker equals the key,
													// in which case badge and overlay are hidden.
													if (!key.equals(isDown)) {
														// 没有下载
														imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(
																mContext, R.mipmap.btn_down_list));
													} else {
														// 下载了
														imageUpdates[tag].setVisibility(View.INVISIBLE);
														upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
													}
												} else {
													try {
														if (response != null) {
															if (!response.isNull("message")) {
																String message = response.getString("message");
																Toast.makeText(mContext,
																		message,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
										});
								// The dialog closes right after the request is queued, without
								// waiting for the server reply.
								if (dialog != null && !getActivity().isFinishing()) {
									dialog.dismiss();
								}
							}
						});
						builder.setNegativeButton("", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null && !getActivity().isFinishing()) {
									dialog.dismiss();
								}
							}
						});
						// Re-enabled here, not in the buy callback, so the tile accepts taps again
						// as soon as the dialog opens.
						includes[tag].setClickable(true);
						builder.create().show();
					} else {
						// 不锁 但是没下载 （单纯下载）
						String key = list.get(tag).getCid() + "_"
								+ list.get(tag).getMovieid();
						String isDown = SharedPreferencesUtils.getInstance()
								.getString(key, "");
						// The stored marker is compared with the key itself, which matches the
						// key→key value MyReceiver writes at 100 percent.
						if (list.get(tag).getIs_locked().equals("false") && !key.equals(isDown)) {
							// 单纯下载
							Log.i(TAG, "单纯下载");
							RequestParams requestParams = new RequestParams();
							requestParams.put("movieid", list.get(tag).getMovieid());
							// Asks the server for the movie's download details before any download
							// starts.
							HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/movie/has",
									requestParams, new HttpCallBack() {
										@Override
										public void onHttpCallBack(int retCode, JSONObject response) {
											if (retCode == 2001) {
												// 判断是走4G下载还是言灵下载
												try {
													// Enabled before parsing, so a later download
													// failure does not leave the tile stuck.
													includes[tag].setClickable(true);
													JSONObject jsonObject = response.getJSONObject("data");
													String key = list.get(tag).getCid() + "_"
															+ list.get(tag).getMovieid();
													MovieHas_Get bean = new MovieHas_Get();
													bean.setMovieid(jsonObject.getString("movieid"));
													bean.setCid(jsonObject.getString("cid"));
													bean.setCost(jsonObject.getString("cost"));
													bean.setTitle(jsonObject.getString("title"));
													bean.setPic(jsonObject.getString("pic"));
													bean.setLetv_uv(jsonObject.getString("letv_uv"));
													bean.setVideo_url(jsonObject.getString("video_url"));
													// local_path is the part after the last "/":
													// ".../v/abc.mp4" gives "abc.mp4"; with no "/" the
													// whole URL is kept.
													bean.setLocal_path(bean.getVideo_url().substring(
															bean.getVideo_url().lastIndexOf("/") + 1));
													bean.setOrder_num(jsonObject.getString("order_num"));
													bean.setUpdated_at(jsonObject.getString("updated_at"));
													bean.setDeleted_at(jsonObject.getString("deleted_at"));

													// The movie details are saved locally before the
													// download begins.
													DBHelper dbHelper = DBHelper.getInstance();
													dbHelper.addMovieHas(bean);
													Log.i(TAG, "onClick");
													// video_url is preferred with downType 0; letv_uv is
													// used with downType 1 only when video_url is empty;
													// if both are empty nothing is started.
													if (bean.getVideo_url() != null && !bean.getVideo_url().equals("")) {
														startDownloadServiceIs4G(tag, bean.getVideo_url(), key, 0);
													} else {
														if (bean.getLetv_uv() != null &&
																!bean.getLetv_uv().equals("")) {
															startDownloadServiceIs4G(tag, bean.getLetv_uv(), key, 1);
														}
													}
												} catch (JSONException e) {
													includes[tag].setClickable(true);
													e.printStackTrace();
												}
											} else {
												includes[tag].setClickable(true);
											}
										}
									});
						} else if (list.get(tag).getIs_locked().equals("true")) {
							// 解锁+下载
							Log.i(TAG, "解锁和下载");
							// Reached when is_locked is "true" but cost is zero or less, so the
							// purchase is sent without a confirm dialog.
							RequestParams requestParams = new RequestParams();
							requestParams.put("cid", list.get(tag).getCid());
							Log.i(TAG, "type:" + type);
							requestParams.put("content_type", type);
							requestParams.put("content_id", list.get(tag).getMovieid());
							HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy",
									requestParams, new HttpCallBack() {
										@Override
										public void onHttpCallBack(int retCode, JSONObject response) {
											// On success the row is unlocked in memory and in the
											// database, then the same /v1/movie/has download flow
											// as the plain-download branch runs.
											if (retCode == 2001) {
												// 扣费成功 无需跳转
												// 更新数据库和list。 再进行下载
												MovieListWithstatus_Get tem = list.get(tag);
												tem.setIs_locked("false");
												list.set(tag, tem);
												DBHelper dbHelper = DBHelper.getInstance();
												SQLiteDatabase mSQLiteDatabase = dbHelper.getWrite();
												// The follow-up download request is sent only when a
												// writable database was obtained.
												if (mSQLiteDatabase != null) {
													ContentValues cv = new ContentValues();
													cv.put("is_locked", "false");
													int suces = mSQLiteDatabase.update("MovieListWithStatus",
															cv,
															" local_cid=? and indexs=? ",
															new String[]
																	{ String.valueOf(tem.getLocal_cid()),
																			String.valueOf(tem.getIndexs()) });
													Log.i(TAG, "suces:" + suces);
													mSQLiteDatabase.close();
													// 下载

													RequestParams requestParams = new RequestParams();
													requestParams.put("movieid", list.get(tag).getMovieid());
													// Same lookup and source choice as the
													// plain-download branch: save details, then prefer
													// video_url over letv_uv.
													HttpUtils.getInstance().serverHttpCallBack(mContext, 1,
															"/v1/movie/has", requestParams,
															new HttpCallBack() {
																@Override
																public void onHttpCallBack(int retCode,
																		JSONObject response) {
																	if (retCode == 2001) {
																		// 判断是走4G下载还是言灵下载
																		try {
																			includes[tag].setClickable(true);
																			JSONObject jsonObject = response
																					.getJSONObject("data");
																			String key = list.get(tag).getCid() + "_"
																					+ list.get(tag).getMovieid();
																			MovieHas_Get bean = new MovieHas_Get();
																			bean.setMovieid(
																					jsonObject.getString("movieid"));
																			bean.setCid(jsonObject.getString("cid"));
																			bean.setCost(jsonObject.getString("cost"));
																			bean.setTitle(
																					jsonObject.getString("title"));
																			bean.setPic(jsonObject.getString("pic"));
																			bean.setLetv_uv(
																					jsonObject.getString("letv_uv"));
																			bean.setVideo_url(
																					jsonObject.getString("video_url"));
																			bean.setLocal_path(
																					bean.getVideo_url()
																							.substring(bean
																									.getVideo_url()
																									.lastIndexOf("/")
																									+ 1));
																			bean.setOrder_num(
																					jsonObject.getString("order_num"));
																			bean.setUpdated_at(
																					jsonObject.getString("updated_at"));
																			bean.setDeleted_at(
																					jsonObject.getString("deleted_at"));

																			DBHelper dbHelper = DBHelper.getInstance();
																			dbHelper.addMovieHas(bean);
																			Log.i(TAG, "onClick");
																			if (bean.getVideo_url() != null &&
																					!bean.getVideo_url().equals("")) {
																				startDownloadServiceIs4G(tag,
																						bean.getVideo_url(), key, 0);
																			} else {
																				if (bean.getLetv_uv() != null &&
																						!bean.getLetv_uv().equals("")) {
																					startDownloadServiceIs4G(tag,
																							bean.getLetv_uv(), key, 1);
																				}
																			}
																		} catch (JSONException e) {
																			includes[tag].setClickable(true);
																			e.printStackTrace();
																		}
																	} else {
																		includes[tag].setClickable(true);
																	}
																}
															});
												}
											} else {
												// A failed purchase re-enables the tile and shows
												// the server message if one is present.
												includes[tag].setClickable(true);
												if (response != null) {
													try {
														if (!response.isNull("message")) {
															String message = response.getString("message");
															Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
										}
									});
						} else {
							// 下载了 跳转到观影界面
							HashMap<String, String> params = new HashMap<String, String>();
							// Analytics event "Movie_House" with the movie id and title before the
							// player opens.
							params.put("movieInfo",
									"movieID:" + list.get(tag).getMovieid() + "_movieTitle:" + list
											.get(tag).getTitle());
							MobclickAgent.onEvent(mContext, "Movie_House", params);

							Intent intent = new Intent();// 创建Intent对象
							// The player receives only cid and movieid in its extras.
							intent.setClass(getActivity(),
									VideoViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("cid", list.get(tag).getCid());
							bundle.putString("movieid", list.get(tag)
									.getMovieid());
							intent.putExtras(bundle);
							startActivity(intent);
							// Re-enabled right after the activity is launched.
							includes[tag].setClickable(true);
						}
					}
				}
			});
		}
	}

	private MyReceiver receiver;

	private List<MovieListWithstatus_Get> list;

	/**
	 * Fills list with at most the eight rows of this page for the given category; the flag is
	 * never changed, so the method always returns false.
	 */
	private boolean readFromDatabase(String cid) {
		boolean flag = false;
		list.clear();
		DBHelper dbHelper = DBHelper.getInstance();
		SQLiteDatabase mSQLiteDatabase = dbHelper.getReade();
		Cursor mCursor = null;
		try {
			// Page bounds from index: index 2 selects indexs 16 through 23 inclusive.
			mCursor = mSQLiteDatabase
					.rawQuery(
							"select * from MovieListWithStatus WHERE local_cid=? and indexs>=? and indexs<=? ",
							new String[] { String.valueOf(cid),
									String.valueOf(index * 8),
									String.valueOf((index + 1) * 8 - 1) });
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					MovieListWithstatus_Get model = new MovieListWithstatus_Get();
					model.setLocal_cid(mCursor.getString(mCursor
							.getColumnIndex("local_cid")));
					model.setIndexs(mCursor.getInt(mCursor
							.getColumnIndex("indexs")));
					model.setCid(mCursor.getString(mCursor.getColumnIndex("cid")));
					model.setCost(mCursor.getString(mCursor.getColumnIndex("cost")));
					model.setIos_order_id(mCursor.getString(mCursor
							.getColumnIndex("ios_order_id")));
					model.setIs_locked(mCursor.getString(mCursor
							.getColumnIndex("is_locked")));
					model.setMovieid(mCursor.getString(mCursor
							.getColumnIndex("movieid")));
					model.setPic(mCursor.getString(mCursor.getColumnIndex("pic")));
					model.setTitle(mCursor.getString(mCursor
							.getColumnIndex("title")));
					list.add(model);
				}
			}
		} catch (Exception e) {
			// Any read error is printed and swallowed, leaving list with whatever rows were
			// already added.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		// The database is closed here, after the cursor is closed in finally.
		mSQLiteDatabase.close();
		return flag;
	}

	// 广播接受者(接收动态更新进度)
	private class MyReceiver extends BroadcastReceiver {

		/**
		 * notifyId -2 reloads the page; 0–7 update the tile in that slot if this page has a row
		 * there and the key matches; other values are only logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int tag = extras.getInt("notifyId");
			if (tag == -2) {
				// 本地存储的数据量改变，刷新数据库内容。
				initView();
				Log.i(TAG, "你成功更新数据量！");
			} else if (tag >= 0 && tag <= 7 && list != null && list.size() > 0 && list.size() > tag) {
				String key = extras.getString("key");
				String myKey = list.get(tag).getCid() + "_"
						+ list.get(tag).getMovieid();
				// notifyId is only a slot number, so the key check keeps a download for a movie on
				// another page or category from redrawing this tile.
				if (myKey.equals(key)) {
					// 可以更新
					int progress = extras.getInt("progress");
					Log.i(TAG, "tag:" + tag + "downloading..." +
							progress + "%key:" + key);
					// A negative progress resets the tile: percent hidden, overlay and badge shown
					// again, and the overlay size is left untouched.
					if (progress < 0) {
						if (Percent[tag] != null) {
							Percent[tag].setVisibility(View.INVISIBLE);
						}
						upDownBackgrounds[tag].setVisibility(View.VISIBLE);
						imageUpdates[tag].setVisibility(View.VISIBLE);

					} else {
						// While downloading, the percent label and overlay are shown and the badge
						// is hidden.
						if (progress < 100) {
							if (Percent[tag] != null) {
								Percent[tag].setVisibility(View.VISIBLE);
							}
							upDownBackgrounds[tag].setVisibility(View.VISIBLE);
							imageUpdates[tag].setVisibility(View.INVISIBLE);

						} else if (progress == 100) {
							// At 100 the tile is re-enabled and cleared, and the marker key→key is
							// saved so initView and tap handling treat the movie as downloaded.
							includes[tag].setClickable(true);
							Percent[tag].setVisibility(View.INVISIBLE);
							upDownBackgrounds[tag].setVisibility(View.INVISIBLE);
							SharedPreferencesUtils.getInstance().putString(key, key);
							imageUpdates[tag].setVisibility(View.INVISIBLE);
						}
						Percent[tag].setText(progress + "%");

						ViewGroup.LayoutParams params = upDownBackgrounds[tag].getLayoutParams();
						Log.i(TAG, "height:" + height + "params:width" +
								params.width + "params:height" + params.height);

						// Overlay shrinks as progress grows: with height 200 and progress 30, the
						// overlay height is 200*(70)/100.0 = 140.
						params.height = (int) (height *
								(100 - progress) / 100.0);
						params.width = width;
						upDownBackgrounds[tag].setLayoutParams(params);
					}
				}
			} else {
				Log.i(TAG, "tag:" + tag);
			}
		}
	}

	// 是否4G下载
	private void startDownloadServiceIs4G(final int notifyId, final String url, final String key, final int downType) {
		// On 4G with 4G downloading off, only a notice is shown and no download starts.
		if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& !MyApplication.is4GDown) {
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
			builder.setTitle(R.string.dlg_tishi);
			builder.setMessage(R.string.net4g_remind1);
			builder.setPositiveButton(R.string.dialog_word_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "确定");
					if (dialog != null && !getActivity().isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			builder.create().show();

		} else if (getContext() != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& MyApplication.is4GDown
				&& MyApplication.is4GDownRemind) {
			// On 4G with downloading allowed and the reminder flag set, the user is asked whether
			// to continue.
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(getContext());
			builder.setTitle(R.string.dlg_tishi);
			builder.setMessage(R.string.net4g_remind2);
			builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "继续");
					// 进行下载
					startDownloadService(notifyId, url, key, downType);
					dialog.dismiss();
					if (dialog != null && !getActivity().isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.dialog_word_cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "取消");
					// Cancel flips is4GDown, so from true it becomes false and the next 4G
					// download shows the notice instead.
					MyApplication.is4GDown = !MyApplication.is4GDown;
					if (dialog != null && !getActivity().isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			builder.create().show();
			// Flipped as soon as the dialog is shown, so from true it becomes false and later 4G
			// downloads skip this question.
			MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
		} else {
			// Not on 4G, no context, or on 4G with downloading allowed and the reminder already
			// used: download at once.
			startDownloadService(notifyId, url, key, downType);
		}
	}

	// 言灵下载
	public void startDownloadService(int notifyId, String url, String key, int downType) {
		// notifyId is the tile slot and key is "cid_movieid"; MyReceiver uses both to find the
		// tile to redraw.
		Intent i = new Intent(mContext, DownloadSerice.class);
		i.putExtra("url", url);
		i.putExtra("notifyId", notifyId);
		i.putExtra("key", key);
		i.putExtra("downType", downType);
		mContext.startService(i);
	}
}
