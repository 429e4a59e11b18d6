/*
 * Shows a full-screen, non-cancelable waiting dialog whose close image runs a listener supplied by
 * the caller and whose waiting image plays a frame animation. createDialog is called on an
 * existing instance: it changes that instance's window, builds a second dialog, stores it in the
 * static customProgressDialog and returns it. onWindowFocusChanged on any instance starts the
 * animation of the dialog that this static field last received.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galvetor.mec.R;

/**
 * 进度加载自定义dialog
 */
public class CustomWaitingDialogRefresh extends Dialog {

	/**
	 * Holds the dialog most recently built by createDialog. While it is null, focus changes start
	 * no animation.
	 */
	private static CustomWaitingDialogRefresh customProgressDialog = null;
	private ImageView return_dialog;

	String TAG = "CustomWaitingDialog";

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param theme
	 */
	public CustomWaitingDialogRefresh(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建dialog
	 *
	 * @param context
	 * @return
	 */
	public CustomWaitingDialogRefresh createDialog(Context context, View.OnClickListener click) {
		// Window.requestFeature fails once content has been set, so this call needs an instance
		// whose content view has not been set yet.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
		customProgressDialog = new  CustomWaitingDialogRefresh(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);//全屏显示黑色背景
		customProgressDialog.setContentView(R.layout.dialog_custom_waitingrefresh);
		//设置透明度
		Window window = customProgressDialog.getWindow();
		WindowManager.LayoutParams windowLP = getWindow().getAttributes();
		// Alpha 0.7f makes the whole window 70% opaque. The attributes are read from this
		// instance's window and written to the new dialog's window.
		windowLP.alpha = 0.7f;
		window.setAttributes(windowLP);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return_dialog = (ImageView) customProgressDialog.findViewById(R.id.return_dialog);
		return_dialog.setOnClickListener(click);

		// The back key cannot cancel it, so only the close listener passed in reacts to the user.
		customProgressDialog.setCancelable(false);
		return customProgressDialog;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (customProgressDialog == null) {
			return;
		}
		ImageView imgWait = (ImageView) customProgressDialog.findViewById(R.id.waiting);
		// The waiting view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imgWait.getBackground();
		animationDrawable.start();
	}


}
