/*
 * Moves the directory picker up one level. It derives the parent of the adapter's current path,
 * lists that parent's subdirectories, and pushes the list, the new path and the new entry count
 * into the adapter before redrawing. At the root "/" the click does nothing.
 */
package com.app.backup2sd;

import android.view.View;

import java.io.File;
import java.util.ArrayList;

class ParentDirClickListener implements View.OnClickListener {

    final SelectDirectoriesActivity activity;

    ParentDirClickListener(SelectDirectoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.directoryAdapter.getCurrentPath().equals("/")) {

            // Dropping the last segment and any empty pieces gives the parent: "/storage/sd/DCIM"
            // splits into ["", "storage", "sd", "DCIM"] and becomes "/storage/sd", while
            // "/storage" leaves nothing and falls back to "/".
            String[] splitDirs = activity.directoryAdapter.getCurrentPath().split("/");
            String parentDir = "";

            for (int i = 0; i < splitDirs.length-1; i++) {
                if (!splitDirs[i].equals("")) {
                    parentDir += "/" + splitDirs[i];
                }
            }

            if (parentDir.equals("")) {
                parentDir = "/";
            }

            File dir = new File(parentDir);

            File[] parentFiles = dir.listFiles();
            // unreadable directories yield no listing
            if (parentFiles == null) {
                parentFiles = new File[0];
            }
            ArrayList parentDirs = new ArrayList();

            // Only directories are kept; plain files in the parent are not listed.
            for (int i = 0; i < parentFiles.length; i++) {
                if (parentFiles[i].isDirectory()) {
                    String absolutePath = parentFiles[i].getAbsolutePath();
                    parentDirs.add(absolutePath);
                }
            }

            activity.directoryAdapter.setDirectories(parentDirs);
            activity.directoryAdapter.setCurrentPath(parentDir);
            activity.currentDirectoryText.setText(parentDir);
            activity.directoryAdapter.updateCheckedStates(parentDirs.size());
            // Comes last, so the list redraws once, after all the adapter state has been set.
            activity.directoryAdapter.notifyDataSetChanged();
        }
    }
}
