/*
 * Activity that asks the user to bind WeChat now or later. The now button sends a WeChat
 * authorization request, or opens WeChatActivity when the support check fails. The later button
 * opens WeChatHintDialog. Both paths finish this screen, and while it is resumed, background music
 * is requested from MusicService and stopped again on pause.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.WeChatActivity;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;
import cn.galvetor.mec.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatDialog extends Activity implements View.OnClickListener{
    private RelativeLayout nowBinding , laterBinding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager here and removed again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wechat_dialog);
        nowBinding = (RelativeLayout) findViewById(R.id.binding_go);
        laterBinding = (RelativeLayout) findViewById(R.id.binding_later);
        nowBinding.setOnClickListener(this);
        laterBinding.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
        startBackgroundMusics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBackgroundMusic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.binding_go:
                // Each button acts only when CommonUtils.isOneSecondClick() returns false. A
                // rejected tap plays no sound and opens nothing.
                if (!CommonUtils.isOneSecondClick()) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_enter);
                    isWXAppInstalledAndSupported(MyApplication.api);

                }
                break;

            case R.id.binding_later:
                if (!CommonUtils.isOneSecondClick()) {
                    SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                    // The hint screen replaces this one, because finish() follows right away.
                    startActivity(new Intent(this, WeChatHintDialog.class));
                    finish();
                }
                break;
        }
    }


    /**
     * Chooses between the two binding routes using isWXAppSupportAPI alone, and finishes this
     * activity in both cases.
     */
    private void isWXAppInstalledAndSupported(IWXAPI api){
        boolean sisWXAppInstalledAndSupported;
        sisWXAppInstalledAndSupported = api.isWXAppSupportAPI()
                && api.isWXAppSupportAPI();

        if (!sisWXAppInstalledAndSupported){
            startActivity(new Intent(this, WeChatActivity.class));
        } else {
            // Sets the static WXEntryActivity.tag to 1 before the authorization request, which
            // asks for the snsapi_userinfo scope, is sent.
            WXEntryActivity.tag = 1;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            MyApplication.api.sendReq(req);
        }
        finish();
    }


    //开启背景音乐
    private void startBackgroundMusics(){
        // When MyApplication.isSilence is true nothing starts here, yet onPause still sends the
        // stop request.
        if(!MyApplication.isSilence) {
            Intent intent = new Intent(this, MusicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);//背景音乐
            bundle.putInt("state", 1);
            bundle.putInt("temResId", R.raw.sound_bg_level1);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    //停止播放音乐
    private void stopBackgroundMusic() {
        Intent intent = new Intent(this, MusicService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);//背景音乐
        // Pairs with startBackgroundMusics: the same type 1 is sent, with state 2 instead of 1 and
        // no track id.
        bundle.putInt("state", 2);
        intent.putExtras(bundle);
        startService(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        System.gc();
    }
}
