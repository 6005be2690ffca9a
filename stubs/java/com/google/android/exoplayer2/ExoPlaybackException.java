// Stand-in for ExoPlayer 2's ExoPlaybackException (not served in this version): an error reported by the player.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
