// Stand-in for the WeChat SDK's WXAPIFactory (the WeChat app and its SDK are not here). The API it
// makes plays the WeChat app's part: every request is accepted and answered at once, by starting
// the calling app's <package>.wxapi.WXEntryActivity with the answer, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	static final String EXTRA_TRANSACTION = "_wxapi_stub_transaction";
	static final String EXTRA_ERRCODE = "_wxapi_stub_errcode";

	public static IWXAPI createWXAPI(Context context, String appId, boolean check) {
		return new StubAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	static class StubAPI implements IWXAPI {
		private final Context context;
		private String appId;

		StubAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) return false;
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}
}
