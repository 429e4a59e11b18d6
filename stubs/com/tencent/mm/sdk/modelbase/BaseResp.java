// Stand-in for the WeChat SDK (not served by any registry): only what the app calls.
// WeChat's answer to a request: errCode is one of ErrCode, getType() tells the request kind
// (1 sign-in, 2 share, as WXEntryActivity reads it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
