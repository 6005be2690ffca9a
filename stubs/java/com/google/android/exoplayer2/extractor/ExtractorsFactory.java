// Stand-in for ExoPlayer 2's ExtractorsFactory (not served in this version): marker type; MediaPlayer does its own extracting.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
