/*
 * Stand-in for the old WeChat SDK's WXAPIFactory. There is no WeChat app here: sendReq only keeps
 * the request (see getLastReq), and handleIntent reads extras of our own:
 *   "_wxapi_req_type"  int    -> onReq(a BaseReq of that type, transaction from "_wxapi_transaction")
 *   "_wxapi_errcode"   int    -> onResp(a BaseResp with that errCode)
 * An intent with neither extra is not ours: handleIntent returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static final String EXTRA_REQ_TYPE = "_wxapi_req_type";
    public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    public static final String EXTRA_ERRCODE = "_wxapi_errcode";

    private static BaseReq sLastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true, and checkSignature is ignored; the real SDK's registerApp returns
                // false when WeChat is missing or fails the signature check.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    sLastReq = req;
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null) {
                    return false;
                }
                if (intent.hasExtra(EXTRA_REQ_TYPE)) {
                    final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
                    BaseReq req = new BaseReq() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                    req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                    handler.onReq(req);
                    return true;
                }
                if (intent.hasExtra(EXTRA_ERRCODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }
        };
    }

    /** The last request any IWXAPI sent, or null. */
    public static synchronized BaseReq getLastReq() {
        return sLastReq;
    }
}
