/*
 * Builds a centered, non-cancelable waiting dialog through the static createDialog, which keeps
 * the newest dialog in waitDialog. When any instance's window focus changes, the frame animation
 * behind imgWaitDialog in that stored dialog starts.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import cn.galvetor.mec.R;

/**
 * 进度加载自定义dialog
 */
public class CustomWaitingDialogs extends Dialog {

	/**
	 * The last dialog built by createDialog. While it is null, focus changes start nothing.
	 */
	private static CustomWaitingDialogs waitDialog = null;



	/**
	 * 构造函数
	 *
	 * @param context
	 * @param theme
	 */
	public CustomWaitingDialogs(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建dialog
	 *
	 * @param context
	 * @return
	 */
	public static CustomWaitingDialogs createDialog(Context context) {
		waitDialog = new CustomWaitingDialogs(context, R.style.Dialog);
		waitDialog.setContentView(R.layout.dialog_custom_waitings);

		//居中显示
		waitDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		waitDialog.setCancelable(false);

		return waitDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (waitDialog == null) {
			return;
		}
		ImageView imgWait = (ImageView) waitDialog.findViewById(R.id.imgWaitDialog);
		// The image's background must be an AnimationDrawable, because any other drawable type
		// makes this cast throw.
		AnimationDrawable animationDrawable = (AnimationDrawable) imgWait.getBackground();
		animationDrawable.start();
	}


}
