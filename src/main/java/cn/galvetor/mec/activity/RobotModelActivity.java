/*
 * Runs a narrated robot screen that presents server-supplied learning items one at a time,
 * speaking each step with a speech synthesizer while mouth and eyelid frame animations play.
 * onCreate starts two requests, one for the welcome script and item list and one for idle phrases,
 * and one second later starts the entrance animation. Several listeners' onCompleted methods wait
 * one second on a background thread and post the next step to the UI thread, so the welcome, book
 * drop, sign-in or first item, and item titles form a chain driven by speech completion.
 * currentPosition, robotModelBean and clickAble are shared by all listeners and handlers, and
 * MyReceiver reports download progress for the current item.
 */
package cn.galvetor.mec.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.RobotModelBean;
import cn.galvetor.mec.bean.RobotModelBean_Item;
import cn.galvetor.mec.customspace.view.RoundProgressBar;
import cn.galvetor.mec.dialog.CustomBuyDialog;
import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;
import cn.galvetor.mec.interfaces.ImageLoadingCompleteInterface;
import cn.galvetor.mec.interfaces.InterfaceDownComplete;
import cn.galvetor.mec.interfaces.InterfaceUnlock;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.DateTimeUtil;
import cn.galvetor.mec.utils.ImageUtils;
import cn.galvetor.mec.utils.JsonUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity may be started with an int extra "isUpdate", which it hands back unchanged in the
 * result Intent when it closes through back() or after the last item. The public handlers back,
 * body, btnOk, btnNext and btnCheck take a View, the signature Android requires for onClick
 * handlers declared in a layout, and none of them is called from inside this class.
 */
public class RobotModelActivity extends Activity {

    protected static final String TAG = "RobotModelActivity";
    /**
     * Screen size in pixels, read once in onCreate. start() and BezierEvaluator build the robot's
     * entrance path from both values, and the book drop in nSynListener uses the height.
     */
    private int mWidthPixels;
    private int mHeightPixels;
    private ImageView backImg;

    private RelativeLayout bookImg;
    private ImageView mouthImg;
    private ImageView eyeImg;
    private ImageView eyelid;

    private ImageView bodyImg;
    private ImageView handLeftImg;
    private ImageView handRightImg;

    private ImageView btnNext;
    private ImageView btnCheck;

    private RelativeLayout bgImg;
    private RelativeLayout bgBody;

    private RelativeLayout center_content_parent;
    private ImageView center_content;

    private ImageView imageUpdate;

    private RelativeLayout plusAnim;

    private ValueAnimator mValueAnimator;
    private SpeechSynthesizer mTts;

    /**
     * Mouth frame animation last stored by backSynListener, mSynListener or nSynListener. The
     * other listeners declare their own field with this name, so the stop() call in btnOk acts on
     * a drawable saved by one of these three listeners.
     */
    AnimationDrawable animationDrawable;

    private ImageView starImg;

    /**
     * 机器人配置模型
     **/
    private RobotModelBean robotModelBean;
    /**
     * 项目模型
     **/
    private List<RobotModelBean_Item> robotModelBean_items;

    /**
     * Index into robotModelBean's item list. btnNext increments it before checking bounds, so
     * after the last item it equals the list size, and nextSynListener then closes the activity
     * instead of reading an item.
     */
    private int currentPosition = 0;
    /**
     * 是否跳转到其他界面
     **/
    private int isjump = 0;
    private RoundProgressBar roundProgressBar;
    /**
     * 页面是刷新
     **/
    private int isUpdate;
    private List<Map<String, Object>> mData;
    private MyReceiver receiver;
    /**
     * Idle phrases from getRobotString, split on commas. The array stays null until that request
     * returns result 2001, and body() ignores taps while it is null.
     */
    String[] robotList = null;
    /**
     * 是否可以点击
     **/
    private boolean clickAble = false;
    // The welcome is spoken when the model arrives, if it was due before.
    private boolean welcomeDue;

