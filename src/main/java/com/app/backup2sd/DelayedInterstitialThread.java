/*
 * Waits two seconds off the UI thread, then posts a ShowInterstitialRunnable to it; an interrupt
 * or any other exception skips the post.
 */
package com.app.backup2sd;

class DelayedInterstitialThread extends Thread {
    final MainActivity mainActivity;

    DelayedInterstitialThread(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        try {
            sleep(2000);
            mainActivity.runOnUiThread(new ShowInterstitialRunnable(this));
        } catch (Exception ex) {
            // Do nothing
        }
    }
}
