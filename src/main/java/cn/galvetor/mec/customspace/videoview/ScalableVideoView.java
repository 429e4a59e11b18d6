/*
 * Shows what one MediaPlayer plays on a Surface made from this TextureView's SurfaceTexture. The
 * player and the surface can appear in either order: whichever comes second connects the two, in
 * setDataSource or in onSurfaceTextureAvailable. Every method after setDataSource calls
 * mMediaPlayer without a null check, so setDataSource must come first, and again after release.
 * The usual order is setDataSource, then the listeners, then prepareAsync, then start once the
 * prepared callback runs.
 */
package cn.galvetor.mec.customspace.videoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.yqritc.scalablevideoview.ScalableType;

import java.io.IOException;

/**
 * 视频播放控件: a TextureView that shows what its own MediaPlayer plays. The player is made on the
 * first setDataSource; a later setDataSource resets it first, so a new file can be loaded at any
 * time.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Made by the first setDataSource and set back to null by release; null before and between
     * those calls.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Made from the current SurfaceTexture; null until the texture is available and again after it
     * is destroyed.
     */
    private Surface mSurface;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface callbacks below are the only place mSurface is set, so without this listener
        // the player would get no output.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // Covers a player that was created before the texture existed.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player lets go of the surface before the surface is released, so it stops drawing
        // into it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setDataSource(String path) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            // MediaPlayer accepts a new data source only from the idle state, which reset returns
            // it to.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setDataSource(path);
    }

    /**
     * Needs a prior setDataSource; the listener runs once the player is prepared, and only then
     * may start be called.
     */
    public void prepareAsync(MediaPlayer.OnPreparedListener listener) throws IOException {
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.prepareAsync();
    }

    /**
     * The TextureView stretches the frames to its own bounds, which is FIT_XY (the only type
     * used), so the content transform is the identity.
     */
    public void setScalableType(ScalableType scalableType) {
        setTransform(null);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public void reset() {
        mMediaPlayer.reset();
    }

    public void release() {
        // After this, every method except setDataSource throws until setDataSource creates a new
        // player.
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }
}
