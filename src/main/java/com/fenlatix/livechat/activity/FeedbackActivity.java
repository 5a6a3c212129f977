/*
 * Lets a user type feedback and post it to the server. A click on the commit button is checked for
 * blank text, then a SubmitCallback request is run through doWork. The request carries the stored
 * token, the user id and the typed text. On success a toast is shown and the screen closes; on
 * error the server's message is shown as a toast.
 */
package com.fenlatix.livechat.activity;

import android.view.View;
import android.widget.EditText;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.StringUtils;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

public class FeedbackActivity extends BaseActivity {

    public TopBar topBar;
    public EditText inputEditText;
    public TranslateButton commitButton;

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        inputEditText = getView(R.id.input_txt);
        commitButton = getView(R.id.commit_btn, true);
    }

    @Override
    public void initWeightClick(View v) {
        if (v.getId() == R.id.commit_btn) {
            // The text is trimmed only for this check, so input of nothing but spaces counts as
            // empty, while the request below sends the text untrimmed.
            if (StringUtils.isEmpty(inputEditText.getText().toString().trim())) {
                ToastUtils.showToast(R.string.content_not_null);
                return;
            }
            doWork(new SubmitCallback());
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_feedback);
    }

    public class SubmitCallback extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(R.string.commit_suc);
            // The screen closes only after a successful reply, so after an error the typed text
            // stays in the field for another try.
            finish();
        }

        @Override
        public Request createRequest() throws Exception {
            // The request is built when the work runs, so the content is read from the field at
            // that moment rather than when the button was tapped.
            return OkGo.<ApiResponse>post(ApiUrls.feedbackUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("content", inputEditText.getText().toString());
        }
    }
}
