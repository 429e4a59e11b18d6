/*
 * Builds a non-cancelable single-button dialog shown when a permission is missing. The Builder
 * collects a title and a message from string resources, plus a button label and a listener;
 * create() inflates the layout, fills its three views and wires the button. Call the setters
 * before create(), because the texts are copied into the views there; only the listener is looked
 * up again on each click.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvetor.mec.R;

/**
 * 缺少权限时的提示对话框，只有一个按钮
 */
public class CustomDialogPermission extends Dialog {

    public CustomDialogPermission(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * setTile and setMessage each take a string resource id and resolve it at once with the
         * builder's context; a title or message that is never set stays null.
         */
        public Builder setTile(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveListener(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialogPermission create() {
            final CustomDialogPermission dialog = new CustomDialogPermission(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_permission, null);
            ((TextView) layout.findViewById(R.id.dialog_permission_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_permission_message)).setText(message);
            Button positive = (Button) layout.findViewById(R.id.dialog_permission_positive);
            positive.setText(positiveButtonText);
            // The handler reads positiveButtonClickListener from the builder when clicked, so a
            // later setPositiveListener on the same builder changes what this dialog calls. The
            // dialog is not dismissed here: the listener receives the dialog and BUTTON_POSITIVE
            // and has to close it itself.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // 只能通过按钮关闭，调用方在按钮里处理后续（如关闭界面）
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
