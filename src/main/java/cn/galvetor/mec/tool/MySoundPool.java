/*
 * Wraps a SoundPool so that sounds play as soon as they finish loading. Each loadSound call loads
 * a raw resource, and the load-complete callback plays it right away. As a result, repeating a
 * sound means loading it again.
 */
package cn.galvetor.mec.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;

public class MySoundPool implements SoundPool.OnLoadCompleteListener{
	private SoundPool soundPool;
	private Context context;
	/**
	 * Loop count handed to SoundPool.play: 0 plays once, -1 repeats until stopped.
	 */
	private int loop=0;
	public MySoundPool() {
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		context =MyApplication.getContext();
	}
	
	public MySoundPool(int loop) {
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		context =MyApplication.getContext();
		this.loop = loop;
	}
	
	public SoundPool getSoundPool() {
		return  soundPool;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
		// Plays every finished load at 0.8 volume on both channels, ignoring the status argument.
		soundPool.play(sampleID, 0.8f, 0.8f, 16, loop, 1.0f);
	}
	
	public void loadSound(){
		soundPool.load(context, R.raw.sound_bonus_stars, 1);
	}
	public void loadSound(int resourceId){
		soundPool.load(context, resourceId, 1);
	}

	
	/**
	 * After release the pool can no longer load or play.
	 */
	public void onDestroy() {
		soundPool.release();
	}
	
}
