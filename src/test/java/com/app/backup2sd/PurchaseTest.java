package com.app.backup2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.app.backup2sd.billing.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("backup2sd shared preferences", 0);
    Intent settingsIntent;
    SettingsActivity settings;

    @Before
    public void openSettings() {
        prefs.edit().putBoolean("shown app killer warning", true).putBoolean("remove_ads", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_button).performClick();
        settingsIntent = shadowOf(main).getNextStartedActivity();
        prefs.edit().putBoolean("remove_ads", false).commit();
        settings = start();
    }

    @After
    public void unpay() {
        BillingHelper.markPaidForTest("remove_ads", null);
        BillingHelper.markPaidForTest("transfer_mode", null);
    }

    SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void payBoth(String noAdsPayload, String transferModePayload) {
        BillingHelper.markPaidForTest("remove_ads", noAdsPayload);
        BillingHelper.markPaidForTest("transfer_mode", transferModePayload);
    }

    void assertOwned(boolean owned) {
        assertItem("remove_ads", R.id.purchase_no_ads, R.id.no_ads_price, owned);
        assertItem("transfer_mode", R.id.purchase_transfer_mode, R.id.transfer_mode_price, owned);
    }

    void assertItem(String sku, int button, int price, boolean owned) {
        assertEquals(owned ? "Purchased" : "-", ((TextView) settings.findViewById(price)).getText().toString());
        assertEquals(!owned, settings.findViewById(button).isEnabled());
        assertEquals(owned, prefs.getBoolean(sku, false));
    }

    String clickForAlert(int button) {
        settings.findViewById(button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void settingsShowsItemsForSaleThenOwnedAfterPurchasesUpdated() {
        assertOwned(false);
        payBoth("NoAdsPurchaseToken", "");
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertOwned(true);
    }

    @Test
    public void unpaidPurchaseEndsInErrorAndSetsNoPref() {
        assertTrue(clickForAlert(R.id.purchase_no_ads).startsWith("Error: Error purchasing: "));
        assertTrue(clickForAlert(R.id.purchase_transfer_mode).startsWith("Error: Error purchasing: "));
        assertOwned(false);
    }

    @Test
    public void paidPurchaseMarksItemPurchased() {
        payBoth("NoAdsPurchaseToken", "");
        assertEquals("You have upgraded to the ads free version.", clickForAlert(R.id.purchase_no_ads));
        assertEquals("You have upgraded to the transfer mode enabled version.",
                clickForAlert(R.id.purchase_transfer_mode));
        assertOwned(true);
    }

    @Test
    public void ownedItemWithAnotherPayloadStaysForSale() {
        payBoth("forged", "forged");
        settings = start();
        assertOwned(false);
    }
}
