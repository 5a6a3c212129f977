/*
 * Shows a fixed-width prompt that cannot be cancelled, with a recharge button and a close button.
 * Recharge hands a SelfItemsWork to the hosting BaseActivity and closes the dialog at once. The
 * request then fetches the user's item list and picks the first entry that links to the account
 * page. That page opens in Web2Activity with the user's id, token and client details appended as
 * query parameters. The constructor's context must be a BaseActivity, because the recharge click
 * casts it.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.SelfItem;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.util.JsonUtil;

public class GoldTipDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public TranslateButton rechargeButton;
    public TextView closeButton;

    public GoldTipDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gold_tip, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches are ignored, so the dialog closes only through one of
        // its two buttons.
        setCancelable(false);

        rechargeButton = contentView.findViewById(R.id.recharge_btn);
        closeButton = contentView.findViewById(R.id.close_btn);

        rechargeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_btn:
                ((BaseActivity)context).doWork(new SelfItemsWork());
                // Cancelled right after the work is handed off. The response callback still
                // reaches this dialog's context through the outer instance after the dialog is
                // gone.
                this.cancel();
                break;
            case R.id.close_btn:
                this.cancel();
                break;
            default:
                break;
        }
    }

    public class SelfItemsWork extends BaseHttpWork {

        public SelfItemsWork() {
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The response data is read as a JSON array of items. An empty array, or one with no
            // matching entry, leaves the screen unchanged and shows no message.
            JsonArray array = JsonUtil.parseArray(response.getData());
            for (int i = 0; i < array.size(); i++) {
                SelfItem item = SelfItem.parseFromJson(array.get(i).toString());
                // A match needs both jump type 1 and a jumpTo containing the account marker. Items
                // are checked in order and the first match wins.
                if (item.getJumpType() == 1 && item.getJumpTo().contains("myAccount")) {
                    Intent intent = new Intent(GoldTipDialog.this.getContext(), Web2Activity.class);
                    // The query string is appended directly to jumpTo. A jumpTo ending in
                    // myAccount becomes that path followed by
                    // ?userId=<id>&token=<token>&type=1&os=<os>&version=<version>&packId=1&channel=<channel>,
                    // with type and packId fixed at 1.
                    intent.putExtra("url", item.getJumpTo() + "?userId=" + AppPrefs.getInstance().getUser().getUserId() +
                            "&token=" + AppPrefs.getInstance().getToken() + "&type=" + 1
                            + "&os=" + BaseApplication.getCommonRequest().getOs() + "&version="
                            + BaseApplication.getCommonRequest().getVersion() + "&packId=" + 1 + "&channel="
                            + BaseApplication.getCommonRequest().getChannel());
                    GoldTipDialog.this.getContext().startActivity(intent);
                    return;
                }
            }
        }

        @Override
        public Request createRequest() throws Exception {
            // The user id and token are read from AppPrefs when the request is built, so a
            // logged-in user must be stored by then.
            return OkGo.<ApiResponse>get(ApiUrls.goldTipUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }
    }
}
