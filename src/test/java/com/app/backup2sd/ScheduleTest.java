package com.app.backup2sd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    static final long DAY = 86400000;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("backup2sd shared preferences", 0);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    File save;

    @Before
    public void setUp() throws Exception {
        File source = tmp.newFolder("Photos");
        new File(source, "a.txt").createNewFile();
        save = tmp.newFolder("sd");
        prefs.edit().putBoolean("remove_ads", true).putBoolean("shown app killer warning", true)
                .putString("scan path", source + ":").putString("save path", save.getPath()).commit();
        BackupService.ontimeBackupActive = false;
        MainActivity.weakInstance = new WeakReference<>(null);
    }

    ScheduledAlarm onlyAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(prefs.getLong("kickoff time", 0), alarm.getTriggerAtMs());
        return alarm;
    }

    Intent runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().get();
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(save, "Backup2SD/Photos/a.txt").exists());
        return intent;
    }

    // a time later today, then one already past (next day); then the alarm fires
    @Test
    public void chosenTimeSetsDailyAlarmThatBacksUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int hours : new int[]{1, -1}) {
            if (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(3000);
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, hours);
            time.set(Calendar.SECOND, 0);
            activity.findViewById(R.id.button).performClick();
            TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
            dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            String shown = String.format("%d:%02d%s", (time.get(Calendar.HOUR) + 11) % 12 + 1, time.get(Calendar.MINUTE), time.get(Calendar.AM_PM) == 0 ? "am" : "pm");
            assertEquals("Next: " + shown, ((TextView) activity.findViewById(R.id.next_backup_time)).getText().toString());
            assertEquals(shown, prefs.getString("scheduled time", null));
            if (hours < 0) time.add(Calendar.DATE, 1);
            long early = onlyAlarm().getTriggerAtMs() - time.getTimeInMillis();
            assertTrue(early >= 0 && early < 60000);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup Scheduled " + (hours < 0 ? 23 : 1) + " hours"));
        }
        long kickoff = prefs.getLong("kickoff time", 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackupService.ontimeBackupActive);
        assertFalse(runStartedService().hasExtra("is ontime backup"));
        assertEquals(kickoff + DAY, onlyAlarm().getTriggerAtMs());
        assertFalse(BackupService.ontimeBackupActive);
    }

    @Test
    public void cancelClearsSchedule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.scheduleAlarm(app, 3600000, MainActivity.editor);
        prefs.edit().putString("scheduled time", "7:05pm").commit();
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("Next: no backups scheduled", ((TextView) activity.findViewById(R.id.next_backup_time)).getText().toString());
        assertNull(prefs.getString("scheduled time", null));
        assertEquals(-1, prefs.getLong("kickoff time", 0));
    }

    void boot(long kickoff) {
        prefs.edit().putLong("kickoff time", kickoff).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // with the app closed: the missed slot moves to the next day and a catch-up backup runs
    @Test
    public void bootAfterMissedTimeArmsNextSlotAndCatchesUp() {
        long missed = System.currentTimeMillis() - 2 * DAY - 3600000;
        boot(missed);
        long next = onlyAlarm().getTriggerAtMs();
        assertEquals(missed + 3 * DAY, next, 1000);
        assertTrue(runStartedService().getBooleanExtra("is ontime backup", false));
        assertEquals(next, prefs.getLong("kickoff time", 0));
    }

    @Test
    public void bootRearmsFutureTimeAndIgnoresNone() {
        boot(-1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        long future = System.currentTimeMillis() + 3600000;
        boot(future);
        assertEquals(future, onlyAlarm().getTriggerAtMs(), 1000);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
