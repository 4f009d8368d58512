package com.app.backup2sd;

class RefreshRunnable implements Runnable {
    final DelayedRefreshThread thread;
    RefreshRunnable(DelayedRefreshThread thread) {
        this.thread = thread;
    }
    @Override
    public void run() {
        thread.mainActivity.showInterstitialAd();
    }
}
