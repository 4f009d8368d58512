/*
 * Click handler that moves DirectoryChooserActivity up one folder. It derives the parent path by
 * splitting the current path on slashes, then lists the parent's subdirectories. Only if that
 * listing succeeds does it update the adapter's directories and path, the current-directory label
 * and the checked-state size, and then refresh.
 */
package com.app.backup2sd;

import android.view.View;

import java.io.File;
import java.util.ArrayList;

class ParentDirectoryClickListener implements View.OnClickListener {
    final DirectoryChooserActivity chooserActivity;
    ParentDirectoryClickListener(DirectoryChooserActivity directoryChooserActivity) {
        this.chooserActivity = directoryChooserActivity;
    }
    @Override
    public void onClick(View v) {
        // Cuts off last part of file path to find parent directory
        String curPath = chooserActivity.directoryAdapter.getCurrentPath();
        String[] delims = curPath.split("/");
        String parentPath = "";
        // Rejoins all segments but the last, skipping empty ones from leading or doubled slashes,
        // e.g. "/storage/sdcard1/DCIM" gives "/storage/sdcard1" and "/storage" gives "".
        for (int i = 0; i < delims.length - 1; i++) {
            if (!delims[i].equals("")) {
                parentPath += "/" + delims[i];
            }
        }
        // An empty result means the parent is the filesystem root.
        if (parentPath.equals("")) parentPath = "/";

        //Switch to appropriate directory in directory chooser
        File[] newDirs = new File(parentPath).listFiles();
        // Parent directory can't be listed
        if (newDirs == null) return;
        ArrayList newPaths = new ArrayList();

        for (int i = 0; i < newDirs.length; i++) {
            if (newDirs[i].isDirectory()) newPaths.add(newDirs[i].getAbsolutePath());
        }

        chooserActivity.directoryAdapter.setDirectories(newPaths);
        chooserActivity.directoryAdapter.setCurrentPath(parentPath);
        chooserActivity.currentDirectoryView.setText(parentPath);

        // Sized from the new list after it is set, so checked states line up with the parent's
        // subfolders.
        chooserActivity.directoryAdapter.updateCheckedStates(newPaths.size());
        chooserActivity.directoryAdapter.notifyDataSetChanged();
    }
}
