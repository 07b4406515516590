/*
 * Robolectric tests of how MainActivity opens content: tapping feed rows and carousel pages, site
 * links delivered as VIEW intents, and the drawer, back button and floating button. Each test
 * writes four posts to SitoDiProva and launches MainActivity through Start.avvia. It then takes
 * the intent MainActivity started and builds that activity, to check which page its WebView loads
 * or which video its player prepares.
 */
package com.welririo.ciaksocialtv;

import static com.welririo.ciaksocialtv.SitoDiProva.articolo;
import static com.welririo.ciaksocialtv.SitoDiProva.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApriContenutiTest {
    SitoDiProva sito;
    /**
     * iLinkDelSitoApronoVideoEArticoli replaces this with the activity built from a link, so
     * avviata then reads what that instance started.
     */
    MainActivity activity;
    ListView lista;

    @Before
    public void avvia() throws Exception {
        sito = new SitoDiProva();
        // These posts yield five rows: 0 the "Ultima ora" header, 1 the carousel with Secondo on
        // page 0 and Primo on page 1, 2 the "Cronaca" header, 3 Terzo and 4 Quarto.
        sito.scrivi("", articolo("ultima-ora", "Primo", 200, ""), video("ultima-ora", "Secondo", 300),
                articolo("cronaca", "Terzo", 100, ""), video("cronaca", "Quarto", 50));
        activity = Start.avvia(sito.server.url());
        lista = (ListView) activity.findViewById(R.id.lista);
    }

    @After
    public void fermaSito() {
        sito.server.stop();
    }

    /** Taps the list's row at the given position, as the ListView does, and returns the activity it started. */
    private Activity tocca(int posizione) throws ClassNotFoundException {
        // Builds a fresh row view and passes the position as both position and id, as the ListView
        // would when its row is tapped.
        lista.performItemClick(lista.getAdapter().getView(posizione, null, lista), posizione, posizione);
        return avviata();
    }

    /** Taps the carousel's page at the given position. */
    private Activity toccaPagina(int pagina) throws ClassNotFoundException {
        // Row 1 is the carousel. instantiateItem builds the page view that carries the click
        // listener.
        ViewPager pager = (ViewPager) lista.getAdapter().getView(1, null, lista).findViewById(R.id.pager);
        ((View) pager.getAdapter().instantiateItem(pager, pagina)).performClick();
        return avviata();
    }

    /** The activity that MainActivity started, or null. */
    private Activity avviata() throws ClassNotFoundException {
        // Each call consumes the recorded intent, so a second call returns the next started
        // activity or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the activity runs its creation, so its WebView or player is ready to inspect.
        return intent == null ? null : Start.costruisci(intent);
    }

    private String paginaDelSito(String slug) {
        // Resolves the slug the way ArticleActivity does, replacing the last segment of the
        // configured address.
        return sito.server.url().replace("xmlrpc.php", slug);
    }

    private static void assertMostra(String url, Activity pagina) {
        // Only ArticleActivity and VodActivity are expected here; any other activity would fail
        // the cast.
        WebView webView = pagina instanceof ArticleActivity ? ((ArticleActivity) pagina).webView : ((VodActivity) pagina).webView;
        // The last loaded URL is what was passed to loadUrl.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private static void assertRiproduce(String titolo, String video, Activity pagina) {
        VodActivity vod = (VodActivity) pagina;
        assertEquals(titolo, ((TextView) vod.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals(video, ((ExtractorMediaSource) vod.player.getMediaSource()).getUri().toString());
        // The video screen must start playing without a further tap.
        assertTrue(vod.player.getPlayWhenReady());
    }

    @Test
    public void unArticoloSiApreDallaListaEDalCarosello() throws Exception {
        // Position 0 is a section header, so tapping it starts nothing.
        assertNull(tocca(0));
        Activity articolo = tocca(3);
        // The whole item travels in the extra, not only its slug.
        assertEquals("Terzo", ((ArticleItemData) articolo.getIntent().getParcelableExtra("articleItemData")).titolo);
        assertMostra(paginaDelSito("terzo"), articolo);
        // Carousel page 1 holds Primo, so it opens that article's page.
        assertMostra(paginaDelSito("primo"), toccaPagina(1));
    }

    @Test
    public void unVideoSiApreDallaListaEDalCarosello() throws Exception {
        assertRiproduce("Quarto - TG", "https://video.example/quarto.mp4", tocca(4));
        // Carousel page 0 holds Secondo, so it plays that video.
        assertRiproduce("Secondo - TG", "https://video.example/secondo.mp4", toccaPagina(0));
    }

    @Test
    public void iLinkDelSitoApronoVideoEArticoli() throws Exception {
        Uri video = Uri.parse("https://www.newsdesk.example/cstv/il-video");
        Intent link = new Intent(Intent.ACTION_VIEW, video);
        // The manifest's filter routes site links to MainActivity.
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        // Building MainActivity with this link makes it start VodActivity at once, which shows the
        // link itself. The feed keeps loading behind it, as the check on Terzo below shows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link.setClass(activity, MainActivity.class)).setup();
        activity = controller.get();
        Activity vod = avviata();
        assertTrue(vod instanceof VodActivity);
        assertMostra(video.toString(), vod);
        Start.attendi(activity);
        assertTrue(Start.schermo(activity).contains("articolo: Terzo"));

        Uri articolo = Uri.parse("https://www.newsdesk.example/un-articolo");
        // Delivers a second link to the same running instance. A link outside that path opens
        // ArticleActivity on the link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, articolo).setClass(activity, MainActivity.class));
        Activity pagina = avviata();
        assertTrue(pagina instanceof ArticleActivity);
        assertMostra(articolo.toString(), pagina);
        Start.attendi(activity);
    }

    /** Runs the drawer's closing slide: the frames that a screen would draw, each with its computeScroll. */
    private static void chiudiAnimazione(DrawerLayout drawer) {
        // Fifty frames of 20 ms give the closing slide one second to finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void cassettoIndietroEPulsante() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        chiudiAnimazione(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only closes it, and the activity keeps
        // running.
        activity.onBackPressed();
        chiudiAnimazione(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> trovate = new ArrayList<>();
        // The floating button shows a message; exactly one view must carry its text.
        activity.getWindow().getDecorView().findViewsWithText(trovate, "Replace with your own action", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, trovate.size());
    }
}
