package com.app.backup2sd;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    SettingsActionClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        settingsActivity.buyTransferMode();
    }
}
