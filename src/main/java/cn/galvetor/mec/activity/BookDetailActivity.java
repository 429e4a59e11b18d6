/*
 * Shows a two-column grid of book entries handed in through a static list, where the user can open
 * a downloaded book, start a download, or delete entries while in delete mode. Tapping an entry's
 * tag icon asks the server for the book's media, saves the reply through DBHelper, checks the 4G
 * settings and then starts DownloadSerice with the item's list position and its "cid_vbid" key.
 * The service reports progress back by broadcast. MyReceiver matches the report against mData and
 * updates that entry's progress bar and tag icon, which are kept in two maps under the same key. A
 * finished download writes the key into SharedPreferences, and onBindViewHolder reads that entry
 * to decide whether the book counts as downloaded.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookBookcaseList_Get;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogAlert;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three header buttons, and owns the adapter, the receiver and
 * the key-to-view maps that the adapter and the receiver share.
 */
public class BookDetailActivity extends Activity implements View.OnClickListener{

    private String TAG = "BookDetailActivity";

    /**
     * Static and shared by the adapter and the receiver. It must be set through startActivity
     * before onCreate, because getItemCount and onBindViewHolder dereference it with no null
     * check. Deleting an entry removes it from this same list object.
     */
    public static ArrayList<VbookBookcaseList_Get> mData;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter adapter;

    private MyReceiver receiver;

    // 进度条
    private HashMap<String,RoundProgressBar> roundProgressBars;
    // 下载未下载的标识
    private HashMap<String,ImageView> imageUpdates;

    /**
     * Stores the caller's list in the static field before launching, so the new instance reads
     * that list rather than a copy sent as an intent extra.
     */
    public static void startActivity(Context context, ArrayList<VbookBookcaseList_Get> mDatas) {
        mData = mDatas;
        context.startActivity(new Intent(context,BookDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        findView();
        // Registers for the custom action that DownloadSerice progress broadcasts use. The
        // receiver stays registered until onDestroy unregisters it.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_RECEIVER");
            registerReceiver(receiver, filter);
        }else {
            ULog.d(TAG, "onCreate", "注册过了");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void findView(){
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgList).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // The maps are created before setAdapter because every bind writes into them.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new RecyclerViewAdapter();
        roundProgressBars = new HashMap<>();
        imageUpdates = new HashMap<>();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgList:
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgDelete:
                // Flips delete mode and rebinds every row, so each row shows or hides its delete
                // icon and starts or clears the shake animation.
                adapter.isDelete = !adapter.isDelete;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private Animation animation;
    /**
     * Loads the shake animation once and starts the same Animation instance on every row in delete
     * mode.
     */
    private void startAnimation(View view) {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(this,R.anim.cycle_shake_wuxian);
        }
        view.startAnimation(animation);
    }

    /**
     * function:4g网络下载判断
     */
    private void startDownloadServiceIs4G(final int notifyId, final String url,
                                          final String imgUrl, final String key, final int downType){
        // There are three cases. On 4G with 4G download off, only an alert is shown and nothing
        // downloads. On 4G with both 4G download and the reminder on, a confirm dialog is shown.
        // In every other state the download starts directly.
        if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(BookDetailActivity.this);
            builder.setTitle("提示");
            builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
        } else {
            /**
             * 网络4G下载模式已经打开
             * 但是连续下载提醒已经打开
             */
            if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
                CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(BookDetailActivity.this);
                builder.setTitle("提示");
                builder.setMessage("4G网络是否继续下载？");
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadService(notifyId, url, imgUrl, key, downType);
                        if (dialog != null && !isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "取消");
                        // This branch is only reached when is4GDown is true, so cancelling sets it
                        // to false. Later 4G downloads then get the "turned off" alert.
                        MyApplication.is4GDown = !MyApplication.is4GDown;
                        if (dialog != null && !isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.create().show();
                // Runs as soon as the dialog is shown, whatever the user picks. The reminder was
                // true to enter this branch, so it becomes false, and the next 4G download starts
                // without asking.
                MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
            } else {
                startDownloadService(notifyId, url, imgUrl, key, downType);
            }
        }
    }

    /**
     * function:下载服务
     */
    private void startDownloadService(int notifyId, String url, String imgUrl,
                                      String key, int downType){
        // Passes the adapter position as notifyId. MyReceiver later uses that value as an index
        // into mData, together with the key, to find the row to update.
        Intent i = new Intent(BookDetailActivity.this,DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        startService(i);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing notifyId defaults to -1, which fails the bounds check. For example,
            // notifyId 3 with mData.size() 3 is rejected, because the valid indexes are 0 to 2.
            int tag = bundle.getInt("notifyId",-1);
            if (tag >= 0 && mData != null && mData.size() > 0 && mData.size() > tag) {
                String key = bundle.getString("key");
                String myKey = mData.get(tag).getCid() + "_" + mData.get(tag).getVbid();
                // The key comparison checks that the entry now at that index is still the one
                // being downloaded. After a deletion shifts the list, an index can point to a
                // different book, and the comparison stops that book's row from being updated.
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");

                    // A negative progress value means the download failed. The bar is reset and
                    // hidden, and the tag icon is shown and made clickable again so the user can
                    // retry.
                    if (progress < 0) {// 下载失败
                        if (roundProgressBars != null) {
                            if (roundProgressBars.get(key) != null) {
                                roundProgressBars.get(key).setProgress(0);
                                roundProgressBars.get(key).setVisibility(View.INVISIBLE);
                            }
                        }
                        if (imageUpdates.get(key) != null) {
                            imageUpdates.get(key).setVisibility(View.VISIBLE);
                            imageUpdates.get(key).setClickable(true);
                        }
                    }else if (progress < 100) {
                        if (imageUpdates.get(key) != null) {
                            imageUpdates.get(key).setClickable(false);
                            imageUpdates.get(key).setVisibility(View.INVISIBLE);
                        }
                        if (roundProgressBars.get(key) != null) {
                            roundProgressBars.get(key).setVisibility(View.VISIBLE);
                            roundProgressBars.get(key).setProgress(progress);
                        }
                    }else {
                        if (roundProgressBars.get(key) != null) {
                            roundProgressBars.get(key).setProgress(progress);
                            roundProgressBars.get(key).setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates.get(key) != null) {
                            imageUpdates.get(key).setVisibility(View.INVISIBLE);
                        }
                        // Stores the key as its own value, so a later getString returns a
                        // non-empty string and marks the book as downloaded. The picture's click
                        // listener captured isDown when the row was bound, so the book opens only
                        // after the row is bound again.
                        SharedPreferencesUtils.getInstance().putString(key,key);
                    }
                }
            }
        }
    }

