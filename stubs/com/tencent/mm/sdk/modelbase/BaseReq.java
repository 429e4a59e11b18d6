// Stand-in for the WeChat SDK (not served by any registry): only what the app calls.
// A request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
