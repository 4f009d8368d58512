/*
 * Handles the backup alarm broadcast. It sets BackupService's static ontimeBackupActive flag,
 * starts BackupService under the wake lock that WakefulBroadcastReceiver provides, and shows a
 * toast at once.
 */
package com.app.backup2sd;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BackupService.class);
        BackupService.ontimeBackupActive = true;
        startWakefulService(context, serviceIntent);
        Toast.makeText(context, "Backing up files..", Toast.LENGTH_LONG).show();
    }
}
