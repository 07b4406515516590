// Stand-in for the ExoPlayer r2.0 API, which no registry here serves: only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Decodes nothing: keeps the source it was prepared with and whether it plays. */
public class SimpleExoPlayer {
    private MediaSource mediaSource;
    private boolean playWhenReady;

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void release() {
        playWhenReady = false;
    }

    /** Not in the real API: what the player was prepared with. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }
}
