/*
 * Runnable whose run only calls the static MainActivity.showProgress; the BackupService is kept
 * from construction.
 */
package com.app.backup2sd;

class BackupStartRunnable implements Runnable {
    final BackupService backupService;
    BackupStartRunnable(BackupService backupService) {
        this.backupService = backupService;
    }
    @Override
    public void run() {
        MainActivity.showProgress();
    }
}
