/*
 * Bottom sheet of actions on another user's profile: report, block, clear chat history and close.
 * showForUser stores the other user's id before showing the sheet. Each action first dismisses the
 * sheet. It then either calls back into the owning UserInfoActivity or deletes the one-to-one
 * conversation through the Tencent IM SDK.
 */
package com.fenlatix.livechat.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.views.TranslateButton;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import app.base.EventBus;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.model.ConversationsDeletedEvent;

public class OperateDialog extends BottomDialog implements View.OnClickListener {

    public TranslateButton reportButton;
    public TranslateButton blackButton;
    public TranslateButton clearButton;
    public TranslateButton closeButton;

    public UserInfoActivity activity;

    /**
     * 对方的用户id
     */
    public long userId;

    public OperateDialog(Context context) {
        super(context);
        // The cast requires the dialog to be created from a UserInfoActivity; any other context
        // throws ClassCastException here.
        activity = (UserInfoActivity) context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_operate, null);
        setContentView(contentView);

        reportButton = contentView.findViewById(R.id.report_btn);
        blackButton = contentView.findViewById(R.id.black_btn);
        clearButton = contentView.findViewById(R.id.clear_btn);
        closeButton = contentView.findViewById(R.id.close_btn);

        reportButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Window window = this.getWindow();
        if (window != null) {
            //底部弹出
            window.setGravity(Gravity.BOTTOM);
            //获取布局参数
            WindowManager.LayoutParams params = window.getAttributes();
            //设置宽屏
            params.width = DensityUtil.getScreenWidth(getContext());
            // A zero vertical offset keeps the sheet on the bottom edge, and setAttributes applies
            // the changed width and offset to the window.
            params.y = 0;
            window.setAttributes(params);
        }
    }

    public void showForUser(long userId) {
        // Stored before show so that clear and report act on this user; it stays 0 until the first
        // call.
        this.userId = userId;
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.black_btn:
                dismiss();
                activity.blockUser();
                break;
            case R.id.clear_btn:
                dismiss();
                // The numeric id becomes the string peer id of the C2C conversation, so 42 becomes
                // "42". Local messages are deleted along with the conversation.
                if (TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, userId + "")) {
                    ToastUtils.showToast(R.string.clear_suc);
                    // The toast and the event happen only when the SDK returns true. On false the
                    // sheet is already closed and nothing is shown.
                    EventBus.postDelayed(new ConversationsDeletedEvent(false), 0, 1000L);
                }
                break;
            case R.id.report_btn:
                dismiss();
                activity.showReportDialog(userId);
                break;
            case R.id.close_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
