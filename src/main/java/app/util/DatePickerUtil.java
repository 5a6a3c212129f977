/*
 * Opens a DatePickerDialog with a title and reports either the picked date or a cancel to one
 * DateSelectCallback, shifting months between the dialog's 0-11 and the callers' 1-12.
 */
package app.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * A date picker dialog; months are 1-12 both in and out.
 */
public class DatePickerUtil {

    /** The platform's default dialog theme. */
    public static final int DEFAULT_TYPE = 0;

    public interface DateSelectCallback {
        void onDateSelected(int year, int month, int day);

        void onCancel();
    }

    public static void showDatePicker(Activity activity, int themeResId, String title, int year, int month,
                                      int day, final DateSelectCallback callback) {
        // Passing month 5 opens the dialog on index 4, and setting a date on index 4 reports month
        // 5 again.
        DatePickerDialog dialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                callback.onDateSelected(y, m + 1, d);
            }
        }, year, month - 1, day);
        dialog.setTitle(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Runs when the dialog is cancelled; setting a date does not call it.
                callback.onCancel();
            }
        });
        dialog.show();
    }
}
