// Stand-in for ExoPlayer 2's Metadata (not served in this version): only appears in MetadataOutput.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
