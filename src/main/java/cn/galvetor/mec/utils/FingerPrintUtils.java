/*
 * Shows a dialog whose ring fills while the fingerprint image is held and drains after release,
 * with a back button that resets and closes it. Progress lives in static fields of MyApplication
 * (currentNum, flagDown, flagUp) shared by the background threads each touch starts. A press sets
 * flagDown and clears flagUp, a release does the reverse, so starting one direction ends the
 * other's loop at its next check.
 */
package cn.galvetor.mec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.customspace.view.RoundProgressBar;

public class FingerPrintUtils {
    private static String TAG = "FingerPrintUtils";

    /**
     * 长按指纹图标时进度环增长、松开时回退的对话框
     *
     * @param mContext
     * @param intoClass
     */
    public static void FingerPrintDialog(Context mContext, final Class intoClass) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.ParentWebDialog).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_finger_print);

        final RoundProgressBar roundProgressBar = (RoundProgressBar) window.findViewById(R.id.roundProgressBar1);
        roundProgressBar.setCricleColor(mContext.getResources().getColor(R.color.parents_into));
        roundProgressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.parents_into_bg));
        roundProgressBar.setRoundWidth(40);
        roundProgressBar.setTextIsDisplayable(false);
        ImageView btnFingerPrint = (ImageView) window.findViewById(R.id.dialog_finger_print_pic);
        btnFingerPrint.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only down and up are handled; moves and other actions start no thread.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The fill resumes from the stored value, stepping 4 every 50 ms,
                                // so from 0 it takes 25 steps, about 1.25 s, to reach 100; stored
                                // values are capped at 100, e.g. 98 + 4 = 102 stores 100.
                                int progress = MyApplication.currentNum;
                                MyApplication.flagDown = true;
                                MyApplication.flagUp = false;
                                // When the stored value is already 100 it is reset to 0, but the
                                // local copy is still 100, so this press runs no step.
                                if (MyApplication.currentNum >= 100) {
                                    MyApplication.currentNum = 0;
                                }
                                while (progress < 100 && MyApplication.flagDown) {
                                    progress += 4;
                                    if (progress >= 100) {
                                        MyApplication.currentNum = 100;
                                    } else {
                                        MyApplication.currentNum = progress;
                                    }
                                    Log.i(TAG, String.valueOf(progress));
                                    roundProgressBar.setProgress(progress);
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        Log.i(TAG, "点击开始！");
                        break;

                    case MotionEvent.ACTION_UP:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                MyApplication.flagUp = true;
                                MyApplication.flagDown = false;
                                // The drain starts wherever the fill stopped, e.g. a release at 60
                                // takes 15 steps of 4 to reach 0, and values below 0 are stored as
                                // 0.
                                int progress1 = MyApplication.currentNum;
                                while (progress1 > 0 && MyApplication.flagUp) {
                                    progress1 -= 4;
                                    if (progress1 < 0) {
                                        MyApplication.currentNum = 0;
                                    } else {
                                        MyApplication.currentNum = progress1;
                                    }
                                    Log.i(TAG, String.valueOf(progress1));
                                    roundProgressBar.setProgress(progress1);
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        Log.i(TAG, "点击取消！");
                        break;
                }

                // Returning true consumes ACTION_DOWN, which the view needs in order to keep
                // receiving the later ACTION_UP of the same gesture.
                return true;
            }
        });
        ImageView btnBack = (ImageView) window.findViewById(R.id.dialog_finger_print_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolUtils.getInstance().setSoundPool(R.raw.sound_back);
                // Clearing both flags ends whichever loop is running at its next check, and
                // zeroing currentNum makes the next dialog start empty.
                MyApplication.flagUp = false;
                MyApplication.flagDown = false;
                MyApplication.currentNum = 0;
                dialog.dismiss();
            }
        });
    }
}
