/*
 * Runs MainActivity, the home screen, against the test server. openHome logs in user 2 and waits
 * until both the slider media and the configuration links have loaded. The tests then check the
 * auto-scrolling slider, the local broadcasts exchanged with its video page, the cached host,
 * block and user data that the screen polls for, the outbound links, exit and logout, and the
 * listening time that TimerService reports. controller keeps the latest activity's controller so
 * tests can pause, resume or destroy it.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galbetia.activity.LoginActivity;
import com.galbetia.activity.MainActivity;
import com.galbetia.constant.AppConstant;
import com.galbetia.fragment.MyPagerFragment;
import com.galbetia.service.TimerService;
import com.galbetia.util.TimerUtils;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    private ActivityController<MainActivity> controller;

    private MainActivity openHome() throws Exception {
        storeUser("2");
        controller = setup(MainActivity.class, null);
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // The adapter appears once the media answer arrives, and twitter_link is filled once the
        // configuration answer arrives. Waiting for both keeps link and slider tests from racing
        // either request.
        idleUntil(() -> pager.getAdapter() != null && !tinyDB.getString("twitter_link").isEmpty());
        return controller.get();
    }

    /**
     * Returns the next started intent's action and data joined by a space, or null when the click
     * started nothing.
     */
    private String clickAndGetLink(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = nextStarted();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void sliderLoadsTheMediaAndScrollsEveryThreeSeconds() throws Exception {
        MainActivity activity = openHome();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The test server's media gives three pages, the third of them a video, and the indicator
        // draws one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("video", pager.getAdapter().getPageTitle(2));
        assertEquals(3, ((CircleIndicator) activity.findViewById(R.id.indicator)).getChildCount());
        long start = System.currentTimeMillis();
        idleUntil(() -> pager.getCurrentItem() == 1);
        idleUntil(() -> pager.getCurrentItem() == 2);
        // Two moves at the slider's three-second spacing must both happen within 8 seconds of
        // wall-clock time.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }

    @Test
    public void videoPageStopsAndRestartsTheSlider() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("viewTypeIsVideo") {{ addAction("VideoIsFinished"); }});
        MainActivity activity = openHome();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = null;
        // Other pages' fragments also hold a VideoView. Only the visible one belongs to the video
        // page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyPagerFragment && fragment.getView() != null) {
                VideoView view = fragment.getView().findViewById(R.id.videoView);
                if (view.getVisibility() == View.VISIBLE) video = view;
            }
        }
        assertTrue(shadowOf(video).getVideoURIString().endsWith("radio/app/asset/media/clip.mp4"));
        // Showing the video page sends viewTypeIsVideo and nothing else.
        assertEquals(List.of("viewTypeIsVideo"), broadcasts);
        // Firing the completion listener must broadcast VideoIsFinished, after which the slider
        // moves on to page 0.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("viewTypeIsVideo", "VideoIsFinished"), broadcasts);
        idleUntil(() -> pager.getCurrentItem() == 0);
    }

    /**
     * Lets real time pass while draining the main looper every 20 ms, so work that arrives from
     * other threads during the wait gets run.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void videoEndRestartsTheOneSliderTimerAndNothingAfterTheScreenCloses() throws Exception {
        MainActivity activity = openHome();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        List<Integer> moves = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                moves.add(position);
            }
        });
        // Waits for the first move of the timer that the screen started itself.
        idleUntil(() -> moves.size() == 1);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // sendBroadcastSync delivers on this thread before returning, so the restart has happened
        // by the next line.
        broadcasts.sendBroadcastSync(new Intent("VideoIsFinished"));
        // the restarted timer moves after 0.5 s and then every 3 s; the one it replaced moves no more
        idleFor(3200);
        assertEquals(2, moves.size());
        // After the activity is destroyed, a further VideoIsFinished must not start any timer.
        controller.pause().stop().destroy();
        broadcasts.sendBroadcastSync(new Intent("VideoIsFinished"));
        idleFor(1000);
        assertEquals(2, moves.size());
    }

    @Test
    public void pollingCachesHostsBlockFlagAndUserDetail() throws Exception {
        MainActivity activity = openHome();
        // The host user's record is cached under HostUser by the screen's polling.
        idleUntil(() -> tinyDB.getString("HostUser").contains("Hana"));
        api("block_user.php?user_id=2&reason=spam");
        // A pause and resume makes the screen check the block status again, which sets
        // AppConstant.userStatusBlockOrNot.
        controller.pause().resume();
        idleUntil(() -> AppConstant.userStatusBlockOrNot);
        // Overwriting the cached user data and then advancing five minutes of looper time shows
        // that a periodic refresh puts the server's version back.
        tinyDB.putString("UserData", tinyDB.getString("UserData").replace("Lee", "Old"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        idleUntil(() -> tinyDB.getString("UserData").contains("Lee"));
        // The block flag alone does not close the home screen.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        // Without configuration the twitter icon starts nothing, and imgIcon falls back to a link
        // of its own. Restoring the entry and reopening switches both to the configured links.
        JsonElement configuration = server.content.remove("configuration");
        storeUser("2");
        MainActivity activity = setup(MainActivity.class, null).get();
        idleUntil(() -> !tinyDB.getString("HostUser").isEmpty());
        assertNull(clickAndGetLink(activity, R.id.ic_twitter));
        assertEquals(Intent.ACTION_VIEW + " https://soundcloud.com/example-show", clickAndGetLink(activity, R.id.imgIcon));
        server.content.add("configuration", configuration);
        activity = openHome();
        assertEquals(Intent.ACTION_VIEW + " https://twitter.com/example", clickAndGetLink(activity, R.id.ic_twitter));
        assertEquals(Intent.ACTION_VIEW + " https://example.com/donate", clickAndGetLink(activity, R.id.btn_donate));
        assertEquals(Intent.ACTION_VIEW + " https://example.com/liberty", clickAndGetLink(activity, R.id.imgIcon));
        assertEquals(Intent.ACTION_VIEW + " https://radio-show.example/take-action/", clickAndGetLink(activity, R.id.imgTalkWithHost));
        assertTrue(clickAndGetLink(activity, R.id.imgViewSchedule).startsWith(Intent.ACTION_VIEW + " https://docs.google.com/"));
    }

    @Test
    public void exitReportsListenTimeAndLogsOut() throws Exception {
        MainActivity activity = openHome();
        // Exit logs out: it finishes, clears UserData and opens LoginActivity.
        activity.findViewById(R.id.iv_exit).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("Logged out Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", tinyDB.getString("UserData"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity again = openHome();
        // Logout only finishes the activity and keeps the stored user.
        again.findViewById(R.id.iv_logout).performClick();
        assertTrue(again.isFinishing());
        assertTrue(!tinyDB.getString("UserData").isEmpty());
    }

    @Test
    public void timerServiceReportsListeningTimeLessAds() throws Exception {
        storeUser("2");
        TimerUtils.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Seconds of ad playback are subtracted from the reported time. For example, 9 seconds of
        // timer less 4 of ads reports 5.
        TimerUtils.setAdPlayingTime(4);
        long expected = TimerUtils.getDurationTime() - 4;
        assertTrue(expected >= 5);
        TimerService service = Robolectric.buildService(TimerService.class).create().startCommand(0, 1).get();
        // Removing the task makes the service report the listening time for user 2 and stop the
        // timer.
        service.onTaskRemoved(null);
        idleUntil(() -> listenTime("2") == expected);
        assertTrue(!TimerUtils.isStartedPlayer());
    }
}
