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
 * 提示对话框：标题、内容和最多两个按钮
 */
public class CustomDialogAlert extends Dialog {

    public CustomDialogAlert(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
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
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        /**
         * 没有设置的按钮不显示；按钮只调用监听，关闭对话框由监听自己做
         */
        public CustomDialogAlert create() {
            final CustomDialogAlert dialog = new CustomDialogAlert(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
            ((TextView) layout.findViewById(R.id.dialog_alert_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_alert_message)).setText(message);
            Button positive = (Button) layout.findViewById(R.id.dialog_alert_positive);
            Button negative = (Button) layout.findViewById(R.id.dialog_alert_negative);
            if (positiveButtonText != null) {
                positive.setText(positiveButtonText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positive.setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                negative.setText(negativeButtonText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                negative.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
