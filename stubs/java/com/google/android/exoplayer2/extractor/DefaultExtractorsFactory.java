// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served in this version): MediaPlayer does its own extracting.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
