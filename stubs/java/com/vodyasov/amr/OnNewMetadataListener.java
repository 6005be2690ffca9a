// Stand-in for the AudiostreamMetadataRetriever library's OnNewMetadataListener (not served in this version).
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    void onNewStreamTitle(String title, String streamTitle);

    void onNewHeaders(String headerKey, List<String> headerValue1, List<String> headerValue2,
                      List<String> headerValue3, List<String> headerValue4, List<String> headerValue5);
}
