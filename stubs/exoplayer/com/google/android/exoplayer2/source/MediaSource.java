// Stand-in for the ExoPlayer r2.0 API, which no registry here serves: only the members the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** Not in the real API: the address of the media. */
    Uri getUri();
}
