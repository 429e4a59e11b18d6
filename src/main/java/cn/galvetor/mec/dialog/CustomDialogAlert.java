/*
 * The Builder collects texts and listeners; create inflates dialog_custom_alert in a new dialog
 * with the R.style.Dialog theme. Any view whose text is empty is hidden. Each button calls its
 * listener or closes the dialog. Subclass builders set their default button texts in their
 * constructors, and because an empty text keeps the earlier one, callers can change only the
 * listener. create always returns a CustomDialogAlert, whichever subclass builder is used.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvetor.mec.R;

/**
 * 提示对话框：标题、内容和最多两个按钮；解锁、阅读或练习、删除创作的对话框也由它搭成
 */
public class CustomDialogAlert extends Dialog {

    public CustomDialogAlert(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Protected so that subclass builders can look up their own strings.
         */
        protected Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            // The int overloads look up the resource and go through the String versions, so a
            // subclass override of a String setter also covers them.
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        /** 按钮文字为空时保留原来的文字（没有文字的按钮不显示） */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            // Example: the buy builder presets "解锁"; setPositiveButton("", l) keeps "解锁" but takes
            // l. The listener is always replaced, even with null.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                this.positiveButtonText = positiveButtonText;
            }
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            if (!TextUtils.isEmpty(negativeButtonText)) {
                this.negativeButtonText = negativeButtonText;
            }
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        /**
         * 没有文字的标题、内容和按钮不显示；按钮调用监听，关闭对话框由监听自己做，没有监听的按钮直接关闭
         */
        public CustomDialogAlert create() {
            // Each create makes a new dialog and inflates a new layout, so two calls give two
            // separate dialogs with the same texts.
            final CustomDialogAlert dialog = new CustomDialogAlert(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
            show((TextView) layout.findViewById(R.id.dialog_alert_title), title);
            show((TextView) layout.findViewById(R.id.dialog_alert_message), message);
            button(dialog, (Button) layout.findViewById(R.id.dialog_alert_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, (Button) layout.findViewById(R.id.dialog_alert_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private static void show(TextView view, String text) {
            // Covers both null and ""; the view is only hidden, never shown again, which is enough
            // because every create uses a freshly inflated layout.
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private static void button(final Dialog dialog, Button button, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            show(button, text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open until the listener dismisses it;
                    // which tells the listener whether the positive or the negative button was
                    // pressed.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
