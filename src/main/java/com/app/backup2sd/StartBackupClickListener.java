/*
 * Starts a one-time backup through BackupService and shows a toast, unless the service's static
 * flag says a one-time backup is already active.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class StartBackupClickListener implements View.OnClickListener {

    final MainActivity activity;

    StartBackupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!BackupService.ontimeBackupActive) {
            Intent serviceIntent = new Intent(activity.getBaseContext(), BackupService.class);
            serviceIntent.putExtra("is ontime backup", true);
            // The flag is set before the service starts, so a quick second tap can't start another
            // run.
            BackupService.ontimeBackupActive = true;
            activity.startService(serviceIntent);
            Toast.makeText(activity.getBaseContext(), "Backing up files..", Toast.LENGTH_LONG).show();
        }
    }
}
