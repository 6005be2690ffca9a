// Stand-in for ExoPlayer 2's DataSource (not served in this version): MediaPlayer opens the Uri itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