    /**
     * 推荐书籍适配器
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        public boolean isDelete;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates item_bookdetail into the RecyclerView parent without attaching it, as the
            // adapter contract requires.
            return new ViewHolder(LayoutInflater.from(BookDetailActivity.this).
                    inflate(R.layout.item_bookdetail,parent,false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A recycled holder can still be mapped under the key of the book it showed before.
            // Removing its views from the map values first stops broadcasts for that old book from
            // updating this reused row.
            roundProgressBars.values().remove(holder.roundProgressBar);
            imageUpdates.values().remove(holder.imgTag);
            // Resets the bar to hidden at zero. Progress for an active download only reappears
            // when the next broadcast for this key arrives.
            holder.roundProgressBar.setProgress(0);
            holder.roundProgressBar.setVisibility(View.INVISIBLE);
            // If two entries share the same cid and vbid, the later put replaces the earlier one,
            // so only the last bound row receives updates for that key.
            roundProgressBars.put(mData.get(position).getCid() + "_" + mData.get(position).getVbid(),
                    holder.roundProgressBar);
            imageUpdates.put(mData.get(position).getCid() + "_" + mData.get(position).getVbid(),
                    holder.imgTag);
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position).getPic()), holder.imgPic);
            holder.desc.setText(mData.get(position).getDesc());
            // Only age levels 0 to 3 set a drawable. Any other value leaves whatever drawable the
            // recycled view already shows.
            switch (mData.get(position).getAge_level()){
                case 0:
                    holder.ageLever.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this,R.mipmap.book_recommend_baby));
                    break;
                case 1:
                    holder.ageLever.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this,R.mipmap.book_recommend_3));
                    break;
                case 2:
                    holder.ageLever.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this,R.mipmap.book_recommend_6));
                    break;
                case 3:
                    holder.ageLever.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this,R.mipmap.book_recommend_9));
                    break;
            }

            String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
            // An empty default means there is no record, so the book is treated as not downloaded.
            // Only MyReceiver writes a non-empty value, once progress reaches 100 or more.
            final String isDown = SharedPreferencesUtils.getInstance().getString(key,"");
            holder.imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens CircleVideoActivity with the book's cid and vbid only for downloaded
                    // books. For other books, a tap on the picture does nothing.
                    if (!TextUtils.isEmpty(isDown)){
                        Intent intent = new Intent();
                        intent.setClass(BookDetailActivity.this, CircleVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid",mData.get(position).getCid());
                        bundle.putInt("vbid", mData.get(position).getVbid());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            if (TextUtils.isEmpty(isDown)) {
                holder.imgTag.setVisibility(View.VISIBLE);
                holder.imgTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestParams params = new RequestParams();
                        params.put("vbid",mData.get(position).getVbid());
                        // Result code 2001 is treated as success. The response's "data" object is
                        // parsed into VbookHas_Get and saved before the download starts.
                        HttpUtils.getInstance().serverHttpCallBack(BookDetailActivity.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int result, JSONObject data) {
                                if(result == 2001){
                                    try {
                                        JSONObject jsonObject = data.getJSONObject("data");
                                        // Rebuilds the same "cid_vbid" key used by the maps and
                                        // preferences, so the service's broadcasts can be matched
                                        // back to this row.
                                        String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
                                        Gson gson = new Gson();
                                        VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(),VbookHas_Get.class);
                                        DBHelper dbHelper = DBHelper.getInstance();
                                        dbHelper.addVbookHas(vbookHas_get);
                                        // 开启下载服务
                                        if (!TextUtils.isEmpty(vbookHas_get.getVideos())){
                                            startDownloadServiceIs4G(position,vbookHas_get.getVideos(),vbookHas_get.getImages(),key,2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    ULog.i(TAG, "onBindViewHolder", "推荐视频下载失败");
                                }
                            }
                        });
                    }
                });
            }else {
                holder.imgTag.setVisibility(View.INVISIBLE);
            }
            // In delete mode every bound row shakes and shows its delete icon. Leaving delete mode
            // hides the icon and clears the animation.
            if (isDelete){
                holder.imgDeleteItem.setVisibility(View.VISIBLE);
                startAnimation(holder.myItem);
                holder.imgDeleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the entry before the request so the later removal works on that
                        // object rather than on the position. Removing by position could drop a
                        // different book if the list changed while the request was in flight.
                        final VbookBookcaseList_Get item = mData.get(position);
                        RequestParams params = new RequestParams();
                        params.put("vbid",mData.get(position).getVbid());
                        HttpUtils.getInstance().serverHttpCallBack(BookDetailActivity.this, 0, "/v2/vbook/bookcase/del", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int result, JSONObject data) {
                                if(result == 2001){
                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                                    // Deletes only the current user's row for this book from the
                                    // local VbookBookcaseList table, and only after the server
                                    // reports success.
                                    sqLiteDatabaseWrite.delete("VbookBookcaseList"," uid=? and vbid=? ",
                                            new String[] { String.valueOf(MyApplication.uid),
                                                    String.valueOf(item.getVbid()) });
                                    mData.remove(item);
                                    // Rebinds everything, because later rows shift up and their
                                    // positions, captured in listeners and used as notifyId
                                    // values, change.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }else {
                holder.imgDeleteItem.setVisibility(View.INVISIBLE);
                holder.myItem.clearAnimation();
            }
        }

        @Override
        public int getItemCount() {
            // The item count comes straight from the static list, so deletions through
            // mData.remove are reflected on the next rebind.
            return mData.size();
        }

        /**
         * Looks each row's views up once by id so binding doesn't repeat findViewById calls. The
         * maps hold these exact view instances.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            public final ImageView imgPic;
            public final ImageView imgDeleteItem;
            public final ImageView imgTag;// 下载图片
            public final ImageView ageLever;
            public final TextView desc;
            public final RoundProgressBar roundProgressBar;
            public final View myItem;

            public ViewHolder(View itemView) {
                super(itemView);
                imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
                imgDeleteItem = (ImageView) itemView.findViewById(R.id.imgDeleteItem);
                imgTag = (ImageView) itemView.findViewById(R.id.imgTag);
                ageLever = (ImageView) itemView.findViewById(R.id.ageLever);
                desc = (TextView) itemView.findViewById(R.id.desc);
                roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
                myItem = itemView.findViewById(R.id.myItem);
            }
        }
    }
}
