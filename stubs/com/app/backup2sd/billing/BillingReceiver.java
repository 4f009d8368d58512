// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

import android.content.Context;
import android.content.Intent;

/** Hands the store's PURCHASES_UPDATED broadcasts to its listener. */
public class BillingReceiver extends BillingBroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final BillingBroadcastListener listener;

    public BillingReceiver(BillingBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            listener.onBroadcastReceived();
        }
    }
}
