// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served in this version): MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
