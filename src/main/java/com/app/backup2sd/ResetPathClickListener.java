/*
 * Click handler that resets the backup destination to the default. It clears the stored tree URI
 * and recomputes savePath with MainActivity.findSdCardBackupPath. It then shows savePath and
 * stores it under "save path", clears "maual path" and shows savePath plus "/Backup2SD" as the
 * backup folder.
 */
package com.app.backup2sd;

import android.view.View;

// Reset backup destination path to default
class ResetPathClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    ResetPathClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        // Each put is committed on its own, so every preference change is written before the next
        // step runs.
        settingsActivity.prefsEditor.putString("tree uri key", null).commit();
        settingsActivity.savePath = MainActivity.findSdCardBackupPath(settingsActivity.context);
        settingsActivity.sdcardPathText.setText(settingsActivity.savePath);
        settingsActivity.prefsEditor.putString("save path", settingsActivity.savePath).commit();

        // Removes custom backup path
        settingsActivity.prefsEditor.putString("maual path", null).commit();
        settingsActivity.backupPathText.setText(settingsActivity.savePath + "/Backup2SD");
    }
}
