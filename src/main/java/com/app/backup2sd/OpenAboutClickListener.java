/*
 * Click handler that opens AboutActivity from settings. It replaces the default animation with
 * slide_left for the new screen and no_change for the old one, given right after startActivity.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    OpenAboutClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        Intent switchToAbout = new Intent(settingsActivity.getBaseContext(),
                AboutActivity.class);
        settingsActivity.startActivity(switchToAbout);
        settingsActivity.overridePendingTransition(R.anim.slide_left, R.anim.no_change);
    }
}
