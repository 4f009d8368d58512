/*
 * Click handler that sets the visible system UI flag and hides altAdLayout. Setting that flag
 * replaces any hide or fullscreen flags on the decor view.
 */
package com.app.backup2sd;

import android.view.View;

class HideSystemUiClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    HideSystemUiClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(View v) {
        // Clears the system UI visibility flags
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mainActivity.altAdLayout.setVisibility(View.GONE);
    }
}
