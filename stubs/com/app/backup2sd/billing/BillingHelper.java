// Stand-in for Google Play billing: no store can be had here, so nothing is ever paid.
package com.app.backup2sd.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers unpaid: setup succeeds, the inventory holds no purchase and no price, and a purchase
 * flow ends in a failure. Only a test's own call to markPaidForTest changes that for one item.
 * Every result comes on the main looper, as the store's do.
 */
public class BillingHelper {
    private static final Map<String, String> paidForTest = new HashMap<String, String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: from now on the inventory holds this item, bought with this payload; null unpays it. */
    public static void markPaidForTest(String sku, String payload) {
        if (payload == null) {
            paidForTest.remove(sku);
        } else {
            paidForTest.put(sku, payload);
        }
    }

    public void setDebugLogging(boolean enable) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                               List<String> moreSubsSkus, final InventoryListener listener)
            throws BillingException {
        final Inventory inventory = new Inventory();
        for (Map.Entry<String, String> paid : paidForTest.entrySet()) {
            inventory.purchases.put(paid.getKey(), new Purchase(paid.getKey(), paid.getValue()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, InventoryListener listener)
            throws BillingException {
        queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus, listener);
    }

    public void launchPurchase(Activity activity, final String sku, int requestCode,
                               final PurchaseListener listener, final String payload)
            throws BillingException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paidForTest.containsKey(sku)) {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), new Purchase(sku, payload));
                } else {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.ITEM_UNAVAILABLE, "No store to buy " + sku + " from"), null);
                }
            }
        });
    }

    public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
