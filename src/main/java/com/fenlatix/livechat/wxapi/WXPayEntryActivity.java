/*
 * Receives the WeChat Pay result. WeChat launches or re-delivers to this activity, and the shared
 * IWXAPI from WXEntryActivity.getApi routes the intent to onResp. errCode 0 posts a
 * PaySuccessEvent and toasts success, and any other code toasts failure. The activity always
 * finishes after handling one result.
 */
package com.fenlatix.livechat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.fenlatix.livechat.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.base.BaseActivity;
import app.base.EventBus;
import app.model.PaySuccessEvent;
import app.util.LogUtil;
import app.image.ToastUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = "WXPayEntryActivity";

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        // getApi creates and registers the shared instance if the login flow has not already done
        // so.
        wxApi = WXEntryActivity.getApi();
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when an existing instance receives a new payment result.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 支付SDK的响应回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.logError(TAG, "onPayFinish, errCode = "+baseResp.errCode);
        // Only 0 counts as success; cancellations and errors all take the failure branch.
        if(baseResp.errCode == 0){
            // 支付成功
            EventBus.post(new PaySuccessEvent());
            ToastUtils.showToast(this, R.string.wxpay_suc);
        }else {
            ToastUtils.showToast(this, R.string.wxpay_fail);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

}
