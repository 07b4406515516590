/*
 * Schedules two repeating alarms each time it receives a broadcast. One is a check of NotificaPost
 * about every 15 minutes; the other is a daily NotificaGiornale broadcast at 7:00.
 */
package com.welririo.ciaksocialtv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // controllo dei nuovi post ogni 15 minuti
        PendingIntent postIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificaPost.class), 0);
        // The inexact repeat lets the system batch wake-ups. The first one comes about 15 minutes
        // from now.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, postIntent);

        // giornale del mattino, ogni giorno alle 7:00
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If 7:00 today has already passed, the first alarm moves to tomorrow. At 9:30 it is set
        // for 7:00 the next day; at 6:00 it is set for 7:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent giornaleIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, NotificaGiornale.class), 0);
        // Uses a different request code and target class from the post alarm, so each keeps its
        // own PendingIntent.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, giornaleIntent);
    }
}
