/*
 * Builds AlertDialogs of two kinds: a confirm prompt with an optional title, message and up to two
 * buttons, and a single-choice list that writes the chosen item back into an anchor view. Each
 * kind comes as a show method that displays the dialog at once and a create method that returns it
 * unshown, and both follow the same rules. Buttons without a custom listener use
 * IntentClickListener, which starts the given Intent or just dismisses when the Intent is null.
 * The choice dialogs keep the selected index in the anchor view's tag, so reopening the list
 * pre-checks the last choice.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.StringUtils;

import com.fenlatix.livechat.R;

public class DialogUtils {

    /** Starts the given intent on click, or just dismisses the dialog when there is none. */
    public static class IntentClickListener implements DialogInterface.OnClickListener {

        /**
         * Used to start the intent, so it must be able to start activities; it is never read when
         * the intent is null.
         */
        public Context context;
        public Intent intent;

        public IntentClickListener(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * The button index is ignored. A null intent dismisses the dialog explicitly; otherwise
         * the activity is started from the stored context.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (intent == null) {
                dialogInterface.dismiss();
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Title and message are set only when non-empty, and the cancel button is left out entirely
     * when isHideCancel is true. A button whose text is empty falls back to R.string.cancel or
     * R.string.sure with an IntentClickListener, and any listener passed for it is then ignored.
     * When text is given, a non-null listener wins over the intent. Example: confirmText "" with a
     * confirmListener gives a "sure" button that starts confirmIntent, or only closes when
     * confirmIntent is null.
     */
    public static void showConfirmDialog(Context context, String title, String msg,
                                         String cancelText, DialogInterface.OnClickListener cancelListener, Intent cancelIntent,
                                         String confirmText, DialogInterface.OnClickListener confirmListener, Intent confirmIntent,
                                         boolean isHideCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }

        if (StringUtils.isNotEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (!isHideCancel) {
            if (StringUtils.isNotEmpty(cancelText)) {
                if (cancelListener == null) {
                    builder.setNegativeButton(cancelText, new IntentClickListener(context, cancelIntent));
                } else {
                    builder.setNegativeButton(cancelText, cancelListener);
                }
            } else {
                builder.setNegativeButton(R.string.cancel, new IntentClickListener(context, cancelIntent));
            }
        }

        if (StringUtils.isNotEmpty(confirmText)) {
            if (confirmListener == null) {
                builder.setPositiveButton(confirmText, new IntentClickListener(context, confirmIntent));
            } else {
                builder.setPositiveButton(confirmText, confirmListener);
            }
        } else {
            builder.setPositiveButton(R.string.sure, new IntentClickListener(context, confirmIntent));
        }

        // show() builds and displays the dialog in one step and returns nothing;
        // createConfirmDialog gives the caller the dialog instead.
        builder.show();
    }

    /**
     * Applies exactly the button rules of showConfirmDialog but returns the built dialog without
     * showing it.
     */
    public static Dialog createConfirmDialog(Context context, String title, String msg,
                                         String cancelText, DialogInterface.OnClickListener cancelListener, Intent cancelIntent,
                                         String confirmText, DialogInterface.OnClickListener confirmListener, Intent confirmIntent,
                                         boolean isHideCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }

        if (StringUtils.isNotEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (!isHideCancel) {
            if (StringUtils.isNotEmpty(cancelText)) {
                if (cancelListener == null) {
                    builder.setNegativeButton(cancelText, new IntentClickListener(context, cancelIntent));
                } else {
                    builder.setNegativeButton(cancelText, cancelListener);
                }
            } else {
                builder.setNegativeButton(R.string.cancel, new IntentClickListener(context, cancelIntent));
            }
        }

        if (StringUtils.isNotEmpty(confirmText)) {
            if (confirmListener == null) {
                builder.setPositiveButton(confirmText, new IntentClickListener(context, confirmIntent));
            } else {
                builder.setPositiveButton(confirmText, confirmListener);
            }
        } else {
            builder.setPositiveButton(R.string.sure, new IntentClickListener(context, confirmIntent));
        }

        return builder.create();
    }

    /**
     * anchorView must be non-null because its tag is read first. A non-null tag overrides
     * checkItem and must be an Integer, since the cast unboxes it. Without a tag, a checkItem
     * below 0 becomes -1, which shows the list with nothing checked. Example: tag 2 with checkItem
     * 0 pre-checks items[2].
     */
    public static Dialog createChoiceDialog(Context context,
                                            String title,
                                            final String[] items,
                                            final View anchorView,
                                            int checkItem,
                                            DialogInterface.OnClickListener clickListener){
        if(anchorView.getTag() != null){
            checkItem = (int)anchorView.getTag();
        }else if(checkItem < 0){
            checkItem = -1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cancel button has a null listener, so it only closes the dialog and leaves the
        // anchor untouched.
        AlertDialog alertDialog = builder.setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(items, checkItem, clickListener == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (anchorView instanceof TextView) {
                            ((TextView) anchorView).setText(items[which]);
                        } else if (anchorView instanceof EditText) {
                            ((EditText) anchorView).setText(items[which]);
                        }
                        anchorView.setTag(which);
                        dialogInterface.cancel();
                    }
                } : clickListener)
                .create();
        // Setting gravity after create() keeps the list centred on screen rather than at the
        // window's default position.
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        return alertDialog;
    }

    /**
     * Uses the same selection rules as createChoiceDialog, but show() displays the dialog before
     * the gravity is set, and nothing is returned.
     */
    public static void showChoiceDialog(Context context,
                                        String title,
                                        final String[] items,
                                        final View anchorView,
                                        int checkItem,
                                        DialogInterface.OnClickListener clickListener) {
        if(anchorView.getTag() != null){
            checkItem = (int)anchorView.getTag();
        }else if(checkItem < 0){
            checkItem = -1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(items, checkItem, clickListener == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (anchorView instanceof TextView) {
                            ((TextView) anchorView).setText(items[which]);
                        } else if (anchorView instanceof EditText) {
                            ((EditText) anchorView).setText(items[which]);
                        }
                        anchorView.setTag(which);
                        dialogInterface.cancel();
                    }
                } : clickListener)
                .show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }
}
