/*
 * Robolectric tests of BackupService copying each scan folder into Backup2SD under the save path,
 * both by plain file paths and through a stored document tree over an emulated volume folder.
 * setUp removes ads and the app killer warning, clears the static state, registers
 * ExternalStorageProvider and creates the volume folder, which tearDown deletes again. run builds
 * the service and calls onHandleIntent straight on the test thread. checkCopyRules holds the copy
 * cases shared by the plain and tree tests.
 */
package com.app.backup2sd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("backup2sd shared preferences", 0);
    /**
     * Fixed path outside the temporary folder, so tearDown deletes it itself; the tests expect
     * tree id B4CK-0001: to resolve to this folder.
     */
    File volume = new File("/storage/B4CK-0001");

    @Before
    public void setUp() {
        prefs.edit().putBoolean("remove_ads", true).putBoolean("shown app killer warning", true).commit();
        BackupService.ontimeBackupActive = false;
        MainActivity.weakInstance = new WeakReference<>(null);
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        // Exporting with grantable uri permissions lets the picked tree's read and write grant be
        // persisted.
        info.exported = info.grantUriPermissions = true;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        volume.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Reverse path order sorts children before their parents, so each folder is empty by the
        // time it is deleted.
        Files.walk(volume.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }

    static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    static BackupService run(Intent intent) {
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().get();
        // Building the service only runs onCreate; the backup itself happens in this direct,
        // synchronous call.
        service.onHandleIntent(intent);
        return service;
    }

    @Test
    public void backUpNowCopiesFoldersAndShowsStats() throws Exception {
        // Climbs from sub/a.txt back up to Photos, the folder that gets scanned.
        File source = write(tmp.newFolder("Photos"), "sub/a.txt", "A").getParentFile().getParentFile();
        File save = tmp.newFolder("sd");
        prefs.edit().putString("scan path", source + ":").putString("save path", save.getPath()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.backup_now_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent.getBooleanExtra("is ontime backup", false));
        // run returns the service, whose foreground notification is titled Backup2SD.
        assertEquals("Backup2SD", shadowOf(run(intent)).getLastForegroundNotification().extras.getString("android.title"));
        // The first queued task shows the progress view; the rest of the queue hides it again and
        // fills in the stats.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, MainActivity.progressView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, MainActivity.progressView.getVisibility());
        assertEquals("A", read(save, "Backup2SD/Photos/sub/a.txt"));
        String last = prefs.getString("last backup time", "");
        // Two digits, two digits and four digits, then an hour of one or two digits, the minutes
        // and AM or PM.
        assertTrue(last.matches("\\d\\d/\\d\\d/\\d{4} \\d{1,2}:\\d\\d[AP]M"));
        assertTrue(MainActivity.lastBackupText.getText().toString().matches("Last: " + last + "\nDuration: \\d+ milliseconds"));
    }

    @Test
    public void treePickerResultStoresTreeAndBacksUpIntoIt() throws Exception {
        File source = write(tmp.newFolder("Music"), "a.txt", "A").getParentFile();
        prefs.edit().putString("scan path", source + ":").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tree uri for the volume root with read and write grants, as a picker result would carry.
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "B4CK-0001:"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 1 is the one that the storage hint's OK starts the tree picker with in
        // MainScreenTest.
        activity.onActivityResult(1, Activity.RESULT_OK, picked);

        assertEquals(picked.getData().toString(), prefs.getString("tree uri key", null));
        assertEquals(picked.getData(), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The tree's volume path becomes the save path, and accepting it creates a single
        // Backup2SD folder there.
        assertEquals(volume.getPath(), prefs.getString("save path", null));
        assertArrayEquals(new String[]{"Backup2SD"}, volume.list());
        run(new Intent(app, BackupService.class));
        assertEquals("A", read(volume, "Backup2SD/Music/a.txt"));

        // Picking a subfolder moves the save path to volume/Sub and creates Backup2SD inside it.
        new File(volume, "Sub").mkdir();
        picked.setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "B4CK-0001:Sub"));
        activity.onActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals(volume + "/Sub", prefs.getString("save path", null));
        assertArrayEquals(new String[]{"Backup2SD"}, new File(volume, "Sub").list());
    }

    // new, changed, unchanged, subfolder; a transfer folder loses its files only after a verified copy
    void checkCopyRules(File root) throws Exception {
        File docs = tmp.newFolder("Docs"), move = tmp.newFolder("Move"), mo = tmp.newFolder("Mo");
        File docsBackup = new File(root, "Backup2SD/Docs"), moveBackup = new File(root, "Backup2SD/Move");
        write(docs, "new.txt", "n");
        write(docs, "changed.txt", "v2");
        write(docs, "same.txt", "s");
        write(docs, "sub/deep.txt", "d");
        write(docsBackup, "changed.txt", "old1");
        // The backup copy gets an old timestamp; that it survives shows equal content is not
        // rewritten.
        write(docsBackup, "same.txt", "s").setLastModified(1000000);
        write(move, "m.txt", "m");
        write(mo, "o.txt", "o");
        write(move, "gone.txt", "g");
        write(move, "kept.txt", "k");
        // gone.txt is already backed up with equal content, yet it still leaves Move.
        write(moveBackup, "gone.txt", "g");
        // A folder where kept.txt's copy would go makes that copy fail, so kept.txt has to stay in
        // Move.
        new File(moveBackup, "kept.txt").mkdir();
        // Move alone is a transfer folder; Mo is only scanned.
        prefs.edit().putString("scan path", docs + ":" + move + ":" + mo + ":").putString("transfer paths key", move + ":")
                .putString("save path", root.getPath()).commit();

        run(new Intent(app, BackupService.class).putExtra("is ontime backup", true));

        assertEquals("n", read(docsBackup, "new.txt"));
        assertEquals("v2", read(docsBackup, "changed.txt"));
        assertEquals(1000000, new File(docsBackup, "same.txt").lastModified());
        assertEquals("d", read(docsBackup, "sub/deep.txt"));
        // Four entries: new, changed, same and sub; a folder that is not a transfer folder keeps
        // all four of its own.
        assertEquals(4, docsBackup.list().length);
        assertEquals(4, docs.list().length);
        assertEquals("m", read(moveBackup, "m.txt"));
        assertArrayEquals(new String[]{"kept.txt"}, move.list());
        // a folder whose path starts another's is no transfer folder
        assertArrayEquals(new String[]{"o.txt"}, mo.list());
    }

    @Test
    public void plainPathCopyRules() throws Exception {
        checkCopyRules(tmp.newFolder("card"));
    }

    @Test
    public void treePathCopyRules() throws Exception {
        // The same rules, run with a tree uri for the volume root stored as the picker would leave
        // it.
        prefs.edit().putString("tree uri key", DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "B4CK-0001:").toString()).commit();
        checkCopyRules(volume);
    }
}
