/*
 * Drives live listening from MainActivity's imgListenLive button, with media playback handled by
 * Robolectric's ShadowMediaPlayer. The ad is an app-path audio file registered as 2 seconds long,
 * and the live stream is a server URL registered as 10 minutes long. Each test idles looper time
 * and checks which source the current player has and its state. The tests cover the ad chosen by
 * order or by time window, the live link following the ad, the listening time reported on stop,
 * playback errors shown as toasts, a missing live link, and leaving with back.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galbetia.activity.MainActivity;
import com.galbetia.constant.AppConfig;
import com.galbetia.util.TimerUtils;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Listen live through MainActivity's imgListenLive; only the player is a stand-in. */
public class ListenLiveTest extends AppTest {

    /**
     * Shadow of the most recently created MediaPlayer, reassigned by the create listener each time
     * the app builds a new player.
     */
    private ShadowMediaPlayer player;
    private String ad;
    private String live;

    @Before
    public void media() throws Exception {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        ad = AppConfig.APP_AUDIO_PATH + "ad.wav";
        live = server.baseUrl() + "radio/app/asset/audio/live.wav";
        // A 2000 ms ad completes within the 3 seconds the tests idle. A 600000 ms live stream
        // keeps playing through every test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        storeUser("2");
    }

    private MainActivity listenLive() throws Exception {
        MainActivity activity = setup(MainActivity.class, null).get();
        ViewPager slider = activity.findViewById(R.id.viewPager);
        // the slider has loaded, then the ads' answer closed the progress dialog
        idleUntil(() -> slider.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.imgListenLive).performClick();
        return activity;
    }

    /**
     * A source only counts as playing once the current player has that exact data source, is
     * STARTED, and the progress dialog has closed.
     */
    private void assertPlays(String url) throws Exception {
        idleUntil(() -> player != null && DataSource.toDataSource(url).equals(player.getDataSource())
                && player.getState() == ShadowMediaPlayer.State.STARTED
                && !ShadowDialog.getLatestDialog().isShowing()); // the live link has come
    }

    /**
     * Returns null once the live fragment has been removed.
     */
    private Object liveFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("ListenLiveFragment");
    }

    @Test
    public void adByOrderPlaysThenLiveThenStopReportsListenTime() throws Exception {
        MainActivity activity = listenLive();
        assertPlays(ad);
        // Three seconds of looper time lets the 2-second ad complete, and the live link then
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPlays(live);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The expected report is the timer duration less the ad time. At least 2 seconds of ad and
        // 10 of live must have been counted.
        long expected = TimerUtils.getDurationTime() - TimerUtils.getAdPlayingTime();
        assertTrue(TimerUtils.getAdPlayingTime() >= 2 && expected >= 10);
        // Stop must halt the player, remove the fragment and report the listening time for user 2.
        activity.findViewById(R.id.btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!(player.getState() == ShadowMediaPlayer.State.STARTED));
        assertNull(liveFragment(activity));
        idleUntil(() -> listenTime("2") == expected);
    }

    @Test
    public void withoutAdByOrderTheAdOfTheCurrentWindowPlaysFirst() throws Exception {
        // Without ad_by_order, the ad is picked by the current time window and still plays before
        // the live link.
        server.content.remove("ad_by_order");
        listenLive();
        assertPlays(ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPlays(live);
    }

    @Test
    public void outsideEveryAdWindowTheLiveLinkPlaysAtOnce() throws Exception {
        server.content.remove("ad_by_order");
        // The only ad is limited to the 23:59 to 00:00 window, and in that case the live link
        // starts with no ad first.
        server.content.add("ads_audio", JsonParser.parseString(
                "[{\"id\":\"1\",\"audio_link\":\"ad.wav\",\"start_time\":\"23:59\",\"end_time\":\"00:00\"}]"));
        listenLive();
        assertPlays(live);
    }

    @Test
    public void aLiveStreamErrorAfterTheAdIsShownOnce() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(600_000, 0);
        // The live source fails 500 ms into playback with code -1004. Its toast must appear only
        // once, even though the ad played before it.
        broken.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), broken);
        listenLive();
        assertPlays(ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-1004"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutTheLiveLinkTheAdEndsAndNothingFollows() throws Exception {
        // With radio_channel.php down there is no live link, so the ad finishes and the player
        // stays PLAYBACK_COMPLETED.
        server.down.add("radio_channel.php");
        listenLive();
        assertPlays(ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
    }

    @Test
    public void playerErrorIsShownAndBackLeaves() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 0);
        // This time the ad itself fails after 500 ms, and the error code must show in the toast.
        broken.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad), broken);
        MainActivity activity = listenLive();
        idleUntil(() -> player != null && (player.getState() == ShadowMediaPlayer.State.STARTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-1004"));
        // The fragment's twitter icon reads the cached link, so the test waits until it has been
        // stored.
        idleUntil(() -> !tinyDB.getString("twitter_link").isEmpty());
        ((Fragment) liveFragment(activity)).getView().findViewById(R.id.ic_twitter).performClick();
        assertEquals("https://twitter.com/example", nextStarted().getDataString());
        activity.findViewById(R.id.imgBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(liveFragment(activity));
    }
}
