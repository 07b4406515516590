/*
 * Plays one on-demand video with ExoPlayer under its title, format, date and summary, all taken
 * from the VodItemData passed as the "vodItemData" intent extra. Without that extra, the activity
 * passes the intent's data URI to ArticleActivity.mostraPagina and keeps the WebView it returns,
 * so no player is made. The player is built and prepared in onCreate and released in onDestroy.
 */
package com.welririo.ciaksocialtv;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

public class VodActivity extends AppCompatActivity {

    WebView webView;
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VodItemData vodItem = getIntent().getParcelableExtra("vodItemData");
        if (vodItem == null) {
            // link diretto: la pagina del video sul sito
            webView = ArticleActivity.mostraPagina(this, getIntent().getData());
            // Returning here skips setContentView and the player setup, so player stays null for
            // onDestroy.
            return;
        }

        setContentView(R.layout.activity_vod);
        setTitle(vodItem.titolo);
        ((TextView) findViewById(R.id.articleTitle)).setText(vodItem.titolo + " - " + vodItem.format);
        ((TextView) findViewById(R.id.data)).setText(vodItem.data);
        ((TextView) findViewById(R.id.riassunto)).setText(vodItem.riassunto);

        Handler mainHandler = new Handler();
        // One meter serves both the adaptive track selection and, cast to TransferListener, the
        // data source factory, so the transfers it observes feed the bandwidth estimate used to
        // pick video tracks.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(),
                new DefaultTrackSelector(mainHandler, new AdaptiveVideoTrackSelection.Factory(bandwidthMeter)),
                new DefaultLoadControl());
        ((SimpleExoPlayerView) findViewById(R.id.player)).setPlayer(player);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "Newsdesk"),
                (TransferListener<? super DataSource>) bandwidthMeter);
        // The media source loads the single file at vodItem.video and has no event listener, so
        // load errors raise no callback in this activity.
        player.prepare(new ExtractorMediaSource(Uri.parse(vodItem.video),
                dataSourceFactory, new DefaultExtractorsFactory(), mainHandler, null));
        // Playback starts as soon as enough is buffered, without the user pressing play.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // player is null when onCreate took the web page branch, so release is skipped then.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
