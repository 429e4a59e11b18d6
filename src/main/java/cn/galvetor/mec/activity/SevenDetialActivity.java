/*
 * Shows a five-column grid of books for one category id taken from the starting intent, and lets
 * the user filter by age level, unlock priced or free items, download their media and open a
 * player. Server data flows into mDatas, is written to a local SQLite table, then read back
 * (optionally filtered by age level) to feed the grid adapter. For each position, the adapter
 * records the bound holder's progress bar and action icon in the progressBars and imageUpdates
 * arrays, which MyReceiver uses to show download progress from broadcasts. Both arrays must match
 * the size of mDatas, so each path that reloads mDatas reallocates them before notifying the
 * adapter.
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
import android.graphics.Rect;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.VbookListWithStatus_Get;
import cn.galvetor.mec.customspace.view.RecyclerViewHeader;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommenHttpRequest;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.GuessDensityUtil;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the back button and the five age-filter images share the single
 * onClick switch below.
 */
public class SevenDetialActivity extends Activity implements View.OnClickListener{

    private String TAG = "SevenThreeActivity";
    private RecyclerView mRecyclerView;
    /**
     * Rows currently shown in the grid. loadNetData and readFromDatabase clear and refill it, and
     * everything else indexes it by adapter position, including the notifyId read by the broadcast
     * receiver.
     */
    private List<VbookListWithStatus_Get> mDatas;

