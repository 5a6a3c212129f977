/*
 * Base bottom sheet for the dialogs below: applies the bottom_dialog theme and keeps the creating
 * Context for subclasses.
 */
package com.fenlatix.livechat.views.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenlatix.livechat.R;

public class BottomDialog extends Dialog {
    public Context context;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        this.context = context;
    }
}
