/*
 * Holds the views of one directory row, looked up by id once when the row is created so that each
 * later bind reuses them. DirectoryAdapter reads them through the getters to set the text and icon
 * and to attach click listeners.
 */
package com.app.backup2sd;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DirectoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView directoryText;
    private final View deleteButton;
    private final LinearLayout parentView;

    private final View folderIcon;

    public DirectoryViewHolder(View itemView) {
        super(itemView);
        directoryText = (TextView)itemView.findViewById(R.id.directory_text);
        deleteButton = itemView.findViewById(R.id.delete_dir);
        // The cast requires main_row_parentview in the row layout to be a LinearLayout; otherwise
        // construction throws ClassCastException.
        parentView = (LinearLayout)itemView.findViewById(R.id.main_row_parentview);
        folderIcon = itemView.findViewById(R.id.folder);
    }


    public TextView getDirectoryText() {
        return directoryText;
    }

    public View getDeleteButton() {
        return deleteButton;
    }

    public LinearLayout getParentView() {
        return parentView;
    }

    public View getFolderIcon() {
        return folderIcon;
    }
}
