/*
 * Copies each configured scan folder into a Backup2SD folder, either by plain file paths under a
 * save path or through a granted document tree, and can delete source files once their copies are
 * hash-verified. onHandleIntent runs on the IntentService worker thread: it loads preferences and
 * debug settings, goes foreground, posts start and finish messages to the main thread, picks the
 * document root if a tree URI is stored, calls performBackup and, unless the intent marks a
 * catch-up run, re-arms the next daily alarm. performBackup walks each folder with copyDir or
 * copyDocDir, which compare names and hashes and hand single files to moveFile or moveDocFile. The
 * static ontimeBackupActive flag is set by AlarmReceiver and cleared at the end of each run.
 */
package com.app.backup2sd;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class BackupService extends IntentService {

    private static final String TAG = BackupService.class.getSimpleName();

    /**
     * Loaded at the start of onHandleIntent; performBackup reads and writes through these, so it
     * must not run before that.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Null unless a tree URI is stored; performBackup then makes plain File copies under the save
     * path instead of DocumentFile copies.
     */
    DocumentFile documentRoot;
    Uri treeUri;
    /**
     * Read from the "debug mode" preference on each run; every write to the debug log is gated on
     * it.
     */
    private boolean debugMode;
    private File debugDir;
    /**
     * Assigned only when debug mode is on and its folder exists; appendToFile skips a null file,
     * so log calls need no extra check.
     */
    private File debugLogFile;
    /**
     * Set true by AlarmReceiver before it starts this service, and set false near the end of
     * onHandleIntent.
     */
    public static boolean ontimeBackupActive = false;
    public static boolean backupPending = false;
    public static boolean backupCancelled = false;
    private Notification notification;

    /**
     * The system creates the service through this no-argument constructor; IntentService uses the
     * name for its worker thread.
     */
    public BackupService(){
        super("BackupService");
    }

    public BackupService(String name){
        super(name);
    }

    /**
     * Opens the file in append mode, writes and closes on each call, so entries accumulate across
     * runs. A null file is ignored and exceptions are swallowed, so a logging failure does not
     * interrupt a backup.
     */
    public static void appendToFile(File file, String message) {
        try {
            if (file!=null) {
                FileWriter writer = new FileWriter(file,true);
                writer.append(message);
                writer.flush();
                writer.close();
            }
        }
        catch (Exception e){}
    }

    /**
     * Mirrors one local folder into a DocumentFile folder, recursing into subfolders. It first
     * hashes every source entry and every destination file by name; destination subfolders go in
     * with a null hash so their names still count as present. Each source file is then copied if
     * its name is new or its hash differs, deleted from source if the hashes match and verifyCopy
     * is set, and left alone if they match without verifyCopy.
     */
    private void copyDocDir(String sourcePath, DocumentFile documentDestinationDir, boolean verifyCopy){
        File sourceDir = new File(sourcePath);

        File [] sourceFiles = sourceDir.listFiles();
        DocumentFile [] destinationFiles = documentDestinationDir.listFiles();
        HashMap<String, String> sourceHashes = new HashMap<String, String>();
        HashMap<String, String> destinationHashes = new HashMap<String, String>();


        // check for duplicates before copy
        if(sourceFiles!=null)
            for(int i=0;i<sourceFiles.length;i++){
                // Directories are hashed here too, but only the hashes of plain files are compared
                // below.
                String checksum = FileHasher.hash(sourceFiles[i]);
                sourceHashes.put(sourceFiles[i].getName(), checksum);
            }
        if(destinationFiles!=null)
            for(int i=0;i<destinationFiles.length;i++){
                if(!destinationFiles[i].isDirectory()) {
                    InputStream destinationInputStream = null;
                    try {
                        // A tree DocumentFile is reached by URI rather than by path, so its bytes
                        // are read through the content resolver.
                        destinationInputStream = getContentResolver().openInputStream(destinationFiles[i].getUri());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        if(debugMode){
                            String exceptionMessage = Log.getStackTraceString(e);
                            appendToFile(debugLogFile, "backupservice: inputStream copyDocDir exception: "+exceptionMessage+" \n");
                        }
                    }
                    String checksum = FileHasher.hash(destinationInputStream);
                    destinationHashes.put(destinationFiles[i].getName(), checksum);
                }
                else
                    destinationHashes.put(destinationFiles[i].getName(), null);
            }

        // Each entry has its own try, so a failing file is logged and the loop goes on with the
        // next one.
        for(int i=0;sourceFiles!=null && i<sourceFiles.length;i++){
            try {
                // duplicate entry was not found, move the file to destination
                if (destinationHashes.containsKey(sourceFiles[i].getName()) == false && !sourceFiles[i].isDirectory()) {
                    moveDocFile(sourceDir.getAbsolutePath() + File.separator, sourceFiles[i].getName(), documentDestinationDir, verifyCopy);
                }

                // duplicate entry found, but file was updated in source, move the file to destination
                else if (destinationHashes.containsKey(sourceFiles[i].getName()) == true && !sourceFiles[i].isDirectory() && !sourceHashes.get(sourceFiles[i].getName()).equals(destinationHashes.get(sourceFiles[i].getName()))) {
                    // Example: source a.jpg hashes to H1 and destination a.jpg to H2, so the copy
                    // is overwritten; with equal hashes and verifyCopy false, none of the branches
                    // copies or deletes anything.
                    moveDocFile(sourceDir.getAbsolutePath() + File.separator, sourceFiles[i].getName(), documentDestinationDir, verifyCopy);
                }

                // duplicate entry was found in destination and is the same as source, remove file from source
                else if (!sourceFiles[i].isDirectory() && sourceHashes.get(sourceFiles[i].getName()) != null && destinationHashes.get(sourceFiles[i].getName()) != null && sourceHashes.get(sourceFiles[i].getName()).equals(destinationHashes.get(sourceFiles[i].getName())) && verifyCopy == true) {
                    sourceFiles[i].delete();
                }

                // source file is a directory, pick sublevels
                else if (sourceFiles[i].isDirectory()) {
                    // An existing folder of that name is reused; otherwise one is created, and the
                    // walk continues one level down.
                    DocumentFile nextLevel = documentDestinationDir.findFile(sourceFiles[i].getName());
                    if(nextLevel==null)
                        nextLevel = documentDestinationDir.createDirectory(sourceFiles[i].getName());

                    copyDocDir(sourcePath + File.separator + sourceFiles[i].getName(), nextLevel, verifyCopy);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(debugMode){
                    String exceptionMessage = Log.getStackTraceString(e);
                    appendToFile(debugLogFile, "backupservice: copyDocDir exception: "+exceptionMessage+" \n");
                }
            }
        }
    }

    /**
     * Creates the destination file, or reuses the one of that name, and copies in 1024-byte
     * chunks. With verifyCopy, it deletes the source only after the copy's hash matches. The MIME
     * type comes from the text after the last dot, lowercased: "IMG_1.JPG" looks up "jpg". A name
     * without a dot uses the whole name.
     */
    private void moveDocFile(String sourcePath, String fileName, DocumentFile documentDestinationDir, boolean verifyCopy){
        String [] parts = fileName.split("\\.");
        String extension = parts[parts.length - 1];
        // A changed file is written over in place ("wt" truncates it; plain "w" does not on every
        // version); createFile would add "name (1).ext" beside it.
        DocumentFile createdFile = documentDestinationDir.findFile(fileName);
        if(createdFile==null)
            createdFile = documentDestinationDir.createFile(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()), fileName);

        // The streams are closed on every path; a failed read or write closes them here too.
        try (FileInputStream srcStream = new FileInputStream(sourcePath+fileName);
             OutputStream destStream = getContentResolver().openOutputStream(createdFile.getUri(), "wt")) {

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = srcStream.read(bytes)) != -1) {
                destStream.write(bytes, 0, read);
            }

            // Closed here, before verifying, so the destination holds every byte when it is read
            // back; the later close by try-with-resources then has no effect, as Closeable allows.
            srcStream.close();
            destStream.flush();
            destStream.close();

            // The copy is hashed by reading it back through the content resolver, so the check
            // covers what the provider actually stored.
            if(verifyCopy == true){
                File sourceFile = new File(sourcePath+fileName);
                String sourceChecksum = FileHasher.hash(sourceFile);
                String destinationChecksum = null;

                InputStream destinationInputStream = null;
                try {
                    destinationInputStream = getContentResolver().openInputStream(createdFile.getUri());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                destinationChecksum = FileHasher.hash(destinationInputStream);

                // Deletion needs the copy to exist and both hashes to be non-null and equal; any
                // other outcome keeps the source.
                if(createdFile.exists()){
                    if(sourceChecksum!=null && destinationChecksum!=null && sourceChecksum.equals(destinationChecksum)){
                        sourceFile.delete();
                    }
                }
            }
        }
        catch (Exception e){
            // Failures reach only the debug log; with debug off they pass silently, and the source
            // is kept because deletion comes last.
            if(debugMode){
                String exceptionMessage = Log.getStackTraceString(e);
                appendToFile(debugLogFile, "backupservice: moveDocFile exception: "+exceptionMessage+" \n");
            }
        }
    }

    /**
     * Copies one file between plain paths. Both path arguments must end in a separator because the
     * name is appended directly. The copy takes the source's modification time, and with
     * verifyCopy the source is deleted once both hashes match. Example: a 2,500-byte file is
     * normally copied in reads of 1024, 1024 and 452 bytes.
     */
    private void moveFile(String sourcePath, String fileName, String destinationPath, boolean verifyCopy){
        File destinationDir = new File(destinationPath);
        // mkdirs also builds missing parents, so this still succeeds where copyDir's single-level
        // mkdir did not.
        if(!destinationDir.exists())
            destinationDir.mkdirs();

        // The streams are closed on every path; a failed read or write closes them here too.
        try (FileInputStream srcStream = new FileInputStream(sourcePath+fileName);
             FileOutputStream destStream = new FileOutputStream(destinationPath+fileName)) {

            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = srcStream.read(bytes)) != -1) {
                destStream.write(bytes, 0, read);
            }

            // Closed before the timestamp and hash steps, so the copy is complete when it is read.
            srcStream.close();
            destStream.flush();
            destStream.close();

            File createdFile = new File(destinationPath+fileName);
            File sourceFile = new File(sourcePath+fileName);
            // The timestamp is copied before verification, while the source still exists.
            Long time = sourceFile.lastModified();
            createdFile.setLastModified(time);

            if(verifyCopy == true){
                String sourceChecksum = FileHasher.hash(sourceFile);
                String destinationChecksum = FileHasher.hash(createdFile);

                if(createdFile.exists() && sourceChecksum!=null && destinationChecksum!=null && sourceChecksum.equals(destinationChecksum)){
                    sourceFile.delete();
                }
            }
        }
        catch (Exception e){
            if(debugMode){
                String exceptionMessage = Log.getStackTraceString(e);
                appendToFile(debugLogFile, "backupservice: moveFile exception: "+exceptionMessage+" \n");
            }
        }
    }

    /**
     * Does the same comparison as copyDocDir but between plain folders. Every source and
     * destination entry is hashed by name; new or changed files go to moveFile, matching files are
     * deleted from source only with verifyCopy, and subfolders recurse into the same layout.
     */
    private void copyDir(String sourcePath, String destinationPath, boolean verifyCopy){
        File sourceDir = new File(sourcePath);
        File destinationDir = new File(destinationPath);

        // mkdir makes only the last level. If its parent is missing, it fails and the listing
        // below is null, so every source file counts as new.
        if(!destinationDir.exists())
            destinationDir.mkdir();

        File [] sourceFiles = sourceDir.listFiles();
        File [] destinationFiles = destinationDir.listFiles();
        HashMap<String, String> sourceHashes = new HashMap<String, String>();
        HashMap<String, String> destinationHashes = new HashMap<String, String>();


        // check for duplicates before copy
        if(sourceFiles!=null)
            for(int i=0;i<sourceFiles.length;i++){
                String checksum = FileHasher.hash(sourceFiles[i]);
                sourceHashes.put(sourceFiles[i].getName(), checksum);
            }
        if(destinationFiles!=null)
            for(int i=0;i<destinationFiles.length;i++){
                // Unlike copyDocDir, destination folders are hashed here rather than stored as
                // null.
                String checksum = FileHasher.hash(destinationFiles[i]);
                destinationHashes.put(destinationFiles[i].getName(), checksum);
            }

        for(int i=0;sourceFiles!=null && i<sourceFiles.length;i++){
            try {
                // duplicate entry was not found, move the file to destination
                if (destinationHashes.containsKey(sourceFiles[i].getName()) == false && !sourceFiles[i].isDirectory()) {
                    moveFile(sourceDir.getAbsolutePath() + File.separator, sourceFiles[i].getName(), destinationDir.getAbsolutePath() + File.separator, verifyCopy);
                }

                // duplicate entry found, but file was updated in source, move the file to destination
                else if (destinationHashes.containsKey(sourceFiles[i].getName()) == true && !sourceFiles[i].isDirectory() && !sourceHashes.get(sourceFiles[i].getName()).equals(destinationHashes.get(sourceFiles[i].getName()))) {
                    // Example: report.pdf exists on both sides with different hashes, so it is
                    // copied over; with equal hashes and verifyCopy true, the next branch deletes
                    // the source instead.
                    moveFile(sourceDir.getAbsolutePath() + File.separator, sourceFiles[i].getName(), destinationDir.getAbsolutePath() + File.separator, verifyCopy);
                }

                // duplicate entry was found in destination and is the same as source, remove file from source
                else if (!sourceFiles[i].isDirectory() && sourceHashes.get(sourceFiles[i].getName()) != null && destinationHashes.get(sourceFiles[i].getName()) != null && sourceHashes.get(sourceFiles[i].getName()).equals(destinationHashes.get(sourceFiles[i].getName())) && verifyCopy == true) {
                    sourceFiles[i].delete();
                }

                // source file is a directory, pick sublevels
                else if (sourceFiles[i].isDirectory()) {
                    // The recursive call joins the original path strings, not the absolute paths
                    // used for files.
                    copyDir(sourcePath + File.separator + sourceFiles[i].getName(), destinationPath + File.separator + sourceFiles[i].getName(), verifyCopy);
                }
            } catch (Exception e) {
                if(debugMode){
                    String exceptionMessage = Log.getStackTraceString(e);
                    appendToFile(debugLogFile, "backupservice: copyDir exception: "+exceptionMessage+" \n");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one backup over the colon-separated scan path preference, then records when it finished
     * and how long it took. With no scan path, it copies and records nothing. Example:
     * "/sdcard/DCIM:/sdcard/Music" backs up two folders into Backup2SD/DCIM and Backup2SD/Music
     * under the save path or the document root.
     */
    private void performBackup(){
        String scanPath = prefs.getString("scan path", null);
        String savePath = prefs.getString("save path", null);
        String transferPaths = prefs.getString("transfer paths key", null);

        Long startMillis = System.currentTimeMillis();

        DocumentFile backupDir = null;

        // The Backup2SD folder in the document tree is found or created once per run; in path mode
        // it stays null and is not used.
        if(documentRoot!=null){
            backupDir = documentRoot.findFile("Backup2SD");
            if(backupDir==null)
                backupDir = documentRoot.createDirectory("Backup2SD");
        }

        String [] scanPathArray = null;
        if(scanPath!=null){
            scanPathArray = scanPath.split(":");
            for(int i=0;i<scanPathArray.length;i++){

                String folderPath = scanPathArray[i];
                File currentDir = new File(folderPath);

                if(debugMode)
                    appendToFile(debugLogFile, "backupservice: backing up: "+folderPath+"\n");

                // files under transfer paths are removed from the source once copied
                boolean verifyCopy = false;
                if(transferPaths!=null && DirectoryAdapter.holdsPath(transferPaths, folderPath))
                    verifyCopy = true;
                // Destinations are named after the folder's last path element only, so two scan
                // folders with the same final name share one destination.
                if(documentRoot==null)
                    copyDir(folderPath, savePath+File.separator+"Backup2SD"+File.separator+currentDir.getName(), verifyCopy);
                else{
                    DocumentFile nextLevelDoc = backupDir.findFile(currentDir.getName());
                    if(nextLevelDoc==null)
                        nextLevelDoc = backupDir.createDirectory(currentDir.getName());

                    copyDocDir(folderPath, nextLevelDoc, verifyCopy);
                }
            }

            Calendar calendar = Calendar.getInstance();

            // The pattern gives month/day/year and a 12-hour clock with AM or PM and no leading
            // zero on the hour.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mma");
            formatter.setTimeZone(TimeZone.getDefault());
            String currentTime = formatter.format(calendar.getTime());

            prefsEditor.putString("last backup time", currentTime).commit();

            Long endMillis = System.currentTimeMillis();
            // Elapsed milliseconds for the whole run, cast to int, which holds runs of up to about
            // 24.8 days.
            int currentCompletionTime = (int)(endMillis - startMillis);
            prefsEditor.putInt("backup duration", currentCompletionTime).commit();

            if(debugMode) {
                appendToFile(debugLogFile, "backupservice: completed backup: "+ currentTime+"\n");
                appendToFile(debugLogFile, "backupservice: backup duration: "+currentCompletionTime+"\n");
            }
        }
    }

    /**
     * Puts the service in the foreground with an ongoing notification that the user cannot clear,
     * so the system keeps it running during a long copy. Tapping it opens MainActivity.
     */
    protected void showForegroundNotification() {
        notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification.Builder mNotifyBuilder = new Notification.Builder(getBaseContext());

        mNotifyBuilder.setAutoCancel(false);
        mNotifyBuilder.setTicker("Backup in progress");
        mNotifyBuilder.setContentTitle("Backup2SD");
        mNotifyBuilder.setContentText("Backup in progress");
        mNotifyBuilder.setSmallIcon(R.drawable.status_icon);
        mNotifyBuilder.setContentIntent(pendingIntent);
        mNotifyBuilder.setOngoing(true);

        mNotifyBuilder.build();
        notification = mNotifyBuilder.getNotification();

        // The flags are applied to the built notification itself, so it cannot be cleared and is
        // marked as a foreground service.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        notification.when = System.currentTimeMillis();

        // Id 1 names this notification; the foreground state ends when the service stops after the
        // intent is handled.
        this.startForeground(1, notification);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so a second start during a
     * backup waits in the queue.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // This is the same preference file that BootReceiver reads and updates.
        prefs = getSharedPreferences("backup2sd shared preferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        debugMode = prefs.getBoolean("debug mode", false);
        Log.d(TAG, "debug mode enabled: "+debugMode);
        // The debug folder sits at the root of external storage and is created only in debug mode.
        debugDir = new File(Environment.getExternalStorageDirectory().toString()+ File.separator +"Backup2SD Debug");
        if(debugMode && !debugDir.exists())
            debugDir.mkdir();

        // The header records the stored paths and tree URI that steer this run.
        if(debugMode && debugDir.exists()){
            Log.d(TAG, "create text file");
            debugLogFile = new File(debugDir, "debug log.txt");
            appendToFile(debugLogFile, "===== DEBUG LOG ====\n");
            appendToFile(debugLogFile, "backupservice: time: "+ Calendar.getInstance().getTime()+"\n");
            appendToFile(debugLogFile, "backupservice: save dirs: "+ prefs.getString("scan path", null)+"\n");
            appendToFile(debugLogFile, "backupservice: uri: "+ prefs.getString("tree uri key", null)+"\n");
            appendToFile(debugLogFile, "backupservice: sdcard: "+ prefs.getString("save path", null)+"\n");
            appendToFile(debugLogFile, "backupservice: manual path: "+ prefs.getString("maual path", null)+"\n");
            appendToFile(debugLogFile, "backupservice: base: "+ prefs.getString("base sd card path", null)+"\n");
        }

        showForegroundNotification();

        // Toasts and UI calls must run on the main thread, not on this worker thread, so they are
        // posted through a main-looper handler.
        Handler mainHandler = new Handler(getBaseContext().getMainLooper());
        mainHandler.post(new BackupStartRunnable(this));

        Runnable startToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Backing up...", Toast.LENGTH_LONG).show();
            }
        };
        mainHandler.post(startToast);

        // A stored tree URI switches performBackup to DocumentFile copies; without one, it writes
        // by path under the save path.
        String uriString = prefs.getString("tree uri key", null);
        if(uriString!=null){
            treeUri = Uri.parse(uriString);
            documentRoot = DocumentFile.fromTreeUri(getBaseContext(), treeUri);
        }


        Bundle bundle = intent.getExtras();
        // BootReceiver starts its catch-up run with this extra after it has already scheduled the
        // next alarm, so only the backup runs here. Any other intent, such as AlarmReceiver's,
        // which carries no extras, also re-arms the alarm.
        if(bundle!=null && bundle.getBoolean("is ontime backup") == true) {
            performBackup();
        }
        else {
            Long alarmScheduledTime = prefs.getLong("kickoff time", -1);
            performBackup();
            // The next alarm is one day after the previous scheduled time, not after now, so the
            // daily slot does not drift with backup duration.
            Long updatedAlarmTime = alarmScheduledTime + AlarmManager.INTERVAL_DAY;
            // Stored so BootReceiver can re-arm the same slot after a restart. Example: a 02:00
            // slot that runs until 02:40 is re-armed for 02:00 the next day.
            prefsEditor.putLong("kickoff time", updatedAlarmTime).commit();
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire in Doze; APIs 19 to 22
            // use setExact; below 19 no alarm is set here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent alarmIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
                // The request code and intent match each run, so the new alarm replaces any
                // earlier one with an equal PendingIntent instead of adding to it.
                PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updatedAlarmTime, pi);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent alarmIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, updatedAlarmTime, pi);
                }
            }
        }
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                // The app may be closed (alarm or boot run): then there is no screen to update.
                if(MainActivity.weakInstance.get()!=null)
                    MainActivity.weakInstance.get().updateUI();
                Toast.makeText(getApplicationContext(), "Backup completed", Toast.LENGTH_SHORT).show();
            }
        };
        mainHandler.post(finishRunnable);
        // Cleared on the worker thread right after posting, so the flag may be false before the
        // completion toast appears.
        ontimeBackupActive = false;
        if(debugMode)
            appendToFile(debugLogFile, "backupservice: service completed \n");
    }
}
