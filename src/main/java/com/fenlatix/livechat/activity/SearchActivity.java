/*
 * Looks up another user by numeric id typed into a field and opens that user's profile. A tap on
 * search parses the text, then runs two GET requests in order. Both requests carry the stored
 * token and the signed-in user's id. The first checks the target user and, on success, starts the
 * second, which fetches the user's info. The returned data is passed to UserInfoActivity, and any
 * error from either step is shown as a toast.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.text.TextUtils;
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

public class SearchActivity extends BaseActivity {

    public TopBar topBar;
    public EditText inputEdit;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        inputEdit = getView(R.id.input);
        // The search button is fetched only so its taps reach initWeightClick; no field keeps it.
        getView(R.id.search_btn,true);
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                // An empty field skips the lookup entirely, so no request is made.
                if(!TextUtils.isEmpty(inputEdit.getText().toString())){
                    long targetUserId;
                    try {
                        // parseLong also accepts a leading sign, so "-5" parses and is sent as an
                        // id, while "12a" lands in the catch.
                        targetUserId = Long.parseLong(inputEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        // no user id (letters, or too long for one): nothing is asked, as for an empty field
                        break;
                    }
                    // The parsed id travels inside the task object, so later edits to the field do
                    // not change what is looked up.
                    doWork(new CheckUserTask(targetUserId));
                }
                break;
        }
    }

    /**
     * Step one of the lookup; its only job on success is to start FetchUserInfoTask with the same
     * id.
     */
    public class CheckUserTask extends BaseHttpWork {

        public long targetUserId;

        public CheckUserTask(long targetUserId) {
            this.targetUserId = targetUserId;
        }

        @Override
        public Request createRequest() throws Exception {
            // Needs a signed-in user, because it reads the token and the current user's id from
            // AppPrefs when the request is built.
            return OkGo.<String>get(ApiUrls.checkUserUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",targetUserId);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            // The info request starts only after the check succeeds; a failed check shows its
            // message and stops the chain.
            doWork(new FetchUserInfoTask(targetUserId));

        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }

    /**
     * Step two of the lookup; it asks for the same target id with the same token and caller id as
     * the check.
     */
    public class FetchUserInfoTask extends BaseHttpWork {

        public long targetUserId;

        public FetchUserInfoTask(long targetUserId) {
            this.targetUserId = targetUserId;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",targetUserId);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Intent intent=new Intent(SearchActivity.this,UserInfoActivity.class);
            // The response data is handed over unchanged under the key "user" for UserInfoActivity
            // to read.
            intent.putExtra("user",response.getData());
            startActivity(intent);
        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }

}
