/*
 * Opens the directory picker for a result with request code 0, sliding it in from the left; the
 * picked paths come back through the activity's onActivityResult.
 */
package com.app.backup2sd;

import android.content.Intent;
import android.view.View;

class OpenDirectoriesClickListener implements View.OnClickListener {

    final MainActivity activity;

    OpenDirectoriesClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getBaseContext(), SelectDirectoriesActivity.class);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.slide_left, R.anim.no_change);
    }
}
