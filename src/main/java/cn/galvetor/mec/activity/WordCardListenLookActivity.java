/*
 * Shows word cards one at a time: onCreate picks a data source from the TYPE_NUMBER extra, loads
 * pipe-separated image, audio and text lists from the local database, and `index` selects the card
 * shown. Horizontal drags on the card or on the surrounding container move `index` back or forward
 * through showTestImageContext, which fades the card in and asks MusicService to pause and then
 * play that word's cached audio. Dragging left past the last card shows the end page and sets
 * isTheEnd, and a small drag on the card replays the current word. A start report with a fresh
 * uniq_sign is sent at creation and an end report with the same sign at destruction.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.bean.BookSingle_Get;
import cn.galvetor.mec.customspace.videoview.DensityUtil;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 单词卡的点读
 */
public class WordCardListenLookActivity extends Activity implements View.OnClickListener {
    /**
     * Also sent as the "key" extra with every play request to MusicService, so renaming the class
     * changes that key.
     */
    String TAG = WordCardListenLookActivity.class.getSimpleName();
    private ImageView imageCard;
    private TextView engLishTest;
    private ImageView imagBack;
    private Button btn_back;
    private ImageView readAndListen;
    private String bookid;
    /**
     * The images, audios and texts arrays are read with the same index, but only audios.length is
     * checked as a bound; all three stay null when no local row is found.
     */
    private String[] images;
    private String[] audios;
    private String[] texts;
    /**
     * Starts at 0 and changes only through the two swipe listeners and endAgain.
     */
    private int index;// 当前图片
    private String title;

    private View containContext;
    private View containEnd;//结束页
    private View containWorld;//单词页面
    private View rankParent;
    private ImageView imgPortrait;//头像
    private TextView nickNameRankScore;

    private TextView pagerNumber;//当前页面
    /**
     * X position at ACTION_DOWN for the container listener; moves are measured against it, and it
     * is not updated during a move.
     */
    private float mLastMotionX;

    /**
     * Same role as mLastMotionX, but for the card listener, which is attached to both imageCard
     * and engLishTest.
     */
    private float mCardLastMotionX;
    /**
     * Minimum horizontal distance in pixels, converted from 18 dp, that a move must pass to count
     * as a page swipe.
     */
    private int threshold;//手指滑动的最小距离
    /**
     * Only TYPE_TWO is used, as the "type" extra of pause messages; the TYPE_NUMBER switch in
     * onCreate compares against the literals 1, 2 and 3 instead.
     */
    static final int TYPE_ONE = 1;
    static final int TYPE_TWO = 2;
    static final int TYPE_THREE = 3;

