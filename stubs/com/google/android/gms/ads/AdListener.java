// Stand-in for Google Mobile Ads: the callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
