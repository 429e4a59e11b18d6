/*
 * Shows a 3-2-1 countdown before practice and then calls the caller's listener. The show listener
 * starts a Handler chain: each tick lowers a counter and reposts itself while the count is above
 * zero, and the last tick dismisses the dialog and notifies. The counter lives in the Builder, so
 * two dialogs created by one builder share it.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.mec.R;
import cn.galvetor.mec.interfaces.CustomDownTimeDialogDismissListener;

/**
 * 练习开始前的倒计时对话框：3、2、1 每秒一个数，结束后关闭并通知调用方
 */
public class CustomDownTimeDialog extends Dialog {

    public CustomDownTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private static final int COUNT = 3;
        private Context context;
        private CustomDownTimeDialogDismissListener listener;
        private int current;

        public Builder(Context context, CustomDownTimeDialogDismissListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public CustomDownTimeDialog create() {
            final CustomDownTimeDialog dialog = new CustomDownTimeDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_down_time, null);
            final TextView textNumber = (TextView) layout.findViewById(R.id.dialog_down_time_number);
            // new Handler() binds to the calling thread's Looper, so create() must run on a thread
            // that has one, normally the main thread.
            final Handler handler = new Handler();
            final Runnable tick = new Runnable() {
                @Override
                public void run() {
                    // Trace from show: 3 is shown; after 1 s the count is 2, after 2 s it is 1,
                    // and after 3 s it reaches 0, which ends the chain. The chain keeps running
                    // even if the dialog was closed earlier; only the final step checks isShowing.
                    current--;
                    if (current > 0) {
                        textNumber.setText(String.valueOf(current));
                        handler.postDelayed(this, 1000);
                    } else {
                        // 界面已关闭时对话框已不在显示，不再通知
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.DismissListener();
                            }
                        }
                    }
                }
            };
            // 显示时从 3 开始计时
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    current = COUNT;
                    textNumber.setText(String.valueOf(current));
                    handler.postDelayed(tick, 1000);
                }
            });
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
