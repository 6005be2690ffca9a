/*
 * Collects relative server endpoint names, share links and app-wide mutable flags, plus two
 * helpers used by screens: one builds a transparent progress dialog, the other hands out one
 * SimpleExoPlayer shared across the app. The player is created on the first CallPlayer call and
 * kept in a static field. Every later call, from any screen, returns that same instance with
 * whatever source and listeners it already has.
 */
package com.galbetia.constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.galbetia.R;
import com.galbetia.util.TimerUtils;

public class AppConstant {

    public static final String APP_HOST_USER = "get_host.php";
    public static final String APP_LIVE_RADIO_URL = "radio_channel.php";
    public static final String APP_RADIO_SCHEDULE = "radio_schedule.php";

    /**
     * Names ending in '?' expect the caller to append query parameters; the one ending in 'page='
     * expects just the page number.
     */
    public static final String APP_UPDATE_LOGIN_DETAIL = "get_user_detail.php?";
    public static final String APP_USER_BLOCK = "check_block.php?";
    public static final String APP_MAKE_USERBLOCK = "block_user.php?";
    public static final String APP_UPDATE_QUICKBLOX_ID = "update_quickblox_id.php?";
    public static final String APP_UPDATE_LISTEN_TIME = "update_listen_time.php?";
    public static final String APP_DELETE_MESSAGE = "delete_message.php?";
    public static final String APP_UPDATE_HOST_STATUS = "update_online_status.php?";
    public static final String APP_PODCASTLIST = "get_podcast.php?";
    public static final String APP_LOGIN = "login.php?";
    public static final String APP_UPDATE_SHARE_COUNT = "update_share_count.php?";
    public static final String APP_SOCIAL_LOGIN = "social_login.php?";
    public static final String APP_SIGNUP = "signup.php?";
    public static final String APP_FORGOT_PASSWORD = "forget_password.php?";
    public static final String APP_GET_MESSAGE = "get_message.php?page=";


    public static final String APP_SHARE_LINK = "https://radio-site.example/";
    public static final String APP_SHARE_URL = APP_SHARE_LINK+"app";
    public static final String APP_SOUND_CLOUD_LINK = "https://soundcloud.com/example-show";

    public static final String IMAGE_SLIDER_MEDIA_LIST = "media_list.php";
    public static final String APP_ADURL = "ads_audio.php";
    public static final String APP_AUDIO_BY_ORDER = "ads_audio_by_order.php?";
    public static final String APP_CONFIGURATION = "configuration.php";

    /**
     * These flags are public, mutable and static, so every screen reads and writes the same values
     * for the life of the process.
     */
    public static boolean HostIsOnlineOrNot = false;
    public static boolean userIsHostorNot = false;
    public static int API_TIMEOUT = 20 * 1000;
    public static int RESPONSE_CODE_SUCCESS = 1;
    public static boolean userStatusBlockOrNot = false;
    public static boolean chatActivityIsOpen = false;

    /**
     * Filled lazily by CallPlayer and never cleared here, so it outlives any one screen.
     */
    private static SimpleExoPlayer player;
    /**
     * Builds the dialog but does not show it; the caller decides when to show and dismiss it. The
     * window background is made transparent so only the inflated progress_dialog layout is drawn,
     * not the default dialog frame.
     */
    public static Dialog  showProgressDialog(AppCompatActivity context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.progress_dialog, null);
        dialogBuilder.setView(dialogView);
        Dialog alert = dialogBuilder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alert;
    }

    /**
     * Returns the one shared player, creating it with an adaptive track selector on the first call
     * only. TimerUtils.startTimer runs on every call, including calls that only fetch the player
     * to check or stop it.
     */
    public static SimpleExoPlayer CallPlayer(Context context) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        if (player == null) {
            //create the player instance.
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        }
        TimerUtils.startTimer();
        return player;
    }

}
