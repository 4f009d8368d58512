package com.app.backup2sd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    SharedPreferences prefs;
    File volume = new File("/storage/5E77-0005");

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("backup2sd shared preferences", 0);
        prefs.edit().putBoolean("shown app killer warning", true).putBoolean("remove_ads", true).commit();
    }

    @After
    public void tearDown() {
        File[] left = volume.listFiles();
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        volume.delete();
    }

    ActivityController<SettingsActivity> settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_button).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup();
    }

    static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Opens each folder of dir's path by its row, as a user taps down from "/".
    static void open(DirectoryChooserActivity chooser, File dir) {
        for (String name : dir.getPath().substring(1).split("/")) {
            int position = 0;
            while (!new File((String) chooser.directoryAdapter.directories.get(position)).getName().equals(name)) position++;
            chooser.directoryRecyclerView.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            chooser.directoryRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    static Intent choose(Intent intent, File dir) {
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        open(chooser, dir);
        chooser.findViewById(R.id.select_sdcard_button).performClick();
        return shadowOf(chooser).getResultIntent();
    }

    @Test
    public void choosingADocumentTreeShowsItsPath() {
        prefs.edit().putString("save path", "/mnt/old").commit();
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();
        assertEquals("/mnt/old", text(settings, R.id.sdcard_path_text));
        assertEquals("/mnt/old/Backup2SD", text(settings, R.id.backup_path));

        settings.findViewById(R.id.manual_path_text).performClick();
        IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(2, picker.requestCode);

        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        assertTrue(volume.mkdirs());
        Intent data = new Intent().setData(DocumentsContract.buildTreeDocumentUri(info.authority, "5E77-0005:"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        controller.pause();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, data);
        controller.resume();

        assertEquals(volume.getPath(), text(settings, R.id.sdcard_path_text));
        assertEquals(volume + "/Backup2SD", text(settings, R.id.backup_path));
        assertArrayEquals(new String[]{"Backup2SD"}, volume.list());
    }

    @Test
    public void chooserResultIsSavedAndARestrictedFolderWarns() throws Exception {
        SettingsActivity settings = settings().get();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            settings.findViewById(R.id.manual_path_text).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(1, chooser.requestCode);

        File writable = tmp.newFolder("writable");
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, choose(chooser.intent, writable));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{"Backup2SD"}, writable.list());
        assertEquals(writable + "/Backup2SD", text(settings, R.id.backup_path));
        assertEquals(writable.getPath(), prefs.getString("maual path", null));

        File restricted = tmp.newFolder("restricted", "BACKUP2SD_211045").getParentFile();
        settings.onActivityResult(1, Activity.RESULT_OK, choose(chooser.intent, restricted));
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(restricted.getPath(), prefs.getString("save path", null));
        assertEquals(restricted.getPath(), prefs.getString("maual path", null));
        assertTrue(new File(restricted, "Backup2SD").isDirectory());
    }

    @Test
    public void resetViewFilesAndBack() {
        prefs.edit().putString("tree uri key", "content://x").putString("maual path", "/mnt/old")
                .putString("save path", "/mnt/old").commit();
        File files = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(files, true);
        File sdCard = files.getParentFile().getParentFile().getParentFile();
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();

        settings.findViewById(R.id.auto_path_text).performClick();
        assertNull(prefs.getString("tree uri key", null));
        assertNull(prefs.getString("maual path", null));
        assertEquals(sdCard.getPath(), prefs.getString("save path", null));
        assertEquals(sdCard + "/Backup2SD", text(settings, R.id.backup_path));

        settings.findViewById(R.id.view_files_text).performClick();
        Intent view = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + sdCard + "/Backup2SD", view.getDataString());
        assertEquals("*/*", view.getType());

        prefs.edit().remove("save path").commit();
        controller.pause().resume();
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.view_files_text).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.slide_right, shadowOf(settings).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void chooserBrowsesFoldersFromRoot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryChooserActivity.class);
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        assertEquals("/", text(chooser, R.id.current_directory));
        assertEquals(new File("/").listFiles(File::isDirectory).length, chooser.directoryAdapter.getItemCount());

        File dir = tmp.newFolder("a", "b");
        open(chooser, dir);
        assertEquals(dir.getPath(), text(chooser, R.id.current_directory));
        assertEquals(0, chooser.directoryAdapter.getItemCount());
        chooser.onBackPressed();
        assertEquals(dir.getParent(), text(chooser, R.id.current_directory));
        assertEquals(1, chooser.directoryAdapter.getItemCount());
        chooser.findViewById(R.id.select_sdcard_button).performClick();
        assertEquals(dir.getParent(), shadowOf(chooser).getResultIntent().getStringExtra("selected sdcard key"));

        chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals("/", shadowOf(chooser).getResultIntent().getStringExtra("selected sdcard key"));
    }

    AboutActivity tap(AboutActivity about, int times) {
        for (int i = 0; i < times; i++) about.findViewById(R.id.about_info).performClick();
        return about;
    }

    File log() {
        return new File(Environment.getExternalStorageDirectory(), "Backup2SD Debug/debug log.txt");
    }

    void runBackup() {
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        service.onHandleIntent(new Intent(service, BackupService.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sevenTapsOnAboutSwitchOnTheDebugLog() throws Exception {
        SettingsActivity settings = settings().get();
        settings.findViewById(R.id.about_text).performClick();
        tap(Robolectric.buildActivity(AboutActivity.class, started(settings, AboutActivity.class)).setup().get(), 7);
        assertEquals("Debug mode enabled", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(MainActivity.class).setup();
        runBackup();
        String text = new String(Files.readAllBytes(log().toPath()));
        assertTrue(text.startsWith("===== DEBUG LOG MAIN====\n"));
        assertTrue(text.contains("===== DEBUG LOG ====\n"));
        assertTrue(text.contains("backupservice: service completed \n"));
    }

    @Test
    public void debugModeTogglesEverySeventhTapAndLogsOnlyWhenOn() {
        AboutActivity about = tap(Robolectric.buildActivity(AboutActivity.class).setup().get(), 6);
        assertFalse(prefs.getBoolean("debug mode", false));
        tap(about, 1);
        assertEquals("Debug mode enabled", ShadowToast.getTextOfLatestToast());
        tap(about, 6);
        assertTrue(prefs.getBoolean("debug mode", false));
        tap(about, 1);
        assertFalse(prefs.getBoolean("debug mode", false));
        assertEquals("Debug mode disabled", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(MainActivity.class).setup();
        runBackup();
        assertFalse(log().getParentFile().exists());
    }
}
