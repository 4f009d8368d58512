/*
 * Dialog button handler that commits "stop warning" as true through MainActivity's static editor.
 */
package com.app.backup2sd;

import android.content.DialogInterface;

final class StopWarningDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Prevent warning from being shown
        MainActivity.editor.putBoolean("stop warning", true).commit();
    }
}
