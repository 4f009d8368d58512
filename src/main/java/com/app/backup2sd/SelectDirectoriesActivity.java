/*
 * Lets the user browse the file system and choose folders. It lists the directories at / in a
 * DirectoryBrowserAdapter, or those at primary external storage when / cannot be listed, and shows
 * the current path in a label. The Back and Done buttons are wired to ParentDirClickListener and
 * DoneClickListener, and the Back key reuses them.
 */
package com.app.backup2sd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class SelectDirectoriesActivity extends Activity {
    RecyclerView directoryRecyclerView;
    Button doneButton;
    Button backButton;
    TextView currentDirectoryText;
    RecyclerView.LayoutManager layoutManager;
    DirectoryBrowserAdapter directoryAdapter;
    SharedPreferences prefs;
    private final String logTag =
            SelectDirectoriesActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // At "/" the Back key runs the Done button's listener. Anywhere else it runs the Back
        // button's listener, so the key mirrors the two buttons.
        if (directoryAdapter.getCurrentPath().equals("/")) {
            doneButton.callOnClick();
        } else {
            backButton.callOnClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();


            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            window.setStatusBarColor(getResources().getColor(R.color.dark_rose));
        }


        setContentView(R.layout.select_dir_activity);
        directoryRecyclerView = (RecyclerView)
                findViewById(R.id.directory_recyclerview);
        doneButton = (Button)
                findViewById(R.id.done_button);
        backButton = (Button)
                findViewById(R.id.back_button);
        currentDirectoryText = (TextView)
                findViewById(R.id.current_directory);

        // Opens the same preferences file as MainActivity.
        prefs = getSharedPreferences("backup2sd shared preferences", MODE_PRIVATE);
        layoutManager = new LinearLayoutManager(this);
        directoryRecyclerView.setLayoutManager(layoutManager);
        directoryRecyclerView.scrollToPosition(0);

        // The label starts at / and is replaced below if the fallback is used.
        currentDirectoryText.setText("/");
        File rootFile = new File("/");
        File[] rootFileList = rootFile.listFiles();

        // the root directory may not be listable; fall back to external storage
        if (rootFileList == null) {
            rootFile = new File
                    (Environment.getExternalStorageDirectory().
                            getAbsolutePath().toString());
            rootFileList = rootFile.listFiles();
            currentDirectoryText.setText(rootFile.getAbsolutePath().toString());
        }
        // Files are skipped, so only directories can be chosen. An unlistable fallback leaves the list empty.
        ArrayList<String> rootFolders = new ArrayList<>();
        for (int i = 0; rootFileList != null && i < rootFileList.length; i++) {
            if (rootFileList[i].isDirectory()) {
                rootFolders.add(rootFileList[i].getAbsolutePath());
            }
        }
        directoryAdapter =
                new DirectoryBrowserAdapter(rootFolders);
        // The adapter is given the path label before it is attached to the list.
        directoryAdapter.setPathLabel(currentDirectoryText);
        directoryRecyclerView.setAdapter(directoryAdapter);
        backButton.setOnClickListener(new ParentDirClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
    }
}
