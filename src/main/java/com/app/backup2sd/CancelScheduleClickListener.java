/*
 * Click handler that cancels a scheduled backup and resets the schedule shown and stored by
 * MainActivity. It rebuilds the broadcast PendingIntent for AlarmReceiver with request code 1 and
 * hands it to AlarmManager.cancel. It then clears the static pending flag, the next-backup label
 * and the two schedule preferences, and confirms with a toast.
 */
package com.app.backup2sd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class CancelScheduleClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    CancelScheduleClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(View v) {
        // Cancels scheduled backups
        Intent alarmIntent = new Intent(mainActivity.activityContext, AlarmReceiver.class);
        AlarmManager alarm = (AlarmManager) mainActivity.activityContext.getSystemService(
                Context.ALARM_SERVICE);
        // AlarmManager cancels only an alarm whose PendingIntent is equivalent, so the request
        // code and the AlarmReceiver intent must match those used when the alarm was set.
        alarm.cancel(PendingIntent.getBroadcast(mainActivity.activityContext, 1, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Update backup pending display
        BackupService.backupPending = false;
        mainActivity.nextBackupText.setText("Next: no backups scheduled");

        // Each put is committed on its own, so both preference changes are written before the
        // toast appears.
        MainActivity.editor.putString("scheduled time", null).commit();
        // No backup scheduled
        MainActivity.editor.putLong("kickoff time", -1L).commit();

        Toast.makeText(mainActivity.activityContext, "Scheduled backup canceled", Toast.LENGTH_LONG).show();
    }
}