    private DBHelper dbHelper;
    private String ubid;//diy  book  homeworks  book的主键ID
    private String cid;
    /**
     * Created in reportStart and reused unchanged by reportEnd so the server can pair the two
     * reports.
     */
    private String uniq_sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        //全屏
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_word_card_listen_look);
        imageCard = (ImageView) this.findViewById(R.id.imageCard);
        engLishTest = (TextView) this.findViewById(R.id.engLishTest);
        engLishTest.setTypeface(CommonUtils.setFontsChild(1));
        pagerNumber = (TextView) this.findViewById(R.id.pagerNumber);
        pagerNumber.setTypeface(CommonUtils.setFontsChild(1));
        containContext = this.findViewById(R.id.containContext);
        readAndListen = (ImageView) this.findViewById(R.id.readAndListen);
        containEnd = this.findViewById(R.id.containEnd);
        containWorld = this.findViewById(R.id.containWorld);
        rankParent = this.findViewById(R.id.rankParent);
        nickNameRankScore = (TextView)this.findViewById(R.id.nickNameRankScore);
        imgPortrait = (ImageView)this.findViewById(R.id.imgPortrait);
        imagBack = (ImageView) this.findViewById(R.id.imagBack);
        btn_back = (Button) this.findViewById(R.id.btn_back);
        threshold = DensityUtil.dip2px(this, 18);
        // The activity must be started with extras that include TYPE_NUMBER; the switch below
        // reads them directly.
        Bundle bundle = this.getIntent().getExtras();
        imagBack.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        engLishTest.setOnTouchListener(mTouchCardViewListener);
        imageCard.setOnTouchListener(mTouchCardViewListener);
        readAndListen.setOnClickListener(this);
        dbHelper = DBHelper.getInstance();
        // Value 1 loads a plain book by bookid with the ranking row hidden; 2 loads a DIY book by
        // ubid and shows the ranking row; 3 loads a DIY book with both ranking and the
        // readAndListen button hidden. Any other value loads nothing, leaving the arrays null.
        switch (bundle.getInt("TYPE_NUMBER")) {
            case 1:
                rankParent.setVisibility(View.INVISIBLE);
                bookid = bundle.getString("bookid");
                title = bundle.getString("title");
                //拿到图片
                String[] bookSelection = {String.valueOf(bookid)};
                // Only the first matching row is used.
                if (dbHelper.BookHasQueryDataByWhere(bookSelection).size() > 0) {//说明有数据
                    BookSingle_Get bookSingle_get = dbHelper.BookHasQueryDataByWhere(bookSelection).get(0);
                    cid = bookSingle_get.getCid();
                    // split takes a regular expression, so the pipe is escaped;
                    // "a.png|b.png|c.png" gives three entries.
                    images = bookSingle_get.getImages().split("\\|");
                    audios = bookSingle_get.getAudios().split("\\|");
                    texts = bookSingle_get.getTexts().split("\\|");
                } else {
                    Toast.makeText(this, "本地数据没有下载", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // Must be made visible before readFromBookDiySingle runs, because that method only
                // fills the ranking row when it is visible.
                rankParent.setVisibility(View.VISIBLE);
                ubid = bundle.getString("ubid");
                title = bundle.getString("title");
                String avatar = bundle.getString("avatar");
                String scores = bundle.getString("scores");
                String nickname = bundle.getString("nickname");
                int ranking = bundle.getInt("ranking");
                readFromBookDiySingle(ubid,scores,nickname,ranking,avatar);
                break;
            case 3:
                rankParent.setVisibility(View.INVISIBLE);
                readAndListen.setVisibility(View.INVISIBLE);
                ubid = bundle.getString("ubid");
                // Nulls and -1 are safe here because rankParent was set invisible above, so the
                // ranking text and avatar are never used.
                readFromBookDiySingle(ubid,null,null,-1,null);
                break;
        }
        // Shows card 0; when no data was loaded, showTestImageContext returns without doing
        // anything.
        showTestImageContext(index);
        containContext.setOnTouchListener(mTouchListener);
        Log.i(TAG, "-----onCreate");
        // Runs after loading so cid and bookid hold the loaded values; they are null if nothing
        // was found.
        reportStart();
    }

    /**
     * 从对应的book_diy_single表拿数据
     *
     * @param ubid
     * @param scores   排名的内容
     * @param nickname 昵称
     * @param ranking  排名
     * @param avatar   头像路径
     */
    private void readFromBookDiySingle(String ubid, String scores, String nickname, int ranking, String avatar) {
        String[] homeworks_selection = {String.valueOf(ubid)};
        // The row count comes from the same query that is run again below to fetch the first row.
        int size = dbHelper.bookDiySingleQueryDataByWhere(homeworks_selection).size();
        Log.i(TAG, "size:" + size);
        if (size > 0) {//说明有数据
            BookDiySingle_Get bookSingle_get = dbHelper.bookDiySingleQueryDataByWhere(homeworks_selection).get(0);
            // cid and bookid are read from the DIY row, so they can feed reportStart and the
            // readAndListen button.
            cid = bookSingle_get.getCid();
            bookid = bookSingle_get.getBookid();
            images = bookSingle_get.getImages().split("\\|");
            // The DIY table's own audio column is used here instead of the book's audio list.
            audios = bookSingle_get.getDiy_audio().split("\\|");
            texts = bookSingle_get.getTexts().split("\\|");
            bookid = bookSingle_get.getBookid();
            if (rankParent.getVisibility() == View.VISIBLE) {
                // For example, nickname "Tom", ranking 3 and scores "95" produce "Tom的排名3
                // 95".
                nickNameRankScore.setText(nickname + "的排名" + ranking + "      " + scores);
                ImageUtils.getInstance().displayImage(1, CommonUtils.getInstance().upYunPath(avatar), imgPortrait);
            }
        } else {
            Toast.makeText(this, "本地数据没有下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 播放当前单词的音频
     */
    private void readTest(int index) {
        // Rejects a missing list or an index outside it, so a replay can never read past the
        // array.
        if (audios == null || index < 0 || index >= audios.length) {
            return;
        }
        // 调用服务去播放音频
        Intent intent = new Intent(this, MusicService.class);
        // Only the file name after the last '/' of the stored audio path is kept and appended to
        // the local cacheAudio folder; "x/y/cat.mp3" becomes Path + "cat.mp3", and a path with no
        // '/' is used whole because lastIndexOf returns -1.
        String Path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
        String filename = "";
        filename = audios[index].substring(audios[index].lastIndexOf("/") + 1);
        Log.i(TAG, "Path:" + Path);
        intent.putExtra("url", Path + filename);
        intent.putExtra("key", TAG);
        // type 2 marks a word-card message and state 1 means play, matching the pause messages
        // that send state 2.
        intent.putExtra("type", 2);// 单词卡消息类型
        intent.putExtra("state", 1); // 播放
        startService(intent);
    }

    /**
     * 显示单词和图片的上下文环境
     *
     * @param index
     */

    private void showTestImageContext(int index) {
        // The bounds check uses audios.length, so images and texts must be at least as long for
        // the same index to be valid.
        if (audios != null && audios.length > 0) {
            if (index < 0 || index >= audios.length) {
                return;
            }
            // For example, index 0 of five cards shows "1/5".
            pagerNumber.setText((index + 1) + "/" + audios.length);
            Animation mAnimation = AnimationUtils.loadAnimation(WordCardListenLookActivity.this, R.anim.alpha_wordcard_in);
            // A final copy is needed because the anonymous listener captures it; later changes to
            // `index` do not affect which audio this animation plays.
            final int finalIndexTem = index;
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                // Pausing at the start and playing only at the end keeps the previous word from
                // overlapping the new one while the card fades in.
                @Override
                public void onAnimationStart(Animation animation) {
                    // 停止当前音频
                    Intent intent = new Intent(WordCardListenLookActivity.this, MusicService.class);
                    intent.putExtra("type", 2);// 单词卡消息类型
                    intent.putExtra("state", 2); // 暂停
                    startService(intent);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 调用服务去播放音频
                    Intent intent = new Intent(WordCardListenLookActivity.this, MusicService.class);
                    String Path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
                    String filename = "";
                    filename = audios[finalIndexTem].substring(audios[finalIndexTem].lastIndexOf("/") + 1);
                    intent.putExtra("url", Path + filename);
                    intent.putExtra("key", TAG);
                    intent.putExtra("type", 2);// 单词卡消息类型
                    intent.putExtra("state", 1); // 播放
                    startService(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The card image and the word text fade in together with the same animation.
            imageCard.startAnimation(mAnimation);
            engLishTest.startAnimation(mAnimation);
            //用于替换基地的字体
            CommonUtils.getInstance().setTextFontSize(this, engLishTest, texts[index]);
            engLishTest.setText(texts[index]);
            ImageUtils.getInstance().displayImage(1, CommonUtils.getInstance().upYunPath(images[index]), imageCard);
        }
    }

    /**
     * 设置触摸滑动事件
     */
    private View.OnTouchListener mTouchCardViewListener = new View.OnTouchListener() {
        // -1 means no ACTION_MOVE since the last ACTION_UP; otherwise it holds the distance of the
        // latest move, which ACTION_UP uses to tell a tap from a swipe.
        private float absCardDeltaX = -1;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float currentX = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCardLastMotionX = currentX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The distance is measured from the down point, not from the previous move
                    // event, so one long drag keeps passing the threshold; repeated page turns
                    // during a single drag are left to the CommonUtils.isFastDoubleClick check.
                    float deltaX = currentX - mCardLastMotionX;
                    float absDeltaX = Math.abs(deltaX);
                    absCardDeltaX = absDeltaX;
                    // For example, with a 36 px threshold, a drag 50 px to the right gives deltaX
                    // 50 and turns back one page, while a 20 px drag turns no page.
                    if (absDeltaX > threshold) {
                        if (deltaX > 0) {
                            Log.i(TAG, "onTouch:ACTION_MOVE:deltaX > 0");
                            if (CommonUtils.isFastDoubleClick() == false) {
                                // On the first card a right swipe only makes sure the word page is
                                // visible.
                                if (index <= 0) {
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                } else {
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                    // When the end page is showing, `index` still points at the
                                    // last card, so the first right swipe only clears the flag and
                                    // shows that card again instead of stepping back.
                                    if (isTheEnd) {
                                        isTheEnd = !isTheEnd;
                                    } else {
                                        index--;
                                    }
                                    showTestImageContext(index);
                                }
                            }
                        } else if (deltaX < 0) {
                            Log.i(TAG, "onTouch:ACTION_MOVE:deltaX < 0");
                            if (CommonUtils.isFastDoubleClick() == false && audios != null) {
                                // A left swipe on the last card shows the end page; the isTheEnd
                                // check makes the pause and the end sound happen once, not on
                                // every later left swipe.
                                if (index >= (audios.length - 1)) {
                                    containEnd.setVisibility(View.VISIBLE);
                                    containWorld.setVisibility(View.INVISIBLE);
                                    if (isTheEnd == false) {
                                        isTheEnd = true;
                                        // 停止单词音频
                                        Intent intent = new Intent(WordCardListenLookActivity.this, MusicService.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("type", TYPE_TWO);// 单词卡消息类型
                                        mBundle.putInt("state", 2);   //暂停
                                        intent.putExtras(mBundle);
                                        startService(intent);
                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_the_end);
                                    }
                                } else {
                                    // Moving forward from a normal card leaves the end state, so a
                                    // later right swipe steps back as usual.
                                    if (isTheEnd) {
                                        isTheEnd = false;
                                    }
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                    index++;
                                    showTestImageContext(index);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch with no ACTION_MOVE leaves absCardDeltaX at -1 and plays nothing;
                    // only a small drag of more than 0 and up to the threshold replays the current
                    // word.
                    if (absCardDeltaX > 0 && absCardDeltaX <= threshold) {
                        // 调用服务去播放单词音频
                        readTest(index);
                    }

                    // Both values are reset so the next gesture starts fresh.
                    mCardLastMotionX = 0;
                    absCardDeltaX = -1;
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is needed for the later move and up
            // events of the same gesture to reach this listener.
            return true;
        }
    };
    /**
     * 设置触摸滑动事件
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float currentX = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "onTouch:ACTION_DOWN");
                    mLastMotionX = currentX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "onTouch:ACTION_MOVE");
                    float deltaX = currentX - mLastMotionX;
                    float absDeltaX = Math.abs(deltaX);
                    if (absDeltaX > threshold) {
                        if (deltaX > 0) {
                            Log.i(TAG, "onTouch:ACTION_MOVE:deltaX > 0");
                            if (CommonUtils.isFastDoubleClick() == false) {
                                // At the first card only the toast is shown and the word page is
                                // made visible; `index` stays 0.
                                if (index <= 0) {
                                    Toast.makeText(WordCardListenLookActivity.this, "第一页了！", Toast.LENGTH_SHORT).show();
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                } else {
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                    if (isTheEnd) {
                                        isTheEnd = !isTheEnd;
                                    } else {
                                        index--;
                                    }
                                    showTestImageContext(index);
                                }
                            }
                        } else if (deltaX < 0) {
                            Log.i(TAG, "onTouch:ACTION_MOVE:deltaX < 0");
                            if (CommonUtils.isFastDoubleClick() == false && audios != null) {
                                if (index >= (audios.length - 1)) {
                                    containEnd.setVisibility(View.VISIBLE);
                                    containWorld.setVisibility(View.INVISIBLE);
                                    if (isTheEnd == false) {
                                        isTheEnd = true;
                                        // 停止单词音频
                                        Intent intent = new Intent(WordCardListenLookActivity.this, MusicService.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("type", TYPE_TWO);// 单词卡消息类型
                                        mBundle.putInt("state", 2);   //暂停
                                        intent.putExtras(mBundle);
                                        startService(intent);
                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_the_end);
                                    }
                                } else {
                                    if (isTheEnd) {
                                        isTheEnd = false;
                                    }
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                    index++;
                                    showTestImageContext(index);
                                }
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "onTouch:ACTION_UP");
                    // Only the start X is reset here, since this listener has no tap handling.
                    mLastMotionX = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * True while the end page is showing after swiping past the last card; both swipe listeners
     * read and change it.
     */
    private boolean isTheEnd;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls play the back sound and close this screen.
            case R.id.btn_back:
            case R.id.imagBack:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
                break;
            case R.id.readAndListen:
                // Opening WordCardActivity is only allowed with a network connection; otherwise a
                // toast asks the user to connect.
                if (CommonUtils.isNetWorkConnected(MyApplication.mApplicationContext)) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    // bookid stays null when no local row was loaded, in which case the tap does
                    // nothing beyond the sound.
                    if (bookid != null) {
                        Intent intent = new Intent();
                        intent.setClass(WordCardListenLookActivity.this, WordCardActivity.class);
                        // 传递数据到下一个activity
                        Bundle bundle = new Bundle();
                        bundle.putString("bookid", bookid);
                        if (title != null)
                            bundle.putString("title", title);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // The viewer finishes so it is not left under WordCardActivity in the back
                        // stack.
                        finish();
                    }
                } else {
                    ToastUtils.showToast("请在有网下进入！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name here matches the one started in onResume, so each visit is recorded as a
        // pair.
        MobclickAgent.onPageEnd("BookReadingPage"); // 保证 onPageEnd 在onPause之前调用
        MobclickAgent.onPause(this);
        // Word audio is paused whenever the screen leaves the foreground.
        stopWordMusic();
    }
    /**
     * Sends the same pause message (type TYPE_TWO, state 2) that the swipe listeners send when the
     * end page appears.
     */
    private void stopWordMusic(){
        // 停止单词音乐
        Intent intent = new Intent(WordCardListenLookActivity.this, MusicService.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", TYPE_TWO);// 单词卡消息类型
        mBundle.putInt("state", 2);   //暂停
        intent.putExtras(mBundle);
        startService(intent);
    }
    /**
     * Restarts from the first card: the end page is hidden, `index` goes back to 0, and card 0 is
     * shown with its audio.
     */
    public void endAgain(View v){
        containEnd.setVisibility(View.INVISIBLE);
        containWorld.setVisibility(View.VISIBLE);
        index = 0;
        showTestImageContext(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 对焦
        CommonUtils.muteAudioFocus(this, true);
        // 友盟
        MobclickAgent.onPageStart("BookReadingPage"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppManager's list before the end report is sent.
        AppManager.getAppManager().finishActivity(this);
        // Sent with the uniq_sign created at start, closing the session opened in onCreate.
        reportEnd();
    }

    /**
     * Sends the start report with the loaded cid and bookid; content_type 3 and play_mode 1 are
     * fixed values.
     */
    private void reportStart() {
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        // The sign is the MD5 of the current millisecond time plus a random value from 1000 up to
        // but not including 10000; the sum is a double, so the hashed string has a decimal part.
        uniq_sign=CommonUtils.string2Md5(""+(System.currentTimeMillis()+(Math.random()*9000+1000)));
        params.put("uniq_sign", uniq_sign);
        params.put("content_type", 3);
        params.put("content_id", bookid);
        params.put("play_mode", 1);
        HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/report/log/start", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int resultCode, JSONObject jsonObject) {
                // Only result code 2001 is logged; every other code and any failure is ignored,
                // and the screen does not wait for the reply.
                if (resultCode == 2001) {
                    ULog.i(TAG, "reportStart", "success");
                }
            }
        });
    }

    /**
     * Sends the same fields as reportStart to the end path, so cid, bookid and uniq_sign must be
     * unchanged since creation for the reports to match.
     */
    private void reportEnd() {
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        params.put("uniq_sign", uniq_sign);
        params.put("content_type", 3);
        params.put("content_id", bookid);
        params.put("play_mode", 1);
        HttpUtils.getInstance().serverHttpCallBack(this, 0, "/v1/report/log/end", params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int resultCode, JSONObject jsonObject) {
                // As with the start report, only code 2001 is logged and nothing else is done with
                // the response.
                if (resultCode == 2001) {
                    ULog.i(TAG, "reportStart", "success");
                }
            }
        });
    }
}
