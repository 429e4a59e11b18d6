/*
 * Runs a paged reading exercise: each page shows an image and a text from a locally stored book,
 * plays a sample recording, then records and scores the learner reading that text.
 * loadDataFromDatabase fills parallel "|"-split arrays, and the shared index field picks the page
 * for the touch listeners, the number strip and the speech callbacks. showTestImageContext plays a
 * sample under key TAG+"Remind"; MyReceiver then calls clickXunFei, and mSpeechListener scores the
 * attempt, saves a BookAudio row and updates the strip. isAudioState blocks page changes until
 * evaluation ends. Once every page has a record, upLoad sends the audio and posts the scores.
 */
package cn.galvetor.mec.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.BookAudio;
import cn.galvetor.mec.bean.BookDiySingle_Get;
import cn.galvetor.mec.bean.BookDiy_Post_Result;
import cn.galvetor.mec.bean.BookSingle_Get;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.customspace.videoview.DensityUtil;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.dialog.CustomDialogPermission;
import cn.galvetor.mec.dialog.CustomDialogRecordingRemind;
import cn.galvetor.mec.dialog.CustomDownTimeDialog;
import cn.galvetor.mec.dialog.CustomWaitingDialogs;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.interfaces.CustomDownTimeDialogDismissListener;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.tool.uploadfile.UploadCompleteCallBack;
import cn.galvetor.mec.tool.upyun.UpYunUpLoadTask;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.PermissionUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.SpeechEvaluation.SpeechEngine;
import cn.galvetor.mec.utils.SpeechEvaluation.SpeechListener;
import cn.galvetor.mec.utils.SpeechEvaluation.SpeechManager;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.RequestParams;
import com.skyfishjy.library.RippleBackground;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词卡界面
 */

public class WordCardActivity extends FragmentActivity implements View.OnClickListener {
    String TAG = "WordCardActivity";
    /**
     * 返回Button
     */
    private Button btn_back;
    /**
     * 返回ImageView
     */
    private ImageView back;
    /**
     * 显示图片
     */
    private ImageView imageCard;
    /**
     * 显示文本
     */
    private TextView engLishTest;
    /**
     * Shows "+score" in a grow-then-shrink animation after each scored attempt;
     * setTextScoreRemindAnim hides it again when the second animation ends.
     */
    private TextView textScoreRemind;
    /**
     * Replays the learner's own recording for the current page; its icon is card_pause when the
     * page has a saved record and btn_sound_n when it has none.
     */
    private ImageView imagReStart;
    private ImageView imagMic;
    /**
     * Overlay whose height onVolumeChanged rescales from the live input volume, so it rises and
     * falls over the microphone image while the learner speaks.
     */
    private LinearLayout imagMicBlack;
    /**
     * Hidden while an evaluation runs and shown again in onEndOfSpeech, onError and the stop
     * branch of clickXunFei.
     */
    private ImageView imgMicShowOrHint;
    private ImageView imageMacIng;
    /**
     * 包含容器
     */
    private  ViewGroup group;
    /**
     * Touch area that mTouchListener watches for swipes; clickXunFei makes it non-clickable while
     * recording and the speech callbacks restore it.
     */
    private View containContext;
    /**
     * containWorld holds the card and containEnd the end screen; the two are always switched
     * together, one VISIBLE and the other INVISIBLE, in step with isTheEnd.
     */
    private View containWorld;
    private View containEnd;
    /**
     * Upload button; addRoundNumber disables it and only setIsCanUp enables it, when the stored
     * record count equals the page count.
     */
    private ImageView roundUpLoad;
    /**
     * 上传card动画图片
     */
    private ImageView uploadingHintAnim;
    /**
     * 显示播放动画图片
     */
    private ImageView soundWave;
    /**
     * 显示播放动画生成的animationDrawable
     */
    private AnimationDrawable soundWaveAnim;
    /**
     * 数字index
     */
    private int index;
    /**
     * 播放或评测进行中的状态
     */
    private boolean isAudioState=false;
    /**
     * 评测文本内容
     */
    private String evaText="good";
    /**
     * 保存的音频数组
     */
    private String[] audios;
    /**
     * 保存的图片数组
     */
    private String[] images;
    /**
     * 保存的文本数组内容
     */
    private String[] texts;
    /**
     * 每页是否已录制
     */
    private boolean isRecorded[];
    /**
     * 待上传的录音文件名
     */
    private String[] fileNames;
    /**
     * 未录制时显示的图标
     */
    private ImageView[] imageViewTips;
    /**
     * 显示序号
     */
    private TextView[] tips;
    /**
     * displayContainer
     */
    private RippleBackground[] containTips;
    /**
     * 书标题
     */
    private String title;

    /**
     * bookid
     */
    private String bookid;
    /**
     * 显示动画Animation
     */
    private Animation micAnimIn,micAnimOut;
    /**
     * 动画线性
     */
    private LinearInterpolator linearInterpolator;
    /**
     * 评测等待对话框
     */
    private CustomWaitingDialogs customWaitingDialog;
    /**
     * 保存标识
     */
    private String key;
    /**
     * Category id taken from the loaded book; reportStart and reportEnd send it with each report.
     */
    private String cid;
    /**
     * Book record for this screen, built from the DIY table when the plain book table has no
     * match; its cid and bookid feed the recording keys, the reports and the upload request.
     */
    private BookSingle_Get bookSingle_get;

    /**
     * 广播Receiver
     */
    private MyReceiver receiver;
    /**
     * 需要改用讯飞评测的错误码
     */
    public static final int ERR_CODE = 203;
    /**
     * 错误
     */
    private int[] errCode;
    /**
     * Counts consecutive evaluation errors on the current page; onError awards a fallback score on
     * the third, and both a successful result and showTestImageContext reset it to 0.
     */
    private int errCount;
    /**
     * Counts consecutive attempts that scored under the pass mark for the page (35 or 50); the
     * third one awards the pass mark and resets it.
     */
    private int lowPass;
    /**
     * True while the end screen is shown after swiping past the last page; the next backward swipe
     * or strip tap clears it and stays on the same index.
     */
    private boolean isTheEnd;

