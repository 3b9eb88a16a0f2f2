/*
 * Receives WeChat SDK callbacks. onCreate builds the API for APP_ID, registers it and passes the
 * launching intent on with this activity as the handler. Requests show a toast with a mapped code;
 * responses show a string chosen from errCode and then close the activity.
 */
package com.pelberix.wifi.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.pelberix.wifi.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
private static final String APP_ID = "YOUR_WX_APP_ID";
	
	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {
		int code = 0;
		// Type 3 gives 1, type 4 gives 2, and any other type stays 0.
		switch (req.getType()) {
        case 3:
           code = 1;
            break;
        case 4:
         	code = 2;
            break;
		}
		Toast.makeText(this, code+"=req", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// Closing here returns to the caller once the response has been shown.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}
}
