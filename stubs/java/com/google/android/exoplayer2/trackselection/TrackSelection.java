// Stand-in for ExoPlayer 2's TrackSelection (not served in this version): MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
