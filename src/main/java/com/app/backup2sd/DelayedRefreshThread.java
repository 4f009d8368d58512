package com.app.backup2sd;

class DelayedRefreshThread extends Thread {
    final MainActivity mainActivity;

    DelayedRefreshThread(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        try {
            sleep(2000);
            mainActivity.runOnUiThread(new RefreshRunnable(this));
        } catch (Exception ex) {
            // Do nothing
        }
    }
}
