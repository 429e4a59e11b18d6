/*
 * Activity reporting a successful WeChat binding. Its hint text is chosen from the caller's
 * activityTag extra, and its OK button plays the back sound and closes it. Each resume calls
 * CommonUtils.muteAudioFocus, and it adds itself to AppManager on create.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

public class WeChatSuccessDialog extends Activity {
    private String activityTag;
    private TextView dialogHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wechat_success_dialog);
        dialogHint = (TextView) findViewById(R.id.wechat_dialog_hint);
        activityTag = getIntent().getStringExtra("activityTag");
        // Callers must supply the activityTag extra, since a missing extra yields null and this
        // equals call would throw. "WXEntryActivity" selects the authorization hint,
        // "WeChatActivity" selects the scan hint, and any other value keeps the layout's own text.
        if (activityTag.equals("WXEntryActivity")){
            dialogHint.setText(R.string.wechat_binding_success_hint_authorization);
        }else if (activityTag.equals("WeChatActivity")){
            dialogHint.setText(R.string.wechat_binding_success_hint_scan);
        }

        findViewById(R.id.wechat_success_dialog_ok).setOnClickListener(new View.OnClickListener() {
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
