/*
 * Bottom sheet listing four report reasons for another user, plus a close button. showForUser
 * stores the reported user's id and shows the sheet. A reason tap queues a ReportWork with that
 * reason's numeric code on the host BaseActivity. The sheet is dismissed after every tap,
 * including close. ReportWork sends the reporter's token and id, the target id, the code and an
 * empty content field, then toasts either success or the server's error message.
 */
package com.fenlatix.livechat.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlatix.livechat.R;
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

public class ReportDialog extends BottomDialog implements View.OnClickListener {

    public TranslateButton spamInfoButton;
    public TranslateButton vulgarButton;
    public TranslateButton politicsButton;
    public TranslateButton cheatButton;
    public TranslateButton closeButton;

    public BaseActivity callback;

    /**
     * 对方的用户id
     */
    public long toUserId;

    public ReportDialog(Context context) {
        super(context);
        // Creating the dialog from anything other than a BaseActivity throws ClassCastException
        // here.
        callback = (BaseActivity) context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        setContentView(contentView);

        spamInfoButton = contentView.findViewById(R.id.spam_info_btn);
        vulgarButton = contentView.findViewById(R.id.vulgar_btn);
        politicsButton = contentView.findViewById(R.id.politics_btn);
        cheatButton = contentView.findViewById(R.id.cheat_btn);
        closeButton = contentView.findViewById(R.id.close_btn);

        spamInfoButton.setOnClickListener(this);
        vulgarButton.setOnClickListener(this);
        cheatButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        politicsButton.setOnClickListener(this);

        Window window = this.getWindow();
        if (window != null) {
            //底部弹出
            window.setGravity(Gravity.BOTTOM);
            //获取布局参数
            WindowManager.LayoutParams params = window.getAttributes();
            //设置宽屏
            params.width = DensityUtil.getScreenWidth(getContext());
            // A zero offset keeps the sheet on the bottom edge, and setAttributes applies the
            // changed width and offset to the window.
            params.y = 0;
            window.setAttributes(params);
        }
    }

    public void showForUser(long toUserId) {
        // Stored before show because ReportWork reads it when building its request; it stays 0 if
        // show() is called directly.
        this.toUserId = toUserId;
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //1 垃圾广告 2色情低俗 3 政治敏感 4 欺诈骗钱
            case R.id.spam_info_btn:
                callback.doWork(new ReportWork(1));
                break;
            case R.id.vulgar_btn:
                callback.doWork(new ReportWork(2));
                break;
            case R.id.politics_btn:
                callback.doWork(new ReportWork(3));
                break;
            case R.id.cheat_btn:
                callback.doWork(new ReportWork(4));
                break;
            default:
                break;
        }
        // Runs for every click after the switch, so close_btn needs no case of its own and sends
        // no report.
        dismiss();
    }

    public class ReportWork extends BaseHttpWork {

        /**
         * Reason code sent as the type parameter; onClick sets it to one of 1 to 4.
         */
        public int reportType;

        public ReportWork(int type) {
            this.reportType = type;
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            // The server's error message is shown as is, and the report is not retried.
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(R.string.report_suc);
        }

        /**
         * content is always sent empty because the sheet has no text input. toUserId is read from
         * the enclosing dialog when the request is built.
         */
        @Override
        public Request createRequest() throws Exception {
            //1 垃圾广告 2色情低俗 3 政治敏感 4 欺诈骗钱
            return OkGo.<ApiResponse>get(ApiUrls.reportUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId)
                    .params("type", reportType)
                    .params("content", "");
        }
    }
}
