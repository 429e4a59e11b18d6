/*
 * Binds a list of AllRank entries into ranking rows and handles two taps per row. Each row shows
 * rank, avatar, nickname, score and praise count. Tapping the praise area posts to a rank-goods
 * endpoint; on success it updates the in-memory entry, the row's views and the local AllRank
 * table. Tapping the download icon opens WordCardListenLookActivity at once if SharedPreferences
 * already marks the entry as downloaded. Otherwise it fetches the entry's details, batch-downloads
 * its images and audio (possibly after a mobile-network dialog), saves the model through DBHelper
 * and then opens the activity. The isCanClicked flag and the back image's clickability are shared
 * by all rows, so every path that ends a download attempt must restore both.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.AllRank;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.uploadfile.BatchDownUpManager;
import cn.galvetor.mec.tool.uploadfile.DownloadCompleteCallBack;
import cn.galvetor.mec.tool.uploadfile.ProgressUrlCallBack;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ToastUtils;

import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-owned list; getView reads and replaces entries of that same list, so the
 * caller's list reflects praise changes made here.
 */
public class RankingListViewAdapter extends BaseAdapter {
    /**
     * The hosting activity, used for inflation, drawables, HTTP calls, dialogs and starting the
     * viewer activity.
     */
    private Activity mContext;
    private List<AllRank> list;
    private LayoutInflater inflater;
    String TAG = "RankingListViewAdapter";
    /**
     * Passed unchanged as the "title" extra to WordCardListenLookActivity.
     */
    private String title;
    /**
     * Back button of the host screen, made unclickable while a download is in progress and made
     * clickable again on every exit path of that attempt.
     */
    private ImageView imgBack;
    /**
     * One flag for the whole adapter, not per row: while any row's download is pending, taps on
     * every other row's download icon are ignored.
     */
    private boolean isCanClicked = true;//防止快速点击下载一次

    /**
     * Stores the references and creates the inflater once so getView does not look it up for each
     * row.
     */
    public RankingListViewAdapter(final Activity mContext, List<AllRank> list, String title, ImageView imgBack) {
        this.mContext = mContext;
        this.list = list;
        this.title = title;
        inflater = LayoutInflater.from(this.mContext);
        this.imgBack = imgBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order does not
        // change.
        return position;
    }

