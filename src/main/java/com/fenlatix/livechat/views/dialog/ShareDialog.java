/*
 * Shows a non-cancelable dialog with the stored user's nickname and ID, a share code and a QR
 * image of a link built from that code. The header text is set once at construction from AppPrefs,
 * so a stored user must exist by then. showCode fills in the code parts and displays the dialog.
 * The four share buttons only show a toast, and the close button is the only way to dismiss the
 * dialog.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import app.config.AppPrefs;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.util.QrCodeHelper;
import app.util.TimeFormatUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {

    public LinearLayout background;
    public ImageView qrImg;
    public TextView codeTxt;
    public TextView infoTxt;

    public ShareDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(final Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // Fixed 310dp width, with the height following the content.
        setContentView(view, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 310), RelativeLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(false);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        qrImg = (ImageView) view.findViewById(R.id.code_img);
        infoTxt = (TextView) view.findViewById(R.id.info_txt);
        codeTxt = (TextView) view.findViewById(R.id.code_txt);
        background = (LinearLayout) view.findViewById(R.id.bg);
        view.findViewById(R.id.wechat_share_btn).setOnClickListener(this);
        view.findViewById(R.id.moment_share_btn).setOnClickListener(this);
        view.findViewById(R.id.qq_share_btn).setOnClickListener(this);
        view.findViewById(R.id.qq_zone_share_btn).setOnClickListener(this);

        // The placeholders {0} and {1} take the nickname and the user ID, in that order.
        infoTxt.setText(TimeFormatUtil.formatPlaceholders("我是{0}\nID:{1}", AppPrefs.getInstance().getUser().getNick(), AppPrefs.getInstance().getUser().getUserId()));
    }

    /**
     * Replaces both the code text and the QR image on each call, then shows the dialog.
     */
    public void showCode(String code) {
        codeTxt.setText(code);
        // The QR code encodes a fixed link with the code appended as a query parameter, with the
        // launcher icon drawn as its logo.
        qrImg.setImageBitmap(QrCodeHelper.createQrCodeWithLogo("http://www.baidu.com?code=" + code, R.mipmap.ic_launcher));
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                cancel();
                break;
            case R.id.wechat_share_btn:
                ToastUtils.showToast("微信分享");
                break;
            case R.id.moment_share_btn:
                ToastUtils.showToast("朋友圈分享");
                break;
            case R.id.qq_share_btn:
                ToastUtils.showToast("QQ分享");
                break;
            case R.id.qq_zone_share_btn:
                ToastUtils.showToast("QQ空间分享");
                break;
        }
    }
}
