/*
 * Edits the signed-in user's signature in the same way as the nickname screen: filled from the
 * cached user, cleared by the clear button, saved by the top bar's right button and closed by its
 * left one. On success the cached user takes the new signature and the screen closes; there is no
 * IM profile update here.
 */
package com.fenlatix.livechat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import app.util.StringUtils;

public class ModifySignActivity extends BaseActivity implements TopBar.TopBarListener {
    private TopBar topBar;
    private EditText signEdit;
    private ImageView clearButton;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_modify_sign);
    }

    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        signEdit.setText(AppPrefs.getInstance().getUser().getSign());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        signEdit = getView(R.id.sign_txt);
        clearButton = getView(R.id.clear_btn, true);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.clear_btn:
                signEdit.setText("");
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Blank or whitespace-only input is refused with a message; otherwise the untrimmed text
        // is sent and later cached.
        if (StringUtils.isNotEmpty(signEdit.getText().toString().trim())) {
            doWork(new ModifySignRequest());
        } else {
            ToastUtils.showToast(this, R.string.sign_cant_empty);
        }
    }

    class ModifySignRequest extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            // Any failure shows the same generic message rather than the server's error text, and
            // the screen stays open for another try.
            ToastUtils.showToast(ModifySignActivity.this, R.string.modify_fail);
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            ToastUtils.showToast(ModifySignActivity.this, R.string.modify_suc);
            AppPrefs.getInstance().getUser().setSign(signEdit.getText().toString());
            ModifySignActivity.this.finish();
        }

        @Override
        public Request createRequest() throws Exception {
            // Sent as a GET, with the signature carried as a query parameter.
            return OkGo.<ApiResponse>get(ApiUrls.modifyUserUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("sign", signEdit.getText().toString());
        }
    }
}
