// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

import android.content.BroadcastReceiver;

public abstract class BillingBroadcastReceiver extends BroadcastReceiver {
}
