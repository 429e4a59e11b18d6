/*
 * Sends a web-page share to the WeChat chat or timeline through the WeChat API object held by
 * MyApplication, and prepares a Umeng image object for Sina. setShareParameters stores the title,
 * description, link and thumbnail, then calls shareCurrent. shareCurrent picks the WeChat scene or
 * builds the Sina image from those fields, so the fields must be set before shareCurrent or
 * share2weixin runs.
 */
package cn.galvetor.mec.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;

public class ShareWeiXinUtil {

    private String mLookUrl;
    private String mTitle;
    private String mDescription;
    private Bitmap mShareImage;
    private String mImagePath;
    public UMImage mLocalImage;
    private Activity mActivity;
    private SinaShareContent mBaseShareComment;
    public String channel;

    public void setShareParameters(Activity activity, SHARE_MEDIA platform, String title, String desc, String url, Bitmap bitmap) {
        this.mActivity = activity;
        mLookUrl = url;
        mDescription = desc;
        mTitle = title;
        // Without a bitmap, the launcher icon is decoded and used as the thumbnail.
        if (bitmap != null) {
            mShareImage = bitmap;
        } else {
            mShareImage = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);

        }
        switch (platform) {
            case WEIXIN:
                shareCurrent(SHARE_MEDIA.WEIXIN);
                break;
            case WEIXIN_CIRCLE:
                shareCurrent(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case SINA:
                shareCurrent(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    private void addPlatform(SHARE_MEDIA platform) {
    }

    /**
     * 分享到微信
     *
     * @param scene 场景
     */
    public void share2weixin(boolean scene) {
        // When WeChat is not installed, only a toast is shown and no request is sent.
        if (!MyApplication.api.isWXAppInstalled()) {
            ToastUtils.showToast("没有安装微信客户端！");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mLookUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mTitle;
            msg.description = mDescription;
            msg.setThumbImage(mShareImage);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, is the transaction id for this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // true selects the chat session and false the timeline; shareCurrent passes true for
            // WEIXIN and false for WEIXIN_CIRCLE.
            req.scene = scene ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            MyApplication.api.sendReq(req);
        }
    }

    public void shareCurrent(SHARE_MEDIA p) {
        channel = "3";
        switch (p) {
            case WEIXIN:
                share2weixin(true);
                break;
            case WEIXIN_CIRCLE:
                share2weixin(false);
                break;
            default:
                break;
        }
        if (p == SHARE_MEDIA.SINA) {
            // A null path, or one without "http", falls back to the stored bitmap; otherwise the
            // path string is given to UMImage.
            if (mImagePath == null || !mImagePath.contains("http"))
                mLocalImage = new UMImage(mActivity, mShareImage);

            else
                mLocalImage = new UMImage(mActivity, mImagePath);
            if (mBaseShareComment != null)
                mBaseShareComment.setTitle(mTitle);
        }

    }
}
