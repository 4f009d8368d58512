/*
 * Click handler that moves from MainActivity to SettingsActivity. The transition override is given
 * right after startActivity so it applies to this launch: slide_left in, no_change out.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    OpenSettingsClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(View v) {
        // Switch to settings activity
        Intent switchToSettings = new Intent(mainActivity.getBaseContext(),
                SettingsActivity.class);
        mainActivity.startActivity(switchToSettings);
        mainActivity.overridePendingTransition(R.anim.slide_left, R.anim.no_change);
    }
}