    /**
     * Binds one row and attaches fresh click listeners that capture this position, entry and
     * holder, so a recycled view always acts on the entry it currently shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AllRank allRank = list.get(position);
        final ViewHolder holder;
        // View-holder pattern: lookups run only when a new row is inflated, and recycled rows
        // reuse the holder stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_ranking, null);
            holder=new ViewHolder();
            holder.imgPortrait = (ImageView) convertView.findViewById(R.id.imgPortrait);
            holder.imgUpdate = (ImageView) convertView.findViewById(R.id.imgUpdate);
            holder.praiseClick = convertView.findViewById(R.id.praiseClick);
            holder.imgPraise = (ImageView) convertView.findViewById(R.id.imgPraise);
            holder.textPraiseNumber = (TextView) convertView.findViewById(R.id.textPraiseNumber);
            holder.imgCup = (ImageView) convertView.findViewById(R.id.imgCup);
            holder.textName = (TextView) convertView.findViewById(R.id.testName);
            holder.testGrade = (TextView) convertView.findViewById(R.id.testGrade);
            holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
            holder.updateSeekBar = (SeekBar) convertView.findViewById(R.id.updateSeekBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets the row to its idle look, because a recycled view may still show the progress bar
        // of an earlier download.
        holder.updateSeekBar.setVisibility(View.INVISIBLE);
        holder.imgUpdate.setVisibility(View.VISIBLE);
        // Only the first row (rank 1) shows the cup; every other row explicitly hides it so
        // recycled views do not keep it.
        if (position==0){
            holder.imgCup.setVisibility(View.VISIBLE);
        }else{
            holder.imgCup.setVisibility(View.INVISIBLE);
        }
        ImageUtils.getInstance().displayImage(2, CommonUtils.getInstance().upYunPath(list.get(position).getAvatar()), holder.imgPortrait);
        // Rank is the 1-based position, so the list must already be sorted by rank; position 0
        // shows "1".
        holder.ranking.setText("" + (position + 1));
        holder.textName.setText(allRank.getNickname());
        // The score is stored as hundredths in a string, for example "9850" gives 98.5; a
        // non-numeric string throws NumberFormatException here.
        double scres_bg=Double.valueOf(allRank.getScores()) / 100;
        // "###.00" always prints two decimals but no mandatory integer digit: 98.5 prints "98.50",
        // and 0.5 prints ".50".
        DecimalFormat df = new DecimalFormat("###.00");
        holder.testGrade.setText(df.format(scres_bg));
        holder.textPraiseNumber.setText(allRank.getGoods() + "");
        // Is_gooded 0 shows the unpraised icon; any other value shows the praised one.
        if (allRank.getIs_gooded() == 0) {
            holder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_n));
        } else {
            holder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_l));
        }
        // Final alias of the holder so the anonymous callbacks below can update this row's views
        // after the network call returns.
        final ViewHolder holderRef=holder;
        holder.praiseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag from the list at click time, so an entry already praised in this
                // session sends no second request.
                if (list.get(position).getIs_gooded() == 0) {
                    RequestParams params = new RequestParams();
                    // The request names the ranked book entry (ubid) and its owner (uid) as the
                    // praise target.
                    params.put("ubid", list.get(position).getUbid());
                    params.put("to_uid", list.get(position).getUid());
                    HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/book/rank/goods", params,
                            new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int code, JSONObject jsonObject) {
                                    // Only response code 2001 is treated as success; any other
                                    // code only logs, leaving the count and icon unchanged.
                                    if (code == 2001) {

                                        Log.i(TAG, "点赞成功");
                                        // allRank was captured at bind time and is the same object
                                        // held in the list, so the check here sees the state
                                        // before this success is applied.
                                        if (allRank.getIs_gooded() == 0) {
                                            holderRef.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.zan_l));
                                        }
                                        // Applies the praise locally instead of reloading: the
                                        // count goes up by one, for example 4 to 5, and the flag
                                        // becomes 1 so later taps on this row send nothing.
                                        allRank.setGoods(allRank.getGoods() + 1);
                                        allRank.setIs_gooded(1);
                                        // Writes the mutated object back at the same index; the
                                        // entry is already the same reference, so the list keeps
                                        // its order and size.
                                        list.set(position, allRank);
                                        holderRef.textPraiseNumber.setText(allRank.getGoods() + "");
                                        DBHelper dbHelper = DBHelper.getInstance();
                                        SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                        ContentValues values = new ContentValues();
                                        values.put("goods", allRank.getGoods());
                                        values.put("is_gooded", allRank.getIs_gooded());
                                        // Mirrors the new count and flag into the cached AllRank
                                        // row keyed by the current user id (muid) and the entry's
                                        // ids; the returned row count is only logged.
                                        int suces = sqlUpdate.update("AllRank", values, " muid=? and ids=? ", new String[]{String.valueOf(MyApplication.uid), allRank.getIds()});
                                        Log.i(TAG, "suces:" + suces);
                                        sqlUpdate.close();

                                    } else {
                                        Log.i(TAG, "点赞失败");
                                    }
                                }
                            });
                } else if (allRank.getIs_gooded() == 1) {
                    Log.i(TAG, "已经点赞过不能再点了");
                }
            }
        });

        // Download or open handler: the SharedPreferences key ubid_uid (for example "12_7") holds
        // itself as its value once all of an entry's files have downloaded.
        holder.imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing keys come back as the empty default, which can never equal a key that
                // contains "_".
                String isDown = SharedPreferencesUtils.getInstance().getString(allRank.getUbid() + "_" + allRank.getUid(), "");
                String myDown = allRank.getUbid() + "_" + allRank.getUid();
                boolean flag = (myDown.equals(isDown) ? true : false);
                Log.i(TAG, "isDown:" + isDown + "myDown:" + myDown + "flag:" + (!isDown.equals(flag)));
                // 1-based rank captured now so the later async callbacks pass the rank the row had
                // when tapped.
                final int rankingtem = position + 1;
                // Already downloaded: skip the network and open the viewer with the data already
                // in the list entry.
                if (isDown!="" && myDown.equals(isDown)) {
                    Log.i(TAG, "已经下载过");
                    Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("ubid", allRank.getUbid());
                    bundle.putString("avatar", allRank.getAvatar());
                    // Here scores must be an integer string; "9850" becomes 98.5f and is passed as
                    // "98.50".
                    int num=Integer.parseInt(allRank.getScores());
                    float fScres=(float) (num/100.0);
                    bundle.putString("scores",String.format("%.2f", fScres));
                    bundle.putString("nickname", allRank.getNickname());
                    bundle.putInt("ranking", rankingtem);
                    // TYPE_NUMBER 2 is the mode value this adapter always sends to
                    // WordCardListenLookActivity.
                    bundle.putInt("TYPE_NUMBER", 2);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    // The shared guard: the first tap locks the back image and the flag before the
                    // request, so a second tap during the request does nothing.
                    if (isCanClicked){
                       imgBack.setClickable(false);
                       isCanClicked=false;
                       Log.i(TAG, "begin:down");
                       RequestParams params = new RequestParams();
                       params.put("ubid", allRank.getUbid());
                       params.put("uid", allRank.getUid());
                       // Fetches the full record for this entry; the JSON fields are copied one by
                       // one into a BookDiySingle_Get model that is stored after a full download.
                       HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v1/book/diy/single", params, new HttpCallBack() {
                           @Override
                           public void onHttpCallBack(int code, JSONObject jsonObject) {
                               // Any non-2001 code skips the download and only unlocks the flag
                               // and back image (see the else branch below).
                               if (code == 2001) {
                                   try {
                                       // A missing field or wrong type throws JSONException, which
                                       // the catch block turns into an unlock without downloading.
                                       JSONObject dataObject = jsonObject.getJSONObject("data");
                                       final BookDiySingle_Get model = new BookDiySingle_Get();
                                       model.setBookid(dataObject.getString("bookid"));
                                       model.setCid(dataObject.getString("cid"));
                                       model.setDiy_audio(dataObject.getString("diy_audio"));
                                       model.setGoods(dataObject.getInt("goods"));
                                       model.setImages(dataObject.getString("images"));
                                       model.setNickname(dataObject.getString("nickname"));
                                       model.setPic(dataObject.getString("pic"));
                                       model.setRank(dataObject.getInt("rank"));
                                       model.setStars(dataObject.getString("stars"));
                                       model.setTexts(dataObject.getString("texts"));
                                       model.setTitle(dataObject.getString("title"));
                                       model.setUbid(dataObject.getString("ubid"));
                                       model.setUid(dataObject.getInt("uid"));
                                       model.setUpdated_at(dataObject.getString("updated_at"));
                                       // A new manager for each download; it is captured by the
                                       // dialog listener so a deferred "continue" can still use
                                       // it.
                                       final BatchDownUpManager batchDownUpManager = new BatchDownUpManager();

                                       String[] srcImages = model.getImages().split("\\|");
                                       String[] srcAudios = model.getDiy_audio().split("\\|");
                                       for (int i = 0; i < srcAudios.length; i++) {
                                           srcAudios[i] = CommonUtils.getInstance().upYunPath(srcAudios[i]);
                                       }
                                       for (int i = 0; i < srcImages.length; i++) {
                                           srcImages[i] = CommonUtils.getInstance().upYunPath(srcImages[i]);
                                       }
                                       //展示进度条
                                       holderRef.updateSeekBar.setVisibility(View.VISIBLE);
                                       // The progress bar is shown before the network check, so
                                       // the dialog buttons that do not download must hide it
                                       // again.
                                       holderRef.imgUpdate.setVisibility(View.INVISIBLE);
                                       // Same ubid_uid key the download manager gets and that
                                       // marks the entry as downloaded on success.
                                       final String key = allRank.getUbid() + "_" + allRank.getUid();
                                        // Three cases: mobile 4G with is4GDown off shows a notice
                                        // whose only button restores the row and starts nothing;
                                        // 4G with is4GDown and is4GDownRemind both on asks
                                        // continue or cancel; anything else, including non-4G
                                        // networks or a null context, downloads at once.
                                        if (mContext != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
                                            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
                                            builder.setTitle(R.string.dlg_tishi);
                                            builder.setMessage(R.string.net4g_remind1);
                                            // This button only undoes the download setup (progress
                                            // bar, back image, flag); no request is made, so the
                                            // user can tap again.
                                            builder.setPositiveButton(R.string.dialog_word_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.i(TAG, "确定");
                                                    holderRef.updateSeekBar.setVisibility(View.INVISIBLE);
                                                    holderRef.imgUpdate.setVisibility(View.VISIBLE);
                                                    imgBack.setClickable(true);
                                                    isCanClicked = true;
                                                    dialog.dismiss();

                                                }
                                            });

                                            builder.create().show();
                                        } else if (mContext != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
                                            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
                                            builder.setTitle(R.string.dlg_tishi);
                                            builder.setMessage(R.string.net4g_remind2);
                                            builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.i(TAG, "继续");

                                                    // The download starts only when the user chooses
                                                    // continue; the dialog closes right after the call,
                                                    // while the transfer goes on in the background.
                                                    batchDownUpManager.batchDownload(model.getImages(), model.getDiy_audio(), key, new ProgressUrlCallBack() {


                                                        @Override
                                                        public void upDateProgress(final String url, final float progress) {
                                                            // Progress arrives as a float percentage and is cut
                                                            // to an int, so 99.7 shows as 99.
                                                            holderRef.updateSeekBar.setProgress((int) progress);
                                                            if ((int) progress == 100) {
                                                                holderRef.updateSeekBar.setProgress(100);
                                                            }
                                                        }
                                                    }, new DownloadCompleteCallBack() {
                                                        @Override
                                                        public void onResult(List<Map<String, String>> successInfo, List<Map<String, String>> failInfo) {
                                                            // Success means no failed file at all; one failure
                                                            // leaves the entry unmarked, so the next tap
                                                            // downloads everything again.
                                                            if (failInfo.size() == 0) {
                                                                String key=allRank.getUbid() + "_" + allRank.getUid();
                                                                // Marks the entry as downloaded, which makes the
                                                                // next tap take the direct-open branch.
                                                                SharedPreferencesUtils.getInstance().putString(key, key);
                                                                Log.i(TAG, "progress");
                                                                DBHelper dbHelper = DBHelper.getInstance();
                                                                // Saves the fetched model locally before the viewer
                                                                // is opened.
                                                                dbHelper.addBookDiySingle(model);
                                                                holderRef.updateSeekBar.setVisibility(View.INVISIBLE);
                                                                holderRef.imgUpdate.setVisibility(View.VISIBLE);
                                                                Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("title", title);
                                                                bundle.putString("ubid", allRank.getUbid());
                                                                bundle.putString("avatar", allRank.getAvatar());
                                                                int num = Integer.parseInt(allRank.getScores());
                                                                float fScres = (float) (num / 100.0);
                                                                bundle.putString("scores", String.format("%.2f", fScres));
                                                                bundle.putInt("ranking", rankingtem);
                                                                bundle.putString("nickname", allRank.getNickname());
                                                                bundle.putInt("TYPE_NUMBER", 2);
                                                                intent.putExtras(bundle);
                                                                mContext.startActivity(intent);
                                                                // The lock is released only after the viewer
                                                                // activity has been started.
                                                                imgBack.setClickable(true);
                                                                isCanClicked = true;
                                                            } else {
                                                                // On partial failure only the lock is released; the
                                                                // progress bar stays visible on this path.
                                                                imgBack.setClickable(true);
                                                                isCanClicked = true;
                                                                Log.i(TAG, "progress" + failInfo.toString());
                                                            }
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                }
                                            });
                                            // Cancel restores the row and lock without
                                            // downloading.
                                            builder.setNegativeButton(R.string.dialog_word_cancle, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.i(TAG, "取消");
                                                    holderRef.updateSeekBar.setVisibility(View.INVISIBLE);
                                                    holderRef.imgUpdate.setVisibility(View.VISIBLE);
                                                    imgBack.setClickable(true);
                                                    isCanClicked = true;
                                                    // is4GDown is true whenever this dialog shows, so
                                                    // cancel turns it off, and the next 4G attempt gets
                                                    // the notice-only dialog instead.
                                                    MyApplication.is4GDown = !MyApplication.is4GDown;
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                            // Flipped as soon as the dialog is shown, not when a
                                            // button is pressed: with it now off, the next 4G
                                            // attempt with is4GDown on downloads without asking.
                                            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
                                        } else {

                                            // Direct download path; it matches the continue path
                                            // except that it shows a completion or failure toast.
                                            batchDownUpManager.batchDownload(model.getImages(), model.getDiy_audio(), key, new ProgressUrlCallBack() {
                                                @Override
                                                public void upDateProgress(final String url, final float progress) {
                                                    holderRef.updateSeekBar.setProgress((int) progress);
                                                    if ((int) progress == 100) {
                                                        holderRef.updateSeekBar.setProgress(100);
                                                    }
                                                }
                                            }, new DownloadCompleteCallBack() {
                                                @Override
                                                public void onResult(List<Map<String, String>> successInfo, List<Map<String, String>> failInfo) {
                                                    // Same rule as the continue path: only a result with
                                                    // zero failed files marks the entry, stores the
                                                    // model and opens the viewer.
                                                    if (failInfo.size() == 0) {
                                                        String key=allRank.getUbid() + "_" + allRank.getUid();
                                                        SharedPreferencesUtils.getInstance().putString(key, key);
                                                        ToastUtils.showToast(R.string.down_complete);
                                                        Log.i(TAG, "progress");
                                                        DBHelper dbHelper = DBHelper.getInstance();
                                                        dbHelper.addBookDiySingle(model);
                                                        holderRef.updateSeekBar.setVisibility(View.INVISIBLE);
                                                        holderRef.imgUpdate.setVisibility(View.VISIBLE);
                                                        Intent intent = new Intent(mContext, WordCardListenLookActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("title", title);
                                                        bundle.putString("ubid", allRank.getUbid());
                                                        bundle.putString("avatar", allRank.getAvatar());
                                                        int num = Integer.parseInt(allRank.getScores());
                                                        float fScres = (float) (num / 100.0);
                                                        bundle.putString("scores", String.format("%.2f", fScres));
                                                        bundle.putInt("ranking", rankingtem);
                                                        bundle.putString("nickname", allRank.getNickname());
                                                        bundle.putInt("TYPE_NUMBER", 2);
                                                        intent.putExtras(bundle);
                                                        mContext.startActivity(intent);
                                                        imgBack.setClickable(true);
                                                        isCanClicked=true;
                                                    } else {
                                                        // Failure shows a toast and releases the lock; the
                                                        // row still shows the progress bar until it is
                                                        // rebound.
                                                        ToastUtils.showToast(R.string.down_failed);
                                                        Log.i(TAG, "progress" + failInfo.toString());
                                                        imgBack.setClickable(true);
                                                        isCanClicked=true;
                                                    }
                                                }
                                            });
                                        }
                                   } catch (JSONException e) {
                                       // Bad JSON in the response: nothing was downloaded, so only
                                       // the lock is released.
                                       imgBack.setClickable(true);
                                       isCanClicked=true;
                                       e.printStackTrace();
                                   }
                               }else{
                                      // Non-success response code: releases the shared lock so
                                      // downloads can be retried.
                                      imgBack.setClickable(true);
                                      isCanClicked=true;
                              }
                           }
                       });
                   }

                }
            }
        });
        // The same view instance goes back to the ListView for reuse; its listeners are replaced
        // on each bind.
        return convertView;
    }


    /**
     * Caches the row's child views. It is stored as the row's tag and also captured by click
     * callbacks, which then update whatever entry the view shows when the callback runs.
     */
    final class ViewHolder {
        ImageView imgPortrait,imgUpdate,imgPraise,imgCup;
        TextView textPraiseNumber,textName,testGrade,ranking;
        SeekBar updateSeekBar;
        View praiseClick;

    }
}
