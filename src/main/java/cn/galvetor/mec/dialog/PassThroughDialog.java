/*
 * Builds a non-cancelable result dialog that shows a percentage text, picks a background by star
 * count and reveals star images one after another. Builder inflates the layout, setMessage stores
 * the text and star count, and create() binds the views, sets the background, starts the star
 * chain and returns the dialog. Each star's animation starts inside the end callback of the star
 * before it, so the stars always appear in order. The three public buttons become clickable only
 * after the last star for that count finishes. A cheer sound starts with the chain, and both sound
 * pools are released on dismiss.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.tool.MySoundPool;

import java.util.Random;

/**
 *
 * @describe: 学习结果页
 */

public class PassThroughDialog extends Dialog {

    static final String TAG = PassThroughDialog.class.getSimpleName();

    public PassThroughDialog(Context context, int theme) {
        super(context, theme);
    }

    public PassThroughDialog(Context context) {
        super(context);
    }

    /**
     * Keeps the inflated layout, the views it binds and the animation and sound state for one
     * dialog, so each Builder should make only one dialog.
     */
    public static class Builder {
        private Context context;
        private String percent;
        private int startNumber;
        private View layout;
        private ImageView imgStart1;
        private ImageView imgStart2;
        private ImageView imgStart3;
        private ImageView imgStart4;
        private ImageView imgStart5;
        private TextView textPercent;
        private TranslateAnimation translateAnimation1;
        private TranslateAnimation translateAnimation2;
        private TranslateAnimation translateAnimation3;
        private TranslateAnimation translateAnimation4;
        private TranslateAnimation translateAnimation5;
        public ImageView imgAgain;
        public ImageView back;
        public ImageView ranking;
        private SoundPool soundPool;
        private MySoundPool mySoundPool;
        private RelativeLayout containParent;

