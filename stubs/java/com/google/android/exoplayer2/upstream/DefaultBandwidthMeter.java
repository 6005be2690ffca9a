// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served in this version): MediaPlayer measures nothing for us.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
