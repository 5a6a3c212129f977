/*
 * Untitled dialog showing the dialog_connecting layout that the back button cannot dismiss;
 * setMessage swaps its text. Each constructor passes its arguments to Dialog and then runs init.
 */
package com.fenlatix.livechat.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.fenlatix.livechat.R;

public class LoadingBar extends Dialog
{
    public TextView messageText;

    public LoadingBar(Context context)
    {
        super(context);

        init();
    }

    /**
     * requestWindowFeature must run before setContentView, and setContentView before findViewById
     * can find connecting_txt.
     */
    private void init()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connecting);
        setCancelable(false);

        messageText = (TextView)findViewById(R.id.connecting_txt);
    }

    public void setMessage(String msg)
    {
        messageText.setText(msg);
    }

    public LoadingBar(Context context, int themeResId)
    {
        super(context, themeResId);

        init();
    }

    /**
     * init's setCancelable(false) runs after super, so it overrides the cancelable argument.
     */
    public LoadingBar(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);

        init();
    }
}
