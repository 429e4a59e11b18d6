/*
 * Shows one story as a picture book in a page-flip widget, with a small draggable video window
 * that plays the cached video for the current page. onCreate takes cid and vbid from the intent,
 * loads the story row from the local database, and splits its image and video lists on "|". It
 * then binds the views, builds the runnable that loads and plays the video at pagerCurr, and lets
 * initView show page 1 and schedule that runnable. Page changes arrive as "NEW_LIFEFORM"
 * broadcasts while the activity is resumed. The receiver, the runnable and the completion listener
 * all share pagerCurr, isAutoPageFlip and isNoCanPlaying.
 */
package cn.galvetor.mec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.customspace.videoview.ScalableVideoView;
import cn.galvetor.mec.customspace.view.PageWidget;
import cn.galvetor.mec.customspace.view.PageWidgetAdapter;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommenHttpRequest;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ULog;

import com.umeng.analytics.MobclickAgent;
import com.yqritc.scalablevideoview.ScalableType;

import java.io.IOException;

/**
 * Implements OnClickListener so one onClick handles both the back button and the auto page flip
 * switch.
 */
public class CircleVideoActivity extends Activity implements View.OnClickListener {

    String TAG = "CircleVideoActivity";

    private TextView pager_now, pager_all;//页码
    private PageWidget page;
    private Animation animTV;//电视动画
    private ImageView watchTv;//看电视的显示
    private ImageView imgBack;//返回按钮
    private ImageView autoPlaySwitch;//自动翻页开关

    private RelativeLayout touchMediaVideo;//视频播放窗口
    private ScalableVideoView videoView;
    private int pagerCurr;//当前页索引

    /**
     * Raw screen coordinates at ACTION_DOWN, compared on ACTION_UP with threshold to tell a tap
     * from a drag.
     */
    private int startX, startY;//电视按下的坐标

    private int cid;//故事Cid
    private int vbid;//故事Vbid
    private VbookHas_Get vbookHas_get;//系列故事表已领取
    /**
     * Both arrays are indexed by pagerCurr; images.length sets the page count, and the last path
     * segment of medias[pagerCurr] names the cached video file.
     */
    private String[] images, medias;//图片URI，视频URI

    /**
     * The screen size bounds the dragged window, last_x/last_y hold the previous raw touch point
     * for incremental dragging, and threshold is an 18dp tap tolerance.
     */
    private int screenWidth, screenHeight, last_x, last_y, threshold;

    private View mTopView;
    private boolean isDoubleClick;//是否双击
    private boolean isFullScreen;//是否全屏
    private boolean isAutoPageFlip;//是否自动翻页
    /**
     * Set by the "theEnd" broadcast so a video that finishes preparing afterwards is not started;
     * reStartVideo clears it.
     */
    private boolean isNoCanPlaying;//是否无法播放了

