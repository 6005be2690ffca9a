// Stand-in for ExoPlayer 2's TrackSelectionArray (not served in this version): only appears in onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
