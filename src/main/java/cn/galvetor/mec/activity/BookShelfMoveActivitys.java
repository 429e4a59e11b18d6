/*
 * Shows the signed-in user's bookshelf as a four-column grid. It loads rows cached in SQLite under
 * the current uid, then merges in the server's bookcase list and writes the result back to the
 * cache. Each cell keys its state by "cid_vbid" (cid 3 and vbid 17 give "3_17"): a
 * SharedPreferences entry under that key marks the book's video as downloaded, and the same key
 * maps to the cell's progress ring and download tag. Tapping the tag asks the server for the
 * book's media and starts the download service, whose progress broadcasts MyReceiver draws onto
 * the mapped views. A delete mode toggled from the toolbar shakes every cell and lets a tap remove
 * a book on the server, in the cache and in the list.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.galvetor.mec.helper.ItemTouchHelperViewHolder;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfMoveActivitys extends Activity implements View.OnClickListener {


    private String TAG = "BookShelfMoveActivity";
    private RecyclerView mRecyclerView;
    /**
     * Books shown by the grid, in display order; the adapter, the receiver and the cache writer
     * all index into this same list, so a cell's position is also its index here.
     */
    private ArrayList<VbookBookcaseList_Get> mData;
    private RecyclerListBookShelfAdapter adapter;
    /**
     * Progress ring of the cell currently bound to each "cid_vbid" key, updated as cells are bound
     * so download broadcasts reach the view now showing that book.
     */
    private HashMap<String, RoundProgressBar> roundProgressBars;
    /**
     * Download tag of the cell currently bound to each "cid_vbid" key, hidden or made clickable
     * again by MyReceiver as a download moves on.
     */
    private HashMap<String, ImageView> imageUpdates;
    /**
     * Registered once in onCreate for the download progress action and unregistered in onDestroy.
     */
    private MyReceiver receiver;


    /**
     * Order matters: findView creates mData, the maps and the adapter and loads the cached shelf
     * before loadNetData merges the server list into that same list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf_move);
        findView();
        loadNetData();

        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            // Broadcasts on this action carry the "notifyId", "key" and "progress" extras that
            // MyReceiver reads.
            filter.addAction("android.intent.action.MY_RECEIVER");
            this.registerReceiver(receiver, filter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    /**
     * When set, the next finger lift on the grid triggers a full redraw and clears the flag.
     */
    private boolean isDrag;

    private void findView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgList).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Both overrides defer to the defaults, so cells get no extra offsets or drawing.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mData = new ArrayList<>();
        // Capacity comes from the still empty list; the maps grow as cells are bound in
        // onBindViewHolder.
        roundProgressBars = new HashMap<>(mData.size());
        imageUpdates = new HashMap<>(mData.size());
        adapter = new RecyclerListBookShelfAdapter(mData, this);
        // Runs after the adapter exists because it calls notifyDataSetChanged on it whenever
        // cached rows are found.
        readFromDatabase();
        mRecyclerView.setAdapter(adapter);
        // Four books per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the RecyclerView, so scrolling and cell
                // clicks still work.
                if (isDrag && event.getAction() == MotionEvent.ACTION_UP) {
                    adapter.notifyDataSetChanged();
                    isDrag = false;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the whole bookcase list. Only result code 2001 is handled: its "data" array is
     * parsed with Gson into beans and merged by dataListSwap. An empty array or any other code
     * leaves the grid and cache untouched, and a JSON error is only printed.
     */
    private void loadNetData() {
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/vbook/bookcase/list", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        JSONArray jsonArray = data.getJSONArray("data");
                        int size = jsonArray.length();
                        if (size > 0) {
                            Gson gson = new Gson();
                            List<VbookBookcaseList_Get> bookcaseList_gets = gson.fromJson(jsonArray.toString(), new TypeToken<List<VbookBookcaseList_Get>>() {
                            }.getType());
                            dataListSwap(bookcaseList_gets);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Puts books the server sent that are not shown yet ahead of the existing ones. With mData
     * vbids [5, 7] and a server list [7, 9], 7 is dropped from the incoming list and mData becomes
     * [9, 5, 7]. Only when at least one new book remains are this uid's cached rows deleted, the
     * merged list written back and the grid refreshed.
     */
    private void dataListSwap(List<VbookBookcaseList_Get> bookcaseList_gets) {
        // 去除重复
        List<VbookBookcaseList_Get> model = new ArrayList<>();
        // A copy is needed because mData is cleared below before the old books are appended back.
        model.addAll(mData);
        int vbidT;
        for (int i = 0, size = model.size(); i < size; i++) {
            vbidT = model.get(i).getVbid();
            for (int j = 0; j < bookcaseList_gets.size(); j++) {
                if (bookcaseList_gets.get(j).getVbid() == vbidT) {
                    bookcaseList_gets.remove(j);
                }
            }
        }
        if (bookcaseList_gets.size() > 0) {
            mData.clear();
            mData.addAll(bookcaseList_gets);
            mData.addAll(model);
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
            // Clears every cached row of this uid so writeToDatabases can rewrite the whole list
            // without duplicate rows.
            int log = sqLiteDatabaseWrite.delete("VbookBookcaseList", " uid=? ", new String[]{String.valueOf(MyApplication.uid)});
            ULog.i(TAG, "", "log:" + log);
            sqLiteDatabaseWrite.close();
            writeToDatabases();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts one row per book in mData, tagged with the current uid; the caller deletes the old
     * rows first. Nothing is opened for an empty list.
     */
    private void writeToDatabases() {
        int size = mData.size();
        if (size > 0) {
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
            VbookBookcaseList_Get model;
            long log;
            ContentValues values;
            for (int i = 0; i < size; i++) {
                model = mData.get(i);
                values = new ContentValues();
                values.put("uid", MyApplication.uid);
                values.put("vbid", model.getVbid());
                values.put("cid", model.getCid());
                values.put("cost", model.getCost());
                values.put("order_num", model.getOrder_num());
                values.put("title", model.getTitle());
                values.put("is_recommend", model.getIs_recommend());
                values.put("desc", model.getDesc());
                values.put("pic", model.getPic());
                values.put("images", model.getImages());
                values.put("videos", model.getVideos());
                values.put("age_level", model.getAge_level());
                values.put("updated_at", model.getUpdated_at());
                values.put("created_at", model.getCreated_at());
                values.put("deleted_at", model.getDeleted_at());
                log = sqLiteDatabaseWrite.insert("VbookBookcaseList", null, values);
                if (log > 0) {

                }
            }
            sqLiteDatabaseWrite.close();
        }
    }

    /**
     * Replaces mData with this uid's cached rows, read column by column by name, and refreshes the
     * grid; with no rows mData is left as it was. Any exception while reading is printed and
     * swallowed, and the cursor is closed in finally before the database handle.
     */
    private boolean readFromDatabase() {
        boolean issuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabaseRead.rawQuery("select * from VbookBookcaseList WHERE uid=? ", new String[]{String.valueOf(MyApplication.uid)});
            if (cursor != null) {
                int columns = cursor.getCount();
                VbookBookcaseList_Get vbookBookcaseList_get;
                if (columns > 0) {
                    mData.clear();
                    while (cursor.moveToNext()) {
                        vbookBookcaseList_get = new VbookBookcaseList_Get();
                        vbookBookcaseList_get.setVbid(cursor.getInt(cursor.getColumnIndex("vbid")));
                        vbookBookcaseList_get.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                        vbookBookcaseList_get.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                        vbookBookcaseList_get.setOrder_num(cursor.getInt(cursor.getColumnIndex("order_num")));
                        vbookBookcaseList_get.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        vbookBookcaseList_get.setIs_recommend(cursor.getInt(cursor.getColumnIndex("is_recommend")));
                        vbookBookcaseList_get.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        vbookBookcaseList_get.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                        vbookBookcaseList_get.setImages(cursor.getString(cursor.getColumnIndex("images")));
                        vbookBookcaseList_get.setVideos(cursor.getString(cursor.getColumnIndex("videos")));
                        vbookBookcaseList_get.setAge_level(cursor.getInt(cursor.getColumnIndex("age_level")));
                        vbookBookcaseList_get.setUpdated_at(cursor.getInt(cursor.getColumnIndex("updated_at")));
                        vbookBookcaseList_get.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
                        vbookBookcaseList_get.setDeleted_at(cursor.getInt(cursor.getColumnIndex("deleted_at")));
                        mData.add(vbookBookcaseList_get);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sqLiteDatabaseRead.close();
        return issuccess;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            // Toggles delete mode and rebinds every cell so each shows or hides its delete icon
            // and shake.
            case R.id.imgDelete:
                boolean isdelete = adapter.isDelete();
                adapter.setIsDelete(!isdelete);
                adapter.notifyDataSetChanged();
                break;
            case R.id.imgList:
                // Hands the current list to BookDetailActivity and closes this screen.
                BookDetailActivity.startActivity(this, mData);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Binds mData, read directly from the activity, into grid cells and keeps the activity's
     * key-to-view maps pointed at the cells now on screen.
     */
    class RecyclerListBookShelfAdapter extends RecyclerView.Adapter<RecyclerListBookShelfAdapter.ItemViewHolder> {
        private String TAG = "RecyclerListBookShelfAdapter";

        public RecyclerListBookShelfAdapter(ArrayList<VbookBookcaseList_Get> mDatas, Context context) {

        }


        /**
         * Delete mode. While it is on, cover taps do not play, tag taps do not download, and each
         * cell shows its delete icon.
         */
        private boolean isDelete;

        public boolean isDelete() {
            return isDelete;
        }

        public void setIsDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelfmove, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        }


        private boolean isFloat;


        /**
         * Loads the shake animation once and shares that single instance among all shaking cells.
         */
        private void startAnimation(View view) {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(BookShelfMoveActivitys.this, R.anim.cycle_shake_wuxian);
            }
            view.startAnimation(animation);
        }

        private Animation animation;

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            ULog.i(TAG, "onBindViewHolder", "SM");
            // 推荐视频是否下载
            String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
            // An empty preference value means the video was never fully downloaded, so the
            // download tag stays visible; MyReceiver stores the key once progress reaches 100.
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            if (TextUtils.isEmpty(isDown)) {
                holder.imgTag.setVisibility(View.VISIBLE);
            } else {
                holder.imgTag.setVisibility(View.GONE);
            }
            // 缓存下进度条和标签状态
            roundProgressBars.values().remove(holder.roundProgressBar);
            // A recycled holder may still be mapped under the key of the book it showed before.
            // Removing its ring and tag values first, together with the line above, stops progress
            // for that old book from moving this cell; the ring is then reset and the cell
            // registered under its new key.
            imageUpdates.values().remove(holder.imgTag);
            holder.roundProgressBar.setProgress(0);
            holder.roundProgressBar.setVisibility(View.INVISIBLE);
            roundProgressBars.put(mData.get(position).getCid() + "_" + mData.get(position).getVbid(), holder.roundProgressBar);
            imageUpdates.put(mData.get(position).getCid() + "_" + mData.get(position).getVbid(), holder.imgTag);
            // 设置封面
            if (!TextUtils.isEmpty(mData.get(position).getPic())) {
                // The stored pic path is passed through upYunPath before the image is loaded.
                ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mData.get(position).getPic()), holder.handleView);
            }
            // 点击封面，已下载则播放视频
            holder.handleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ULog.i(TAG, "handleView", "OnClick:");
                    String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
                    String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                    // Reads the preference again at tap time, since the download may have finished
                    // after the cell was bound.
                    if (!isDelete && !TextUtils.isEmpty(isDown)) {
                        Intent intent = new Intent();
                        intent.setClass(BookShelfMoveActivitys.this, CircleVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", mData.get(position).getCid());
                        bundle.putInt("vbid", mData.get(position).getVbid());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });
            // Only logs finger lifts; returning false lets the click listener above still fire.
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ULog.i(TAG, "", "ACTION_UP");
                    }
                    return false;
                }
            });
            // 查询视频信息并开始下载
            holder.imgTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDelete) {
                        RequestParams params = new RequestParams();
                        params.put("vbid", mData.get(position).getVbid());
                        // Asks the server which media the book has. On 2001 the reply is stored
                        // through addVbookHas and, if it lists videos, the download service starts
                        // with this position as notify id and the "cid_vbid" key. MyReceiver
                        // checks both against mData before it updates the cell.
                        HttpUtils.getInstance().serverHttpCallBack(BookShelfMoveActivitys.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int result, JSONObject data) {
                                if (result == 2001) {
                                    try {
                                        JSONObject jsonObject = data.getJSONObject("data");
                                        String key = mData.get(position).getCid() + "_" + mData.get(position).getVbid();
                                        Gson gson = new Gson();
                                        VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
                                        DBHelper dbHelper = DBHelper.getInstance();
                                        dbHelper.addVbookHas(vbookHas_get);
                                        if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
                                            DownloadSerice.startDownloadServiceIs4G(BookShelfMoveActivitys.this, position, vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ULog.i(TAG, "onBindViewHolder", "推荐视频下载失败");
                                }
                            }
                        });
                    }
                }
            });

            // In delete mode each cell shows the icon and shakes. Outside it the icon is hidden
            // and the animation cleared, so a recycled view does not keep shaking.
            if (isDelete) {
                holder.imgDeleteItem.setVisibility(View.VISIBLE);
                startAnimation(holder.myItem);
                holder.imgDeleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final VbookBookcaseList_Get item = mData.get(position);
                        RequestParams params = new RequestParams();
                        params.put("vbid", item.getVbid());
                        // The remote delete comes first; the cache row and list entry are removed
                        // only on 2001, so a failed request leaves the book in place.
                        HttpUtils.getInstance().serverHttpCallBack(BookShelfMoveActivitys.this, 0, "/v2/vbook/bookcase/del", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int result, JSONObject data) {
                                // The vbid and the entry come from the book captured at tap
                                // time, so the row and entry removed belong to that book even
                                // if the list changed meanwhile.
                                if (result == 2001) {
                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                                    sqLiteDatabaseWrite.delete("VbookBookcaseList", " uid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(item.getVbid())});
                                    sqLiteDatabaseWrite.close();
                                    // Removes by object rather than by index, matching the book
                                    // captured above.
                                    mData.remove(item);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            } else {
                holder.imgDeleteItem.setVisibility(View.INVISIBLE);
                holder.myItem.clearAnimation();
            }
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }


        /**
         * Holds a cell's views; onItemSelected tints the cell with color3 while it is picked up,
         * and onItemClear restores a transparent background (color 0).
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public final ImageView handleView;
            public final ImageView imgDeleteItem;
            public final ImageView imgTag;
            public final RoundProgressBar roundProgressBar;
            public final View myItem;

            public ItemViewHolder(View itemView) {
                super(itemView);
                handleView = (ImageView) itemView.findViewById(R.id.handle);
                imgDeleteItem = (ImageView) itemView.findViewById(R.id.imgDeleteItem);
                imgTag = (ImageView) itemView.findViewById(R.id.imgTag);
                roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
                myItem = itemView.findViewById(R.id.myItem);
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color3));
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(0);
            }
        }


    }

    /**
     * Applies one download broadcast to the cell mapped to its key, but only when notifyId is a
     * valid index into mData and the book there still has that key. For example, notifyId 2 with
     * key "3_17" is ignored if the third book is now "4_20". A negative progress resets the ring
     * and makes the tag visible and clickable again so the download can be retried; 0 to 99 hides
     * the tag and shows the ring at that value; 100 or more hides both and records the key as
     * downloaded.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // -1 stands for a missing extra and is rejected by the check below.
            int tag = bundle.getInt("notifyId", -1);
            if (tag >= 0 && mData != null && mData.size() > 0 && mData.size() > tag) {
                String key = bundle.getString("key");
                String myKey = mData.get(tag).getCid() + "_" + mData.get(tag).getVbid();
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    if (progress < 0) {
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

                    } else if (progress < 100) {
                        if (imageUpdates.get(key) != null) {
                            imageUpdates.get(key).setClickable(false);
                            imageUpdates.get(key).setVisibility(View.INVISIBLE);
                        }
                        if (roundProgressBars.get(key) != null) {
                            roundProgressBars.get(key).setVisibility(View.VISIBLE);
                            roundProgressBars.get(key).setProgress(progress);
                        }
                    } else {
                        if (roundProgressBars.get(key) != null) {
                            roundProgressBars.get(key).setProgress(progress);
                            roundProgressBars.get(key).setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates.get(key) != null) {
                            imageUpdates.get(key).setVisibility(View.INVISIBLE);
                        }
                        // From now on onBindViewHolder hides this book's tag, and a cover tap
                        // opens its video.
                        SharedPreferencesUtils.getInstance().putString(key, key);
                    }
                }
            }
        }
    }

}
