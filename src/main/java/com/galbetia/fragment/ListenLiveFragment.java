/*
 * Plays the live radio stream on one screen through the app-wide player from
 * AppConstant.CallPlayer, with an audio ad first when one is due. On creation it asks the server
 * for an ordered ad: success plays that ad, while failure falls back to ads passed in the fragment
 * arguments, played only inside their daily time windows. Either way it fetches the live link, and
 * the stream starts from that callback when no ad began, or from the ad's end event. Stream titles
 * are split into artist and song for a Last.fm lookup, and the stop button reports listening
 * seconds for a logged-in user.
 */
package com.galbetia.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.galbetia.R;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConfig;
import com.galbetia.constant.AppConstant;
import com.galbetia.pojo.AdUrlByOrder;
import com.galbetia.pojo.AdUrlPojo;
import com.galbetia.pojo.RadioLivePojo;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.StaticUtils;
import com.galbetia.util.TimerUtils;
import com.galbetia.util.TinyDB;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenLiveFragment extends Fragment implements View.OnClickListener {

    ArrayList<AdUrlPojo> adUrlPojoArrayList = new ArrayList<>();
    ArrayList<AdUrlByOrder> adUrlByOrderArrayList = new ArrayList<>();
    Context context;
    private SimpleExoPlayerView simpleExoPlayerView;
    public SimpleExoPlayer simpleExoPlayer;
    private ImageView btnStop;
    ArrayList<RadioLivePojo> radioLivePojoArrayList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this screen; the player listener leaves it true
     * exactly when the player was last told not to play.
     */
    public static boolean radioPaused;
    Dialog dialog;
    AdUrlByOrder adUrlByOrder;

    /**
     * radioIsAlreadyPlaying decides in setRadioView whether a new source is prepared. playAdLink
     * is passed as the ad source's flag. adUrlisContain tells the live-link callback that an ad
     * has already started, so the callback must not start the stream itself.
     */
    public boolean radioIsAlreadyPlaying;
    public boolean playAdLink;
    boolean adUrlisContain;

    UserPojo userPojo = null;
    TinyDB tinyDB;
    // The shared player outlives this screen, so only the current source's listeners stay on it.
    private MetadataOutput metadataOutput;
    private Player.EventListener playerListener;

    ImageView ivBack, ivTwitter, btnDonate;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // context is set from the activity before TinyDB is built and before setRadioView casts it
        // to AppCompatActivity.
        final View view = inflater.inflate(R.layout.fragment_listen_live, container, false);
        context = getActivity();
        tinyDB = new TinyDB(context);

        getUserData();

        initPlayAdAudioUrlByOrder(view);

        //INITIALIZE THE BUTTONS.
        initHeaderButtons(view);

        //INITIALIZE AND CLICK OF STOP BUTTON.
        initStopButton(view);

        return view;
    }

    /**
     * A user counts as logged in when TinyDB holds non-empty JSON under "UserData"; otherwise
     * userPojo stays null and no listen time is reported.
     */
    private void getUserData() {
        if (!tinyDB.getString("UserData").isEmpty()) {
            String userData = tinyDB.getString("UserData");
            userPojo = new Gson().fromJson(userData, UserPojo.class);
        }
    }

    /**
     * The ordered ad is fetched before anything plays. setRadioView then runs from the callback
     * with playAd true on success and false on error, so the error path depends on the "adUrlList"
     * argument.
     */
    private void initPlayAdAudioUrlByOrder(final View view) {
        RPC.requestAdAudioPlayByOrder(new APIResponseListener() {
            @Override
            public void onSuccess(Object response) {
                //BIND AUDIO AD LINK .
                adUrlByOrder = (AdUrlByOrder) response;
                setRadioView(view, true);
            }

            @Override
            public void onError(String errorMsg) {
                setRadioView(view, false);
            }
        });

    }

    public void initStopButton(View view) {

        btnStop = view.findViewById(R.id.btn_stop);

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A player this screen prepared is stopped directly; otherwise the shared player
                // is stopped and reset only while it is loading. The screen is popped in both
                // cases, and stays open if neither holds.
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.stop();
                    getFragmentManager().popBackStack();
                } else if (AppConstant.CallPlayer(getActivity()).isLoading()) {
                    AppConstant.CallPlayer(getContext()).stop(true);
                    getFragmentManager().popBackStack();
                }

                // Listening time is reported in seconds from TimerUtils whether or not the screen
                // was popped; the server's reply is ignored either way.
                if (userPojo != null) RPC.requestUpdateListenTime(
                        userPojo.getData().getId(),
                        String.valueOf(TimerUtils.getDurationSeconds()),
                        new APIResponseListener() {
                            @Override
                            public void onSuccess(Object response) {

                            }

                            @Override
                            public void onError(String errorMsg) {

                            }
                        });
            }
        });

    }

    private void initHeaderButtons(View view) {

        ivBack = view.findViewById(R.id.imgBack);
        ivTwitter = view.findViewById(R.id.ic_twitter);
        btnDonate = view.findViewById(R.id.btn_donate);

        ivBack.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
        btnDonate.setOnClickListener(this);

    }

    private void openLink(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * Builds a fresh progress dialog on each call, then picks one of three cases. If the shared
     * player is already loading, this screen only attaches the view and resumes playback, leaving
     * simpleExoPlayer and radioIsAlreadyPlaying as they were. Otherwise a first call takes the
     * shared player and marks nothing as playing. A later call resumes playback and marks it
     * playing, which skips the source set-up below.
     */
    private void setRadioView(View view, boolean playAd) {

        dialog = AppConstant.showProgressDialog((AppCompatActivity) context);

        simpleExoPlayerView = view.findViewById(R.id.player_view);

        if (AppConstant.CallPlayer(getActivity()).isLoading()) {
            Log.e("player ", "is loading yes");
            simpleExoPlayerView.setPlayer(AppConstant.CallPlayer(getActivity()));
            AppConstant.CallPlayer(getActivity()).setPlayWhenReady(true);
            AppConstant.CallPlayer(getActivity()).getPlaybackState();

        } else {

            Log.e("player ", "is loading No");

            if (simpleExoPlayer == null) {
                simpleExoPlayer = AppConstant.CallPlayer(getActivity());
                radioIsAlreadyPlaying = false;
            } else {
                AppConstant.CallPlayer(getActivity()).setPlayWhenReady(true);
                radioIsAlreadyPlaying = true;
            }
        }

        if (!radioIsAlreadyPlaying) {
            if (playAd) {
                // The list holds only the single ordered ad, whose audio link is appended to
                // AppConfig.APP_AUDIO_PATH. adUrlisContain is set before playing, so the live-link
                // callback leaves the stream to start when the ad ends.
                adUrlByOrderArrayList.clear();
                adUrlByOrderArrayList.add(adUrlByOrder);
                getLiveRadioUrl();
                adUrlisContain = true;
                playAudioLink(AppConfig.APP_AUDIO_PATH + adUrlByOrderArrayList.get(0).getData().getAudio_link(), playAdLink, false);
            } else {
                // The fallback reads an AdUrlPojo JSON string from the fragment argument
                // "adUrlList"; each of its entries carries an "HH:mm" start and end time.
                String adUrlList = getArguments().getString("adUrlList");
                AdUrlPojo adUrl = new Gson().fromJson(adUrlList, AdUrlPojo.class);
                adUrlPojoArrayList.clear();
                adUrlPojoArrayList.add(adUrl);
                getLiveRadioUrl();
                for (int i = 0; i < adUrlPojoArrayList.get(0).getData().size(); i++) {

                    String starttimes[] = adUrlPojoArrayList.get(0).getData().get(i).getStartTime().split(":");
                    String endtimes[] = adUrlPojoArrayList.get(0).getData().get(i).getEndTime().split(":");
                    // Start, end and now are all placed on today's date with their own hour and
                    // minute, and both comparisons are strict. For a window of 09:00 to 11:00 and
                    // a time of 10:15, that ad plays and the method returns, so later entries are
                    // not checked. If no entry matches, adUrlisContain is not set here and the
                    // live-link callback starts the stream.
                    Calendar starttime = Calendar.getInstance();
                    starttime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starttimes[0]));
                    starttime.set(Calendar.MINUTE, Integer.parseInt(starttimes[1]));

                    Calendar endtime = Calendar.getInstance();
                    endtime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endtimes[0]));
                    endtime.set(Calendar.MINUTE, Integer.parseInt(endtimes[1]));

                    Date dates = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    System.out.println(df.format(dates));
                    String currenttimes[] = df.format(dates).split(":");
                    Calendar currenttime = Calendar.getInstance();
                    currenttime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(currenttimes[0]));
                    currenttime.set(Calendar.MINUTE, Integer.parseInt(currenttimes[1]));
                    Date currentTime = currenttime.getTime();

                    if (currentTime.after(starttime.getTime()) && currentTime.before(endtime.getTime())) {
                        adUrlisContain = true;
                        playAudioLink(AppConfig.APP_AUDIO_PATH + adUrlPojoArrayList.get(0).getData().get(i).getAudioLink(), playAdLink, false);
                        return;
                    }

                }

            }


        }
    }

    /**
     * Shows the dialog while the live link is fetched and hides it on either reply. The result
     * replaces the list as its only element, which playRadioUrl later reads.
     */
    private void getLiveRadioUrl() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        RPC.requestLiveRadioUrl(new APIResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                radioLivePojoArrayList.clear();
                radioLivePojoArrayList.add((RadioLivePojo) response);
                // When an ad has started, the stream waits for the ad's end event in playAudioLink
                // instead of starting here.
                if (!adUrlisContain) {
                    playRadioUrl(playAdLink);
                }

            }

            @Override
            public void onError(String errorMsg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


            }
        });
    }

    /**
     * Prepares the shared player with one progressive source for audioLink and starts it.
     * playAdLink decides whether the end of this source moves on to the live stream, and isLiveUrl
     * decides whether reaching the ready state records play time. An ad gets the playAdLink field.
     * The live link gets true for both from playRadioUrl, so the stream's own end starts nothing
     * further.
     */
    private void playAudioLink(final String audioLink, final boolean playAdLink, final boolean isLiveUrl) {


        try {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "mediaPlayerSample"), bandwidthMeter);

            // This is the MediaSource representing the media to be played.
            MediaSource audioSource = new ExtractorMediaSource(Uri.parse(audioLink), dataSourceFactory, extractorsFactory, null, null);

            // Prepare the player with the source.
            if (simpleExoPlayer.isLoading()) {
                simpleExoPlayer.stop();
            }
            simpleExoPlayer.prepare(audioSource);

            setMetaData(Uri.parse(audioLink));

            // Handlers from the previous source are taken off before new ones are added, so a
            // switch from ad to live stream does not leave the ad's end handler attached to the
            // stream.
            removePlayerListeners();
            simpleExoPlayer.addMetadataOutput(metadataOutput = new MetadataOutput() {
                @Override
                public void onMetadata(Metadata metadata) {
                }
            });
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayerView.setPlayer(simpleExoPlayer);

            simpleExoPlayer.addListener(playerListener = new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Each track change restarts metadata reading for the same link.
                    setMetaData(Uri.parse(audioLink));
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // When an ad ends, continue with the live radio stream.
                    if (playbackState == Player.STATE_ENDED) {
                        // Only a source prepared with playAdLink false moves on. The live link is
                        // prepared with true, so its end does not start it again.
                        if (!(playAdLink)) {
                            playRadioUrl(playAdLink);
                        }
                    }

                    // Buffering with playWhenReady true, for example, leaves radioPaused false.
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        radioPaused = false;
                    } else {
                        radioPaused = !playWhenReady;
                    }

                    // For the live link, reaching the ready state while set to play stores the
                    // timer's current duration through setAdPlayingTime.
                    if (isLiveUrl) {
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            Log.d("==play", "start");
                            TimerUtils.setAdPlayingTime(TimerUtils.getDurationTime());
                        } else if (playbackState == Player.STATE_ENDED) {
                            Log.d("=====play", "end");
                        }
                    }


                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    // setRadioView leaves this flag alone when it finds the player loading, so
                    // clearing it here lets that later call prepare a source again instead of only
                    // resuming.
                    radioIsAlreadyPlaying = false;

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });

        } catch (Exception e) {
            // Any failure while building or preparing the source is only logged.
            e.printStackTrace();
        }

    }

    /**
     * Reuses the one manager instance from getInstance, giving it this URI and a new title
     * listener before starting it.
     */
    private void setMetaData(final Uri uri) {


        OnNewMetadataListener onNewMetadataListener = new OnNewMetadataListener() {
            @Override
            public void onNewStreamTitle(String title, final String streamTitle) {

                String cleanTitle = streamTitle;
                Log.d("title2", cleanTitle);

                // A web address is removed together with one following whitespace, and any
                // "StreamUrl=" marker is dropped. For example, "Artist - Song" followed by a space
                // and a web address becomes "Artist - Song " before the split below.
                if (streamTitle.contains("http")) {
                    cleanTitle = streamTitle.replaceAll("https?://\\S+\\s?", "");
                    Log.d("title", cleanTitle);
                    if (cleanTitle.contains("StreamUrl=")) {
                        cleanTitle = cleanTitle.replace("StreamUrl=", "");
                        Log.d("title1", cleanTitle);

                    }
                } else if (streamTitle.contains("StreamUrl=")) {
                    cleanTitle = streamTitle.replace("StreamUrl=", "");

                } else {
                    cleanTitle = streamTitle;
                }

                // Only titles with a hyphen are looked up, split at the first hyphen. "Artist -
                // Song" gives "Artist " and " Song", which AlbumArtParsing trims, and any later
                // hyphen stays in the song part.
                if (cleanTitle.contains("-")) {
                    String artistName = cleanTitle.substring(0, cleanTitle.indexOf('-'));
                    String songName = cleanTitle.substring(cleanTitle.indexOf('-') + 1);
                    AlbumArtParsing(artistName, songName);
                }
            }

            @Override
            public void onNewHeaders(String headerKey, List<String> headerValue1, List<String> headerValue2, List<String> headerValue3, List<String> headerValue4, List<String> headerValue5) {

            }
        };


        AudiostreamMetadataManager
                .getInstance()
                .setUri(uri)
                .setOnNewMetadataListener(onNewMetadataListener)
                .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER)
                .start();

    }

    /**
     * Looks up the track on the Last.fm track.getinfo API with the artist and title URL-encoded;
     * if encoding throws, the trimmed raw text is used.
     */
    private void AlbumArtParsing(String artist, String song) {
        String artistName = artist.trim();
        String musicTitle = song.trim();

        try {
            artistName = URLEncoder.encode(artistName, "UTF-8");
            musicTitle = URLEncoder.encode(musicTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String apiUrl = "http://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key=YOUR_LASTFM_API_KEY&artist=" + artistName + "&track=" + musicTitle + "&format=json";

        System.out.println("---apiUrl----" + apiUrl);
        Log.d("apiUrl", apiUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(apiUrl, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                System.out.println("----response album art 111----" + response);

                try {
                    JSONObject responseObj = new JSONObject(response);
                    // The album's third image entry is taken only when the "track" text contains
                    // "album". A missing key, or an image array shorter than three entries, throws
                    // a JSONException that is only logged. The image URL is printed, not stored.
                    String object = responseObj.getString("track");
                    JSONObject jsonObj = new JSONObject(object);

                    if (object.contains("album")) {
                        String albumJson = jsonObj.getString("album");
                        JSONObject jsonObjalbum = new JSONObject(albumJson);
                        JSONArray imageArray = jsonObjalbum.getJSONArray("image");
                        JSONObject jsonObjImages = imageArray.getJSONObject(2);
                        String imageUrl = jsonObjImages.getString("#text");
                        System.out.println("----response album art----" + imageUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

            }
        });
    }

    /**
     * Both flags are true, so the live stream records play time when ready and starts nothing when
     * it ends.
     */
    private void playRadioUrl(boolean playAd) {
        // Nothing to play when the live link did not come.
        if (!radioLivePojoArrayList.isEmpty()) playAudioLink(radioLivePojoArrayList.get(0).getData().getLiveLink(), true, true);

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The manager and the player are shared. This screen's metadata reader is stopped and its
        // listeners are removed before it goes, so the player does not keep calling into a
        // destroyed fragment.
        AudiostreamMetadataManager.getInstance().stop();
        removePlayerListeners();
        super.onDestroy();
    }

    /**
     * Both listeners are assigned in the same playAudioLink call, so a set metadataOutput stands
     * for both.
     */
    private void removePlayerListeners() {
        if (metadataOutput != null) {
            simpleExoPlayer.removeMetadataOutput(metadataOutput);
            simpleExoPlayer.removeListener(playerListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        // The Twitter and donate buttons pass StaticUtils.openLink the TinyDB key for their link.
        if (view == ivBack) {
            getActivity().onBackPressed();
        }
        if (view == ivTwitter) {
            StaticUtils.openLink(getActivity(), tinyDB, "twitter_link");
        }
        if (view == btnDonate) {
            StaticUtils.openLink(getActivity(), tinyDB, "donate_link");
        }
    }
}
