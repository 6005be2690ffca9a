// Stand-in for the AudiostreamMetadataRetriever library's AudiostreamMetadataManager (not served in this version):
// reads ICY (Shoutcast/Icecast) stream titles over HttpURLConnection on a background thread.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Reader reader;

    private AudiostreamMetadataManager() {
    }

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public synchronized void start() {
        stop();
        if (uri == null) {
            return;
        }
        reader = new Reader(uri, listener, userAgent);
        reader.start();
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.cancel();
            reader = null;
        }
    }

    private final class Reader extends Thread {

        private final Uri uri;
        private final OnNewMetadataListener listener;
        private final UserAgent userAgent;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Reader(Uri uri, OnNewMetadataListener listener, UserAgent userAgent) {
            this.uri = uri;
            this.listener = listener;
            this.userAgent = userAgent;
        }

        void cancel() {
            cancelled = true;
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(uri.toString()).openConnection();
                c.setRequestProperty("Icy-MetaData", "1");
                c.setRequestProperty("User-Agent", userAgent.value);
                connection = c;
                if (cancelled) {
                    return;
                }
                DataInputStream in = new DataInputStream(c.getInputStream());
                // Headers go out as onNewHeaders(icy-name, icy-genre, icy-br, icy-url, icy-description,
                // icy-metaint): the first value of icy-name (or "") and the value lists of the rest (empty if absent).
                Map<String, List<String>> headers = c.getHeaderFields();
                String name = first(headers, "icy-name");
                List<String> genre = values(headers, "icy-genre");
                List<String> bitrate = values(headers, "icy-br");
                List<String> url = values(headers, "icy-url");
                List<String> description = values(headers, "icy-description");
                List<String> metaIntValues = values(headers, "icy-metaint");
                post(() -> listener.onNewHeaders(name, genre, bitrate, url, description, metaIntValues));

                int metaInt = metaIntValues.isEmpty() ? 0 : Integer.parseInt(metaIntValues.get(0).trim());
                if (metaInt <= 0) {
                    return;
                }
                byte[] audio = new byte[metaInt];
                String lastTitle = null;
                while (!cancelled) {
                    in.readFully(audio);
                    int length = in.read() * 16;
                    if (length < 0) {
                        return;
                    }
                    byte[] block = new byte[length];
                    in.readFully(block);
                    String streamTitle = parseStreamTitle(new String(block, StandardCharsets.UTF_8));
                    if (streamTitle != null && !streamTitle.equals(lastTitle)) {
                        lastTitle = streamTitle;
                        // title is the station's icy-name ("" if none), streamTitle the StreamTitle value.
                        post(() -> listener.onNewStreamTitle(name, streamTitle));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The stream ended, failed, was stopped or is not http(s): nothing more to report.
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void post(Runnable call) {
            if (listener == null) {
                return;
            }
            mainHandler.post(() -> {
                if (!cancelled) {
                    call.run();
                }
            });
        }
    }

    /** The text between StreamTitle=' and the closing '; of a metadata block, or null. */
    private static String parseStreamTitle(String metadata) {
        String key = "StreamTitle='";
        int start = metadata.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = metadata.indexOf("';", start);
        if (end < 0) {
            end = metadata.lastIndexOf('\'');
        }
        return end < start ? null : metadata.substring(start, end);
    }

    private static List<String> values(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return new ArrayList<>(header.getValue());
            }
        }
        return new ArrayList<>();
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = values(headers, name);
        return values.isEmpty() ? "" : values.get(0);
    }
}
