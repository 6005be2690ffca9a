// Stand-in for ExoPlayer 2's MetadataOutput (not served in this version): receives stream metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
