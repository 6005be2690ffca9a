// Stand-in for ExoPlayer 2's TrackGroupArray (not served in this version): only appears in onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