        /**
         * The layout is inflated with no parent, and the three buttons are bound here so callers
         * can attach listeners to the public fields before or after create().
         */
        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_pass_through, null);
            imgAgain = (ImageView) layout.findViewById(R.id.imgAgain);
            back = (ImageView) layout.findViewById(R.id.back);
            ranking = (ImageView) layout.findViewById(R.id.ranking);
        }

        /**
         * This must be called before create(), because create() reads percent and startNumber only
         * once, for the text, the background and the star chain.
         */
        public Builder setMessage(String percent, int startNumber) {
            this.percent = percent;
            this.startNumber = startNumber;
            return this;
        }

        /**
         * The context must be an Activity, since create() casts it to read the display size; any
         * other Context throws ClassCastException.
         */
        public PassThroughDialog create() {
            imgStart1 = (ImageView) layout.findViewById(R.id.start1);
            imgStart2 = (ImageView) layout.findViewById(R.id.start2);
            imgStart3 = (ImageView) layout.findViewById(R.id.start3);
            imgStart4 = (ImageView) layout.findViewById(R.id.start4);
            imgStart5 = (ImageView) layout.findViewById(R.id.start5);
            textPercent = (TextView) layout.findViewById(R.id.textPercent);
            containParent = (RelativeLayout) layout.findViewById(R.id.containParent);
            textPercent.setText(percent);
            // Background by star count: 3 uses pass4, while 4 and 5 pick pass1, pass2 or pass3 at
            // random. For 6 a random one is picked first and then replaced with pass6 below.
            // Counts under 3 keep the layout's own background.
            if (startNumber == 3) {
                containParent.setBackgroundResource(R.mipmap.pass4);
            } else if (startNumber >= 4) {
                // 随机选择一张背景图
                Random random = new Random();
                // nextInt(3) returns 0, 1 or 2, so exactly one of the three branches runs.
                int number = random.nextInt(3);
                if (number == 0) {
                    containParent.setBackgroundResource(R.mipmap.pass1);
                } else if (number == 1) {
                    containParent.setBackgroundResource(R.mipmap.pass2);
                } else if (number == 2) {
                    containParent.setBackgroundResource(R.mipmap.pass3);
                }
            }
            // This check comes after the random pick, so for 6 stars pass6 is what stays set.
            if (startNumber == 6) {
                containParent.setBackgroundResource(R.mipmap.pass6);
            }
            // This pool must exist before animTranslate runs, because every star end callback
            // calls mySoundPool.loadSound().
            mySoundPool = new MySoundPool();

            final PassThroughDialog dialog = new PassThroughDialog(context,
                    R.style.Dialog);
            // The screen size is only logged. The LayoutParams built from it are replaced when
            // setContentView sets the same layout as the whole content.
            DisplayMetrics outMetrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width =  outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            Log.i(TAG, "width:"+width +"height:"+height);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(height,
                    width));
            dialog.setContentView(layout);

            // 动画结束前按钮不可点击
            imgAgain.setClickable(false);
            // The buttons stay unclickable here and are turned back on in the animation end
            // callback that matches startNumber.
            back.setClickable(false);
            ranking.setClickable(false);
            animTranslate();

            //注册销毁释放
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mySoundPool!= null) mySoundPool.onDestroy();
                    if (soundPool != null) {
                        soundPool.release();
                        soundPool = null;
                    }
                }
            });
            // Turning off cancel means the dialog can close only through code, such as the
            // caller's button handlers.
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Plays the cheer sound, then starts star 1 and chains each later star from the end
         * callback of the one before. Every star slides from 1.2 of its own height below into
         * place over 1000 ms. Star 1 waits 1000 ms first, so it ends at 2000 ms and star N ends at
         * (N+1)*1000 ms; with 5 stars the buttons turn on at about 6000 ms.
         */
        private void animTranslate() {
            // 播放欢呼音效
            setSoundPool(R.raw.sound_cheers);
            // Only the Y values change: the star starts 1.2 times its own height below its place
            // and ends where it is laid out.
            translateAnimation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.2f,

                    Animation.RELATIVE_TO_SELF, 0.0f);
            //动画开始播放前的延迟时间
            translateAnimation1.setStartOffset(1000L);
            //使用动画的时间长
            translateAnimation1.setDuration(1000L);
            //开始动画
            imgStart1.startAnimation(translateAnimation1);
            // The listener is attached after startAnimation, but it still sees the start because
            // of the 1000 ms start offset and because animations run on later frames.
            translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Each star is made visible only when its animation begins, so it is shown as
                    // it slides in.
                    imgStart1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // mySoundPool.loadSound() runs at the end of every star animation that was
                    // started, once for each star shown.
                    mySoundPool.loadSound();
                    translateAnimation2 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.2f,


                            Animation.RELATIVE_TO_SELF, 0.0f);
                    // Stars 2 to 5 have no start offset, so each begins as soon as the previous
                    // one ends.
                    translateAnimation2.setDuration(1000L);
                    imgStart2.startAnimation(translateAnimation2);

                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            imgStart2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            mySoundPool.loadSound();
                            translateAnimation3 = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 1.2f,


                                    Animation.RELATIVE_TO_SELF, 0.0f);
                            translateAnimation3.setDuration(1000L);
                            imgStart3.startAnimation(translateAnimation3);

                            translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    imgStart3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    mySoundPool.loadSound();
                                    // With 3 stars or fewer the chain ends here: star 4 is never
                                    // started, so its listener never fires.
                                    if (startNumber <= 3) {
                                        imgAgain.setClickable(true);
                                        back.setClickable(true);
                                        ranking.setClickable(true);
                                    }

                                    // Star 4's animation and listener are always made, but
                                    // startAnimation is called only when startNumber is at least
                                    // 4, so with fewer stars none of its callbacks run.
                                    translateAnimation4 = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0.0f,
                                            Animation.RELATIVE_TO_SELF, 0.0f,
                                            Animation.RELATIVE_TO_SELF, 1.2f,


                                            Animation.RELATIVE_TO_SELF, 0.0f);
                                    translateAnimation4.setDuration(1000L);
                                    if (startNumber >= 4) {
                                        imgStart4.startAnimation(translateAnimation4);
                                    }
                                    translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            imgStart4.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            mySoundPool.loadSound();

                                            // Only exactly 4 turns on the buttons here; with 5 or
                                            // more, star 5 runs next and turns them on when it
                                            // ends.
                                            if (startNumber == 4) {
                                                imgAgain.setClickable(true);
                                                back.setClickable(true);
                                                ranking.setClickable(true);
                                            }

                                            translateAnimation5 = new TranslateAnimation(
                                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                                    Animation.RELATIVE_TO_SELF, 1.2f,


                                                    Animation.RELATIVE_TO_SELF, 0.0f);
                                            translateAnimation5.setDuration(1000L);
                                            // Star 5 is started for startNumber 5 and 6. With 4
                                            // stars it is never started and the chain stops after
                                            // star 4.
                                            if (startNumber >= 5){
                                                imgStart5.startAnimation(translateAnimation5);
                                            }

                                            translateAnimation5.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    imgStart5.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    mySoundPool.loadSound();

                                                    // This is the last point of the chain, so the
                                                    // buttons become clickable only after every star for
                                                    // 5 or 6 is shown.
                                                    if (startNumber >= 5){
                                                        imgAgain.setClickable(true);
                                                        back.setClickable(true);
                                                        ranking.setClickable(true);
                                                    }

                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });


                }
            });
        }

        /**
         * Releases any earlier pool before making a new one, so one pool at a time is held in the
         * field and the dismiss listener can free it.
         */
        private void setSoundPool(int soundResource) {

            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = null;
            // Allows up to 16 streams on the music stream, and the last argument, sample quality,
            // is 0.
            soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            soundPool.load(context, soundResource, 1);
            // Loading is asynchronous, so playback waits for this callback and does not follow
            // load() directly.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // Plays the sample once, with no loop, at normal rate, 0.8 volume on each side
                    // and priority 16.
                    soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1.0f);
                }
            });
        }

    }
}
