/*
 * Full-screen popup offering share targets. Each of its five platform buttons ends in a WeChat
 * web-page share, and the copy button shares nothing. onClick stores a channel code and calls
 * shareCurrent, which passes a chat scene to share2weixin for the WeChat button and the Moments
 * scene for the other four. share2weixin builds the message from the URL, title, description and
 * thumbnail kept by setShareParameters, so setShareParameters must run before a button is tapped.
 */
package cn.galvetor.mec.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.ToastUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/** 
* 直播时分享到朋友页面
 */
public class ShareFriendsDialog extends PopupWindow implements android.view.View.OnClickListener {
	private String TAG = "ShareFriendsDialog";
	public Activity mActivity;
	/**
	 * Root view inflated from the share layout. It becomes the popup's content, and every button
	 * is looked up in it.
	 */
	private View mSharefrendes;
	private TextView qq_share, qq_zone_share, weixin_share,
			frendes_share, weibo_share, copy_share,share_to;
	private ImageView shareBackground , share_close;

	public  String type;//传递过来的分享状态
	public String touid;// 喊单人id
	public String channel;// 分享的渠道
	/**
	 * mLookUrl, mDescription and mTitle are written by setShareParameters and read by
	 * share2weixin.
	 */
	public String mLookUrl;
	public String mDescription;
	public String mTitle;
	/**
	 * Thumbnail decoded by setShareParameters: a downsampled copy of the given file, or the
	 * launcher icon.
	 */
	private Bitmap mShareImage;
	public String mImagePath;
	public UMImage mLocalImage;

	public ShareFriendsDialog(Activity context, boolean is) {
		super(context);
		mActivity = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSharefrendes = inflater.inflate(R.layout.popupwindow_for_share_see_live_frends,
				null);
		qq_share = (TextView) mSharefrendes.findViewById(R.id.qq_share);
		qq_zone_share = (TextView) mSharefrendes.findViewById(R.id.qq_zone_share);
		weixin_share = (TextView) mSharefrendes.findViewById(R.id.weixin_share);
		frendes_share = (TextView) mSharefrendes.findViewById(R.id.frendes_share);
		weibo_share = (TextView) mSharefrendes.findViewById(R.id.weibo_share);
		copy_share = (TextView) mSharefrendes.findViewById(R.id.copy_share);
	     share_to = (TextView) mSharefrendes.findViewById(R.id.share_to);

		shareBackground = (ImageView) mSharefrendes.findViewById(R.id.shareBackground);

		// 监听
		qq_share.setOnClickListener(this);
		qq_zone_share.setOnClickListener(this);
		weixin_share.setOnClickListener(this);
		frendes_share.setOnClickListener(this);
		weibo_share.setOnClickListener(this);
		copy_share.setOnClickListener(this);

		this.setContentView(mSharefrendes);
		// 设置窗口的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// With the width above, MATCH_PARENT on both sides makes the popup fill the window it is
		// shown in. Being focusable lets it take input.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);

		
		// The literal 00000000 is octal zero, so the background is a fully transparent color.
		this.setBackgroundDrawable(new ColorDrawable(00000000));
			// 加变暗效果
		shareBackground.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		// Each platform case first writes its own channel code, but shareCurrent then overwrites
		// it with "3". After any share, channel therefore reads "3", while the copy case leaves
		// channel unchanged.
		switch (v.getId()) {
		case R.id.qq_share:
			channel = "1";
			if(mActivity.getClass().equals("AdvanceNoticeActivity")){
			}
			shareCurrent(SHARE_MEDIA.QQ);
			break;
		case R.id.qq_zone_share:
			channel = "2";
            if(mActivity.getClass().equals("AdvanceNoticeActivity")){
            }
			shareCurrent(SHARE_MEDIA.QZONE);
			break;
		case R.id.weixin_share:
			channel = "3";
            if(mActivity.getClass().equals("AdvanceNoticeActivity")){
            }
			shareCurrent(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.frendes_share:
			channel = "4";
            if(mActivity.getClass().equals("AdvanceNoticeActivity")){
            }
			shareCurrent(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.weibo_share:
			channel = "5";
            if(mActivity.getClass().equals("AdvanceNoticeActivity")){
            }
			shareCurrent(SHARE_MEDIA.SINA);
			break;
		case R.id.copy_share:
			if(mActivity.getClass().equals("AdvanceNoticeActivity")){
			}
			break;
		default:
			break;
		}
		AlphaAnimation animaion = new AlphaAnimation(1, 0);
		animaion.setDuration(200);
		animaion.setFillAfter(true);
		LayoutAnimationController controller = new LayoutAnimationController(
				animaion);
	}
	/**
	 * Stores the share fields and prepares the thumbnail. A null or empty imagePath falls back to
	 * the launcher icon.
	 */
	public void setShareParameters(String title,String description, String url ,String imagePath) {
		mLookUrl = url;
		mDescription = description;
		mTitle = title;
		mImagePath = imagePath;
		if (!TextUtils.isEmpty(imagePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
			// returns no pixels.
			opts.inJustDecodeBounds = true;
			mShareImage = BitmapFactory.decodeFile(imagePath, opts);
			// Scales the longer side down to about 60 px. A 600x480 file gives max(10, 8) = 10,
			// which the decoder rounds down to the power of two 8, giving 75x60. Files under 60 px
			// give 0, which the decoder treats as 1.
			opts.inSampleSize = Math.max(opts.outWidth / 60, opts.outHeight / 60);
			// This must be reset before the second decode, or that decode would also return
			// dimensions only.
			opts.inJustDecodeBounds = false;
			mShareImage = BitmapFactory.decodeFile(imagePath, opts);
		} else{
			mShareImage = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher);
		}
	}

	private void addPlatform(SHARE_MEDIA platform) {
	}

	/**
	 * 进行分享
	 * @param is true为分享给好友 否则分享到朋友圈
	 */
	public void share2weixin(boolean is) {
		// Without WeChat installed, a toast is the only result and no request is sent.
		if(!MyApplication.api.isWXAppInstalled()) {
			ToastUtils.showToast("没有安装微信客户端！");
		} else {
			//初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mLookUrl;
			//用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mTitle;
			msg.description = mDescription;
			msg.setThumbImage(mShareImage);
			//构造一个请求
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds is the transaction id, so requests sent in
			// different milliseconds carry distinct ids.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = is ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			//调用api接口发送数据到微信
			MyApplication.api.sendReq(req);
		}

	}

	/**
	 * Records channel "3" and then shares through WeChat: to a chat for WEIXIN, to Moments for any
	 * other platform.
	 */
	public void shareCurrent(SHARE_MEDIA platform) {
		addPlatform(platform);
		channel = "3";
       //开始分享
		share2weixin(platform == SHARE_MEDIA.WEIXIN);
	}
}
