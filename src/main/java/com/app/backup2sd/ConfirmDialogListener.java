/*
 * Dialog button handler that calls MainActivity.openDocumentTree with the activity given at
 * construction, whichever button is pressed.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ConfirmDialogListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.openDocumentTree(activity);
    }
}
