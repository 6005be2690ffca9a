// Stand-in for ExoPlayer 2's BandwidthMeter (not served in this version): MediaPlayer measures nothing for us.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
