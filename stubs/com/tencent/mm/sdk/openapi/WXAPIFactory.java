// Stand-in for the WeChat SDK (not served by any registry): only what the app calls.
// Makes the IWXAPI. There is no WeChat app or service here, so the api says WeChat is not
// installed and sends nothing; the app then takes its own QR-code binding path. handleIntent
// hands a response carried by an intent (this stand-in's own extras: wx_type 1 sign-in or
// 2 share, wx_errcode/errstr, wx_code) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent == null ? 0 : intent.getIntExtra("wx_type", 0);
                if (type == 0) {
                    return false;
                }
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra("wx_errcode", 0);
                resp.errStr = intent.getStringExtra("wx_errstr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
