/*
 * Full-screen player for a movie that has already been downloaded. It looks up the movie row by
 * the cid and movieid extras and builds the file path under cacheMovie from the stored local file
 * name, then starts playback. Completion or a playback error closes the screen, and onDestroy
 * stops the player.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.bean.MovieHas_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import java.util.List;

/**
 * 观影界面：播放已下载到 cacheMovie 的影片（extras cid、movieid），播完返回
 */
public class VideoViewActivity extends Activity {

    private static final String TAG = "VideoViewActivity";
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        findViewById(R.id.video_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                finish();
            }
        });

        String cid = getIntent().getStringExtra("cid");
        String movieid = getIntent().getStringExtra("movieid");
        // 下载时 MovieHasGet 记下了本地文件名（视频地址最后一段）
        List<MovieHas_Get> movies = DBHelper.getInstance().movieHasQueryDataByWhere(new String[]{cid, movieid});
        if (movies.isEmpty()) {
            ULog.e(TAG, "onCreate", "no movie " + cid + "_" + movieid);
            ToastUtils.showToast(getString(R.string.video_view_error));
            finish();
            return;
        }
        // Only the first matching row is used. Example: local_path "a.mp4" gives
        // <root>/cn.galvetor.mec/cacheMovie/a.mp4.
        String path = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/" + movies.get(0).getLocal_path();
        ULog.i(TAG, "onCreate", "path:" + path);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showToast(getString(R.string.video_view_error));
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so it applies again when the user comes back from
        // another app.
        CommonUtils.muteAudioFocus(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is found before the early return in onCreate, so it is never null here even
        // when no movie was found.
        videoView.stopPlayback();
        AppManager.getAppManager().finishActivity(this);
    }
}
