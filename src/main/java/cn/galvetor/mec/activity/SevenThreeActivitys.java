/*
 * Shows a grid of recommended story books, first from the copy cached in two local SQLite tables
 * and then from the server's /v2/vbook/recommend response, which replaces both the screen data and
 * the cache whenever it returns a non-empty list. The books of every category group are flattened
 * into adapterData, and HomeAdapter draws them in a five-column grid. adapterData, the
 * progressBars and imageUpdates arrays indexed by adapter position, and the SharedPreferences
 * markers keyed "cid_vbid" form the state shared by the adapter, its click handlers and
 * MyReceiver. Tapping a book buys or unlocks it, starts its download through DownloadSerice, or
 * opens the video player once it is downloaded. MyReceiver turns download progress broadcasts into
 * per-item progress rings and icons.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.VbookListWithStatus_Get;
import cn.galvetor.mec.bean.VbookRecommend_Get;
import cn.galvetor.mec.customspace.view.RecyclerViewHeader;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommenHttpRequest;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one recommendation category, identified by the "cid" extra; it also handles the
 * bookshelf and "layout_r" taps itself.
 */
public class SevenThreeActivitys extends Activity implements View.OnClickListener {
    private String TAG = "SevenThreeActivitys";


    private RecyclerView mRecyclerView;
    private HomeAdapter adapter;
    /**
     * Per-position views, kept in step with progressBars: both arrays are reallocated to
     * adapterData.size() whenever adapterData is rebuilt, because onBindViewHolder and MyReceiver
     * index them by adapter position.
     */
    private ImageView[] imageUpdates;
    /**
     * Holds the progress ring currently bound to each adapter position, or null when that position
     * has no bound view, so a broadcast for that position finds its ring.
     */
    private RoundProgressBar[] progressBars;
    private TextView textTitle;
    private View vbook_bg;

