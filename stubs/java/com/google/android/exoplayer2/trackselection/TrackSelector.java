// Stand-in for ExoPlayer 2's TrackSelector (not served in this version): MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
