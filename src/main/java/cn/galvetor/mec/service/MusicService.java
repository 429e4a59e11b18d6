/*
 * Started service that plays two independent audio tracks, driven entirely by extras in the
 * intents sent to onStartCommand. The extra "type" picks the track: 1 controls a looping
 * background player built from raw resource ids, and 2 controls a word player that plays from a
 * "url" string. The extra "state" starts the track with 1 and stops it with 2. Starting either
 * track first silences the other player if it is playing. When the word player finishes, a
 * broadcast carries the last played key back to listeners, and onDestroy releases both players.
 */
package cn.galvetor.mec.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import cn.galvetor.mec.utils.ULog;

public class MusicService extends Service {
	/** 音乐播放完成action＊＊ **/
	public static final String MUSIC_COMPLETE = "cn.galvetor.parent.music.MUSIC_COMPLETE";
	public static final String BackGroundMusicService_filter = "cn.galvetor.mec.customspace.music.BackGroundMusicService";
	/**
	 * Key of the word clip last started by a type 2 request; it stays null until then, which keeps
	 * the completion broadcast silent.
	 */
	private String key;
	private String TAG="MusicService";
	/**
	 * Replaced by a fresh MediaPlayer.create instance on every background start, so the old one is
	 * released first rather than reset.
	 */
	private MediaPlayer mediaPlayerBackGound;
	private MediaPlayer mediaPlayerWord;

	@Override
	public IBinder onBind(Intent intent) {
		ULog.i(TAG, "onBind", "");
		// Returning null means the service can only be started, not bound.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		ULog.i(TAG, "onCreate","");
		if (mediaPlayerWord != null) {
			mediaPlayerWord.stop();
			mediaPlayerWord.reset();
		}else{
			mediaPlayerWord = new MediaPlayer();
		}
		// Fires when the word clip reaches its end; receivers get action
		// BackGroundMusicService_filter with extras key and progress set to MUSIC_COMPLETE.
		mediaPlayerWord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (key!=null) {
					ULog.i(TAG, "onCreate", "mediaPlayer-onCompletion-key:"+key);
					Intent intent = new Intent();
					intent.setAction(BackGroundMusicService_filter);
					Bundle bd = new Bundle();
					intent.putExtras(bd);
					intent.putExtra("key", key);
					intent.putExtra("progress", MUSIC_COMPLETE);
					sendBroadcast(intent);
				}
			}
		});
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service; with no extras, or with
		// type missing (-1), the call does nothing.
		if (intent != null) {
			Bundle bd = intent.getExtras();
			if (bd != null) {
				int type = bd.getInt("type", -1);
				if (type != -1) {
					if (type == 1) {
						if (this.mediaPlayerWord != null) {// 如果当前正在播放
							if (this.mediaPlayerWord.isPlaying()) {
							mediaPlayerWord.stop();
							mediaPlayerWord.reset();
							}
						}
						int state = bd.getInt("state", -1);
						if (state != -1) {
							if (state == 1) {
								final int temResId=bd.getInt("temResId", -1);
								int welcomeId= bd.getInt("welcomeId", -1);
								// With a welcome clip, that clip plays once and its completion
								// listener swaps in temResId on loop; without one, temResId loops
								// straight away.
								if (welcomeId!= -1) {
									if (this.mediaPlayerBackGound!= null) {
										this.mediaPlayerBackGound.stop();
										this.mediaPlayerBackGound.release();
									}
									this.mediaPlayerBackGound = MediaPlayer.create(this, welcomeId);
									this.mediaPlayerBackGound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
									{

										public void onCompletion(MediaPlayer player)
										{
											if (MusicService.this.mediaPlayerBackGound != null)
											{
												MusicService.this.mediaPlayerBackGound.stop();
												MusicService.this.mediaPlayerBackGound.release();
											}
											MusicService.this.mediaPlayerBackGound = MediaPlayer.create(MusicService.this, temResId);
											MusicService.this.mediaPlayerBackGound.setLooping(true);
											MusicService.this.mediaPlayerBackGound.start();
										}
									});
									this.mediaPlayerBackGound.start();
								}else{
									if (this.mediaPlayerBackGound!= null) {
										this.mediaPlayerBackGound.stop();
										this.mediaPlayerBackGound.release();
									}
									this.mediaPlayerBackGound = MediaPlayer.create(this, temResId);
									this.mediaPlayerBackGound.setLooping(true);
									this.mediaPlayerBackGound.start();
								}
							} else if (state == 2) {
								if (this.mediaPlayerBackGound!= null) {// 如果当前正在播放
									if (this.mediaPlayerBackGound.isPlaying()) {
										this.mediaPlayerBackGound.stop();
										this.mediaPlayerBackGound.reset();
									}
								}
							}
						}
					} else if (type == 2) {
						// Any type 2 request, whether it starts or stops, halts background music
						// first.
						if (this.mediaPlayerBackGound!= null) {// 如果当前正在播放
							if (this.mediaPlayerBackGound.isPlaying()) {
								this.mediaPlayerBackGound.stop();
								this.mediaPlayerBackGound.reset();
							}
						}
						int state = bd.getInt("state", -1);
						if (state != -1) {
							if (state == 1) {
								String url = bd.getString("url", "no");
								// A missing url yields the default "no", so nothing plays and key
								// is left unchanged.
								if (url != null && !url.equals("no")) {
									key = bd.getString("key");
									if (this.mediaPlayerWord != null) {// 如果当前正在播放
										if (this.mediaPlayerWord.isPlaying()) {
										mediaPlayerWord.stop();
										mediaPlayerWord.reset();
										}
									}
									try {
										// Reset returns the player to the idle state that
										// setDataSource requires, even after a clip that finished
										// without being stopped.
										mediaPlayerWord.reset();// 把各项参数恢复到初始状态
										mediaPlayerWord.setDataSource(url);
										// prepare blocks the calling thread until the source is
										// ready; any failure here is only logged and the clip is
										// skipped.
										mediaPlayerWord.prepare();
										mediaPlayerWord.start();
									} catch (Exception e) {
										ULog.i(TAG, "", "播放路径不对");
										e.printStackTrace();
									}
								}
							} else if (state == 2) {
								if (mediaPlayerWord.isPlaying()) {
									mediaPlayerWord.stop();
									mediaPlayerWord.reset();
								}
							}
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayerBackGound != null) {
			mediaPlayerBackGound.stop();
			mediaPlayerBackGound.release();
			mediaPlayerBackGound = null;
		}
		if (mediaPlayerWord != null) {
			mediaPlayerWord.stop();
			mediaPlayerWord.release();
			mediaPlayerWord = null;
		}
	}

}