    /**
     * Scrolls the number strip built by addRoundNumber; setHorizontalScrollViewSmooth moves it one
     * container width at a time as index changes.
     */
    private HorizontalScrollView horizontalScrollView;
    /**
     * Tells clickXunFei whether the next call starts or stops an evaluation; speech callbacks set
     * it true while audio comes in and false when speech ends, a result arrives or an error
     * occurs.
     */
    private boolean isVoiceTesting;
    /**
     * 得分提示缩放动画
     */
    private ScaleAnimation scaleAnimationIn,scaleAnimationOut;
    /**
     * Minimum horizontal travel in pixels for a swipe, set in onCreate from 18 dp via DensityUtil;
     * shorter moves on the card count as a tap.
     */
    private int threshold;
    /**
     * X position of the last ACTION_DOWN on the card, the origin for measuring swipe distance in
     * mTouchCardViewListener.
     */
    private float mCardLastMotionX;
    private float mLastMotionX;
    /**
     * Distance of the latest ACTION_MOVE from the touch origin; -1 means no move has been seen
     * since the last ACTION_UP, so a press with no move event does not count as a tap.
     */
    private float absCardDeltaX = -1;
    /**
     * speechListener
     */
    private SpeechListener mSpeechListener = new SpeechListener() {
        // Scales the overlay height in proportion to volume relative to 30: with a 300 px
        // microphone image, volume 15 gives 300 * 15 / 30 = 150 px, and volume 30 fills the full
        // height. It also stops and hides the playback wave, since recording has started.
        @Override
        public void onVolumeChanged(int volume) {
            isVoiceTesting = true;
            ViewGroup.LayoutParams lp = imagMicBlack.getLayoutParams();
            int h = imagMic.getHeight();
            lp.height = (int) (h * volume * 1.0 / 30);
            lp.width = imagMic.getWidth();
            imagMicBlack.setLayoutParams(lp);
            if (soundWave != null) {
                soundWave.clearAnimation();
                soundWave.setVisibility(View.INVISIBLE);
            }
        }

        // Marks audio as busy as soon as speech input begins, which keeps both touch listeners and
        // the strip taps from changing page mid-recording.
        @Override
        public void onBeginOfSpeech() {
            isAudioState = true;
            isVoiceTesting = true;
        }

        // Shows the waiting dialog while the engine scores the audio, reusing an existing dialog
        // if one is still held; onResult or onError dismisses it and clears the field.
        @Override
        public void onEndOfSpeech() {
            isVoiceTesting = false;
            if (customWaitingDialog == null) {
                customWaitingDialog = CustomWaitingDialogs.createDialog(WordCardActivity.this);
            }
            customWaitingDialog.show();
            imageMacIng.startAnimation(micAnimOut);
            containContext.setClickable(true);
            imgMicShowOrHint.setVisibility(View.VISIBLE);
        }

        // Scores one attempt for the page at index. A score under the page's pass mark raises
        // lowPass, and the third such score awards the pass mark directly. Otherwise a result that
        // beats the score already shown in the page's tip is encoded to mp3, saved as a BookAudio
        // row and shown on the strip; a result that does not beat it only plays a sound.
        @Override
        public void onResult(int score, String fileName) {
            isVoiceTesting = false;
            // A negative score or missing file is treated as a failed attempt: only the
            // wrong-answer sound is played and nothing is written.
            if (score < 0 || TextUtils.isEmpty(fileName)) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_wrong1);
            } else {
                // A usable result clears this page's error code, so startVoiceTest goes back to
                // the SpeechEngine.LLS engine, and resets the error streak.
                errCode[index] = 0;
                errCount = 0;
                Log.d(TAG, "异常出现了-4--给予50分--0-errCount:" + errCode);
                String timestamp = System.currentTimeMillis() + "";
                // The key packs a timestamp, user id, cid, bookid and page: for page 2 it ends in
                // "_2". upLoad later reads the page number back from the text after the last
                // underscore of the uploaded path.
                key = "audiorecord_" + timestamp + "_" + MyApplication.uid + "_" + bookSingle_get.getCid() + "_" + bookSingle_get.getBookid() + "_" + index;//约束
                String mp3Name = key + ".mp3";
                String mp3Path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/"+key+".mp3";//mp3
                String wavPath= MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/"+key+".wav";
                //把录音文件改名为以key命名的wav文件
                final File oldfile = new File(fileName);
                final File newfile = new File(wavPath);//修改地址
                // The engine's recording is renamed into the cache folder under the key, so the
                // wav sits beside the mp3 that CommonUtils encode writes from it.
                oldfile.renameTo(newfile);
                isAudioState = false;
                if (customWaitingDialog != null) {
                    customWaitingDialog.dismiss();
                    customWaitingDialog=null;
                }
                // The page's current best score is read back from its tip text; an empty tip (page
                // never scored) gives -1, which any new result beats.
                String scoreTem = tips[index].getText().toString();
                float scoreTem1 = -1;
                if(!TextUtils.isEmpty(scoreTem)){
                    scoreTem1 = Float.parseFloat(scoreTem);
                }
                // Counts words after turning , . ? ! : into spaces and collapsing runs of spaces:
                // "Hello, world!" becomes "Hello world " and splits into 2 words, since split
                // drops trailing empty strings. Texts of up to 5 words pass at 35, longer ones at
                // 50.
                String s = texts[index].trim();
                s = s.replace(",", " ");
                s = s.replace(".", " ");
                s = s.replace("?", " ");
                s = s.replace("!", " ");
                s = s.replace(":", " ");
                s= s.replaceAll(" +", " ");
                String[] split = s.split(" ");
                final int wordNumber = split.length;
                int currentScore=score;
                // Example for a 3-word text: scores 20, 30, 10 in a row bring lowPass to 1, 2 and
                // then 3, so the third attempt is awarded 35; any score of 35 or more along the
                // way resets the streak.
                if (wordNumber <= 5) {
                    if(score>=35){
                        lowPass=0;
                    }else{
                        lowPass++;
                        if(lowPass==3){
                            lowPass=0;
                            setTextScoreRemindAnim("35");
                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_pass_rightuppercorner);
                            // The awarded mark is only stored if the page's best is below it, so
                            // an earlier higher score is never lowered by the award.
                            if(scoreTem1<35){
                                final File file = new File(wavPath);
                                final String name = file.getName();
                                if (name.endsWith(".wav")) {
                                    CommonUtils.getInstance().encode(wavPath, mp3Path);
                                }
                                errGiveScore(35,mp3Name);
                            }
                            // Returning here skips the normal scoring below, so the low raw score
                            // is neither shown nor compared.
                            return;
                        }
                    }
                } else {
                    if(score>=50){
                        lowPass=0;
                    }else{
                        lowPass++;
                        if(lowPass==3){
                            lowPass=0;
                            Log.d(TAG, "异常出现了-5--给予50分");
                            setTextScoreRemindAnim("50");
                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_pass_rightuppercorner);
                            if(scoreTem1<50){
                                final File file = new File(wavPath);
                                final String name = file.getName();
                                if (name.endsWith(".wav")) {
                                    CommonUtils.getInstance().encode(wavPath, mp3Path);
                                }
                                errGiveScore(50,mp3Name);
                            }
                            return;
                        }
                    }
                }
                // Normal path: the raw score is always shown in the floating hint, even when it is
                // below the pass mark.
                setTextScoreRemindAnim(score + "");
                if(wordNumber<=5){
                    // For short texts a score of 35 to 49 passes with the plain pass sound and
                    // scores of 50 or more get a random praise sound; below 35 only the wrong
                    // sound plays.
                    if(currentScore>=35&&currentScore<50){
                        if(scoreTem1==-1||(currentScore>scoreTem1)){
                            final File file = new File(wavPath);
                            final String name = file.getName();
                            if (name.endsWith(".wav")) {
                                CommonUtils.getInstance().encode(wavPath, mp3Path);
                            }
                            // Writing the tip text also updates the best score that the next
                            // attempt on this page is compared against.
                            tips[index].setText(currentScore + "");
                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_pass_rightuppercorner);
                            BookAudio bookAudio=new BookAudio();
                            bookAudio.setUid(Integer.parseInt(MyApplication.basicInfos.getUid()));
                            bookAudio.setBookid(Integer.parseInt(bookid));
                            bookAudio.setCurrentPage(index);
                            bookAudio.setAudioName(mp3Name);
                            bookAudio.setIsCompleted("1");
                            // Scores are stored divided by 20: a score of 70 is saved as "3.5".
                            // onResume multiplies by 20 to restore the tip, and upLoad averages
                            // these stored values.
                            bookAudio.setScore(score*1.0/20+"");
                            DBHelper dbHelper=DBHelper.getInstance();
                            // The returned flag is only logged; the UI is updated as recorded
                            // whatever it is.
                            boolean flag=dbHelper.addBookAudio(bookAudio);
                            setImageRecordBackground(index);
                            isRecorded[index] = true;
                            setIsCanUp();//判断本地是否有录音并且显示颜色
                            Log.i(TAG, "audio:flag:"+flag);
                         }else{
                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_pass_rightuppercorner);
                        }
                    }else if(currentScore>=50){
                        lowPass=0;
                        if(scoreTem1==-1||(currentScore>scoreTem1)){
                            final File file = new File(wavPath);
                            final String name = file.getName();
                            if (name.endsWith(".wav")) {
                                CommonUtils.getInstance().encode(wavPath, mp3Path);
                            }
                            tips[index].setText(currentScore + "");
                            setPraiseSound();
                            BookAudio bookAudio=new BookAudio();
                            bookAudio.setUid(Integer.parseInt(MyApplication.basicInfos.getUid()));
                            bookAudio.setBookid(Integer.parseInt(bookid));
                            bookAudio.setCurrentPage(index);
                            bookAudio.setAudioName(mp3Name);
                            bookAudio.setIsCompleted("1");
                            bookAudio.setScore(score*1.0/20+"");
                            DBHelper dbHelper=DBHelper.getInstance();
                            boolean flag=dbHelper.addBookAudio(bookAudio);
                            setImageRecordBackground(index);
                            isRecorded[index] = true;
                            setIsCanUp();//判断本地是否有录音并且显示颜色
                            Log.i(TAG, "audio:flag:"+flag);
                        }else{
                            setPraiseSound();
                        }
                    }else if(currentScore<35){
                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_wrong1);
                    }
                }else{
                    // Texts over 5 words need 50; anything lower plays the wrong sound and leaves
                    // the saved record untouched.
                    if(currentScore>=50){
                        lowPass=0;
                        if(scoreTem1==-1||(currentScore>scoreTem1)){
                            final File file = new File(wavPath);
                            final String name = file.getName();
                            if (name.endsWith(".wav")) {
                                CommonUtils.getInstance().encode(wavPath, mp3Path);
                            }
                            tips[index].setText(currentScore + "");
                            setPraiseSound();
                            BookAudio bookAudio=new BookAudio();
                            bookAudio.setUid(Integer.parseInt(MyApplication.basicInfos.getUid()));
                            bookAudio.setBookid(Integer.parseInt(bookid));
                            bookAudio.setCurrentPage(index);
                            bookAudio.setAudioName(mp3Name);
                            bookAudio.setIsCompleted("1");
                            bookAudio.setScore(score*1.0/20+"");
                            DBHelper dbHelper=DBHelper.getInstance();
                            boolean flag=dbHelper.addBookAudio(bookAudio);
                            setImageRecordBackground(index);
                            isRecorded[index] = true;
                            setIsCanUp();//判断本地是否有录音并且显示颜色
                            Log.i(TAG, "audio:flag:"+flag);
                        }else{
                            setPraiseSound();
                        }
                    }else{
                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_wrong1);
                    }
                }
            }
        }
        // Resets the recording UI and, on the third consecutive error on the page, awards the same
        // pass mark a low-score streak would. Each error also records which engine the next
        // attempt on this page uses.
        @Override
        public void onError(int errorCode, String extras) {
            // Errors whose extras start with "xunfei" keep their own code; any other error stores
            // ERR_CODE, which makes startVoiceTest pick SpeechEngine.IFLY for this page next time.
            // An IFLY error with a different code switches the page back to SpeechEngine.LLS.
            if(extras != null && extras.startsWith("xunfei")){
                errCode[index] = errorCode;
            }else{
                errCode[index] = 203;
            }
            isVoiceTesting = false;
            isAudioState = false;
            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_wrong2);
            imageMacIng.startAnimation(micAnimOut);
            containContext.setClickable(true);
            imgMicShowOrHint.setVisibility(View.VISIBLE);
            if(customWaitingDialog!=null){
                customWaitingDialog.dismiss();
                customWaitingDialog=null;
            }
            if (extras != null) {
                ToastUtils.showToast(extras);
            } else {
                Log.d(TAG, "evaluator over");
            }
            Log.d(TAG, "异常出现了-6--给予50分--errCount:" + errCode);
            // The streak survives across attempts but is reset by showTestImageContext on page
            // change and by onResult on a usable result.
            errCount++;
            if (errCount == 3) {
                String timestamp = System.currentTimeMillis() + "";
                key = "audiorecord_" + timestamp + "_" + MyApplication.uid + "_" + bookSingle_get.getCid() + "_" + bookSingle_get.getBookid() + "_" + index;//约束
                String mp3Path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/"+key+".mp3";//mp3
                errCount = 0;
                Log.d(TAG, "异常出现了-1--给予50分--0-errCount:" + errCode);
                Log.d(TAG, "异常出现了-2--给予50分");
                setTextScoreRemindAnim("50");
                String scoreTem = tips[index].getText().toString();
                float scoreTem1 = -1;
                if(!TextUtils.isEmpty(scoreTem)){
                    scoreTem1 = Float.parseFloat(scoreTem);
                }
                String s = texts[index].trim();
                s = s.replace(",", " ");
                s = s.replace(".", " ");
                s = s.replace("?", " ");
                s = s.replace("!", " ");
                s = s.replace(":", " ");
                s = s.replaceAll(" +", " ");
                String[] split = s.split(" ");
                int wordNumber = split.length;
                // Unlike onResult, this path encodes no audio; the stored record names key +
                // ".mp3" built from a fresh timestamp.
                if (wordNumber <= 5) {
                    if(scoreTem1<35){
                        errGiveScore(35,key+".mp3");
                    }
                } else {
                    if(scoreTem1<50){
                        errGiveScore(50,key+".mp3");
                    }
                }
            }
        }
    };

    /**
     * mTouchCardViewListener
     */
    private View.OnTouchListener mTouchCardViewListener = new View.OnTouchListener() {
        // Handles the card image and text: a short press plays the sample through readTest, and a
        // horizontal drag beyond threshold turns the page. Every event is ignored while
        // isAudioState is true.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isAudioState) {
                float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A tap is an ACTION_UP after at least one move event whose distance
                        // stayed within threshold; a drag that already turned a page does not
                        // count, because the page change set isAudioState.
                        if (absCardDeltaX > 0 && absCardDeltaX <= threshold && !isAudioState) {
                            soundWave.clearAnimation();
                            soundWave.setVisibility(View.INVISIBLE);
                            //点击跳转
                            readTest(index);
                        }
                        // Clearing both values means the next gesture must start with ACTION_DOWN
                        // to get a valid origin and distance.
                        mCardLastMotionX = 0;
                        absCardDeltaX = -1;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mCardLastMotionX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The distance is measured from the down position, not the previous move,
                        // so a slow drag still turns the page once it passes threshold.
                        float deltaX = x - mCardLastMotionX;
                        float absDeltaX = Math.abs(deltaX);
                        absCardDeltaX = absDeltaX;
                        // ACTION_MOVE fires many times per drag; the isFastDoubleClick check and
                        // isAudioState, set once the page turns, keep one drag from turning more
                        // than one page.
                        if (absDeltaX > threshold) {
                            if (deltaX > 0) {
                                Log.i(TAG, "onTouch:ACTION_MOVE:deltaX > 0");
                                if (!CommonUtils.isFastDoubleClick()) {
                                if(soundWave!=null){
                                    soundWave.clearAnimation();
                                    soundWave.setVisibility(View.INVISIBLE);
                                }
                                // At page 0 a backward swipe only makes sure the card is shown and
                                // pops a toast; index is not changed.
                                if (index <= 0)// 左侧留有空间作为边界
                                {
                                    Toast.makeText(WordCardActivity.this, "第一页了！", Toast.LENGTH_SHORT).show();
                                    //单词卡显示
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                } else {
                                    //单词卡显示
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);
                                    // Coming back from the end screen leaves index on the last
                                    // page and only clears the flag, so the last card is shown
                                    // again rather than the one before it.
                                    if (isTheEnd) {
                                        isTheEnd = !isTheEnd;// Back
                                    } else {
                                        --index;
                                        setHorizontalScrollViewSmooth();
                                    }
                                    // Locks navigation until the sample ends and the evaluation it
                                    // triggers finishes, fails or is stopped.
                                    isAudioState = true;
                                    showTestImageContext(index, "Remind");
                                }
                                }
                            } else if (deltaX < 0) {
                                Log.i(TAG, "onTouch:ACTION_MOVE:deltaX < 0");
                                if (!CommonUtils.isFastDoubleClick()) {
                                if(soundWave!=null){
                                    soundWave.clearAnimation();
                                    soundWave.setVisibility(View.INVISIBLE);
                                }
                                // Swiping forward on the last page shows the end screen; the pause
                                // request and end sound only fire on the first such swipe, guarded
                                // by isTheEnd.
                                if (index >= (audios.length) - 1)// 右侧留有空间作为边界
                                {
                                    containEnd.setVisibility(View.VISIBLE);
                                    containWorld.setVisibility(View.INVISIBLE);
                                    if (!isTheEnd) {
                                        isTheEnd = true;// FORWARD
                                        // The extras type 2 and state 2 are the same pair sent
                                        // elsewhere in this class to pause MusicService playback.
                                        Intent intent = new Intent(WordCardActivity.this, MusicService.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("type",2);
                                        bundle.putInt("state",2);
                                        intent.putExtras(bundle);
                                        startService(intent);
                                        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_the_end);
                                    }
                                } else {
                                    // A forward swipe from a middle page always clears the end
                                    // flag before moving on.
                                    if (isTheEnd) {
                                        isTheEnd = !isTheEnd;// Back
                                    }
                                    //单词卡显示
                                    containEnd.setVisibility(View.INVISIBLE);
                                    containWorld.setVisibility(View.VISIBLE);

                                    ++index;// 向前移动
                                    setHorizontalScrollViewSmooth();
                                    isAudioState = true;
                                    showTestImageContext(index, "Remind");
                                }
                            }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning true consumes every event so the card keeps receiving the whole gesture.
            return true;
        }
    };
    /**
     * mTouchListener
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Same swipe paging as the card listener but for the surrounding area: no tap-to-play and
        // no first-page toast. It tracks its own origin in mLastMotionX.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isAudioState) {
                float x = event.getX();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        mLastMotionX = 0;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = x - mLastMotionX;
                        float absDeltaX = Math.abs(deltaX);
                        // Only the distance from the down position decides; direction is the sign
                        // of deltaX, positive meaning a drag to the right, which goes back a page.
                        if (absDeltaX > threshold) {
                            if (deltaX > 0) {
                                Log.i(TAG, "onTouch:ACTION_MOVE:deltaX > 0");
                                if (!CommonUtils.isFastDoubleClick()) {
                                    if(soundWave!=null){
                                        soundWave.clearAnimation();
                                        soundWave.setVisibility(View.INVISIBLE);
                                    }
                                    if (index <= 0)// 左侧留有空间作为边界
                                    {
                                        //单词卡显示
                                        containEnd.setVisibility(View.INVISIBLE);
                                        containWorld.setVisibility(View.VISIBLE);
                                    } else {
                                        //单词卡显示
                                        containEnd.setVisibility(View.INVISIBLE);
                                        containWorld.setVisibility(View.VISIBLE);
                                        if (isTheEnd) {
                                            isTheEnd = !isTheEnd;// Back
                                        } else {
                                            --index;
                                            setHorizontalScrollViewSmooth();
                                        }
                                        isAudioState = true;
                                        showTestImageContext(index, "Remind");
                                        Log.i(TAG, "onTouch:向右边");
                                    }
                                }
                            } else if (deltaX < 0) {
                                Log.i(TAG, "onTouch:ACTION_MOVE:deltaX < 0");
                                if (!CommonUtils.isFastDoubleClick()) {
                                    if(soundWave!=null){
                                        soundWave.clearAnimation();
                                        soundWave.setVisibility(View.INVISIBLE);
                                    }
                                    if (index >= (audios.length) - 1)// 右侧留有空间作为边界
                                    {
                                        containEnd.setVisibility(View.VISIBLE);
                                        containWorld.setVisibility(View.INVISIBLE);
                                        if (!isTheEnd) {
                                            isTheEnd = true;// FORWARD
                                            Intent intent = new Intent(WordCardActivity.this, MusicService.class);
                                            Bundle bundle=new Bundle();
                                            bundle.putInt("type",2);
                                            bundle.putInt("state",2);
                                            intent.putExtras(bundle);
                                            startService(intent);
                                            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_the_end);
                                        }
                                    } else {
                                        if (isTheEnd) {
                                            isTheEnd = !isTheEnd;// Back
                                        }
                                        //单词卡显示
                                        containEnd.setVisibility(View.INVISIBLE);
                                        containWorld.setVisibility(View.VISIBLE);

                                        ++index;// 向前移动
                                        setHorizontalScrollViewSmooth();
                                        isAudioState = true;
                                        showTestImageContext(index, "Remind");
                                        Log.i(TAG, "onTouch:向左边");
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    private void isPassLow(int wordNumber,int scoreTem1,int score,String wavPath,String mp3Path) {

    }

    /**
     * Awards a fixed score to the current page, as the streak rules in mSpeechListener do. It
     * writes the tip, stores a BookAudio row with score / 20 (35 becomes "1.75"), shows the page
     * as recorded and rechecks upload. mp3Path here is only the file name saved in the record.
     */
    private void errGiveScore(int score,String mp3Path) {
        tips[index].setText(score + "");
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_pass_rightuppercorner);
        BookAudio bookAudio = new BookAudio();
        bookAudio.setUid(Integer.parseInt(MyApplication.basicInfos.getUid()));
        bookAudio.setBookid(Integer.parseInt(bookid));
        bookAudio.setCurrentPage(index);
        bookAudio.setAudioName(mp3Path);
        bookAudio.setIsCompleted("1");//是否完整上传
        bookAudio.setScore(score * 1.0 / 20 + "");
        DBHelper dbHelper = DBHelper.getInstance();
        dbHelper.addBookAudio(bookAudio);
        setImageRecordBackground(index);
        isRecorded[index] = true;//标记音频
        setIsCanUp();//判断本地是否有录音并且显示颜色
    }

    /**
     * Chooses the engine per page: only a page whose last error stored ERR_CODE uses
     * SpeechEngine.IFLY, every other page uses SpeechEngine.LLS. Results and errors come back
     * through mSpeechListener.
     */
    private void startVoiceTest(String text,int timeOut){
        if(errCode[index]==ERR_CODE){
            ULog.d(TAG, "startVoiceTest1", "讯飞");
            //当前页出错码为ERR_CODE时使用讯飞评测
            SpeechManager.getInstance().startEvaluating(this,text,timeOut,mSpeechListener,SpeechEngine.IFLY);
        }else{
            ULog.d(TAG, "startVoiceTest", "流利说");
            SpeechManager.getInstance().startEvaluating(this,text,timeOut,mSpeechListener,SpeechEngine.LLS);
        }
    }
    /**
     * 随机播放一个表扬声音
     */
    private void setPraiseSound() {
        // nextInt(7) returns 0 to 6, one index per entry of the seven-sound array below, so each
        // praise sound is equally likely.
        Random random=new Random();
        int number=random.nextInt(7);
        int[] pariseSounds={R.raw.sound_wow_stupendous,R.raw.sound_wonderful,R.raw.sound_super,
                            R.raw.sound_fantastic, R.raw.sound_awesome,R.raw.sound_amazing,
                            R.raw.sound_great_job};
        SoundPoolUtils.getInstance().setSoundPool(pariseSounds[number]);
    }

    /**
     * Builds the screen, loads the book, builds the page strip and registers MyReceiver, then
     * shows a countdown dialog whose dismissal plays the first sample under key TAG+"Remind". That
     * key is what lets the receiver start the first evaluation on its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        Log.i(TAG, "oncreate");
        // The window feature request must come before setContentView, which the platform requires
        // for requestFeature.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_word_card);
        imageMacIng= (ImageView) findViewById(R.id.imageMacIng);
        imagMic= (ImageView) findViewById(R.id.imagMic);
        imagReStart=(ImageView) findViewById(R.id.imagReStart);
        imgMicShowOrHint= (ImageView) findViewById(R.id.imgMicShowOrHint);
        imagMicBlack= (LinearLayout) findViewById(R.id.imagMicBlack);
        group= (ViewGroup) findViewById(R.id.viewGroup);
        imageCard = (ImageView) findViewById(R.id.imageCard);
        soundWave = (ImageView) findViewById(R.id.soundWave);
        uploadingHintAnim= (ImageView) findViewById(R.id.uploading_hint_anim);
        engLishTest = (TextView) findViewById(R.id.engLishTest);
        textScoreRemind= (TextView) findViewById(R.id.textScoreRemind);
        engLishTest.setTypeface(CommonUtils.setFontsChild(1));

        containContext = findViewById(R.id.containContext);
        containWorld= findViewById(R.id.containWorld);
        containEnd= findViewById(R.id.containEnd);
        roundUpLoad= (ImageView) findViewById(R.id.roundUpLoad);

        horizontalScrollView= (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        back = (ImageView) findViewById(R.id.back);
        btn_back = (Button) findViewById(R.id.btn_back);

        //得到前一个界面传递的bookid和标题
        bookid = this.getIntent().getExtras().getString("bookid");
        title=this.getIntent().getExtras().getString("title");
        Log.i(TAG, "sss" + bookid);

        // Must run before the arrays below, which are all sized by audios.length so that index
        // addresses the same page in every array.
        loadDataFromDatabase(new String[]{bookid});
        errCode=new int[audios.length];
        tips = new TextView[audios.length];//根据数组的长度决定
        imageViewTips=new ImageView[audios.length];
        isRecorded = new boolean[audios.length];

        containTips=new RippleBackground[audios.length];

        // addRoundNumber fills tips, imageViewTips and containTips, so it must follow their
        // allocation; the first page is then drawn from index, which is still 0 here.
        addRoundNumber();
        CommonUtils.getInstance().setTextFontSize(this, engLishTest, texts[index]);
        engLishTest.setText(texts[index]);
        ImageUtils.getInstance().displayImage(1, CommonUtils.getInstance().upYunPath(images[index]), imageCard);
        // 回退
        back.setOnClickListener(this);
        // 回退
        btn_back.setOnClickListener(this);

        //单词点击试听、滑动翻页
        engLishTest.setOnTouchListener(mTouchCardViewListener);
        //图片点击试听、滑动翻页
        imageCard.setOnTouchListener(mTouchCardViewListener);
        //重新开始
        imagReStart.setOnClickListener(this);
        //滑动翻页
        containContext.setOnTouchListener(mTouchListener);
        //以下动画
        micAnimIn= AnimationUtils.loadAnimation(this, R.anim.anim_micing_in);
        // Both microphone animations get a linear interpolator; micAnimIn runs when recording
        // starts and micAnimOut when it ends or fails.
        micAnimOut= AnimationUtils.loadAnimation(this, R.anim.anim_micing_out);
        linearInterpolator=new LinearInterpolator();
        micAnimIn.setInterpolator(linearInterpolator);
        micAnimOut.setInterpolator(linearInterpolator);
        //滑动判定的阈值
        threshold = DensityUtil.dip2px(this, 18);
        /**
         * BroadCastReceiver
         */
        receiver = new MyReceiver();
        // 创建IntentFilter
        IntentFilter filter = new IntentFilter();
        // MyReceiver reads the key and progress extras of broadcasts sent with this action string,
        // which it needs to start an evaluation after a sample finishes.
        filter.addAction("cn.galvetor.mec.customspace.music.BackGroundMusicService");
        // 注册BroadcastReceiver
        registerReceiver(receiver, filter);

        //倒计时对话框结束后显示并播放示范音频
        CustomDownTimeDialog.Builder builder = new CustomDownTimeDialog.Builder(this,new CustomDownTimeDialogDismissListener() {
                    // Runs when the countdown dialog closes: slides the tag bar in, sets the
                    // replay icon, starts the page ripple and plays the current sample.
                    @Override
                    public void DismissListener() {
                            View view = findViewById(R.id.containTag);
                            view.setVisibility(View.VISIBLE);
                            // Moves the view from one own height above its place (-1 relative to
                            // self) down to its place over 1000 ms.
                            TranslateAnimation alphaAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
                                    ,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
                            alphaAnimation.setDuration(1000);
                            view.setAnimation(alphaAnimation);
                            alphaAnimation.start();

                            if (index >= 0) {
                                if (isRecorded[index]) {
                                    imagReStart.setImageDrawable(ContextCompat.getDrawable(WordCardActivity.this,R.mipmap.card_pause));
                                } else {
                                    imagReStart.setImageDrawable(ContextCompat.getDrawable(WordCardActivity.this,R.mipmap.btn_sound_n));
                                }

                                setImageBackground(index);

                                Intent intent = new Intent(WordCardActivity.this, MusicService.class);
                                String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
                                Log.i(TAG, "Path:" + path);

                                Bundle bundle = new Bundle();
                                // Only the part after the last "/" is kept, so the sample plays
                                // from the local cache folder: "audio/p1.mp3" becomes "p1.mp3".
                                String filename = audios[index].substring(audios[index].lastIndexOf("/") + 1);
                                bundle.putString("url", path + filename);
                                // Because the key ends in "Remind", MyReceiver starts an
                                // evaluation when this playback completes.
                                bundle.putString("key", TAG + "Remind");
                                bundle.putInt("type", 2);
                                bundle.putInt("state", 1);// 播放1；暂停2
                                intent.putExtras(bundle);
                                startService(intent);

                            }

                    }
                });
            // Nothing plays until the dialog is dismissed, so the first sample starts only after
            // the countdown.
            builder.create().show();

        Log.i(TAG, "------onCreate");

    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "------onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MagicWordsPage");
        MobclickAgent.onPause(this);
        Log.i(TAG, "------onPause");
    }

    /**
     * Rebuilds the recorded state of every page from the database on each return to the screen,
     * then rechecks upload and reports the start of the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this,true);
        //友盟统计
        MobclickAgent.onPageStart("MagicWordsPage");
        MobclickAgent.onResume(this);
        Log.i(TAG, "------onResume");
        DBHelper dbHelper=DBHelper.getInstance();
        // If the user info held in memory is missing, it is restored from SharedPreferencesUtils,
        // but only when the saved copy has a token.
        if (MyApplication.basicInfos == null || MyApplication.basicInfos.getUid() == null) {
            UserInfos basicInfo = SharedPreferencesUtils.getInstance().getUserBasics();
            if (basicInfo.getToken() != null) {
                MyApplication.basicInfos = basicInfo;
            }
        }
        // All markers are reset to unrecorded first, so a record deleted elsewhere does not leave
        // its score showing.
        ArrayList<BookAudio> bookAudios=dbHelper.bookAudioQueryDataByWhere(MyApplication.basicInfos.getUid(),bookid);
        //清除屏幕点上原有的白色按钮
        for(int i=0;i<tips.length;i++){
            setImageUnRecordBackground(i);
        }
        //重新添加白色按钮
        final int size = bookAudios.size();
        // With no saved records the screen starts again at page 0.
        if(size==0){
            index=0;
        }
        for(int i=0;i<size;i++){
            BookAudio bookAudio = bookAudios.get(i);//这个跟循环的i不一定正顺序
            // Rows may come back in any order, so each is placed by its own currentPage; a stored
            // "3.5" shows as (int)(3.5 * 20) = 70.
            int temIndex = bookAudio.getCurrentPage();
            isRecorded[temIndex] = true;
            tips[temIndex].setText(""+(int)(Float.parseFloat(bookAudio.getScore())*20));
            setImageRecordBackground(temIndex);
        }
        // reportStart runs on every resume and makes a new uniq_sign each time; reportEnd in
        // onDestroy sends the latest one.
        setIsCanUp();
        reportStart();
    }

    /**
     * Both back controls play the back sound and close the screen; the replay control plays the
     * learner's saved recording for the current page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.back:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
                break;
            case R.id.imagReStart:
                // Playback is refused during a double tap or while a sample or evaluation holds
                // isAudioState.
                if (!CommonUtils.isFastDoubleClick()&&!isAudioState) {
                    Log.i(TAG, "播放自己录制的音频");
                    /**
                     * 1、判断数据库中是否有此记录
                     * 2、有则播放
                     * 3、没有则提示
                     */
                    DBHelper dbHelper = DBHelper.getInstance();
                    SQLiteDatabase sqLiteDatabase = dbHelper.getReade();
                    Cursor cursor = null;
                    try {
                        // Looks up the saved recording of this user, book and page directly in the
                        // BookAudioMy table, matching the rows setIsCanUp counts through DBHelper.
                        cursor = sqLiteDatabase.rawQuery("select * from BookAudioMy WHERE uid=? and bookid=? and currentPage=? ", new String[]{String.valueOf(MyApplication.uid), String.valueOf(bookid), String.valueOf(index)});
                        if (cursor != null) {
                            int count = cursor.getCount();
                            if (count > 0) {
                                String audioName;
                                String pathUrl;
                                String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
                                // For each matching row a play request is sent with key TAG+"My",
                                // so MyReceiver can hide the wave when that playback completes.
                                while (cursor.moveToNext()) {
                                    audioName = cursor.getString(cursor.getColumnIndex("audioName"));
                                    //这个bundle多了一个key的值
                                    pathUrl = path + audioName;
                                    Intent intent = new Intent(this, MusicService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", pathUrl);
                                    bundle.putString("key", TAG + "My");
                                    bundle.putInt("type", 2);
                                    bundle.putInt("state", 1);// 播放1；暂停2
                                    intent.putExtras(bundle);
                                    startService(intent);

                                    // The wave is an AnimationDrawable set as background; it is
                                    // stopped before starting so a replay begins from its first
                                    // frame.
                                    soundWave.setVisibility(View.VISIBLE);
                                    soundWave.setBackgroundResource(R.drawable.anim_sound_wave);
                                    soundWaveAnim = (AnimationDrawable) soundWave.getBackground();
                                    soundWaveAnim.setOneShot(false);
                                    if (soundWaveAnim.isRunning()) {
                                        soundWaveAnim.stop();
                                    }
                                    soundWaveAnim.start();
                                }
                            } else {
                                Toast.makeText(this, "你还没有录制！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The database is closed after the cursor, both here and in clearDatabase,
                    // once the query is done.
                    sqLiteDatabase.close();

                }
                break;
        }
    }

    /**
     * Unregisters MyReceiver, cancels any evaluation still running so no callback reaches this
     * screen after it closes, and sends the end report.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        AppManager.getAppManager().finishActivity(this);
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        SpeechManager.getInstance().cancelEvaluating();
        reportEnd();
    }

    /**
     * 数据工具,来自数据库
     */
    private void loadDataFromDatabase(String[] strings) {
        // Fills bookSingle_get, cid and the page arrays. The plain book table wins; a DIY book is
        // copied into a BookSingle_Get so later code uses one type. If neither table has the book,
        // only a toast is shown and the arrays stay unset.
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper.BookHasQueryDataByWhere(strings).size() > 0) {
            bookSingle_get = (BookSingle_Get) dbHelper.BookHasQueryDataByWhere(strings).get(0);
            cid = bookSingle_get.getCid();
            // Fields are "|"-separated lists, escaped because split takes a regex: "a.jpg|b.jpg"
            // gives two pages. The three lists must have matching lengths, since one index reads
            // all of them.
            images = bookSingle_get.getImages().split("\\|");
            audios = bookSingle_get.getAudios().split("\\|");
            texts = bookSingle_get.getTexts().split("\\|");
        } else if (dbHelper.bookDiySingleQueryDataByWhereBookId(strings).size() > 0) {
            // For a DIY book the audios come from getDiy_audio, the learner's uploaded recordings,
            // rather than from a sample audio field.
            BookDiySingle_Get bookDiySingle_get = (BookDiySingle_Get) dbHelper.bookDiySingleQueryDataByWhereBookId(strings).get(0);
            bookSingle_get = new BookSingle_Get();
            bookSingle_get.setBookid(bookDiySingle_get.getBookid());
            bookSingle_get.setCid(bookDiySingle_get.getCid());
            bookSingle_get.setAudios(bookDiySingle_get.getDiy_audio());//不一样
            bookSingle_get.setImages(bookDiySingle_get.getImages());
            bookSingle_get.setPic(bookDiySingle_get.getPic());
            bookSingle_get.setTexts(bookDiySingle_get.getTexts());
            bookSingle_get.setTitle(bookDiySingle_get.getTitle());
            bookSingle_get.setUpdated_at(bookDiySingle_get.getUpdated_at());

            cid = bookSingle_get.getCid();
            images = bookSingle_get.getImages().split("\\|");
            audios = bookSingle_get.getAudios().split("\\|");
            texts = bookSingle_get.getTexts().split("\\|");
        } else {
            // Shows a toast when neither table has the book.
            Toast.makeText(this, "本地数据没有下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加数字
     */
    private void addRoundNumber() {
        // Builds one strip entry per page: a ripple container holding an icon shown when
        // unrecorded and a number view shown when recorded. Tapping either jumps to that page, and
        // the upload button starts disabled.
        for (int i = 0; i < tips.length; i++) {


            //实例化一个TextView
            TextView roundNumber = new TextView(this);
            roundNumber.setClickable(true);
            // 居中
            roundNumber.setGravity(Gravity.CENTER);

            ImageView imageView=new ImageView(this);
            imageView.setClickable(true);
            imageView.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.mk_s));
            imageView.setBackgroundResource(R.drawable.shape_cicle_img_bg);
            // 留边
            imageView.setPadding(CommonUtils.dip2px(this, 5), CommonUtils.dip2px(this, 5), CommonUtils.dip2px(this, 5), CommonUtils.dip2px(this, 5));
            // Icon and number share one centred layout of the same size, so
            // setImageRecordBackground can swap them in place by visibility alone.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtils.getDimensionInt(this,R.dimen.word_card_circle_number),
                    CommonUtils.getDimensionInt(this,R.dimen.word_card_circle_number));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            roundNumber.setLayoutParams(params);
            imageView.setLayoutParams(params);

            tips[i] = roundNumber;
            imageViewTips[i] = imageView;

            // The "no" tag tells setImageBackground that this container's ripple is not running.
            RippleBackground relativeLayout = (RippleBackground) LayoutInflater.from(this).inflate(R.layout.item_ripplebackground,null);
            relativeLayout.setTag("no");
            // Ids start at 1 because RIGHT_OF needs a valid, non-zero anchor id; page i gets id i
            // + 1.
            relativeLayout.setId(i + 1);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(CommonUtils.getDimensionInt(this,R.dimen.word_card_circle_contain),
                    CommonUtils.getDimensionInt(this,R.dimen.word_card_circle_contain));
            // 第一个
            if (i == 0) {
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Each container is placed right of the group child at i - 1, so the group must
                // hold only these containers, added in page order.
                params2.addRule(RelativeLayout.RIGHT_OF,group.getChildAt(i-1).getId());
            }
            relativeLayout.setLayoutParams(params2);
            containTips[i] = relativeLayout;
            // finalI pins the page number each listener jumps to; index itself keeps changing.
            final int finalI = i;
            roundNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A jump is refused while audio is busy, but the playback wave is still hidden
                    // below either way.
                    if (!isAudioState) {
                        if (isTheEnd) {
                            containEnd.setVisibility(View.INVISIBLE);
                            containWorld.setVisibility(View.VISIBLE);
                            isTheEnd = !isTheEnd;// Back
                        }
                        index=finalI;
                        setHorizontalScrollViewSmooth();
                        isAudioState = true;
                        showTestImageContext(index, "Remind");
                    }
                    if (soundWave.getVisibility() == View.VISIBLE) {
                        soundWave.clearAnimation();
                        soundWave.setVisibility(View.INVISIBLE);
                    }

                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAudioState) {
                        if (isTheEnd) {
                            containEnd.setVisibility(View.INVISIBLE);
                            containWorld.setVisibility(View.VISIBLE);
                            isTheEnd = !isTheEnd;// Back
                        }
                        index=finalI;
                        setHorizontalScrollViewSmooth();
                        isAudioState = true;
                        showTestImageContext(index, "Remind");
                    }
                    if (soundWave.getVisibility() == View.VISIBLE) {
                        soundWave.clearAnimation();
                        soundWave.setVisibility(View.INVISIBLE);
                    }
                }
            });
            relativeLayout.addView(imageView);
            relativeLayout.addView(roundNumber);
            group.addView(relativeLayout);
        }
        /**
         * 上传按钮
         */
        roundUpLoad.setOnClickListener(new View.OnClickListener() {
            // Disables the button before upLoad so repeated taps cannot start a second upload;
            // every failure path in upLoad enables it again.
            @Override
            public void onClick(View v) {
                Log.i(TAG, "roundUpLoad_click");
                if (!isAudioState) {
                    roundUpLoad.setClickable(false);
                        upLoad();
                }
            }
        });
        // Starts disabled with the inactive icon until setIsCanUp finds a record for every page.
        roundUpLoad.setClickable(false);
        roundUpLoad.setImageDrawable(ContextCompat.getDrawable(WordCardActivity.this,R.mipmap.btn_put_n));
    }
    /**
     * sample示范
     * @param index
     */
    private void readTest(int index) {
        // Plays the current page's sample with key TAG+"readTest", which MyReceiver ignores, so a
        // tap on the card only listens and never starts an evaluation.
        Intent intent = new Intent(this, MusicService.class);
        String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
        Log.i(TAG, "Path:" + path);

        Bundle bundle = new Bundle();
        String filename = audios[index].substring(audios[index].lastIndexOf("/") + 1);
        bundle.putString("url", path + filename);
        bundle.putString("key", TAG + "readTest");
        bundle.putInt("type", 2);
        bundle.putInt("state", 1);// 播放1；暂停2
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * 点击不仅仅要试听还需要多的一些动画
     * @param index
     * @param tag
     */
    private void showTestImageContext(int index,final String tag) {
        // Draws the given page and plays its sample after the fade-in. A negative index does
        // nothing. With tag "Remind" the end of the sample makes MyReceiver start an evaluation,
        // which is how every page turn leads into recording.
        if (index >= 0) {
            // Streaks are per page: turning the page resets both the low-score and error counts.
            lowPass=0;
            errCount=0;//这里适合清零
            Log.d(TAG, "异常出现了-3--给予50分--0-errCount:" + errCode);
            setImageBackground(index);//通过index选中对应用数字做的索引
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_wordcard_in);//淡入动画
            final int finalIndexTem = index;
            final String finalTagTem = tag;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // Any current playback is paused as the fade starts so two recordings never
                    // play at once.
                    Intent intent = new Intent(WordCardActivity.this, MusicService.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("type",2);
                    bundle.putInt("state",2);
                    intent.putExtras(bundle);
                    startService(intent);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i(TAG, "onAnimationEnd");

                    // The sample starts only after the fade ends, and it uses the index captured
                    // when the page was chosen.
                    Intent intent = new Intent(WordCardActivity.this, MusicService.class);
                    String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
                    Log.i(TAG, "Path:" + path);
                    Bundle bundle = new Bundle();
                    String filename = audios[finalIndexTem].substring(audios[finalIndexTem].lastIndexOf("/") + 1);
                    bundle.putString("url", path + filename);

                    bundle.putString("key", TAG + finalTagTem);
                    bundle.putInt("type", 2);
                    bundle.putInt("state", 1);// 播放1；暂停2
                    intent.putExtras(bundle);
                    startService(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // One animation object drives both image and text, so its listener, and with it the
            // sample playback, is tied to this single instance.
            imageCard.startAnimation(animation);
            engLishTest.startAnimation(animation);

            CommonUtils.getInstance().setTextFontSize(this, engLishTest, texts[index]);
            engLishTest.setText(texts[index]);
            // The replay icon is picked per page: card_pause when recorded, btn_sound_n otherwise.
            if (isRecorded[index]) {
                imagReStart.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.card_pause));
            } else {
                imagReStart.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.btn_sound_n));
            }
            ImageUtils.getInstance().displayImage(1, CommonUtils.getInstance().upYunPath(images[index]), imageCard);
        }

    }

    /**
     * 选中项显示波纹动画，其余停止
     */
    private void setImageBackground(int selectItems) {
        // Runs the ripple only on the selected page. The "yes"/"no" tag records which containers
        // are rippling, so stopRippleAnimation is only called on one that was started.
        for(int i=0;i<audios.length;i++){
            if (i == selectItems) {
                containTips[i].startRippleAnimation();
                containTips[i].setTag("yes");
            }else{
                if(containTips[i].getTag()!=null&&containTips[i].getTag().toString().equals("yes")){
                    containTips[i].stopRippleAnimation();
                    containTips[i].setTag("no");
                }
            }
        }
    }

    /**
     * 显示已录制页的分数
     */
    private void setImageRecordBackground(int recordItem) {
            // Shows the page's score in place of its icon and sets the replay control to
            // card_pause; onResume also calls this for every saved page.
            imageViewTips[recordItem].setVisibility(View.INVISIBLE);
            tips[recordItem].setVisibility(View.VISIBLE);
            tips[recordItem].setBackgroundResource(R.drawable.shape_card_text_number_round_on);
            imagReStart.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.card_pause));
    }
    /**
     * 显示未录制页的图标
     */
    private void setImageUnRecordBackground(int recordItem) {

        // Reverses setImageRecordBackground for one page; the score text is left as is, only
        // hidden.
        tips[recordItem].setVisibility(View.INVISIBLE);
        imageViewTips[recordItem].setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否能上传
     */
    private void setIsCanUp() {
        // Enables upload only when the number of saved rows for this user and book equals the page
        // count and is not 0. With 5 pages, 4 rows keep it disabled and 5 enable it and start the
        // hint.
        DBHelper dbHelper=DBHelper.getInstance();
        ArrayList<BookAudio> bookAudios = dbHelper.bookAudioQueryDataByWhere(MyApplication.basicInfos.getUid(),bookid);
        int size=bookAudios.size();
        Log.i(TAG, "size:"+size);
        if(size!=0&&size==audios.length){
            //每页都已录制，可以上传
            roundUpLoad.setClickable(true);
            roundUpLoad.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.btn_put_l));
            uploadingHintAnim.setVisibility(View.VISIBLE);
            // The hint moves 50 px down over 1000 ms and back, repeating without end until the
            // else branch clears it.
            TranslateAnimation alphaAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0
                    ,Animation.ABSOLUTE,0,Animation.ABSOLUTE,50);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            uploadingHintAnim.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }else{
            uploadingHintAnim.clearAnimation();
            uploadingHintAnim.setVisibility(View.INVISIBLE);
            roundUpLoad.setClickable(false);
            roundUpLoad.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.btn_put_n));
        }
    }

    /**
     * 上传录音文件，再把结果提交到服务器
     */
    private void upLoad() {
        // Uploads one saved recording per page with UpYunUpLoadTask, then posts the scores and the
        // uploaded paths to "/v1/book/diy". On success it saves a DIY copy, opens
        // NewResultActivity, deletes this book's saved records and closes the screen.
        final String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
        fileNames = new String[audios.length];
        DBHelper dbHelper=DBHelper.getInstance();
        final ArrayList<BookAudio> bookAudios = dbHelper.bookAudioQueryDataByWhere(MyApplication.basicInfos.getUid(),bookid);
        if(bookAudios.size()==0){
            Log.i(TAG, "没有数据");
        }else{
            // Takes one row per page in query order; the button is only enabled once the row count
            // equals audios.length, so get(i) stays in range.
            for(int i=0;i<audios.length;i++){
                BookAudio bookAudio = bookAudios.get(i);
                fileNames[i] = bookAudio.getAudioName();
                Log.i(TAG, "audioNameIndex:"+bookAudio.getAudioName());
            }
            final CustomWaitingDialogs waitingDialog = CustomWaitingDialogs.createDialog(this);
            waitingDialog.show();
            // Gets the cache folder, the saved file names and the book's audio list; the callback
            // below reports success and failure lists.
            new UpYunUpLoadTask(path, fileNames, audios, new UploadCompleteCallBack() {
                @Override
                public void onResult(List<Map<String, String>> successInfo, List<Map<String, String>> failInfo) {
                    // The upload counts only when every page succeeded; a partial result goes to
                    // the failure branch and nothing is posted.
                    if (successInfo != null && successInfo.size() > 0 && successInfo.size() == audios.length) {
                        //构造新的"|"分隔符对象
                        DBHelper dbHelper=DBHelper.getInstance();
                        final ArrayList<BookAudio> bookAudios = dbHelper.bookAudioQueryDataByWhere(MyApplication.basicInfos.getUid(),bookid);
                        final int seize=bookAudios.size();
                        float scores=0;
                        String diy_scores="";
                        String diy_audios="";

                        String audiosTemUp[]=new String[seize];
                        String scoresTemUp[]=new String[seize];
                        // Sums the stored scores, which are score / 20, and places each uploaded
                        // path and score by page number so the joined lists come out in page
                        // order.
                        for(int i = 0; i < seize; ++i) {
                            final BookAudio bookAudio = bookAudios.get(i);
                            scores=scores+ Float.parseFloat(bookAudio.getScore());

                            final String suceessInfoStr = successInfo.get(i).get("path").toString();
                            // Page number comes from the uploaded path:
                            // ".../audiorecord_..._2.mp3" gives "2.mp3" after the last "_", and
                            // dropping the last 4 characters leaves "2". Paths containing "files"
                            // are not placed.
                            if(!suceessInfoStr.contains("files")){
                                //路径末尾"_"后面是页码
                                String ss1 = suceessInfoStr.substring(suceessInfoStr.lastIndexOf("_") + 1);
                                String ss2 = ss1.substring(0, ss1.length() - 4);
                                int ss3 = Integer.parseInt(ss2);
                                audiosTemUp[ss3] = suceessInfoStr;
                            }
                            // Scores are placed by the record's own page, not by loop order.
                            scoresTemUp[bookAudio.getCurrentPage()]=bookAudio.getScore();
                        }

                        // Any page with no stored score gets that slot's file name in its place.
                        for(int i=0;i<seize;i++){
                            if(TextUtils.isEmpty(scoresTemUp[i])){
                                scoresTemUp[i]=fileNames[i];
                            }
                        }
                        // Joins with "|" in page order, the same separator loadDataFromDatabase
                        // splits on: scores "3.5","4.0" become "3.5|4.0|" before the trailing "|"
                        // is cut.
                        for(int i=0;i<seize;i++){
                            diy_scores=diy_scores+scoresTemUp[i]+"|";
                            diy_audios=diy_audios+audiosTemUp[i]+"|";
                        }
                        // Removes the one trailing "|" added by the loop.
                        diy_scores=diy_scores.substring(0,diy_scores.length()-1);
                        diy_audios=diy_audios.substring(0,diy_audios.length()-1);
                        RequestParams params = new RequestParams();
                        params.put("bookid", bookSingle_get.getBookid());
                        params.put("cid", bookSingle_get.getCid());
                        // Example with 3 pages stored as 3.5, 4.0 and 2.5: the sum is 10.0, so
                        // scoresTem = 20 * 10 / 3 = 66.66…, starsTem = (int)(3.33 + 0.5) = 3,
                        // scoresUp = "6666" (the score times 100, truncated) and finalScores =
                        // 66.66.
                        final double scoresTem=20*scores/audios.length;
                        final int starsTem=(int)(scores/audios.length+0.5);
                          final String scoresUp=""+(int)(100*scoresTem);
                        final double finalScores = (int)(100*scoresTem)*1.0/100;
                        Log.i(TAG,"scoresUp:"+scoresUp);
                        final String diy_audiosF = diy_audios;
                        params.put("scores", scoresUp);
                        params.put("stars", starsTem+"");
                        params.put("diy_audios", diy_audios);
                        params.put("diy_scores", diy_scores);
                        // Every exit path of the response handler dismisses the waiting dialog and
                        // enables the upload button again.
                        HttpUtils.getInstance().serverHttpCallBack(WordCardActivity.this, 0, "/v1/book/diy", params, new HttpCallBack() {
                            @Override
                            public void onHttpCallBack(int httpResult, JSONObject httpData) {
                                // Only a result of 2001 is treated as success; any other value
                                // shows the failure toast.
                                if (httpResult == 2001) {//显示Results
                                    //友盟上传记录
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // Sends the book, title, user and the two-decimal average to
                                    // MobclickAgent as an "upLoadBook" event.
                                    map.put("upLoadBookInfo:", "bookID:"+bookid+"_bookTitle:"+title+"_uid"+ MyApplication.basicInfos.getUid() + "_score:"+String.format("%.2f", finalScores));
                                    MobclickAgent.onEvent(WordCardActivity.this, "upLoadBook", map);
                                    try {
                                        // The response must have "data" with per, rank, stars and
                                        // ubid; a missing field lands in the JSONException branch.
                                        final JSONObject jsonObject = httpData.getJSONObject("data");
                                        BookDiy_Post_Result bookDiy_post_result=new BookDiy_Post_Result();
                                        bookDiy_post_result.setPer(jsonObject.getInt("per"));
                                        bookDiy_post_result.setRank(jsonObject.getInt("rank"));
                                        bookDiy_post_result.setStars(jsonObject.getInt("stars"));
                                        bookDiy_post_result.setUbid(jsonObject.getInt("ubid"));
                                        // Builds a local DIY copy of the book with the uploaded
                                        // audio list, so loadDataFromDatabase can open it later
                                        // from the DIY table.
                                        BookDiySingle_Get bookDiySingle_get=new BookDiySingle_Get();
                                        bookDiySingle_get.setBookid(WordCardActivity.this.bookSingle_get.getBookid());
                                        bookDiySingle_get.setCid(WordCardActivity.this.bookSingle_get.getCid());
                                        bookDiySingle_get.setDiy_audio(diy_audiosF);//这个由提交指定
                                        bookDiySingle_get.setGoods(0);
                                        bookDiySingle_get.setImages(WordCardActivity.this.bookSingle_get.getImages());
                                        bookDiySingle_get.setNickname(MyApplication.basicInfos.getNickname());
                                        bookDiySingle_get.setPic(WordCardActivity.this.bookSingle_get.getPic());
                                        bookDiySingle_get.setRank(bookDiy_post_result.getRank());
                                        bookDiySingle_get.setStars(bookDiy_post_result.getStars()+"");
                                        bookDiySingle_get.setTexts(WordCardActivity.this.bookSingle_get.getTexts());
                                        bookDiySingle_get.setTitle(WordCardActivity.this.bookSingle_get.getTitle());
                                        bookDiySingle_get.setUbid(bookDiy_post_result.getUbid()+"");
                                        bookDiySingle_get.setUid(Integer.parseInt(MyApplication.uid));
                                        bookDiySingle_get.setUpdated_at(WordCardActivity.this.bookSingle_get.getUpdated_at());
                                        DBHelper dbHelper=DBHelper.getInstance();
                                        // Only when the DIY row was saved is "ubid_uid" written to
                                        // SharedPreferencesUtils, as both key and value.
                                        boolean flag=dbHelper.addBookDiySingle(bookDiySingle_get);
                                        if(flag){
                                            String key=bookDiy_post_result.getUbid()+"_"+MyApplication.uid;
                                            SharedPreferencesUtils.getInstance().putString(key,key);
                                            ULog.i(TAG,"UpYunUpLoadTask","key:"+key);
                                        }
                                        //跳转到结果界面
                                        Intent intent = new Intent();
                                        // Passes tag 3, stars, percentile, rank, the two-decimal
                                        // score, bookid and title to NewResultActivity.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tag", 3);
                                        bundle.putInt("star", starsTem);
                                        bundle.putString("per",""+bookDiy_post_result.getPer());
                                        bundle.putString("rank",""+bookDiy_post_result.getRank());
                                        String ss=String.format("%.2f", finalScores);
                                        bundle.putString("score",""+ss);
                                        bundle.putString("bookid", bookid);
                                        bundle.putString("title", title);
                                        intent.putExtras(bundle);
                                        intent.setClass(WordCardActivity.this, NewResultActivity.class);
                                        startActivity(intent);
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                        roundUpLoad.setClickable(true);
                                        // Records are deleted only after a successful post, so a
                                        // failed upload keeps them for another try.
                                        clearDatabase();
                                        finish();
                                    } catch (JSONException e) {

                                        // A malformed response is treated as a failed upload.
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                        roundUpLoad.setClickable(true);
                                        ToastUtils.showToast(R.string.up_failed);
                                        Log.i(TAG, "上传本地服务器解析失败");
                                        e.printStackTrace();
                                    }

                                }else{
                                    // Shows the failure toast for any other result code.
                                    Log.i(TAG, "上传本地服务器失败！");
                                    ToastUtils.showToast(R.string.up_failed);
                                    if (waitingDialog != null && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                    roundUpLoad.setClickable(true);
                                }
                            }
                        });
                    } else {
                        // Reached when no success list came back or it is shorter than the page
                        // count.
                        ToastUtils.showToast(R.string.up_failed);
                        Log.i(TAG, "上传失败！");
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        roundUpLoad.setClickable(true);
                    }
                }
            }).execute();
        }
    }

    /**
     * 清除数据库的数据
     */
    private void clearDatabase() {
        // Deletes all BookAudioMy rows for this user and book; the log shows how many rows went.
        DBHelper dbHelper=DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase=dbHelper.getWrite();
        int log=sqLiteDatabase.delete("BookAudioMy"," uid=? and bookid=? ",new String[]{String.valueOf(MyApplication.basicInfos.getUid()),bookid});
        Log.i(TAG, "log:"+log);
        sqLiteDatabase.close();
    }
    //##############################################录音部分功能-开头##############################################
    /**
     * 语音
     *
     * @param v
     */
    public void audioAnim(View v) {
        // Microphone tap handler; its public (View) signature fits a layout onClick attribute.
        // Double taps are dropped, clickXunFei starts or stops evaluation, and any playback wave
        // is hidden.
        Log.i(TAG, "click");
        if (CommonUtils.isFastDoubleClick()) {
            Log.i(TAG, "太快了");
            return;
        }
        clickXunFei();
        //停止波形图的运动----大波形图
        if (soundWave != null) {
            soundWave.clearAnimation();
            soundWave.setVisibility(View.INVISIBLE);
        }
    }
    private void clickXunFei() {
        // Toggles on isVoiceTesting. Starting pauses playback, shows a prompt for 1 s, animates
        // the microphone and waits 1000 ms on a worker thread before startVoiceTest on the UI
        // thread. Stopping resets the UI and calls stopEvaluating; the waiting dialog stays until
        // a speech callback closes it.
        if (!isVoiceTesting) {//开始评测
            Intent intent = new Intent(this, MusicService.class);
            Bundle bundle=new Bundle();
            bundle.putInt("type",2);
            bundle.putInt("state",2);
            intent.putExtras(bundle);
            startService(intent);
            Log.i(TAG, "开始评测");
            final CustomDialogRecordingRemind.Builder builder = new CustomDialogRecordingRemind.Builder(WordCardActivity.this);
            final CustomDialogRecordingRemind customDialogRecordingRemind = builder.create();
            customDialogRecordingRemind.show();
            // A Timer dismisses the prompt after 1000 ms whether or not recording has begun.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (customDialogRecordingRemind != null) {
                        customDialogRecordingRemind.dismiss();
                        Log.i(TAG, "dismess");
                    }
                }
            }, 1000L);
            //评测文本
            evaText = texts[index];
            //播放音效
            SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_voicesearchon);
            imageMacIng.startAnimation(micAnimIn);
            // The area is made non-clickable here; onEndOfSpeech, onError and the stop branch make
            // it clickable again.
            containContext.setClickable(false);
            //线程--延时后开启评测
            new Thread(new Runnable() {
                // Delay before evaluating, matching the 1000 ms prompt, so the start sound and
                // animation finish first.
                long UI_Lenth = 1000;

                @Override
                public void run() {
                    try {
                        Thread.sleep(UI_Lenth);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // State flags and the engine start go back on the UI thread because the same
                    // fields and views are used by the touch listeners and the speech callbacks.
                    WordCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                isAudioState = true;
                                imgMicShowOrHint.setVisibility(View.INVISIBLE);

                                isVoiceTesting = true;
                                // Passes the text saved when the tap was handled and a timeout of
                                // 1 to startVoiceTest.
                                startVoiceTest(evaText,1);
                        }
                    });
                }
            }).start();

        } else {//停止评测
            // Stopping releases isAudioState at once; the score or error then arrives through
            // mSpeechListener.
            Log.i(TAG, "停止评测");
            isAudioState = false;
            imageMacIng.startAnimation(micAnimOut);
            containContext.setClickable(true);
            imgMicShowOrHint.setVisibility(View.VISIBLE);
            if (customWaitingDialog == null) {
                customWaitingDialog = CustomWaitingDialogs.createDialog(WordCardActivity.this);
            }
            customWaitingDialog.show();
            isVoiceTesting = false;
            // 语音停止录制并且识别
            SpeechManager.getInstance().stopEvaluating();
        }
    }
    //##############################################录音部分功能-结尾##############################################

    /**
     * 检查录音权限，没有则提示并关闭界面
     */
    private boolean isPermissionDialog() {
        // Returns true when recording permission is present. Otherwise it returns false and shows
        // a dialog whose button closes the screen, so no evaluation starts without permission.
        if(!PermissionUtils.isHasPermission()){
            final CustomDialogPermission.Builder builder=new CustomDialogPermission.Builder(this);
            builder.setTile(R.string.dlg_tishi);
            builder.setMessage(R.string.open_permissions);
            builder.setPositiveListener(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Restarts the exercise from the end screen: shows the card again and plays page 0 with tag
     * "Remind", which leads into an evaluation as any page turn does.
     */
    public void endAgain(View view){
        containEnd.setVisibility(View.INVISIBLE);
        containWorld.setVisibility(View.VISIBLE);
        index=0;
        showTestImageContext(index, "Remind");
    }

    /**
     * 显示得分提示动画
     * @param score
     */
    private void setTextScoreRemindAnim(String score) {
        // Runs two scale animations in a row on the hint: 0 to 1.4 over 1 s, then, from the
        // first's end listener, 2.4 to 0 over 1 s, after which the hint is hidden. New animations
        // are made each call, so a new score restarts the sequence.
        textScoreRemind.setText("+"+score);
        this.scaleAnimationIn =new ScaleAnimation(0,1.4f,0,1.4f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        this.scaleAnimationIn.setDuration(1000);
        this.scaleAnimationOut=new ScaleAnimation(2.4f,0,2.4f,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        this.scaleAnimationOut.setDuration(1000);
        scaleAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The grow animation is cleared before the shrink starts so the two never run on
                // the view together.
                textScoreRemind.clearAnimation();
                textScoreRemind.setAnimation(scaleAnimationOut);
                textScoreRemind.startAnimation(scaleAnimationOut);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cancelling and clearing the shrink animation before hiding keeps it from
                // applying to the hint's next show.
                textScoreRemind.clearAnimation();
                scaleAnimationOut.cancel();//消除影响
                textScoreRemind.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The hint is made visible first, since the previous run left it INVISIBLE.
        textScoreRemind.setVisibility(View.VISIBLE);
        textScoreRemind.clearAnimation();
        textScoreRemind.setAnimation(scaleAnimationIn);
        textScoreRemind.startAnimation(scaleAnimationIn);
    }

    /**
     * Keeps the current page's strip entry in view by scrolling one container width: forward when
     * index is 6 or more, back when index is 3 or less and the book has at least 8 pages. Index 4
     * or 5 does not scroll.
     */
    @TargetApi(23)
    private void setHorizontalScrollViewSmooth() {
        Log.i(TAG, "horizontalScrollViewindex"+index);
        if(index>=6){
            horizontalScrollView.smoothScrollBy(CommonUtils.getDimensionInt(WordCardActivity.this,R.dimen.word_card_circle_contain),0);
            Log.i(TAG, "horizontalScrollViewindex");
        }
        if(index<=3&&audios.length>=8){
            horizontalScrollView.smoothScrollBy(-CommonUtils.getDimensionInt(WordCardActivity.this,R.dimen.word_card_circle_contain),0);
        }
    }

    /**
     * sign for uniq
     */
    private String uniq_sign;
    /**
     * 上报开始学习
     */
    private void reportStart() {
        // Reports the start of study for this book with cid, content type 3, play mode 1 and a
        // fresh uniq_sign; only success is logged.
        RequestParams requestParams = new RequestParams();
        requestParams.put("cid", cid);
        // uniq_sign is the MD5 of the current time plus a random value from 1000 up to 10000, so
        // each start report gets its own value, which reportEnd reuses.
        uniq_sign = CommonUtils.string2Md5(""+(System.currentTimeMillis() + Math.random() * 9000+1000));
        requestParams.put("uniq_sign", uniq_sign);
        requestParams.put("content_type", 3);
        requestParams.put("content_id", bookSingle_get.getBookid());
        requestParams.put("play_mode",1);
        HttpUtils.getInstance().serverHttpCallBack(WordCardActivity.this, 0, "/v1/report/log/start", requestParams, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject jsonObject) {
                if (result == 2001) {
                    ULog.i(TAG,"reportStart","success");
                }
            }
        });
    }
    /**
     * Sends the same fields as reportStart, including the last uniq_sign, so the end report
     * matches the start it closes.
     */
    private void reportEnd() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("cid", cid);
        requestParams.put("uniq_sign", uniq_sign);
        requestParams.put("content_type", 3);
        requestParams.put("content_id", bookSingle_get.getBookid());
        requestParams.put("play_mode",1);
        HttpUtils.getInstance().serverHttpCallBack(WordCardActivity.this, 0, "/v1/report/log/end", requestParams, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject jsonObject) {
                if (result == 2001) {
                    ULog.i(TAG,"reportStart","success");
                }
            }
        });
    }

    /**
     * Reacts to playback completion broadcasts by key: "Remind" playback starts an evaluation,
     * "My" playback hides the wave. Broadcasts with other keys or no extras are ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent != null) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    String key = extras.getString("key");
                    String progress = extras.getString("progress");
                    if(key != null && progress != null) {
                        // A completed sample starts evaluation only when permission is present;
                        // otherwise isPermissionDialog shows its dialog and the screen is closed.
                        if(key.equals(TAG + "Remind") && progress.equals("cn.galvetor.parent.music.MUSIC_COMPLETE")) {
                            Log.i(TAG, "广播接收到了，准备启动测试");
                            if(!isPermissionDialog()){
                                return;
                            }
                            clickXunFei();
                        }
                        Log.i(TAG, "MyReceiver-key:" + key + "progress" + progress);
                        // When the learner's own recording finishes, the wave started in onClick
                        // is stopped and hidden.
                        if(key.equals(TAG + "My") && progress.equals("cn.galvetor.parent.music.MUSIC_COMPLETE")) {
                            Log.i(TAG, "广播接收到了，我的音频监听结束");
                            soundWave.clearAnimation();
                            soundWave.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }
}
