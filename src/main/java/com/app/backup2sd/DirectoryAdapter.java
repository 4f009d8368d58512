/*
 * Backs a RecyclerView of scan directories, kept in memory as a list and saved in shared
 * preferences as colon-terminated strings such as "/a:/b:". The constructor and addPaths split
 * such a string into entries, and toPathString joins them back for the "scan path" key after a
 * delete. Each bound row shows a shortened path and a folder icon whose red variant marks
 * membership in the separate "transfer paths key" list. A row also has a confirm-to-delete button
 * and a tap that shows the full path, and in transfer mode a long press toggles the directory in
 * that transfer list.
 */
package com.app.backup2sd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DirectoryAdapter extends RecyclerView.Adapter {



    static final String TAG = DirectoryAdapter.class.getSimpleName();

    /**
     * Path strings in display order; RecyclerView position i is entry i.
     */
    ArrayList paths;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Context context;

    /**
     * Null or empty input gives an empty list. Otherwise each colon-separated piece becomes an
     * entry, and String.split drops trailing empty pieces, so "/a:/b:" yields exactly two entries.
     */
    public DirectoryAdapter(Context context, String scanPaths) {
        super();

        Log.d("MainAdapter", "constructor " + scanPaths);
        paths = new ArrayList();

        if (scanPaths != null) {
            if (!scanPaths.equals("")) {
                String[] temp = scanPaths.split(":");

                for (int i = 0; i < temp.length; i++) {
                    paths.add(temp[i]);
                }
            }
        }

        // SettingsActivity opens the same preferences file, so both read and write the same keys.
        prefs = context.getSharedPreferences("backup2sd shared preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.context = context;
    }

    /**
     * Rebuilds the list without any entry equal to path and keeps the trailing-colon format:
     * removing "/b" from "/a:/b:/c:" gives "/a:/c:", and removing the only entry gives "".
     */
    private String removePath(String scanPaths, String path) {

        String[] entries = scanPaths.split(":");
        String newtransferPaths = "";

        for (int i=0; i < entries.length; i++) {
            if (!entries[i].equals(path)) {
                newtransferPaths += entries[i] + ":";
            }
        }

        return newtransferPaths;
    }

    /**
     * True when the list, in the same trailing-colon format, holds the path as a whole entry:
     * "/a/DCIM:" holds "/a/DCIM" but not "/a".
     */
    static boolean holdsPath(String scanPaths, String path) {
        // The leading colon lets the first entry match like the others: for "/a:/b:" the test
        // string is ":/a:/b:", which contains ":/a:".
        return (":" + scanPaths).contains(":" + path + ":");
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateRow(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder directoryViewHolder, int i) {
        bindDirectory((DirectoryViewHolder)directoryViewHolder, i);
    }

    /**
     * Runs for each row as it comes into view; the listeners below capture the position and path
     * from this bind.
     */
    public void bindDirectory(DirectoryViewHolder holder, final int position) {

        final TextView directoryText = holder.getDirectoryText();
        View deleteButton = holder.getDeleteButton();

        LinearLayout parentView = holder.getParentView();

        final String path = (String)paths.get(position);

        final View folderIcon = holder.getFolderIcon();

        // The icon colour is read from the saved transfer list on every bind, so a recycled row
        // never keeps another path's colour.
        String allTransferPaths = prefs.getString("transfer paths key","");
        if (holdsPath(allTransferPaths, path)) {
            folderIcon.setBackground(context.getResources().getDrawable(R.drawable.folder2_red));
        }
        else {
            folderIcon.setBackground(context.getResources().getDrawable(R.drawable.folder2));
        }


        String dirText = path;

        // Paths over 32 characters are cut to their first 29 plus "...", which is exactly 32
        // characters; a 40-character path shows characters 0 to 28 followed by the dots.
        if (dirText.length() > 32) {
            dirText = "";

            for (int i=0; i<29; i++) {
                dirText += path.charAt(i);
            }
            dirText += "...";
        }

        directoryText.setText(dirText);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // List.remove(Object) drops the first equal entry. The whole list is then
                        // redrawn, and the remaining entries are saved under "scan path" in the
                        // trailing-colon format.
                        paths.remove(paths.get(position));

                        notifyDataSetChanged();
                        prefsEditor.putString("scan path",toPathString()).commit();
                    }
                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                dialogBuilder.setTitle("Are you sure you want delete this?");
                dialogBuilder.setMessage((String) paths.get(position));
                dialogBuilder.show();
            }
        });

        // A plain tap shows the full, unshortened path in a dialog whose Ok button only dismisses
        // it.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                dialogBuilder.setTitle("Directory");
                dialogBuilder.setMessage((String) paths.get(position));
                dialogBuilder.show();

            }
        });

        // in transfer mode a long click toggles the directory in the transfer list
        parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, prefs.getBoolean("transfer_mode",false) + " " + prefs.getString("transfer paths key",null));

                // Outside transfer mode the long press is not consumed. "transfer_mode" is the
                // same key SettingsActivity reads to mark that item as purchased.
                if (prefs.getBoolean("transfer_mode",false)) {
                    String newpaths;
                    String allTransferPaths;
                    allTransferPaths = prefs.getString("transfer paths key","");

                    // Toggle: an entry already in the list is removed and the icon turns plain;
                    // otherwise it is appended with a trailing colon and the icon turns red, so ""
                    // becomes "/a/DCIM:".
                    if  (holdsPath(allTransferPaths, path)) {

                        newpaths = removePath(allTransferPaths, path);
                        prefsEditor.putString("transfer paths key", newpaths).commit();

                        folderIcon.setBackground(context.getResources().getDrawable(R.drawable.folder2));
                    }
                    else {

                        newpaths = allTransferPaths + path + ":";

                        prefsEditor.putString("transfer paths key",newpaths).commit();

                        folderIcon.setBackground(context.getResources().getDrawable(R.drawable.folder2_red));
                    }


                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }


                return false;
            }
        });


    }

    /**
     * Appends only pieces not already in the list, so repeated calls add no duplicates; null is
     * ignored. Nothing is redrawn or saved here, so the caller has to refresh the view itself.
     */
    public void addPaths(String scanPaths) {

        if (scanPaths != null) {
            String[] temp = scanPaths.split(":");

            for (int i=0; i < temp.length; i++) {
                if (!paths.contains(temp[i])) {
                    paths.add(temp[i]);
                    Log.d("MainAdapter", "add new dir " + temp[i]);
                }
            }
        }
    }



    /**
     * Every row inflates main_row_layout; the position argument is not needed because all rows
     * share one layout.
     */
    public DirectoryViewHolder inflateRow(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row_layout, parent, false);
        return new DirectoryViewHolder(view);
    }

    /**
     * Joins every entry with a trailing colon: ["/a", "/b"] gives "/a:/b:", and an empty list
     * gives "". The constructor's split reads this format back.
     */
    public String toPathString() {

        String str = "";
        for (int i = 0; i < paths.size(); i++) {
            str += ((String) paths.get(i) + ":");
        }

        return str;
    }
}
