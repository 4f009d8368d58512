/*
 * Click handler that starts a folder picker for the backup destination, chosen by API level. On
 * Lollipop and later it launches the system document-tree picker with request code 2. Below that
 * it launches the app's DirectoryChooserActivity with request code 1. The two request codes
 * identify which picker a returned result came from.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class ChooseDirectoryClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    ChooseDirectoryClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use storage access framework to choose sdcard for Lollipop+
            Intent choosePath = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            settingsActivity.startActivityForResult(choosePath, 2);
        } else {
            // Use internal directory chooser below Lollipop
            Intent switchToChooser = new Intent(settingsActivity.getBaseContext(),
                    DirectoryChooserActivity.class);
            settingsActivity.startActivityForResult(switchToChooser, 1);
        }
    }
}
