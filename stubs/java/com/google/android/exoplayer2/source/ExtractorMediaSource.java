// Stand-in for ExoPlayer 2's ExtractorMediaSource (not served in this version): holds the Uri to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
