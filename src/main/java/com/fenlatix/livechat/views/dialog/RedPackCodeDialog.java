/*
 * Fixed-size dialog that cannot be cancelled, holding an editable code field. showFromClipboard
 * looks through the current clipboard for text that begins with the clip prefix and puts the rest
 * into the field with a toast. It then shows the dialog whether or not a code was found. getCode
 * reads back whatever the field holds at that moment.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.R;

import app.image.DensityUtil;
import app.image.ToastUtils;

public class RedPackCodeDialog extends Dialog implements View.OnClickListener {

    public EditText codeEdit;

    public RedPackCodeDialog(Context context) {
        super(context, R.style.bottom_dialog);

        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_red_pack_code, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 350.0F), DensityUtil.dp2px(context, 460.0F)));
        // Only the two buttons close it; back presses and outside touches are ignored.
        setCancelable(false);

        codeEdit = contentView.findViewById(R.id.code_txt);

        contentView.findViewById(R.id.close_btn).setOnClickListener(this);
        contentView.findViewById(R.id.sure_btn).setOnClickListener(this);
    }

    public String getCode() {
        // Returns the field's current text. It is empty when no prefixed clip was found and the
        // user typed nothing.
        return codeEdit.getText().toString();
    }

    public void showFromClipboard(Context context) {

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service or an empty clip skips the scan but still shows the dialog.
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    CharSequence text = item.getText();
                    // items without text (e.g. uri or intent) are skipped
                    if (text == null) {
                        continue;
                    }
                    String content = text.toString();
                    // indexOf == 0 means the text starts with the prefix; text containing the
                    // prefix anywhere else is ignored.
                    if (content.indexOf("huayue_clip:") == 0) {
                        ToastUtils.showToast("检测到红包口令，请检查口令是否正确");
                        // replace removes every occurrence, not only the leading one, so prefix +
                        // "AB" + prefix + "C" fills the field with "ABC".
                        content = content.replace("huayue_clip:", "");
                        codeEdit.setText(content);
                        // The first matching item wins, and later clip items are not examined.
                        break;
                    }
                }
            }
        }

        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.cancel();
                break;
            case R.id.sure_btn:
                this.cancel();
                break;
            default:
                break;
        }
    }
}
