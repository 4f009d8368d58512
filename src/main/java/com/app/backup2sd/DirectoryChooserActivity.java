/*
 * Shows a directory picker that starts at the filesystem root. onCreate styles the status bar,
 * lists the root's subdirectories into a FlatDirectoryAdapter that is handed the current-path
 * label, and passes this activity to the confirm and parent-directory listeners. The back key
 * reuses those listeners: at the root it clicks the select button, and elsewhere it clicks the
 * back button.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DirectoryChooserActivity extends Activity {

    RecyclerView directoryRecyclerView;
    TextView selectSdcardButton;
    Button backButton;
    FlatDirectoryAdapter directoryAdapter;

    TextView currentDirectoryView;
    RecyclerView.LayoutManager layoutManager;

    @Override
    public void onBackPressed(){
        // getCurrentPath is compared with "/" exactly. callOnClick runs the listeners set in
        // onCreate, so both buttons are wired before any back press.
        if(directoryAdapter.getCurrentPath().equals("/")){
            selectSdcardButton.callOnClick();
        }
        else{
            backButton.callOnClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Coloring the status bar needs the system-bar-background flag set and the translucent
        // flag cleared; setStatusBarColor exists from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_rose));
        }
        setContentView(R.layout.dir_chooser_activity);

        directoryRecyclerView = (RecyclerView) findViewById(R.id.directory_recyclerview);
        selectSdcardButton = (TextView) findViewById(R.id.select_sdcard_button);
        backButton = (Button) findViewById(R.id.back_button);
        currentDirectoryView = (TextView) findViewById(R.id.current_directory);
        layoutManager = new LinearLayoutManager(this);
        directoryRecyclerView.setLayoutManager(layoutManager);
        directoryRecyclerView.scrollToPosition(0);

        currentDirectoryView.setText("/");

        // Absolute paths are stored, so entries read like "/system" rather than bare names.
        File [] files = new File("/").listFiles();
        ArrayList<String> dataArrayList = new ArrayList<>();
        // Plain files are skipped; only directories are offered. An unlistable root leaves the list empty.
        for(int i=0;files != null && i< files.length;i++){
            if(files[i].isDirectory())
                dataArrayList.add((files[i]).getAbsolutePath());
        }

        directoryAdapter = new FlatDirectoryAdapter(dataArrayList);
        directoryAdapter.setPathLabel(currentDirectoryView);
        directoryRecyclerView.setAdapter(directoryAdapter);

        selectSdcardButton.setOnClickListener(new ConfirmSelectionClickListener(this));
        backButton.setOnClickListener(new ParentDirectoryClickListener(this));
    }
}
