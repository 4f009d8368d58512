/*
 * Checkbox click handler for one row of a DirectoryBrowserAdapter. It reads the checkbox's new
 * state and mirrors it into two pieces of adapter state: the checkedDirs collection and the
 * checkedStates array at this row's position.
 */
package com.app.backup2sd;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

// Action performed when a directory checkbox is clicked
class DirectoryCheckListener implements View.OnClickListener {
    final DirectoryBrowserAdapter adapter;
    final CheckBox checkBox;
    /**
     * Row index fixed at creation; it indexes both directories and checkedStates, so it is valid
     * only for the list it was bound to.
     */
    final int position;

    DirectoryCheckListener(DirectoryBrowserAdapter adapter, CheckBox checkBox, int position) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles before its click listener runs, so isChecked already gives the state
        // after this click.
        if (checkBox.isChecked()) {
            // Checkbox checked
            adapter.checkedDirs.add(adapter.directories.get(position));
            Log.d(DirectoryBrowserAdapter.logTag, adapter.directories.get(position) + " checked " + position);
            adapter.checkedStates[position] = true;
        } else {
            // Checkbox unchecked
            adapter.checkedDirs.remove(adapter.directories.get(position));
            Log.d(DirectoryBrowserAdapter.logTag, adapter.directories.get(position) + " unchecked " + position);
            adapter.checkedStates[position] = false;
        }
    }
}
