/*
 * Receives the dialog and the confirmed date and time when the dialog's second OK click fires.
 */
package pl.zalnozo.datetimepickerdialog.DateTimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

public interface OnDateTimeSetListener {
    void onDateTimeSet(MaterialDialog materialDialog, int year, int month, int dayOfMonth, int hourOfDay, int minute);
}
