/*
 * Dialog button handler whose body returns at once, taking no action on click.
 */
package com.app.backup2sd;

import android.content.DialogInterface;

/** Non-operation dialog click listener */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }
}
