// Stand-in for ExoPlayer 2's MediaSource (not served in this version): the media the player plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** The address SimpleExoPlayer hands to android.media.MediaPlayer. */
    Uri getUri();
}
