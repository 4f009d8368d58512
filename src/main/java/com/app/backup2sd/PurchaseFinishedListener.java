/*
 * Handles the outcome of an in-app purchase for SettingsActivity. It quits if the billing helper
 * is gone and reports failures through logAndShowError. On success it matches the purchase's SKU:
 * "remove_ads" and "transfer_mode" each show a confirmation, store true under a preference key of
 * the same name and mark the item purchased. Only the no-ads branch also sets billingReady. The
 * "android.test.purchased" SKU is routed, by comparing defaultPath, to one of the same two
 * outcomes.
 */
package com.app.backup2sd;

import android.util.Log;

import com.app.backup2sd.billing.BillingResult;
import com.app.backup2sd.billing.OnPurchaseFinishedListener;
import com.app.backup2sd.billing.Purchase;

// Callback for when a purchase is finished
class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    final SettingsActivity settingsActivity;
    PurchaseFinishedListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d(SettingsActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // If we were disposed of in the meantime, quit.
            if (SettingsActivity.billingHelper == null) return;

            if (result.isFailure()) {
                SettingsActivity.logAndShowError(settingsActivity.context, "Error purchasing: " + result);
                return;
            } else {
                Log.d(SettingsActivity.TAG, "Purchase successful.");
                // getSku is called with no null check, so a successful result must come with a
                // purchase.
                if (purchase.getSku().equals("remove_ads")) {
                    // bought the ads free upgrade!
                    Log.d(SettingsActivity.TAG, "Purchase is no ads upgrade. Congratulating user.");
                    SettingsActivity.showAlert(settingsActivity.context,"You have upgraded to the ads free version.");
                    // Set before the preference write, which stores this field's value.
                    settingsActivity.billingReady = true;
                    settingsActivity.prefsEditor.putBoolean("remove_ads", settingsActivity.billingReady).commit();
                    settingsActivity.markNoAdsPurchased();
                } else if (purchase.getSku().equals("transfer_mode")) {
                    SettingsActivity.showAlert(settingsActivity.context, "You have upgraded to the transfer mode enabled version.");
                    settingsActivity.prefsEditor.putBoolean("transfer_mode", true).commit();
                    settingsActivity.markTransferModePurchased();
                }

                // For debug purposes
                if (purchase.getSku().equals("android.test.purchased")) {

                    // Which item to grant is picked by comparing defaultPath with the two SKU
                    // names; any other value grants nothing.
                    if (settingsActivity.defaultPath.equals("remove_ads")) {
                        SettingsActivity.showAlert(settingsActivity.context, "You have upgraded to the ads free version.");

                        settingsActivity.prefsEditor.putBoolean("remove_ads", true).commit();
                        settingsActivity.markNoAdsPurchased();
                    } else if (settingsActivity.defaultPath.equals("transfer_mode")) {
                        SettingsActivity.showAlert(settingsActivity.context, "You have upgraded to the transfer mode enabled version");
                        settingsActivity.prefsEditor.putBoolean("transfer_mode", true).commit();
                        settingsActivity.markTransferModePurchased();
                    }
                }
            }
        }

}
