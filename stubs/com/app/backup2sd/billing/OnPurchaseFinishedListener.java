// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

public interface OnPurchaseFinishedListener extends PurchaseListener {
}
