/*
 * Holds one directory row's name text, checkbox and row layout, looked up by id once when the
 * holder is built so that each bind reuses them.
 */
package com.app.backup2sd;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DirectoryBrowserViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameText;
    private final CheckBox checkBox;
    private final RelativeLayout rowLayout;

    public DirectoryBrowserViewHolder(View v) {
        super(v);
        // Taps on the whole row view go to DirectoryHolderClickListener; the adapter gives the
        // inner row layout its own listener at bind.
        v.setOnClickListener(new DirectoryHolderClickListener(this));

        nameText = (TextView) v.findViewById(R.id.directory_text);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        rowLayout = (RelativeLayout) v.findViewById(R.id.dir_name_layout);
    }

    public TextView getNameText() {
        return nameText;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public RelativeLayout getRowLayout() {
        return rowLayout;
    }
}
