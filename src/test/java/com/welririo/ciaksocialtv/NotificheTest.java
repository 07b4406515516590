/*
 * Tests the notifications and their scheduling: NotificaPost's check for new posts run by its
 * broadcast, NotificaGiornale's morning notification with its chosen ringtone, the two alarms set
 * at launch and after boot, and the main page tracking. Before each test the preferences point
 * xmlrpc_url at a new SitoDiProva and set last_post_check_seconds to 100 seconds ago, so posts
 * after that time count as new.
 */
package com.welririo.ciaksocialtv;

import static com.welririo.ciaksocialtv.SitoDiProva.articolo;
import static com.welririo.ciaksocialtv.SitoDiProva.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificheTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    NotificationManager notifiche = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    SitoDiProva sito;
    /**
     * Kept in seconds, like last_post_check_seconds; post times in the tests are set relative to
     * it.
     */
    long adesso = System.currentTimeMillis() / 1000;

    @Before
    public void avviaSito() throws Exception {
        sito = new SitoDiProva();
        // With the last check at adesso - 100, a post at adesso - 50 is new and one at adesso -
        // 500 is not.
        prefs.edit().putString("xmlrpc_url", sito.server.url()).putLong("last_post_check_seconds", adesso - 100).commit();
    }

    @After
    public void fermaSito() {
        sito.server.stop();
    }

    /** Sends the alarm's broadcast to NotificaPost and waits until its check has run. */
    private void controllaPost() {
        // Sends the same explicit broadcast that the 15-minute alarm sends.
        app.sendBroadcast(new Intent(app, NotificaPost.class));
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean fatto = new AtomicBoolean();
        // A task queued on AsyncTask's serial executor runs only after the tasks queued before it,
        // so fatto turns true once the check queued by the receiver has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fatto.set(true));
        // Idles the main looper while waiting, so results posted back to it can run; gives up
        // after 20 seconds.
        for (long fine = System.currentTimeMillis() + 20000; !fatto.get() && System.currentTimeMillis() < fine; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A last idle runs whatever the finished check posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent apre(Notification notifica) {
        // Reads the intent saved inside the notification's PendingIntent, which is the screen a
        // tap would open.
        return shadowOf(notifica.contentIntent).getSavedIntent();
    }

    @Test
    public void piuNovitaInUnaSolaNotificaPoiNessuna() throws Exception {
        // Primo and Secondo are breaking news newer than the last check. Vecchio is older than it.
        // Altro is new but in another category, so only two posts count.
        sito.scrivi("", articolo("ultima-ora", "Primo", adesso - 50, ""), video("ultima-ora", "Secondo", adesso - 10),
                articolo("ultima-ora", "Vecchio", adesso - 500, ""), articolo("cronaca", "Altro", adesso, ""));
        controllaPost();
        List<Notification> tutte = shadowOf(notifiche).getAllNotifications();
        assertEquals(1, tutte.size());
        // Several new posts collapse into one summary notification that opens MainActivity.
        assertEquals("2 novità su NewsPortal", tutte.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), apre(tutte.get(0)).getComponent().getClassName());
        // The check moves last_post_check_seconds up to at least now, so the run below finds
        // nothing new and posts nothing.
        assertTrue(prefs.getLong("last_post_check_seconds", 0) >= adesso);

        notifiche.cancelAll();
        controllaPost();
        assertEquals(0, shadowOf(notifiche).getAllNotifications().size());
    }

    @Test
    public void senzaServerIlControlloNonAvanza() {
        sito.server.stop();
        controllaPost();
        // With the server down the stored time stays unchanged, so those posts are still found on
        // the next run.
        assertEquals(adesso - 100, prefs.getLong("last_post_check_seconds", 0));
    }

    @Test
    public void unaNovitaAprePropriaPagina() throws Exception {
        File immagine = File.createTempFile("immagine", ".png");
        // A 40x20 image that the post uses as its picture.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", immagine);
        prefs.edit().putString("notifications_new_post_ringtone", "content://media/suoneria/1").commit();
        sito.scrivi("", articolo("ultima-ora", "Primo", adesso - 50, "file://" + immagine.getPath()));
        controllaPost();
        Notification notifica = shadowOf(notifiche).getAllNotifications().get(0);
        assertEquals("Primo", notifica.extras.getString(Notification.EXTRA_TEXT));
        Bitmap icona = ((Icon) notifica.extras.getParcelable(Notification.EXTRA_LARGE_ICON)).getBitmap();
        // The 40x20 picture becomes a square 20x20 large icon.
        assertEquals(20, icona.getWidth());
        assertEquals(20, icona.getHeight());
        // The new-post ringtone preference becomes the notification's sound.
        assertEquals(Uri.parse("content://media/suoneria/1"), notifica.sound);
        Intent articolo = apre(notifica);
        assertEquals(ArticleActivity.class.getName(), articolo.getComponent().getClassName());
        // The app's class loader is needed to unmarshal the parcelled item from the saved intent.
        articolo.setExtrasClassLoader(ArticleItemData.class.getClassLoader());
        assertEquals("primo", ((ArticleItemData) articolo.getParcelableExtra("articleItemData")).slug);

        // This post is dated after the check time just saved, so it is still new. Being a video,
        // it opens VodActivity with the video in the "vodItemData" extra.
        sito.scrivi("", video("ultima-ora", "Secondo", adesso + 1000));
        controllaPost();
        Intent vod = apre(shadowOf(notifiche).getAllNotifications().get(0));
        assertEquals(VodActivity.class.getName(), vod.getComponent().getClassName());
        vod.setExtrasClassLoader(VodItemData.class.getClassLoader());
        assertEquals("https://video.example/secondo.mp4", ((VodItemData) vod.getParcelableExtra("vodItemData")).video);
    }

    @Test
    public void laSuoneriaSceltaNelleImpostazioniSuonaColGiornale() throws Exception {
        MainActivity main = Start.avvia(sito.server.url());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent impostazioni = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, impostazioni).setup().get();
        // The settings list has exactly two entries, both ringtone pickers.
        assertEquals(2, settings.getListView().getCount());
        assertTrue(settings.findPreference("notifications_new_post_ringtone") instanceof RingtonePreference);
        assertTrue(settings.findPreference("notifications_newspaper_ringtone") instanceof RingtonePreference);

        // Position 1 is the newspaper ringtone. Tapping it starts the picker, whose result is fed
        // back below as a chosen ringtone.
        settings.getListView().performItemClick(null, 1, 1);
        Intent scelta = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/suoneria/7"));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, scelta);
        assertEquals("content://media/suoneria/7", prefs.getString("notifications_newspaper_ringtone", ""));

        // Sends the morning broadcast directly instead of waiting for the 7:00 alarm.
        app.sendBroadcast(new Intent(app, NotificaGiornale.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notifica = shadowOf(notifiche).getAllNotifications().get(0);
        assertEquals("Buongiorno da Newsdesk News", notifica.extras.getString(Notification.EXTRA_TITLE));
        // The ringtone chosen in the settings becomes the morning notification's sound.
        assertEquals(Uri.parse("content://media/suoneria/7"), notifica.sound);
        assertEquals(MainActivity.class.getName(), apre(notifica).getComponent().getClassName());
    }

    @Test
    public void lAvvioEIlRiavvioProgrammanoLeSveglie() throws Exception {
        // Launching the app must schedule both alarms and leave BootReceiver enabled, so it gets
        // the boot broadcast.
        Start.avvia(sito.server.url());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertSveglie();

        AlarmManager sveglie = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // Cancels every alarm, so the second check proves the boot broadcast scheduled them again.
        for (ScheduledAlarm sveglia : shadowOf(sveglie).getScheduledAlarms()) {
            sveglie.cancel(sveglia.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertSveglie();
    }

    private void assertSveglie() {
        List<ScheduledAlarm> sveglie = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm per receiver: the post check every 15 minutes, and the morning
        // notification daily at 7:00.
        assertEquals(2, sveglie.size());
        for (ScheduledAlarm sveglia : sveglie) {
            String ricevitore = shadowOf(sveglia.operation).getSavedIntent().getComponent().getClassName();
            if (ricevitore.equals(NotificaPost.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, sveglia.getIntervalMs());
            } else {
                assertEquals(NotificaGiornale.class.getName(), ricevitore);
                assertEquals(AlarmManager.INTERVAL_DAY, sveglia.getIntervalMs());
                Calendar quando = Calendar.getInstance();
                quando.setTimeInMillis(sveglia.getTriggerAtMs());
                assertEquals(7, quando.get(Calendar.HOUR_OF_DAY));
                assertEquals(0, quando.get(Calendar.MINUTE));
            }
        }
    }

    @Test
    public void laPaginaPrincipaleVieneTracciata() throws Exception {
        // Dry run keeps the tracker from sending hits anywhere.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        Start.avvia(sito.server.url());
        // "&cd" holds the screen name in Google Analytics hits; after launch the tracker must have
        // "Main Page" set.
        assertEquals("Main Page", ((WelririoApplication) app).getDefaultTracker().get("&cd"));
    }
}
