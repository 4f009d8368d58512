package com.app.backup2sd;

import android.content.IntentFilter;
import android.util.Log;

import com.app.backup2sd.billing.BillingException;
import com.app.backup2sd.billing.BillingReceiver;
import com.app.backup2sd.billing.BillingResult;
import com.app.backup2sd.billing.OnSetupFinishedListener;

import java.util.Arrays;

// Callback to execute upon completion of trying to set up billing
class SetupFinishedListener implements OnSetupFinishedListener {
    final SettingsActivity settingsActivity;

    SetupFinishedListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d(SettingsActivity.TAG, "Setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            SettingsActivity.logAndShowError(settingsActivity.context, "Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (SettingsActivity.billingHelper == null) return;

        // Register for broadcast messages about updated purchases
        settingsActivity.receiver = new BillingReceiver(settingsActivity);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        settingsActivity.registerReceiver(settingsActivity.receiver, filter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(SettingsActivity.TAG, "Setup successful. Querying inventory.");
        try {
            SettingsActivity.billingHelper.queryInventoryAsync(true, Arrays.asList(settingsActivity.skus), null, settingsActivity.inventoryListener);
        } catch (BillingException e) {
            SettingsActivity.logAndShowError(settingsActivity.context, "Error querying inventory. Another async operation in progress.");
        }
    }

}
