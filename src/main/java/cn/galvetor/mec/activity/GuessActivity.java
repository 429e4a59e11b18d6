/*
 * Runs a timed drag-and-drop spelling game in which each stage's word pieces must be dragged onto
 * their own slots in a row. onCreate loads one database row for the cid and wordsid extras and
 * splits it into stages. next() builds a stage through getData, initView and initImageView, then
 * starts a 40-second stage clock (GuessCountDownTimer). Once every slot is filled, either by the
 * player in onTouch or by the timeout at second 2, a flash timer (FGuessCountDownTimer) replays
 * the pieces in order and then advances to the next stage. After the last stage it reports the
 * result to the server. Both timers, onTouch and the lifecycle callbacks share the piece maps, the
 * counters star, miss and levelIndex, and the sentinel value 100 in flashSecondsLeft.
 */
package cn.galvetor.mec.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.WordsHas_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.tool.words.InitWords;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.GuessDensityUtil;
import cn.galvetor.mec.utils.ImageUtils;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The activity is its own OnTouchListener, so one handler serves every draggable piece. The
 * handler tells pieces apart by comparing the touched view with the entries of imageViewMap.
 */
public class GuessActivity extends Activity implements OnTouchListener {
    private static final String TAG = "GuessActivity";
    /**
     * Pass image, made visible at flash-timer second 3 and hidden again at second 1.
     */
    ImageView imageView_pass;

    /**
     * Sent with wordsid to the database query, to the played report, and to the result screen.
     */
    private String cid;

    /**
     * Bounds of up to eight draggable pieces. initRect fills each one only while it is still null,
     * so the bounds taken at the first touch are kept for every later stage.
     */
    private RectF imageView_1Rect;

    private RectF imageView_2Rect;

    private RectF imageView_3Rect;

    private RectF imageView_4Rect;

    private RectF imageView_5Rect;

    private RectF imageView_6Rect;

    private RectF imageView_7Rect;

    private RectF imageView_8Rect;

    /**
     * Bounds of up to eight target slots, filled the same way through getNormalRect.
     */
    private RectF line1Rect;

    private RectF line2Rect;

    private RectF line3Rect;

    private RectF line4Rect;

    private RectF line5Rect;

    private RectF line6Rect;

    private RectF line7Rect;

    private RectF line8Rect;

    /**
     * Flash timer. It is only created once all slots of a stage are filled, which is why cancels
     * elsewhere are guarded by flashSecondsLeft != 100, the value that holds while no flash
     * countdown has ticked.
     */
    private FGuessCountDownTimer time;

    /**
     * Base offset for the replay schedule. The code here only ever sets it to 0, so costTime1 ends
     * up equal to the weight of piece 0.
     */
    private int costTime;

    /**
     * Main sound pool, shared by setSoundPool, setWordSoundPool and setSoundPoolPath. Each of them
     * releases the previous pool, so a newly started sound cuts off the current one.
     */
    SoundPool soundPool;
    // 一般音效
    SoundPool soundPoolYX;

    /**
     * Holds only the most recently started ObjectAnimator. Loops reassign it, so a later cancel
     * reaches just the last view animated.
     */
    Animator animator;
    /**
     * One audio URL per stage, split on "|", and indexed by levelIndex in getData.
     */
    private String[] audio;

    /**
     * First database row matching cid and wordsid. It supplies the stage structures, images and
     * audio.
     */
    WordsHas_Get wordsHas_get;

    /**
     * Stage picture. It is shown during the opening seconds, at timeout and at the pass moment.
     */
    ImageView imageView_picture;

    /**
     * Incremented at flash second 1 and decremented on a timeout at guess second 2, so a timed-out
     * stage nets zero. A stage cleared by dragging adds one. At the end it is compared with the
     * stage count.
     */
    int star;

    /**
     * Container for every per-stage view. Stage changes empty it with removeAllViews before
     * rebuilding.
     */
    RelativeLayout layoutRacingNeedForSpeed;

    /**
     * Background of the last touched piece, cast to AnimationDrawable, so animMap entries must be
     * animation drawables. It stays non-null after the first touch, and guess second 3 relies on
     * that.
     */
    AnimationDrawable animationBoat;

    /**
     * Scratch bitmap used only while summing piece widths.
     */
    Bitmap bitmap;

    private ImageView imageView_back;

    /**
     * Scratch references to the views most recently built in initImageView. Later code reads the
     * maps instead.
     */
    ImageView img;

    ImageView imgS;

    ImageView txtImg;

    ImageView txtImgLine;

    /**
     * Start position of the last draggable built, in pixels.
     */
    float numX;

    float numY;

    int s;

    /**
     * oneWidth is in dip and oneHeight in raw bitmap pixels. Width comparisons are done in dip,
     * while the drop-slide height uses pixels.
     */
    float oneWidth;
    float oneHeight;
    /**
     * Bitmap of the piece with code 1. It is the unit every piece width is weighed against.
     */
    Bitmap onebitmap;
    String mySingleimage;
    /**
     * Number of stages, shown as the denominator of the level label.
     */
    int levelength;
    // 顶部关卡
    TextView textView_level;
    /**
     * One-based label value. next() increments it after showing it, so between stages it is one
     * ahead of levelIndex + 1.
     */
    int stageCounter = 1;
    // 记录总关卡
    String[] mystruct;

    /**
     * Piece codes of the current stage. Its length drives every per-piece loop, and each code is
     * the key into imgMap, animMap, musicMap and musicSMap.
     */
    int[] struct;

    /**
     * Screen size in dip. Positions convert back to pixels with dip2px before setX or setY.
     */
    float screenWidth;
    float screenHeight;

    /**
     * Handed to InitWords.initWord in onCreate and cleared at each stage change.
     */
    Map<Integer, String> map = new HashMap<Integer, String>();

    /**
     * Index to the hidden target image at that slot. A target being VISIBLE means the slot is
     * filled, and counting visible targets decides when a stage is complete.
     */
    Map<Integer, ImageView> txtImageViewMap = new HashMap<Integer, ImageView>();

    /**
     * Index to piece width in dip. It is not cleared between stages, because initImageView
     * overwrites every index below struct.length, and only those are read.
     */
    Map<Integer, Float> widthMap = new HashMap<Integer, Float>();

    /**
     * Index to the target's x position in pixels, recorded as each slot is laid out.
     */
    Map<Integer, Float> locationMap = new HashMap<Integer, Float>();

    /**
     * Index to the draggable piece with the animated background. A piece turns INVISIBLE once it
     * lands on its own slot.
     */
    Map<Integer, ImageView> imageViewMap = new HashMap<Integer, ImageView>();

    /**
     * Index to the shadow copy that shows the plain piece image. It stands in on screen while the
     * draggable's background is transparent.
     */
    Map<Integer, ImageView> imageViewSMap = new HashMap<Integer, ImageView>();

    /**
     * Target x positions. They are shuffled so each draggable starts under a random slot's column.
     */
    List imgTxtImgList = new ArrayList();

    /**
     * imgMap, animMap, musicMap and musicSMap are keyed by piece code and handed to
     * InitWords.initWord. Key 1 of imgMap also serves as the unit bitmap.
     */
    Map<Integer, Integer> imgMap = new HashMap<Integer, Integer>();

    Map<Integer, Integer> animMap = new HashMap<Integer, Integer>();

    Map<Integer, Integer> musicMap = new HashMap<Integer, Integer>();

    Map<Integer, Integer> musicSMap = new HashMap<Integer, Integer>();

