/*
 * A CustomDialogAlert builder that presets the unlock and cancel texts and turns the message into
 * a star cost.
 */
package cn.galvetor.mec.dialog;

import android.content.Context;

import cn.galvetor.mec.R;

/**
 * 解锁对话框：显示需要花费的星星数，确定后由调用方向服务器购买
 */
public class CustomBuyDialog extends CustomDialogAlert {

    public CustomBuyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialogAlert.Builder {

        /** 调用方传空的按钮文字时，按钮保留“解锁”“取消” */
        public Builder(Context context) {
            super(context);
            // A null listener means the button only closes the dialog unless the caller sets one.
            setPositiveButton(R.string.dialog_buy_ok, null);
            setNegativeButton(R.string.dialog_buy_cancel, null);
        }

        /** 花费的星星数 */
        @Override
        public Builder setMessage(String cost) {
            // The base setMessage(int) calls this override as well, so any message goes through
            // the cost format.
            super.setMessage(context.getString(R.string.dialog_buy_cost, cost));
            return this;
        }
    }
}
