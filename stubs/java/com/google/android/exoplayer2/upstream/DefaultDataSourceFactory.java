// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served in this version): MediaPlayer opens the Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
    }
}
