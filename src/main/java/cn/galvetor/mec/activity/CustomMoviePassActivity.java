/*
 * Shows one category's movie list as pages of up to eight items in a ViewPager, and both swipes
 * and the arrow buttons move between the pages. On creation it reads the category id, type and
 * title from the launching intent, fills the list from the local MovieListWithStatus table, and
 * then requests the same category from the server. A non-empty server answer replaces the cached
 * rows for that category and is written back row by row. The pages are then rebuilt if their count
 * changed, and a broadcast asks the fragments to refresh. The list, fragment list and adapter are
 * shared by all these steps, so they must exist before the first database read, and background
 * music and analytics follow the pause and resume lifecycle.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.adapter.ViewPagerAdapter;
import cn.galvetor.mec.bean.MovieListWithstatus_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.fragment.MoviePassFragments;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.BitmapCompressUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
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

public class CustomMoviePassActivity extends FragmentActivity implements View.OnClickListener {

    String TAG = "CustomMoviePassActivity";
    private ViewPagerAdapter adapter;
    private List<MovieListWithstatus_Get> list;
    private List<Fragment> fragments;
    /**
     * Stays 0 until initFragmentData builds pages; setArrow and the right-arrow check both read
     * it.
     */
    private int pagerCount; // fragment count
    /**
     * Kept in step by onPageSelected and by the arrow clicks; initFragmentData does not reset it
     * when pages are rebuilt.
     */
    private int currPosition; // current selected page.
    /**
     * Sent as the request parameter, stored as local_cid on every cached row, and passed to each
     * page fragment.
     */
    private String cid; // current category cid for data loading.
    /**
     * Only forwarded to each page fragment in its arguments.
     */
    private String type;
    private String title;
    private ViewPager viewPager;
    private ImageView imageLeft, imageRight;
    private ImageView back;//返回
    private TextView titleText;//title
    private View bg_three;// background image
    // Activity enter point.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_movie_pass);
        bg_three = findViewById(R.id.bg_three);
        viewPager = (ViewPager) findViewById(R.id.viewPager_main);
        back = (ImageView) findViewById(R.id.back);
        imageLeft = (ImageView) findViewById(R.id.imageLeft);
        imageRight = (ImageView) findViewById(R.id.imageRight);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(CommonUtils.setFontsChild(2));
        //Click event
        back.setOnClickListener(this);
        imageLeft.setOnClickListener(this);
        imageRight.setOnClickListener(this);
        // Change background image.
        if (MyApplication.themesPic_get != null && !TextUtils.isEmpty(MyApplication.themesPic_get.getLevel3_bg())) {
            // Caching on disk only, RGB_565 and exact scaling keep the bitmap's memory use down;
            // start, failure and cancel are ignored, so a failed load leaves the layout background
            // unchanged.
            ImageUtils.getInstance().getmImageLoader().loadImage(CommonUtils.getInstance().upYunPath(MyApplication.themesPic_get.getLevel3_bg()),
                    new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                            .considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                            .build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded bitmap is compressed before being wrapped; setBackground
                            // needs API 16, and the TargetApi annotation only marks this for lint
                            // without checking the device version.
                            bg_three.setBackground(new BitmapDrawable(BitmapCompressUtil.comp(loadedImage)));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        // Retrieve params.
        Bundle bundle = getIntent().getExtras();
        cid = bundle.getString("cid");
        type = bundle.getString("type");
        title = bundle.getString("title");
        titleText.setText(title);//Set the activity title.
        //初始化视频列表数据
        list = new ArrayList<MovieListWithstatus_Get>();
        //将上面的fragemnt绑定到adapter
        fragments = new ArrayList<Fragment>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //给viewPage设置current page change 的监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPosition = position;
                setArrow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //从数据库读
        readFromDatabase(cid);
        //从网络读
        loadNetData();
    }
    /**
     * Hides the right arrow on the last page and the left arrow on the first; with no pages both
     * are hidden. For pagerCount 3 and currPosition 2, right is hidden and left is shown.
     */
    private void setArrow() {
        if (pagerCount == 0 || pagerCount == currPosition + 1) {//已经是最后一页
            imageRight.setVisibility(View.INVISIBLE);
        } else {
            imageRight.setVisibility(View.VISIBLE);
        }
        if (pagerCount != 0 && currPosition != 0) {//不是第一页
            imageLeft.setVisibility(View.VISIBLE);
        } else {
            imageLeft.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
                break;
            case R.id.imageLeft:
                // The position is changed here before the ViewPager moves, so setArrow sees the
                // new page at once.
                if (currPosition <= 0) {
                    ToastUtils.showToast(CustomMoviePassActivity.this, "已经是第一页！");
                    return;
                } else {
                    currPosition--;
                }
                setArrow();
                // This also triggers onPageSelected, which writes the same position again.
                viewPager.setCurrentItem(currPosition);
                break;
            case R.id.imageRight:
                // With no pages, pagerCount - 1 is -1, so this branch always shows the toast.
                if (currPosition >= pagerCount - 1) {
                    ToastUtils.showToast(CustomMoviePassActivity.this, "已经是最后一页！");
                    return;
                } else {
                    currPosition++;
                }
                setArrow();
                viewPager.setCurrentItem(currPosition);
                break;
        }
    }
    /**
     * Requests this category's list from the server; on a usable answer it rebuilds list, replaces
     * the cached rows and refreshes the pages through writeToDatabase.
     */
    private void loadNetData() {
        // Set connection params.
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        // Create connection.
        HttpUtils.getInstance().serverHttpCallBack(CustomMoviePassActivity.this, 1,
                "/v1/movie/listwithstatus", params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int code, JSONObject data) {
                        // Only code 2001 is processed; any other code leaves list and cache as
                        // they were.
                        if (code == 2001) {
                            try {
                                JSONArray jsonArray = data.getJSONArray("data");
                                // An empty array also leaves the cached list and the pages
                                // untouched.
                                if (jsonArray.length() > 0) {
                                    list.clear();
                                    //删除掉该cid下的所有数据
                                    DBHelper dbHelper = DBHelper.getInstance();
                                    SQLiteDatabase db = dbHelper.getWrite();
                                    // All earlier rows of this category are removed before the new
                                    // ones are parsed, so old and new responses never mix; if
                                    // parsing then throws, this category has no cached rows until
                                    // the next successful load.
                                    int log = db.delete("MovieListWithStatus", " local_cid=? ", new String[]{String.valueOf(cid)});//删除的行数
                                    db.close();
                                    Log.i(TAG, "log:" + log);
                                    //重新写入
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        MovieListWithstatus_Get info = new MovieListWithstatus_Get();
                                        // indexs is the item's position in the response, and
                                        // local_cid is the requested category rather than the
                                        // item's own cid; three items get indexs 0, 1 and 2.
                                        info.setIndexs(i);
                                        info.setLocal_cid(cid);
                                        info.setCid(jo.getString("cid"));
                                        info.setCost(jo.getString("cost"));
                                        info.setIos_order_id(jo.getString("ios_order_id"));
                                        info.setIs_locked(jo.getString("is_locked"));
                                        info.setMovieid(jo.getString("movieid"));
                                        info.setPic(jo.getString("pic"));
                                        info.setTitle(jo.getString("title"));
                                        list.add(info);
                                    }
                                    //数据写入数据库
                                    writeToDatabase();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //activity的暂停
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the analytics resume call in onResume.
        MobclickAgent.onPause(this);
        stopBackgroundMusic();
    }

    //activity的恢复
    @Override
    protected void onResume() {
        super.onResume();
        // Audio focus is handled before the background music is restarted.
        CommonUtils.muteAudioFocus(CustomMoviePassActivity.this, true);
        MobclickAgent.onResume(this);
        startBackgroundMusics();
    }

    /**
     * 播放背景音乐
     */
    private void startBackgroundMusics() {
        // When the application is silenced no start request is sent at all.
        if (!MyApplication.isSilence) {
            Intent intent = new Intent(CustomMoviePassActivity.this, MusicService.class);
            Bundle bundle = new Bundle();
            // Start requests carry state 1 and the track resource; stopBackgroundMusic sends state
            // 2 with no track.
            bundle.putInt("type", 1);
            bundle.putInt("state", 1);
            bundle.putInt("temResId", R.raw.sound_bg_level3);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * 停止背景音乐
     */
    private void stopBackgroundMusic() {
        // The stop request is sent even when silenced, so a track started earlier is still
        // addressed.
        Intent intent = new Intent(CustomMoviePassActivity.this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }

    //将网络数据的视频列表数据库里面去
    private void writeToDatabase() {
        // Inserts every item in list under its local_cid; each row opens and closes its own
        // database handle.
        for (int i = 0; i < list.size(); i++) {
            MovieListWithstatus_Get info = list.get(i);
            //向数据库里面存
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase db = dbHelper.getWrite();
            // Add a video data.
            ContentValues values = new ContentValues();
            values.put("local_cid", info.getLocal_cid());
            values.put("indexs", info.getIndexs());
            values.put("cid", info.getCid());
            values.put("cost", info.getCost());
            values.put("ios_order_id", info.getIos_order_id());
            values.put("is_locked", info.getIs_locked());
            values.put("movieid", info.getMovieid());
            values.put("pic", info.getPic());
            values.put("title", info.getTitle());
            long insert = db.insert("MovieListWithStatus", null, values);
            if (insert > 0) {//保存成功
            }
            db.close();
            //循环结束时通知fragment更新数据.
            if (i + 1 == list.size()) {
                notifyFragmentNetDataChanged();
            }
        }
    }

    /**
     * 从数据库里面去读取视频列表数据
     *
     * @param cid Category id.
     * @return always false
     */
    private boolean readFromDatabase(String cid) {
        // Clearing first means list afterwards holds only what the cache has for this cid.
        list.clear();
        boolean flag = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReade();
        Cursor cursor = null;
        try {
            // The cid is bound as an argument rather than joined into the SQL text.
            cursor = db.rawQuery("select * from MovieListWithStatus WHERE local_cid=? ", new String[]{String.valueOf(cid)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MovieListWithstatus_Get Info = new MovieListWithstatus_Get();
                    Info.setLocal_cid(cursor.getString(cursor.getColumnIndex("local_cid")));
                    Info.setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
                    Info.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    Info.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                    Info.setIos_order_id(cursor.getString(cursor.getColumnIndex("ios_order_id")));
                    Info.setIs_locked(cursor.getString(cursor.getColumnIndex("is_locked")));
                    Info.setMovieid(cursor.getString(cursor.getColumnIndex("movieid")));
                    Info.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    Info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    list.add(Info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // initFragmentData does nothing when no rows were found, so pagerCount stays 0 and both
        // arrows hide only after setArrow runs.
        db.close();
        initFragmentData();
        return flag;
    }

    /**
     * 给各个fragement添加数据
     */
    private void initFragmentData() {
        //将数据重新添加到fragement各页面中
        if (list.size() > 0 && (list.size() + 7) / 8 != (fragments.size())) {
            fragments.clear();
            int j = 0;
            // One fragment per full page of 8; for 20 items this makes indexes 0 and 1 and leaves
            // j at 2.
            for (int i = 0; i < list.size() / 8; i++) {
                MoviePassFragments moviePassFragment = new MoviePassFragments();
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                bundle.putString("type", type);
                bundle.putString("cid", cid);//category id
                moviePassFragment.setArguments(bundle);
                fragments.add(moviePassFragment);
                j++;
            }
            // A partial last page gets index j, so 20 items add a third fragment with index 2 for
            // the remaining 4; 16 items add none.
            if (list.size() % 8 > 0) {
                MoviePassFragments moviePassFragment = new MoviePassFragments();
                Bundle bundle = new Bundle();
                bundle.putInt("index", j);
                bundle.putString("type", type);
                bundle.putString("cid", cid);
                moviePassFragment.setArguments(bundle);
                fragments.add(moviePassFragment);
            }
            adapter.notifyDataSetChanged();
            // pagerCount is updated before setArrow so the arrows match the new page count.
            pagerCount = fragments.size();
            setArrow();
        }
    }

    /**
     * 直接从网络获取的时候，通知fragement更新数据.
     */
    private void notifyFragmentNetDataChanged() {
        // Rebuilds pages if their count changed, then broadcasts for fragments to reload their
        // data.
        initFragmentData();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MY_RECEIVER");
        intent.putExtra("notifyId", -2);//通知fragement全部更新
        ULog.i(TAG, "notifyFragmentNetDataChanged", "notifyId:-2");
        // The broadcast is sent whether or not the pages were rebuilt, so it is the only refresh
        // this activity gives when the page count stays the same.
        sendBroadcast(intent);
    }


}
