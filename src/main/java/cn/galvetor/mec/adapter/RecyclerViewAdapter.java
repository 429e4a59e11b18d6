/*
 * Adapter for one horizontal row on the recommend page; every item in a row shares one content
 * type (1 movie, 3 picture book, 4 words). A tap follows a chain of states. A locked item that
 * costs stars asks to buy, and a locked free item unlocks and then downloads. An unlocked item
 * with no preference under its cid_mold_id key downloads, and any other item opens its screen.
 * Progress comes back as a broadcast that MyReceiver maps to a cell by position, through two view
 * arrays indexed by position. At 100 the key is saved to preferences, and that saved key is what
 * later marks the item as downloaded.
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

import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.GuessActivity;
import cn.galvetor.mec.activity.VideoViewActivity;
import cn.galvetor.mec.activity.WordCardActivity;
import cn.galvetor.mec.bean.CatRecommend_Get;
import cn.galvetor.mec.bean.CatRecommend_Item_Get;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.interfaces.InterfaceDownComplete;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.JsonUtils;
import cn.galvetor.mec.utils.RecommentsDownloadServiceManager;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页一行里的横向列表：影片（content_type 1）、绘本（3）或单词（4）。
 * 点击：未解锁先购买，未下载则下载（key 为 cid_mold_id），已下载则进入观影、练习或拼词。
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
    private Activity mContext;
    private List<CatRecommend_Item_Get> mDatas;
    private int contentType;
    String TAG = "RecyclerViewAdapter";
    /**
     * Each slot holds the progress view currently bound at that position, or null. The array is
     * sized once from the list, so the list must not grow after construction, or binding a new
     * position runs past the end.
     */
    private RoundProgressBar[] progressBars;
    private ImageView[] imageUpdates;
    /**
     * One receiver per adapter. All receivers listen for the same action, so each one filters
     * broadcasts by key.
     */
    private MyReceiver receiver;

    /**
     * totalList 和 parentPosition 不需另存：item 与 totalList 里的是同一对象，解锁直接改它
     */
    public RecyclerViewAdapter(Activity context, List<CatRecommend_Item_Get> datas, int contentType,
                               List<CatRecommend_Get> totalList, int parentPosition) {
        this.mContext = context;
        this.mDatas = datas;
        this.contentType = contentType;
        progressBars = new RoundProgressBar[mDatas.size()];
        imageUpdates = new ImageView[mDatas.size()];
        // 注册下载进度广播，RecommendActivitys 销毁时统一注销
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_RECEIVER");
        context.registerReceiver(receiver, intentFilter);
        RecommentsDownloadServiceManager.getInstance().addMyReceivers(receiver);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.seven_three_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled holder may still sit in another slot. Clearing those slots stops progress for
        // its old position from drawing on the view that now shows this item. Example: a holder
        // bound at 0 and then rebound at 5 leaves slot 0 null.
        for (int i = 0; i < progressBars.length; i++) {
            if (progressBars[i] == holder.roundProgressBar) {
                progressBars[i] = null;
                imageUpdates[i] = null;
            }
        }
        // Starts from the idle look; a download that is still running shows again on its next
        // progress broadcast.
        holder.roundProgressBar.setVisibility(View.INVISIBLE);
        holder.imageUpdate.setVisibility(View.VISIBLE);
        progressBars[position] = holder.roundProgressBar;
        imageUpdates[position] = holder.imageUpdate;
        final CatRecommend_Item_Get item = mDatas.get(position);
        showState(holder.imageUpdate, item);
        ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(item.getPic()), holder.mImg, 20);
        holder.textTitle.setText(item.getTitle());
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                // is_locked is a string. Only exactly "true" counts as locked, so null or any
                // other value is treated as unlocked.
                if ("true".equals(item.getIs_locked())) {
                    // A locked item with cost 0 or less takes the free path. showState also shows
                    // the lock only when cost > 0, so such items display the download icon.
                    if (item.getCost() > 0) {
                        CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(mContext);
                        builder.setMessage(item.getCost() + "");
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                unlock(holder, item, false);
                                // Skips dismiss once the activity is finishing, so the dialog is
                                // not touched while its window is going away.
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null && !mContext.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        // 免费内容解锁后直接下载
                        unlock(holder, item, true);
                    }
                } else if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getString(getKey(item), ""))) {
                    // Passes the position captured at bind time; it becomes the notifyId that
                    // progress broadcasts come back with.
                    download(position, item);
                } else {
                    open(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Example: cid 12 and mold_id 7 give "12_7". The same string serves as the preference key, the
     * broadcast key and the saved value.
     */
    private String getKey(CatRecommend_Item_Get item) {
        return item.getCid() + "_" + item.getMold_id();
    }

    /**
     * 锁、下载或播放图标
     */
    private void showState(ImageView imageUpdate, CatRecommend_Item_Get item) {
        // The order matters: the lock wins over download state, and only a non-empty saved key
        // shows play.
        if ("true".equals(item.getIs_locked()) && item.getCost() > 0) {
            imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.lock));
        } else if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getString(getKey(item), ""))) {
            imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
        } else {
            imageUpdate.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
        }
    }

    /**
     * 用星星购买（/v1/user/buy），成功后记为已解锁
     */
    private void unlock(final MyViewHolder holder, final CatRecommend_Item_Get item, final boolean downAfter) {
        RequestParams params = new RequestParams();
        params.put("cid", item.getCid());
        params.put("content_type", contentType);
        params.put("content_id", item.getMold_id());
        HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v1/user/buy", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int flag, JSONObject data) {
                // 2001 is treated as success, 2002 carries a server message to show, and any other
                // flag is only logged.
                if (flag == 2001) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                    // Changes both the item object shared with the page's full list and the cached
                    // Rcommend row, so the unlock survives a redraw from either source.
                    item.setIs_locked("false");
                    SQLiteDatabase sqlUpdate = DBHelper.getInstance().getWrite();
                    ContentValues values = new ContentValues();
                    values.put("is_locked", "false");
                    sqlUpdate.update("Rcommend", values, " recommend_id=? and cid=? and mold_id=? ",
                            new String[]{String.valueOf(item.getRecommend_id()), String.valueOf(item.getCid()), String.valueOf(item.getMold_id())});
                    sqlUpdate.close();
                    showState(holder.imageUpdate, item);
                    // Only the free path asks for a download. The key is checked again so an item
                    // that already finished downloading is not fetched twice.
                    if (downAfter && TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getString(getKey(item), ""))) {
                        download(holder.getLayoutPosition(), item);
                    }
                } else if (flag == 2002) {
                    try {
                        ToastUtils.showToast(data.getString("message"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ULog.i(TAG, "unlock", "解锁失败");
                }
            }
        });
    }

    /**
     * 取内容的文件清单存库，再交给下载服务
     */
    private void download(final int position, final CatRecommend_Item_Get item) {
        RequestParams params = new RequestParams();
        String url;
        // Any other content type returns without a request, so nothing happens on tap.
        switch (contentType) {
            case 1:
                url = "/v1/movie/has";
                params.put("movieid", item.getMold_id());
                break;
            case 3:
                url = "/v1/book/has";
                params.put("bookid", item.getMold_id());
                break;
            case 4:
                url = "/v1/words/has";
                params.put("wordsid", item.getMold_id());
                break;
            default:
                return;
        }
        HttpUtils.getInstance().serverHttpCallBack(mContext, 1, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int flag, JSONObject data) {
                if (flag != 2001) {
                    ULog.i(TAG, "download", "下载失败");
                    return;
                }
                // Runs once JsonUtils has handled the response. The key passed to the download
                // service is the one MyReceiver later matches.
                InterfaceDownComplete downComplete = new InterfaceDownComplete() {
                    @Override
                    public void downComplete(String mediaUrl, String imgUrl) {
                        // 影片是单个文件（0），绘本和单词是多个文件（2）
                        DownloadSerice.startDownloadServiceIs4G(mContext, position, mediaUrl, imgUrl, getKey(item), contentType == 1 ? 0 : 2);
                    }
                };
                if (contentType == 1) {
                    JsonUtils.movieHasGet(data, downComplete);
                } else if (contentType == 3) {
                    JsonUtils.bookHasGet(data, downComplete);
                } else {
                    JsonUtils.wordsHasGet(data, downComplete);
                }
            }
        });
    }

    /**
     * 已下载：影片进观影，绘本进练习，单词进拼词
     */
    private void open(CatRecommend_Item_Get item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (contentType) {
            case 1:
                intent.setClass(mContext, VideoViewActivity.class);
                bundle.putString("cid", item.getCid() + "");
                bundle.putString("movieid", item.getMold_id() + "");
                break;
            case 3:
                intent.setClass(mContext, WordCardActivity.class);
                bundle.putString("bookid", item.getMold_id() + "");
                bundle.putString("title", item.getTitle());
                break;
            case 4:
                intent.setClass(mContext, GuessActivity.class);
                bundle.putString("cid", item.getCid() + "");
                bundle.putString("wordsid", item.getMold_id() + "");
                bundle.putString("title", item.getTitle());
                // The target screen receives the type as the string "4", not as an int.
                bundle.putString("type", "4");
                break;
            default:
                return;
        }
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        ImageView mImg;
        ImageView imageUpdate;
        RoundProgressBar roundProgressBar;

        public MyViewHolder(View view) {
            super(view);
            textTitle = (TextView) view.findViewById(R.id.textTitle);
            // setTextSize with a plain float uses sp units.
            textTitle.setTextSize(11);
            textTitle.setTypeface(CommonUtils.setFontsChild(4));
            mImg = (ImageView) view.findViewById(R.id.img);
            imageUpdate = (ImageView) view.findViewById(R.id.imageUpdate);
            roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        }
    }

    /**
     * 下载进度：notifyId 为行内位置，key 相同才更新；100 时记下已下载
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A broadcast without notifyId gets -1 and falls through to the log branch.
            int tag = bundle.getInt("notifyId", -1);
            if (tag >= 0 && mDatas != null && mDatas.size() > tag) {
                String key = bundle.getString("key");
                // Positions repeat across rows and all adapters get every broadcast. Without this
                // key check, position 2 in one row would also move the bar at position 2 in every
                // other row.
                if (getKey(mDatas.get(tag)).equals(key)) {
                    int progress = bundle.getInt("progress");
                    // Negative progress puts the cell back to the download icon without saving the
                    // key, so the next tap downloads again.
                    if (progress < 0) {
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(0);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.download));
                        }
                    } else if (progress < 100) {
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.INVISIBLE);
                        }
                        if (progressBars[tag] != null) {
                            progressBars[tag].setVisibility(View.VISIBLE);
                            progressBars[tag].setProgress(progress);
                        }
                    } else {
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(progress);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.play));
                        }
                        // Saving any non-empty value under the key is what showState and the tap
                        // handler read as downloaded.
                        SharedPreferencesUtils.getInstance().putString(key, key);
                    }
                }
            } else {
                Log.i(TAG, "tag:" + tag);
            }
        }
    }
}
