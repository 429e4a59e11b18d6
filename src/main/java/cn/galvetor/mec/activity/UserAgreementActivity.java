/*
 * Shows the service terms page bundled in the app's assets in a WebView with JavaScript enabled.
 * The back label plays a sound and closes the screen.
 */
package cn.galvetor.mec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.SoundPoolUtils;

public class UserAgreementActivity extends Activity {
	
	private WebView webView;
	private TextView btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_user_agreement);
		webView = (WebView) findViewById(R.id.webview_user_agreement);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Loaded from the APK's assets, so it needs no network.
		webView.loadUrl("file:///android_asset/html/service_terms.html");
		
		btn_back = (TextView) findViewById(R.id.user_agreement_web_view_back_btn);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
				
				finish();
			}
		});
	}

    /**
     * Calls CommonUtils.muteAudioFocus with true on every resume, as UserActivity does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.muteAudioFocus(this, true);
    }

}
