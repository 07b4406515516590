package com.welririo.ciaksocialtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import newssite.NewsSiteServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: `mvn -q test -Dtest=Start [-Ddata=file.json]` serves the data file (the sample one
 * if none is named) from the news site's stand-in, points xmlrpc_url at it, opens MainActivity from the
 * launcher under Robolectric and prints what its screen shows once the feed has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        NewsSiteServer server = new NewsSiteServer(Paths.get(System.getProperty("data", "stubs/newssite/sample.json")), 0);
        try {
            System.out.println(schermo(avvia(server.url())));
        } finally {
            server.stop();
        }
    }

    /** Points xmlrpc_url at the given address and starts MainActivity as the launcher does; returns once the feed has loaded. */
    static MainActivity avvia(String url) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("xmlrpc_url", url).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        MainActivity activity = (MainActivity) costruisci(launcher.setClassName(app, info.name));
        attendi(activity);
        return activity;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    static Activity costruisci(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs the main looper until MainActivity's UpdatePage has finished. */
    static void attendi(MainActivity activity) {
        long fine = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (activity.swipeLayout.isRefreshing() && System.currentTimeMillis() < fine);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What MainActivity shows: the live player, then each row of the list as the list itself makes it. */
    static String schermo(MainActivity activity) {
        StringBuilder schermo = new StringBuilder();
        if (activity.liveContainer.getVisibility() == View.VISIBLE) {
            schermo.append("live: ").append(activity.player.getMediaSource().getUri()).append('\n');
        } else {
            schermo.append("live: nascosto\n");
        }
        ListView lista = (ListView) activity.findViewById(R.id.lista);
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View riga = adapter.getView(i, null, lista);
            if (((Item) adapter.getItem(i)).isSection()) {
                schermo.append("sezione: ").append(testo(riga, R.id.nome)).append('\n');
            } else if (((Item) adapter.getItem(i)).isUltimaOra()) {
                ViewPager pager = (ViewPager) riga.findViewById(R.id.pager);
                PagerAdapter pagine = pager.getAdapter();
                schermo.append("carosello: ").append(pagine.getCount()).append(" pagine\n");
                for (int j = 0; j < pagine.getCount(); j++) {
                    schermo.append("  ").append(post((View) pagine.instantiateItem(pager, j))).append('\n');
                }
            } else {
                schermo.append(post(riga)).append('\n');
            }
        }
        return schermo.toString();
    }

    private static String post(View riga) {
        ImageView play = (ImageView) riga.findViewById(R.id.play);
        String riassunto = testo(riga, R.id.riassunto);
        return (play != null && play.getDrawable() != null ? "video: " : "articolo: ") + testo(riga, R.id.articleTitle)
                + (riassunto.isEmpty() ? "" : " | " + riassunto) + " | " + testo(riga, R.id.data);
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }
}