    /**
     * The steps run in a fixed order: the layout must be set before findViewById binds views, and
     * the synthesizer must exist before any request callback tries to speak. Both HTTP requests
     * are asynchronous, so when start()'s timed chain reaches the welcome, robotModelBean may
     * still be null; the welcomeDue flag handles that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_robot_main);

        // The reported display size drives all entrance geometry. For example, a 1080 by 1920
        // display makes start() move the robot from (1080, 1920) to (54, 640) through the control
        // point (1140, 660).
        mWidthPixels = getResources().getDisplayMetrics().widthPixels;
        mHeightPixels = getResources().getDisplayMetrics().heightPixels;
        Log.i(TAG, "width:" + mWidthPixels + "   height:" + mHeightPixels);

        //语音合成器的创建
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        // These parameters are set once on the single synthesizer, so they apply to every
        // startSpeaking call in this class.
        mTts.setParameter("voice_name", "vinn");
        //语速
        mTts.setParameter("speed", "50");
        //音量
        mTts.setParameter("volume", "80");
        //云端
        mTts.setParameter("engine_type", "cloud");

        // -1 is used when the caller supplied no extra. The value is never read here; it is only
        // passed back through setResult.
        isUpdate = getIntent().getIntExtra("isUpdate", -1);
        findViewById();

        // getResouse fills robotModelBean, which the welcome, titles, buttons and receiver all
        // depend on. getRobotString fills robotList for body(). Neither call blocks, so the two
        // responses can arrive in either order.
        getResouse();
        getRobotString();

        // Waits one second on a background thread, then runs start() on the UI thread, because
        // view animations must be started there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
            }
        }).start();

        mData = new ArrayList<Map<String, Object>>();


        //注册广播
        receiver = new MyReceiver();
        // Download progress broadcasts with this action are delivered to MyReceiver. The receiver
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        registerReceiver(receiver, filter);

    }


    /**
     * Binds every view field once. This private method has the same name as
     * Activity.findViewById(int) but takes no argument, so each call inside it resolves to the
     * platform method with the int id.
     */
    private void findViewById() {
        backImg = (ImageView) findViewById(R.id.back_img);
        bookImg = (RelativeLayout) findViewById(R.id.book_img);
        mouthImg = (ImageView) findViewById(R.id.mouth);
        eyeImg = (ImageView) findViewById(R.id.eye);
        eyelid = (ImageView) findViewById(R.id.eyelid);
        bodyImg = (ImageView) findViewById(R.id.body_body);
        handLeftImg = (ImageView) findViewById(R.id.hand_left);
        handRightImg = (ImageView) findViewById(R.id.hand_right);
        btnNext = (ImageView) findViewById(R.id.btn_next);
        btnCheck = (ImageView) findViewById(R.id.btn_check);
        bgImg = (RelativeLayout) findViewById(R.id.bg_img);
        bgBody = (RelativeLayout) findViewById(R.id.bg_body);
        starImg = (ImageView) findViewById(R.id.star_image);
        center_content = (ImageView) findViewById(R.id.center_content);
        center_content_parent = (RelativeLayout) findViewById(R.id.center_content_parent);
        plusAnim = (RelativeLayout) findViewById(R.id.plus_anim);
        imageUpdate = (ImageView) findViewById(R.id.imageUpdate);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    /**
     * Unregisters the download receiver that onCreate registered, then stops the synthesizer and
     * releases it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mTts != null) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * isjump is set to 1 only by btnOk when it opens a content screen. Returning from that screen
     * therefore speaks cancel_recommend through backSynListener and resets the flag, while the
     * first resume speaks nothing here. resumeSpeaking then continues any speech that onPause
     * paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isjump == 1) {
            mTts.startSpeaking(robotModelBean.getCancel_recommend(), backSynListener);
            clickAble = false;
            isjump = 0;
        }
        if (mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    /**
     * Pausing here pairs with resumeSpeaking in onResume, so narration stops while the activity is
     * not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener backSynListener = new SynthesizerListener() {
        // Every listener in this class starts speech the same way. It swaps in the mouth and
        // eyelid frame lists and starts both. The mouth drawable is stored so onCompleted can stop
        // it. The eyelid drawable is not stored anywhere, and nothing in this class stops it.
        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        // Ends an idle phrase from body() or the cancel_recommend line from onResume. It stops the
        // mouth, shows the resting mouth image and sets clickAble so body() accepts the next tap.
        // No further speech follows from this listener.
        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            mouthImg.setImageResource(R.mipmap.mouth1);
            clickAble = true;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        // Runs after the first part of the welcome. It waits one second, then speaks the second
        // part with nSynListener. Element 1 of the split is read, so the welcome text must contain
        // an "@@" separator. For example, "Hi@@Ready?" speaks "Hi" from start() and "Ready?" from
        // here. body() accepts taps only during the one-second pause.
        @Override
        public void onCompleted(SpeechError error) {

            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String[] temp = robotModelBean.getWelcome().split("@@");
                            mTts.startSpeaking(temp[1], nSynListener);
                            clickAble = false;
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onEvent(int eventType, int arg1, int agr2, Bundle obj) {
        }
    };
    /**
     * 合成回调监听。
     */
    private SynthesizerListener nSynListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        // Runs after the second part of the welcome. It waits one second and drops the book panel.
        // One second later it branches on the stored sign-in time. The sign-in path shows the star
        // and the check button and speaks the reward. The content path shows the current item and
        // speaks its title.
        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // translationY keyframes: the panel starts one screen height above,
                            // passes through the height minus the panel's measured height, and
                            // settles near 0 over 1300 ms. For example, a 1920 px screen and a 400
                            // px panel give -1920, 1520, then 0.001. The measured height is read
                            // when the animator is built.
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bookImg, "translationY", -mHeightPixels, mHeightPixels - bookImg.getMeasuredHeight(), 0.001f);
                            animator2.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    Log.i(TAG, "onAnimationStart");
                                    // The panel becomes visible when the drop starts. The end
                                    // callback sets it again so it stays visible after the
                                    // animation.
                                    bookImg.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Log.i(TAG, "onAnimationEnd");
                                    bookImg.setVisibility(View.VISIBLE);
                                }
                            });
                            animator2.setDuration(1300);
                            animator2.start();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When DateTimeUtil.isTheSameTime returns false for
                                            // the sign-in time in MyApplication.basicInfos, the
                                            // sign-in path is taken. A successful btnCheck
                                            // overwrites that time with the current time.
                                            if (!DateTimeUtil.isTheSameTime(MyApplication.basicInfos.getSignIn())) {
                                                // The scale keyframes 0, 1, 0.9 make the star grow,
                                                // overshoot and settle at 90 percent. The same
                                                // pattern is used for every pop-in in this class
                                                // except the plus panel in btnCheck.
                                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(starImg, "scaleX", 0f, 1f, 0.9f);
                                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(starImg, "scaleY", 0f, 1f, 0.9f);

                                                animator1.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        starImg.setVisibility(View.VISIBLE);
                                                        // The star and the centre content share the middle
                                                        // slot. Whenever one is shown, the listeners hide
                                                        // the other, both at the start and at the end of the
                                                        // animation.
                                                        center_content_parent.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        starImg.setVisibility(View.VISIBLE);
                                                        center_content_parent.setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                                animator2.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        starImg.setVisibility(View.VISIBLE);
                                                        center_content_parent.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        starImg.setVisibility(View.VISIBLE);
                                                        center_content_parent.setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                                AnimatorSet animSet1 = new AnimatorSet();
                                                animSet1.play(animator1).with(animator2);
                                                // The set's duration overrides each child's
                                                // duration, so both axes scale together over 1000
                                                // ms.
                                                animSet1.setDuration(1000);
                                                animSet1.start();

                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Once the star has popped in, its image is replaced
                                                                // with the star frame list and started. The cast
                                                                // requires anim_robot_star to be an animation-list
                                                                // drawable.
                                                                starImg.setImageResource(R.drawable.anim_robot_star);
                                                                final AnimationDrawable starAnim = (AnimationDrawable) starImg.getDrawable();
                                                                starAnim.start();


                                                                // On this path the check button takes the place of
                                                                // the next button. A tap on it continues the chain
                                                                // through btnCheck and StarSynListener.
                                                                ObjectAnimator animator3 = ObjectAnimator.ofFloat(btnCheck, "scaleX", 0f, 1f, 0.9f);
                                                                ObjectAnimator animator4 = ObjectAnimator.ofFloat(btnCheck, "scaleY", 0f, 1f, 0.9f);

                                                                animator3.addListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation) {
                                                                        super.onAnimationStart(animation);
                                                                        btnCheck.setVisibility(View.VISIBLE);
                                                                        btnNext.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        super.onAnimationEnd(animation);
                                                                        btnCheck.setVisibility(View.VISIBLE);
                                                                        btnNext.setVisibility(View.GONE);
                                                                    }
                                                                });

                                                                animator4.addListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation) {
                                                                        super.onAnimationStart(animation);
                                                                        btnCheck.setVisibility(View.VISIBLE);
                                                                        btnNext.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        super.onAnimationEnd(animation);
                                                                        btnCheck.setVisibility(View.VISIBLE);
                                                                        btnNext.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                                AnimatorSet animSet1 = new AnimatorSet();
                                                                animSet1.play(animator3).with(animator4);
                                                                animSet1.setDuration(1000);
                                                                animSet1.start();

                                                                //延迟1秒朗读奖励
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            Thread.sleep(1000);
                                                                        } catch (InterruptedException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Reward speech ends in RewardSynListener, which
                                                                                // starts nothing further, so the flow waits here
                                                                                // until the check button is pressed.
                                                                                mTts.startSpeaking(robotModelBean.getReward(), RewardSynListener);
                                                                                clickAble = false;
                                                                            }
                                                                        });
                                                                    }
                                                                }).start();
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            } else {
                                                // Content path: the picture slot pops in now, and
                                                // the next button pops in one second later. The
                                                // title is spoken at once.
                                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(center_content_parent, "scaleX", 0f, 1f, 0.9f);
                                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(center_content_parent, "scaleY", 0f, 1f, 0.9f);

                                                animator1.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        center_content_parent.setVisibility(View.VISIBLE);
                                                        starImg.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        center_content_parent.setVisibility(View.VISIBLE);
                                                        starImg.setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                                animator2.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        super.onAnimationStart(animation);
                                                        center_content_parent.setVisibility(View.VISIBLE);
                                                        starImg.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        center_content_parent.setVisibility(View.VISIBLE);
                                                        starImg.setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                                AnimatorSet animSet1 = new AnimatorSet();
                                                animSet1.play(animator1).with(animator2);
                                                animSet1.setDuration(1000);
                                                animSet1.start();

                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ObjectAnimator animator3 = ObjectAnimator.ofFloat(btnNext, "scaleX", 0f, 1f, 0.9f);
                                                                ObjectAnimator animator4 = ObjectAnimator.ofFloat(btnNext, "scaleY", 0f, 1f, 0.9f);

                                                                animator3.addListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation) {
                                                                        super.onAnimationStart(animation);
                                                                        btnNext.setVisibility(View.VISIBLE);
                                                                        btnCheck.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        super.onAnimationEnd(animation);
                                                                        btnNext.setVisibility(View.VISIBLE);
                                                                        btnCheck.setVisibility(View.GONE);
                                                                    }
                                                                });

                                                                animator4.addListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation) {
                                                                        super.onAnimationStart(animation);
                                                                        btnNext.setVisibility(View.VISIBLE);
                                                                        btnCheck.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        super.onAnimationEnd(animation);
                                                                        btnNext.setVisibility(View.VISIBLE);
                                                                        btnCheck.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                                AnimatorSet animSet1 = new AnimatorSet();
                                                                animSet1.play(animator3).with(animator4);
                                                                animSet1.setDuration(1000);
                                                                animSet1.start();
                                                            }
                                                        });
                                                    }
                                                }).start();


                                                // Speaking starts before the next button appears,
                                                // and TitleSynListener enables the button when the
                                                // title ends. Until then the button shows a disabled
                                                // image: next_n when more items follow, robot_no on
                                                // the last item. With 3 items, positions 0 and 1 get
                                                // next_n and position 2 gets robot_no.
                                                mTts.startSpeaking("让我们一起学习" + robotModelBean.getRobotModelBean_items().get(currentPosition).getTitle(), TitleSynListener);
                                                clickAble = false;
                                                if (currentPosition < robotModelBean.getRobotModelBean_items().size() - 1) {
                                                    btnNext.setImageResource(R.mipmap.next_n);
                                                    btnNext.setEnabled(false);

                                                } else {
                                                    btnNext.setImageResource(R.mipmap.robot_no);
                                                    btnNext.setEnabled(false);
                                                }
                                                // The image URL is CommonUtils.upYunPath applied to
                                                // the item's pic. isDownToView runs right away, so
                                                // the status icon matches the item before the image
                                                // loads. It runs again when loading completes,
                                                // because onLoadingStarted hides the icon and the
                                                // progress ring.
                                                ImageUtils.getInstance().displayImage(8,
                                                        CommonUtils.getInstance().upYunPath(robotModelBean_items.get(currentPosition).getPic()),
                                                        center_content,
                                                        new ImageLoadingCompleteInterface() {
                                                            @Override
                                                            public void onLoadingStarted() {
                                                                imageUpdate.setVisibility(View.INVISIBLE);
                                                                roundProgressBar.setVisibility(View.INVISIBLE);
                                                            }

                                                            @Override
                                                            public void onLoadingComplete() {
                                                                isDownToView();
                                                            }
                                                        });
                                                isDownToView();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                }
            }).start();


        }

        @Override
        public void onEvent(int eventType, int arg1, int agr2, Bundle obj) {
        }
    };

    /**
     * 朗读标题回调
     */
    private SynthesizerListener TitleSynListener = new SynthesizerListener() {
        // This field shadows the activity's animationDrawable. The listener stops only the mouth
        // drawable it started itself and leaves the activity field unchanged.
        AnimationDrawable animationDrawable;

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);


            // When the title ends, the next button is enabled. While more items follow it gets the
            // next image. On the last item it keeps robot_no but is also enabled, so pressing it
            // leads btnNext into its finish_recommend branch.
            if (currentPosition < robotModelBean.getRobotModelBean_items().size() - 1) {
                btnNext.setImageResource(R.mipmap.next);
                btnNext.setEnabled(true);

            } else {
                btnNext.setImageResource(R.mipmap.robot_no);
                btnNext.setEnabled(true);
            }

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * 签到朗读回调
     */
    private SynthesizerListener StarSynListener = new SynthesizerListener() {
        // Holds its own drawable reference, as TitleSynListener does.
        AnimationDrawable animationDrawable;

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        // btnCheck uses this listener for both of its outcomes, so both lead here. The check
        // button switches to robot_check_n. After one second the current item's title is spoken,
        // the middle slot changes from the star to the picture, and the next button replaces the
        // check button.
        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);
            btnCheck.setImageResource(R.mipmap.robot_check_n);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTts.startSpeaking("让我们一起学习" + robotModelBean.getRobotModelBean_items().get(currentPosition).getTitle(), TitleSynListener);
                            clickAble = false;
                            // Unlike the content path in nSynListener, the next button gets the
                            // active next image straight away and is not disabled here.
                            // TitleSynListener sets its final image when the title ends.
                            btnNext.setImageResource(R.mipmap.next);
                            btnNext.setVisibility(View.VISIBLE);
                            btnCheck.setVisibility(View.GONE);

                            center_content_parent.setVisibility(View.VISIBLE);
                            starImg.setVisibility(View.INVISIBLE);
                            // Same picture load and icon refresh as the content path in
                            // nSynListener, for the same reasons.
                            ImageUtils.getInstance().displayImage(8,
                                    CommonUtils.getInstance().upYunPath(robotModelBean_items.get(currentPosition).getPic()),
                                    center_content,
                                    new ImageLoadingCompleteInterface() {
                                        @Override
                                        public void onLoadingStarted() {
                                            imageUpdate.setVisibility(View.INVISIBLE);
                                            roundProgressBar.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onLoadingComplete() {
                                            isDownToView();
                                        }
                                    });
                            isDownToView();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * 奖励朗读回调
     */
    private SynthesizerListener RewardSynListener = new SynthesizerListener() {
        // Holds its own drawable reference. On completion it only resets the mouth and sets
        // clickAble, which leaves the user at the check button.
        AnimationDrawable animationDrawable;

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * 点击下一个
     */
    private SynthesizerListener nextSynListener = new SynthesizerListener() {
        AnimationDrawable animationDrawable;

        @Override
        public void onSpeakBegin() {
            mouthImg.setImageResource(R.drawable.anim_list_mouth);
            animationDrawable = (AnimationDrawable) mouthImg.getDrawable();
            animationDrawable.start();

            eyelid.setImageResource(R.drawable.anim_list_eyelid);
            AnimationDrawable animationDrawable2 = (AnimationDrawable) eyelid.getDrawable();
            animationDrawable2.start();
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        // Runs after btnNext's continue or finish phrase, when currentPosition has already been
        // advanced. After one second it either speaks the new item's title or, when the index is
        // past the end, returns isUpdate with RESULT_OK and closes through AppManager, as back()
        // does.
        @Override
        public void onCompleted(SpeechError speechError) {
            animationDrawable.stop();
            clickAble = true;
            mouthImg.setImageResource(R.mipmap.mouth1);
            //下一个机器人回调后再去读标题。延迟1秒
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPosition < robotModelBean.getRobotModelBean_items().size()) {
                                mTts.startSpeaking("让我们一起学习" + robotModelBean.getRobotModelBean_items().get(currentPosition).getTitle(), TitleSynListener);
                                clickAble = false;

                            } else {
                                Intent intent1 = new Intent();
                                intent1.putExtra("isUpdate", isUpdate);
                                setResult(RESULT_OK, intent1);
                                if (mTts != null) {
                                    mTts.stopSpeaking();
                                }
                                AppManager.getAppManager().finishActivity(RobotModelActivity.this);
                            }

                        }
                    });
                }
            }).start();


            // 列表已读完时没有下一项可显示
            if (currentPosition < robotModelBean.getRobotModelBean_items().size()) {
                // The picture is loaded immediately rather than after the one-second delay. It
                // replaces the anim_robot_bg animation that btnNext put into the slot.
                ImageUtils.getInstance().displayImage(8,
                        CommonUtils.getInstance().upYunPath(robotModelBean_items.get(currentPosition).getPic()),
                        center_content,
                        new ImageLoadingCompleteInterface() {
                            @Override
                            public void onLoadingStarted() {
                                imageUpdate.setVisibility(View.INVISIBLE);
                                roundProgressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingComplete() {
                                isDownToView();
                            }
                        });
                isDownToView();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    /**
     * 获取后台数据
     */
    private void getResouse() {
        // Only result 2001 is parsed. Any other result shows the response's message field as a
        // toast and leaves robotModelBean null. Nothing in this class repeats the request, so in
        // that case the welcome is never spoken.
        HttpUtils.getInstance().serverHttpCallBack(RobotModelActivity.this, 1, "/v2/recommend/welcome", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    Log.i(TAG, data.toString());
                    try {
                        // A missing key or a wrong value type throws JSONException and abandons
                        // the rest of the parse. robotModelBean may already be assigned by then
                        // while its item list is never set, and the welcome is not spoken from
                        // this callback.
                        JSONObject jsonObject = data.getJSONObject("data");
                        robotModelBean = new RobotModelBean();
                        robotModelBean.setCancel_recommend(jsonObject.getString("cancel_recommend"));
                        robotModelBean.setContinue_recommend(jsonObject.getString("continue_recommend"));
                        robotModelBean.setFinish_recommend(jsonObject.getString("finish_recommend"));
                        robotModelBean.setReward(jsonObject.getString("reward"));
                        robotModelBean.setWelcome(jsonObject.getString("welcome"));

                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        int size = jsonArray.length();
                        // Each response builds a new list. The activity keeps its own reference to
                        // it, and doUnLock edits items through that reference.
                        robotModelBean_items = new ArrayList<RobotModelBean_Item>();
                        for (int i = 0; i < size; i++) {
                            RobotModelBean_Item robotModelBean_item = new RobotModelBean_Item();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            robotModelBean_item.setContent_type(jsonObject1.getInt("content_type"));

                            JSONObject jsonObject11 = jsonObject1.getJSONObject("content");
                            // Every field read for a content type is required. An item of any type
                            // other than 1, 3, 4 or 7 is still added to the list, but none of its
                            // content fields are read.
                            switch (robotModelBean_item.getContent_type()) {
                                // For each type, the id that joins cid in download keys is movieid
                                // for 1, bookid for 3, wordsid for 4 and vbid for 7. isDownToView,
                                // btnOk, doDownLoad, doUnLock and MyReceiver all rely on this
                                // mapping.
                                case 1:
                                    robotModelBean_item.setCid(jsonObject11.getInt("cid"));
                                    robotModelBean_item.setCost(jsonObject11.getInt("cost"));
                                    robotModelBean_item.setIos_order_id(jsonObject11.getInt("ios_order_id"));
                                    robotModelBean_item.setIs_locked(jsonObject11.getString("is_locked"));
                                    robotModelBean_item.setMovieid(jsonObject11.getInt("movieid"));
                                    robotModelBean_item.setPic(jsonObject11.getString("pic"));
                                    robotModelBean_item.setTitle(jsonObject11.getString("title"));
                                    break;
                                case 3:
                                    robotModelBean_item.setBookid(jsonObject11.getInt("bookid"));
                                    robotModelBean_item.setCid(jsonObject11.getInt("cid"));
                                    robotModelBean_item.setCost(jsonObject11.getInt("cost"));
                                    robotModelBean_item.setIos_order_id(jsonObject11.getInt("ios_order_id"));
                                    robotModelBean_item.setIs_locked(jsonObject11.getString("is_locked"));
                                    robotModelBean_item.setPic(jsonObject11.getString("pic"));
                                    robotModelBean_item.setScores(jsonObject11.getInt("scores"));
                                    robotModelBean_item.setStars(jsonObject11.getInt("stars"));
                                    robotModelBean_item.setTitle(jsonObject11.getString("title"));
                                    break;
                                case 4:
                                    robotModelBean_item.setCid(jsonObject11.getInt("cid"));
                                    robotModelBean_item.setCost(jsonObject11.getInt("cost"));
                                    robotModelBean_item.setIos_order_id(jsonObject11.getInt("ios_order_id"));
                                    robotModelBean_item.setIs_locked(jsonObject11.getString("is_locked"));
                                    robotModelBean_item.setPic(jsonObject11.getString("pic"));
                                    robotModelBean_item.setStars(jsonObject11.getInt("stars"));
                                    robotModelBean_item.setTitle(jsonObject11.getString("title"));
                                    robotModelBean_item.setWordsid(jsonObject11.getInt("wordsid"));
                                    break;
                                case 7:
                                    robotModelBean_item.setAge_level(jsonObject11.getInt("age_level"));
                                    robotModelBean_item.setCid(jsonObject11.getInt("cid"));
                                    robotModelBean_item.setCost(jsonObject11.getInt("cost"));
                                    robotModelBean_item.setCreated_at(jsonObject11.getInt("created_at"));
                                    robotModelBean_item.setIos_order_id(jsonObject11.getInt("ios_order_id"));
                                    robotModelBean_item.setIs_locked(jsonObject11.getString("is_locked"));
                                    robotModelBean_item.setPic(jsonObject11.getString("pic"));
                                    robotModelBean_item.setTitle(jsonObject11.getString("title"));
                                    robotModelBean_item.setVbid(jsonObject11.getInt("vbid"));
                                    break;
                            }
                            robotModelBean_items.add(robotModelBean_item);
                        }
                        robotModelBean.setRobotModelBean_items(robotModelBean_items);
                        // If start()'s chain reached the welcome while this request was still
                        // pending, the first part of the welcome is spoken here instead. Clearing
                        // the flag ensures it is spoken only once.
                        if (welcomeDue) {
                            welcomeDue = false;
                            mTts.startSpeaking(robotModelBean.getWelcome().split("@@")[0], mSynListener);
                            clickAble = false;
                        }

                        Log.i(TAG, String.valueOf(MyApplication.basicInfos.getSignIn()));
                        // Saves the application-wide basic info. This is the only place in this
                        // class that calls putUserBasics. The sign-in time that nSynListener
                        // checks is read from the same object.
                        SharedPreferencesUtils.getInstance().putUserBasics(MyApplication.basicInfos);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        ToastUtils.showToast(data.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * 获取机器人内容
     */
    private void getRobotString() {
        // Stores the comma-split phrase list only for result 2001. Other results and parse errors
        // leave robotList null, which keeps body() from speaking. For example, data "hello,bye"
        // gives two phrases.
        HttpUtils.getInstance().serverHttpCallBack(RobotModelActivity.this, 1, "/v2/monster/says", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    try {
                        String robotString = data.getString("data");
                        robotList = robotString.split(",");
                        for (int i = 0; i < robotList.length; i++) {
                            Log.i(TAG, robotList[i]);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 是否显示图片为下载状态
     */
    private void isDownToView() {
        // Recomputes the status icon for the current item. The icon is first made visible. It is
        // hidden when SharedPreferences holds a value under the "cid_id" key that MyReceiver
        // writes at 100 percent; otherwise it shows the download image. For example, cid 12 and
        // movieid 345 look up "12_345". Types other than 1, 3, 4 and 7 leave the icon visible with
        // its previous image.
        imageUpdate.setVisibility(View.VISIBLE);
        switch (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type()) {
            case 1:
                String key = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid();
                String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
                if (TextUtils.isEmpty(isDown)) {
                    imageUpdate.setImageResource(R.mipmap.download);
                } else {
                    imageUpdate.setVisibility(View.GONE);
                }
                break;
            case 3:
                String key3 = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid();
                String isDown3 = SharedPreferencesUtils.getInstance().getString(key3, "");
                if (TextUtils.isEmpty(isDown3)) {
                    imageUpdate.setImageResource(R.mipmap.download);
                } else {
                    imageUpdate.setVisibility(View.GONE);
                }
                break;
            case 4:
                String key4 = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid();
                String isDown4 = SharedPreferencesUtils.getInstance().getString(key4, "");
                if (TextUtils.isEmpty(isDown4)) {
                    imageUpdate.setImageResource(R.mipmap.download);
                } else {
                    imageUpdate.setVisibility(View.GONE);
                }
                break;
            case 7:
                String key5 = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid();
                String isDown5 = SharedPreferencesUtils.getInstance().getString(key5, "");
                if (TextUtils.isEmpty(isDown5)) {
                    imageUpdate.setImageResource(R.mipmap.download);
                } else {
                    imageUpdate.setVisibility(View.GONE);
                }
                break;
        }
        // A locked item with a positive cost gets the lock image, which overrides the download
        // image. If the item is already downloaded, the icon stays GONE, because this line changes
        // only the image and not the visibility.
        if (robotModelBean.getRobotModelBean_items().get(currentPosition).getIs_locked().equals("true")
                && robotModelBean.getRobotModelBean_items().get(currentPosition).getCost() > 0) {
            imageUpdate.setImageResource(R.mipmap.lock);
        }
    }

    /**
     * Entrance animation. The robot moves along a quadratic Bezier curve from the bottom-right
     * corner to (width/20, height/3) while the background slides up from one screen height below;
     * both take 1000 ms. After one second the body pops in. After another second the first part of
     * the welcome is spoken, or welcomeDue is set if the welcome request has not returned yet.
     */
    private void start() {
        mValueAnimator = ValueAnimator.ofObject(new BezierEvaluator(),
                new PointF(mWidthPixels, mHeightPixels),
                new PointF(mWidthPixels / 20, mHeightPixels / 3));

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                // Subtracting half the width and half the height centres the view on the curve
                // point instead of placing its top-left corner there.
                backImg.setX(pointF.x - (backImg.getWidth() / 2));
                backImg.setY(pointF.y - (backImg.getHeight() / 2));
            }
        });

        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "onAnimationStart");
                backImg.setVisibility(View.VISIBLE);
                bgImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "onAnimationEnd");
                backImg.setVisibility(View.VISIBLE);
                bgImg.setVisibility(View.VISIBLE);
            }
        });

        // A scaleX animator from 1 to 1 changes nothing visible. It gives the set a first node to
        // play the path animator with, so both take the set's 1000 ms duration.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(backImg, "scaleX", 1.0f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(scaleX).with(mValueAnimator);
        animSet.setDuration(1000);
        animSet.start();

        // bgImg moves from one screen height below its layout position up to that position, in
        // step with the robot's path.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgImg, "translationY", mHeightPixels, 0);
        animator.setDuration(1000);
        animator.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The body pops in one second after the path starts, by which time the
                        // robot has arrived.
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(bgBody, "scaleX", 0f, 1f, 0.9f);
                        ObjectAnimator animator4 = ObjectAnimator.ofFloat(bgBody, "scaleY", 0f, 1f, 0.9f);
                        animator3.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                bgBody.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                bgBody.setVisibility(View.VISIBLE);
                            }
                        });
                        animator4.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                bgBody.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                bgBody.setVisibility(View.VISIBLE);
                            }
                        });
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.play(animator3).with(animator4);
                        animSet.setDuration(1000);
                        animSet.start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // robotModelBean is null while getResouse is still
                                        // pending. Setting welcomeDue hands the first part of the
                                        // welcome to that callback.
                                        if (robotModelBean == null) {
                                            welcomeDue = true;
                                            return;
                                        }
                                        // Part 0, before "@@", is spoken here and part 1 is spoken
                                        // by mSynListener. The log line already reads index 1, so
                                        // the welcome must contain "@@" for this step to complete.
                                        String[] temp = robotModelBean.getWelcome().split("@@");
                                        Log.i(TAG, temp[0] + " linc " + temp[1]);
                                        mTts.startSpeaking(temp[0], mSynListener);
                                        clickAble = false;
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Plays the back sound, returns isUpdate with RESULT_OK and stops speech before closing
     * through AppManager. This is the same result that the last-item path in nextSynListener
     * returns.
     */
    public void back(View v) {
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdate);
        setResult(RESULT_OK, intent);
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        AppManager.getAppManager().finishActivity(RobotModelActivity.this);
    }


    /**
     * A tap on the body speaks a random idle phrase, but only while clickAble is true and the
     * phrase list has loaded. This is the only method that reads clickAble.
     */
    public void body(View v) {
        if (clickAble && robotList != null) {
            Random random = new Random();
            // nextInt(length) returns 0 to length-1, for example 0 to 2 for three phrases. split
            // always yields at least one element.
            int num = random.nextInt(robotList.length);
            Log.i(TAG, robotList[num] + String.valueOf(num));
            mTts.startSpeaking(robotList[num], backSynListener);
            clickAble = false;
        }
    }

    /**
     * Quadratic Bezier evaluator: B(t) = (1-t)²·P0 + 2(1-t)t·P1 + t²·P2. P0 and P2 come from the
     * animator, and P1 is a fixed control point derived from the screen size. On a 1080 by 1920
     * screen, P0 is (1080, 1920), P1 is (1140, 660) and P2 is (54, 640), so t = 0.5 gives (853.5,
     * 970).
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            float timeLeft = 1.0f - t;
            PointF point;//结果

            PointF point0 = startValue;//起点
            PointF point1 = new PointF();//第一个控制点
            // The control point is rebuilt on every frame. Integer division happens before the
            // offsets are added, so an odd width of 1081 still gives x = 1140.
            point1.set(mWidthPixels / 2 + 600, mHeightPixels / 2 - 300);

            PointF point2 = endValue;//终点

            point = new PointF();//结果

            point.x = timeLeft * timeLeft * point0.x + 2 * timeLeft * t * point1.x + t * t * point2.x;
            point.y = timeLeft * timeLeft * point0.y + 2 * timeLeft * t * point1.y + t * t * point2.y;

            return point;
        }
    }

    /**
     * 跳转视屏界面，阅读，单词，圈圈
     */
    public void btnOk(View v) {
        // Main action for the current item. For a locked item with a positive cost, a dialog shows
        // the cost and its confirm button calls doUnLock, which does not download afterwards. For
        // a locked item with zero or negative cost, doUnLock runs at once and downloads on
        // success. An unlocked item downloads when its "cid_id" marker is missing; otherwise its
        // screen opens.
        String key = "";
        switch (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type()) {
            case 1:
                key = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid();
                break;
            case 3:
                key = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid();
                break;
            case 4:
                key = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid();
                break;
            case 7:
                key = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid()
                        + "_" + robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid();
                break;
        }

        // isDown uses the same "cid_id" key rule as isDownToView and the value MyReceiver stores.
        String isDown = SharedPreferencesUtils.getInstance().getString(key, "");
        if (robotModelBean.getRobotModelBean_items().get(currentPosition).getIs_locked().equals("true")) {
            if (robotModelBean.getRobotModelBean_items().get(currentPosition).getCost() > 0) {
                CustomBuyDialog.Builder builder = new CustomBuyDialog.Builder(this);
                // The dialog message is the cost as text; for example, a cost of 30 gives "30".
                builder.setMessage("" + robotModelBean.getRobotModelBean_items().get(currentPosition).getCost());
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doUnLock();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.create().show();
            } else {
                // Zero or negative cost: no dialog is shown, and a successful unlock starts
                // doDownLoad through the callback.
                doUnLock(new InterfaceUnlock() {
                    @Override
                    public void callBackUnlock(boolean isLockOk) {
                        if (isLockOk) {
                            doDownLoad();
                        }
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(isDown)) {
                doDownLoad();
            } else {
                //停止嘴部动画
                animationDrawable.stop();
                mouthImg.setImageResource(R.mipmap.mouth1);
                //获取到内容content-type为1，进入视频播放页面
                if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 1) {
                    // Each type opens its own screen with its own extras. Types 1 and 3 send
                    // string extras, type 4 also sends type "4", and type 7 sends cid and vbid as
                    // ints. Setting isjump to 1 makes onResume speak cancel_recommend on return.
                    Intent intent = new Intent();
                    intent.setClass(RobotModelActivity.this, VideoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "");
                    bundle.putString("movieid", robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid() + "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    isjump = 1;
                } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(RobotModelActivity.this, WordCardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid() + "");
                    bundle.putString("title", robotModelBean.getRobotModelBean_items().get(currentPosition).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    isjump = 1;
                } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 4) {
                    Intent intent = new Intent();
                    intent.setClass(RobotModelActivity.this, GuessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "");
                    bundle.putString("wordsid", robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid() + "");
                    bundle.putString("title", robotModelBean.getRobotModelBean_items().get(currentPosition).getTitle());
                    bundle.putString("type", "4");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    isjump = 1;
                } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 7) {
                    Intent intent = new Intent();
                    intent.setClass(RobotModelActivity.this, CircleVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid());
                    bundle.putInt("vbid", robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    isjump = 1;
                }
            }
        }

    }

    /**
     * Asks the type's "has" endpoint about the current item's id. For result 2001, JsonUtils
     * extracts the media and image URLs and the download service starts with the key
     * "cid_id__type". For example, cid 12 and bookid 7 give "12_7__3". MyReceiver matches progress
     * broadcasts against keys of this shape.
     */
    private void doDownLoad() {
        RequestParams params = new RequestParams();
        String url = "";
        if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 1) {
            url = "/v1/movie/has";
            params.put("movieid", robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid());
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 3) {
            params.put("bookid", robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid());
            url = "/v1/book/has";
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 4) {
            params.put("wordsid", robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid());
            url = "/v1/words/has";
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 7) {
            params.put("vbid", robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid());
            url = "/v2/vbook/has";
        }
        HttpUtils.getInstance().serverHttpCallBack(RobotModelActivity.this,
                1, url, params, new HttpCallBack() {
                    @Override
                    public void onHttpCallBack(int result, JSONObject data) {
                        if (result == 2001) {
                            // currentPosition is read again when the response and the JsonUtils
                            // callback arrive, so the key and type follow whichever item is shown
                            // at that moment.
                            if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 1) {
                                JsonUtils.movieHasGet(data, new InterfaceDownComplete() {
                                    @Override
                                    public void downComplete(String mediaUrl, String imgUrl) {
                                        // Type 1 passes no image URL and a final argument of 0.
                                        // Types 3, 4 and 7 pass the image URL and 2.
                                        DownloadSerice.startDownloadServiceIs4G(RobotModelActivity.this, currentPosition, mediaUrl, null,
                                                robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid() + "__"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type(), 0);
                                    }
                                });
                            } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 3) {
                                JsonUtils.bookHasGet(data, new InterfaceDownComplete() {
                                    @Override
                                    public void downComplete(String mediaUrl, String imgUrl) {
                                        DownloadSerice.startDownloadServiceIs4G(RobotModelActivity.this, currentPosition, mediaUrl, imgUrl,
                                                robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid() + "__"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type(), 2);
                                    }
                                });
                            } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 4) {
                                JsonUtils.wordsHasGet(data, new InterfaceDownComplete() {
                                    @Override
                                    public void downComplete(String mediaUrl, String imgUrl) {
                                        DownloadSerice.startDownloadServiceIs4G(RobotModelActivity.this, currentPosition, mediaUrl, imgUrl,
                                                robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid() + "__"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type(), 2);
                                    }
                                });
                            } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 7) {
                                JsonUtils.vbookHasGet(data, new InterfaceDownComplete() {
                                    @Override
                                    public void downComplete(String mediaUrl, String imgUrl) {
                                        DownloadSerice.startDownloadServiceIs4G(RobotModelActivity.this, currentPosition, mediaUrl, imgUrl,
                                                robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid() + "__"
                                                        + robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type(), 2);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * 点击解锁按钮
     */
    private void doUnLock() {
        // Overload used by the purchase dialog. Without a callback, a successful purchase only
        // refreshes the icon and does not start a download.
        doUnLock(null);
    }

    private void doUnLock(final InterfaceUnlock interfaceUnlock) {
        // Each handled type posts to /v1/user/buy with cid, content_type and the type's id as
        // content_id, using request type 0; every other request in this class uses 1. A type other
        // than 1, 3, 4 or 7 keeps an empty URL and request type -1.
        RequestParams params = new RequestParams();
        String url = "";
        int requestType = -1;
        if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 1) {
            url = "/v1/user/buy";
            requestType = 0;
            params.put("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid());
            params.put("content_type", robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type());
            params.put("content_id", robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid());
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 3) {
            url = "/v1/user/buy";
            requestType = 0;
            params.put("content_type", robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type());
            params.put("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid());
            params.put("content_id", robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid());
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 4) {
            url = "/v1/user/buy";
            requestType = 0;
            params.put("content_type", robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type());
            params.put("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid());
            params.put("content_id", robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid());
        } else if (robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type() == 7) {
            url = "/v1/user/buy";
            requestType = 0;
            params.put("cid", robotModelBean.getRobotModelBean_items().get(currentPosition).getCid());
            params.put("content_type", 7);
            params.put("content_id", robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid());
        }


        HttpUtils.getInstance().serverHttpCallBack(RobotModelActivity.this, requestType, url, params, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                // On 2001 the callback runs before the item is marked unlocked. The list is then
                // passed to the bean again, and isDownToView redraws the icon without the lock. On
                // 2002 the server message is shown as a toast and the callback is not called. Any
                // other result reports false to the callback.
                if (result == 2001) {
                    ULog.i(TAG, "", "解锁成功");
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_unlock);
                    if (interfaceUnlock != null) {
                        interfaceUnlock.callBackUnlock(true);
                    }
                    robotModelBean_items.get(currentPosition).setIs_locked("false");
                    robotModelBean.setRobotModelBean_items(robotModelBean_items);
                    //恢复下载状态
                    isDownToView();
                } else if (result == 2002) {
                    if (data != null) {
                        try {
                            String message = data.getString("message");
                            ToastUtils.showToast(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ULog.i(TAG, "", "解锁失败");
                    if (interfaceUnlock != null) {
                        interfaceUnlock.callBackUnlock(false);
                    }
                }

            }
        });
    }

    /**
     * Advances the index first. It then speaks continue_recommend while another item remains, or
     * finish_recommend when none does, and nextSynListener handles the rest. For example, with 3
     * items, pressing on index 2 makes it 3, speaks the finish phrase and later closes the
     * activity.
     */
    public void btnNext(View v) {
        currentPosition++;
        clickAble = false;
        if (currentPosition < robotModelBean.getRobotModelBean_items().size()) {
            mTts.startSpeaking(robotModelBean.getContinue_recommend(), nextSynListener);
        } else {
            mTts.startSpeaking(robotModelBean.getFinish_recommend(), nextSynListener);
        }
        imageUpdate.setVisibility(View.INVISIBLE);
        roundProgressBar.setVisibility(View.INVISIBLE);
        // While the phrase plays, the frame animation fills the picture slot. nextSynListener
        // replaces it with the item's picture when another item remains.
        center_content.setImageResource(R.drawable.anim_robot_bg);
        AnimationDrawable animationDrawable3 = (AnimationDrawable) center_content.getDrawable();
        animationDrawable3.start();
        // This check uses the advanced index, so it agrees with the speech branch above. Past the
        // end, the button shows robot_no_n and stays disabled, because nothing enables it again on
        // the finish path.
        if (currentPosition < robotModelBean.getRobotModelBean_items().size()) {
            btnNext.setImageResource(R.mipmap.next_n);
            btnNext.setEnabled(false);

        } else {
            btnNext.setImageResource(R.mipmap.robot_no_n);
            btnNext.setEnabled(false);
        }
    }


    /**
     * 签到
     *
     * @param v
     */
    public void btnCheck(View v) {
        // Posts the daily sign-in. Result 2001 stores the current time as the sign-in time in
        // MyApplication.basicInfos, speaks a fixed success text and pops the plus panel in and out
        // (scale 0, 1, 0 over 1000 ms). Any other result speaks the server's message. Both
        // outcomes use StarSynListener, so either one moves on to the current item. The new time
        // is kept in memory only.
        HttpUtils.getInstance().serverHttpCallBack(this, 1, "/v1/user/reward/daily", null, new HttpCallBack() {
            @Override
            public void onHttpCallBack(int result, JSONObject data) {
                if (result == 2001) {
                    String succ = "签到成功！";
                    MyApplication.basicInfos.setSignIn(System.currentTimeMillis());
                    mTts.startSpeaking(succ, StarSynListener);
                    clickAble = false;

                    plusAnim.setVisibility(View.VISIBLE);
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(plusAnim, "scaleX", 0f, 1f, 0f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(plusAnim, "scaleY", 0f, 1f, 0f);

                    AnimatorSet animSet1 = new AnimatorSet();
                    animSet1.play(animator1).with(animator2);
                    animSet1.setDuration(1000);
                    animSet1.start();
                } else {

                    try {
                        mTts.startSpeaking(data.getString("message"), StarSynListener);
                        clickAble = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Handles download progress for the current item only. The broadcast key must contain "__" and
     * end with a numeric content type after the last "__". Negative progress restores the icon.
     * Progress from 0 to 99 shows the ring with that value. Exactly 100 hides both and stores
     * "cid_id" as both key and value, which is the marker isDownToView and btnOk check.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // notifyId is used only in the log line.
            int tag = bundle.getInt("notifyId");
            String key = bundle.getString("key");
            if(key!=null && key.indexOf("__")!=-1 && robotModelBean!=null) {
                // For example, the key "12_345__1" yields content_type 1, so typeId is the current
                // item's movieid. A suffix that is not numeric makes parseInt throw.
                int content_type = Integer.parseInt(key.substring(key.lastIndexOf("__") + 2, key.length()));
                int typeId = -1;
                switch (content_type) {
                    case 1:
                        typeId = robotModelBean.getRobotModelBean_items().get(currentPosition).getMovieid();
                        break;
                    case 3:
                        typeId = robotModelBean.getRobotModelBean_items().get(currentPosition).getBookid();
                        break;
                    case 4:
                        typeId = robotModelBean.getRobotModelBean_items().get(currentPosition).getWordsid();
                        break;
                    case 7:
                        typeId = robotModelBean.getRobotModelBean_items().get(currentPosition).getVbid();
                        break;
                }

                // The broadcast's type only selects which id becomes typeId; the suffix appended
                // is the current item's own type. A broadcast for another item or another type
                // therefore never matches.
                String myKey = robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_" + typeId + "__" + robotModelBean.getRobotModelBean_items().get(currentPosition).getContent_type();
                if (myKey.equals(key)) {
                    int progress = bundle.getInt("progress");
                    Log.i(TAG, "tag:" + tag + "downloading..." + progress + "%key:" + key);
                    // The branches cover negative values, 0 to 99, and exactly 100. A value above
                    // 100 changes nothing.
                    if (progress < 0) {
                        if (imageUpdate != null) {
                            imageUpdate.setVisibility(View.VISIBLE);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.GONE);
                        }
                    } else if (progress >= 0 && progress < 100) {
                        if (imageUpdate != null) {
                            imageUpdate.setVisibility(View.GONE);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.VISIBLE);
                            roundProgressBar.setProgress(progress);
                        }
                    } else if (progress == 100) {
                        if (imageUpdate != null) {
                            imageUpdate.setVisibility(View.GONE);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(View.GONE);
                        }
                        // The stored marker has no "__type" suffix, so it matches the "cid_id"
                        // keys that isDownToView and btnOk read; for example, "12_345" maps to
                        // "12_345".
                        SharedPreferencesUtils.getInstance().putString(robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_" + typeId,
                                robotModelBean.getRobotModelBean_items().get(currentPosition).getCid() + "_" + typeId);
                    }
                }
            }
        }
    }
}
