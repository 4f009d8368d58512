/*
 * Robolectric tests of the main screen: the first-launch alert and storage setup, the saved state
 * shown on launch, adding scan folders through SelectDirectoriesActivity, and the folder rows with
 * their full-path dialog, delete and transfer-folder long press. Helpers cover what Robolectric
 * won't do by itself: grant reports a storage permission result, sdCard makes the external files
 * folder's volume removable, row lays the list out so that a row view exists, and dialog checks
 * the latest alert's title. setUp removes ads and marks the app killer warning shown; one test
 * clears that flag again.
 */
package com.app.backup2sd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("backup2sd shared preferences", 0);
    MainActivity main;

    @Before
    public void setUp() {
        prefs.edit().putBoolean("remove_ads", true).putBoolean("shown app killer warning", true).commit();
    }

    ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return controller;
    }

    /** The user allows the storage permission in the system's dialog; the system reports it. */
    void grant() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Request code 1 matches the permission request that the activity is seen making on
        // launch.
        main.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
    }

    /** Makes the app's external files folder a removable volume; returns the volume's root. */
    String sdCard() {
        File files = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(files, true);
        // The volume root is whatever precedes /Android, so /v/Android/data/app/files gives /v.
        return files.getPath().split("/Android")[0];
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without a measure and layout pass no holder is bound, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued, such as the next dialog or a permission request, before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(View row) {
        // The drawable resource the folder icon was made from tells a plain folder from a transfer
        // folder.
        return shadowOf(row.findViewById(R.id.folder).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchOkAsksForStorageThenSavesTheSdCard() {
        prefs.edit().putBoolean("shown app killer warning", false).commit();
        String sdCard = sdCard();
        start();
        // No permission request is made while the alert is up; accepting it makes the request with
        // code 1.
        assertNull(shadowOf(main).getLastRequestedPermission());
        ok(dialog("Alert"));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        grant();
        // After the grant, the removable volume's root becomes the save path and gets a Backup2SD
        // folder.
        assertEquals(sdCard, prefs.getString("save path", null));
        assertTrue(new File(sdCard, "Backup2SD").isDirectory());
    }

    @Test
    public void storageSetupWithoutCardWithManualPathAndWithUnwritableCard() throws Exception {
        start();
        grant();
        // With no removable volume and no manual path there is a warning, and save path stays
        // unset.
        assertTrue(shadowOf(dialog("Warning")).getMessage().toString().startsWith("No SD card detected"));
        assertNull(prefs.getString("save path", null));

        // maual path, spelled as the app reads it, is used as the save path on the next grant.
        prefs.edit().putString("maual path", "/manual").commit();
        grant();
        assertEquals("/manual", prefs.getString("save path", null));

        prefs.edit().remove("maual path").commit();
        String sdCard = sdCard();
        new File(sdCard, "BACKUP2SD_211045").createNewFile(); // the write probe fails
        grant();
        // The failed probe brings a hint with the SD card steps; its OK starts the tree picker
        // with request code 1.
        AlertDialog hint = dialog("Hint");
        assertEquals(app.getString(R.string.sdcard_steps), ((TextView) shadowOf(hint).getView()).getText().toString());
        ok(hint);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(1, picker.requestCode);
    }

    @Test
    public void laterLaunchSetsUpStorageAtOnceAndShowsSavedState() {
        // 125000 ms shows as 2 minutes, whole units rounded down from 2.08.
        prefs.edit().putString("scan path", "/x:/y:").putString("scheduled time", "7:05pm")
                .putString("last backup time", "today").putInt("backup duration", 125000).commit();
        ActivityController<MainActivity> controller = start();
        // There is no alert because the warning was already shown, yet the storage permission is
        // requested at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(2, main.scanAdapter.getItemCount());
        View screen = main.getWindow().getDecorView();
        assertEquals("Next: 7:05pm", text(screen, R.id.next_backup_time));
        assertEquals("Last: today\nDuration: 2 minutes", text(screen, R.id.last_backup_text));
        prefs.edit().putInt("backup duration", 4500).commit();
        // pause and resume reread the saved duration: 4500 ms shows as 4 seconds, and 900 ms stays
        // in milliseconds.
        controller.pause().resume();
        assertEquals("Last: today\nDuration: 4 seconds", text(screen, R.id.last_backup_text));
        prefs.edit().putInt("backup duration", 900).commit();
        controller.pause().resume();
        assertEquals("Last: today\nDuration: 900 milliseconds", text(screen, R.id.last_backup_text));
    }

    @Test
    public void addFoldersPicksNewFoldersInSelectDirectories() throws Exception {
        String a = tmp.newFolder("a").getPath(), ab = tmp.newFolder("ab").getPath();
        tmp.newFolder("c");
        // ab's path begins with a's, and ab is already a scan folder.
        prefs.edit().putString("scan path", ab + ":").commit();
        start();
        main.findViewById(R.id.set_directory_button).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 0 belongs to the add-folders picker.
        assertEquals(0, started.requestCode);
        SelectDirectoriesActivity select =
                Robolectric.buildActivity(SelectDirectoriesActivity.class, started.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.directory_recyclerview);
        String path = tmp.getRoot().getPath();
        String[] names = path.split("/");
        String opened = "";
        // Taps each folder's row from just below / down to the temp root; starting at 1 skips the
        // part before the leading slash.
        for (int i = 1; i < names.length; i++) {
            opened += "/" + names[i];
            click(list, opened, R.id.dir_name_layout);
        }
        assertEquals(path, text(select.getWindow().getDecorView(), R.id.current_directory));
        click(list, a, R.id.checkbox);
        click(list, ab, R.id.checkbox);
        // One Back per opened level, plus the one at / that finishes with the result.
        for (int i = 0; i < names.length; i++) {
            select.onBackPressed(); // up to "/", where Back is Done
        }
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        // Only a comes back: ab was checked too, but it is scanned already.
        assertEquals(a + ":", result.getStringExtra("selected paths key"));
        shadowOf(main).receiveResult(started.intent, RESULT_OK, result);
        // New folders are appended after the ones already stored.
        assertEquals(ab + ":" + a + ":", prefs.getString("scan path", null));
        assertEquals(2, main.scanAdapter.getItemCount());
    }

    static void click(RecyclerView list, String path, int id) {
        // Rows are found by path, through the adapter's directory list.
        int position = ((DirectoryBrowserAdapter) list.getAdapter()).directories.indexOf(path);
        row(list, position).findViewById(id).performClick();
    }

    @Test
    public void folderRowTapShowsFullPathAndDeleteDropsIt() throws Exception {
        String folder = tmp.newFolder("a-folder-with-a-name-long-enough-to-be-cut").getPath();
        prefs.edit().putString("scan path", "/x:" + folder + ":").commit();
        start();
        View row = row(main.mainRecyclerView, 1);
        // The long folder name gives a path of more than 32 characters, cut to its first 29 plus
        // three dots.
        assertEquals(folder.substring(0, 29) + "...", text(row, R.id.directory_text));
        row.performClick();
        // Tapping the row shows the full path in a dialog titled Directory.
        assertEquals(folder, shadowOf(dialog("Directory")).getMessage());
        row.findViewById(R.id.delete_dir).performClick();
        ok(dialog("Are you sure you want delete this?"));
        // Confirming the delete drops the folder and its colon from scan path.
        assertEquals("/x:", prefs.getString("scan path", null));
        assertEquals(1, main.scanAdapter.getItemCount());
    }

    @Test
    public void rowCutsPathsOver32AndDeletesStayDeletedAfterAnAdd() {
        String path32 = "/2345678901234567890123456789012";
        prefs.edit().putString("scan path", path32 + ":" + path32 + "3:").commit();
        start();
        // 32 characters show in full; 33 are cut to 29 plus the dots, 32 in all.
        assertEquals(path32, text(row(main.mainRecyclerView, 0), R.id.directory_text));
        assertEquals(path32.substring(0, 29) + "...", text(row(main.mainRecyclerView, 1), R.id.directory_text));
        row(main.mainRecyclerView, 1).findViewById(R.id.delete_dir).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // A later add keeps the deleted path out, so only path32 and /new remain.
        main.onActivityResult(0, RESULT_OK, new Intent().putExtra("selected paths key", "/new:"));
        assertEquals(path32 + ":/new:", prefs.getString("scan path", null));
        for (int i = 0; i < 2; i++) {
            row(main.mainRecyclerView, 0).findViewById(R.id.delete_dir).performClick();
            ok(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Deleting both rows leaves scan path an empty string rather than absent.
        assertEquals("", prefs.getString("scan path", null));
        assertEquals(0, main.scanAdapter.getItemCount());
    }

    @Test
    public void longPressTogglesTransferFolderOnlyWhenOwned() throws Exception {
        String a = tmp.newFolder("a").getPath(), ab = tmp.newFolder("ab").getPath();
        // Transfer mode is on, with ab already a transfer folder.
        prefs.edit().putString("scan path", a + ":" + ab + ":").putString("transfer paths key", ab + ":")
                .putBoolean("transfer_mode", true).commit();
        start();
        View rowA = row(main.mainRecyclerView, 0), rowAb = row(main.mainRecyclerView, 1);
        assertEquals(R.drawable.folder2, icon(rowA));
        assertEquals(R.drawable.folder2_red, icon(rowAb));
        // A handled long press returns true; a is added after ab and its icon switches to
        // folder2_red.
        assertTrue(rowA.performLongClick());
        assertEquals(ab + ":" + a + ":", prefs.getString("transfer paths key", null));
        assertEquals(R.drawable.folder2_red, icon(rowA));
        // A second long press on a transfer folder removes it and restores the plain icon.
        rowAb.performLongClick();
        assertEquals(a + ":", prefs.getString("transfer paths key", null));
        assertEquals(R.drawable.folder2, icon(rowAb));

        prefs.edit().putBoolean("transfer_mode", false).commit();
        // With transfer_mode off, the long press isn't handled and the list stays as it was.
        assertFalse(rowAb.performLongClick());
        assertEquals(a + ":", prefs.getString("transfer paths key", null));
    }
}
