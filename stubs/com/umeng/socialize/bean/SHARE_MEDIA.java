// Stand-in for the Umeng share SDK (not served by any registry): only what the app calls.
// The share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
