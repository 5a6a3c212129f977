/*
 * Reads a whole-number amount from the edit field when the button is clicked and rejects zero or
 * unreadable input with a toast. Otherwise it sends a withdraw request through doWork with
 * WithdrawCallback. On success the activity closes with result 10 carrying the amount; on error it
 * shows the server message and stays open.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;

/**
 * Withdrawal form: the amount typed in money_edit is withdrawn with withdraw_btn. A successful
 * withdrawal returns result code 10 with the int extra "money" (IncomeActivity subtracts it).
 */
public class WithdrawActivity extends BaseActivity {
    public TopBar topBar;
    public EditText moneyEdit;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        moneyEdit = getView(R.id.money_edit);
        getView(R.id.withdraw_btn, true);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
    }

    @Override
    public void initWeightClick(View view) {
        if (view.getId() == R.id.withdraw_btn) {
            int money;
            // Blank text, decimals such as "12.5" and values past the int range all fall to 0 and
            // get the toast; " 30 " becomes 30.
            try {
                money = Integer.parseInt(moneyEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money <= 0) {
                ToastUtils.showToast(R.string.withdraw_money_empty);
                return;
            }
            doWork(new WithdrawCallback(money));
        }
    }

    /**
     * Keeps the amount it was created with, so the request and the returned extra always carry the
     * same number, even if the field is edited in the meantime.
     */
    public class WithdrawCallback extends BaseHttpWork {
        private final int money;

        public WithdrawCallback(int money) {
            this.money = money;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The amount sent back is the one posted, not a value read from the response.
            setResult(10, new Intent().putExtra("money", money));
            finish();
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>post(ApiUrls.withdrawUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("money", money);
        }
    }
}
