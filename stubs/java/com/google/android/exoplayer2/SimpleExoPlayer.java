// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served in this version): plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource source;
    private boolean playWhenReady;
    private boolean loading;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        mediaPlayer.setOnPreparedListener(mp -> {
            if (source == null) {
                return;
            }
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
            for (Player.EventListener listener : listeners) {
                // Listeners get empty track arrays here, unlike ExoPlayer, which reports the
                // media's actual track groups and selections.
                listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            setLoading(false);
            setState(STATE_ENDED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error what=" + what + " extra=" + extra);
            return true;
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public int getPlaybackState() {
        return state;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** MediaPlayer reports no stream metadata, so an output is never called. */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void removeMetadataOutput(MetadataOutput output) {
    }

    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        mediaPlayer.reset();
        // Loading stays true from here until the media completes, fails or is stopped, unlike
        // ExoPlayer, whose loading flag drops once the source has buffered enough.
        setLoading(true);
        setState(STATE_BUFFERING);
        Uri uri = mediaSource.getUri();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // Reported later on the main thread, as MediaPlayer errors are, so listeners added right after
            // prepare() hear about it too.
            String message = "Cannot open " + uri + ": " + e.getMessage();
            mainHandler.post(() -> {
                if (source == mediaSource) {
                    fail(message);
                }
            });
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public void stop() {
        stop(false);
    }

    /** Both forms stop playback and forget the source; the next prepare() starts afresh. */
    public void stop(boolean reset) {
        source = null;
        mediaPlayer.reset();
        setLoading(false);
        setState(STATE_IDLE);
    }

    private void fail(String message) {
        source = null;
        mediaPlayer.reset();
        setLoading(false);
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        // Values are taken once, so every listener hears the same change even if one of them
        // changes the player again.
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
