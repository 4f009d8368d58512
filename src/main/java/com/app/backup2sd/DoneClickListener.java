/*
 * Closes the directory picker. The activity result holds only the checked directories that are not
 * yet in the saved scan list, joined in the colon-terminated format under "selected paths key".
 */
package com.app.backup2sd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class DoneClickListener implements View.OnClickListener {

    final SelectDirectoriesActivity activity;

    DoneClickListener(SelectDirectoriesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        ArrayList updatedDirs = activity.directoryAdapter.getCheckedDirs();

        // Collect checked directories that are not scanned yet
        String scanPaths = "";
        String oldscanPaths = activity.prefs.getString("scan path", "");

        for (int i = 0; i < updatedDirs.size(); i++) {
            // holdsPath matches whole entries, so a checked "/a" is still returned when only
            // "/a/b" is saved. If every checked directory is already saved, the result is "" but
            // still RESULT_OK.
            if (!DirectoryAdapter.holdsPath(oldscanPaths, (String) updatedDirs.get(i))) {
                scanPaths = scanPaths + updatedDirs.get(i) + ":";
            }
        }
        Intent intent = new Intent();
        intent.putExtra("selected paths key", scanPaths);
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();
        // Called after finish, so the closing picker slides out to the right.
        activity.overridePendingTransition(R.anim.no_change, R.anim.slide_right);

    }
}
