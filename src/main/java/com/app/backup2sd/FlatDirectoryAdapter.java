/*
 * A DirectoryBrowserAdapter for navigation only. Each row shows the folder's name with its
 * checkbox hidden. Clicking a row opens that folder through FlatDirectoryClickListener, which
 * replaces the adapter's directories and path.
 */
package com.app.backup2sd;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

public class FlatDirectoryAdapter extends DirectoryBrowserAdapter {

    public FlatDirectoryAdapter(ArrayList dirs) {
        super(dirs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every view holder this adapter creates is a DirectoryBrowserViewHolder.
        bindItem((DirectoryBrowserViewHolder) holder, position);
    }

    @Override
    public void bindItem(DirectoryBrowserViewHolder holder, int position) {
        // Assigning elements to holder
        File dir = new File((String) directories.get(position));
        holder.getNameText().setText(dir.getName());

        RelativeLayout rowLayout = holder.getRowLayout();
        CheckBox checkBox = holder.getCheckBox();
        // GONE also takes the checkbox out of the layout, so rows here offer no selection.
        checkBox.setVisibility(View.GONE);

        // Clicking a directory row opens that directory
        rowLayout.setOnClickListener(new FlatDirectoryClickListener(this, position));
    }
}
