/*
 * When run, it refreshes the main screen's backup stats and then hides its progress, both through
 * static MainActivity calls.
 */
package com.app.backup2sd;

class BackupFinishedRunnable implements Runnable {
    final BackupService backupService;
    BackupFinishedRunnable(BackupService backupService) {
        this.backupService = backupService;
    }
    @Override
    public void run() {
        MainActivity.updateBackupStats();
        MainActivity.hideProgress();
    }
}
