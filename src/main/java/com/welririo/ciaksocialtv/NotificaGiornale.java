/*
 * Posts the morning newspaper notification when its broadcast arrives. It reads the user's chosen
 * ringtone from preferences, builds an auto-cancelling notification that opens MainActivity when
 * tapped, and shows it under a fixed id.
 */
package com.welririo.ciaksocialtv;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class NotificaGiornale extends BroadcastReceiver {

    public NotificaGiornale() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the sound URI stored under notifications_newspaper_ringtone; the builder below
        // parses it and plays it as the notification sound.
        String mySound = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("notifications_newspaper_ringtone", "");

        Intent resultIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every delivery reuses one PendingIntent
        // for MainActivity and refreshes it, instead of creating a new one each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_icon_100)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setContentTitle("Buongiorno da Newsdesk News")
                        .setContentText("Il Tuo Giornale è pronto, Leggilo Adesso")
                        .setAutoCancel(true)
                        .setSound(Uri.parse(mySound))
                        .setContentIntent(resultPendingIntent);

        // With a fixed id, each delivery replaces the previous newspaper notification rather than
        // adding another one.
        int mNotificationId = 1;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
