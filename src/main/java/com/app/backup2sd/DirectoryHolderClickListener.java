package com.app.backup2sd;

import android.view.View;

class DirectoryHolderClickListener implements View.OnClickListener {
    final DirectoryViewHolder2 holder;
    DirectoryHolderClickListener(DirectoryViewHolder2 holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {

    }
}
