// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: there is no Alipay here, so every payment ends unpaid,
// answered as the user cancelling (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Arguments are ignored; no Alipay screen opens.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
