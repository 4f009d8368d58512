/*
 * Main screen of the backup app: it finds a writable SD card location, lets the user pick folders
 * to back up and a time of day, sets the backup alarm, and shows progress, last-run stats and ads.
 * onCreate must run first, because it fills the static prefs, editor, activity and progress view
 * that the static helpers read. Storage flows from setupStorage or the permission callback into
 * resolveSavePath, which uses a manual path or findSdCardBackupPath, and the result is saved under
 * "save path". A picked document tree comes back through onActivityResult to handleTreeUriResult,
 * which maps the tree back to a /storage path.
 */
package com.app.backup2sd;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * These static references are set in onCreate so static methods can reach the activity and its
     * views without an instance. They stay null, and weakInstance stays empty, until then.
     */
    static Context appContext;
    static WeakReference<MainActivity> weakInstance = new WeakReference<MainActivity>(null);
    static FrameLayout progressView;

    private static Activity activity;
    /**
     * prefs and editor point at the app's private preferences file. Every static helper below that
     * reads or writes settings assumes onCreate has already assigned them.
     */
    private static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    /**
     * Stays null unless debug mode is on and the debug directory exists. logDebug skips writing
     * whenever debug mode is off, so the null is never used there.
     */
    static File debugLogFile;
    final static String logTag = MainActivity.class.getSimpleName();
    /**
     * Default source for the alternate ad image, used when the "ad data url" preference is absent.
     */
    private final String adDataUrl =
            "https://backup-app.example/data/";
    /**
     * Loaded from the "debug mode" preference in onCreate. It gates logDebug and the extra
     * exception logging in loadAlternateAd.
     */
    private static boolean debugMode = false;
    private ImageView mainButton;
    private ImageView setDirectoryButton;
    private ImageView backupNowButton;
    private ImageView moreButton;
    private ImageView cancelButton;
    private ImageView altAdImageView;
    private View closeAdButton;
    String altAdLink;
    RelativeLayout altAdLayout;
    private File debugDir;

    TimePickerDialog timePickerDialog;

    TextView nextBackupText;
    static TextView lastBackupText;
    String savePath;
    InterstitialAd interstitialAd;
    RecyclerView mainRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    DirectoryAdapter scanAdapter;
    Context activityContext;
    /**
     * Empty until a saved scan path or a picked selection replaces it. It is kept in step with the
     * "scan path" preference.
     */
    String scanPath = "";

    public MainActivity() {
    }

    /**
     * Picks the last volume from getStorageVolumes and checks whether it can be written. On KitKat
     * the result is the app-specific files directory on the card, or null. On Jelly Bean up to
     * KitKat a failed write gives null. Otherwise the result is the volume root. Null triggers the
     * no-SD warning; any other result gets a Backup2SD folder created under it. Needs prefs and
     * editor set by onCreate.
     */
    public static String findSdCardBackupPath(Context context) {
        String sdCardPath = null;
        String[] mountPoints = getStorageVolumes(context);
        if (mountPoints.length > 0) {
            // With several candidates only the last is used. An empty array leaves the path null,
            // which leads to the warning below.
            sdCardPath = mountPoints[mountPoints.length - 1];
        }

        if (sdCardPath != null) {
            // On KitKat only the app's own directory on the card is probed, so the returned path
            // becomes that directory, or null if it cannot be written.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                sdCardPath = checkWritablePath(context, sdCardPath, true);
            } else {
                // Writability at the volume root is tested by creating a probe directory and
                // removing it again.
                File file = new File(sdCardPath, "BACKUP2SD_211045");
                if (file.mkdir()) {
                    Log.d(logTag, "can write to sd card immediately.");
                    file.delete();
                } else {
                    Log.d(logTag, "cannot write to sd card immediately.");
                    // On Lollipop and later with no tree URI saved yet, the user is asked to grant
                    // access through the document tree picker. The stored base path is the volume
                    // root if the app directory on the card is writable, otherwise a "..."
                    // placeholder.
                    if (checkWritablePath(context, sdCardPath, false) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs.getString("tree uri key", null) == null) {
                        showSdCardPermissionHint(context, activity);
                        editor.putString("base sd card path", sdCardPath).commit();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs.getString("tree uri key", null) == null) {
                        showSdCardPermissionHint(context, activity);
                        editor.putString("base sd card path", "...").commit();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sdCardPath = null;
                    }
                }
            }
        }


        if (sdCardPath == null) {
            showNoSdWarning(context);
        } else {
            File backupDirectory = new File(sdCardPath + File.separator + "Backup2SD");
            if (!backupDirectory.exists()) {
                backupDirectory.mkdir();
            }
        }
        return sdCardPath;
    }

    /**
     * Probes the app-specific files directory on the card by creating and removing BACKUP_TEST. It
     * returns that directory's path when the probe succeeds, else null. With warn set, a
     * successful probe also shows the reminder dialog unless the "stop warning" preference is
     * true.
     */
    public static String checkWritablePath(Context context, String sdCardPath,
                                           boolean warn) {
        String writablePath = null;
        File sdCardFirstDirectory =
                new File(sdCardPath + File.separator + "Android" + File.separator
                        + "data" + File.separator
                        + "com.app.backup2sd" + File.separator
                        + "files", "BACKUP_TEST");

        if (sdCardFirstDirectory.mkdir()) {
            writablePath = sdCardPath + File.separator
                    + "Android" + File.separator
                    + "data" + File.separator
                    + "com.app.backup2sd" + File.separator
                    + "files";
            sdCardFirstDirectory.delete();
            if (prefs.getBoolean("stop warning", false)
                    == false && warn) {
                showRemindWarning(context);
            }
        } else {
            Log.d(logTag, "failed");
        }
        return writablePath;
    }

    /**
     * Takes a 12-hour clock time plus an am/pm suffix. It saves the display string, then computes
     * the delay from the current hour and minute, wrapping to the next day when the time has
     * passed. It hands the delay to scheduleAlarm and reports it in a toast.
     */
    void scheduleBackup(int selectedHour, int selectedMinute, String AM_PM) {

        // Minutes are zero-padded, so 5 shows as 05. Hour 0 is displayed as 12.
        String minuteString = selectedMinute + "";
        if (selectedMinute < 10) {
            minuteString = "0" + selectedMinute;
        }
        String time = selectedHour + ":" + minuteString + AM_PM;
        if (selectedHour == 0) {
            time = "12:" + minuteString + AM_PM;
        }
        editor.putString("scheduled time", time).commit();
        nextBackupText.setText("Next: " + time);
        int hours = new Time(System.currentTimeMillis()).getHours();
        int minutes = new Time(System.currentTimeMillis()).getMinutes();
        // Converts to 24-hour form: 12am becomes 0 and 12pm stays 12. Any other pm hour gets 12
        // added, and other am hours stay as they are.
        int convertedHour = selectedHour;
        if (AM_PM.contains("am") && selectedHour == 12) {
            convertedHour = 0;
        } else if (AM_PM.contains("pm") && selectedHour == 12) {
            convertedHour = 12;
        } else if (AM_PM.contains("am") == false) {
            convertedHour += 12;
        }
        // Example: 7:05pm at 18:30 gives 19 - 18 = 1 hour and 5 - 30 = -25 minutes, which is 35
        // minutes ahead, so no wrap is needed.
        int hourSubtraction = convertedHour - hours;
        int minuteSubtraction = selectedMinute - minutes;
        // a time later within the current hour is still today
        if (hourSubtraction < 0 || (hourSubtraction == 0 && minuteSubtraction <= 0)) {
            // Example: 9:00am at 10:15 gives -1 hour, wrapped to 23, and -15 minutes, so 22 h 45
            // min. The same hour and minute as now also wraps to a full day ahead.
            hourSubtraction += 24;
        }
        // Negative minutes are kept here so the total stays correct. They are only normalised
        // afterwards, for the message.
        int addMillis = hourSubtraction * 60 * 60
                * 1000 + minuteSubtraction * 60 * 1000;
        scheduleAlarm(getBaseContext(), addMillis, editor);
        // Borrows an hour for display, so 1 hour and -25 minutes becomes 0 hours and 35 minutes,
        // and the shorter toast is used.
        if (minuteSubtraction < 0) {
            minuteSubtraction += 60;
            hourSubtraction -= 1;
        }
        if (hourSubtraction > 0) {
            Toast.makeText(getBaseContext(), "Backup Scheduled " + hourSubtraction +
                    " hours and " + minuteSubtraction + " minutes from now.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getBaseContext(), "Backup Scheduled " +
                    minuteSubtraction + " minutes from now.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stores the absolute trigger time as "kickoff time" and sets a wake-up alarm that broadcasts
     * to AlarmReceiver. Request code 1 with FLAG_UPDATE_CURRENT makes every call target the same
     * PendingIntent, so a new schedule replaces the previous one. Marshmallow and later use an
     * exact alarm allowed to fire while idle. KitKat to Lollipop MR1 use setExact. Older versions
     * use an alarm that repeats every day.
     */
    public static void scheduleAlarm(Context context, int millis, SharedPreferences.Editor editor) {

        Long timeInMillis = new GregorianCalendar().getTimeInMillis() + millis;
        Long interval = AlarmManager.INTERVAL_DAY;
        editor.putLong("kickoff time", timeInMillis).commit();
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    timeInMillis, PendingIntent.getBroadcast(context, 1,
                            intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    timeInMillis, PendingIntent.getBroadcast(context, 1,
                            intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis,
                    interval, PendingIntent.getBroadcast(context, 1,
                            intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Shows the hint with the sdcard_steps layout. Ok is handled by ConfirmDialogListener, built
     * with the passed activity, and Cancel by DismissDialogListener.
     */
    public static void showSdCardPermissionHint(final Context context, Activity
            activity) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View sdCardSteps = inflater.inflate(R.layout.sdcard_steps, null);
        dialog.setView(sdCardSteps);
        dialog.setPositiveButton("Ok", new ConfirmDialogListener(activity));
        dialog.setNegativeButton("Cancel", new DismissDialogListener());
        dialog.setMessage("Select the SD card directory to grant Backup2SD " +
                "permission to operate.");
        dialog.setTitle("Hint");
        dialog.show();
    }

    /**
     * Persists the picked document tree and works out its filesystem path. It saves the tree URI,
     * keeps read and write access across restarts, and makes sure a Backup2SD folder exists in the
     * tree. It then looks under each /storage entry for a marker written through the tree. The
     * matching entry gives the path saved as "save path". data must carry a URI.
     */
    public static void handleTreeUriResult(Context context, Intent data) {
        String resultPath = data.getData().toString();
        editor.putString("tree uri key", resultPath).commit();
        Uri uri = Uri.parse(resultPath);
        int flags = data.getFlags();
        // Only the read and write grant bits of the result flags are kept, because
        // takePersistableUriPermission accepts only those.
        flags &= Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getContentResolver()
                    .takePersistableUriPermission(uri, flags);
        }
        DocumentFile parent =
                DocumentFile.fromTreeUri(context, uri);
        // Checked first so that a repeated pick does not create a second Backup2SD entry.
        if (parent.findFile("Backup2SD") == null) {
            parent.createDirectory("Backup2SD");
        }
        String selectedDirectory = "";
        List<String> pathSegments = uri.getPathSegments();
        // The last segment has the form volume:relative path. Example: "vol:Music" splits into vol
        // and Music, so the marker is looked for as Music/backup2sd_135711 and Music is the
        // selected folder. "vol" or "vol:" alone means the volume root.
        String treeSegmentString =
                pathSegments.get(pathSegments.size() - 1);
        String[] treeSegmentArray = treeSegmentString.split(":");
        String secondMainDirectory;
        // a marker directory is created through the tree URI to find the matching volume under /storage
        if (treeSegmentArray.length == 1 || (treeSegmentArray.length == 2 &&
                treeSegmentArray[1].equals(""))) {
            parent.createDirectory("backup2sd_135711");
            secondMainDirectory = "backup2sd_135711";
        } else {
            parent.createDirectory("backup2sd_135711");
            secondMainDirectory = treeSegmentArray[1]
                    + File.separator + "backup2sd_135711";
            selectedDirectory = treeSegmentArray[1];
        }

        File storage = new File("/storage");
        File[] storageContents = storage.listFiles();
        String rootPath = null;
        // Every matching entry overwrites rootPath, so the last match in listing order wins.
        // Example: a marker found in /storage/X/Music/backup2sd_135711 gives /storage/X/Music.
        for (int i = 0; i < storageContents.length; i++) {
            if (storageContents[i].isDirectory()) {
                File folder = new File(storageContents[i].getAbsolutePath()
                        + File.separator + secondMainDirectory);
                if (folder.exists()) {
                    if (!selectedDirectory.equals("")) {
                        rootPath = storageContents[i].getAbsolutePath()
                                + File.separator + selectedDirectory;
                    } else {
                        rootPath = storageContents[i].getAbsolutePath();
                    }
                }
            }
        }
        // The marker is removed through the tree API, whether or not a volume matched.
        DocumentFile marker = parent.findFile("backup2sd_135711");
        if (marker != null) {
            marker.delete();
        }
        // When no volume matched, a null rootPath is stored as it is.
        editor.putString("save path", rootPath).commit();
    }

    /**
     * Request code 1 sends the picked tree to handleTreeUriResult by way of onActivityResult.
     */
    static void openDocumentTree(Activity activity) {
        Intent intent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Callers pass debugLogFile, which is null outside debug mode, so the debug check has to come
     * first.
     */
    static void logDebug(File file, String text) {
        if (debugMode == true) {
            BackupService.appendToFile(file, text);
        }
    }

    /**
     * Collects candidate SD card mount roots from three sources, trying each later one only when
     * the earlier ones found nothing. The sources are the app's external files directories, the
     * shell mount output filtered for vold devices, and, on Jelly Bean to Jelly Bean MR2, a
     * listing of /storage. It never returns null, only a possibly empty array, and
     * findSdCardBackupPath uses its last entry.
     */
    public static String[] getStorageVolumes(Context context) {
        List<String> sdCardPaths = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File file : context.getExternalFilesDirs(null)) {
                if (file != null) {
                    // Cuts off the app-specific suffix to get the volume root, so
                    // /storage/X/Android/data/com.app.backup2sd/files becomes /storage/X.
                    String volumePath = file.getPath().split("/Android")[0];
                    // Lollipop and later keep only removable volumes. KitKat keeps any mounted
                    // one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Environment.isExternalStorageRemovable(file)
                            : Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file))) {
                        sdCardPaths.add(volumePath);
                    }
                }
            }
        }

        if (sdCardPaths.isEmpty()) {
            String mountOutput = "";
            try {
                // The command runs to completion before its output is read. Any exception leaves
                // mountOutput empty and the list unchanged.
                Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                process.waitFor();
                InputStream inputStream = process.getInputStream();
                byte[] buffer = new byte[1024];
                mountOutput = "";
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    mountOutput = mountOutput + new String(buffer, 0, read);
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!mountOutput.trim().isEmpty()) {
                String[] mountLines = mountOutput.split("\n");
                for (String mountLine : mountLines) {
                    // The third space-separated field of a mount line is taken as the mount point,
                    // so a line "dev /mnt/ext vfat rw" gives /mnt/ext.
                    sdCardPaths.add(mountLine.split(" ")[2]);
                }
            }
        }

        if (sdCardPaths.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            File storage = new File("/storage");
            if (storage != null) {
                File[] storageContents = storage.listFiles();
                if (storageContents != null) {
                    for (int i = 0; i < storageContents.length; i++) {
                        sdCardPaths.add(storageContents[i].getAbsolutePath());
                    }
                }
            }
            // internal storage is not an SD card
            for (int i = 0; i < sdCardPaths.size(); i++) {
                if (sdCardPaths.get(i).contains("emulated") || sdCardPaths.get(i).contains("sdcard0")) {
                    sdCardPaths.remove(i);
                    // The index steps back after a removal, so the element shifted into slot i is
                    // checked too.
                    i--;
                }
            }
            // Sorting makes the entry that findSdCardBackupPath picks, the last one, the
            // alphabetically greatest path.
            Collections.sort(sdCardPaths);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < sdCardPaths.size(); i++) {
                if (!sdCardPaths.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                }
            }
        } else {
            for (int i = 0; i < sdCardPaths.size(); i++) {
                if (!sdCardPaths.get(i).toLowerCase().contains("ext") &&
                        !sdCardPaths.get(i).toLowerCase().contains("sdcard")) {
                }
            }
        }

        String[] arraySdCardPaths = new String[sdCardPaths.size()];
        for (int i = 0; i < sdCardPaths.size(); i++) {
            arraySdCardPaths[i] = sdCardPaths.get(i);
        }
        return arraySdCardPaths;
        
    }

    /**
     * Its Ok button is handled by MainDialogListener, which is given this activity.
     */
    private void showAppKillerWarning(final Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton("Ok", new MainDialogListener(this));
        dialog.setMessage(getResources().getString(R.string.appkiller_message));
        dialog.setTitle("Alert");
        dialog.show();
    }

    private static void showNoSdWarning(final Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton("Ok", new NoOpDialogListener());
        dialog.setMessage
                ("No SD card detected. Insert an SD card and restart this app or " +
                        "tell Backup2SD the path to your SD card in Settings.");
        dialog.setTitle("Warning");
        dialog.show();
    }

    private static void showRemindWarning(final Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton
                ("Ok", new NoOpDialogListener());
        dialog.setNegativeButton("Don't remind me again", new
                StopWarningDialogListener());
        dialog.setMessage
                (context.getResources().getString(R.string.warning_message));
        dialog.setTitle("Warning");
        dialog.show();
    }

    /**
     * Static so it can be called without an instance. It does nothing before onCreate assigns
     * progressView.
     */
    public static void showProgress() {
        logDebug(debugLogFile, "Main: begin progress UI\n");
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            logDebug(debugLogFile, "Main: show spinner\n");
        }
    }

    /**
     * Uses the same null guard as showProgress.
     */
    public static void hideProgress() {
        logDebug(debugLogFile, "Main: end progress UI\n");
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            logDebug(debugLogFile, "Main: stop spinner\n");
        }
    }

    /**
     * The duration line is appended to the label's current text, so it follows the time when one
     * was just set. Example: 125000 ms is 125 s and shows as 2 minutes; 4500 ms shows as 4
     * seconds; 800 ms shows as 800 milliseconds. Both parts need prefs and the label set by
     * onCreate.
     */
    public static void updateBackupStats() {
        if (prefs != null && prefs.getString("last backup time", null) != null && lastBackupText != null) {
            lastBackupText.
                    setText("Last: " + prefs.getString("last backup time", null));
            logDebug(debugLogFile, "Main: Last text: " + prefs.getString("last backup time", null) + "\n");
        }
        if (prefs != null && prefs.getInt("backup duration", -1) > -1 && lastBackupText != null) {
            int durationMillis = prefs.getInt("backup duration", -1);
            int durationSeconds = durationMillis / 1000;
            int durationMinutes = durationSeconds / 60;
            String durationString = durationMinutes > 0 ? durationMinutes + " minutes"
                    : durationSeconds > 0 ? durationSeconds + " seconds" : durationMillis + " milliseconds";
            lastBackupText.setText
                    (lastBackupText.getText() + "\nDuration: " + durationString);
        }
    }

    /**
     * Shows the finished backup's stats and hides the spinner.
     */
    final void updateUI() {
        updateBackupStats();
        hideProgress();
    }

    /**
     * On Marshmallow and later the path is resolved in onRequestPermissionsResult once access is
     * granted. Earlier versions grant storage at install, so it is resolved right away.
     */
    final void setupStorage() {
        requestWriteStoragePermission();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            resolveSavePath();
        }
    }

    /**
     * A "maual path" preference overrides detection. The result, possibly null, is saved as "save
     * path".
     */
    private void resolveSavePath() {
        if (prefs.getString("maual path", null) != null) {
            savePath = prefs.getString("maual path", null);
        } else {
            savePath = findSdCardBackupPath(this);
        }
        editor.putString("save path", savePath).commit();
    }

    /**
     * Fetches the alternate ad image with ServerFetchTask and reads the result through get() right
     * after execute. Non-empty bytes are decoded and shown full screen, while null or empty
     * results leave the overlay hidden. Any exception is only logged.
     */
    final void loadAlternateAd() {
    logDebug(debugLogFile, "Main: get alternate ad\n");
        ServerFetchTask task = new ServerFetchTask(this);
        try {
            // When the "ad data url" preference is set, it replaces the built-in adDataUrl.
            byte[] alternateAd = (byte[]) task.execute(prefs.getString("ad data url", adDataUrl)).get();
            if (alternateAd != null && alternateAd.length > 0) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                Bitmap bm = BitmapFactory.
                        decodeByteArray(alternateAd, 0, alternateAd.length);
                altAdImageView.setImageBitmap(bm);
                altAdLayout.setVisibility(View.VISIBLE);
                logDebug(debugLogFile, "Main: loaded alternate ad\n");
            }
        } catch (Exception e) {
            if (debugMode == true) {
                String stackTrace = Log.getStackTraceString(e);
                BackupService.appendToFile(debugLogFile, "Main: alt Ad exception: " + stackTrace + " \n");
            }
            e.printStackTrace();
        }
    }

    /**
     * Initialises the mobile ads SDK, attaches AdMobListener to the interstitial and starts the
     * first load.
     */
    private void setupInterstitialAd() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        logDebug(debugLogFile, "Main: setup interstitial\n");

        interstitialAd.setAdListener(new AdMobListener(this));
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // Skips the request while one is in flight or an ad is already waiting, so repeated calls
        // do not stack loads.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing when ads were never set up because of remove_ads, or when no ad has finished
     * loading.
     */
    final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void showInterstitialAdLater() {
        DelayedInterstitialThread delayedThread = new DelayedInterstitialThread(this);
        delayedThread.start();
    }

    /**
     * Both branches make the same request, and request code 1 is matched in
     * onRequestPermissionsResult. Nothing is requested when access is already granted.
     */
    private void requestWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

        }
    }

    /**
     * Builds the adapter from the saved "scan path", or from the empty default when none is saved.
     * It uses the static activity set in onCreate, so it must run after that assignment.
     */
    private void setupScanList() {
        if (prefs.getString("scan path", null) != null) {
            scanPath = prefs.getString("scan path", null);
            scanAdapter = new DirectoryAdapter(activity, scanPath);
            mainRecyclerView.setAdapter(scanAdapter);
        } else {
            scanAdapter = new DirectoryAdapter(activity, scanPath);
            mainRecyclerView.setAdapter(scanAdapter);
        }
    }

    /**
     * Request code 0 returns picked directories. A non-empty selection is added to the adapter,
     * whose list, without the rows deleted meanwhile, is saved as scanPath. Request code 1 is the
     * document-tree pick. Both assume data is present when the result is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (!data.getExtras().getString("selected paths key").equals("")) {
                scanAdapter.addPaths(data.getExtras().getString("selected paths key"));
                scanAdapter.notifyDataSetChanged();
                scanPath = scanAdapter.toPathString();
                editor.putString("scan path", scanPath).commit();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            handleTreeUriResult(this, data);
        }
    }

    /**
     * Order matters here. prefs and editor are created before any helper that reads them, and the
     * static activity fields are set before setupStorage and setupScanList use them. On the first
     * launch only the app-killer warning is shown and setupStorage is not called here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent flag is cleared so that the status bar colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.dark_rose));
        }

        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();
        mainButton = (ImageView) findViewById(R.id.button);
        setDirectoryButton = (ImageView) findViewById(R.id.set_directory_button);
        backupNowButton = (ImageView) findViewById(R.id.backup_now_button);
        cancelButton = (ImageView) findViewById(R.id.cancel_button);
        lastBackupText = (TextView) findViewById(R.id.last_backup_text);
        nextBackupText = (TextView) findViewById(R.id.next_backup_time);
        mainRecyclerView = (RecyclerView) findViewById(R.id.main_recyclerview);
        progressView = (FrameLayout) findViewById(R.id.progress_view);
        moreButton = (ImageView) findViewById(R.id.more_button);
        altAdImageView = (ImageView) findViewById(R.id.alt_ad_imgview);
        altAdLayout = (RelativeLayout) findViewById(R.id.alt_ad_layout);
        closeAdButton = findViewById(R.id.close_ad_button);
        prefs = getSharedPreferences("backup2sd shared preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();

        activityContext = this;
        activity = this;
        weakInstance = new WeakReference<MainActivity>(this);
        appContext = this;
        debugMode = prefs.getBoolean("debug mode", false);
        // The debug folder lives on primary external storage. It and the log file are created only
        // when debug mode is on.
        debugDir = new File(Environment.getExternalStorageDirectory().toString() +
                File.separator + "Backup2SD Debug");
        if (debugMode == true && !debugDir.exists()) {
            debugDir.mkdir();
        }
        if (debugMode == true && debugDir.exists()) {
            Log.d(logTag, "create text file");
            debugLogFile = new File(debugDir, "debug log.txt");
            BackupService.appendToFile(debugLogFile, "===== DEBUG LOG MAIN====\n");
            BackupService.appendToFile(debugLogFile, "Main: time: " +
                    Calendar.getInstance().getTime() + "\n");
            BackupService.appendToFile(debugLogFile, "Main: has transfermode: " +
                    prefs.getBoolean("transfer_mode", false) + "\n");
        }

        // The flag is saved straight away, so the warning appears only once even if the app is
        // closed without answering.
        if (prefs.getBoolean("shown app killer warning", false) == false) {
            showAppKillerWarning(this);
            editor.putBoolean("shown app killer warning", true).commit();
        } else {
            setupStorage();
        }

        moreButton.setOnClickListener(new OpenSettingsClickListener(this));
        cancelButton.setOnClickListener(new CancelScheduleClickListener(this));
        TimeSetListener timeSetListener = new TimeSetListener(this);
        altAdLayout.setOnClickListener(new AltAdClickListener(this));
        closeAdButton.setOnClickListener(new HideSystemUiClickListener(this));
        layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.scrollToPosition(0);
        setupScanList();
        // Restores the label for the chosen time. The alarm itself is not rescheduled here.
        if (prefs.getString("scheduled time", null) != null) {
            nextBackupText.setText("Next: " + prefs.getString("scheduled time", ""));
        }
        mainButton.setOnClickListener(new BackupTimeClickListener(this, timeSetListener));
        backupNowButton.setOnClickListener(new StartBackupClickListener(this));
        setDirectoryButton.setOnClickListener(new OpenDirectoriesClickListener(this));
        // Ads are skipped entirely when "remove_ads" is true, which leaves interstitialAd null.
        Boolean adFree = prefs.getBoolean("remove_ads", false);
        logDebug(debugLogFile, "Main: ad free: " + adFree + "\n");
        if (adFree == false) {
            setupInterstitialAd();
            showInterstitialAdLater();
        }
        // Shows the spinner again when the activity is created while a backup is still running.
        if (BackupService.ontimeBackupActive) {
            showProgress();
        }
    }

    /**
     * Only request code 1, the storage request, is handled. An empty grantResults array, as on a
     * cancelled request, resolves nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    resolveSavePath();
                }
                return;
            }
        }
    }

    /**
     * Refreshes the stats each time the screen returns, and re-applies full screen while the
     * alternate ad overlay is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        logDebug(debugLogFile, "Main: onResume\n");
        updateBackupStats();
        if (altAdLayout != null && altAdLayout.getVisibility() == View.VISIBLE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            logDebug(debugLogFile, "Main: onResume make set ad to visible\n");
        }
    }
}
