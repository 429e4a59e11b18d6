/*
 * Shows the picture-book videos of one recommendation group in a RecyclerView and handles
 * unlocking, downloading and playing them. The constructor picks the inner list at parentPosition
 * and registers a MyReceiver. onBindViewHolder records each row's progress bar and icon by
 * position so that the receiver can later update them from download broadcasts. Tapping a cover
 * unlocks the item through /v1/user/buy, fetches video details through /v2/vbook/has and starts
 * DownloadSerice after the 4G check. Once a SharedPreferences entry keyed "cid_vbid" exists, a tap
 * opens CircleVideoActivity instead. The receiver writes that key at 100 percent progress, and
 * both binding and clicks read it.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.CircleVideoActivity;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.VbookListWithStatus_Get;
import cn.galvetor.mec.bean.VbookRecommend_Get;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.RecommentsDownloadServiceManager;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenThreeAdapter extends RecyclerView.Adapter<SevenThreeAdapter.MyViewHolder> {
    private Activity mContext;
    /**
     * Inner list of the group at parentPosition; row positions index into it, into progressBars
     * and into imageUpdates alike.
     */
    private List<VbookListWithStatus_Get> mDatas;
    String TAG = "RecyclerViewAdapter";
    /**
     * Whole outer list; kept so an unlock can write the changed inner list back into its group.
     */
    private List<VbookRecommend_Get> totalList;
    private int parentPosition;
    /**
     * View per row position, filled during binding, so MyReceiver can reach a row's widgets from a
     * broadcast that only carries a position.
     */
    private RoundProgressBar[] progressBars;
    private ImageView[] imageUpdates;
    /**
     * Created and registered in the constructor on the activity context; the same instance is also
     * handed to RecommentsDownloadServiceManager.
     */
    private MyReceiver receiver;

    /**
     * Expects datas to hold an entry at parentPosition; that entry's inner list must keep its
     * length afterwards, because both view arrays are sized from it here and binding writes to
     * them by position.
     */
    public SevenThreeAdapter(Activity context, List<VbookRecommend_Get> datas, int parentPosition) {
        this.mContext = context;
        this.totalList = datas;
        this.parentPosition = parentPosition;
        this.mDatas = datas.get(parentPosition).getVbookListWithStatus_gets();
        progressBars = new RoundProgressBar[mDatas.size()];
        imageUpdates = new ImageView[mDatas.size()];
        // The field has no initializer, so at this point it is null and the receiver is created
        // and registered for the "android.intent.action.MY_RECEIVER" action.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.MY_RECEIVER");
            context.registerReceiver(receiver, intentFilter);
            Log.i(TAG, "注册了");
            RecommentsDownloadServiceManager.getInstance().addSevenThreeMyReceivers(receiver);
        } else {
            Log.i(TAG, "注册过了");
        }

    }

    @Override
    public SevenThreeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SevenThreeAdapter.MyViewHolder holder = new SevenThreeAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.seven_three_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final SevenThreeAdapter.MyViewHolder holder, final int position) {
        // Stores the views at this position so a later download broadcast for notifyId == position
        // updates this row; a rebind at the same position replaces them.
        progressBars[position] = holder.roundProgressBar;
        imageUpdates[position] = holder.imageUpdate;
        // Download key made of cid and vbid, e.g. cid 3 and vbid 12 give "3_12"; a non-empty
        // stored value under it means the video is already downloaded.
        String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
        // Icon order matters because each later call overrides the earlier one: play by default,
        // download if nothing is stored, and lock above both when locked with a positive cost. A
        // locked item with cost 0 therefore shows play or download, not the lock.
        holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
        if (TextUtils.isEmpty(isDown)) {
            holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
        }
        if (mDatas.get(position).getIs_locked().equals("true") && mDatas.get(position).getCost() > 0) {
            holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.lock));
        }
        ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mDatas.get(position).getPic()), holder.mImg, 20);
        holder.textTitle.setText(mDatas.get(position).getTitle());
        // Age levels 0 to 3 pick a badge; any other value leaves whatever image the recycled
        // holder already showed.
        switch (mDatas.get(position).getAge_level()) {
            case 0://宝贝
                holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.book_recommend_baby));
                break;
            case 1://3岁
                holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.book_recommend_3));
                break;
            case 2://6岁
                holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.book_recommend_6));
                break;
            case 3://9岁
                holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.book_recommend_9));
                break;
            default:
                break;
        }
        // The click reads mDatas.get(position) when it runs, using the position captured at bind
        // time, so the list must still hold the same item there.
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                // Only the exact strings "true" and "false" lead anywhere; any other lock value
                // makes the tap do nothing beyond the sound.
                if (mDatas.get(position).getIs_locked().equals("true")) {
                    // A positive cost asks for confirmation in a buy dialog that shows the cost. A
                    // cost of 0 or less unlocks straight away and, if the video is not downloaded,
                    // starts the download too.
                    if (mDatas.get(position).getCost() > 0) {
                        CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(mContext);
                        builder.setMessage(mDatas.get(position).getCost() + "");
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Purchase request: content_type 7 with the item's cid and vbid as
                                // content_id.
                                RequestParams params = new RequestParams();
                                params.put("cid", mDatas.get(position).getCid());
                                params.put("content_type", 7);
                                params.put("content_id", mDatas.get(position).getVbid());
                                HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int flag, JSONObject data) {
                                        // 2001 means success and 2002 a failure with a server
                                        // message to show; any other flag is only logged.
                                        if (flag == 2001) {
                                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                                            // Marks the item unlocked in memory and writes the
                                            // inner list back into its group, so the lock check in
                                            // the next bind and click sees "false".
                                            VbookListWithStatus_Get vbookListWithStatus_get = mDatas.get(position);
                                            vbookListWithStatus_get.setIs_locked("false");
                                            mDatas.set(position, vbookListWithStatus_get);
                                            VbookRecommend_Get vbookRecommend_get = totalList.get(parentPosition);
                                            vbookRecommend_get.setVbookListWithStatus_gets(mDatas);
                                            totalList.set(parentPosition, vbookRecommend_get);
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            // Persists the unlock in the local
                                            // VbookListwithstatusGet table for the current user's
                                            // row with this cid and vbid, then closes the handle
                                            // taken for this update.
                                            SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                            ContentValues values = new ContentValues();
                                            values.put("is_locked", "false");
                                            int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(mDatas.get(position).getCid()), String.valueOf(mDatas.get(position).getVbid())});
                                            Log.i(TAG, "suces:" + suces);
                                            sqlUpdate.close();
                                            // After unlocking, the icon becomes download or play
                                            // depending on whether the key is stored; this path
                                            // does not start a download.
                                            String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                                            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                            if (TextUtils.isEmpty(isDown)) {
                                                holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
                                            } else {
                                                holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
                                            }
                                        } else if (flag == 2002) {
                                            try {
                                                ToastUtils.showToast(data.getString("message"));
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            ULog.i(TAG, "onBindViewHolder", "解锁失败");
                                        }
                                    }
                                });
                                // The dialog closes right after the request is sent; the callback
                                // above runs later and does not depend on the dialog.
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setNegativeButton("",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null && !mContext.isFinishing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        builder.create().show();
                    } else {
                        // Same purchase request as the dialog path, sent without asking.
                        RequestParams params = new RequestParams();
                        params.put("cid", mDatas.get(position).getCid());
                        params.put("content_type", 7);
                        params.put("content_id", mDatas.get(position).getVbid());
                        HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int flag, JSONObject data) {
                                // Same bookkeeping as the paid unlock, with no unlock sound; if
                                // the video is missing it also fetches its details and starts the
                                // download.
                                if (flag == 2001) {
                                    VbookListWithStatus_Get vbookListWithStatus_get = mDatas.get(position);
                                    vbookListWithStatus_get.setIs_locked("false");
                                    mDatas.set(position, vbookListWithStatus_get);
                                    VbookRecommend_Get vbookRecommend_get = totalList.get(parentPosition);
                                    vbookRecommend_get.setVbookListWithStatus_gets(mDatas);
                                    totalList.set(parentPosition, vbookRecommend_get);
                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                    ContentValues values = new ContentValues();
                                    values.put("is_locked", "false");
                                    int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(mDatas.get(position).getCid()), String.valueOf(mDatas.get(position).getVbid())});
                                    Log.i(TAG, "suces:" + suces);
                                    sqlUpdate.close();
                                    String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                                    String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                    if (TextUtils.isEmpty(isDown)) {
                                        holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
                                        RequestParams rp = new RequestParams();
                                        rp.put("vbid", mDatas.get(position).getVbid());
                                        // Fetches video details for this vbid, stores them with
                                        // addVbookHas, and downloads only when the videos field is
                                        // non-empty.
                                        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v2/vbook/has", rp, new HttpCallBack() {
                                            @Override
                                            public void onHttpCallBack(int flag, JSONObject data) {
                                                if (flag == 2001) {
                                                    try {
                                                        JSONObject jsonObject = data.getJSONObject("data");
                                                        String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                                                        Gson gson = new Gson();
                                                        VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
                                                        DBHelper dbHelper = DBHelper.getInstance();
                                                        dbHelper.addVbookHas(vbookHas_get);
                                                        if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
                                                            // Passes the row position as notifyId and the
                                                            // cid_vbid key so broadcasts from the download
                                                            // service can be routed back to this row; downType
                                                            // is 2.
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
                                        holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
                                    }
                                } else {
                                    ULog.i(TAG, "onBindViewHolder", "解锁失败");
                                }
                            }
                        });
                    }

                } else if (mDatas.get(position).getIs_locked().equals("false")) {
                    // Unlocked item: with no stored key, fetch details and download; with a key,
                    // open the player.
                    String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                    String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                    if (TextUtils.isEmpty(isDown)) {
                        RequestParams rp = new RequestParams();
                        rp.put("vbid", mDatas.get(position).getVbid());
                        // The second argument is 1 here while the purchase request above passes 0.
                        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v2/vbook/has", rp, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int flag, JSONObject data) {
                                if (flag == 2001) {
                                    try {
                                        JSONObject jsonObject = data.getJSONObject("data");
                                        String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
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
                        Log.i(TAG, "非乐视");
                        // Records a "visitStoryBook" analytics event whose value joins the book
                        // id, title and a fixed "StoryBook:" label with underscores.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("BookInfo", "BookID:" + mDatas.get(position).getVbid() + "_" + "BookTitle:" + mDatas.get(position).getTitle() + "_" + "StoryBook:");
                        MobclickAgent.onEvent(mContext, "visitStoryBook", map);
                        // The player receives only cid and vbid as int extras.
                        Intent intent = new Intent();
                        intent.setClass(mContext, CircleVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", mDatas.get(position).getCid());
                        bundle.putInt("vbid", mDatas.get(position).getVbid());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from the inner list, which is also the size the position arrays were
        // created with.
        return mDatas.size();
    }

    /**
     * Looks up the row's views once; the title always gets text size 11 and the font from
     * CommonUtils.setFontsChild(4).
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        ImageView mImg;
        ImageView imgAgeLevel, imageUpdate;
        RoundProgressBar roundProgressBar;

        public MyViewHolder(View view) {
            super(view);
            textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setTextSize(11);
            textTitle.setTypeface(CommonUtils.setFontsChild(4));
            mImg = (ImageView) view.findViewById(R.id.img);
            imgAgeLevel = (ImageView) view.findViewById(R.id.imgAgeLevel);
            imageUpdate = (ImageView) view.findViewById(R.id.imageUpdate);
            roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        }

    }

    /**
     * 判断4G区分是否继续下载
     */
    private void startDownloadServiceIs4G(int notifyId, String url, String imgUrl, String key, int downType) {
        // Three cases. On 4G with is4GDown off, an alert is shown and nothing downloads. On 4G
        // with is4GDown and is4GDownRemind both on, the user is asked. In every other case,
        // including when the network is not 4G, the download starts directly.
        if (mContext != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "确定");
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            builder.create().show();
        } else if (mContext != null && CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown
                && MyApplication.is4GDownRemind) {
            // Example: with is4GDown true and is4GDownRemind true, this dialog appears and the
            // reminder flag flips to false at once. The next 4G download then skips the question
            // whatever the user chose.
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("4G网络是否继续下载？");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "继续");
                    startDownloadService(notifyId, url, imgUrl, key, downType);
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "取消");
                    // Cancel flips is4GDown, turning 4G downloads off, so the next 4G attempt
                    // shows the "turned off" alert above.
                    MyApplication.is4GDown = !MyApplication.is4GDown;
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            // The flip happens as soon as the dialog is shown, not when a button is pressed.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
        } else {
            // Starts the download service without a dialog.
            startDownloadService(notifyId, url, imgUrl, key, downType);
        }
    }


    private void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        // Extras read back by MyReceiver are notifyId (the row position) and key (cid_vbid); url,
        // imgUrl and downType also go to the service.
        Intent i = new Intent(mContext, DownloadSerice.class);    //启动serice进行下载
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        mContext.startService(i);
    }

    /**
     * Receives every "android.intent.action.MY_RECEIVER" broadcast, then ignores those whose
     * notifyId is out of range or whose key does not match the item at that position.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing notifyId yields -1, which fails the range check and is only logged.
            int tag = bundle.getInt("notifyId", -1);
            if (tag >= 0 && mDatas != null && mDatas.size() > 0 && mDatas.size() > tag) {
                String key = bundle.getString("key");
                String myKey = mDatas.get(tag).getCid() + "_" + mDatas.get(tag).getVbid();
                // The position alone is not enough: the key must also equal this row's cid_vbid,
                // e.g. notifyId 2 with key "3_12" only matches if row 2 has cid 3 and vbid 12.
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    // Negative progress resets the row to the download icon and hides the bar; a
                    // broadcast without progress reads as 0 and shows an empty bar.
                    if (progress < 0) {
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(0);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setClickable(true);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
                        }
                    } else if (progress < 100) {
                        // Progress from 0 to 99 hides the icon, makes it unclickable and shows the
                        // bar, e.g. 45 draws the bar at 45.
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setClickable(false);
                            imageUpdates[tag].setVisibility(View.INVISIBLE);
                        }
                        if (progressBars[tag] != null) {
                            progressBars[tag].setVisibility(View.VISIBLE);
                            progressBars[tag].setProgress(progress);
                        }
                    } else {
                        // 100 or more finishes the download: the bar is hidden and the play icon
                        // returns.
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(progress);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
                            imageUpdates[tag].setClickable(true);
                        }
                        // Storing the key marks the video as downloaded, so later binds show play
                        // and taps open the player instead of downloading again.
                        SharedPreferencesUtils.getInstance().putString(key, key);
                    }
                }
            } else {
                // Logs the notifyId of broadcasts that fail the range check.
                Log.i(TAG, "tag:" + tag);
            }
        }
    }
}
