/*
 * Click handler for the chooser's confirm button that returns the adapter's current path to the
 * caller and closes DirectoryChooserActivity.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmSelectionClickListener implements View.OnClickListener {
    final DirectoryChooserActivity chooserActivity;
    ConfirmSelectionClickListener(DirectoryChooserActivity directoryChooserActivity) {
        this.chooserActivity = directoryChooserActivity;
    }
    @Override
    public void onClick(View v) {
        // Put selected directory back in settings, close chooser window
        Intent returnToSettings = new Intent();
        returnToSettings.putExtra("selected sdcard key", chooserActivity.directoryAdapter.getCurrentPath());
        chooserActivity.setResult(Activity.RESULT_OK, returnToSettings);
        // The result is set before finish, so the caller receives the path as the "selected sdcard
        // key" extra with RESULT_OK.
        chooserActivity.finish();
    }
}
