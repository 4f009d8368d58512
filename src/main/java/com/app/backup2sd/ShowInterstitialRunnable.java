/*
 * Shows the interstitial ad on the main activity held by the DelayedInterstitialThread that posted
 * it.
 */
package com.app.backup2sd;

class ShowInterstitialRunnable implements Runnable {
    final DelayedInterstitialThread thread;
    ShowInterstitialRunnable(DelayedInterstitialThread thread) {
        this.thread = thread;
    }
    @Override
    public void run() {
        thread.mainActivity.showInterstitialAd();
    }
}
