/*
 * Activity that shows the activity_wechat_cancle_dialog layout and closes after playing the back
 * sound when its OK button is tapped. Each time it resumes it calls CommonUtils.muteAudioFocus. It
 * adds itself to AppManager on create and removes itself on destroy.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

public class WeChatHintDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wechat_cancle_dialog);


        findViewById(R.id.wechat_cancle_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap closes the screen only when isOneSecondClick() returns false.
                if (!CommonUtils.isOneSecondClick()) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        System.gc();
    }

}
