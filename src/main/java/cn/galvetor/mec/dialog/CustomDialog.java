/*
 * A builder that presets read and practice texts; create still returns a plain CustomDialogAlert,
 * not this class.
 */
package cn.galvetor.mec.dialog;

import android.content.Context;

import cn.galvetor.mec.R;

/**
 * 已下载的书：选择阅读（确定）或练习（取消）
 */
public class CustomDialog extends CustomDialogAlert {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialogAlert.Builder {

        /** 调用方传空的按钮文字时，按钮保留“阅读”“练习” */
        public Builder(Context context) {
            super(context);
            // The listeners start as null, so a button that is never given a listener just closes
            // the dialog.
            setPositiveButton(R.string.dialog_custom_read, null);
            setNegativeButton(R.string.dialog_custom_practice, null);
        }
    }
}
