/*
 * Handles the result of the billing inventory query for SettingsActivity. It first quits if the
 * static billing helper is gone, and reports a failed query through logAndShowError. Otherwise it
 * checks the "remove_ads" and "transfer_mode" purchases independently. Each one present with a
 * verified payload is marked purchased and stored as true in preferences. For any other item the
 * activity updates that item's view from the inventory.
 */
package com.app.backup2sd;

import android.util.Log;

import com.app.backup2sd.billing.BillingResult;
import com.app.backup2sd.billing.Inventory;
import com.app.backup2sd.billing.OnQueryInventoryFinishedListener;
import com.app.backup2sd.billing.Purchase;

// Listener that's called when we finish querying the items we own
class InventoryFinishedListener implements OnQueryInventoryFinishedListener {
    final SettingsActivity settingsActivity;
    InventoryFinishedListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Log.d(SettingsActivity.TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (SettingsActivity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            SettingsActivity.logAndShowError(settingsActivity.context, "Failed to query inventory: " + result);
            return;
        }

        Purchase noAdsPurchase = inventory.getPurchase("remove_ads");
        // billingReady is true only for a present no-ads purchase that passes verifyPayload;
        // verifyPayload is never called with null.
        settingsActivity.billingReady = (noAdsPurchase != null && settingsActivity.verifyPayload(noAdsPurchase));
        Log.d(SettingsActivity.TAG, "User is " + (settingsActivity.billingReady ? "no ads" : "must see ads"));
        if (settingsActivity.billingReady) {
            settingsActivity.markNoAdsPurchased();

            // Need to update editor here
            settingsActivity.prefsEditor.putBoolean("remove_ads", true).commit();
        } else {
            // Reached only without a verified no-ads purchase; the stored "remove_ads" preference
            // is left as it was.
            settingsActivity.updateNoAdsView(inventory);
        }
        // Checking if transfer mode was purchased
        Purchase transferModePurchase = inventory.getPurchase("transfer_mode");
        if (transferModePurchase != null && settingsActivity.verifyPayload(transferModePurchase)) {
            settingsActivity.markTransferModePurchased();
            settingsActivity.prefsEditor.putBoolean("transfer_mode", true).commit();
        } else {
            settingsActivity.updateTransferModeView(inventory);
        }
    }

}
