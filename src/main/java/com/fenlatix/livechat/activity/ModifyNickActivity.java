/*
 * Edits the signed-in user's nickname: the field starts with the cached nick, the clear button
 * empties it, and the top bar's right button saves. A save posts the new nick to the server and,
 * on success, updates the cached user, copies the nick into the IM profile and closes the screen.
 * The left button closes without saving.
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
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.StringUtils;

import java.util.HashMap;

public class ModifyNickActivity extends BaseActivity implements TopBar.TopBarListener {
    private TopBar topBar;
    private EditText nickEdit;
    private ImageView clearButton;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        nickEdit.setText(AppPrefs.getInstance().getUser().getNick());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        nickEdit = getView(R.id.nick_txt);
        clearButton = getView(R.id.clear_btn, true);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.clear_btn:
                nickEdit.setText("");
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Only the trimmed text is checked for emptiness, while the untrimmed text is what gets
        // sent and cached, so "  Bob " is saved with its spaces.
        if (StringUtils.isNotEmpty(nickEdit.getText().toString().trim())) {
            doWork(new ModifyNickRequest());
        } else {
            ToastUtils.showToast(this, R.string.nick_cant_empty);
        }
    }

    class ModifyNickRequest extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            ToastUtils.showToast(ModifyNickActivity.this, R.string.modify_suc);
            AppPrefs.getInstance().getUser().setNick(nickEdit.getText().toString());

            // keep the IM profile nickname in sync
            HashMap<String, Object> profile = new HashMap<>();
            profile.put("Tag_Profile_IM_Nick", nickEdit.getText().toString());
            // The IM update's outcome is ignored and the screen closes without waiting for it, so
            // if it fails the server nick and the IM nick differ with no message shown.
            TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {
                @Override
                public void onError(int code, String errInfo) {

                }

                @Override
                public void onSuccess() {

                }
            });
            ModifyNickActivity.this.finish();
        }

        @Override
        public Request createRequest() throws Exception {
            // The field is read when the request is built, so the nick sent is whatever the field
            // holds at that moment.
            return OkGo.<ApiResponse>post(ApiUrls.modifyUserUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("nick", nickEdit.getText().toString());
        }
    }
}
