/*
 * Tests MainActivity's home screen against SitoDiProva: launching with no reachable server,
 * showing the feed and refreshing it from the menu, preparing the live player, and stopping the
 * player and carousel when the screen closes. Screens are compared as the text that Start.schermo
 * builds. Each test starts its own server and stops it afterwards.
 */
package com.welririo.ciaksocialtv;

import static com.welririo.ciaksocialtv.SitoDiProva.articolo;
import static com.welririo.ciaksocialtv.SitoDiProva.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    SitoDiProva sito;

    @Before
    public void avviaSito() throws Exception {
        sito = new SitoDiProva();
    }

    @After
    public void fermaSito() {
        sito.server.stop();
    }

    @Test
    public void siAvviaDalLauncherAncheSenzaServer() throws Exception {
        // The server is stopped before launch, but avvia still points xmlrpc_url at its address,
        // so loading the feed fails.
        sito.server.stop();
        MainActivity activity = Start.avvia(sito.server.url());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_update));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertNotNull(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // After a failed load only the hidden live line is printed, with no rows, while the menus
        // and drawer are still set up.
        assertEquals("live: nascosto\n", Start.schermo(activity));
        // The refresh indicator must turn off even on failure, or Start.attendi would wait its
        // full 20 seconds.
        assertFalse(activity.swipeLayout.isRefreshing());
    }

    @Test
    public void mostraIlFeedDelServerEAggiorna() throws Exception {
        // Breaking-news posts go into the carousel under their header; the others become ordinary
        // rows under theirs.
        sito.scrivi("", articolo("ultima-ora", "Primo", 200, ""), video("ultima-ora", "Secondo", 300),
                articolo("cronaca", "Terzo", 100, ""), video("cronaca", "Quarto", 50));
        MainActivity activity = Start.avvia(sito.server.url());
        // Carousel pages print no summary. Rows with a play icon print as video, and the rest as
        // articles.
        assertEquals("live: nascosto\n"
                + "sezione: Ultima ora\n"
                + "carosello: 2 pagine\n"
                + "  video: Secondo - TG | 11/12/2026\n"
                + "  articolo: Primo | 11/12/2026\n"
                + "sezione: Cronaca\n"
                + "articolo: Terzo | riassunto Terzo | 11/12/2026\n"
                + "video: Quarto - TG | riassunto Quarto | 11/12/2026\n", Start.schermo(activity));

        // The new feed replaces the old one: the carousel row disappears, while both headers
        // remain.
        sito.scrivi("", articolo("cronaca", "Quinto", 400, ""));
        // The update menu item starts a reload, and attendi waits until the refresh indicator
        // turns off.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        Start.attendi(activity);
        assertEquals("live: nascosto\n"
                + "sezione: Ultima ora\n"
                + "sezione: Cronaca\n"
                + "articolo: Quinto | riassunto Quinto | 11/12/2026\n", Start.schermo(activity));
    }

    @Test
    public void laDirettaPreparaIlPlayer() throws Exception {
        // Only a live address, with no posts.
        sito.scrivi("https://live.example/diretta.m3u8");
        MainActivity activity = Start.avvia(sito.server.url());
        assertEquals(View.VISIBLE, activity.liveContainer.getVisibility());
        // The live address is prepared as an HLS source.
        assertEquals("https://live.example/diretta.m3u8", ((HlsMediaSource) activity.player.getMediaSource()).getUri().toString());

        // The first player is kept to check what a refresh does with it.
        SimpleExoPlayer primo = activity.player;
        primo.setPlayWhenReady(true);
        shadowOf(activity).clickMenuItem(R.id.action_update);
        Start.attendi(activity);
        // A refresh stops the old player and creates a new one.
        assertFalse(primo.getPlayWhenReady());
        assertNotSame(primo, activity.player);
    }

    @Test
    public void chiudendoLaSchermataSiFermanoDirettaECarosello() throws Exception {
        sito.scrivi("https://live.example/diretta.m3u8", articolo("ultima-ora", "Primo", 200, ""), video("ultima-ora", "Secondo", 300));
        // The activity is built directly here rather than through the launcher, so xmlrpc_url is
        // set by hand as avvia would set it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("xmlrpc_url", sito.server.url()).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Start.attendi(activity);
        activity.player.setPlayWhenReady(true);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The carousel must have been laid out with a real height.
        assertTrue(pager.getHeight() > 0);
        // Three seconds later the carousel has moved from page 0 to page 1 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        controller.pause().stop().destroy();
        // Closing the screen pauses the live player.
        assertFalse(activity.player.getPlayWhenReady());
        // The first idle lets any step already pending run. The page must then stay the same for
        // three more seconds, so the carousel has stopped advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int pagina = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(pagina, pager.getCurrentItem());
    }
}
