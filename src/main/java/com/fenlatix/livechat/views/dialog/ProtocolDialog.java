/*
 * Dialog that cannot be cancelled and asks the user to accept the service agreement and the
 * privacy policy before using the app. Agreeing records acceptance in AppPrefs and closes the
 * dialog; rejecting exits the whole app through AppManager. The notice text carries two clickable
 * spans, one over each bracketed title, and each opens its page in WebActivity.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.WebActivity;
import com.fenlatix.livechat.views.TranslateButton;

import app.base.AppManager;
import app.config.AppPrefs;
import app.image.DensityUtil;

/**
 * 用户服务协议，
 */

public class ProtocolDialog extends Dialog implements View.OnClickListener {

    public TextView contentText;
    public TranslateButton agreeButton;
    public TextView rejectButton;


    public ProtocolDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_protocol, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 300.0F), DensityUtil.dp2px(context, 260.0F)));
        // Back presses and outside touches cannot dismiss it, so the user must choose agree or
        // reject.
        setCancelable(false);
        contentText = contentView.findViewById(R.id.content_txt);
        agreeButton = contentView.findViewById(R.id.agree_btn);
        rejectButton = contentView.findViewById(R.id.reject_btn);
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        SpannableString span = new SpannableString("在你使用花约APP前，请你认真阅读并了解《花约用户协议》和《花约隐私权政策》，点击同意即表示你已阅读并同意全部条款");
        // The offsets are character indexes into the text above, with the end excluded. 20 to 28
        // covers the first bracketed title including its brackets, and 29 to 38 covers the second,
        // skipping the joining character at 28. Any edit to the text means recounting these.
        span.setSpan(new AgreementSpan(context, 1), 20, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AgreementSpan(context, 2), 29, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(span);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // titles are styled but cannot be clicked.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the default background flash when a span is pressed.
        contentText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_btn:
                // Only the agree path writes the acceptance flag; reject exits without storing
                // anything.
                AppPrefs.getInstance().setAcceptProtocol(true);
                this.cancel();
                break;
            case R.id.reject_btn:
                //取消不允许使用该应用程序
                AppManager.getInstance().exit();
                break;
            default:
                break;
        }
    }

    public class AgreementSpan extends ClickableSpan {

        public Context context;
        /**
         * 1 selects the user agreement page; any other value selects the privacy policy page.
         */
        public int type;

        public AgreementSpan(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (type == 1){
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "http://static.app.example/page/user_agreement.html");
                intent.putExtra("title", "用户协议");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "http://static.app.example/page/privacy_policy.html");
                intent.putExtra("title", "隐私权政策");
                context.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The span text takes the protocol_btn_txt color and loses the default link underline.
            ds.setColor(context.getResources().getColor(R.color.protocol_btn_txt));
            ds.setUnderlineText(false);
        }
    }
}
