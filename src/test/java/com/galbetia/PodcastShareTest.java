/*
 * Robolectric tests that open the podcast list and the share screen, either through MainActivity's
 * buttons or directly with a stored sharing link, then click their views and check the intents
 * they start. Answers from other apps are faked by handing a result back to the started request
 * with receiveResult. Their effect is read from the server's share count through shares(). Where a
 * test proves that nothing happens, settle() first lets a fixed half second pass; where it waits
 * for something to happen, idleUntil polls the condition instead.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.galbetia.activity.ChatActivity2;
import com.galbetia.activity.LoginActivity;
import com.galbetia.activity.MainActivity;
import com.galbetia.activity.PodCastActivity;
import com.galbetia.activity.ShareActivity;
import com.galbetia.constant.AppConstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class PodcastShareTest extends AppTest {

    /**
     * WHATSAPP is a flattened component: package com.whatsapp with activity class
     * com.whatsapp.ContactPicker, the leading dot being expanded against the package.
     */
    private static final String LINK = "https://example.com/app", WHATSAPP = "com.whatsapp/.ContactPicker";
    private static final String OFFLINE = "The chat is currently unavailable. The host is offline";
    /**
     * Counts the share-count requests made so far in this test; JUnit 4 builds a fresh instance
     * for each test method, so it starts at zero every time.
     */
    private int asked;

    /** The listener's shares on the server, less the one each of these asks adds. */
    private int shares() {
        try {
            // Each request raises the stored count by one, so the asks made so far are taken off.
            // Example: with one counted share and no earlier ask, the reply is 2 and asked becomes
            // 1, giving 1; polling again gives 3 minus 2, still 1.
            return apiJson("update_share_count.php?user_id=2").getInt("share_count") - ++asked;
        } catch (Exception e) {
            // Rethrown as an AssertionError, so shares() declares no checked exception and a
            // failed request or missing field fails the test.
            throw new AssertionError(e);
        }
    }

    private static void settle() throws InterruptedException {
        // The condition depends on the clock alone, so pending work gets about half a second to
        // run; the tests use this before asserting that something did not happen, since an absence
        // cannot be polled for.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private <T extends Activity> T openFromHome(String user, int button, Class<T> type) throws Exception {
        storeUser(user);
        MainActivity home = setup(MainActivity.class, null).get();
        // The button is clicked only once a sharing link has been stored after MainActivity
        // starts, so the next screen has a link to share.
        idleUntil(() -> !tinyDB.getString("sharing_link").isEmpty());
        home.findViewById(button).performClick();
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is first checked to target the expected screen and then used to
        // launch it, so that screen receives whatever extras MainActivity put in.
        return setup(type, intent).get();
    }

    private ShareActivity share(String user) throws Exception {
        if (user != null) storeUser(user);
        // The link is stored before the screen starts, so ShareActivity opens without going
        // through MainActivity; with a null user, no user is stored here.
        tinyDB.putString("sharing_link", LINK);
        return setup(ShareActivity.class, null).get();
    }

    private static IntentForResult click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the request the click started with startActivityForResult, or null when it
        // started none; each call takes that request off Robolectric's queue.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Installs an app whose activity takes text/plain shares. */
    private static void install(String component) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(ComponentName.unflattenFromString(component));
        // The filter carries CATEGORY_DEFAULT because implicit intents only resolve to activities
        // whose filters include it; without it the installed app would not be offered for the
        // share.
        packages.addIntentFilterForActivity(ComponentName.unflattenFromString(component),
                new IntentFilter(Intent.ACTION_SEND, "text/plain") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
    }

    /** Other apps: the pick answers with the share intent aimed at the chosen app, which the screen relaunches. */
    private static IntentForResult pickAndRelaunch(ShareActivity activity, String component) {
        IntentForResult pick = click(activity, R.id.imgOther);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        // The picker's EXTRA_INTENT is the share intent it would send; a copy gets the chosen
        // component, so the extra inside pick.intent stays unchanged.
        Intent chosen = new Intent((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        // The copy is returned as the pick's result data, the form in which a picker reports the
        // chosen app.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, chosen.setComponent(ComponentName.unflattenFromString(component)));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void podcastsAreListedAndARowOpensItsEpisodeUnlessTheReplyFails() throws Exception {
        RecyclerView list = openFromHome("2", R.id.imgPodcast, PodCastActivity.class).findViewById(R.id.recycler_podcast);
        // Row 1 is the second podcast; the list fills only after the server replies, so the test
        // waits for its view holder to exist.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Evening Talk", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-05-02", ((TextView) row.findViewById(R.id.podCastDate)).getText().toString());
        ImageView image = row.findViewById(R.id.ivPodcastImage);
        // The image loads asynchronously, so the check waits both for a bitmap and for its pixel
        // colour.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable // image2.png is blue
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(0x1e, 0x1e, 0xc8));
        row.performClick();
        Intent open = nextStarted();
        // A row click starts a plain ACTION_VIEW of the episode's audio URL on the test server,
        // not a screen inside the app.
        assertEquals(Intent.ACTION_VIEW + " " + server.baseUrl() + "radio/app/asset/audio/ad.wav", open.getAction() + " " + open.getDataString());

        server.content.remove("podcast"); // a reply whose status isn't 1
        // A fresh PodCastActivity is opened after the podcast content is gone; a null adapter
        // after the wait shows the failed reply leaves the list unset.
        RecyclerView empty = setup(PodCastActivity.class, null).get().findViewById(R.id.recycler_podcast);
        settle();
        assertNull(empty.getAdapter());
    }

    @Test
    public void emailAndContactUsOpenMailChoosersWithTheConfiguredAddresses() throws Exception {
        ShareActivity activity = openFromHome("2", R.id.imgShareApp, ShareActivity.class);
        // Both buttons must build the same kind of mail intent around the link; only the recipient
        // differs.
        for (int id : new int[] {R.id.imgEmail, R.id.imgContactUs}) {
            IntentForResult chooser = click(activity, id);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO + " " + LINK, mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
            // Email gives a bare mailto: with no recipient, while Contact us gives the configured
            // address.
            assertEquals(id == R.id.imgEmail ? "mailto:" : "mailto:contact@example.com", mail.getDataString());
        }
    }

    @Test
    public void facebookShareOpensTheFeedDialogAndCountsACompletedShare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ShareActivity activity = share("2");
        IntentForResult dialog = click(activity, R.id.imgFb);
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(LINK, dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
        Bundle results = new Bundle(); // Facebook's answer: the request's extras (its call id) and a posted share
        results.putString("completionGesture", "post");
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtras(dialog.intent.getExtras()).putExtra("com.facebook.platform.protocol.RESULT_ARGS", results));
        settle();
        // Checked once after a fixed wait and as an exact count, so a share counted twice would
        // show as 2.
        assertEquals("completed Facebook share counted", 1, shares());
    }

    @Test
    public void twitterShareOpensTheTweetPageAndCountsOnlyAnOkResult() throws Exception {
        ShareActivity activity = share("2");
        IntentForResult tweet = click(activity, R.id.imgTwitter);
        // No Twitter app is installed, so TweetComposer falls back to the web tweet page with the
        // link URL-encoded as its text.
        assertEquals(Intent.ACTION_VIEW + " https://twitter.com/intent/tweet?text=https%3A%2F%2Fexample.com%2Fapp",
                tweet.intent.getAction() + " " + tweet.intent.getDataString());
        // A cancelled result is given time to be counted and must not be; only then is RESULT_OK
        // sent to the same request.
        shadowOf(activity).receiveResult(tweet.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(0, shares());
        shadowOf(activity).receiveResult(tweet.intent, Activity.RESULT_OK, null);
        // Polled because the count is updated asynchronously; each poll is itself an ask, which
        // shares() subtracts.
        idleUntil(() -> shares() == 1);
    }

    @Test
    public void whatsAppShareNeedsTheAppAndCountsItsOkResult() throws Exception {
        // With activity checks on, Robolectric fails starts that no installed activity can take,
        // as a device would; the first click runs before WhatsApp is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareActivity activity = share("2");
        activity.findViewById(R.id.imgWhatsApp).performClick();
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        install(WHATSAPP);
        IntentForResult send = click(activity, R.id.imgWhatsApp);
        // The send intent is aimed at the WhatsApp package and carries the stored link as its
        // text.
        assertEquals("com.whatsapp " + LINK, send.intent.getPackage() + " " + send.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(send.intent, Activity.RESULT_OK, null);
        idleUntil(() -> shares() == 1);
    }

    @Test
    public void otherAppsPickRelaunchesWhatsAppAndCountsIt() throws Exception {
        ShareActivity activity = share("2");
        assertNull(click(activity, R.id.imgOther)); // no app takes text/plain: nothing to pick from
        install(WHATSAPP);
        IntentForResult relaunched = pickAndRelaunch(activity, WHATSAPP);
        // The relaunched intent must go to exactly the picked component and still carry the link.
        assertEquals(WHATSAPP + " " + LINK, relaunched.intent.getComponent().flattenToShortString()
                + " " + relaunched.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(relaunched.intent, Activity.RESULT_OK, null);
        idleUntil(() -> shares() == 1);

        // the pick list's own entry for the app is relaunched as it is, and carries the link too
        IntentForResult pick = click(activity, R.id.imgOther);
        // EXTRA_INITIAL_INTENTS holds the entries listed ahead of the resolved apps; the first is
        // given back as the pick with the WhatsApp component set.
        Intent entry = (Intent) pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, entry.setComponent(ComponentName.unflattenFromString(WHATSAPP)));
        assertEquals(LINK, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void hostGoesStraightToTheChat() throws Exception {
        // Stored user 1 is treated as the host, so its feedback click opens ChatActivity2 with no
        // toast in between.
        openFromHome("1", R.id.imgShareApp, ShareActivity.class).findViewById(R.id.txtFeedBack).performClick();
        assertEquals(ChatActivity2.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listenerChatsOnlyWhileAHostIsOnlineAndNotWhenBlocked() throws Exception {
        // HostUser holds the raw get_host.php reply and the screen decides from it, so it is
        // stored again after the online status changes.
        tinyDB.putString("HostUser", api("get_host.php"));
        View feedBack = share("2").findViewById(R.id.txtFeedBack);
        feedBack.performClick();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        api("update_online_status.php?user_id=1&is_online=1");
        tinyDB.putString("HostUser", api("get_host.php"));
        feedBack.performClick();
        assertEquals(ChatActivity2.class.getName(), nextStarted().getComponent().getClassName());
        // Even with the host online, the blocked flag alone stops the chat from starting.
        AppConstant.userStatusBlockOrNot = true;
        feedBack.performClick();
        assertEquals("User is Blocked", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void withoutAStoredUserTheChatEntryOpensLoginAndCloses() throws Exception {
        ShareActivity activity = share(null);
        activity.findViewById(R.id.txtFeedBack).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
