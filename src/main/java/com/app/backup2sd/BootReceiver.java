/*
 * Re-arms the daily backup alarm after a device restart, using the stored "kickoff time". With no
 * stored time, nothing happens. A time still ahead is scheduled for the remaining milliseconds; a
 * time already passed is moved forward a day at a time to the next slot, scheduled, and a backup
 * starts at once to make up for the missed one.
 */
package com.app.backup2sd;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.GregorianCalendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = context.getSharedPreferences("backup2sd shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Long scheduledTime= sharedPref.getLong("kickoff time", -1);
        if (scheduledTime!=-1){
            Long currentTime = new GregorianCalendar().getTimeInMillis();
            int millisFromNow = (int)(scheduledTime-currentTime);
            if(millisFromNow>=0) {
                Log.d("BootReceiver", "Backup2SD reboot tfn"+millisFromNow);
                MainActivity.scheduleAlarm(context, millisFromNow, editor);
            }
            else{
                // scheduled time was missed: move to the next daily slot and back up now
                while(scheduledTime<currentTime)
                    scheduledTime += AlarmManager.INTERVAL_DAY;
                // After the loop, 0 <= millisFromNow < INTERVAL_DAY. A slot missed by one hour gives
                // 23 hours.
                millisFromNow = (int)(scheduledTime-currentTime);
                MainActivity.scheduleAlarm(context, millisFromNow, editor);

                Intent onTimeIntent = new Intent(context, BackupService.class);
                // The flag tells BackupService to back up without rescheduling, since the alarm
                // was just set above.
                onTimeIntent.putExtra("is ontime backup", true);
                context.startService(onTimeIntent);
            }
        }
    }
}
