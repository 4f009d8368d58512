/*
 * Converts the picker's 24-hour time to 12-hour form before calling scheduleBackup. Hours 12 to 23
 * become 0 to 11 with "pm", e.g. 14:30 gives 2, 30, "pm". Hours 0 to 11 keep "am", so noon is
 * passed as 0 "pm".
 */
package com.app.backup2sd;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final MainActivity mainActivity;
    TimeSetListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        String amPM = "am";
        if (hours >= 12) {
            hours -= 12;
            amPM = "pm";
        }
        mainActivity.scheduleBackup(hours, minutes, amPM);
    }
}
