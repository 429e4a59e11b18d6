/*
 * Shows a leaderboard for one book, identified by the "bookid" and "title" extras. onCreate first
 * fills the shared BookRank_Get model from the local SQLite cache: the user's own rank and score
 * from BookRankGet, then the ranking rows from AllRank. It then requests "/v1/book/rank". A
 * successful reply with a non-empty all_rank array deletes the cached rows for the same uid,
 * bookid and page, rebuilds the in-memory list and writes every entry back. The adapter receives
 * the list from bookRank_get.getList(), and each method clears or refills that list in place and
 * then calls notifyDataSetChanged. onResume and onPause start and stop background music through
 * MusicService.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.RankingListViewAdapters;
import cn.galvetor.mec.bean.AllRank;
import cn.galvetor.mec.bean.BookRank_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankingActivity extends Activity implements View.OnClickListener {

    private ListView listView;
    private ImageView imgBack;
    String TAG = "RankingActivity";
    private RankingListViewAdapters adapter;

    /**
     * Holds the user's rank and score as strings plus the ranking entries; it is created in
     * onCreate before the adapter is built from its list.
     */
    private BookRank_Get bookRank_get;

    private String bookid;//榜id
    /**
     * Never changed in this class, so the request parameter and every cache key always use page 0.
     */
    private int page = 0;//默认第一页
    private TextView test1;//成绩
    private TextView testRanking;//排名
    private TextView testGrade, testGradefen;//分数
    private ImageView imgPortrait;

    /**
     * Its background is replaced by the theme image once that image finishes loading.
     */
    private View bg_two;

    /**
     * The order of steps matters: views are bound before readFromDatabase1 writes to testGrade and
     * testRanking, and the adapter exists before readFromDatabase2 calls notifyDataSetChanged on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(RankingActivity.this);
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ranking);

        listView = (ListView) findViewById(R.id.listView);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
        test1 = (TextView) findViewById(R.id.test1);
        test1.setTypeface(CommonUtils.setFontsChild(3));
        testRanking = (TextView) findViewById(R.id.testRanking);
        testRanking.setTypeface(CommonUtils.setFontsChild(1));
        testGrade = (TextView) findViewById(R.id.testGrade);
        testGrade.setTypeface(CommonUtils.setFontsChild(1));
        testGradefen = (TextView) findViewById(R.id.testGradefen);
        testGradefen.setTypeface(CommonUtils.setFontsChild(3));

        bg_two = findViewById(R.id.bg_two);
        // The theme image loads only when theme data exists and its main_bg path is non-empty;
        // otherwise the layout's own background stays.
        if (null != MyApplication.themesPic_get && !TextUtils.isEmpty(MyApplication.themesPic_get.getMain_bg())) {
            // Memory caching is off and disk caching is on; RGB_565 stores 2 bytes per pixel
            // instead of 4, and the bitmap goes through BitmapCompressUtil.comp before it becomes
            // the background.
            ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getMain_bg()), new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .considerExifParams(false)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        // View.setBackground exists from API 16, and the annotation tells lint
                        // that this call targets that level.
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            bg_two.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(bitmap)));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

        }

        imgBack.setOnClickListener(RankingActivity.this);

        bookRank_get = new BookRank_Get();

        Bundle bundle = getIntent().getExtras();
        // TYPE_NUMBER falls back to -1 when the extra is absent; title is handed to the adapter
        // together with imgBack.
        TYPE_NUMBER = getIntent().getIntExtra("TYPE_NUMBER", -1);
        bookid = bundle.getString("bookid");
        title = bundle.getString("title");
        adapter = new RankingListViewAdapters(this, bookRank_get.getList(), title, imgBack);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Runs on every scroll callback and passes the visible range to the adapter.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    adapter.setScrollVisible(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        // The avatar is shown only when basic info and its avatar path are both non-null.
        if (null != MyApplication.basicInfos && null != MyApplication.basicInfos.getAvatar()) {
            ImageUtils.getInstance().displayImage(2, CommonUtils.getInstance().upYunPath(MyApplication.basicInfos.getAvatar()), imgPortrait);
        }
        // Cached values are read first so the screen shows the last saved rank and list at once;
        // loadNetData overwrites them when the reply arrives.
        readFromDatabase1(bookid, page);
        readFromDatabase2(bookid, page);
        loadNetData();
    }

    /**
     * 加载网络数据
     */
    private void loadNetData() {
        // Asks for page 0 with up to 100 entries per page.
        RequestParams rp = new RequestParams();
        rp.put("bookid", bookid);
        rp.put("page", page);
        rp.put("perpage", 100);

        HttpUtils.getInstance().serverHttpCallBack(RankingActivity.this, 1, "/v1/book/rank", rp, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int id, JSONObject msg) {
                // Only callbacks with id 2001 are handled; any other id leaves the cached values
                // on screen.
                if (id == 2001) {
                    try {
                        String status = msg.getString("status");
                        if (status.equals("2001")) {
                            JSONObject jsonobject = msg.getJSONObject("data");
                            JSONArray jsonArray = jsonobject.getJSONArray("all_rank");
                            //获得当前的首页所有排行榜
                            int netloadsize = jsonArray.length();
                            Log.i(TAG, "netloadsize:" + netloadsize);
                            //接口返回了数据时, 先清除本地缓存
                            if (netloadsize > 0) {
                                bookRank_get.getList().clear();//清空
                                DBHelper dbHelper = DBHelper.getInstance();
                                SQLiteDatabase db = dbHelper.getWrite();
                                // BookRankGet is keyed by uid and AllRank by muid; in AllRank,
                                // muid holds the viewing user, while uid holds the ranked user
                                // taken from the reply.
                                int log = db.delete("BookRankGet", " uid=? and bookid=? and page=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(bookid), String.valueOf(page)});
                                int log1 = db.delete("AllRank", " muid=? and bookid=? and page=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(bookid), String.valueOf(page)});
                                db.close();
                                Log.i(TAG, "log:" + log + log1);
                            }
                            bookRank_get.setUid(MyApplication.uid);
                            bookRank_get.setBookid(bookid);
                            bookRank_get.setPage(page + "");
                            // getString throws JSONException when a key is missing; the catch
                            // below logs it, and the score and rank display still runs on whatever
                            // state was set.
                            bookRank_get.setUser_rank(jsonobject.getString("user_rank"));
                            bookRank_get.setUser_scores(jsonobject.getString("user_scores"));

                            // One BookRankGet row is inserted per reply, before the entries are
                            // stored.
                            writeToDatabase1(bookRank_get);

                            // Each entry is added to the shared list and inserted as its own
                            // AllRank row, so the database is opened and closed once per entry.
                            for (int i = 0; i < netloadsize; i++) {
                                JSONObject jsonallrank = jsonArray.getJSONObject(i);
                                AllRank allRank = new AllRank();
                                allRank.setMuid(MyApplication.uid);
                                allRank.setBookid(bookid);
                                allRank.setPage(page + "");
                                allRank.setAvatar(jsonallrank.getString("avatar"));
                                allRank.setGoods(jsonallrank.getInt("goods"));
                                allRank.setIds(jsonallrank.getString("id"));
                                allRank.setIs_gooded(jsonallrank.getInt("is_gooded"));
                                allRank.setNickname(jsonallrank.getString("nickname"));
                                allRank.setScores(jsonallrank.getString("scores"));
                                allRank.setUbid(jsonallrank.getString("ubid"));
                                allRank.setUid(jsonallrank.getString("uid"));

                                bookRank_get.getList().add(allRank);
                                writeToDatabase2(allRank);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Log.i(TAG, "status:" + status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (null != bookRank_get) {
                        // "0" is handled separately because the "###.00" pattern has no required
                        // integer digit and would print 0 as ".00".
                        if (bookRank_get.getUser_scores().equals("0")) {
                            testGrade.setText("0.00");
                        } else {
                            // Scores are stored in hundredths: "8550" gives 85.5 and is shown as
                            // "85.50"; "50" gives 0.5 and is shown as ".50".
                            double scres_bg = Double.valueOf(bookRank_get.getUser_scores()) / 100;
                            DecimalFormat df = new DecimalFormat("###.00");
                            testGrade.setText(df.format(scres_bg));
                        }
                        // The rank string is displayed exactly as received.
                        testRanking.setText(bookRank_get.getUser_rank());
                    }
                    
                }
            }
        });

    }

    /**
     * 一写入数据库
     * 写入表 BookRankGet
     */
    private boolean writeToDatabase1(BookRank_Get model) {
        // Inserts one row using MyApplication.uid rather than the model's uid, and reports success
        // when insert returns a row id greater than 0.
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        values.put("uid", MyApplication.uid);
        values.put("bookid", model.getBookid());
        values.put("page", model.getPage());
        values.put("user_rank", model.getUser_rank());
        values.put("user_scores", model.getUser_scores());

        isSuccess = db.insert("BookRankGet", null, values) > 0;
        Log.i(TAG, "writeToDataisSuccess" + isSuccess);
        db.close();
        return isSuccess;
    }

    /**
     * 一读数据数据库
     * 从表 BookRankGet 中读取数据------------------------
     *
     * @param bookid
     * @param page
     * @return
     */
    private boolean readFromDatabase1(String bookid, int page) {
        // When several rows match, each pass of the loop overwrites the model, so the last row
        // returned wins.
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReade();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from BookRankGet WHERE uid=? and bookid=? and page=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(bookid), String.valueOf(page)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bookRank_get.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    bookRank_get.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    bookRank_get.setPage(cursor.getString(cursor.getColumnIndex("page")));
                    bookRank_get.setUser_rank(cursor.getString(cursor.getColumnIndex("user_rank")));
                    bookRank_get.setUser_scores(cursor.getString(cursor.getColumnIndex("user_scores")));
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // bookid and page are set from the arguments whether or not a row was found.
        bookRank_get.setBookid(bookid);
        bookRank_get.setPage(page + "");

        // With no cached row, user_rank is still null, so both rank and score become "0" and the
        // screen shows "0.00" and rank "0".
        if (null == bookRank_get.getUser_rank()) {
            bookRank_get.setUser_rank("0");
            bookRank_get.setUser_scores("0");

        }

        // Uses the same hundredths formatting as the network path.
        if (null != bookRank_get) {
            if (bookRank_get.getUser_scores().equals("0")) {
                testGrade.setText("0.00");
            } else {
                double scres_bg = Double.valueOf(bookRank_get.getUser_scores()) / 100;
                DecimalFormat df = new DecimalFormat("###.00");
                testGrade.setText(df.format(scres_bg));
            }

        } else {
            testGrade.setText("0.00");

        }
        testRanking.setText(bookRank_get.getUser_rank());

        // The read handle is closed only after the text views are updated.
        db.close();
        return isSuccess;
    }


    /**
     * 二写入数据库
     * 写入表 AllRank
     *
     * @param model
     * @return
     */
    private boolean writeToDatabase2(AllRank model) {
        // goods and is_gooded are put here too.
        boolean isSuccess = false;

        // Writes one AllRank row per entry; the "ids" column stores the reply's "id" field, and
        // "muid" ties the row to the viewing user.
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWrite();
        ContentValues values = new ContentValues();
        values.put("muid", model.getMuid());
        values.put("bookid", model.getBookid());
        values.put("page", model.getPage());
        values.put("avatar", model.getAvatar());
        values.put("goods", model.getGoods());
        values.put("ids", model.getIds());
        values.put("is_gooded", model.getIs_gooded());
        values.put("nickname", model.getNickname());
        values.put("scores", model.getScores());
        values.put("ubid", model.getUbid());
        values.put("uid", model.getUid());

        isSuccess = db.insert("AllRank", null, values) > 0;
        Log.i(TAG, "writeToDataisSuccess" + isSuccess);
        db.close();

        return isSuccess;
    }


    /**
     * 二读取数据库
     * <p/>
     * 从表 AllRank 中读取数据----------------------
     *
     * @param bookid
     * @param page
     * @return
     */
    private boolean readFromDatabase2(String bookid, int page) {
        // The list is cleared first, so repeated reads do not duplicate entries.
        bookRank_get.getList().clear();
        boolean isSuccess = false;

        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReade();
        Cursor cursor = null;

        try {
            // The query has no ORDER BY, so the list follows the order SQLite returns the rows in.
            cursor = db.rawQuery("select * from AllRank WHERE muid=? and bookid=? and page=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(bookid), String.valueOf(page)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AllRank m = new AllRank();
                    m.setMuid(MyApplication.uid);
                    m.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                    m.setPage(cursor.getString(cursor.getColumnIndex("page")));
                    m.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    m.setGoods(cursor.getInt(cursor.getColumnIndex("goods")));
                    m.setIds(cursor.getString(cursor.getColumnIndex("ids")));
                    m.setIs_gooded(cursor.getInt(cursor.getColumnIndex("is_gooded")));
                    m.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                    m.setScores(cursor.getString(cursor.getColumnIndex("scores")));
                    m.setUbid(cursor.getString(cursor.getColumnIndex("ubid")));
                    m.setUid(cursor.getString(cursor.getColumnIndex("uid")));

                    bookRank_get.getList().add(m);
                }
            }

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs even when the query threw, in which case the adapter shows an empty or partial
        // list.
        adapter.notifyDataSetChanged();

        db.close();
        return isSuccess;
    }

    /**
     * Only the back image is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }

    }

    /**
     * Music is restarted on every resume and stopped on every pause, so it plays only while this
     * screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
        startBackgroundMusics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBackgroundMusic();
    }

    /**
     * Set from the "TYPE_NUMBER" intent extra in onCreate.
     */
    public int TYPE_NUMBER = -1;

    /**
     * 开启音频播放
     */
    private void startBackgroundMusics() {
        // When MyApplication.isSilence is set, nothing is started, but onPause still sends the
        // stop request.
        if (MyApplication.isSilence) return;
        // Sends type 1, state 1 and the sound_bg_level2 resource id to MusicService as extras.
        Intent intent = new Intent(RankingActivity.this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 1);
        bundle.putInt("temResId", R.raw.sound_bg_level2);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Sends the same type with state 2 and no resource id.
     */
    private void stopBackgroundMusic() {
        Intent intent = new Intent(RankingActivity.this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Drops the adapter handler's queued messages with what 1, clears the adapter's handler
     * reference, and then removes this activity from AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != adapter.mHandler) {
            adapter.mHandler.removeMessages(1);
            adapter.mHandler = null;
        }
        AppManager.getAppManager().finishActivity(RankingActivity.this);
    }

    /**
     * Read from the intent extras in onCreate and passed to the adapter.
     */
    private String title;
}
