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
 * 解锁对话框：显示需要花费的星星数，确定后由调用方向服务器购买
 */
public class CustomBuyDialog extends Dialog {

    public CustomBuyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /** 花费的星星数 */
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 调用方传空的按钮文字时，按钮保留布局里的“解锁”“取消”
         */
        public CustomBuyDialog create() {
            final CustomBuyDialog dialog = new CustomBuyDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_buy, null);
            ((TextView) layout.findViewById(R.id.dialog_buy_message)).setText(context.getString(R.string.dialog_buy_cost, message));
            Button positive = (Button) layout.findViewById(R.id.dialog_buy_positive);
            Button negative = (Button) layout.findViewById(R.id.dialog_buy_negative);
            if (!TextUtils.isEmpty(positiveButtonText)) {
                positive.setText(positiveButtonText);
            }
            if (!TextUtils.isEmpty(negativeButtonText)) {
                negative.setText(negativeButtonText);
            }
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
