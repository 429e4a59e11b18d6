/*
 * Builds the recording-started notice. create() inflates a fixed layout, with no texts or buttons,
 * into a dialog styled R.style.Dialog; the caller shows it and closes it on its own timer.
 */
package cn.galvetor.mec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.galvetor.mec.R;

/**
 * 开始录音提示，由调用方定时关闭
 */
public class CustomDialogRecordingRemind extends Dialog {

    public CustomDialogRecordingRemind(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialogRecordingRemind create() {
            CustomDialogRecordingRemind dialog = new CustomDialogRecordingRemind(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_recording_remind, null);
            // The dialog keeps the default cancelable setting, so the back key can also close it.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
