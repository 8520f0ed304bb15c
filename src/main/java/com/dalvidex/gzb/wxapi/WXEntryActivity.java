/*
 * Activity the WeChat SDK opens to return results. onCreate and onNewIntent pass the incoming
 * intent to Helper.wxapi.handleIntent, which calls back onReq or onResp on this handler. A request
 * just closes the screen. A response shows a short hint chosen by its error code and then closes.
 */
package com.dalvidex.gzb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.utils.Hint;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String hint = "";
        // Only ERR_OK and ERR_USER_CANCEL get their own text. Every other code falls through to
        // the failure text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                hint = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                hint = "取消分享";
                break;
            default:
                hint = "分享失败";
                break;
        }
        Hint.Short(this, hint);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest launch intent rather than the one from onCreate.
        setIntent(intent);
        Helper.wxapi.handleIntent(intent, this);
        finish();
    }
}
