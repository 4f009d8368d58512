/*
 * Click handler that offers a chooser titled "Complete action using" to open the "Backup2SD"
 * folder under savePath. The folder is passed as a file URI with any MIME type.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

// Open Backup2SD folder in selected backup path
class OpenBackupFolderClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;
    OpenBackupFolderClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(View v) {
        // With no save path set, the click does nothing.
        if (settingsActivity.savePath != null) {
            Uri folderUri = Uri.fromFile(new File(settingsActivity.savePath + File.separator + "Backup2SD"));
            Intent viewFolder = new Intent(Intent.ACTION_VIEW);
            viewFolder.setDataAndType(folderUri, "*/*");
            settingsActivity.startActivity(Intent.createChooser(viewFolder, "Complete action using"));
        }
    }
}