    private RelativeLayout layout_r;
    /**
     * Flat list of all books across every group, in group order; this is the only list the adapter
     * reads, so positions in it are the adapter positions.
     */
    private List<VbookListWithStatus_Get> adapterData;
    /**
     * Group-level records (cid, title, order_num with their book lists), filled alongside
     * adapterData; the adapter does not read it.
     */
    private List<VbookRecommend_Get> mDatas;
    /**
     * Category id sent to the recommend API and passed on as "pid" to RecommendedDropActivity.
     */
    private String cid;
    /**
     * Registered on the first onResume and kept until onDestroy, so download progress keeps
     * updating the list while the activity is paused.
     */
    private MyReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seven_three_activitys);
        if (savedInstanceState != null) {
            cid = savedInstanceState.getString("cid");
        }
        // Both lists must exist before readFromDatabaseVbook, which clears and fills them.
        mDatas = new ArrayList<>();
        adapterData = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // findView has to come before readFromDatabaseVbook because that method ends with
        // adapter.notifyDataSetChanged, and the adapter is created inside findView.
        findView();
        // Shows the cached recommendations at once, before the network answer arrives in onResume.
        readFromDatabaseVbook();
        // This value from the intent extras replaces any cid restored from the saved state above.
        cid = bundle.getString("cid");
        // The themed background is loaded only when a theme is set and its vbook_bg path is
        // non-empty; it is cached on disk but not in memory and decoded as RGB_565 to keep the
        // bitmap small.
        if (MyApplication.themesPic_get != null && !TextUtils.isEmpty(MyApplication.themesPic_get.getVbook_bg()))
            ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getVbook_bg()), new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // setBackground exists from API 16 onward, hence the TargetApi annotation; the
                    // bitmap is compressed by BitmapCompressUtil before it becomes the view
                    // background.
                    vbook_bg.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("visitStoryBook");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "visitStoryBook");
        // Music runs between onResume and onPause only; startBackgroundMusics does nothing while
        // the app is silenced.
        startBackgroundMusics();
        // A negative level makes loadNetData leave out the age_level parameter, so the server is
        // asked for every age.
        int age_level = -1;
        loadNetData(age_level);
        // The null check keeps the receiver from being registered twice on later resumes; the same
        // instance is unregistered in onDestroy.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_RECEIVER");
            registerReceiver(receiver, filter);
        } else {
            Log.i(TAG, "注册过了");
        }
        // Rebinding on return refreshes lock, download and play icons, which read
        // SharedPreferences markers and adapterData flags that may have changed while away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("visitStoryBook");
        MobclickAgent.onPause(this);
        stopBackgroundMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the single registration in onResume; the receiver is non-null only if
        // onResume has run.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /**
     * 播放背景音乐
     */
    private void startBackgroundMusics() {
        // The music service is told type 1, state 1 (start) with the level-3 background track as
        // the resource to play.
        if (!MyApplication.isSilence) {
            Intent intent1 = new Intent(this, MusicService.class);
            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", 1);
            bundle1.putInt("state", 1);
            bundle1.putInt("temResId", R.raw.sound_bg_level3);
            intent1.putExtras(bundle1);
            startService(intent1);
        }
    }

    /**
     * 结束背景音乐
     */
    private void stopBackgroundMusic() {
        // Sent even when silenced; state 2 with type 1 tells MusicService to stop the same
        // background track that startBackgroundMusics started.
        Intent intent2 = new Intent(this, MusicService.class);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 1);
        bundle2.putInt("state", 2);
        intent2.putExtras(bundle2);
        startService(intent2);
    }

    /**
     * Fetches the grouped recommendations for cid and, on success with at least one group,
     * rebuilds adapterData, mDatas, both view arrays and the cache tables from the response.
     */
    private void loadNetData(int age_level) {
        RequestParams params = new RequestParams();
        // For example age_level 2 adds "age_level=2"; the -1 used by onResume adds nothing.
        if (age_level >= 0)
            params.put("age_level", age_level);
        params.put("cid", cid);
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v2/vbook/recommend", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                // 2001 is the only result treated as success here; every other result leaves the
                // cached data on screen.
                if (result == 2001) {
                    try {
                        JSONArray jsonArray = data.getJSONArray("data");
                        int size = jsonArray.length();
                        // An empty data array is ignored, so the cached list and tables stay as
                        // they are rather than being wiped.
                        if (size > 0) {
                            mDatas.clear();
                            adapterData.clear();
                            DBHelper dbHelper = DBHelper.getInstance();
                            SQLiteDatabase sqLiteDatabase = dbHelper.getWrite();
                            // Both cache tables are emptied with no where clause, removing rows
                            // for every uid, before the fresh groups are written back one by one.
                            sqLiteDatabase.delete("VbookListwithstatusGet", null, null);
                            sqLiteDatabase.delete("VbookRecommendGet", null, null);
                            sqLiteDatabase.close();
                            // Each element is one group carrying cid, title, order_num and a
                            // "list" array of books; the books are parsed with Gson into
                            // VbookListWithStatus_Get.
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VbookRecommend_Get vbookRecommend_get = new VbookRecommend_Get();
                                vbookRecommend_get.setCid(jsonObject.getInt("cid"));
                                vbookRecommend_get.setTitle(jsonObject.getString("title"));
                                vbookRecommend_get.setOrder_num(jsonObject.getInt("order_num"));
                                JSONArray jsonArray1 = jsonObject.getJSONArray("list");
                                Gson gson = new Gson();
                                List<VbookListWithStatus_Get> vbookListWithStatus_gets = gson.fromJson(jsonArray1.toString(),
                                        new TypeToken<List<VbookListWithStatus_Get>>() {
                                        }.getType());
                                vbookRecommend_get.setVbookListWithStatus_gets(vbookListWithStatus_gets);
                                // writeToDatabaseVbook opens and closes its own database handle
                                // for every group.
                                writeToDatabaseVbook(vbookRecommend_get);
                                // Books are appended in response order, so a first group with 3
                                // books fills positions 0 to 2 and the second group starts at 3.
                                adapterData.addAll(vbookListWithStatus_gets);
                                mDatas.add(vbookRecommend_get);
                            }
                            // The arrays are resized to the new book count before notifying, since
                            // onBindViewHolder writes into them by position.
                            progressBars = new RoundProgressBar[adapterData.size()];
                            imageUpdates = new ImageView[adapterData.size()];
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 写入到数据库
     *
     * @param model 数据
     * @return 写入结果
     */
    private boolean writeToDatabaseVbook(VbookRecommend_Get model) {

        // The returned flag ends up reflecting the last insert attempted: the group row when the
        // group has no books, otherwise the last book row.
        boolean isSuccess;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        // Every row is tagged with the current MyApplication.uid; readFromDatabaseVbook filters
        // book rows by uid and cid.
        values.put("uid", MyApplication.uid);
        values.put("cid", model.getCid());
        values.put("title", model.getTitle());
        values.put("order_num", model.getOrder_num());
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so "> 0" is the success
        // test.
        if (sqLiteDatabaseWrite.insert("VbookRecommendGet", null, values) > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        // Each book becomes its own row in VbookListwithstatusGet, linked to its group only
        // through the shared cid value.
        if (model.getVbookListWithStatus_gets().size() > 0) {
            for (VbookListWithStatus_Get mode2 : model.getVbookListWithStatus_gets()) {
                ContentValues values2 = new ContentValues();
                values2.put("uid", MyApplication.uid);
                values2.put("age_level", mode2.getAge_level());
                values2.put("cid", mode2.getCid());
                values2.put("cost", mode2.getCost());
                values2.put("ios_order_id", mode2.getIos_order_id());
                values2.put("is_locked", mode2.getIs_locked());
                values2.put("pic", mode2.getPic());
                values2.put("title", mode2.getTitle());
                values2.put("vbid", mode2.getVbid());
                if (sqLiteDatabaseWrite.insert("VbookListwithstatusGet", null, values2) > 0) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                Log.i(TAG, "write2:flag:" + isSuccess);
            }
            // The handle is closed on both branches, so each call leaves no open write handle
            // behind.
            sqLiteDatabaseWrite.close();
        } else {
            sqLiteDatabaseWrite.close();
        }
        return isSuccess;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the bookshelf screen with no extras.
            case R.id.imgBookShelf:
                startActivity(new Intent(SevenThreeActivitys.this, BookShelfMoveActivitys.class));
                break;
            // Opens the recommendation drop-down screen for this category, passing the current cid
            // under the key "pid", with an enter sound and a custom transition.
            case R.id.layout_r:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                Intent intent = new Intent();
                intent.putExtra("pid", cid);
                intent.setClass(getApplicationContext(), RecommendedDropActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                break;
                default:
                    break;
        }

    }

    /**
     * Click handler referenced by the layout rather than by findView; it plays the back sound and
     * finishes through AppManager.
     */
    public void back(View view) {
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 读取数据
     *
     * @return 读取结果
     */
    private boolean readFromDatabaseVbook() {
        // Rebuilds adapterData and mDatas from the cache tables; it returns early with no adapter
        // refresh when the group table is empty.
        Cursor cursor = null, cursor2 = null;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        try {
            // Group rows are read for every uid, while the book rows below are filtered to the
            // current uid and the group's cid.
            cursor = sqLiteDatabaseRead.rawQuery("select * from VbookRecommendGet", null);
            if (cursor != null) {
                int size = cursor.getCount();
                // Only a non-empty group table clears the in-memory lists, so an empty cache
                // leaves whatever is already in them.
                if (size > 0) {
                    mDatas.clear();
                    adapterData.clear();
                    Log.i(TAG, "cursorsize:" + size);
                    while (cursor.moveToNext()) {
                        VbookRecommend_Get model = new VbookRecommend_Get();
                        // MyApplication.uid is stored as a string and parsed here, so a
                        // non-numeric uid throws and is caught by the outer handler.
                        model.setUid(Integer.parseInt(MyApplication.uid));
                        model.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                        model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        model.setOrder_num(cursor.getInt(cursor.getColumnIndex("order_num")));
                        try {
                            // The inner cursor is reopened per group; its own try/finally closes
                            // it even if a column read fails, and that group is still added to
                            // mDatas.
                            cursor2 = sqLiteDatabaseRead.rawQuery("select * from VbookListwithstatusGet WHERE uid=? and cid=? ",
                                    new String[]{String.valueOf(MyApplication.uid), String.valueOf(model.getCid())});
                            if (cursor2 != null) {
                                while (cursor2.moveToNext()) {
                                    VbookListWithStatus_Get mode2 = new VbookListWithStatus_Get();
                                    mode2.setAge_level(cursor2.getInt(cursor2.getColumnIndex("age_level")));
                                    mode2.setCid(cursor2.getInt(cursor2.getColumnIndex("cid")));
                                    mode2.setCost(cursor2.getInt(cursor2.getColumnIndex("cost")));
                                    mode2.setIos_order_id(cursor2.getInt(cursor2.getColumnIndex("ios_order_id")));
                                    mode2.setIs_locked(cursor2.getString(cursor2.getColumnIndex("is_locked")));
                                    mode2.setIos_order_id(cursor2.getInt(cursor2.getColumnIndex("ios_order_id")));
                                    mode2.setIs_locked(cursor2.getString(cursor2.getColumnIndex("is_locked")));
                                    mode2.setPic(cursor2.getString(cursor2.getColumnIndex("pic")));
                                    mode2.setTitle(cursor2.getString(cursor2.getColumnIndex("title")));
                                    mode2.setVbid(cursor2.getInt(cursor2.getColumnIndex("vbid")));
                                    // Books are appended group after group, giving the same flat
                                    // ordering that loadNetData produces.
                                    adapterData.add(mode2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor2 != null) cursor2.close();
                        }
                        mDatas.add(model);
                    }
                } else {
                    // Leaves the database handle open and the view arrays unallocated;
                    // getItemCount is then zero, so onBindViewHolder never reads the null arrays.
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // The view arrays are sized from the freshly read list before the adapter is told to
        // rebind.
        sqLiteDatabaseRead.close();
        progressBars = new RoundProgressBar[adapterData.size()];
        imageUpdates = new ImageView[adapterData.size()];
        adapter.notifyDataSetChanged();
        return false;
    }

    private void findView() {

        findViewById(R.id.imgBookShelf).setOnClickListener(this);

        textTitle = (TextView) findViewById(R.id.textTitle);
        // The title uses font number 4 from CommonUtils, the same font the item titles use.
        textTitle.setTypeface(CommonUtils.setFontsChild(4));

        layout_r = (RelativeLayout) findViewById(R.id.layout_r);
        layout_r.setOnClickListener(this);

        vbook_bg = findViewById(R.id.vbook_bg);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);

        // Five columns per row; the header view is attached to the list so it scrolls with the
        // grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        header.attachTo(mRecyclerView, true);
        mRecyclerView.setAdapter(adapter = new HomeAdapter());
        //设置item之间的间隔
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = CommonUtils.dip2px(3);
                } else {
                    outRect.top = CommonUtils.dip2px(3);
                }
                outRect.bottom = CommonUtils.dip2px(3);
                outRect.right = CommonUtils.dip2px(3);
                outRect.left = CommonUtils.dip2px(3);

            }
        });

    }

    /**
     * Reacts to download progress broadcasts carrying "notifyId" (the adapter position), "key"
     * ("cid_vbid") and "progress"; these match the position and key handed to DownloadSerice in
     * the click handlers.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing notifyId defaults to -1 and is ignored by the check below.
            int tag = bundle.getInt("notifyId", -1);
            // The position must exist in the current list; for example notifyId 3 with only 3
            // books fails the check and is only logged.
            if (tag >= 0 && adapterData != null && adapterData.size() > 0 && adapterData.size() > tag) {
                Log.i(TAG, "onReceive-tag:" + tag);
                String key = bundle.getString("key");
                // The key check makes sure the list has not been rebuilt since the download began:
                // with cid 5 and vbid 12 the broadcast key must be "5_12" for this position to be
                // updated.
                String myKey = adapterData.get(tag).getCid() + "_" + adapterData.get(tag).getVbid();
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    // A negative progress resets the item to its download state: ring hidden and
                    // zeroed, download icon shown and clickable again.
                    if (progress < 0) {


                        // The view slots are null when the position is not currently bound, in
                        // which case only the state carried by adapterData and preferences
                        // matters.
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(0);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setClickable(true);
                            imageUpdates[tag].setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.download)));

                        }
                    } else if (progress < 100) {
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setClickable(false);
                            imageUpdates[tag].setVisibility(View.INVISIBLE);
                        }
                        if (progressBars[tag] != null) {
                            progressBars[tag].setVisibility(View.VISIBLE);
                            progressBars[tag].setProgress(progress);
                        }


                    } else {
                        // Progress of 100 or more counts as finished: ring hidden, play icon
                        // shown.
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(progress);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.play)));
                            imageUpdates[tag].setClickable(true);
                        }
                        // Storing the key under itself is the "downloaded" marker;
                        // onBindViewHolder and the click handlers treat any non-empty value for
                        // "cid_vbid" as already downloaded.
                        SharedPreferencesUtils.getInstance().putString(key, key);

                        // The book is added to the user's bookshelf on the server only while the
                        // activity is not finishing.
                        if (!isFinishing() && adapterData != null) {
                            CommenHttpRequest.add2BookShelf(SevenThreeActivitys.this, "" + adapterData.get(tag).getVbid());
                        }
                    }
                }
            } else {
                Log.i(TAG, "tag:" + tag);
            }


        }
    }

    /**
     * Binds the flat adapterData list to grid cells and wires each cell's tap to the unlock,
     * download or play flow.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
        String TAG = "HomeAdapter";

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(SevenThreeActivitys.this).inflate(
                    R.layout.seven_three_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            ULog.i(TAG, "onBindViewHolder", "");
            // A recycled holder may still show a ring or a hidden icon from its previous book, so
            // both are reset before binding.
            holder.roundProgressBar.setVisibility(View.INVISIBLE);
            holder.imageUpdate.setVisibility(View.VISIBLE);
            // Clears any older position that still points at this recycled holder, so a progress
            // broadcast for a scrolled-away book cannot repaint the book now shown in this cell.
            for (int i = 0; i < progressBars.length; i++) {
                if (progressBars[i] == holder.roundProgressBar) {
                    progressBars[i] = null;
                    imageUpdates[i] = null;
                }
            }
            // From here on a broadcast for this position updates this holder's ring and icon.
            progressBars[position] = holder.roundProgressBar;
            imageUpdates[position] = holder.imageUpdate;
            // "cid_vbid" is the key shared with DownloadSerice, MyReceiver and the
            // SharedPreferences download marker.
            String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            // The icon is chosen by precedence: play by default, download when no marker exists,
            // and lock over both when the book is locked and costs more than zero.
            holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.play)));
            //判断是否已下载
            if (TextUtils.isEmpty(isDown)) {
                holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.download)));
            }

            // A locked book with cost 0 does not show the lock; tapping it runs the free unlock
            // path below.
            if (adapterData.get(position).getIs_locked().equals("true") && adapterData.get(position).getCost() > 0)
                holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.lock)));
            // The cover image is loaded from the upYun path with 20 as the third argument of
            // ImageUtils.displayImage.
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(adapterData.get(position)
                            .getPic()),
                    holder.mImg, 20);
            holder.textTitle.setText(adapterData.get(position).getTitle());
            // Age levels 0 to 3 map to the baby, 3, 6 and 9 badges; any other value leaves the
            // badge view's current drawable unchanged.
            switch (adapterData.get(position).getAge_level()) {
                case 0:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenThreeActivitys.this,
                            R.mipmap.book_recommend_baby));
                    break;
                case 1:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenThreeActivitys.this,
                            R.mipmap.book_recommend_3));
                    break;
                case 2:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenThreeActivitys.this,
                            R.mipmap.book_recommend_6));
                    break;
                case 3:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenThreeActivitys.this,
                            R.mipmap.book_recommend_9));
                    break;
            }

            // The click handler captures the position at bind time and reads adapterData at that
            // index when tapped and when each response returns.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    // Locked state is compared as the strings "true" and "false"; a value that is
                    // neither does nothing on tap beyond the sound.
                    if (adapterData.get(position).getIs_locked().equals("true")) {
                        if (adapterData.get(position).getCost() > 0) {
                            // Paid book: the buy dialog shows the cost, and the purchase request
                            // is sent only from its positive button.
                            CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(
                                    SevenThreeActivitys.this);
                            builder.setMessage("" + adapterData.get(position).getCost());

                            // The buy request uses content_type 7 with the book's vbid as
                            // content_id and its cid.
                            builder.setPositiveButton("",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RequestParams params = new RequestParams();
                                            params.put("cid", adapterData.get(position)
                                                    .getCid());
                                            params.put("content_type", 7);
                                            params.put("content_id", adapterData.get(position)
                                                    .getVbid());
                                            // The dialog is dismissed right after the request is
                                            // issued, without waiting for the server reply.
                                            HttpUtils.getInstance().serverHttpCallBack(SevenThreeActivitys.this, 0, "/v1/user/buy", params, new HttpCallBack() {
                                                @Override
                                                public void onHttpCallBack(int result, JSONObject data) {
                                                    // On success the unlock is applied both in memory
                                                    // and in the cached row matched by uid, cid and
                                                    // vbid, so the next cached start also shows the book
                                                    // as unlocked.
                                                    if (result == 2001) {
                                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                                                        VbookListWithStatus_Get vbookListWithStatus_get = adapterData.get(position);
                                                        vbookListWithStatus_get.setIs_locked("false");
                                                        adapterData.set(position, vbookListWithStatus_get);
                                                        DBHelper dbHelper = DBHelper.getInstance();
                                                        SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                                        ContentValues values = new ContentValues();
                                                        values.put("is_locked", "false");
                                                        int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid),
                                                                String.valueOf(adapterData.get(position).getCid()), String.valueOf(adapterData.get(position)
                                                                .getVbid())});
                                                        Log.i(TAG, "suces:" + suces);
                                                        sqlUpdate.close();
                                                        String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
                                                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                                        // After a paid unlock the icon switches to download
                                                        // or play according to the marker; no download is
                                                        // started automatically here.
                                                        if (TextUtils.isEmpty(isDown)) {
                                                            holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.download)));

                                                        } else {
                                                            holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.play)));

                                                        }
                                                    } else if (result == 2002) {
                                                        try {
                                                            ToastUtils.showToast(data.getString("message"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        ULog.i(TAG, "onBindViewHolder", "解锁失败");
                                                    }
                                                }
                                            });

                                            if (dialog != null && !isFinishing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                            // Cancelling only closes the dialog; nothing is sent.
                            builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null && !isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            builder.create().show();
                        } else {
                            // Free but locked book: the same buy request is sent at once, with no
                            // dialog.
                            RequestParams params = new RequestParams();
                            params.put("cid", adapterData.get(position)
                                    .getCid());
                            params.put("content_type", 7);
                            params.put("content_id", adapterData.get(position)
                                    .getVbid());
                            HttpUtils.getInstance().serverHttpCallBack(SevenThreeActivitys.this, 0, "/v1/user/buy", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    // On success the unlock is applied in memory and in the cache
                                    // exactly as in the paid path.
                                    if (result == 2001) {
                                        VbookListWithStatus_Get vbookListWithStatus_get = adapterData.get(position);

                                        vbookListWithStatus_get.setIs_locked("false");
                                        adapterData.set(position, vbookListWithStatus_get);


                                        DBHelper dbHelper = DBHelper.getInstance();
                                        SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                        ContentValues values = new ContentValues();
                                        values.put("is_locked", "false");
                                        int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid),
                                                String.valueOf(adapterData.get(position).getCid()), String.valueOf(adapterData.get(position)
                                                .getVbid())});
                                        Log.i(TAG, "suces:" + suces);
                                        sqlUpdate.close();


                                        String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
                                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                        // Unlike the paid path, a free unlock goes straight on to
                                        // fetching the book's media and starting its download when
                                        // it is not yet downloaded.
                                        if (TextUtils.isEmpty(isDown)) {
                                            holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.download)));

                                            // /v2/vbook/has returns the book's media description
                                            // (videos and images) for the given vbid.
                                            RequestParams params = new RequestParams();
                                            params.put("vbid", adapterData.get(position).getVbid());
                                            HttpUtils.getInstance().serverHttpCallBack(SevenThreeActivitys.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                                                @Override
                                                public void onHttpCallBack(int result, JSONObject data) {
                                                    if (result == 2001) {
                                                        try {
                                                            JSONObject jsonObject = data.getJSONObject("data");
                                                            String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
                                                            Gson gson = new Gson();
                                                            // The media record is stored through
                                                            // DBHelper.addVbookHas before downloading, whatever
                                                            // the videos field holds.
                                                            VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
                                                            DBHelper dbHelper = DBHelper.getInstance();
                                                            dbHelper.addVbookHas(vbookHas_get);
                                                            if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
                                                                // A download starts only when a video URL is
                                                                // present; the position and "cid_vbid" key passed
                                                                // here are what MyReceiver later checks in each
                                                                // progress broadcast.
                                                                DownloadSerice.startDownloadServiceIs4G(SevenThreeActivitys.this, position, vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
                                                                ULog.i(TAG, "", "vbid:" + vbookHas_get.getVbid() + " cid:" + vbookHas_get.getCid() + " url:" + vbookHas_get.getVideos());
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
                                            holder.imageUpdate.setImageDrawable((ContextCompat.getDrawable(SevenThreeActivitys.this, R.mipmap.play)));

                                        }
                                    } else {
                                        ULog.i(TAG, "onBindViewHolder", "解锁失败");
                                    }
                                }
                            });
                        }
                    } else if (adapterData.get(position).getIs_locked().equals("false")) {

                        String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                        //判断是否已下载
                        if (TextUtils.isEmpty(isDown)) {
                            RequestParams params = new RequestParams();
                            params.put("vbid", adapterData.get(position).getVbid());
                            // Same media lookup and download start as the free-unlock path, so
                            // progress for this position arrives through MyReceiver.
                            HttpUtils.getInstance().serverHttpCallBack(SevenThreeActivitys.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    if (result == 2001) {
                                        try {
                                            JSONObject jsonObject = data.getJSONObject("data");
                                            String key = adapterData.get(position).getCid() + "_" + adapterData.get(position).getVbid();
                                            Gson gson = new Gson();
                                            VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            dbHelper.addVbookHas(vbookHas_get);
                                            Log.i(TAG,"onClick");
                                            if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
                                                DownloadSerice.startDownloadServiceIs4G(SevenThreeActivitys.this, position, vbookHas_get.getVideos(), vbookHas_get.getImages(), key, 2);
                                                ULog.i(TAG, "", "vbid:" + vbookHas_get.getVbid() + " cid:" + vbookHas_get.getCid() + " url:" + vbookHas_get.getVideos());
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

                            // An analytics event records the book id and title before the player
                            // opens.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("BookInfo", "BookID:" + adapterData.get(position).getVbid() + "_BookTitle:" + adapterData.get(position).getTitle()
                                    + "_StoryBook:");
                            MobclickAgent.onEvent(SevenThreeActivitys.this, "StoryBook", map);
                            // The player receives cid and vbid as int extras to locate the
                            // downloaded book.
                            Intent intent = new Intent();
                            intent.setClass(SevenThreeActivitys.this, CircleVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("cid", adapterData.get(position).getCid());
                            bundle.putInt("vbid", adapterData.get(position).getVbid());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }


                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts books across all groups, not groups, so the arrays sized from
            // adapterData.size() cover every position.
            return adapterData.size();
        }

        /**
         * Holds the five views of one grid cell; the ring and update icon are the views registered
         * into progressBars and imageUpdates.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textTitle;
            ImageView mImg;
            ImageView imgAgeLevel;
            RoundProgressBar roundProgressBar;
            ImageView imageUpdate;

            public MyViewHolder(View view) {
                super(view);
                textTitle = (TextView) view.findViewById(R.id.textTitle);
                // Item titles are fixed at 11sp with font number 4, set once when the holder is
                // created rather than on each bind.
                textTitle.setTextSize(11f);
                textTitle.setTypeface(CommonUtils.setFontsChild(4));
                mImg = (ImageView) view.findViewById(R.id.img);
                imgAgeLevel = (ImageView) view.findViewById(R.id.imgAgeLevel);
                imageUpdate = (ImageView) view.findViewById(R.id.imageUpdate);
                roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            }
        }

    }
}