    private HomeAdapter adapter;
    private TextView textTitle;
    private ImageView back;
    private RelativeLayout layout_age;
    private RelativeLayout layout;
    private TextView selectAge;
    private ImageView ageall;
    private ImageView age0_2;
    private ImageView age3_5;
    private ImageView age6_8;
    private ImageView age9_12;
    private MyReceiver receiver;
    /**
     * Category id from the starting intent, or -1 if absent. It scopes the server request, the
     * table delete and every query.
     */
    private int cid;
    /**
     * Last age filter applied by readFromDatabase, with -1 meaning no filter. loadNetData
     * reapplies it after a refresh so the current selection survives the reload.
     */
    private int ageLevel = -1;
    private String title;
    /**
     * Indexed by adapter position and sized to mDatas. Slot i holds the progress bar of the holder
     * last bound to position i, or null once that holder has been rebound to another position.
     */
    private RoundProgressBar[] progressBars;
    /**
     * Companion of progressBars, holding the action icon (lock, download or play) for each bound
     * position under the same indexing rules.
     */
    private ImageView[] imageUpdates;
    /**
     * Loaded lazily once by startAnimation and reused on every tap.
     */
    private Animation animation;
    private RelativeLayout layout_r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_seven_detial);
        mDatas = new ArrayList<>();
        // Both arrays start with size zero because mDatas is still empty; readFromDatabase resizes
        // them a few lines below.
        progressBars = new RoundProgressBar[mDatas.size()];
        imageUpdates = new ImageView[mDatas.size()];
        // Defaults to -1 when the intent carries no cid, which then matches no cached rows unless
        // rows were stored under -1.
        cid = getIntent().getIntExtra("cid", -1);
        title = getIntent().getStringExtra("title");
        // findView must run before readFromDatabase, because readFromDatabase calls
        // adapter.notifyDataSetChanged and the adapter is created inside findView.
        findView();
        // Shows the locally cached rows for this category with no age filter, before onResume asks
        // the server for fresh data.
        readFromDatabase(-1);

        // Registers for the custom action string that MyReceiver handles; onDestroy unregisters
        // it.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_RECEIVER");
            registerReceiver(receiver, filter);
        } else {
            Log.i(TAG, "注册过了");
        }
    }

    private void findView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        textTitle = (TextView) findViewById(R.id.textTitle);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        textTitle.setTypeface(CommonUtils.setFontsChild(4));
        textTitle.setText(title);

        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
        // Grid of five cells per row; the header view is attached to this same RecyclerView.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        header.attachTo(mRecyclerView, true);
        mRecyclerView.setAdapter(adapter = new HomeAdapter());
        // Adds 3 dp on every side of each cell, so neighbouring cells end up 6 dp apart and edge
        // cells 3 dp from the border.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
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
        layout_age = (RelativeLayout) findViewById(R.id.layout_age);
        layout = (RelativeLayout) findViewById(R.id.layout);
        // Tapping the age box animates the filter panel's horizontal offset to -160 dp over 500 ms
        // and plays the shake animation. Each age choice in onClick animates the offset to +160
        // dp.
        layout_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                layout.animate().translationX(-GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                startAnimation(layout);
            }
        });
        selectAge = (TextView) findViewById(R.id.selectAge);
        ageall = (ImageView) findViewById(R.id.ageall);
        age0_2 = (ImageView) findViewById(R.id.age0_2);
        age3_5 = (ImageView) findViewById(R.id.age3_5);
        age6_8 = (ImageView) findViewById(R.id.age6_8);
        age9_12 = (ImageView) findViewById(R.id.age9_12);
        ageall.setOnClickListener(this);
        age0_2.setOnClickListener(this);
        age3_5.setOnClickListener(this);
        age6_8.setOnClickListener(this);
        age9_12.setOnClickListener(this);
    }

    /**
     * Fetches the list for cid. When the response is accepted, it replaces this category's cached
     * rows, refreshes the grid, writes the new rows and re-reads them with the current ageLevel
     * filter.
     */
    private void loadNetData() {
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        HttpUtils.getInstance().serverHttpCallBack(SevenDetialActivity.this, 1, "/v2/vbook/listwithstatus", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                // Only result 2001 is acted on; any other code is ignored without feedback, and
                // the cached list stays on screen.
                if (result == 2001) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = data.getJSONArray("data");
                        int size = jsonArray.length();
                        // An empty array does not clear the category, so the rows cached earlier
                        // remain in the table and on screen.
                        if (size > 0) {
                            DBHelper dbHelper = DBHelper.getInstance();
                            SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
                            // Old rows for this category are deleted first so the inserts in
                            // writeToDatabase don't duplicate them.
                            sqLiteDatabaseWrite.delete("VbookListwithstatusGet", " cid=? ", new String[]{String.valueOf(cid)});
                            mDatas.clear();
                            Gson gson = new Gson();
                            // Gson maps each JSON object onto VbookListWithStatus_Get by field
                            // name.
                            List<VbookListWithStatus_Get> vbookListWithStatus_gets = gson.fromJson(jsonArray.toString(), new TypeToken<List<VbookListWithStatus_Get>>() {
                            }.getType());
                            mDatas.addAll(vbookListWithStatus_gets);
                            // Arrays are resized to the new list before notifying, because
                            // onBindViewHolder writes into slot position and would go out of range
                            // on a larger list.
                            progressBars = new RoundProgressBar[mDatas.size()];
                            imageUpdates = new ImageView[mDatas.size()];
                            adapter.notifyDataSetChanged();
                            ULog.i(TAG, "", "");
                            // writeToDatabase reads mDatas, so it must run before
                            // readFromDatabase, which clears mDatas before querying.
                            writeToDatabase();
                            // Re-reading replaces the unfiltered server list with the stored rows
                            // that match the current age filter.
                            readFromDatabase(ageLevel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Inserts one row per entry of mDatas, tagging each with MyApplication.uid. The returned flag
     * reflects only the last insert, and with an empty list it stays false.
     */
    private boolean writeToDatabase() {
        boolean isSuccess = false;
        for (int i = 0; i < mDatas.size(); i++) {
            VbookListWithStatus_Get model = mDatas.get(i);
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase sqLiteDatabaseWrite = dbHelper.getWrite();
            ContentValues values = new ContentValues();
            // The uid column is what the unlock update later matches on, together with cid and
            // vbid.
            values.put("uid", MyApplication.uid);
            values.put("age_level", model.getAge_level());
            values.put("cid", model.getCid());
            values.put("cost", model.getCost());
            values.put("ios_order_id", model.getIos_order_id());
            values.put("is_locked", model.getIs_locked());
            values.put("pic", model.getPic());
            values.put("title", model.getTitle());
            values.put("vbid", model.getVbid());
            // insert returns the new row id, or -1 on failure, so each iteration overwrites
            // isSuccess with the outcome of its own row.
            if (sqLiteDatabaseWrite.insert("VbookListwithstatusGet", null, values) > 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            sqLiteDatabaseWrite.close();
        }

        return isSuccess;
    }

    /**
     * Replaces mDatas with the cached rows for cid, filtered by age level unless age_level is -1.
     * It then records the level in ageLevel, resizes the view arrays and refreshes the grid. A
     * query error is printed and leaves only the rows read before it.
     */
    private boolean readFromDatabase(int age_level) {
        Cursor cursor = null;
        // Stored before querying so loadNetData can reapply the same filter after a network
        // refresh.
        ageLevel = age_level;
        mDatas.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        try {
            // -1 means all ages; the age buttons pass the stored age_level codes 0 to 3.
            if (age_level == -1) {
                cursor = sqLiteDatabaseRead.rawQuery("select * from VbookListwithstatusGet WHERE cid=?", new String[]{String.valueOf(cid)});
            } else {
                cursor = sqLiteDatabaseRead.rawQuery("select * from VbookListwithstatusGet WHERE age_level=? and cid=?", new String[]{String.valueOf(age_level), String.valueOf(cid)});
            }
            if (cursor != null) {
                // Each row becomes a fresh model, and columns are looked up by name, so the column
                // order in the table does not matter.
                while (cursor.moveToNext()) {
                    VbookListWithStatus_Get model = new VbookListWithStatus_Get();
                    model.setAge_level(cursor.getInt(cursor.getColumnIndex("age_level")));
                    model.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                    model.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                    model.setIos_order_id(cursor.getInt(cursor.getColumnIndex("ios_order_id")));
                    // is_locked is stored as text, and the click handler compares it with the
                    // strings "true" and "false".
                    model.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setVbid(cursor.getInt(cursor.getColumnIndex("vbid")));
                    mDatas.add(model);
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
        // Resized after every read, even when the row count is unchanged, so stale holder
        // references from a previous list are dropped.
        progressBars = new RoundProgressBar[mDatas.size()];
        imageUpdates = new ImageView[mDatas.size()];
        adapter.notifyDataSetChanged();
        return isSuccess;
    }

    /**
     * Asks MusicService to play the level background track (type 1, state 1, with the track
     * resource id) unless the app is silenced. onResume calls it, and onPause pairs it with
     * stopBackgroundMusic.
     */
    private void startBackgroundMusics() {
        if (!MyApplication.isSilence) {
            Intent intent = new Intent(this, MusicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("state", 1);
            bundle.putInt("temResId", R.raw.sound_bg_level3);//获取资源id,传给MusicService
            intent.putExtras(bundle);
            this.startService(intent);//启动Service
        }
    }

    /**
     * Sends the same service type 1 with state 2 and no track id. It is sent even when the app is
     * silenced.
     */
    private void stopBackgroundMusic() {
        Intent intent = new Intent(this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        this.startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Each age button sets the label, moves the filter panel and reloads from the local table:
        // All uses -1, 0–2 uses 0, 3–5 uses 1, 6–8 uses 2 and 9–12 uses 3. Filtering never
        // triggers a network request.
        switch (v.getId()) {
            case R.id.back:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                // Finishes through AppManager, which this activity joined in onCreate.
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.ageall:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                selectAge.setText("All");
                layout.animate().translationX(GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                readFromDatabase(-1);
                break;
            case R.id.age0_2:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                selectAge.setText("Baby to 2");
                layout.animate().translationX(GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                readFromDatabase(0);
                break;
            case R.id.age3_5:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                selectAge.setText("Ages 3 to 5");
                layout.animate().translationX(GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                readFromDatabase(1);
                break;
            case R.id.age6_8:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                selectAge.setText("Ages 6 to 8");
                layout.animate().translationX(GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                readFromDatabase(2);
                break;
            case R.id.age9_12:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                selectAge.setText("Ages 9 to 12");
                layout.animate().translationX(GuessDensityUtil.dip2px(getApplicationContext(), 160)).setDuration(500);
                readFromDatabase(3);
                break;
            default:
                break;
        }
    }

    /**
     * Binds mDatas entries to grid cells and handles all clicks on a cell: buying, unlocking,
     * fetching media details, starting downloads and opening the player.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated without being attached to the parent, since RecyclerView adds
            // the view itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(SevenDetialActivity.this).inflate(R.layout.item_seven_detial_recyclerview, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // A recycled holder may still be registered under its old position, so that slot is
            // cleared first; otherwise MyReceiver would draw another item's progress on this cell.
            // The scan is linear in the list size on every bind.
            for (int i = 0; i < progressBars.length; i++) {
                if (progressBars[i] == holder.roundProgressBar) {
                    progressBars[i] = null;
                    imageUpdates[i] = null;
                }
            }
            // Each bind resets the cell to its icon state. A download still running for this
            // position reappears on the next progress broadcast.
            holder.roundProgressBar.setVisibility(View.INVISIBLE);
            holder.imageUpdate.setVisibility(View.VISIBLE);
            progressBars[position] = holder.roundProgressBar;
            imageUpdates[position] = holder.imageUpdate;
            // The key cid_vbid marks a finished download in SharedPreferences, and an empty value
            // means the item is not downloaded. For example, cid 3 and vbid 12 give the key
            // "3_12".
            String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
            String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
            // Icon priority: play by default, download if the item is not yet downloaded, and lock
            // overrides both when the item is locked and costs more than 0. A locked item with
            // cost 0 shows play or download.
            holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.play));
            if (TextUtils.isEmpty(isDown)) {
                holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.download));
            }
            if (mDatas.get(position).getIs_locked().equals("true") && mDatas.get(position).getCost()>0) {
                holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.lock));
            }
            ImageUtils.getInstance().displayImage(CommonUtils.getInstance().upYunPath(mDatas.get(position).getPic()), holder.mImg, 20);
            holder.textTitle.setText(mDatas.get(position).getTitle());
            // Age levels 0 to 3 pick the badge. Any other value leaves whatever badge the recycled
            // holder showed before.
            switch (mDatas.get(position).getAge_level()) {
                case 0:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.book_recommend_baby));
                    break;
                case 1:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.book_recommend_3));
                    break;
                case 2:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.book_recommend_6));
                    break;
                case 3:
                    holder.imgAgeLevel.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.book_recommend_9));
                    break;
                default:
                    break;
            }
            // Position is captured at bind time, so every later lookup, including those inside
            // network callbacks, indexes whatever mDatas holds at that moment.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    // There are three cases. A locked, priced item opens the purchase dialog. A
                    // locked, free item is bought directly and its download starts. An unlocked
                    // item either fetches and downloads its media or opens the player. An
                    // is_locked value other than the two strings does nothing.
                    if (mDatas.get(position).getIs_locked().equals("true")) {
                        if (mDatas.get(position).getCost()>0) {
                            CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(SevenDetialActivity.this);
                            // The dialog's message is the cost, as text.
                            builder.setMessage(""+mDatas.get(position).getCost());
                            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The purchase request sends the item's cid, content_type 7
                                    // and the vbid as content_id.
                                    RequestParams params = new RequestParams();
                                    params.put("cid", mDatas.get(position).getCid());
                                    params.put("content_type", 7);
                                    params.put("content_id", mDatas.get(position).getVbid());
                                    HttpUtils.getInstance().serverHttpCallBack(SevenDetialActivity.this, 0, "/v1/user/buy", params, new HttpCallBack() {
                                        @Override
                                        public void onHttpCallBack(int result, JSONObject data) {
                                            // On 2001 the item is unlocked in memory and in the
                                            // cached table for this uid, cid and vbid, and the
                                            // icon switches to download or play; unlike the free
                                            // path, no download starts here. On 2002 the server's
                                            // message is shown as a toast.
                                            if (result == 2001) {
                                                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                                                VbookListWithStatus_Get vbookListWithStatus_get = mDatas.get(position);
                                                vbookListWithStatus_get.setIs_locked("false");
                                                mDatas.set(position, vbookListWithStatus_get);
                                                DBHelper dbHelper = DBHelper.getInstance();
                                                SQLiteDatabase sqlUpdate = dbHelper.getWrite();
                                                ContentValues values = new ContentValues();
                                                values.put("is_locked", "false");
                                                // update returns the number of rows changed, and
                                                // that count is only logged.
                                                int suces = sqlUpdate.update("VbookListwithstatusGet", values, " uid=? and cid=? and vbid=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(mDatas.get(position).getCid()), String.valueOf(mDatas.get(position).getVbid())});
                                                Log.i(TAG, "suces:" + suces);
                                                sqlUpdate.close();
                                                String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                                                String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                                                if (TextUtils.isEmpty(isDown)) {
                                                    // The holder captured at bind time is updated
                                                    // directly, without notifying the adapter.
                                                    holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.download));
                                                } else {
                                                    holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.play));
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
                                    // The dialog closes right after the request is sent, without
                                    // waiting for the response, and only while the activity is not
                                    // finishing.
                                    if (dialog != null && !isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null && !isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.create().show();
                        } else {
                            // Free locked items are claimed through the same purchase request,
                            // with no confirmation dialog.
                            RequestParams params = new RequestParams();
                            params.put("cid", mDatas.get(position).getCid());
                            params.put("content_type", 7);
                            params.put("content_id", mDatas.get(position).getVbid());
                            HttpUtils.getInstance().serverHttpCallBack(SevenDetialActivity.this, 0, "/v1/user/buy", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    // After unlocking, an item that has never been downloaded gets
                                    // its media details fetched and its download started at once.
                                    // An item already downloaded just shows play.
                                    if (result == 2001) {
                                        VbookListWithStatus_Get vbookListWithStatus_get = mDatas.get(position);
                                        vbookListWithStatus_get.setIs_locked("false");
                                        mDatas.set(position, vbookListWithStatus_get);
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
                                            holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.download));
                                            RequestParams params = new RequestParams();
                                            params.put("vbid", mDatas.get(position).getVbid());
                                            // Fetches the item's media details and stores them
                                            // through DBHelper.addVbookHas. A download starts only
                                            // when the videos field is non-empty.
                                            HttpUtils.getInstance().serverHttpCallBack(SevenDetialActivity.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                                                @Override
                                                public void onHttpCallBack(int result, JSONObject data) {
                                                    if (result == 2001) {
                                                        try {
                                                            JSONObject jsonObject = data.getJSONObject("data");
                                                            String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                                                            Gson gson = new Gson();
                                                            VbookHas_Get vbookHas_get = gson.fromJson(jsonObject.toString(), VbookHas_Get.class);
                                                            DBHelper dbHelper = DBHelper.getInstance();
                                                            dbHelper.addVbookHas(vbookHas_get);
                                                            if (!TextUtils.isEmpty(vbookHas_get.getVideos())) {
                                                                // notifyId is the adapter position so MyReceiver can
                                                                // find the cell. The download service also receives
                                                                // the cid_vbid key and downType 2.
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
                                            holder.imageUpdate.setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.play));
                                        }
                                    } else {
                                        ULog.i(TAG, "onBindViewHolder", "解锁失败");
                                    }
                                }
                            });
                        }

                    } else if (mDatas.get(position).getIs_locked().equals("false")) {
                        // For an unlocked item, an empty preference for its key means no download
                        // has finished yet, so media details are fetched and downloaded; otherwise
                        // the player opens.
                        String key = mDatas.get(position).getCid() + "_" + mDatas.get(position).getVbid();
                        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                        if (TextUtils.isEmpty(isDown)) {
                            RequestParams params = new RequestParams();
                            params.put("vbid", mDatas.get(position).getVbid());
                            HttpUtils.getInstance().serverHttpCallBack(SevenDetialActivity.this, 1, "/v2/vbook/has", params, new HttpCallBack() {
                                @Override
                                public void onHttpCallBack(int result, JSONObject data) {
                                    if (result == 2001) {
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
                            // CircleVideoActivity receives cid and vbid as int extras.
                            Intent intent = new Intent();
                            intent.setClass(SevenDetialActivity.this, CircleVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("cid", mDatas.get(position).getCid());
                            bundle.putInt("vbid", mDatas.get(position).getVbid());
                            intent.putExtras(bundle);
                            SevenDetialActivity.this.startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the current mDatas, so the grid shrinks or grows with each filter or refresh.
            return mDatas.size();
        }


        /**
         * Looks up the cell's views once per holder. The title uses 11 sp text and the same font
         * call as the page title.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textTitle;
            ImageView mImg;
            ImageView imgAgeLevel;
            ImageView imageUpdate;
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
    }

    // On 4G, either refuse the download or ask before starting it, depending on the user's settings
    private void startDownloadServiceIs4G(final int notifyId, final String url, final String imgUrl, final String key, final int downType) {
        // On 4G with 4G downloads off, only the alert is shown and nothing downloads. On 4G with
        // downloads on and the reminder flag set, the user is asked. In every other case,
        // including any non-4G network, the download starts at once.
        if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && !MyApplication.is4GDown) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(SevenDetialActivity.this);
            builder.setTitle("提示");
            builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "确定");
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
        } else if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G && MyApplication.is4GDown && MyApplication.is4GDownRemind) {
            CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(SevenDetialActivity.this);
            builder.setTitle("提示");
            builder.setMessage("4G网络是否继续下载？");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "继续");
                    startDownloadService(notifyId, url, imgUrl, key, downType);
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "取消");
                    // Cancelling flips is4GDown for the whole app. Because it was true on this
                    // path, it becomes false, and the next 4G download falls into the first
                    // branch's alert.
                    MyApplication.is4GDown = !MyApplication.is4GDown;
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            // The reminder flag flips as soon as the dialog is shown, before any answer. Since it
            // was true on entry, the next 4G download with is4GDown still true skips the question
            // and starts directly.
            MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
        } else {
            startDownloadService(notifyId, url, imgUrl, key, downType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground restarts the music and refreshes the list from the server,
        // including the first resume right after onCreate.
        startBackgroundMusics();
        loadNetData();
    }

    /**
     * Hands the download to DownloadSerice through intent extras. MyReceiver expects the same
     * notifyId and key in the broadcasts it handles.
     */
    private void startDownloadService(int notifyId, String url, String imgUrl, String key, int downType) {
        Intent i = new Intent(SevenDetialActivity.this, DownloadSerice.class);
        i.putExtra("url", url);
        i.putExtra("imgUrl", imgUrl);
        i.putExtra("notifyId", notifyId);
        i.putExtra("key", key);
        i.putExtra("downType", downType);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate; receiver is never reset to null
        // afterwards.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the background track whenever the activity leaves the foreground; onResume starts
        // it again.
        stopBackgroundMusic();
    }

    /**
     * Updates one cell from a broadcast carrying notifyId (the adapter position), key and
     * progress. It acts only when notifyId is a valid index into mDatas and the key equals that
     * row's cid_vbid, so it ignores broadcasts whose position now holds a different item.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int tag = bundle.getInt("notifyId", -1);
            if (tag >= 0 && mDatas != null && mDatas.size() > 0 && mDatas.size() > tag) {
                String key = bundle.getString("key");
                String myKey = mDatas.get(tag).getCid() + "_" + mDatas.get(tag).getVbid();
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    // The cell returns to the clickable download icon with the bar at 0 and
                    // hidden.
                    if (progress < 0) {//下载失败了 重新下载
                        // Slots may be null when no holder is currently bound to this position, in
                        // which case only the view updates are skipped.
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(0);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setClickable(true);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.download));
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
                    } else {//下载完成了
                        if (progressBars[tag] != null) {
                            progressBars[tag].setProgress(progress);
                            progressBars[tag].setVisibility(View.INVISIBLE);
                        }
                        if (imageUpdates[tag] != null) {
                            imageUpdates[tag].setVisibility(View.VISIBLE);
                            imageUpdates[tag].setImageDrawable(ContextCompat.getDrawable(SevenDetialActivity.this, R.mipmap.play));
                            imageUpdates[tag].setClickable(true);
                        }
                        // Storing the key marks the item as downloaded, which onBindViewHolder and
                        // the click handler read to choose play over download.
                        SharedPreferencesUtils.getInstance().putString(key, key);
                        if (!isFinishing()) {
                            // The shelf request is skipped while the activity is finishing, but
                            // the preference above is still written.
                            CommenHttpRequest.add2BookShelf(SevenDetialActivity.this,mDatas.get(tag).getVbid()+"");
                        }
                    }
                }
            } else {
                Log.i(TAG, "tag:" + tag);
            }

        }
    }

    /**
     * Loads the shake animation once and replays the same instance on the given view.
     */
    private void startAnimation(View view) {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);
        }
        view.startAnimation(animation);
    }

}
