/*
 * Hands every click, whichever view it comes from, to the held settings activity's
 * buyTransferMode.
 */
package com.app.backup2sd;

import android.view.View;

class BuyTransferModeClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    BuyTransferModeClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        settingsActivity.buyTransferMode();
    }
}
