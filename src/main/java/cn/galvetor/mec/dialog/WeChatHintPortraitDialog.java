/*
 * Portrait counterpart of the hint screen: it shows activity_wechat_cancle_portrait_dialog and
 * calls CommonUtils.muteAudioFocus on each resume. When OK is tapped and isOneSecondClick()
 * returns false, it plays the back sound and closes. It adds itself to AppManager on create and
 * defines no onDestroy of its own.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

public class WeChatHintPortraitDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wechat_cancle_portrait_dialog);


        findViewById(R.id.wechat_cancle_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

}
