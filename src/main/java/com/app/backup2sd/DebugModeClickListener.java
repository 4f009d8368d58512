/*
 * Flips the saved "debug mode" preference after seven taps on the About screen and confirms the
 * new state with a toast.
 */
package com.app.backup2sd;

import android.view.View;
import android.widget.Toast;

class DebugModeClickListener implements View.OnClickListener {

    final AboutActivity activity;

    DebugModeClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The count lives on the activity, so it persists between taps. Taps 1 to 6 do nothing; on
        // tap 7 one of the two branches flips the flag and resets the count to 0, so tap 14 flips
        // it back.
        activity.clickCount += 1;

        if (activity.clickCount == 7 && !activity.prefs.getBoolean("debug mode", false)) {
            activity.prefsEditor.putBoolean("debug mode", true).commit();
            activity.clickCount = 0;
            Toast.makeText(activity.getApplicationContext(), "Debug mode enabled", Toast.LENGTH_LONG).show();
        }
        else if (activity.clickCount == 7 && activity.prefs.getBoolean("debug mode", false)) {
            activity.prefsEditor.putBoolean("debug mode", false).commit();
            activity.clickCount = 0;
            Toast.makeText(activity.getApplicationContext(), "Debug mode disabled", Toast.LENGTH_LONG).show();
        }
    }
}
