/*
 * Shows recommendation categories as a vertical list, where each row has a title and its own
 * horizontal list of items. On create it first fills the list from the local SQLite cache (tables
 * CatRcommendGet and Rcommend) and then calls the recommendation endpoint. A successful, non-empty
 * response wipes both tables, rebuilds the list in server order, writes each category back to the
 * cache and refreshes the adapter. mDatas is the one list shared by the adapter, the cache reader
 * and the network callback. The lifecycle hooks pair the page analytics calls and start or stop
 * background music through MusicService.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.RecyclerViewAdapter;
import cn.galvetor.mec.bean.CatRecommend_Get;
import cn.galvetor.mec.bean.CatRecommend_Item_Get;
import cn.galvetor.mec.customspace.view.RecyclerViewHeader;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.RecommentsDownloadServiceManager;
import cn.galvetor.mec.utils.SoundPoolUtils;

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

public class RecommendActivitys extends Activity {

    private RecyclerView mRecyclerView;

    /**
     * Backing list for HomeAdapter; both loaders clear it and refill it in place, so the adapter
     * keeps the same reference and never needs a new list.
     */
    private List<CatRecommend_Get> mDatas;

    /**
     * Must be assigned before readFromDatabaseCatRecommend_Get runs, because that method calls
     * notifyDataSetChanged on it.
     */
    private HomeAdapter adapter;

    /**
     * Receives the themed background image once it has loaded; if loading fails or is cancelled,
     * the layout's own background stays.
     */
    private View bg_recommend;

    private TextView textTitle;

    String TAG = "RecommendActivitys";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_activitys2);

        // Created before the adapter is set, because getItemCount reads its size as soon as the
        // list is laid out.
        mDatas = new ArrayList<CatRecommend_Get>();

        bg_recommend = findViewById(R.id.bg_recommend);

        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        textTitle = (TextView) findViewById(R.id.textTitle);

        textTitle.setTypeface(CommonUtils.setFontsChild(2));

        // A staggered grid with one vertical span behaves as a plain vertical list of category
        // rows.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));

        header.attachTo(mRecyclerView, true);

        // The field is assigned in the same expression that attaches the adapter, so it is
        // non-null before either loader below runs.
        mRecyclerView.setAdapter(adapter = new HomeAdapter());


        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Both branches set the same 3 dp top offset, so every row, including position 0,
                // gets 3 dp on all four sides.
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = CommonUtils.dip2px(3);
                } else {
                    outRect.top = CommonUtils.dip2px(3);
                }

                outRect.bottom = CommonUtils.dip2px(3);
                outRect.right =CommonUtils.dip2px(3);
                outRect.left =CommonUtils.dip2px(3);
            }
        });


        // 显示背景图片
        if (MyApplication.themesPic_get != null && !TextUtils.isEmpty(MyApplication.themesPic_get.getRecommend_bg())) {
            // Runs only when theme data exists and has a non-empty recommend_bg path, which
            // upYunPath turns into the URL to load. The image is cached on disk but not in memory,
            // scaled exactly and decoded as RGB_565 (2 bytes per pixel), which keeps a full-screen
            // background small.
            ImageUtils.getInstance().getmImageLoader()
                    .loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getRecommend_bg()),
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(false)
                                    .cacheOnDisk(true)
                                    .considerExifParams(false)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .bitmapConfig(Bitmap.Config.RGB_565).build(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {

                                }

                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    // View.setBackground needs API 16, hence the TargetApi
                                    // annotation; the bitmap is compressed before it is wrapped in
                                    // a drawable.
                                    bg_recommend.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
        }

        //初始化数据
        readFromDatabaseCatRecommend_Get();

        //初始化网络数据
        loadNetData();
    }


    /**
     * 加载网络数据
     *
     */
    private void loadNetData() {
        // Request mode 1 with no parameters. Only result code 2001 is handled; any other code
        // leaves the cached list on screen unchanged.
        HttpUtils.getInstance().serverHttpCallBack(RecommendActivitys.this, 1, "/v1/cat/recommend", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject jsonObject) {
                if (result == 2001) {
                    try {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        int tlen = dataArray.length();
                        // An empty data array skips everything below, so an empty response never
                        // erases the cache or the list on screen.
                        if (tlen > 0) {
                            mDatas.clear();

                            //清除数据
                            DBHelper dBHelper = DBHelper.getInstance();
                            SQLiteDatabase db = dBHelper.getWrite();
                            // A null where clause deletes every row, for every uid, in both
                            // tables. If a JSONException is thrown partway through the loop, the
                            // cache and mDatas hold only the categories parsed so far, and the
                            // adapter refresh at the end is skipped.
                            db.delete("CatRcommendGet", null, null);
                            db.delete("Rcommend", null, null);
                            // This handle is closed here because writeToDatabaseCatRecommend_Get
                            // gets its own database for each category.
                            db.close();

                            for (int i = 0; i < tlen; i++) {
                                JSONObject dataInfoObject = dataArray.getJSONObject(i);

                                CatRecommend_Get mode = new CatRecommend_Get();

                                // Stores the category's position in the server response, for
                                // example 0 for the first element of data.
                                mode.setIndexs(i);

                                mode.setRecommend_id(dataInfoObject.getInt("recommend_id"));
                                mode.setAge(dataInfoObject.getInt("age"));
                                mode.setContent_type(dataInfoObject.getInt("content_type"));
                                mode.setTitle(dataInfoObject.getString("title"));

                                JSONArray listArray = dataInfoObject.getJSONArray("list");
                                int llen = listArray.length();

                                for (int l = 0; l < llen; l++) {
                                    JSONObject item = listArray.getJSONObject(l);

                                    CatRecommend_Item_Get mode2 = new CatRecommend_Item_Get();

                                    mode2.setIndexs(l);
                                    // Each item copies its parent's recommend_id;
                                    // readFromDatabaseCatRecommend_Get later matches on this
                                    // column to attach items back to their category.
                                    mode2.setRecommend_id(mode.getRecommend_id());

                                    mode2.setCid(item.getInt("cid"));
                                    mode2.setCost(item.getInt("cost"));
                                    mode2.setIos_order_id(item.getString("ios_order_id"));
                                    mode2.setIs_locked(item.getString("is_locked"));
                                    mode2.setPic(item.getString("pic"));
                                    mode2.setTitle(item.getString("title"));

                                    // content_type decides which id fills mold_id. Type 1 uses
                                    // movieid; type 3 uses bookid plus stars and scores; type 4
                                    // uses wordsid plus stars; any other type leaves these fields
                                    // at their defaults. Example: for type 3, the item
                                    // {"bookid":12,"stars":4,"scores":"9.1"} gives mold_id 12,
                                    // stars 4 and scores "9.1".
                                    switch (mode.getContent_type()) {
                                        case 1:
                                            mode2.setMold_id(item.getInt("movieid"));
                                            break;
                                        case 3:
                                            mode2.setMold_id(item.getInt("bookid"));
                                            mode2.setStars(item.getInt("stars"));
                                            mode2.setScores(item.getString("scores"));
                                            break;
                                        case 4:
                                            mode2.setMold_id(item.getInt("wordsid"));
                                            mode2.setStars(item.getInt("stars"));
                                            break;
                                        default:
                                            break;
                                    }

                                    mode.getCatRecommend_item_gets().add(mode2);
                                }

                                // Each category is persisted as soon as it is parsed, together
                                // with its items, so a later parse failure keeps the earlier
                                // categories in the cache.
                                writeToDatabaseCatRecommend_Get(mode);

                                mDatas.add(mode);
                            }
                            // One refresh after all categories are added, rather than one per
                            // insert.
                            adapter.notifyDataSetChanged();

                            Log.i(TAG, "listreadnet:" + mDatas.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 写数据
     */
    private boolean writeToDatabaseCatRecommend_Get(CatRecommend_Get model) {
        // The result reflects only the last insert: the category row if it has no items, otherwise
        // the last item row. An earlier failure is overwritten by a later success, and the caller
        // ignores the value.
        boolean flag = false;
        DBHelper dBHelper = DBHelper.getInstance();
        SQLiteDatabase db = dBHelper.getWrite();

        ContentValues values = new ContentValues();
        values.put("uid", model.getUid());
        values.put("indexs", model.getIndexs());

        values.put("recommend_id", model.getRecommend_id());

        values.put("age", model.getAge());
        values.put("content_type", model.getContent_type());
        values.put("title", model.getTitle());

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so count > 0 means the
        // row was written.
        long count = db.insert("CatRcommendGet", null, values);
        if (count > 0) {
            flag = true;
        } else {
            flag = false;
        }
        Log.i(TAG, "write1:flag:" + flag);

        if (model.getCatRecommend_item_gets().size() > 0) {
            for (CatRecommend_Item_Get mode2 : model.getCatRecommend_item_gets()) {
                ContentValues values2 = new ContentValues();
                // Item rows are stamped with the current MyApplication.uid; the reader's WHERE
                // clause filters on this value, so items saved under a different uid are not read
                // back.
                values2.put("uid", MyApplication.uid);
                values2.put("indexs", mode2.getIndexs());
                values2.put("recommend_id", mode2.getRecommend_id());
                values2.put("cid", mode2.getCid());
                values2.put("cost", mode2.getCost());
                values2.put("ios_order_id", mode2.getIos_order_id());
                values2.put("is_locked", mode2.getIs_locked());
                values2.put("pic", mode2.getPic());
                values2.put("title", mode2.getTitle());
                values2.put("mold_id", mode2.getMold_id());
                values2.put("stars", mode2.getStars());
                values2.put("scores", mode2.getScores());
                long count2 = db.insert("Rcommend", null, values2);

                if (count2 > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                Log.i(TAG, "write2:flag:" + flag);
            }
            // Both branches close the handle, so every call releases the database it opened.
            db.close();
        } else {
            db.close();
        }
        return flag;
    }

    /**
     * 读数据
     *
     */
    private boolean readFromDatabaseCatRecommend_Get() {
        // Turns each CatRcommendGet row into a category, then runs a second query for that
        // category's items. Rows come back in table order because there is no ORDER BY. The method
        // returns false in every case, and the caller ignores the value.
        DBHelper dBHelper = DBHelper.getInstance();
        SQLiteDatabase db = dBHelper.getReade();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from CatRcommendGet", null);
            if (cursor != null) {
                int cursorsize = cursor.getCount();
                // If the table is empty, mDatas is left as it is and the method returns before the
                // adapter refresh.
                if (cursorsize > 0) {
                    mDatas.clear();
                    Log.i(TAG, "cursorsize:" + cursorsize);
                    while (cursor.moveToNext()) {
                        CatRecommend_Get mode = new CatRecommend_Get();

                        mode.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        mode.setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
                        mode.setRecommend_id(cursor.getInt(cursor.getColumnIndex("recommend_id")));

                        mode.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                        mode.setContent_type(cursor.getInt(cursor.getColumnIndex("content_type")));
                        mode.setTitle(cursor.getString(cursor.getColumnIndex("title")));

                        Cursor cursor2 = null;
                        try {
                            // Both arguments are passed as strings; for example, uid 7 and
                            // recommend_id 3 give {"7", "3"}. This limits the items to that user
                            // and that category.
                            cursor2 = db.rawQuery("select * from Rcommend WHERE uid=? and recommend_id=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(mode.getRecommend_id())});
                            if (cursor2 != null) {
                                while (cursor2.moveToNext()) {
                                    CatRecommend_Item_Get mode2 = new CatRecommend_Item_Get();

                                    mode2.setUid(cursor2.getString(cursor2.getColumnIndex("uid")));
                                    mode2.setIndexs(cursor2.getInt(cursor2.getColumnIndex("indexs")));
                                    mode2.setRecommend_id(cursor2.getInt(cursor2.getColumnIndex("recommend_id")));

                                    mode2.setCid(cursor2.getInt(cursor2.getColumnIndex("cid")));
                                    mode2.setCost(cursor2.getInt(cursor2.getColumnIndex("cost")));
                                    mode2.setIos_order_id(cursor2.getString(cursor2.getColumnIndex("ios_order_id")));
                                    mode2.setIs_locked(cursor2.getString(cursor2.getColumnIndex("is_locked")));
                                    mode2.setPic(cursor2.getString(cursor2.getColumnIndex("pic")));
                                    mode2.setTitle(cursor2.getString(cursor2.getColumnIndex("title")));
                                    mode2.setMold_id(cursor2.getInt(cursor2.getColumnIndex("mold_id")));
                                    mode2.setStars(cursor2.getInt(cursor2.getColumnIndex("stars")));
                                    mode2.setScores(cursor2.getString(cursor2.getColumnIndex("scores")));

                                    mode.getCatRecommend_item_gets().add(mode2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The inner cursor is closed for each category, so only one item
                            // cursor is open at a time.
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }

                        mDatas.add(mode);
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after both cursors are closed, even when an exception was caught, so whatever
        // was loaded is shown.
        adapter.notifyDataSetChanged();
        db.close();

        return false;
    }


    /**
     * Adapter with one row per category in mDatas; each row shows the title and hosts a nested
     * horizontal list of that category's items.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            // The count is read live from the shared list, so after either loader refills mDatas,
            // notifyDataSetChanged is enough to update the rows.
            return mDatas.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent, with attachToRoot false, so the parent's
            // layout params apply while RecyclerView attaches the view itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    RecommendActivitys.this).inflate(R.layout.item1_recyclerview,
                    parent, false));
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RecyclerView mRecyclerView;
            TextView tv;

            /**
             * The nested list is set up once per holder, not on each bind, so the decoration is
             * added only once; adding it on every bind would stack the offsets each time a row is
             * recycled.
             */
            public MyViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.text);
                tv.setTypeface(CommonUtils.setFontsChild(2));

                mRecyclerView = (RecyclerView) view
                        .findViewById(R.id.mRecyclerView);
                // One horizontal span gives a single scrolling row of items.
                mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.HORIZONTAL));
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                    @Override
                    public void getItemOffsets(Rect outRect, View view,
                                               RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.top =CommonUtils.dip2px(3);
                        outRect.bottom =CommonUtils.dip2px(3);
                        outRect.right =CommonUtils.dip2px(3);
                        outRect.left =CommonUtils.dip2px(3);
                    }
                });
            }

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv.setText(mDatas.get(position).getTitle());
            // This listener only logs; item taps are left to the nested adapter.
            holder.mRecyclerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onBindViewHolder");
                }
            });
            // A new nested adapter is created on each bind, with this row's items, its
            // content_type, the whole category list and the row position.
            holder.mRecyclerView.setAdapter(new RecyclerViewAdapter(RecommendActivitys.this,
                    mDatas.get(position).getCatRecommend_item_gets(), mDatas.get(position).getContent_type(), mDatas,position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(RecommendActivitys.this, true);

        // Paired with onPageEnd in onPause, so each visible period is counted as one page view.
        MobclickAgent.onPageStart("RecommendPage"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, "RecommendPage");

        // Music is requested on every resume and stopped on every pause, so it plays only while
        // this screen is in front.
        startBackgroundMusics();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the page timing started in onResume.
        MobclickAgent.onPageEnd("RecommendPage");
        MobclickAgent.onPause(this);

        stopBackgroundMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册的事件
        RecommentsDownloadServiceManager.getInstance().finishAllMyReceivers(this);
    }

    /**
     * 返回上一步
     */
    public void back(View v) {
        // The back sound is requested before finish so the tap is heard as the screen closes.
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);

        finish();
    }

    /**
     * 启动音乐
     */
    private void startBackgroundMusics() {
        // Nothing is started while the app is silenced. The extras tell the service type 1 and
        // state 1, along with the resource id of the track to play.
        if (!MyApplication.isSilence) {
            Intent intent = new Intent(RecommendActivitys.this, MusicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("state", 1);
            bundle.putInt("temResId", R.raw.sound_bg_level3);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * 停止音乐
     */
    private  void stopBackgroundMusic() {
        // The stop request, with state 2 and no track id, is sent even when startBackgroundMusics
        // skipped the start because the app was silenced.
        Intent intent = new Intent(RecommendActivitys.this,MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }
}
