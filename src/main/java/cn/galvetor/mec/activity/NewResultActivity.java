/*
 * Shows the end-of-session result screen in one of two modes, chosen by the integer "tag" extra: 3
 * shows a percentage, rank and score summary, and 4 shows a spelling result picture. onCreate
 * binds the views and wires the two buttons, then getValue reads the extras and calls initView, so
 * the fields are filled before any view is written. Both modes then run a chain of star slide-in
 * animations, where each star's end listener starts the next one while the "star" count allows.
 * The second button either opens RankingActivity with the book id and title, or restarts
 * GuessActivity with the same cid, wordsid, type and title.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.tool.MySoundPool;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

/**
 * Registers with AppManager in onCreate and hands itself back to AppManager in onDestroy, so the
 * two calls stay paired over the activity's life.
 */
public class NewResultActivity extends Activity implements View.OnClickListener {

    private RelativeLayout magicView, spellView;
    /**
     * Shared by every star's end listener in animTranslate, which calls loadSound once per
     * finished star.
     */
    private MySoundPool mySoundPool;
    private SoundPool soundPool;
    private TextView perView, rankView, scoreView, winPerView, winSonView, yourRanking, yourScore;
    private ImageView resultPic, btnBack, btnRankingOrAgain;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    /**
     * Each animation is rebuilt inside animTranslate, so these fields only hold the most recent
     * run of each star.
     */
    private TranslateAnimation translateAnimation1, translateAnimation2, translateAnimation3,
            translateAnimation4, translateAnimation5;
    /**
     * tag is the mode (3 or 4), star caps how many stars slide in, and result (mode 4 only) picks
     * the picture; Bundle.getInt yields 0 for a missing key.
     */
    private int tag, star, result;
    /**
     * Filled only when tag is 3, except title, which mode 4 also sets.
     */
    private String per, rank, score, title;
    /**
     * cid, wordsid and type are filled only in mode 4 and forwarded to GuessActivity; bookId is
     * filled only in mode 3 and forwarded to RankingActivity.
     */
    private String cid, wordsid, type, bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_new_result);

        // Created before getValue because getValue ends in initView, which starts the animations
        // whose listeners use this pool.
        mySoundPool = new MySoundPool();

        // Views must be found before setOnClick and getValue, since both dereference the view
        // fields straight away.
        findViewById();
        setOnClick();
        getValue();
    }

    @Override
    protected void onResume() {
        // Forces landscape on every resume, but only requests it when the current request differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        CommonUtils.muteAudioFocus(NewResultActivity.this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A tag other than 3 or 4 leaves every value field at its default, and initView then changes
     * no view and starts no animation.
     */
    private void getValue() {
        tag = this.getIntent().getExtras().getInt("tag");
        switch (tag) {
            // ranking result
            case 3:
                Bundle bundle02 = this.getIntent().getExtras();
                per = bundle02.getString("per");
                rank = bundle02.getString("rank");
                score = bundle02.getString("score");
                bookId = bundle02.getString("bookid");
                // With star at 0 or 1 only the first star animates, because animTranslate starts
                // star one unconditionally.
                star = bundle02.getInt("star");
                title = bundle02.getString("title");
                break;
            // spelling result
            case 4:
                Bundle bundle03 = this.getIntent().getExtras();
                // Only 1 and 2 have a picture in initView; any other value leaves resultPic's
                // background as the layout set it.
                result = bundle03.getInt("result");
                cid = bundle03.getString("cid");
                wordsid = bundle03.getString("wordsid");
                type = bundle03.getString("type");
                title = bundle03.getString("title");
                star = bundle03.getInt("star");
                break;
        }
        // Called here and not in onCreate so that initView always sees the extras just read.
        initView();
    }

    private void findViewById() {
        magicView = (RelativeLayout) findViewById(R.id.new_result_hint_magic);
        spellView = (RelativeLayout) findViewById(R.id.new_result_hint_spell);
        resultPic = (ImageView) findViewById(R.id.new_result_hint_spell_pic);
        perView = (TextView) findViewById(R.id.new_result_per);
        rankView = (TextView) findViewById(R.id.new_result_ranking);
        scoreView = (TextView) findViewById(R.id.new_result_score);
        winPerView = (TextView) findViewById(R.id.new_result_win_per);
        winSonView = (TextView) findViewById(R.id.new_result_win_son);
        yourRanking = (TextView) findViewById(R.id.new_result_your_ranking);
        yourScore = (TextView) findViewById(R.id.new_result_your_score);
        btnBack = (ImageView) findViewById(R.id.new_result_back_btn);
        btnRankingOrAgain = (ImageView) findViewById(R.id.new_result_ranking_btn);
        imgStar1 = (ImageView) findViewById(R.id.new_result_star_first);
        imgStar2 = (ImageView) findViewById(R.id.new_result_star_second);
        imgStar3 = (ImageView) findViewById(R.id.new_result_star_third);
        imgStar4 = (ImageView) findViewById(R.id.new_result_star_fourth);
        imgStar5 = (ImageView) findViewById(R.id.new_result_star_fifth);
    }

    private void setOnClick() {
        btnBack.setOnClickListener(this);
        btnRankingOrAgain.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the two overlays and sets the button images for the mode. Mode 3
     * applies the font from CommonUtils.setFontsChild(0) to all seven text views and fills the
     * per, rank and score strings. Mode 4 chooses the picture from result. Both modes finish by
     * starting the star animation chain.
     */
    private void initView() {
        switch (tag) {
            case 3:
                magicView.setVisibility(View.VISIBLE);
                spellView.setVisibility(View.INVISIBLE);
                btnBack.setBackgroundResource(R.mipmap.go_back);
                btnRankingOrAgain.setBackgroundResource(R.mipmap.go_ranking);
                perView.setTypeface(CommonUtils.setFontsChild(0));
                winPerView.setTypeface(CommonUtils.setFontsChild(0));
                winSonView.setTypeface(CommonUtils.setFontsChild(0));
                rankView.setTypeface(CommonUtils.setFontsChild(0));
                scoreView.setTypeface(CommonUtils.setFontsChild(0));
                yourRanking.setTypeface(CommonUtils.setFontsChild(0));
                yourScore.setTypeface(CommonUtils.setFontsChild(0));
                winPerView.setText(R.string.new_result_win_per_hint);
                winSonView.setText(R.string.new_result_win_son_hint);
                yourRanking.setText(R.string.new_result_your_ranking_hint);
                yourScore.setText(R.string.new_result_your_score_hint);
                // These strings come straight from the extras; a missing key gives null to
                // setText.
                perView.setText(per);
                rankView.setText(rank);
                scoreView.setText(score);
                animTranslate();
                break;
            case 4:
                spellView.setVisibility(View.VISIBLE);
                magicView.setVisibility(View.INVISIBLE);
                btnBack.setBackgroundResource(R.mipmap.go_back);
                btnRankingOrAgain.setBackgroundResource(R.mipmap.en_again);
                switch (result) {
                    case 1:
                        resultPic
                                .setBackgroundResource(R.mipmap.new_result_hint_amazing);
                        break;
                    case 2:
                        resultPic.setBackgroundResource(R.mipmap.new_result_star_hint);
                        break;
                }
                animTranslate();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button plays its own sound before acting, so the sound is triggered even when the
        // screen then closes.
        switch (v.getId()) {
            case R.id.new_result_back_btn:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                switch (tag) {
                    case 3:
                        finish();
                        break;

                    case 4:
                        finish();
                        break;
                }
                finish();
                break;
            // In mode 3 this screen stays open under RankingActivity, so going back returns here.
            // In mode 4 it finishes after starting GuessActivity, so a new round replaces it.
            case R.id.new_result_ranking_btn:
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                switch (tag) {
                    case 3:
                        Intent intent = new Intent(this, RankingActivity.class);
                        Bundle bundle = new Bundle();
                        // Key names must match what getValue read ("bookid", "title") and what the
                        // started activity expects.
                        bundle.putString("bookid", bookId);
                        bundle.putString("title", title);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 4:
                        Intent again = new Intent(this, GuessActivity.class);
                        Bundle bundle02 = new Bundle();
                        bundle02.putString("cid", cid);
                        bundle02.putString("wordsid", wordsid);
                        bundle02.putString("type", type);
                        bundle02.putString("title", title);
                        again.putExtras(bundle02);
                        startActivity(again);
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Plays the cheer sound, then slides each star up from 1.2 times its own height below to its
     * place (RELATIVE_TO_SELF y from 1.2 to 0.0, x unchanged). Only star one has a 1000 ms start
     * offset; every slide lasts 1000 ms and the next begins in the previous one's onAnimationEnd.
     * Example with star = 3: star one moves at 1–2 s, star two at 2–3 s and star three at 3–4 s.
     * The check for star >= 4 then fails and the chain stops, after three loadSound calls.
     */
    private void animTranslate() {
        SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_cheers);
        translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation1.setStartOffset(1000);
        translateAnimation1.setDuration(1000);
        imgStar1.startAnimation(translateAnimation1);
        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A star is made visible only when its own slide begins, so a star whose animation
                // never starts keeps the visibility the layout gave it.
                imgStar1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mySoundPool.loadSound();
                // Each level tests the count again before building the next animation, so star one
                // is the only star that animates regardless of the value.
                if (star >= 2) {
                    translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation2.setDuration(1000);
                    imgStar2.startAnimation(translateAnimation2);
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            imgStar2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mySoundPool.loadSound();
                            if (star >= 3) {
                                translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimation3.setDuration(1000);
                                imgStar3.startAnimation(translateAnimation3);
                                translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        imgStar3.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        mySoundPool.loadSound();
                                        if (star >= 4) {
                                            translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f,
                                                    Animation.RELATIVE_TO_SELF, 0.0f);
                                            translateAnimation4.setDuration(1000);
                                            imgStar4.startAnimation(translateAnimation4);
                                            translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    imgStar4.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    mySoundPool.loadSound();
                                                    // Only exactly 5 starts the fifth star, and no level
                                                    // goes further.
                                                    if (star == 5) {
                                                        translateAnimation5 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f);
                                                        translateAnimation5.setDuration(1000);
                                                        imgStar5.startAnimation(translateAnimation5);
                                                        translateAnimation5.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {
                                                                imgStar5.setVisibility(View.VISIBLE);
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The last listener starts nothing, so the chain
                                                                // ends here with a fifth loadSound call.
                                                                mySoundPool.loadSound();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
