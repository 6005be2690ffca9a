// Stand-in for ExoPlayer 2's PlaybackParameters (not served in this version): only appears in a listener callback.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
