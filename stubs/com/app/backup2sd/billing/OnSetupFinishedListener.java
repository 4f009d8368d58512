// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

public interface OnSetupFinishedListener extends SetupListener {
    void onSetupFinished(BillingResult result);
}
