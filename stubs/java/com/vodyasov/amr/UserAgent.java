// Stand-in for the AudiostreamMetadataRetriever library's UserAgent (not served in this version): user agents to send.
package com.vodyasov.amr;

public enum UserAgent {

    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/12.0");

    final String value;

    UserAgent(String value) {
        this.value = value;
    }
}
