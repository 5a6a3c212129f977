/*
 * Asks, in a fixed-width dialog that cannot be cancelled, whether to turn on the camera for a live
 * session. Confirming calls updateVideoButton(true) on the ILiveActivity passed to showForLive,
 * and either button closes the dialog.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.ILiveActivity;

import app.image.DensityUtil;

public class OpenFaceDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by showForLive. It stays null if the dialog is opened with plain show(), in which
     * case the open button throws.
     */
    public ILiveActivity liveActivity;

    public OpenFaceDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_open_face, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(false);

        contentView.findViewById(R.id.close_btn).setOnClickListener(this);
        contentView.findViewById(R.id.open_btn).setOnClickListener(this);
    }

    public void showForLive(ILiveActivity liveActivity) {
        this.liveActivity = liveActivity;
        this.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.cancel();
                break;
            case R.id.open_btn:
                // The camera state is switched before cancel, and only on this button; close
                // leaves the activity untouched.
                liveActivity.updateVideoButton(true);
                this.cancel();
                break;
            default:
                break;
        }
    }
}
