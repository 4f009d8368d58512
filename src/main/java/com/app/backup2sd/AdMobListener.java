/*
 * Handles failed ad loads for the main screen. It logs the failure to logcat and to the activity's
 * debug log file, then asks the activity to show its alternate ad.
 */
package com.app.backup2sd;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class AdMobListener extends AdListener {

    final MainActivity activity;

    AdMobListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() { super.a(); }

    @Override
    public void onAdFailedToLoad(int i) {
        Log.d(activity.logTag, "admob failed to load");
        activity.logDebug(activity.debugLogFile, "Main: abmod didn't load\n");
        activity.loadAlternateAd();
    }
}
