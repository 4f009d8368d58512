/*
 * Dialog button handler that calls mainActivity.setupStorage for whichever button it is attached
 * to.
 */
package com.app.backup2sd;

import android.content.DialogInterface;

class MainDialogListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        mainActivity.setupStorage();
    }
}
