package cn.galvetor.mec.cardhelper.cardstack;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.adapter.CardsDataAdapter;
import cn.galvetor.mec.bean.BookMyreview_Get_A;

/**
 * 复习卡片堆: the words of one group as a stack of cards (up to three visible, each lower card
 * stackMargin px further down and a little narrower). Dragging the top card sideways by more than
 * a quarter of the stack's width throws it away: the next word comes on top and its audio plays
 * from the cache; after the last word the first comes again. A shorter drag puts the card back.
 * While isDowned is false (the words' files are still downloading) cards are not thrown away.
 */
public class CardStack extends RelativeLayout {

    private static final String TAG = "CardStack";
    private static final int NUM_VISIBLE = 3;

    /** Set by the screen: false while the group's image and audio files are downloading. */
    public boolean isDowned = true;

    private int contentResource;
    private int stackMargin;
    private CardsDataAdapter adapter;
    private int index;          //顶部卡片的位置
    private float downX, downY;
    private SoundPool soundPool;

    public CardStack(Context context) {
        super(context);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layout of one card; CardsDataAdapter fills its content and img views. */
    public void setContentResource(int res) {
        contentResource = res;
    }

    public void setStackMargin(int margin) {
        stackMargin = margin;
    }

    /** The cards are shown by the following reset. key is the words' group, for the log. */
    public void setAdapter(CardsDataAdapter adapter, String key) {
        this.adapter = adapter;
        Log.i(TAG, "setAdapter key:" + key + " count:" + adapter.getCount());
    }

    /** Rebuilds the cards, from the first word when resetIndex is true. */
    public void reset(boolean resetIndex) {
        if (resetIndex) {
            index = 0;
        }
        loadCards();
    }

    /** No words: the stack is emptied. */
    public void resetNull() {
        adapter = null;
        removeAllViews();
    }

    private void loadCards() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = Math.min(NUM_VISIBLE, adapter.getCount());
        // The deepest card is added first, so the top card is the last child.
        for (int depth = count - 1; depth >= 0; depth--) {
            View card = LayoutInflater.from(getContext()).inflate(contentResource, this, false);
            card = adapter.getView((index + depth) % adapter.getCount(), card, this);
            card.setTranslationY(depth * stackMargin);
            card.setScaleX(1f - depth * 0.05f);
            addView(card);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        View top = getChildAt(getChildCount() - 1);
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDowned) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(dx / 20);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDowned && Math.abs(dx) > getWidth() / 4f) {
                    index = (index + 1) % adapter.getCount();
                    loadCards();
                    playAudio((BookMyreview_Get_A) adapter.getItem(index));
                } else {
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                    top.setRotation(0);
                }
                break;
        }
        return true;
    }

    /** Plays the word's audio from the cache, where the download saved it under its file name. */
    private void playAudio(BookMyreview_Get_A word) {
        if (soundPool != null) {
            soundPool.release();
        }
        String fileName = word.getAudio().substring(word.getAudio().lastIndexOf("/") + 1);
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 0.8f, 0.8f, 16, 0, 1f);
            }
        });
        soundPool.load(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/" + fileName, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
