/*
 * Shows a two-pane screen. The left pane lists categories read from the local SQLite table
 * CatMainGet with type 3. The right pane lists entries fetched from the server for the selected
 * left category, whose cid is kept in pid. A successful reply replaces both the right list and its
 * cached rows in BookMyCatGet, keyed by uid and local_pid, while result 1000 reloads that cache
 * instead. Tapping a right entry opens CustomMyCreateActivity with its cid, title and type.
 * Background music starts in onResume and stops in onPause through MusicService, and each tap
 * plays a short sound through a freshly built SoundPool.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.MyCreateLeftListAdapter;
import cn.galvetor.mec.adapter.MyCreateRightListAdapter;
import cn.galvetor.mec.bean.BookMyCat_Get;
import cn.galvetor.mec.bean.CatMain_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的创作
 */
public class MyCreateActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag used by every Log.i call in this class.
     */
    String TAG = "MyCreateActivity";

    private ListView listViewLeft;
    private ListView listViewRight;
    private ImageView imagBack;
    private MyCreateLeftListAdapter adapterLeft;
    private MyCreateRightListAdapter adapterRight;

    /**
     * Backing lists for the two adapters; both are only cleared and refilled in place, never
     * reassigned after onCreate.
     */
    private List<CatMain_Get> listLeft;
    private List<BookMyCat_Get> listRight;

    /**
     * Holds the pool for the most recent tap sound; setSoundPool replaces it on every tap and
     * onDestroy releases the last one.
     */
    private SoundPool soundPool;
    /**
     * cid of the left entry whose children the right pane shows or is loading; null until the
     * first left entry is chosen, and compared against in both the left tap handler and the reply
     * guard.
     */
    private String pid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flag come first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
        setContentView(R.layout.activity_my_create);
        listViewLeft = (ListView) findViewById(R.id.listViewLeft);
        listViewRight = (ListView) findViewById(R.id.listViewRight);
        imagBack = (ImageView) findViewById(R.id.imagBack);

        TextView txt_review = (TextView) findViewById(R.id.txt_review);

        txt_review.setTypeface(CommonUtils.setFontsChild(2));
        imagBack.setOnClickListener(this);
        //点击item
        listViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSoundPool(R.raw.sound_enter);
                // The adapter is told which row to highlight, then invalidated so the highlight is
                // redrawn even when the data is unchanged.
                adapterLeft.setSelection(position);
                adapterLeft.notifyDataSetInvalidated();
                String temPid = listLeft.get(position).getCid();
                // Tapping the already selected category does not send a new request; only a
                // different cid changes pid and reloads the right pane.
                if (!temPid.equals(pid)) {
                    pid = temPid;
                    loadRightData();
                }
            }
        });

        //点击item
        listViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSoundPool(R.raw.sound_enter);

                // position indexes listRight directly, which matches the rows shown because the
                // adapter was built on this same list.
                String cid = listRight.get(position).getCid();
                Intent intent = new Intent(MyCreateActivity.this, CustomMyCreateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                bundle.putString("title", listRight.get(position).getTitle());
                bundle.putString("type", listRight.get(position).getType());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The rest of the class fills these lists in place and only notifies the adapters, so it
        // relies on the adapters reading from the list objects passed here.
        listLeft = new ArrayList<CatMain_Get>();
        listRight = new ArrayList<BookMyCat_Get>();
        adapterLeft = new MyCreateLeftListAdapter(this, listLeft);
        adapterRight = new MyCreateRightListAdapter(this, listRight);
        listViewLeft.setAdapter(adapterLeft);
        listViewRight.setAdapter(adapterRight);
        // Runs synchronously on the UI thread. If no type 3 rows are cached, pid stays null, no
        // request is sent and the right pane stays empty.
        readLeftFromDatabase();
        // With rows present, the first category is selected by default, e.g. with cids [7, 9] the
        // right pane loads children of 7; the adapter's highlight is not set here.
        if (listLeft.size() > 0) {
            pid = listLeft.get(0).getCid();
            loadRightData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so other ids fall through without
        // effect.
        switch (v.getId()) {
            case R.id.imagBack:
                setSoundPool(R.raw.sound_back);
                finish();
                break;
        }
    }


    /********************
     * 跟新左侧菜单数据
     ********************/
    // 存入list
    private boolean readLeftFromDatabase() {
        // Clearing first means a failed query leaves the left pane empty rather than showing stale
        // rows; an exception midway keeps the rows mapped before it. The return value is ignored
        // by onCreate.
        listLeft.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        // The readable handle is closed after the cursor, once the loop is done, since the cursor
        // reads through it.
        SQLiteDatabase reade = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = reade.rawQuery(
                    "select * from CatMainGet WHERE type=? ",
                    new String[]{String.valueOf(3)});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CatMain_Get model = new CatMain_Get();
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setType(cursor.getString(cursor.getColumnIndex("type")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setParent_id(cursor.getString(cursor
                            .getColumnIndex("parent_id")));
                    model.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                    model.setOrgan_id(cursor.getString(cursor
                            .getColumnIndex("organ_id")));
                    model.setOrder_num(cursor.getString(cursor
                            .getColumnIndex("order_num")));
                    model.setUpdated_at(cursor.getString(cursor
                            .getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor
                            .getColumnIndex("deleted_at")));
                    listLeft.add(model);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        reade.close();

        // Notified even when the query failed, so the adapter reflects the cleared list.
        adapterLeft.notifyDataSetChanged();

        return isSuccess;
    }

    /********************
     * 跟新右侧数据
     ********************/
    //接口请求
    private void loadRightData() {

        RequestParams params = new RequestParams();
        // Snapshot of the pid this request is for, checked when the asynchronous reply arrives.
        final String requestPid = pid;
        params.put("pid", pid);//父ID
        Log.i(TAG, "pid:" + pid);
        HttpUtils instance = HttpUtils.getInstance();
        instance.serverHttpCallBack(this, 1, "/v1/book/mycat", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                // Drops replies for a category that is no longer selected. For example, tap A then
                // B before A's reply comes back: A's reply carries requestPid A while pid is now
                // B, so it is ignored and only B's reply fills the pane.
                if (!requestPid.equals(pid)) {
                    return;
                }
                // 2001 is the code this handler treats as success; the list and cache are rebuilt
                // only on it.
                if (result == 2001) {

                    try {
                        // Throws JSONException if the reply has no data array, which is caught
                        // below and leaves the right list untouched, since clearing happens after
                        // this call.
                        JSONArray jsonArray = data.getJSONArray("data");

                        int size = jsonArray.length();
                        //清除数据 重新赋值
                        listRight.clear();

                        DBHelper dbHelper = DBHelper.getInstance();
                        SQLiteDatabase write = dbHelper.getWrite();
                        // Removes earlier cached rows for this user and category before inserting
                        // the new ones, so the cache mirrors the latest reply instead of
                        // accumulating duplicates across visits.
                        int log = write.delete("BookMyCatGet",
                                " uid=? and local_pid=? ",
                                new String[]{
                                        String.valueOf(MyApplication.basicInfos.getUid()),
                                        String.valueOf(pid)
                                });

                        // Logs how many cached rows were deleted.
                        Log.i(TAG, "log:"+log);
                        for (int i = 0; i < size; i++) {
                            // Any entry missing one of the fields below makes getString throw;
                            // entries before it stay in listRight and in the cache, but the
                            // adapter is not notified.
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            BookMyCat_Get bookMyCat_get = new BookMyCat_Get();

                            // local_pid records the left category these rows were fetched for,
                            // separate from the server's parent_id; it is the key both the delete
                            // above and readRightFromDatabase filter on.
                            bookMyCat_get.setLocal_pid(pid);
                            bookMyCat_get.setUid(MyApplication.basicInfos.getUid());
                            bookMyCat_get.setCid(jobj.getString("cid"));
                            bookMyCat_get.setTitle(jobj.getString("title"));
                            bookMyCat_get.setPic(jobj.getString("pic"));
                            bookMyCat_get.setType(jobj.getString("type"));
                            bookMyCat_get.setParent_id(jobj.getString("parent_id"));
                            bookMyCat_get.setLevel(jobj.getString("level"));
                            bookMyCat_get.setOrgan_id(jobj.getString("organ_id"));
                            bookMyCat_get.setOrder_num(jobj.getString("order_num"));
                            bookMyCat_get.setUpdated_at(jobj.getString("updated_at"));
                            bookMyCat_get.setDeleted_at(jobj.getString("deleted_at"));
                            bookMyCat_get.setRed_bot(jobj.getString("red_bot"));
                            listRight.add(bookMyCat_get);

                            //写入到数据
                            writeRightToDatabase(bookMyCat_get);
                        }
                        // Notified once after all entries are added rather than per row.
                        adapterRight.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (result == 1000) {
                    // 请求失败时读取本地缓存
                    readRightFromDatabase(pid);

                } else {
                    // Any other result is only logged; the right pane keeps whatever it showed
                    // before.
                    Log.i(TAG, "其他错误参数:" + result);
                }
            }
        });


    }


    // 写入数据
    private boolean writeRightToDatabase(BookMyCat_Get bookMyCat_get) {
        // Inserts one cached row per call, opening and closing a writable handle each time, so a
        // reply of n entries opens n handles.
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase write = dbHelper.getWrite();
        boolean isSuccess = false;
        ContentValues cv = new ContentValues();
        cv.put("local_pid", bookMyCat_get.getLocal_pid());
        // uid is taken from the current login rather than from the bean, matching the uid used in
        // the delete and read filters.
        cv.put("uid", MyApplication.basicInfos.getUid());
        cv.put("cid", bookMyCat_get.getCid());
        cv.put("title", bookMyCat_get.getTitle());
        cv.put("pic", bookMyCat_get.getPic());
        cv.put("type", bookMyCat_get.getType());
        cv.put("parent_id", bookMyCat_get.getParent_id());
        cv.put("level", bookMyCat_get.getLevel());
        cv.put("organ_id", bookMyCat_get.getOrgan_id());
        cv.put("order_num", bookMyCat_get.getOrder_num());
        cv.put("updated_at", bookMyCat_get.getUpdated_at());
        cv.put("deleted_at", bookMyCat_get.getDeleted_at());
        cv.put("red_bot", bookMyCat_get.getRed_bot());

        // insert returns the new row id, or -1 on error, so any positive id counts as success.
        long temPid = write.insert("BookMyCatGet", null, cv);

        if (temPid > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        Log.i(TAG, "writeToDataisSuccess" +isSuccess);
        write.close();
        return isSuccess;
    }

    // 存入list
    private boolean readRightFromDatabase(String pid) {
        // Cleared before querying, so with no cached rows for this uid and category the right pane
        // becomes empty.
        listRight.clear();
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase reade = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = reade.rawQuery(
                    "select * from BookMyCatGet WHERE uid=? and local_pid=? ",
                    new String[]{
                            String.valueOf(MyApplication.basicInfos.getUid()),
                            String.valueOf(pid)
                    });

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    BookMyCat_Get model = new BookMyCat_Get();
                    model.setLocal_pid(cursor.getString(cursor.getColumnIndex("local_pid")));
                    // uid comes from the current login, not from the cursor, which equals the
                    // stored value since the query filters on it.
                    model.setUid(MyApplication.basicInfos.getUid());
                    model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    model.setType(cursor.getString(cursor.getColumnIndex("type")));
                    model.setParent_id(cursor.getString(cursor
                            .getColumnIndex("parent_id")));
                    model.setLevel(cursor.getString(cursor
                            .getColumnIndex("level")));

                    model.setOrgan_id(cursor.getString(cursor
                            .getColumnIndex("organ_id")));
                    model.setOrder_num(cursor.getString(cursor
                            .getColumnIndex("order_num")));
                    model.setUpdated_at(cursor.getString(cursor
                            .getColumnIndex("updated_at")));
                    model.setDeleted_at(cursor.getString(cursor
                            .getColumnIndex("deleted_at")));
                    model.setRed_bot(cursor.getString(cursor
                            .getColumnIndex("red_bot")));
                    listRight.add(model);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        // Notified even when the query failed, so the cleared list is shown.
        adapterRight.notifyDataSetChanged();
        reade.close();
        return isSuccess;
    }

    /********************************
     * 播放背景音乐
     ********************************/
    private void startBackgroundMusics() {
        // Nothing is sent while muted; the type, state and temResId extras are what MusicService
        // receives.
        if (!MyApplication.isSilence) {
            Intent intent = new Intent(MyCreateActivity.this, MusicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);//背景音乐
            bundle.putInt("state", 1);
            int temResId = R.raw.sound_bg_level2;
            bundle.putInt("temResId", temResId);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /********************************
     * 停止背景音乐
     ********************************/
    private void stopBackgroundMusic() {
        // Sent whether or not muted, so a stop reaches the service even if the setting changed
        // while the screen was open.
        Intent intent = new Intent(MyCreateActivity.this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);//背景音乐
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
        // The same page name is passed to onPageEnd in onPause so the two calls pair up for this
        // screen.
        MobclickAgent.onPageStart("MyCreatPage");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "MyCreatPage");
        startBackgroundMusics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCreatPage");
        MobclickAgent.onPause(this);
        // Stopping on pause keeps music from playing once another screen covers this one, and
        // onResume starts it again.
        stopBackgroundMusic();
    }

    /**
     * Each tap builds a new pool and releases the previous one, so only the latest sound stays
     * loaded.
     */
    private void setSoundPool(int resId) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
        // Room for up to 16 simultaneous streams on the music stream; the last argument is the
        // unused quality setting.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(this, resId, 1);
        // load is asynchronous, so playback waits for this callback; calling play right after load
        // could find the sample not yet ready.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays at 0.8 volume on both channels, priority 16, no loop, normal speed.
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1f);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last tap sound's pool so its native resources are freed once the screen is
        // destroyed.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        AppManager.getAppManager().finishActivity(this);
    }

}
