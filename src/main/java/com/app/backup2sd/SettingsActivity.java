/*
 * Settings screen showing the saved backup location, that is the "save path" preference plus its
 * Backup2SD subfolder. From here the user can choose or reset the location, open the backup folder
 * and the About screen, and buy two in-app items, remove_ads and transfer_mode. Billing goes
 * through a static BillingHelper that is created in onCreate, fed every activity result and
 * released in onDestroy. Boolean preferences named after each SKU mark items already bought so
 * their buttons are greyed out. A manually chosen folder is tested for write access, and on KitKat
 * an unwritable choice can fall back to a writable path.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.backup2sd.billing.BillingBroadcastListener;
import com.app.backup2sd.billing.BillingBroadcastReceiver;
import com.app.backup2sd.billing.BillingException;
import com.app.backup2sd.billing.BillingHelper;
import com.app.backup2sd.billing.Inventory;
import com.app.backup2sd.billing.InventoryListener;
import com.app.backup2sd.billing.Purchase;
import com.app.backup2sd.billing.PurchaseListener;
import com.app.backup2sd.billing.SetupListener;
import com.app.backup2sd.billing.SkuDetails;

import java.io.File;
import java.util.HashMap;

public class SettingsActivity extends Activity implements BillingBroadcastListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    TextView autoPathText;
    TextView manualPathText;

    TextView viewFilesText;
    TextView aboutText;

    String savePath;

    TextView purchaseNoAdsView;
    TextView purchaseTransferModeView;

    TextView sdcardPathText;
    TextView backupPathText;
    TextView noAdsPriceText;
    TextView transferModePriceText;

    /**
     * Static, so one helper is shared by every instance of this screen; it is null before
     * initBilling runs and again after onDestroy.
     */
    public static BillingHelper billingHelper;

    Context context;
    InventoryListener inventoryListener;
    SetupListener setupListener;
    BillingBroadcastReceiver receiver;
    /**
     * Maps each SKU name to the developer payload that verifyPayload expects.
     */
    private HashMap skuPayloads;
    /**
     * Both buy methods pass this same listener, so every purchase outcome reaches one handler.
     */
    PurchaseListener purchaseListener = new PurchaseFinishedListener(this);

    static final String TAG = SettingsActivity.class.getSimpleName();
    String defaultPath = "";

    boolean billingReady = false;

    String[] skus = { "remove_ads", "transfer_mode"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with the
        // bar-background flag set and the translucent-status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_rose));
        }


        setContentView(R.layout.settings_layout);

        context = this;

        prefs = getSharedPreferences("backup2sd shared preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        savePath = prefs.getString("save path", null);

        sdcardPathText = (TextView) findViewById(R.id.sdcard_path_text);
        manualPathText = (TextView) findViewById(R.id.manual_path_text);

        autoPathText = (TextView) findViewById(R.id.auto_path_text);

        sdcardPathText.setText(savePath);

        backupPathText = (TextView) findViewById(R.id.backup_path);
        backupPathText.setText(savePath+"/Backup2SD");


        purchaseNoAdsView = (TextView)findViewById(R.id.purchase_no_ads);
        noAdsPriceText = (TextView)findViewById(R.id.no_ads_price);

        purchaseTransferModeView = (TextView)findViewById(R.id.purchase_transfer_mode);
        transferModePriceText = (TextView)findViewById(R.id.transfer_mode_price);



        // Payloads must be in place before any purchase result reaches verifyPayload.
        initSkuPayloads();


        // Purchases already recorded in preferences disable their buttons at once, without waiting
        // for billing setup.
        if (prefs.getBoolean("remove_ads", false)) { markNoAdsPurchased(); };
        if (prefs.getBoolean("transfer_mode", false)) { markTransferModePurchased(); };

        purchaseNoAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNoAds();
            }
        });

        purchaseTransferModeView.setOnClickListener(new BuyTransferModeClickListener(this));


        viewFilesText = (TextView)findViewById(R.id.view_files_text);
        viewFilesText.setOnClickListener(new OpenBackupFolderClickListener(this));

        aboutText = (TextView)findViewById(R.id.about_text);
        aboutText.setOnClickListener(new OpenAboutClickListener(this));

        manualPathText.setOnClickListener(new ChooseDirectoryClickListener(this));

        autoPathText.setOnClickListener(new ResetPathClickListener(this));

        initBilling();
    }

    /**
     * Shown when the chosen folder can't be written and no fallback path applies.
     */
    private static void showWriteRestrictedWarning(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setPositiveButton("Ok", new NoOpDialogListener());
        dialogBuilder.setMessage("You chose a directory that is write restricted. Backup2SD can't save files to this folder. Try a different one.");
        dialogBuilder.setTitle("Warning");

        dialogBuilder.show();
    }

    public static void logAndShowError(Context context, String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        showAlert(context, "Error: " + message);
    }

    /**
     * A null listener on the neutral button means a tap simply dismisses the dialog.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * Re-enables the no-ads button once inventory is known, showing the store price, or "-" when
     * the inventory holds no details for remove_ads.
     */
    final void updateNoAdsView(Inventory inventory) {

        purchaseNoAdsView.setTextColor(getResources().getColor(R.color.dark_rose));
        SkuDetails sku = inventory.getSkuDetails("remove_ads");
        if (sku != null) {
            String price = sku.getPrice();
            noAdsPriceText.setText(price);
        }
        else {
            noAdsPriceText.setText("-");
        }
        noAdsPriceText.setVisibility(View.VISIBLE);
        purchaseNoAdsView.setClickable(true);
        purchaseNoAdsView.setEnabled(true);
    }

    /**
     * Mirrors updateNoAdsView for transfer_mode, except that it leaves the price text's visibility
     * unchanged.
     */
    final void updateTransferModeView(Inventory inventory) {
        purchaseTransferModeView.setTextColor(getResources().getColor(R.color.dark_rose));

        SkuDetails sku = inventory.getSkuDetails("transfer_mode");

        if (sku != null) {
            String price = sku.getPrice();
            transferModePriceText.setText(price);
        }
        else {
            transferModePriceText.setText("-");
        }
        purchaseTransferModeView.setClickable(true);
        purchaseTransferModeView.setEnabled(true);
    }


    // returns the shortest prefix of the given path for which MainActivity reports a writable path
    private String findWritablePath(Context context, String chosenPath) {

        String[] dirs = chosenPath.split("\\/");

        String validPath = null;

        // Tries prefixes from longest to shortest and overwrites validPath on every hit, so the
        // shortest hit wins. For example, "/storage/sd/x" splits into ["", "storage", "sd", "x"]
        // and the loop tries "//storage/sd/x", "//storage/sd", "//storage" and then "/".
        for (int i=dirs.length-1; i >= 0; i--) {


            String path = "";

            for (int n=0; n<=i;n++) {
                path += "/" + dirs[n];
            }

            String result = MainActivity.checkWritablePath(context, path, false);

            // What is kept is checkWritablePath's returned value, not the prefix that was tested.
            if (!(result == null)) {
                validPath = result;
            }
        }
        return validPath;
    }


    /**
     * Expected developer payload per SKU, checked in verifyPayload. Each value must stay equal to
     * the payload sent in buyNoAds and buyTransferMode.
     */
    private void initSkuPayloads() {
        skuPayloads = new HashMap();
        skuPayloads.put("remove_ads", "NoAdsPurchaseToken");
        skuPayloads.put("transfer_mode", "");
    }


    /**
     * Greys out the button in the normal text colour and replaces the price with "Purchased", so a
     * bought item can't be bought again from this screen.
     */
    final void markNoAdsPurchased() {
        purchaseNoAdsView.setClickable(false);
        purchaseNoAdsView.setEnabled(false);
        purchaseNoAdsView.setTextColor(getResources().getColor(R.color.textColor));
        noAdsPriceText.setText("Purchased");
    }

    private static void showRestrictedPathWarning(Context context, String str) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setPositiveButton("Ok", new NoOpDialogListener());
        dialogBuilder.setMessage("Your SD card has write restrictions. Backup2SD can only store files in the Applications folder on the SD card. Path set to: " + str);
        dialogBuilder.setTitle("Warning");
        dialogBuilder.show();
    }


    final void markTransferModePurchased() {
        purchaseTransferModeView.setClickable(false);
        purchaseTransferModeView.setEnabled(false);
        transferModePriceText.setText("Purchased");
        purchaseTransferModeView.setTextColor(getResources().getColor(R.color.textColor));
    }

    /**
     * This payload must equal the remove_ads entry in skuPayloads, or verifyPayload rejects the
     * purchase.
     */
    final void buyNoAds() {
        String payload = "NoAdsPurchaseToken";
        try {
            billingHelper.launchPurchase(this, "remove_ads", 10341, this.purchaseListener, payload);
        } catch (BillingException ane) {
            logAndShowError(this.context, "Error launching purchase flow. Another async operation in progress.");
        }
    }


    /**
     * Sends an empty payload, which matches the transfer_mode entry in skuPayloads.
     */
    final void buyTransferMode() {
        try {
            billingHelper.launchPurchase(this, "transfer_mode", 10341, this.purchaseListener, "");
        } catch (BillingException ane) {
            logAndShowError(this.context, "Error launching purchase flow. Another async operation in progress.");
        }
    }


    private void initBilling() {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "initialize in app billing");
        SettingsActivity.billingHelper = new BillingHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");

        // enable debug logging
        SettingsActivity.billingHelper.setDebugLogging(true);

        // Start setup.
        Log.d(TAG, "Starting setup.");

        this.setupListener = new SetupListener() {

        };

        this.inventoryListener = new InventoryFinishedListener(this);

        // The setup outcome goes to the SetupFinishedListener created here, which receives this
        // activity.
        SettingsActivity.billingHelper.startSetup(new SetupFinishedListener(this));
    }


    @Override
    public void onBroadcastReceived() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            SettingsActivity.billingHelper.queryInventory(true, null, null, this.inventoryListener);
        } catch (BillingException ane) {
            logAndShowError(this.context, "Error querying inventory. Another async operation in progress.");
        }
    }


    boolean verifyPayload(Purchase purchase) {
        String payload = purchase.getPayload();
        Log.d(TAG, "server returned payload: " + payload);

        // An SKU missing from the map yields a null expected payload, so the check returns false.
        String goodPayload = (String) skuPayloads.get(purchase.getSku());

        if (payload.equals(goodPayload)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {

            Bundle extras = data.getExtras();
            savePath = extras.getString("selected sdcard key");

            // Write test: creating a scratch folder and deleting it again proves the path is
            // writable without leaving anything behind.
            File dir = new File(savePath, "BACKUP2SD_211045");
            if (dir.mkdir()) {
                dir.delete();              // path is writable
            }
            else {

                String androidStoragePath = MainActivity.checkWritablePath(context, savePath, false);
                String automaticPath = findWritablePath(this, savePath);
                // Fallbacks apply only on KitKat: first MainActivity's writable path for the
                // choice itself, then findWritablePath's result for its prefixes. On other
                // versions, or when neither exists, the chosen path is kept and a warning is
                // shown.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && androidStoragePath != null) {
                    savePath = androidStoragePath;

                    showRestrictedPathWarning(this, savePath);
                }
                else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && androidStoragePath == null && automaticPath != null) {
                    savePath = automaticPath;

                    showRestrictedPathWarning(this, savePath);
                }
                else {
                    showWriteRestrictedWarning(this);
                }
            }

            // The Backup2SD subfolder is created under whichever path was settled on above.
            File createDir = new File(savePath + File.separator + "Backup2SD");
            if (!createDir.exists()) {
                createDir.mkdir();
            }

            sdcardPathText.setText(savePath);
            backupPathText.setText(savePath + "/Backup2SD");

            // The path is stored under both "save path" and "maual path"; onCreate and onResume
            // read "save path" back.
            prefsEditor.putString("save path", savePath).commit();
            prefsEditor.putString("maual path", savePath).commit();
        }
        else if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)) {
            MainActivity.handleTreeUriResult(this, data);
        }



        // Pass on the activity result to the helper for handling
        SettingsActivity.billingHelper.processActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right, the same animation the directory picker uses when
        // it closes.
        overridePendingTransition(R.anim.no_change, R.anim.slide_right);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        Log.d(TAG, "Destroying helper.");
        // Releasing the static helper and setting it to null ends billing for this screen; the
        // next onCreate builds a new one.
        if (SettingsActivity.billingHelper != null) {
            SettingsActivity.billingHelper.release();
            SettingsActivity.billingHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the path each time the screen returns, so a path saved elsewhere while it was
        // hidden is shown.
        savePath = prefs.getString("save path", null);
        sdcardPathText.setText(savePath);
        backupPathText.setText(savePath + "/Backup2SD");
    }
}