    /**
     * Start y (listimgS) and x (listimgSx) of each draggable, recreated in next(). Guess second 35
     * slides the shadows to these spots.
     */
    List listimgS;

    List listimgSx;

    /**
     * Cumulative replay offsets. costTimeK is set when piece K-1 replays, to the previous offset
     * plus that piece's weight. It then gates piece K at flash second miss - costTimeK + 3.
     */
    private int costTime1 = 100;

    private int costTime2 = 100;

    private int costTime3 = 100;

    private int costTime4 = 100;

    private int costTime5 = 100;

    private int costTime6 = 100;

    private int costTime7 = 100;

    List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager. onDestroy makes the matching finishActivity call.
        AppManager.getAppManager().addActivity(this);
        // requestFeature must run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guess);
        // Forty-second stage clock with one-second ticks. Its checkpoints 37, 36, 35, 7, 3 and 2
        // are counted in seconds within these 40. next() cancels and restarts it for each stage.
        guessTimer = new GuessCountDownTimer(40000, 1000);
        /** 获取数据 */
        String cids;
        String type;
        String title;
        String wordsids;
        // The launching intent must carry the extras cid, wordsid, type and title.
        Bundle bundle = this.getIntent().getExtras();
        cids = bundle.getString("cid");
        cid = cids;
        wordsids = bundle.getString("wordsid");
        wordsid = wordsids;
        type = bundle.getString("type");
        this.type = type;
        title = bundle.getString("title");
        this.title = title;

        DBHelper dbHelper = DBHelper.getInstance();
        // Where arguments are passed in the order cid, then wordsid.
        String[] wheres = {
                String.valueOf(cids), String.valueOf(wordsids)
        };
        ArrayList<WordsHas_Get> list = dbHelper.wordsHasQueryDataByWhere(wheres);
        // The query must return at least one row, or get(0) throws IndexOutOfBoundsException.
        wordsHas_get = list.get(0);

        // "*" separates stages, and getData then splits each stage on "|". For example,
        // "1|4*2|2|3" gives two stages, with codes {1,4} and {2,2,3}.
        mystruct = wordsHas_get.getStructs().split("\\*");

        audio = wordsHas_get.getAudio().split("\\|");

        // Later checks compare levelIndex with mystruct.length - 1 to decide between the next
        // stage and the final report.
        levelength = mystruct.length;
        // Runs before next(), because initImageView reads imgMap and onTouch reads the sound maps.
        InitWords.initWord(map, imgMap, animMap, musicMap, musicSMap);

