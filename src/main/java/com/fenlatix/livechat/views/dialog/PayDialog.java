/*
 * Bottom sheet for paying for an item, offering two payment methods; showForItem supplies the item
 * id. Two check boxes and their surrounding rows keep exactly one method marked and mirror it in
 * alipaySelected. Pressing pay with the Alipay choice only shows a not-supported toast. With the
 * WeChat choice, the host BaseActivity runs CreateOrderWork, which posts the item id, purchase
 * type and pay way with the user's credentials and opens the returned payment page in WebActivity.
 * Either way, the sheet closes on pay.
 */
package com.fenlatix.livechat.views.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.WebActivity;
import com.fenlatix.livechat.bean.AliPayResult;
import com.fenlatix.livechat.bean.Order;
import com.fenlatix.livechat.bean.WXPay;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.wxapi.WXEntryActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.model.PaySuccessEvent;
import app.util.LogUtil;
import app.util.StringUtils;

public class PayDialog extends BottomDialog implements View.OnClickListener {

    public final String tag = "PayDialog";

    public TranslateButton payButton;

    public CheckBox alipayCheckBox;
    public CheckBox wxpayCheckBox;
    public RelativeLayout alipayLayout;
    public RelativeLayout wxpayLayout;

    /**
     * Activity that runs CreateOrderWork through doWork.
     */
    public BaseActivity callback;

    /**
     * Purchase type supplied by the caller and sent unchanged as the type parameter of the order
     * request.
     */
    public int type;

    /**
     * Item to buy, set by showForItem; it stays 0 if the dialog is shown with plain show().
     */
    public int itemId;

    public final int typeCodeOne = 1;
    public final int typeCodeTwo = 2;
    public final int typeCodeThree = 3;
    public final int typeCodeFour = 4;

    /**
     * 是否支付宝支付
     */
    public boolean alipaySelected = true;

    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//成功
                    EventBus.post(new PaySuccessEvent());
                    ToastUtils.showToast(getContext(), R.string.alipay_suc);
                    break;
                }
                case 2: {//失败
                    ToastUtils.showToast(getContext(), R.string.alipay_fail);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public PayDialog(Context context, BaseActivity baseActivity, int type) {
        super(context);
        this.callback = baseActivity;
        this.type = type;

        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        setContentView(contentView);

        payButton = contentView.findViewById(R.id.pay_btn);
        alipayCheckBox = contentView.findViewById(R.id.alipay_checkbox);
        wxpayCheckBox = contentView.findViewById(R.id.wxpay_checkbox);
        alipayLayout = contentView.findViewById(R.id.alipay_layout);
        wxpayLayout = contentView.findViewById(R.id.wxpay_layout);

        Window window = this.getWindow();
        if (window != null) {
            //底部弹出
            window.setGravity(Gravity.BOTTOM);
            //获取布局参数
            WindowManager.LayoutParams params = window.getAttributes();
            //设置宽屏
            params.width = DensityUtil.getScreenWidth(getContext());
            params.y = 0;
            window.setAttributes(params);
        }

        alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other box fires that box's own listener, and setChecked notifies
                // only on a real change, so the loop stops after one bounce. For example, checking
                // Alipay unchecks WeChat. WeChat's listener then re-checks Alipay (no change) and
                // sets alipaySelected to !false, which is true.
                wxpayCheckBox.setChecked(!isChecked);
                alipaySelected = isChecked;
            }
        });
        wxpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alipayCheckBox.setChecked(!isChecked);
                // The flag is kept as the inverse here so that both listeners agree: whichever box
                // ends up checked decides it.
                alipaySelected = !isChecked;
            }
        });

        payButton.setOnClickListener(this);
        // The rows are clickable too, so a tap anywhere on a row selects that method.
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
    }

    public void showForItem(int itemId) {
        this.itemId = itemId;
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                // The flag starts true, so the default selection takes this branch until the user
                // picks WeChat.
                if (alipaySelected) {
                    ToastUtils.showToast(R.string.not_support_alipay);
                } else {
                    // Pay way 2 is the only value this dialog sends. The request reads itemId and
                    // type from the dialog when it is built.
                    callback.doWork(new CreateOrderWork(2));
                }
                // Dismissed right after queueing, without waiting for the order result.
                this.dismiss();
                break;
            case R.id.alipay_layout:
                alipayCheckBox.setChecked(true);
                wxpayCheckBox.setChecked(false);
                // The flag is set here explicitly as well as through the listeners, so it holds
                // even when neither box changes state.
                alipaySelected = true;
                break;
            case R.id.wxpay_layout:
                alipayCheckBox.setChecked(false);
                wxpayCheckBox.setChecked(true);
                alipaySelected = false;
                break;
            default:
                break;
        }
    }

    private void payWithAlipay(final String payInfo) {
        if (StringUtils.isEmpty(payInfo)) {
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(callback);
                String result = alipay.pay(payInfo, true);
                AliPayResult aliPayResult = new AliPayResult(result);
                String resultStatus = aliPayResult.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(1, aliPayResult));
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    resultHandler.sendMessage(resultHandler.obtainMessage(2, aliPayResult));
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWithWechat(WXPay wxPay) {
        PayReq request = new PayReq();
        request.appId = wxPay.getWeprepay().getAppId();
        request.partnerId = wxPay.getWeprepay().getPartnerId();
        request.prepayId = wxPay.getWeprepay().getPrepayId();
        request.nonceStr = wxPay.getWeprepay().getNonceStr();
        request.timeStamp = wxPay.getWeprepay().getTimeStamp();
        request.packageValue = wxPay.getWeprepay().getPackageValue();
        request.sign = wxPay.getWeprepay().getSign();
        request.extData = "app data";
        WXEntryActivity.getApi().sendReq(request);
    }

    public class CreateOrderWork extends BaseHttpWork {

        /**
         * Sent as the payWay parameter of the order request.
         */
        public int payWay;

        public CreateOrderWork(int payWay) {
            this.payWay = payWay;
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Only the order's WeChat pay URL is used from the parsed response; the raw data is
            // logged before the page opens.
            Order order = Order.parseFromJson(response.getData());
            LogUtil.logError(response.getData());
            Intent intent = new Intent(PayDialog.this.context, WebActivity.class);
            intent.putExtra("url", order.getWepayUrl());
            // The title is the fixed WeChat Pay label, and type 2 is passed through as an extra.
            intent.putExtra("title", "微信支付");
            intent.putExtra("type", 2);
            PayDialog.this.context.startActivity(intent);
        }

        @Override
        public Request createRequest() throws Exception {
            // A POST carrying the user id and token from AppPrefs plus itemId, type and payWay.
            // All of them are read when the request is built, which is after showForItem has set
            // itemId.
            return OkGo.<ApiResponse>post(ApiUrls.createOrderUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("itemId", itemId)
                    .params("type", type)
                    .params("payWay", payWay);
        }
    }
}