    private Receiver receiver;//广播接收者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入Activity管理
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_circle_video);

        DisplayMetrics dm = getResources().getDisplayMetrics();//获得屏幕高和宽
        ULog.i(TAG, "onCreate", "dm.widthPixels:" + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels + " 60:" + CommonUtils.dip2px(60));
        screenWidth = dm.widthPixels;//屏幕宽
        screenHeight = dm.heightPixels;//屏幕高
        //设置触摸阈值
        threshold = CommonUtils.dip2px(18);

        // If either extra is absent it defaults to -1, and with vbid -1 the bookshelf request
        // below is skipped.
        Bundle bundle = this.getIntent().getExtras();
        cid = bundle.getInt("cid", -1);
        vbid = bundle.getInt("vbid", -1);

        //加入书架
        if (vbid != -1) CommenHttpRequest.add2BookShelf(this, "" + vbid);
        //从数据库中重新读取，保存为对象
        readFromDatabase();

        // images is only filled when the column is non-empty; otherwise it stays null.
        if (!TextUtils.isEmpty(vbookHas_get.getImages())) {
            images = vbookHas_get.getImages().split("\\|");
        }
        // split takes a regex, so the pipe is escaped to be matched literally: "a/x.mp4|a/y.mp4"
        // gives two entries.
        medias = vbookHas_get.getVideos().split("\\|");
        // Must run before setDataSource below and initView, which both use the bound views.
        findViewById();

        try {
            // pagerCurr is still 0 here, so this points at the first page's video: "dir/p1.mp4"
            // becomes "p1.mp4" under SystemBasePath plus the cacheMovie folder.
            String videoName = medias[pagerCurr].substring(medias[pagerCurr].lastIndexOf("/") + 1);
            String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/" + videoName;
            videoView.setDataSource(path);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Reads pagerCurr when it runs, not when it is built, so each run plays whichever page is
        // current at that moment; isMiss posts it with a 500ms delay.
        runnable = new Runnable() {
            @Override
            public void run() {
                final String videoName = medias[pagerCurr].substring(medias[pagerCurr].lastIndexOf("/") + 1);
                String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/" + videoName;
                try {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setDataSource(path);
                    // Acts only while auto page flip is on. With 3 videos, pagerCurr 1 gives 2 < 3
                    // and flips to the next page, while pagerCurr 2 gives 3 == 3 and opens the
                    // recommendation screen.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            ULog.i(TAG, "isMiss", "videoView-onCompletion-pagerCurr:" + pagerCurr + " medias.length:" + medias.length);
                            if (isAutoPageFlip && medias != null && medias.length > 0) {
                                if (pagerCurr + 1 < medias.length) {
                                    // Feeds the page widget a press at x 1470, moves to x 200 and
                                    // 210, then a release, imitating a right-to-left drag to turn
                                    // the page.
                                    page.pageActionDown(90 + 1380);
                                    page.pageActionMove(90 + 110, 0);
                                    page.pageActionMove(90 + 120, 0);
                                    page.pageActionUp();
                                } else if ((pagerCurr + 1) == medias.length) {
                                    ULog.i(TAG, "isMiss", "videoView-onCompletion");
                                    SingleRecommendActivity.start(CircleVideoActivity.this, vbookHas_get.getPic(), vbookHas_get.getTitle(), vbookHas_get.getDesc(), vbookHas_get.getAge_level(), vbookHas_get.getCreated_at(), cid, vbid);
                                }
                            }
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false tells MediaPlayer the error was not handled, so it
                            // goes on to call the completion listener above.
                            return false;
                        }
                    });
                    videoView.setVolume(0.3f, 0.3f);
                    videoView.setLooping(false);
                    // Preparation runs asynchronously, and the check below stops the start if
                    // "theEnd" arrived while the video was preparing.
                    videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            ULog.i(TAG, "videoView.start()", "");
                            if (!isNoCanPlaying) {
                                videoView.start();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        initView();
        ULog.i(TAG, "onCreate", "Thread:" + Thread.currentThread().toString());
    }

    //读取数据库数据，保存为对象
    private boolean readFromDatabase() {
        boolean isSuccess = false;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabaseRead = dbHelper.getReade();
        Cursor cursor = null;
        try {
            String sqlString = "select * from VbookHasGet WHERE vbid=? and cid=?";
            cursor = sqLiteDatabaseRead.rawQuery(sqlString, new String[]{String.valueOf(vbid), String.valueOf(cid)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    vbookHas_get = new VbookHas_Get();
                    vbookHas_get.setVbid(cursor.getInt(cursor.getColumnIndex("vbid")));
                    vbookHas_get.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                    vbookHas_get.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                    vbookHas_get.setOrder_num(cursor.getInt(cursor.getColumnIndex("order_num")));
                    vbookHas_get.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    vbookHas_get.setIs_recommend(cursor.getInt(cursor.getColumnIndex("is_recommend")));
                    vbookHas_get.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    vbookHas_get.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                    vbookHas_get.setImages(cursor.getString(cursor.getColumnIndex("images")));
                    vbookHas_get.setVideos(cursor.getString(cursor.getColumnIndex("videos")));
                    vbookHas_get.setAge_level(cursor.getInt(cursor.getColumnIndex("age_level")));
                    vbookHas_get.setUpdated_at(cursor.getInt(cursor.getColumnIndex("updated_at")));
                    vbookHas_get.setCreated_at(cursor.getInt(cursor.getColumnIndex("created_at")));
                    vbookHas_get.setDeleted_at(cursor.getInt(cursor.getColumnIndex("deleted_at")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The read handle from DBHelper is closed once the cursor is done.
        sqLiteDatabaseRead.close();
        return isSuccess;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StoryBook");
        MobclickAgent.onPause(this);

        // Pairs with the registration in onResume, so broadcasts are only handled while the
        // activity is in the foreground.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StoryBook");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "StoryBook");
        //接收广播
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_LIFEFORM");
        registerReceiver(receiver, filter);
    }

    /**
     * Handles three msgContent values: "Miss" hides and stops the video, "unMiss" moves to
     * currentPosition and plays that page, and "theEnd" opens the recommendation screen and blocks
     * any pending start.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Message = intent.getStringExtra("msgContent");
            int currentPosition = intent.getIntExtra("currentPosition", -1);
            System.out.println("接收到Message-----：" + Message);
            System.out.println("接收到currentPosition-----：" + currentPosition);
            if (Message != null) {
                if (Message.equals("Miss")) {
                    // Stop then reset returns the player to its idle state, so the next runnable
                    // run can set a new data source.
                    touchMediaVideo.setVisibility(View.GONE);
                    videoView.stop();
                    videoView.reset();
                } else if (Message.equals("unMiss")) {
                    // Without the extra, currentPosition is -1; the label is 1-based, so index 2
                    // shows "3", and isMiss then plays the video for the new index.
                    pagerCurr = currentPosition;
                    pager_now.setText(String.valueOf(pagerCurr + 1));
                    isMiss();
                } else if (Message.equals("theEnd")) {
                    SingleRecommendActivity.start(CircleVideoActivity.this, vbookHas_get.getPic(), vbookHas_get.getTitle(), vbookHas_get.getDesc(), vbookHas_get.getAge_level(), vbookHas_get.getCreated_at(), cid, vbid);
                    videoView.stop();
                    videoView.reset();
                    //防止Prepare后再Start
                    isNoCanPlaying = true;
                    ULog.i(TAG, "videoView.stop()", "");
                }
            }
        }
    }

    /**
     * Binds every view the activity uses, sets font 4 on both page labels and attaches the click
     * and touch listeners.
     */
    private void findViewById() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        pager_now = (TextView) findViewById(R.id.pager_now);
        pager_all = (TextView) findViewById(R.id.pager_all);
        videoView = (ScalableVideoView) findViewById(R.id.surfaceView1);
        touchMediaVideo = (RelativeLayout) findViewById(R.id.touch_media_video);
        page = (PageWidget) findViewById(R.id.main_pageWidget);
        mTopView = findViewById(R.id.top_layout);
        watchTv = (ImageView) findViewById(R.id.watchTv);
        autoPlaySwitch = (ImageView) findViewById(R.id.autoPlaySwitch);

        pager_now.setTypeface(CommonUtils.setFontsChild(4));
        pager_all.setTypeface(CommonUtils.setFontsChild(4));

        autoPlaySwitch.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        touchMediaVideo.setOnTouchListener(touchMediaVideoTouchListener);
    }

    private void initView() {

        pager_now.setText("1");
        // The total page count comes from the number of images, not videos.
        pager_all.setText(String.valueOf(images.length));
        //电视动画
        animTV = AnimationUtils.loadAnimation(this, R.anim.anim_page_tv_player);

        PageWidgetAdapter adapter;
        adapter = new PageWidgetAdapter(
                getApplicationContext(),
                images);
        page.setAdapter(adapter);

        // Starts the first page's video through the same path that page changes use.
        isMiss();
    }

    //视频动画
    private void isMiss() {
        // Each call posts another delayed run, and earlier runs that are still pending are not
        // removed.
        touchMediaVideo.setVisibility(View.VISIBLE);
        touchMediaVideo.startAnimation(animTV);
        mHandler.postDelayed(runnable, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                //播放返回音效
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                // Finishes through AppManager, which also tracks the activity since onCreate.
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.autoPlaySwitch://自动翻页
                // The icon mirrors the flag, and the new value is only read the next time a video
                // completes.
                isAutoPageFlip = !isAutoPageFlip;
                if (isAutoPageFlip) {
                    autoPlaySwitch.setBackgroundResource(R.mipmap.book_btn_autoplay);
                } else {
                    autoPlaySwitch.setBackgroundResource(R.mipmap.book_btn_autoplay_n);
                }
                break;
        }
    }

    /**
     * 屏幕触控事件对象
     */
    private View.OnTouchListener touchMediaVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) x;
                    startY = (int) y;
                    if (!isFullScreen) {
                        last_x = (int) event.getRawX();
                        last_y = (int) event.getRawY();
                    }
                    ULog.i(TAG, "onTouch", "isDoubleClick:" + isDoubleClick + " isFullScreen:" + isFullScreen);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isFullScreen) {
                        // Movement since the previous event: moving from x 500 to x 520 gives dx
                        // 20 and shifts the window 20px right.
                        int dx = (int) event.getRawX() - last_x;
                        int dy = (int) event.getRawY() - last_y;
                        //获得view原来的四个点的位置
                        //这里要注意，该控件实质上是容器，将videoview放在了其中。不能使用videoView的left等值，因为是0
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        //防止控件被推出屏幕之外;
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        // The reference point is updated after every move so the next delta is
                        // incremental.
                        last_x = (int) event.getRawX();
                        last_y = (int) event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a release within threshold of the press on both axes counts as a tap,
                    // so a drag never toggles full screen.
                    if (!(Math.abs(x - startX) > threshold) && !(Math.abs(y - startY) > threshold)) {
                        //两次点击间隔小于300ms视为双击
                        if (CommonUtils.isFastDoubleClick(300)) {
                            isDoubleClick = true;
                            //是否处于全屏
                            if (!isFullScreen) {
                                // Entering full screen hides the top bar and TV image and
                                // stretches both the container and the video to fill the parent.
                                mTopView.setVisibility(View.GONE);
                                watchTv.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                touchMediaVideo.setLayoutParams(params);
                                videoView.setLayoutParams(params);
                                videoView.setScalableType(ScalableType.FIT_XY);
                                isFullScreen = true;
                            } else {
                                mTopView.setVisibility(View.VISIBLE);
                                watchTv.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                // Leaving full screen gives the video a fixed 90x70dp size with
                                // margins inside a wrap-content container centered in its parent.
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(CommonUtils.dip2px(90), CommonUtils.dip2px(70));
                                params2.rightMargin = CommonUtils.dip2px(14);
                                params2.leftMargin = CommonUtils.dip2px(20);
                                params2.topMargin = CommonUtils.dip2px(40);
                                touchMediaVideo.setLayoutParams(params);
                                videoView.setLayoutParams(params2);
                                videoView.setScalableType(ScalableType.FIT_XY);
                                isFullScreen = false;
                            }
                        } else {
                            isDoubleClick = false;
                        }
                    }
                    ULog.i(TAG, "hideTops", "isFullScreen:" + isFullScreen);
                    break;
            }
            // Consuming every event keeps the press, moves and release coming to this listener.
            return true;
        }
    };

    /**
     * 加载并播放当前页视频
     */
    private Runnable runnable;

    /**
     * 打印视频播放进度
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ULog.i(TAG, "Handler", "Thread:" + Thread.currentThread().toString());
                    if (videoView.isPlaying() && videoView.getCurrentPosition() > 0) {
                        // Multiplying before dividing keeps integer precision: 15000ms of 60000ms
                        // gives 25.
                        int progress = videoView.getCurrentPosition() * 100
                                / videoView.getDuration();
                        ULog.i(TAG, "mHandler1", "progress:" + progress);
                    }
                    break;
            }
        }
    };

    /**
     * 重新开始视频播放
     */
    public void reStartVideo() {
        isNoCanPlaying = false;
        isMiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending message 1 and the runnable stops them from touching videoView after it
        // is released and set to null below.
        if (mHandler != null) {
            mHandler.removeMessages(1);
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
            }
        }
        if (videoView != null) {
            videoView.stop();
            videoView.release();
            videoView = null;
        }
    }
}
