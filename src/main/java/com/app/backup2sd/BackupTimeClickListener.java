/*
 * Opens a time picker preset to the current hour and minute, and hands the chosen time to the
 * listener passed in.
 */
package com.app.backup2sd;

import android.app.TimePickerDialog;
import android.view.View;

import java.sql.Time;

class BackupTimeClickListener implements View.OnClickListener {

    final MainActivity activity;
    final TimePickerDialog.OnTimeSetListener listener;

    BackupTimeClickListener(MainActivity activity, TimePickerDialog.OnTimeSetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is stored on the activity, replacing any earlier one; the final false selects
        // the 12-hour AM/PM picker rather than the 24-hour one.
        activity.timePickerDialog = new TimePickerDialog(
                activity.activityContext, listener,
                new Time(System.currentTimeMillis()).getHours(),
                new Time(System.currentTimeMillis()).getMinutes(),
                false
        );
        activity.timePickerDialog.setTitle("Set Backup Time");
        activity.timePickerDialog.show();
    }
}
