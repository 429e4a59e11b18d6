/*
 * Creates a centred, non-cancelable waiting dialog from the dialog_custom_waiting layout and the
 * Dialog style. createDialog is the factory, and show() only calls through to Dialog.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import cn.galvetor.mec.R;

/**
 *
 * @describe: 进度条对话框
 */

public class CustomWaitingDialog extends Dialog {

    private ImageView imgWaitDialog;
    /**
     * Each createDialog call overwrites this static field with the newest dialog, so it only ever
     * holds the last one created.
     */
    private static CustomWaitingDialog customProgressDialog = null;
    String TAG = CustomWaitingDialog.class.getSimpleName();

    public CustomWaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * Sets the content view before it changes the window's gravity, and turns off cancel so the
     * back key cannot close the dialog.
     */
    public static CustomWaitingDialog createDialog(Context context) {
        customProgressDialog = new CustomWaitingDialog(context,
                R.style.Dialog);
        customProgressDialog.setContentView(R.layout.dialog_custom_waiting);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCancelable(false);
        return customProgressDialog;
    }
    @Override
    public void show() {
        super.show();
    }

}
