/*
 * A PopupWindow subclass that registers as a click listener but does nothing on any click and
 * holds no content.
 */
package cn.galvetor.mec.dialog;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow，分享给朋友的弹出框
 */
public class ShareFriendsPopupWindow extends PopupWindow implements View.OnClickListener {
    private String TAG = "ShareFriendsPopupWindow";
    @Override
    public void onClick(View v) {

    }
}
