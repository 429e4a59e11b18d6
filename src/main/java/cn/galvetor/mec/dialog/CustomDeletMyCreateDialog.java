/*
 * Adds nothing to CustomDialogAlert; its builder has no preset button texts, so a button the
 * caller does not name stays hidden.
 */
package cn.galvetor.mec.dialog;

import android.content.Context;

/**
 * 删除我的创作前的确认对话框
 */
public class CustomDeletMyCreateDialog extends CustomDialogAlert {

    public CustomDeletMyCreateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialogAlert.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