        next();
    }



    /**
     * Plays the raw resource once, on a freshly created main pool.
     */
    private void setSoundPool(int soundID) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
        // Up to 7 streams on the music stream, with srcQuality 0.
        soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(this, soundID, 1);
        // Plays at volume 0.8 on both channels, with priority 16, loop 0 (a single play) and rate
        // 1.
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1);
            }
        });
    }

    /**
     * Separate effects pool, so back, warning and timeout sounds neither stop nor get stopped by
     * the main pool.
     */
    private void setSoundPoolYX(int soundID) {
        if (soundPoolYX != null) {
            soundPoolYX.release();
        }
        soundPoolYX = null;
        soundPoolYX = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPoolYX.load(this, soundID, 1);
        soundPoolYX.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1);
            }
        });
    }

    /**
     * Same as setSoundPool, but loop -1 repeats the sound until the pool is released. ACTION_UP
     * and guess second 3 release it.
     */
    private void setWordSoundPool(int soundID) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
        soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(this, soundID, 1);
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 0.8f, 0.8f, 16, -1, 1);
            }
        });
    }

    /**
     * Loads the stage audio from the cache file path that getData builds. The file must already
     * exist there.
     */
    private void setSoundPoolPath(String path) {
        if (soundPool != null)
            soundPool.release();
        soundPool = null;
        soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(path, 1);
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1);
            }
        });
    }



    /**
     * Fades every shadow in from alpha 0 while shrinking it from 1.2 to 1 scale over 2 seconds.
     */
    private void setAnimation() {
        if (animator != null) {
            // Cancels only the last animator stored from the previous call.
            animator.cancel();
        }
        animator = null;

        PropertyValuesHolder enlargeAlpha = PropertyValuesHolder.ofFloat("alpha",
                0f, 1f);
        PropertyValuesHolder enlargeSY = PropertyValuesHolder.ofFloat("scaleY",
                1.2f, 1f);
        PropertyValuesHolder enlargeSX = PropertyValuesHolder.ofFloat("scaleX",
                1.2f, 1f);
        // All shadows share the same three holders. Each gets its own animator, and animator keeps
        // the last one.
        for (int j = 0; j < struct.length; j++) {
            animator = ObjectAnimator.ofPropertyValuesHolder(
                    imageViewSMap.get(j), enlargeAlpha,
                    enlargeSY, enlargeSX);
            animator.setDuration(2000);
            animator.start();
        }
    }

    /**
     * Local file path of the current stage's audio, built in getData.
     */
    String path;



    /**
     * Finishes, then stops both timers so no tick touches the views after the activity is gone.
     */
    @Override
    public void onBackPressed() {
        finish();
        guessTimer.cancel();
        // 100 means the flash countdown is not running. This also skips the cancel while time has
        // not been created yet.
        if (flashSecondsLeft != 100) {
            time.cancel();
        }
    }

    /**
     * A stop while the flash count reads below 1 takes one star away.
     */
    @Override
    protected void onStop() {
        if (flashSecondsLeft < 1) {
            star--;
        }
        super.onStop();
        // flag becomes false only after an all-stars final report. From then on the timers are not
        // cancelled here.
        if (flag) {
            guessTimer.cancel();
            if (flashSecondsLeft != 100) {
                time.cancel();
            }
        }
    }

    /**
     * Configuration changes go straight to onRestart, which rebuilds the current stage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRestart();
    }

    /**
     * Rebuilds the current stage. Both counters step back one before next() steps them forward
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (flag) {
            // For example, on stage 2 of 3, stageCounter is 3 and levelIndex is 1. They drop to 2
            // and 0, the increment below restores levelIndex to 1, and next() shows "2/3" and sets
            // stageCounter back to 3.
            stageCounter--;
            levelIndex--;
            flashSecondsLeft = 100;

            for (int i = 0; i < struct.length; i++) {
                txtImageViewMap.get(i).setVisibility(View.INVISIBLE);
            }
            guessTimer.cancel();
            if (flashSecondsLeft != 100) {
                time.cancel();
            }
            // Clears the replay weight total so the rebuilt stage starts counting from zero.
            miss = 0;
            costTime = 0;


            // After the decrement, levelIndex is at most mystruct.length - 2, so this holds
            // whenever levelIndex was in range.
            if (levelIndex < mystruct.length - 1) {
                map.clear();
                layoutRacingNeedForSpeed.removeAllViews();

                txtImageViewMap.clear();
                locationMap.clear();

                imageViewMap.clear();
                imageViewSMap.clear();

                imgTxtImgList.clear();

                levelIndex++;
                next();
            }
        }
    }

    /**
     * Builds and starts one stage. getData must run before struct is read, and the screen size
     * must be known before initImageView lays out the pieces.
     */
    private void next() {
        listimgS = new ArrayList();
        listimgSx = new ArrayList();
        // Clears the drag lock so the new stage's pieces accept touches.
        touchedview = null;
        // Cancels before the start below, so each stage gets the full 40 seconds.
        guessTimer.cancel();

        getData(levelIndex);

        textView_level = (TextView) findViewById(R.id.textView_level);
        textView_level.setTypeface(CommonUtils.setFontsChild(1));

        // For example, on the first of three stages it shows "1/3", then stageCounter becomes 2.
        textView_level.setText(stageCounter + "/" + levelength);
        stageCounter++;

        struct = myfinalStruct;
        // Stores the screen size in dip, and initImageView converts back to pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = GuessDensityUtil.px2dip(this, dm.widthPixels);

        screenHeight = GuessDensityUtil.px2dip(this, dm.heightPixels);

        initView();
        initImageView();

        // Starts only after the maps are filled, because every tick reads imageViewMap and
        // txtImageViewMap.
        guessTimer.start();


        // Listeners are attached once the pieces exist. Guess second 3 removes them to end
        // dragging.
        for (int i = 0; i < struct.length; i++) {
            imageViewMap.get(i).setOnTouchListener(this);
        }
    }



    /**
     * Fills myfinalStruct, mySingleimage and path for stage pos.
     */
    private void getData(int pos) {
        String[] mynewstruct = mystruct[pos].split("\\|");
        int[] myfinalStructs = new int[mynewstruct.length];
        for (int i = 0; i < mynewstruct.length; i++) {
            // For example, "3|12|5" becomes {3, 12, 5}. A non-numeric code throws
            // NumberFormatException.
            int j = Integer.parseInt(mynewstruct[i]);
            myfinalStructs[i] = j;
        }
        myfinalStruct = myfinalStructs;
        // The image field is split on "|" like the audio, with one entry per stage.
        String[] newimage = wordsHas_get.getImage().split("\\|");
        mySingleimage = newimage[pos];
        String wordsAudio = audio[pos];
        // Keeps the file name after the last "/". With no "/", lastIndexOf returns -1 and the
        // whole string is kept.
        String str = wordsAudio.substring(wordsAudio.lastIndexOf("/") + 1);
        path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/"
                + str;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Calls CommonUtils.muteAudioFocus with true each time the screen comes to the front.
        CommonUtils.muteAudioFocus(this, true);
        MobclickAgent.onPageStart("HappySpellingPage"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // Forces landscape, because all layout math uses the current screen width and height.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page start and resume calls in onResume.
        MobclickAgent.onPageEnd("HappySpellingPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Wires the back button, which does the same shutdown as onBackPressed plus a sound.
     */
    private void initView() {
        // 返回
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays on the effects pool, which finish does not release here.
                setSoundPoolYX(R.raw.sound_back);
                finish();
                guessTimer.cancel();
                if (flashSecondsLeft != 100) {
                    time.cancel();
                }
            }
        });
        imageView_pass = (ImageView) findViewById(R.id.imageView_pass);
    }


    private void initImageView() {
        imageView_picture = (ImageView) findViewById(R.id.imageView_picture);
        // Loads the stage picture through ImageUtils, using the address that upYunPath builds from
        // mySingleimage.
        ImageUtils.getInstance().displayImage(-1,
                CommonUtils.getInstance().upYunPath(mySingleimage), imageView_picture);

        layoutRacingNeedForSpeed = (RelativeLayout) findViewById(R.id.layoutRacingNeedForSpeed);

        float sumWidth = 0;

        float startLocation = 0;

        // Setting inJustDecodeBounds back to false before any decode means these options do a full
        // decode at sample size 1.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        // imgMap must contain key 1, because its width is the unit for every weight.
        onebitmap = BitmapFactory.decodeResource(getResources(),
                imgMap.get(1), opts);
        oneWidth = GuessDensityUtil.px2dip(getApplicationContext(),
                onebitmap.getWidth());
        // Kept in raw pixels. The drop slide subtracts 1.5 times this from the screen height in
        // pixels.
        oneHeight = onebitmap.getHeight();

        // First pass: record each piece's width in dip and sum them to centre the row.
        for (int i = 0; i < struct.length; i++) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    imgMap.get(struct[i]), opts);
            widthMap.put(i, GuessDensityUtil.px2dip(getApplicationContext(),
                    bitmap.getWidth()));
            Log.i("99999", widthMap.toString());
            sumWidth += GuessDensityUtil.px2dip(getApplicationContext(),
                    bitmap.getWidth());
        }

        // For example, with screenWidth 640 dip and widths 60 and 100, sumWidth is 160 and the row
        // starts at (640 - 160) / 2 - 20 = 220 dip.
        startLocation = ((screenWidth - sumWidth) / 2) - 20;

        // Second pass: lay out, at each slot, a hidden target, a visible shadow and a line
        // background.
        for (int i = 0; i < struct.length; i++) {
            txtImg = new ImageView(this);
            txtImgLine = new ImageView(this);
            imgS = new ImageView(this);

            RelativeLayout.LayoutParams img_Params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            txtImg.setLayoutParams(img_Params1);
            imgS.setLayoutParams(img_Params1);

            // Target, shadow and line share the slot's x, converted from dip to pixels.
            txtImg.setX(GuessDensityUtil.dip2px(getApplicationContext(),
                    startLocation));
            imgS.setX(GuessDensityUtil.dip2px(getApplicationContext(),
                    startLocation));

            // Records the slot x in pixels, to be shuffled into draggable start columns.
            imgTxtImgList.add((Float) txtImg.getX());

            // 设置x坐标
            txtImgLine.setX(GuessDensityUtil.dip2px(getApplicationContext(),
                    startLocation));
            // 设置y坐标
            txtImg.setY(GuessDensityUtil.dip2px(getApplicationContext(), screenHeight / 4 - 10));
            // Every slot sits on one row at a quarter of the screen height minus 10 dip.
            imgS.setY(GuessDensityUtil.dip2px(getApplicationContext(), screenHeight / 4 - 10));
            txtImg.getLayoutParams();
            txtImgLine.setY(GuessDensityUtil.dip2px(getApplicationContext(), screenHeight / 4 - 10));

            txtImg.setImageResource(imgMap.get(struct[i]));
            imgS.setImageResource(imgMap.get(struct[i]));

            // Each target stays hidden until its piece is dropped on it or the stage times out.
            txtImg.setVisibility(View.INVISIBLE);

            layoutRacingNeedForSpeed.addView(txtImg);
            layoutRacingNeedForSpeed.addView(imgS);

            txtImageViewMap.put(i, txtImg);
            imageViewSMap.put(i, imgS);

            // Sizes the line view to the piece bitmap's raw pixel size, so the line matches the
            // image.
            Bitmap bit = BitmapFactory.decodeResource(getResources(),
                    imgMap.get(struct[i]));
            RelativeLayout.LayoutParams img_Params2 = new RelativeLayout.LayoutParams(
                    bit.getWidth(), bit.getHeight());

            txtImgLine.setLayoutParams(img_Params2);


            locationMap.put(i, txtImg.getX());

            // 设置背景图片
            txtImgLine.setBackgroundResource(R.mipmap.line);

            layoutRacingNeedForSpeed.addView(txtImgLine);

            bit = BitmapFactory.decodeResource(getResources(),
                    imgMap.get(struct[i]));
            // Advances by the piece width plus a 10 dip gap. Continuing the example, the second
            // slot starts at 220 + 60 + 10 = 290 dip.
            startLocation = GuessDensityUtil.px2dip(getApplicationContext(),
                    bit.getWidth()) + startLocation + 10;

        }

        // Shuffles the slot columns, so draggable k starts under the column of some random slot.
        Collections.shuffle(imgTxtImgList);


        // Looks up the same container again.
        layoutRacingNeedForSpeed = (RelativeLayout) findViewById(R.id.layoutRacingNeedForSpeed);
        for (int i = 0; i < struct.length; i++) {
            img = new ImageView(this);

            RelativeLayout.LayoutParams img_Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            img.setLayoutParams(img_Params);

            Random random = new Random();
            // The x comes from the shuffled slot list. Index i still pairs with struct[i], so only
            // the starting column is random.
            numX = (Float) imgTxtImgList.get(i);
            // nextInt(n) returns a value in [0, n), so y falls between half and three quarters of
            // the screen height, in pixels.
            numY = random.nextInt((int) GuessDensityUtil.dip2px(
                    getApplicationContext(), screenHeight / 4))
                    + GuessDensityUtil.dip2px(getApplicationContext(),
                    screenHeight / 2);
            img.setX(numX);
            img.setY(numY);

            listimgS.add((Float) img.getY());
            listimgSx.add((Float) img.getX());

            // The animated background starts hidden and at alpha 0. At second 35 the view becomes
            // visible but stays transparent, and its shadow shows the image.
            img.setBackgroundResource(animMap.get(struct[i]));
            img.setVisibility(View.INVISIBLE);
            img.getBackground().setAlpha(0);
            layoutRacingNeedForSpeed.addView(img);

            imageViewMap.put(i, img);
        }
    }

    /**
     * Drag state: startX and startY are the view position at ACTION_DOWN, and lastX and lastY are
     * the raw touch point then.
     */
    float startX = 0;
    float startY = 0;
    float lastX;
    float lastY;

    /**
     * Drag lock. While it is set, touches on any other piece are ignored until ACTION_UP clears
     * it.
     */
    View touchedview = null;

    /**
     * Runs a drag from start to drop: DOWN starts the piece's animation and looping sound, MOVE
     * follows the finger within the screen, and UP either snaps the piece into its own slot or
     * slides it back down. After each drop it checks whether every slot is filled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchedview != null) {
            if (touchedview != v) {
                // Returning false refuses the gesture for a second piece while another is held.
                return false;
            }
        }
        touchedview = v;

        // Runs on every event, but only fills rectangles that are still null.
        initRect();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The same block repeats for indices 0 to 7, here, in ACTION_UP, in initRect and
                // in the flash timer, so a stage is expected to have at most eight pieces. Indices
                // beyond struct.length map to null, and equals returns false.
                if (v.equals(imageViewMap.get(0))) {
                    imageViewSMap.get(0).setVisibility(View.INVISIBLE);
                    imageViewMap.get(0).getBackground().setAlpha(255);
                    // If musicMap has no entry for the code, unboxing the null throws. The empty
                    // catch swallows it, so the drag still works without sound.
                    try {
                        setWordSoundPool(musicMap.get(struct[0]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(0)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(1))) {
                    imageViewSMap.get(1).setVisibility(View.INVISIBLE);
                    imageViewMap.get(1).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[1]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(1)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(2))) {
                    imageViewSMap.get(2).setVisibility(View.INVISIBLE);
                    imageViewMap.get(2).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[2]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(2)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(3))) {
                    imageViewSMap.get(3).setVisibility(View.INVISIBLE);
                    imageViewMap.get(3).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[3]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(3)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(4))) {
                    imageViewSMap.get(4).setVisibility(View.INVISIBLE);
                    imageViewMap.get(4).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[4]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(4)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(5))) {
                    imageViewSMap.get(5).setVisibility(View.INVISIBLE);
                    imageViewMap.get(5).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[5]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(5)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(6))) {
                    imageViewSMap.get(6).setVisibility(View.INVISIBLE);
                    imageViewMap.get(6).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[6]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(6)
                            .getBackground();
                }

                if (v.equals(imageViewMap.get(7))) {
                    imageViewSMap.get(7).setVisibility(View.INVISIBLE);
                    imageViewMap.get(7).getBackground().setAlpha(255);
                    try {
                        setWordSoundPool(musicMap.get(struct[7]));
                    } catch (Exception e) {
                    }
                    animationBoat = (AnimationDrawable) imageViewMap.get(7)
                            .getBackground();
                }

                // Loops the background animation. animationBoat was set by the matching branch
                // above.
                animationBoat.setOneShot(false);
                animationBoat.start();

                // Raw screen coordinates are used because view-relative ones would shift as the
                // view moves, which would skew the deltas.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                startX = v.getX();
                startY = v.getY();

                break;
            // Moves the view by the finger delta, clamped to [0, screen width - view width]. For
            // example, on a 1280 px screen with a 100 px view at startX 500: a delta of 400 gives
            // 900, and a delta of 800 gives 1180.
            case MotionEvent.ACTION_MOVE: {

                float changeX = event.getRawX() - lastX;
                float changeY = event.getRawY() - lastY;
                v.setX(startX + changeX < 0 ? 0 : startX + changeX
                        + v.getWidth() < GuessDensityUtil.dip2px(
                        getApplicationContext(), screenWidth) ? startX
                        + changeX : GuessDensityUtil.dip2px(getApplicationContext(),
                        screenWidth)
                        - v.getWidth());
                v.setY(startY + changeY < 0 ? 0 : startY + changeY
                        + v.getHeight() < GuessDensityUtil.dip2px(
                        getApplicationContext(), screenHeight) ? startY
                        + changeY : GuessDensityUtil.dip2px(getApplicationContext(),
                        screenHeight)
                        - v.getHeight());

                break;
            }
            case MotionEvent.ACTION_UP: {

                float changeX = event.getRawX() - lastX;
                float changeY = event.getRawY() - lastY;
                // Stops the looping word sound. The pool is released, so the next sound call must
                // create a new one.
                soundPool.autoPause();
                soundPool.release();

                animationBoat.stop();

                PropertyValuesHolder in_enlargeAlpha = PropertyValuesHolder
                        .ofFloat("alpha", 0f, 1f);
                PropertyValuesHolder in_enlargeSY = PropertyValuesHolder.ofFloat(
                        "scaleY", 1.2f, 1f);
                PropertyValuesHolder in_enlargeSX = PropertyValuesHolder.ofFloat(
                        "scaleX", 1.2f, 1f);
                // A drop counts only on the piece's own slot. RectF.intersect is true only for a
                // positive-area overlap, so edges that merely touch do not count.
                if (v.equals(imageViewMap.get(0))
                        && isTwoViewClose(imageViewMap.get(0),
                        txtImageViewMap.get(0))) {
                    imageViewMap.get(0).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(0).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(0).setVisibility(View.VISIBLE);
                    // Pops the filled target in over 1 second, then plays the piece's completion
                    // sound from musicSMap.
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(0),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[0]));

                } else if (v.equals(imageViewMap.get(1))
                        && isTwoViewClose(imageViewMap.get(1),
                        txtImageViewMap.get(1))) {
                    imageViewMap.get(1).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(1).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(1).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(1),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[1]));
                } else if (v.equals(imageViewMap.get(2))
                        && isTwoViewClose(imageViewMap.get(2),
                        txtImageViewMap.get(2))) {
                    imageViewMap.get(2).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(2).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(2).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(2),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[2]));
                } else if (v.equals(imageViewMap.get(3))
                        && isTwoViewClose(imageViewMap.get(3),
                        txtImageViewMap.get(3))) {
                    imageViewMap.get(3).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(3).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(3).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(3),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[3]));
                } else if (v.equals(imageViewMap.get(4))
                        && isTwoViewClose(imageViewMap.get(4),
                        txtImageViewMap.get(4))) {
                    imageViewMap.get(4).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(4).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(4).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(4),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[4]));
                } else if (v.equals(imageViewMap.get(5))
                        && isTwoViewClose(imageViewMap.get(5),
                        txtImageViewMap.get(5))) {
                    imageViewMap.get(5).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(5).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(5).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(5),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[5]));
                } else if (v.equals(imageViewMap.get(6))
                        && isTwoViewClose(imageViewMap.get(6),
                        txtImageViewMap.get(6))) {
                    imageViewMap.get(6).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(6).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(6).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(6),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[6]));
                } else if (v.equals(imageViewMap.get(7))
                        && isTwoViewClose(imageViewMap.get(7),
                        txtImageViewMap.get(7))) {
                    imageViewMap.get(7).setVisibility(View.INVISIBLE);
                    imageViewSMap.get(7).setVisibility(View.INVISIBLE);
                    txtImageViewMap.get(7).setVisibility(View.VISIBLE);
                    animator = ObjectAnimator
                            .ofPropertyValuesHolder(
                                    txtImageViewMap.get(7),
                                    in_enlargeAlpha, in_enlargeSY,
                                    in_enlargeSX);
                    animator.setDuration(1000);
                    animator.start();
                    setSoundPool(musicSMap.get(struct[7]));
                } else {
                    // Missed drop: the shadow takes over at the clamped drop spot and slides
                    // toward the bottom, while the draggable turns transparent again.
                    if (v.equals(imageViewMap.get(0))) {
                        imageViewSMap
                                .get(0)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(0)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        // ViewPropertyAnimator starts on its own. The target y is the screen
                        // height in pixels minus 1.5 times oneHeight, for example 720 - 1.5 × 80 =
                        // 600.
                        imageViewSMap
                                .get(0)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);
                        // Alpha 0 hides the animated background, so only the shadow shows the
                        // piece.
                        imageViewMap.get(0).getBackground().setAlpha(0);
                        imageViewSMap.get(0).setVisibility(View.VISIBLE);
                    }
                    if (v.equals(imageViewMap.get(1))) {
                        imageViewSMap
                                .get(1)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(1)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(1)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(1).getBackground().setAlpha(0);
                        imageViewSMap.get(1).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(2))) {
                        imageViewSMap
                                .get(2)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(2)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(2)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);
                        imageViewMap.get(2).getBackground().setAlpha(0);
                        imageViewSMap.get(2).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(3))) {
                        imageViewSMap
                                .get(3)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(3)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(3)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(3).getBackground().setAlpha(0);
                        imageViewSMap.get(3).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(4))) {
                        imageViewSMap
                                .get(4)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(4)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(4)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(4).getBackground().setAlpha(0);
                        imageViewSMap.get(4).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(5))) {
                        imageViewSMap
                                .get(5)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(5)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(5)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(5).getBackground().setAlpha(0);
                        imageViewSMap.get(5).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(6))) {
                        imageViewSMap
                                .get(6)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(6)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(6)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(6).getBackground().setAlpha(0);
                        imageViewSMap.get(6).setVisibility(View.VISIBLE);

                    }

                    if (v.equals(imageViewMap.get(7))) {
                        imageViewSMap
                                .get(7)
                                .setX(startX + changeX < 0 ? 0
                                        : startX + changeX + v.getWidth() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenWidth) ? startX + changeX
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenWidth) - v.getWidth());

                        imageViewSMap
                                .get(7)
                                .setY(startY + changeY < 0 ? 0
                                        : startY + changeY + v.getHeight() < GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight) ? startY + changeY
                                        : GuessDensityUtil.dip2px(getApplicationContext(),
                                        screenHeight) - v.getHeight());

                        imageViewSMap
                                .get(7)
                                .animate()
                                .translationX(
                                        startX + changeX < 0 ? 0
                                                : startX + changeX + v.getWidth() < GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) ? (startX + changeX) : GuessDensityUtil
                                                .dip2px(getApplicationContext(),
                                                        screenWidth) - v.getWidth())
                                .translationY(GuessDensityUtil.dip2px(
                                        getApplicationContext(), screenHeight)
                                        - 1.5f * oneHeight).setDuration(500);

                        imageViewMap.get(7).getBackground().setAlpha(0);
                        imageViewSMap.get(7).setVisibility(View.VISIBLE);

                    }

                    // Applies the same clamped drop position and slide to the dragged view,
                    // keeping it under its shadow.
                    changeX = event.getRawX() - lastX;
                    changeY = event.getRawY() - lastY;
                    v.setX(startX + changeX < 0 ? 0 : startX + changeX
                            + v.getWidth() < GuessDensityUtil.dip2px(
                            getApplicationContext(), screenWidth) ? startX
                            + changeX : GuessDensityUtil.dip2px(
                            getApplicationContext(), screenWidth)
                            - v.getWidth());
                    v.setY(startY + changeY < 0 ? 0 : startY + changeY
                            + v.getHeight() < GuessDensityUtil.dip2px(
                            getApplicationContext(), screenHeight) ? startY
                            + changeY : GuessDensityUtil.dip2px(
                            getApplicationContext(), screenHeight)
                            - v.getHeight());

                    v.animate()
                            .translationX(
                                    startX + changeX < 0 ? 0
                                            : startX + changeX + v.getWidth() < GuessDensityUtil
                                            .dip2px(getApplicationContext(),
                                                    screenWidth) ? (startX + changeX) : GuessDensityUtil
                                            .dip2px(getApplicationContext(),
                                                    screenWidth) - v.getWidth())
                            .translationY(GuessDensityUtil.dip2px(
                                    getApplicationContext(), screenHeight)
                                    - 1.5f * oneHeight).setDuration(500);
                }

                // Checks for completion after every drop. fj counts visible targets, and it can
                // only reach struct.length on the last index, when every slot is filled.
                Float location;
                int fj = 0;
                for (int i = 0; i < struct.length; i++) {
                    location = (Float) locationMap.get(i);

                    if (txtImageViewMap.get(i).getVisibility() == View.VISIBLE) {
                        fj++;
                    }

                    if (fj == struct.length) {
                        for (int fi = 0; fi < struct.length; fi++) {
                            // Each piece adds a weight by its width against oneWidth. For example,
                            // with oneWidth 50, widths 45, 95 and 170 add 1, 2 and 4, so miss is 7
                            // and the timer below runs 15000 ms.
                            if (widthMap.get(fi) < oneWidth + 10)
                                miss++;
                            if (widthMap.get(fi) > oneWidth
                                    && widthMap.get(fi) < (2 * oneWidth) + 10)
                                miss = miss + 2;
                            if (widthMap.get(fi) > (2 * oneWidth)
                                    && widthMap.get(fi) < (3 * oneWidth) + 10)
                                miss = miss + 3;
                            if (widthMap.get(fi) > (3 * oneWidth))
                                miss = miss + 4;
                        }

                        // Gives each weight unit one second, plus 8 seconds of lead for the
                        // replay. miss is only reset when a stage ends.
                        time = new FGuessCountDownTimer(miss * 1000 + (8 * 1000),
                                1000);
                        time.start();
                    }
                }
                // Releases the drag lock after each drop.
                touchedview = null;
                break;
            }
        }
        // Consuming the event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * Captures piece and slot bounds for as many of the eight pairs as the stage has.
     */
    private void initRect() {
        if (imageView_1Rect == null) {
            if (struct.length >= 1)
                imageView_1Rect = getRect(imageViewMap.get(0));
        }
        if (imageView_2Rect == null) {
            if (struct.length >= 2)
                imageView_2Rect = getRect(imageViewMap.get(1));
        }
        if (imageView_3Rect == null) {
            if (struct.length >= 3)
                imageView_3Rect = getRect(imageViewMap.get(2));
        }
        if (imageView_4Rect == null) {
            if (struct.length >= 4)
                imageView_4Rect = getRect(imageViewMap.get(3));
        }
        if (imageView_5Rect == null) {
            if (struct.length >= 5)
                imageView_5Rect = getRect(imageViewMap.get(4));
        }
        if (imageView_6Rect == null) {
            if (struct.length >= 6)
                imageView_6Rect = getRect(imageViewMap.get(5));
        }
        if (imageView_7Rect == null) {
            if (struct.length >= 7)
                imageView_7Rect = getRect(imageViewMap.get(6));
        }
        if (imageView_8Rect == null) {
            if (struct.length >= 8)
                imageView_8Rect = getRect(imageViewMap.get(7));
        }

        if (line1Rect == null) {
            if (struct.length >= 1)
                line1Rect = getNormalRect(txtImageViewMap.get(0));
        }
        if (line2Rect == null) {
            if (struct.length >= 2)
                line2Rect = getNormalRect(txtImageViewMap.get(1));
        }
        if (line3Rect == null) {
            if (struct.length >= 3)
                line3Rect = getNormalRect(txtImageViewMap.get(2));
        }
        if (line4Rect == null) {
            if (struct.length >= 4)
                line4Rect = getNormalRect(txtImageViewMap.get(3));
        }
        if (line5Rect == null) {
            if (struct.length >= 5)
                line5Rect = getNormalRect(txtImageViewMap.get(4));
        }
        if (line6Rect == null) {
            if (struct.length >= 6)
                line6Rect = getNormalRect(txtImageViewMap.get(5));
        }
        if (line7Rect == null) {
            if (struct.length >= 7)
                line7Rect = getNormalRect(txtImageViewMap.get(6));
        }
        if (line8Rect == null) {
            if (struct.length >= 8)
                line8Rect = getNormalRect(txtImageViewMap.get(7));
        }

    }



    /**
     * Bounds in parent coordinates, from getX and getY, which include any translation.
     */
    private RectF getNormalRect(View i) {
        RectF rectf = new RectF(i.getX(), i.getY(), i.getX() + i.getWidth(),
                i.getY() + i.getHeight());
        return rectf;
    }

    private RectF getRect(View i) {
        RectF rectf = new RectF(i.getX(), i.getY(), i.getX() + i.getWidth(),
                i.getY() + i.getHeight());
        return rectf;
    }

    /**
     * intersect also shrinks rectf to the overlap, but rectf is a local copy, so the views are
     * unaffected.
     */
    private boolean isTwoViewClose(View v, View i) {
        boolean isclose = false;
        RectF rectf = getNormalRect(v);
        RectF rectf2 = getNormalRect(i);

        isclose = rectf.intersect(rectf2);
        return isclose;
    }

    /**
     * Stage clock created in onCreate. next() cancels and restarts it each stage.
     */
    private GuessCountDownTimer guessTimer;

    /**
     * wordsid, type and title are read from the extras. wordsid goes into the report, and all
     * three go to the result screen.
     */
    private String wordsid;

    private String type;

    private String title;

    /**
     * Seconds left on the flash timer. 100 is the value meaning idle, set at start and at each
     * stage end.
     */
    long flashSecondsLeft = 100;

    /**
     * Seconds left on the stage clock. The flash timer reads it before cancelling itself.
     */
    long guessSecondsLeft = 100;

    /**
     * getData's parsed codes, copied into struct by next().
     */
    int[] myfinalStruct;

    /**
     * True until the final all-stars report. While true, onStop cancels the timers and onRestart
     * rebuilds the stage.
     */
    boolean flag = true;

    /**
     * Zero-based stage index into mystruct, the image list and audio.
     */
    int levelIndex = 0;

    /**
     * Sum of piece weights for the stage. It sets the flash timer length and the replay gates.
     */
    private int miss;



    /**
     * Replays the filled word piece by piece, then plays the stage audio and moves on. All work
     * happens in onTick, by matching the second count.
     */
    class FGuessCountDownTimer extends CountDownTimer {
        public FGuessCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down.
            flashSecondsLeft = millisUntilFinished / 1000;

            PropertyValuesHolder in_enlargeAlpha = PropertyValuesHolder.ofFloat(
                    "alpha", 0f, 1f);
            PropertyValuesHolder in_enlargeSY = PropertyValuesHolder.ofFloat(
                    "scaleY", 1.2f, 1f);
            PropertyValuesHolder in_enlargeSX = PropertyValuesHolder.ofFloat(
                    "scaleX", 1.2f, 1f);
            // Piece 0 replays at second miss + 3. With weights 1 and 2, miss is 3, so piece 0
            // replays at second 6.
            if (struct.length > 0 && flashSecondsLeft == miss + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(0), in_enlargeAlpha, in_enlargeSY,
                        in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[0]));
                // Stores piece 0's weight as the offset for piece 1. In the example, costTime1 is
                // 1.
                if (widthMap.get(0) < oneWidth + 10) {
                    costTime1 = costTime + 1;
                }
                if (widthMap.get(0) > oneWidth
                        && widthMap.get(0) < (2 * oneWidth) + 10) {
                    costTime1 = costTime + 2;
                }
                if (widthMap.get(0) > (2 * oneWidth)
                        && widthMap.get(0) < (3 * oneWidth) + 10) {
                    costTime1 = costTime + 3;
                }
                if (widthMap.get(0) > (3 * oneWidth)) {
                    costTime1 = costTime + 4;
                }

            }

            // Piece 1 waits its predecessor's weight in seconds. In the example it replays at 3 -
            // 1 + 3 = 5, and costTime2 becomes 3.
            if (struct.length > 1
                    && flashSecondsLeft == miss - costTime1 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(1), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[1]));
                if (widthMap.get(1) < oneWidth + 10) {
                    costTime2 = costTime1 + 1;
                }
                if (widthMap.get(1) > oneWidth
                        && widthMap.get(1) < (2 * oneWidth) + 10) {
                    costTime2 = costTime1 + 2;
                }
                if (widthMap.get(1) > (2 * oneWidth)
                        && widthMap.get(1) < (3 * oneWidth) + 10) {
                    costTime2 = costTime1 + 3;
                }
                if (widthMap.get(1) > (3 * oneWidth)) {
                    costTime2 = costTime1 + 4;
                }

            }

            if (struct.length > 2
                    && flashSecondsLeft == miss - costTime2 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(2), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[2]));
                if (widthMap.get(2) < oneWidth + 10) {
                    costTime3 = costTime2 + 1;
                }
                if (widthMap.get(2) > oneWidth
                        && widthMap.get(2) < (2 * oneWidth) + 10) {
                    costTime3 = costTime2 + 2;
                }
                if (widthMap.get(2) > (2 * oneWidth)
                        && widthMap.get(2) < (3 * oneWidth) + 10) {
                    costTime3 = costTime2 + 3;
                }
                if (widthMap.get(2) > (3 * oneWidth)) {
                    costTime3 = costTime2 + 4;
                }
            }

            if (struct.length > 3
                    && flashSecondsLeft == miss - costTime3 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(3), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[3]));
                if (widthMap.get(3) < oneWidth + 10) {
                    costTime4 = costTime3 + 1;
                }
                if (widthMap.get(3) > oneWidth
                        && widthMap.get(3) < (2 * oneWidth) + 10) {
                    costTime4 = costTime3 + 2;
                }
                if (widthMap.get(3) > (2 * oneWidth)
                        && widthMap.get(3) < (3 * oneWidth) + 10) {
                    costTime4 = costTime3 + 3;
                }
                if (widthMap.get(3) > (3 * oneWidth)) {
                    costTime4 = costTime3 + 4;
                }

            }

            if (struct.length > 4
                    && flashSecondsLeft == miss - costTime4 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(4), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[4]));
                if (widthMap.get(4) < oneWidth + 10) {
                    costTime5 = costTime4 + 1;
                }
                if (widthMap.get(4) > oneWidth
                        && widthMap.get(4) < (2 * oneWidth) + 10) {
                    costTime5 = costTime4 + 2;
                }
                if (widthMap.get(4) > (2 * oneWidth)
                        && widthMap.get(4) < (3 * oneWidth) + 10) {
                    costTime5 = costTime4 + 3;
                }
                if (widthMap.get(4) > (3 * oneWidth)) {
                    costTime5 = costTime4 + 4;
                }
            }

            if (struct.length > 5
                    && flashSecondsLeft == miss - costTime5 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(5), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[5]));
                if (widthMap.get(5) < oneWidth + 10) {
                    costTime6 = costTime5 + 1;
                }
                if (widthMap.get(5) > oneWidth
                        && widthMap.get(5) < (2 * oneWidth) + 10) {
                    costTime6 = costTime5 + 2;
                }
                if (widthMap.get(5) > (2 * oneWidth)
                        && widthMap.get(5) < (3 * oneWidth + 10)) {
                    costTime6 = costTime5 + 3;
                }
                if (widthMap.get(5) > (3 * oneWidth)) {
                    costTime6 = costTime5 + 4;
                }
            }

            if (struct.length > 6
                    && flashSecondsLeft == miss - costTime6 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(6), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[6]));
                if (widthMap.get(6) < oneWidth + 10) {
                    costTime7 = costTime6 + 1;
                }
                if (widthMap.get(6) > oneWidth
                        && widthMap.get(6) < (2 * oneWidth) + 10) {
                    costTime7 = costTime6 + 2;
                }
                if (widthMap.get(6) > (2 * oneWidth)
                        && widthMap.get(6) < (3 * oneWidth) + 10) {
                    costTime7 = costTime6 + 3;
                }
                if (widthMap.get(6) > (3 * oneWidth)) {
                    costTime7 = costTime6 + 4;
                }

            }

            // The last supported piece sets no further offset. The last piece replays at second 3
            // plus its own weight, just before the pass moment at 3.
            if (struct.length > 7
                    && flashSecondsLeft == miss - costTime7 + 3) {
                animator = ObjectAnimator.ofPropertyValuesHolder(
                        txtImageViewMap.get(7), in_enlargeAlpha,
                        in_enlargeSY, in_enlargeSX);
                animator.setDuration(800);
                animator.start();
                setSoundPool(musicSMap.get(struct[7]));
            }

            // Pass moment: shows the pass image and picture, plays the stage audio and re-pops
            // every target over 2 seconds.
            if (flashSecondsLeft == 3) {
                imageView_pass.setVisibility(View.VISIBLE);

                setSoundPoolPath(path);

                imageView_picture.setVisibility(View.VISIBLE);

                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
                        "alpha", 0f, 1f);
                PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat(
                        "scaleY", 1.2f, 1f);
                PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat(
                        "scaleX", 1.2f, 1f);
                for (int i = 0; i < struct.length; i++) {
                    animator = ObjectAnimator.ofPropertyValuesHolder(
                            txtImageViewMap.get(i), alpha, scalex, scaley);
                    animator.setDuration(2000);
                    animator.start();
                }
            }
            // Follows the stage audio with the raw nocheer sound.
            if (flashSecondsLeft == 2) {
                setSoundPool(R.raw.nocheer);
            }
            // Stage end: awards a star, resets the counters and either builds the next stage or
            // sends the final report.
            if (flashSecondsLeft == 1) {
                star++;
                // Returns the flash count to 100, so later cancel guards skip this timer.
                flashSecondsLeft = 100;
                imageView_pass.setVisibility(View.INVISIBLE);
                for (int i = 0; i < struct.length; i++) {
                    txtImageViewMap.get(i).setVisibility(View.INVISIBLE);
                }
                guessTimer.cancel();
                // Cancels its own countdown unless the stage clock has already run down to 1.
                if (guessSecondsLeft > 1) {
                    time.cancel();
                }
                miss = 0;
                costTime = 0;

                // More stages remain, so it clears this stage's views and maps and builds the next
                // one.
                if (levelIndex < mystruct.length - 1) {

                    map.clear();
                    layoutRacingNeedForSpeed.removeAllViews();

                    txtImageViewMap.clear();
                    locationMap.clear();

                    imageViewMap.clear();
                    imageViewSMap.clear();

                    imgTxtImgList.clear();

                    levelIndex++;
                    next();
                } else {
                    // Every stage added a star, meaning none ended in a timeout.
                    if (star == mystruct.length) {
                        Log.i("GuessActivity>>star", "" + star);
                        // Stops onStop and onRestart from cancelling timers or rebuilding while
                        // the result screen opens.
                        flag = false;
                        map.clear();
                        layoutRacingNeedForSpeed.removeAllViews();

                        txtImageViewMap.clear();
                        locationMap.clear();

                        imageViewSMap.clear();

                        imgTxtImgList.clear();
                        final RequestParams params = new RequestParams();
                        params.put("wordsid", wordsid);
                        params.put("cid", cid);
                        // Reports the play without a stars parameter. The callback decides whether
                        // to open the result screen.
                        HttpUtils.getInstance().serverHttpCallBack(GuessActivity.this, 0, "/v1/words/played", params,
                                new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int code, JSONObject result) {
                                        // Codes 2001 and any code other than 2002 or 2003 open the
                                        // result screen with result 1 and star 5. On 2002 or 2003
                                        // a toast is shown and the activity stays.
                                        if (code == 2001) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("tag", 4);
                                            bundle.putInt("result", 1);
                                            bundle.putInt("star", 5);
                                            bundle.putString("cid", cid);
                                            bundle.putString("wordsid", wordsid);
                                            bundle.putString("type", type);
                                            bundle.putString("title", title);
                                            intent.putExtras(bundle);
                                            intent.setClass(GuessActivity.this,
                                                    NewResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else if (code == 2002) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "奖励星星失败," + result.optString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (code == 2003) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "用户认证失败",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("tag", 4);
                                            bundle.putInt("result", 1);
                                            bundle.putInt("star", 5);
                                            bundle.putString("cid", cid);
                                            bundle.putString("wordsid", wordsid);
                                            bundle.putString("type", type);
                                            bundle.putString("title", title);
                                            intent.putExtras(bundle);
                                            intent.setClass(GuessActivity.this,
                                                    NewResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                    } else if ((star > 0 && star < mystruct.length)
                            || star == 0) {
                        // Covers 0 ≤ star < stage count. A negative star count matches neither
                        // branch, and no report is sent.
                        Log.i("GuessActivity>>star", "" + star);
                        RequestParams params = new RequestParams();
                        params.put("wordsid", wordsid);
                        params.put("cid", cid);
                        // The report asks for one star. The result screen gets result 2 and star
                        // 1.
                        params.put("stars", 1);
                        HttpUtils.getInstance().serverHttpCallBack(GuessActivity.this, 0, "/v1/words/played", params,
                                new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int code, JSONObject result) {
                                        if (code == 2001) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("tag", 4);
                                            bundle.putInt("result", 2);
                                            bundle.putInt("star", 1);
                                            bundle.putString("cid", cid);
                                            bundle.putString("wordsid", wordsid);
                                            bundle.putString("type", type);
                                            bundle.putString("title", title);
                                            intent.putExtras(bundle);
                                            intent.setClass(GuessActivity.this,
                                                    NewResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else if (code == 2002) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "奖励一颗星星失败,"
                                                            + result.optString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (code == 2003) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "用户认证失败",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("tag", 4);
                                            bundle.putInt("result", 2);
                                            bundle.putInt("star", 1);
                                            bundle.putString("cid", cid);
                                            bundle.putString("wordsid", wordsid);
                                            bundle.putString("type", type);
                                            bundle.putString("title", title);
                                            intent.putExtras(bundle);
                                            intent.setClass(GuessActivity.this,
                                                    NewResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                    }
                }
            }
        }

        /**
         * Empty, because the stage end is handled at the second-1 tick.
         */
        @Override
        public void onFinish() {
        }

    }

    /**
     * Stage clock: shows the picture, hands the pieces out at second 35, warns at 7, locks
     * dragging at 3 and forces a timeout reveal at 2.
     */
    class GuessCountDownTimer extends CountDownTimer {
        public GuessCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            guessSecondsLeft = millisUntilFinished / 1000;
            // 不在空白区域的统计
            int i;
            // Counts invisible draggables. After second 35 an invisible piece is one already
            // dropped on its slot.
            int isVi = 0;
            for (i = 0; i < struct.length; i++) {
                if (imageViewMap.get(i).getVisibility() == View.INVISIBLE) {
                    isVi++;
                }
            }

            // Keeps the picture shown through the first seconds of the stage.
            if (guessSecondsLeft > 37) {
                imageView_picture.setVisibility(View.VISIBLE);
            }
            // Plays the stage audio and fades the shadows in at their slots.
            if (guessSecondsLeft == 37) {

                setSoundPoolPath(path);

                setAnimation();
            }

            if (guessSecondsLeft == 36) {
                imageView_picture.setVisibility(View.INVISIBLE);
            }
            // Slides each shadow from its slot to its draggable's start spot, and makes the
            // draggable visible but transparent, so it can be touched.
            if (guessSecondsLeft == 35) {
                for (i = 0; i < struct.length; i++) {
                    txtImageViewMap.get(i).setVisibility(View.INVISIBLE);
                    imageViewSMap
                            .get(i)
                            .animate()
                            .translationX((Float) listimgSx.get(i))
                            .translationY((Float) listimgS.get(i))
                            .setDuration(500);
                    imageViewMap.get(i).setVisibility(View.VISIBLE);
                    imageViewMap.get(i).getBackground().setAlpha(0);
                    imageViewSMap.get(i).setVisibility(View.VISIBLE);
                }
            }
            // Warns on the effects pool only while some piece is still unplaced.
            if (guessSecondsLeft == 7 && isVi != struct.length)
                setSoundPoolYX(R.raw.linjinzhongzhi);
            // Stops any running drag animation and sound, then detaches the touch listeners so no
            // piece can move after this.
            if (guessSecondsLeft == 3) {
                if (animationBoat != null) {
                    animationBoat.stop();
                    soundPool.release();
                }
                for (i = 0; i < struct.length; i++) {
                    imageViewMap.get(i).setOnTouchListener(null);
                }
            }

            // Timeout check: if any piece is still unplaced, it reveals every slot and runs the
            // replay with a shorter lead.
            if (guessSecondsLeft == 2) {
                // 不在空白区域的统计
                int isVia = 0;
                for (i = 0; i < struct.length; i++) {
                    if (imageViewMap.get(i).getVisibility() == View.INVISIBLE) {
                        isVia++;
                    }
                }
                // Shows every target and hides all pieces and shadows, so the word appears
                // complete.
                if (isVia != struct.length) {
                    for (i = 0; i < struct.length; i++) {
                        imageViewMap.get(i).setVisibility(View.INVISIBLE);
                        imageViewSMap.get(i).setVisibility(View.INVISIBLE);
                        txtImageViewMap.get(i).setVisibility(View.VISIBLE);
                    }

                    setAnimation();

                    imageView_picture.setVisibility(View.VISIBLE);
                    setSoundPoolYX(R.raw.chaoshi);
                    // Takes back the star that the flash timer's second-1 branch will add, so a
                    // timed-out stage nets zero.
                    star--;

                    int j;
                    Float location;
                    int s = 0;
                    // Every target is visible at this point, so s reaches struct.length at the
                    // last index.
                    for (j = 0; j < struct.length; j++) {
                        location = (Float) locationMap.get(j);

                        if (txtImageViewMap.get(j).getVisibility() == View.VISIBLE) {
                            s++;
                        }
                        if (s == struct.length) {
                            for (int sj = 0; sj < struct.length; sj++) {
                                // Pieces are weighed against oneWidth, as in the flash timer gates.
                                // Example: with oneWidth = 60 dip, widths 60 and 100 add 1 and 2,
                                // so miss = 3 and the timer below is 8000 ms.
                                if (widthMap.get(sj) < oneWidth + 10) {
                                    miss++;
                                }
                                if (widthMap.get(sj) > oneWidth
                                        && widthMap.get(sj) < (2 * oneWidth) + 10) {
                                    miss = miss + 2;
                                }
                                if (widthMap.get(sj) > (2 * oneWidth)
                                        && widthMap.get(sj) < (3 * oneWidth) + 10) {
                                    miss = miss + 3;
                                }
                                if (widthMap.get(sj) > (3 * oneWidth)) {
                                    miss = miss + 4;
                                }
                            }
                            // Uses 5 seconds of lead instead of onTouch's 8, but keeps the same
                            // gates. With miss 3 the timer runs 8000 ms, piece 0 replays at second
                            // 6 and the pass moment comes at second 3.
                            time = new FGuessCountDownTimer(miss * 1000 + (5 * 1000),
                                    1000);
                            time.start();
                        }
                    }
                }
            }
        }

        /**
         * Runs after the full 40 seconds. It only acts when the flash count has run below 1.
         */
        @Override
        public void onFinish() {
            // Resets both counts to the idle value 100 before advancing.
            if (flashSecondsLeft < 1) {
                flashSecondsLeft = 100;
                guessSecondsLeft = 100;
                for (int i = 0; i < struct.length; i++) {
                    txtImageViewMap.get(i).setVisibility(View.INVISIBLE);
                }
                miss = 0;
                costTime = 0;

                // Same advance as the flash timer's stage end, without awarding a star.
                if (levelIndex < mystruct.length - 1) {
                    map.clear();
                    layoutRacingNeedForSpeed.removeAllViews();

                    txtImageViewMap.clear();
                    locationMap.clear();

                    imageViewMap.clear();
                    imageViewSMap.clear();

                    imgTxtImgList.clear();

                    levelIndex++;
                    next();
                } else {
                    // On the last stage, it reports one star for any count from 0 to one below the
                    // stage count, then finishes.
                    if ((star > 0 && star < mystruct.length) || star == 0) {
                        RequestParams params = new RequestParams();
                        params.put("wordsid", wordsid);
                        params.put("cid", cid);
                        params.put("stars", 1);
                        HttpUtils.getInstance().serverHttpCallBack(GuessActivity.this, 0, "/v1/words/played", params,
                                new HttpCallBack() {
                                    @Override
                                    public void onHttpCallBack(int code, JSONObject result) {
                                        // No action on success, because finish has already been
                                        // called below.
                                        if (code == 2001) {

                                        } else if (code == 2002) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "奖励一颗星星失败,"
                                                            + result.optString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (code == 2003) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "用户认证失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        // Finishes right after sending. The callback arrives later and can only
                        // show toasts.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }
}
