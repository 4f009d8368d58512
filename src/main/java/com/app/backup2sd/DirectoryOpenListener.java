/*
 * Row click handler that moves a DirectoryBrowserAdapter into the clicked folder. It lists that
 * folder's subdirectories, then replaces the adapter's currentPath and directories and updates the
 * path label. It then resizes the checked-state array to the new count and refreshes the list.
 * checkedDirs is not cleared, so selections made in other folders carry over.
 */
package com.app.backup2sd;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

// Opens directory when it's clicked
class DirectoryOpenListener implements View.OnClickListener {
    final DirectoryBrowserAdapter adapter;
    final int position;

    DirectoryOpenListener(DirectoryBrowserAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Switches to new directory in file browser
        File currentDir = new File((String) adapter.directories.get(position));

        File[] filesInDir = currentDir.listFiles();
        // listFiles gives null for a path that is not a readable directory; the browser then stays
        // where it is.
        if (filesInDir != null) {
            ArrayList newPaths = new ArrayList();

            for (int i = 0; i < filesInDir.length; i++) {
                if (filesInDir[i].isDirectory()) newPaths.add(filesInDir[i].getAbsolutePath());
            }
            adapter.currentPath = currentDir.getAbsolutePath();
            adapter.directories = newPaths;

            Log.d(DirectoryBrowserAdapter.logTag, adapter.checkedDirs.size() + " checkDirs size");

            adapter.pathLabel.setText(adapter.currentPath);
            // Runs after directories is replaced so the checked states are sized from the new
            // list, e.g. a folder with 5 subfolders gives 5 entries.
            adapter.updateCheckedStates(adapter.directories.size());
            adapter.notifyDataSetChanged();
        }
    }
}
