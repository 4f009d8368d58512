package com.app.backup2sd;

class BackupScheduleRunnable implements Runnable {
    final BackupService backupService;
    BackupScheduleRunnable(BackupService backupService) {
        this.backupService = backupService;
    }
    @Override
    public void run() {
        MainActivity.updateBackupStats();
        MainActivity.hideProgress();
    }
}
