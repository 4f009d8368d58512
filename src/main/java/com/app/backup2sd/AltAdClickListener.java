package com.app.backup2sd;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Opens the link of the alternate ad that is showing
class AltAdClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    AltAdClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onClick(View v) {
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mainActivity.altAdLink)));
    }
}
