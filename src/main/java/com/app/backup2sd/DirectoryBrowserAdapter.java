/*
 * Feeds directory paths to a RecyclerView, one row per path, showing the folder's last name
 * segment, a checkbox and a tappable row area. Checkbox and row taps go to DirectoryCheckListener
 * and DirectoryOpenListener, which are built with this adapter and the row's position. Checks are
 * kept twice: as paths in checkedDirs, which outlive a new listing, and as per-position flags in
 * checkedStates, which updateCheckedStates rebuilds from those paths. currentPath and pathLabel
 * are only stored here.
 */
package com.app.backup2sd;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DirectoryBrowserAdapter extends RecyclerView.Adapter {
    public static String logTag = "directoryAdapter";
    ArrayList checkedDirs = new ArrayList();
    protected ArrayList directories;
    protected String currentPath = "/";
    protected TextView pathLabel;
    /**
     * One flag per entry of directories, by position; the constructor sizes it to the first list.
     */
    boolean[] checkedStates;

    public DirectoryBrowserAdapter(ArrayList dirs) {
        this.directories = dirs;
        this.checkedStates = new boolean[directories.size()];
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DirectoryBrowserViewHolder) holder, position);
    }

    public void setPathLabel(TextView pathLabel) {
        this.pathLabel = pathLabel;
    }

    /**
     * Listeners are made anew on each bind, so a recycled holder reports the position it now
     * shows.
     */
    public void bindItem(final DirectoryBrowserViewHolder holder, int position) {
        Log.d(logTag, "Element " + position + " set." + " " + directories.get(position) + " is checked " + checkedStates[position]);

        // Assigning elements to holder
        File dir = new File((String) directories.get(position));
        holder.getNameText().setText(dir.getName());

        RelativeLayout rowLayout = holder.getRowLayout();
        CheckBox checkBox = holder.getCheckBox();
        checkBox.setChecked(checkedStates[position]);
        checkBox.setOnClickListener(new DirectoryCheckListener(this, checkBox, position));
        rowLayout.setOnClickListener(new DirectoryOpenListener(this, position));
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * checkedStates keeps its old size and flags here; updateCheckedStates realigns them with the
     * new list.
     */
    public void setDirectories(ArrayList directories) {
        this.directories = directories;
    }

    public DirectoryBrowserViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directory_row_layout, parent, false);

        Log.d(logTag, "oncreateviewholder");
        return new DirectoryBrowserViewHolder(itemView);
    }

    /**
     * Example: checkedDirs holding /a with a new listing [/b, /a] gives flags [false, true].
     * length must be at least directories.size(), the loop's bound.
     */
    public void updateCheckedStates(int length) {
        checkedStates = new boolean[length];
        for (int i = 0; i < directories.size(); i++) {
            if (checkedDirs.contains(directories.get(i))) {
                checkedStates[i] = true;
            }
        }
    }

    public ArrayList getCheckedDirs() {
        return checkedDirs;
    }

    public String getCurrentPath() {
        return currentPath;
    }
}
