/*
 * Click listener that keeps a DirectoryBrowserViewHolder reference; its onClick performs no
 * action.
 */
package com.app.backup2sd;

import android.view.View;

class DirectoryHolderClickListener implements View.OnClickListener {
    final DirectoryBrowserViewHolder holder;
    DirectoryHolderClickListener(DirectoryBrowserViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {

    }
}
