/*
 * Wallet screen that loads the user's profit record once at startup, shows its bounty value, and
 * keeps that number in step with withdrawals. initData hooks up the top bar and starts
 * IncomeCallback, which sends the stored token and user id. The response fills the shared profit
 * field and the text view. When the withdrawal screen returns result code 10 with a "money" extra,
 * the amount is subtracted locally rather than fetched again.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Profit;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;

/**钱包页面
 */
public class IncomeActivity extends BaseActivity implements TopBar.TopBarListener {
    public TopBar topBar;

    public TextView putBountyText;//赏金
    public TranslateButton withdrawButton;//提现按钮
    public RelativeLayout integralButton;//积分按钮

    /**
     * Set only when IncomeCallback's response arrives; onActivityResult reads and changes it after
     * that.
     */
    public Profit profit;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_income);
    }

    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        doWork(new IncomeActivity.IncomeCallback());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        withdrawButton = getView(R.id.withdraw_btn, true);
        integralButton = getView(R.id.integral_btn, true);

        putBountyText = getView(R.id.put_bounty_txt);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw_btn://提现
                // On return, onActivityResult checks the result code for 10, not this request
                // code.
                startActivityForResult(new Intent(this, WithdrawActivity.class), 10);
                break;
            case R.id.integral_btn://积分记录
                startActivity(new Intent(this, PointRecordActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {//提现成功后
            int withdrawnMoney = data.getIntExtra("money", 0);
            // Example: a bounty of 500 and a "money" extra of 200 leaves 300, shown at once
            // without another server call. A missing extra defaults to 0 and leaves the value
            // unchanged.
            profit.setPutBounty(profit.getPutBounty() - withdrawnMoney);
            // Joining with "" makes the int into text. Passing a bare int to setText would be read
            // as a string resource id instead.
            putBountyText.setText("" + profit.getPutBounty());
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        startActivity(new Intent(this, WithdrawDetailActivity.class));
    }


    /**
     * 获得钱包内容
     */
    public class IncomeCallback extends BaseHttpWork {

        public IncomeCallback() {
        }

        @Override
        public void onError2(Error e) throws Exception {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            profit = Profit.parseFromJson(resp.getData());
            putBountyText.setText("" + profit.getPutBounty());
        }

        @Override
        public Request createRequest() throws Exception {

            // Token and user id are read from AppPrefs when the request is built, so the current
            // session's values are sent.
            GetRequest request = OkGo.<String>get(ApiUrls.profitUrl);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            return request;
        }

    }

}
