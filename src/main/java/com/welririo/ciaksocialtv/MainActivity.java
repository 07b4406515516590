/*
 * Hosts the home screen: a swipe-to-refresh list of sections and posts fetched over XML-RPC, a
 * navigation drawer, and a live HLS player that appears when a stream is on. Creating the activity
 * or receiving a new intent runs parseIntent, which forwards a deep-link URI to the video or
 * article screen and then starts an UpdatePage task. The swipe gesture and the update menu item
 * start the same task. UpdatePage clears the shared adapter, calls cs.getLive and cs.getHome on a
 * background thread, and hands each built Item back one at a time, so rows appear in server order.
 * A live URL instead builds an ExoPlayer instance kept in this activity's fields and released in
 * onDestroy or when the next live update replaces it.
 */
package com.welririo.ciaksocialtv;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.Tracker;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for drawer menu selections, list row taps and swipe refreshes,
 * so all three arrive at methods of this activity.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    private ListView lstLista;
    /**
     * Read and written only on the UI thread: onPreExecute clears it and onProgressUpdate appends
     * to it during each UpdatePage run.
     */
    private PostsListViewAdapter mAdapter;
    SwipeRefreshLayout swipeLayout;
    private Tracker mTracker;

    /**
     * Made visible by onProgressUpdate when cs.getLive returns a non-empty URL; nothing in this
     * class hides it again.
     */
    View liveContainer;
    SimpleExoPlayerView playerView;
    /**
     * These player-building fields are rebuilt from scratch on every live update rather than
     * reused across refreshes.
     */
    Handler mainHandler;
    Handler seekHandler;
    TrackSelection.Factory videoTrackSelectionFactory;
    TrackSelector trackSelector;
    LoadControl loadControl;
    /**
     * Holds at most one live player: any earlier instance is released before a new one is stored,
     * and the last one is released in onDestroy.
     */
    SimpleExoPlayer player;
    BandwidthMeter bandwidthMeter;
    DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    MediaSource videoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        liveContainer = findViewById(R.id.liveContainer);
        playerView = (SimpleExoPlayerView) findViewById(R.id.livePlayer);

        WelririoApplication.checkBootReceiver(MainActivity.this);

        Intent notintent = new Intent("com.welririo.ciaksocialtv.BootReceiver");
        sendBroadcast(notintent);

        // Obtain the shared Tracker instance.
        WelririoApplication application = (WelririoApplication) getApplication();
        // Kept so onResume can report a page view on every return to this screen.
        mTracker = application.getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer indicator to the drawer; syncState aligns the
        // indicator with the drawer's current state and must run after the toggle is registered as
        // the drawer listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        lstLista = (ListView) findViewById(R.id.lista);
        mAdapter = new PostsListViewAdapter(this);
        lstLista.setAdapter(mAdapter);
        // Taps on rows are routed to onItemClick, which reads the tapped Item from the adapter.
        lstLista.setOnItemClickListener(this);

        // Pulling down on this layout calls onRefresh; UpdatePage also drives its spinner
        // directly.
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.contenitore);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorAccent);

        // Runs last so the adapter and swipe layout that UpdatePage uses already exist.
        parseIntent();
    }

    /**
     * With a data URI, the first path segment picks the target screen and the whole URI is passed
     * along for that screen to resolve. Example: a path of /cstv/some-slug has first segment cstv
     * and opens VodActivity; /news/some-slug opens ArticleActivity.
     */
    void parseIntent(){
        if(getIntent().getData()!=null){

            Uri data = getIntent().getData();

            Intent intent;

            final List<String> segments = data.getPathSegments();
            // Any first segment other than cstv, whatever its value, is treated as an article
            // link.
            if(segments.get(0).equals("cstv")) {
                // video
                intent = new Intent(MainActivity.this, VodActivity.class);
            }else{
                // articolo
                intent = new Intent(MainActivity.this, ArticleActivity.class);
            }
            intent.setData(data);
            startActivity(intent);
        }
        // Runs with or without a URI, so the home list is reloaded in the background even while
        // the forwarded screen is on top.
        new UpdatePage().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent first because parseIntent reads getIntent(); without this it
        // would reprocess the URI that originally launched the activity.
        setIntent(intent);
        parseIntent();
    }

    @Override
    protected void onResume() {
        // Called on every resume, so returning from a detail or settings screen counts as another
        // page view.
        WelririoApplication.trackPage("Main Page", mTracker);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player exists only once a live URL has been received; releasing it frees its
        // decoders and network connections.
        if(player!=null){
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Section header rows ignore taps; only video and article rows open a detail screen.
        Item item = (Item)parent.getItemAtPosition(position);
        if(!item.isSection()) {
            Intent intent = null;

            // The tapped object itself is placed in the intent extra, so VodItemData and
            // ArticleItemData must be Serializable or Parcelable for putExtra to accept them.
            if(parent.getItemAtPosition(position) instanceof VodItemData) {
                VodItemData vodItem = (VodItemData) parent.getItemAtPosition(position);
                intent = new Intent(MainActivity.this, VodActivity.class);
                intent.putExtra("vodItemData", vodItem);
            }else if(parent.getItemAtPosition(position) instanceof ArticleItemData){
                ArticleItemData articleItem = (ArticleItemData) parent.getItemAtPosition(position);
                intent = new Intent(MainActivity.this, ArticleActivity.class);
                intent.putExtra("articleItemData", articleItem);
            }

            // Any other non-section row type leaves intent null, so the tap does nothing.
            if(intent!=null) {
                startActivity(intent);
            }
        }
    }
    @Override
    public void onRefresh() {
        // Rebuilds the whole list; onPreExecute clears the adapter before any new row arrives.
        new UpdatePage().execute();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_update:
                // Starts the same reload as a swipe; the spinner still shows because onPreExecute
                // turns it on.
                new UpdatePage().execute();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every drawer entry only closes the drawer; returning true marks the entry as the
        // selected one.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the home feed off the UI thread and streams each row back through publishProgress,
     * so adapter and player changes all happen in onProgressUpdate on the UI thread.
     */
    private class UpdatePage extends AsyncTask<Void,Item,Void> {

        @Override
        protected void onPreExecute() {
            // Clearing here means the list is empty until the first row arrives and stays partly
            // filled if the fetch stops midway.
            mAdapter.clear();
            swipeLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            XMLRPCClient rpcclient;
            try {
                // The endpoint comes from the xmlrpc_url preference, falling back to a built-in
                // default; an unparsable value goes straight to the MalformedURLException handler
                // and no rows are added.
                rpcclient = new XMLRPCClient(new URL(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("xmlrpc_url", "https://www.newsdesk.example/xmlrpc.php")));

                // cs.getLive returns the stream URL as text; an empty string means no live
                // broadcast, and then no live item is published.
                String live = (String) rpcclient.call("cs.getLive");
                if(live.length()>0){
                    Item item = new LiveItemData();
                    ((LiveItemData) item).url = live;
                    publishProgress(item);
                }

                // cs.getHome returns JSON text: an array of sections, each with nome, slug,
                // immagine and a posts array.
                String json_string = (String) rpcclient.call("cs.getHome");

                try{
                    JSONArray jArray = new JSONArray(json_string);
                    int len = jArray.length();
                    JSONObject list;

                    // Cancellation is checked before each section and each post, so a cancelled
                    // task stops at the next element without running onPostExecute.
                    for(int i=0; i<len; i++) {

                        if(isCancelled()){
                            return null;
                        }

                        list = jArray.getJSONObject(i);

                        // The ultima-ora section is shown as its header followed by one
                        // UltimaOraItemData that wraps all of its posts, while every other section
                        // gets one list row per post.
                        if(list.getString("slug").equals("ultima-ora")){

                            // titolo della sezione

                            Item item = new SeparatoreItemData();
                            ((SeparatoreItemData) item).nome = list.getString("nome");
                            ((SeparatoreItemData) item).slug = list.getString("slug");
                            ((SeparatoreItemData) item).immagine = list.getString("immagine");

                            publishProgress(item);

                            ArrayList<Item> ultimaora = new ArrayList<Item>();

                            JSONArray posts = list.getJSONArray("posts");
                            JSONObject post;
                            int lenT = posts.length();

                            for (int j = 0; j < lenT; j++) {
                                if(isCancelled()){
                                    return null;
                                }

                                post = posts.getJSONObject(j);
                                Item itemT = null;
                                // The tipo field selects the row type: post builds an
                                // ArticleItemData and cs_tv builds a VodItemData.
                                switch (post.getString("tipo")){
                                    case "post":
                                        itemT = new ArticleItemData();
                                        ((ArticleItemData) itemT).titolo = post.getString("titolo");
                                        ((ArticleItemData) itemT).immagine = post.getString("immagine");
                                        ((ArticleItemData) itemT).riassunto = post.getString("riassunto");
                                        ((ArticleItemData) itemT).categoria = post.getString("categoria");
                                        ((ArticleItemData) itemT).citta = post.getString("citta");
                                        ((ArticleItemData) itemT).rubrica = post.getString("rubrica");
                                        ((ArticleItemData) itemT).data = post.getString("data");
                                        ((ArticleItemData) itemT).slug = post.getString("slug");
                                        ((ArticleItemData) itemT).autore = post.getString("autore");
                                        ((ArticleItemData) itemT).fotoAutore = post.getString("fotoAutore");
                                        break;
                                    case "cs_tv":
                                        // Video rows also carry format, canale, video and an
                                        // integer spot_richiesti; getInt throws JSONException if
                                        // that key is missing or not numeric, which ends parsing.
                                        itemT = new VodItemData();
                                        ((VodItemData) itemT).titolo = post.getString("titolo");
                                        ((VodItemData) itemT).immagine = post.getString("immagine");
                                        ((VodItemData) itemT).riassunto = post.getString("riassunto");
                                        ((VodItemData) itemT).format = post.getString("format");
                                        ((VodItemData) itemT).canale = post.getString("canale");
                                        ((VodItemData) itemT).data = post.getString("data");
                                        ((VodItemData) itemT).spot_richiesti = post.getInt("spot_richiesti");
                                        ((VodItemData) itemT).video = post.getString("video");
                                        ((VodItemData) itemT).slug = post.getString("slug");
                                        break;
                                }
                                ultimaora.add(itemT);
                            }

                            // The grouped row is published only when the section has at least one
                            // post, so an empty ultima-ora section shows just its header.
                            if(ultimaora.size()>0){
                                publishProgress(new UltimaOraItemData(ultimaora));
                            }

                        }else {

                            // titolo della sezione

                            Item item = new SeparatoreItemData();
                            ((SeparatoreItemData) item).nome = list.getString("nome");
                            ((SeparatoreItemData) item).slug = list.getString("slug");
                            ((SeparatoreItemData) item).immagine = list.getString("immagine");

                            // Each section header is published before its posts, which keeps posts
                            // below their header in the list.
                            publishProgress(item);

                            JSONArray posts = list.getJSONArray("posts");
                            JSONObject post;
                            int lenT = posts.length();

                            for (int j = 0; j < lenT; j++) {
                                if(isCancelled()){
                                    return null;
                                }

                                post = posts.getJSONObject(j);
                                Item itemT = null;
                                // Same mapping as the ultima-ora branch, but each post becomes its
                                // own list row.
                                switch (post.getString("tipo")){
                                    case "post":
                                        itemT = new ArticleItemData();
                                        ((ArticleItemData) itemT).titolo = post.getString("titolo");
                                        ((ArticleItemData) itemT).immagine = post.getString("immagine");
                                        ((ArticleItemData) itemT).riassunto = post.getString("riassunto");
                                        ((ArticleItemData) itemT).categoria = post.getString("categoria");
                                        ((ArticleItemData) itemT).citta = post.getString("citta");
                                        ((ArticleItemData) itemT).rubrica = post.getString("rubrica");
                                        ((ArticleItemData) itemT).data = post.getString("data");
                                        ((ArticleItemData) itemT).slug = post.getString("slug");
                                        ((ArticleItemData) itemT).autore = post.getString("autore");
                                        ((ArticleItemData) itemT).fotoAutore = post.getString("fotoAutore");
                                        break;
                                    case "cs_tv":
                                        itemT = new VodItemData();
                                        ((VodItemData) itemT).titolo = post.getString("titolo");
                                        ((VodItemData) itemT).immagine = post.getString("immagine");
                                        ((VodItemData) itemT).riassunto = post.getString("riassunto");
                                        ((VodItemData) itemT).format = post.getString("format");
                                        ((VodItemData) itemT).canale = post.getString("canale");
                                        ((VodItemData) itemT).data = post.getString("data");
                                        ((VodItemData) itemT).spot_richiesti = post.getInt("spot_richiesti");
                                        ((VodItemData) itemT).video = post.getString("video");
                                        ((VodItemData) itemT).slug = post.getString("slug");
                                        break;
                                }
                                // A tipo other than post or cs_tv leaves itemT null, and that post
                                // adds no row.
                                if(itemT!=null) {
                                    publishProgress(itemT);
                                }
                            }
                        }
                    }
                }catch (JSONException e) {
                    // A missing key or wrong type anywhere stops parsing here; rows already
                    // published stay in the list.
                    e.printStackTrace();
                }
            } catch (XMLRPCServerException ex) {
                // Server faults, transport errors and a bad URL are only logged; doInBackground
                // then returns normally, so onPostExecute still stops the spinner.
                ex.printStackTrace();
            } catch (XMLRPCException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Item... item) {
            // Each publishProgress call passes exactly one item, so only item[0] is read.
            if(item[0] instanceof LiveItemData){
                liveContainer.setVisibility(View.VISIBLE);
                // A new handler, bandwidth meter, adaptive track selector and load control are
                // built on every live update.
                mainHandler = new Handler();
                seekHandler = new Handler();
                bandwidthMeter = new DefaultBandwidthMeter();

                videoTrackSelectionFactory =
                        new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);

                trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);

                loadControl = new DefaultLoadControl();

                // Releases the player from an earlier refresh before replacing it, so repeated
                // refreshes never keep two players alive.
                if(player!=null){
                    player.release();
                }
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector, loadControl);

                // Attaching the player to the view is what lets the view render its video and show
                // playback controls.
                playerView.setPlayer(player);

                bandwidthMeter = new DefaultBandwidthMeter();
                // Produces DataSource instances through which media data is loaded.
                dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "Newsdesk"),
                        (TransferListener<? super DataSource>) bandwidthMeter);
                extractorsFactory = new DefaultExtractorsFactory();
                // This is the MediaSource representing the media to be played.
                videoSource = new HlsMediaSource(Uri.parse(((LiveItemData) item[0]).url),
                        dataSourceFactory, mainHandler, null);

                // prepare starts loading the HLS playlist and its segments from the URL returned
                // by cs.getLive.
                player.prepare(videoSource);
            }else {
                // Every other row is appended in the order it was published, which follows the
                // server's order.
                mAdapter.add(item[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, including after a caught
            // failure; a cancelled task skips it.
            swipeLayout.setRefreshing(false);
        }
    }
}
