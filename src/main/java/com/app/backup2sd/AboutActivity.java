/*
 * Sets up the about screen: tints the status bar on Lollipop and later, inflates the layout, opens
 * the app's private shared preferences along with an editor, and gives taps on the info view to a
 * DebugModeClickListener built with this activity.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the app's name and version. Taps on it are counted by DebugModeClickListener.
 */
public class AboutActivity extends Activity {

    int clickCount = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and it takes effect only with system-bar
        // drawing on and translucent status off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_rose));
        }
        setContentView(R.layout.about_layout);

        prefs = getSharedPreferences("backup2sd shared preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        findViewById(R.id.about_info).setOnClickListener(new DebugModeClickListener(this));
    }
}
