/*
 * Backs a bookshelf RecyclerView of VbookBookcaseList_Get entries, showing each cover with drag
 * reordering, a delete mode and a tap-to-download tag. Pressing a cover in normal mode asks the
 * OnStartDragListener to start a drag, after which onItemMove swaps entries in mData. In delete
 * mode a shaking delete icon removes the entry from the list, then asks the server to delete it
 * and removes the local database row if the server reports success. The tag shows only when
 * SharedPreferences holds no value for the item's cid_vbid key; tapping it fetches the vbook
 * details, stores them through DBHelper and sends the video and image URLs through a 4G check to
 * DownloadSerice.
 */
package cn.galvetor.mec.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookBookcaseList_Get;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.helper.ItemTouchHelperAdapter;
import cn.galvetor.mec.helper.ItemTouchHelperViewHolder;
import cn.galvetor.mec.helper.OnStartDragListener;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerListBookShelfAdapter extends RecyclerView.Adapter<RecyclerListBookShelfAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private String TAG = "RecyclerListBookShelfAdapter";
    /**
     * The caller's list, held by reference, so the removals and swaps below change the caller's
     * list too.
     */
    private ArrayList<VbookBookcaseList_Get> mData;
    private Activity mContext;
    /**
     * When true, binding shows shaking delete icons and presses no longer start drags.
     */
    private boolean isDelete;
    private RoundProgressBar[] progressBars;
    private final OnStartDragListener mDragStartListener;

    public RecyclerListBookShelfAdapter(ArrayList<VbookBookcaseList_Get> strings, Activity mContext, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        mData = strings;
        this.mContext = mContext;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Only stores the flag; rows already on screen keep their old look until they are bound again.
     */
    public void setIsDelete(boolean delete) {
        isDelete = delete;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelfmove, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    /**
     * Loaded lazily on first use and then shared by every delete icon that startAnimation runs on.
     */
    private Animation animation;

    private void startAnimation(View view) {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.cycle_shake_wuxian);
        }
        view.startAnimation(animation);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Listeners are set again on every bind, replacing those left from whatever item this
        // holder showed before.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Only a press in normal mode starts a drag; returning false lets the view go on
                // handling the event.
                if(!isDelete && MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN){
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        //显示书封面
        if(!TextUtils.isEmpty(mData.get(position).getPic()))
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position).getPic()), holder.handleView);

        //判断该vbook是否已经下载，已经下载了就不显示"推荐"标签
        String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
        // The key joins cid and vbid with an underscore, so cid 3 and vbid 17 give "3_17"; the
        // same key is later passed to the download service.
        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
        // A missing or empty stored value counts as not downloaded, so the tag is shown and made
        // clickable.
        if(TextUtils.isEmpty(isDown)){
            holder.imgTag.setVisibility(View.VISIBLE);
            holder.imgTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time because moves and removals shift items
                    // after binding; NO_POSITION means the holder is no longer tied to an item.
                    final int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final VbookBookcaseList_Get item = mData.get(current);
                    RequestParams params = new RequestParams();
                    params.put("vbid", item.getVbid());
                    HttpUtils.getInstance().serverHttpCallBack(mContext, 1, "/v2/vbook/has", params, new HttpCallBack() {
                        @Override
                        public void onHttpCallBack(int status, JSONObject result) {
                            // 2001 is the only status handled as success; any other status is just
                            // logged.
                            if(status == 2001) {
                                try {

                                    // A missing data key throws JSONException, which skips both
                                    // the database save and the download.
                                    JSONObject jsonObject = result.getJSONObject("data");

                                    final String key = item.getCid() + "_" + item.getVbid();
                                    Gson gson = new Gson();
                                    VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);

                                    DBHelper dbHelper = DBHelper.getInstance();
                                    // The details are saved before any download starts, whether or
                                    // not a video URL is present.
                                    dbHelper.addVbookHas(vbookHas_get);

                                    if(!TextUtils.isEmpty(vbookHas_get.getVideos())) {

                                        // The clicked position doubles as the notification id, and
                                        // downType 2 is passed through unchanged to the service.
                                        startDownloadServiceIs4G(current , vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
                                    }
                                } catch (JSONException e) {
                                    Log.i(TAG, "dbHelper:add:false");
                                    e.printStackTrace();
                                }
                            }else {
                                //下载失败处理
                                ULog.i(TAG, "onBindViewHolder", "推荐视频下载失败");
                            }
                        }
                    });
                }
            });
        }else {
            holder.imgTag.setVisibility(View.GONE);
        }

        if (isDelete) {
            holder.imgDeleteItem.setVisibility(View.VISIBLE);
            // The delete icon keeps shaking until a later bind in normal mode clears the
            // animation.
            startAnimation(holder.imgDeleteItem);
            //删除处理
            holder.imgDeleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // 先取出该项，移除后其位置会被后面的项占用
                    final VbookBookcaseList_Get item = mData.get(current);
                    // The row leaves the list before the server answers, so if the request fails
                    // the item is gone from view while its VbookBookcaseList row stays.
                    onItemDismiss(current);

                    RequestParams params = new RequestParams();
                    params.put("vbid", item.getVbid());
                    HttpUtils.getInstance().serverHttpCallBack(mContext, 0, "/v2/vbook/bookcase/del", params, new HttpCallBack() {
                        @Override
                        public void onHttpCallBack(int status, JSONObject result) {
                            if(status == 2001){
                                DBHelper dbHelper = DBHelper.getInstance();
                                SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
                                // Only this user's row for the vbid is removed, matched on
                                // MyApplication.uid and the item's vbid.
                                sqLiteDatabase.delete("VbookBookcaseList", " uid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(item.getVbid())});
                            }
                        }
                    });
                }
            });
        } else {
            // INVISIBLE keeps the icon's space, so cells keep their size between modes;
            // clearAnimation stops a shake left on a recycled holder.
            holder.imgDeleteItem.setVisibility(View.INVISIBLE);
            holder.imgDeleteItem.clearAnimation();
        }
    }

    /**
     * 根据4G网络设置决定是否开启下载service
     *
     * @param notifyId notification id
     * @param url
     * @param imgUrl
     * @param key
     * @param downType 下载类型
     */
    private void startDownloadServiceIs4G(int notifyId, String url, String imgUrl, String key, int downType) {
        // On 4G with 4G downloads off, only an alert is shown and nothing starts; the next branch
        // covers 4G with the reminder on, and any other case starts the service at once.
        if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            // 网络问题
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "确定");
                    // Dismissal is skipped once the activity is finishing.
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            return;
        }
        if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
            // 网络问题
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("4G网络是否继续下载？");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "继续");
                    // Continue starts the download with the same arguments this method received.
                    startDownloadService(notifyId , url, imgUrl, key, downType);
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "取消");
                    // Reaching this dialog needs is4GDown true, so cancel turns it false and later
                    // 4G calls get the downloads-off alert instead.
                    MyApplication.is4GDown = !MyApplication.is4GDown;
                    if (dialog != null && !mContext.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            // Flipped as soon as the dialog shows, before any choice: from true to false, so the
            // next 4G call with downloads on skips the prompt and starts at once.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
            return;
        }
        startDownloadService(notifyId , url, imgUrl, key, downType);
    }

    /**
     * 开始下载
     *
     * @param notifyId notification id
     * @param downType 下载类型
     */
    private void startDownloadService(int notifyId , String url, String imgUrl, String key, int downType) {
        // Each download is one startService call carrying its arguments as the extras url, imgUrl,
        // notifyId, key and downType.
        Intent intent = new Intent(mContext, DownloadSerice.class);
        intent.putExtra("url", url);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("notifyId", notifyId);
        intent.putExtra("key", key);
        intent.putExtra("downType", downType);
        mContext.startService(intent);
    }

    @Override
    public void onItemDismiss(int position) {
        // Notifying only the removed position lets the rows below move up without rebinding every
        // row.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps only the two entries: moving 0 to 2 in [A, B, C] gives [C, B, A], which equals a
        // shift only for neighbouring positions.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the cover, delete icon and tag views of one row, and changes its background while
     * dragged.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final ImageView handleView;
        public final ImageView imgDeleteItem;
        public final ImageView imgTag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, letting the row compute its
            // natural size.
            itemView.measure(0, 0);
            imgDeleteItem = (ImageView) itemView.findViewById(R.id.imgDeleteItem);
            imgTag = (ImageView) itemView.findViewById(R.id.imgTag);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is held; onItemClear sets 0, a fully transparent color,
            // once it is released.
            itemView.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color3));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
