/*
 * Runs the chat screen end to end against the test server that AppTest provides. Messages are
 * posted through the API, ChatActivity2 is opened as a stored user, and the test drives its views,
 * checking both the activity's messageList and what the server then holds. Shared helpers open the
 * chat and wait for its first page, post text, read the newest stored message, and lay out the
 * RecyclerView so a row's views exist before they are clicked. The tests cover paging with the
 * reload row, sending text and images, pushed messages, a host deleting and blocking, and a
 * blocked user being turned away.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galbetia.activity.ChatActivity2;
import com.galbetia.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import in.myinnos.awesomeimagepicker.models.Image;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    /**
     * Bytes written as the picked or captured image. assertImageSent compares only their count
     * with the download, so the contents are never read as an image here.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    @Before
    public void providers() {
        // Registers PicassoProvider before each test so the image loading done when rows bind has
        // its provider in place.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Stores the user as logged in before the activity is built, then waits until messageList is
     * non-empty, which is the sign that the first page has been answered. Every test that uses
     * this posts at least one message first.
     */
    private ChatActivity2 openChat(String userId) throws Exception {
        storeUser(userId);
        ChatActivity2 activity = setup(ChatActivity2.class, null).get();
        idleUntil(() -> activity.messageList.size() > 0);
        return activity;
    }

    private void post(String userId, String message) throws Exception {
        // The message is concatenated into the query string without encoding, so callers pass
        // single words with no spaces or ampersands. The assertion fails the test at once if the
        // server does not answer status 1.
        assertEquals(1, apiJson("send_message.php?type=text&user_id=" + userId + "&message=" + message).getInt("status"));
    }

    /**
     * Treats entry 0 of page 0 as the newest message. Checked exceptions are turned into
     * AssertionError so this can be called inside idleUntil lambdas, which cannot throw them.
     */
    private JSONObject newestOnServer() {
        try {
            return apiJson("get_message.php?page=0").getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A RecyclerView only binds view holders for positions it has laid out. Scrolling, then
     * measuring and laying out at a fixed 480x4000 size, makes the holder for position exist, so
     * findViewHolderForAdapterPosition does not return null. Binding a row also loads its image,
     * which the pushed-picture test relies on.
     */
    private static View row(ChatActivity2 activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void historyLoadsInTimeOrderAndTheReloadRowLoadsTheNextPage() throws Exception {
        // Twelve messages from user 1, which is two more than the ten that page 0 returns.
        for (int i = 1; i <= 12; i++) {
            post("1", "m" + i);
        }
        ChatActivity2 activity = openChat("2");
        // position 0 is the reload row; page 0 holds the ten newest messages, oldest first
        assertEquals(11, activity.messageList.size());
        // Page 0 holds m3 to m12, oldest first, after the reload row. So m3 sits at index 1 and
        // m12 at index 10.
        assertEquals("m3", activity.messageList.get(1).getMessage());
        assertEquals("m12", activity.messageList.get(10).getMessage());
        // With get_message.php marked down, the next page request fails. The reload row must stay
        // visible so the user can tap it again.
        server.down.add("get_message.php");
        row(activity, 0).findViewById(R.id.tapToRelaod).performClick();
        idleUntil(() -> "Error while loading messages".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tapToRelaod).getVisibility());
        server.down.clear();
        row(activity, 0).findViewById(R.id.tapToRelaod).performClick();
        // 13 is the reload row plus all twelve messages. The older page inserts m1 and m2 ahead of
        // m3, so m1 lands at index 1 and m3 moves from index 1 to index 3.
        idleUntil(() -> activity.messageList.size() == 13);
        assertEquals("m1", activity.messageList.get(1).getMessage());
        assertEquals("m3", activity.messageList.get(3).getMessage());
    }

    @Test
    public void sendTextShowsItAsMine() throws Exception {
        post("1", "welcome");
        // The twitter icon opens whatever link is cached under twitter_link.
        tinyDB.putString("twitter_link", "https://twitter.com/example");
        ChatActivity2 activity = openChat("2");
        activity.findViewById(R.id.ic_twitter).performClick();
        assertEquals("https://twitter.com/example", nextStarted().getDataString());
        // With the text field empty, sending is refused with a toast before any request is made.
        activity.findViewById(R.id.button_chat_send).performClick();
        assertEquals("Message can not be empty ", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_chat_message)).setText("hello host");
        activity.findViewById(R.id.button_chat_send).performClick();
        // This is read straight after the click with no idling, so the message must be appended
        // locally before the server answers.
        int last = activity.messageList.size() - 1;
        assertEquals("hello host", activity.messageList.get(last).getMessage());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemViewType(last)); // MY_MESSAGE
        // The server stores it later under the chat user's id, not the host's.
        idleUntil(() -> newestOnServer().optString("message").equals("hello host"));
        assertEquals("2", newestOnServer().getString("user_id"));

        // When send_message.php is down, the failure only surfaces as a toast.
        server.down.add("send_message.php");
        ((EditText) activity.findViewById(R.id.edit_chat_message)).setText("lost");
        activity.findViewById(R.id.button_chat_send).performClick();
        idleUntil(() -> "Error while sending message".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Item 0 of the attachment dialog is the camera and item 1 is the gallery. Idling 300 ms of
     * looper time runs whatever the click posts with a delay before the started intent is read.
     */
    private void chooseFromAttachDialog(ChatActivity2 activity, int item) {
        activity.findViewById(R.id.button_chat_attachment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Waits for the newest server entry to be an image, then downloads the file it names from the
     * chat_image asset folder. The byte count must match PICTURE.
     */
    private void assertImageSent() throws Exception {
        idleUntil(() -> newestOnServer().optString("type").equals("image"));
        String name = newestOnServer().getString("message");
        try (InputStream in = new URL(server.baseUrl() + "radio/app/asset/chat_image/" + name).openStream()) {
            assertEquals(PICTURE.length, in.readAllBytes().length);
        }
    }

    @Test
    public void imagesFromGalleryAndCamera() throws Exception {
        post("1", "welcome");
        ChatActivity2 activity = openChat("2");
        // With no permissions granted, tapping attach only requests them. Robolectric records that
        // request as an activity started for a result.
        activity.findViewById(R.id.button_chat_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        // Once both permissions are granted, the next tap shows the attachment dialog instead of
        // asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromAttachDialog(activity, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery picker is started with request code 2000, and its result is matched back by
        // that code.
        assertEquals(2000, pick.requestCode);
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), PICTURE);
        ArrayList<Image> images = new ArrayList<>();
        // The picker's result is an images list whose single Image entry points at a temp file
        // holding PICTURE.
        images.add(new Image(1, "picked.png", picked.getPath()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        assertImageSent();
        assertEquals("image", activity.messageList.get(activity.messageList.size() - 1).getType());

        // a camera app is installed: it writes the photo into the file the FileProvider names
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Without an activity that matches ACTION_IMAGE_CAPTURE in the default category, the
        // capture intent would not resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE) {{
                    addCategory(Intent.CATEGORY_DEFAULT);
                }});
        // A text message in between makes the newest server entry a text again. Otherwise
        // assertImageSent would pass on the gallery image already sent.
        post("1", "between");
        chooseFromAttachDialog(activity, 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider authority.
        assertEquals("com.galbetia.provider", output.getAuthority());
        // Writes the photo where the camera would, in the external Pictures directory under the
        // URI's last segment. The activity reads it back on RESULT_OK even though the result
        // intent is null.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), PICTURE);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertImageSent();
    }

    @Test
    public void pushedMessageShowsWhileTheChatIsOpen() throws Exception {
        post("1", "welcome");
        ChatActivity2 activity = openChat("2");
        int before = activity.messageList.size();
        Bundle data = new Bundle();
        data.putString("first_name", "Hana");
        data.putString("last_name", "Host");
        data.putString("user_id", "1");
        data.putString("type", "text");
        data.putString("message", "pushed hello");
        data.putString("created_date", "2026-12-17 10:00:00");
        // Delivers a push straight to the messaging service. The open chat must append it at the
        // end of its list.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        idleUntil(() -> activity.messageList.size() == before + 1);
        assertEquals("pushed hello", activity.messageList.get(before).getMessage());

        // a pushed picture names its file in the chat image folder
        data.putString("type", "image");
        data.putString("message", "pushed.png");
        service.onMessageReceived(new RemoteMessage(data));
        idleUntil(() -> activity.messageList.size() == before + 2);
        // Laying out the new row binds it, and binding makes it request the named file from the
        // server's chat image assets.
        row(activity, before + 1);
        idleUntil(() -> server.assetsAsked.contains("chat_image/pushed.png"));
    }

    @Test
    public void hostDeletesAMessageAndBlocksItsSender() throws Exception {
        // User 2 posts two messages, and the host, user 1, opens the chat.
        post("2", "first");
        post("2", "spam-words");
        ChatActivity2 activity = openChat("1");
        int last = activity.messageList.size() - 1;
        assertEquals("spam-words", activity.messageList.get(last).getMessage());
        // Clicking a message bubble opens an options dialog. The row at last - 1 holds "first".
        row(activity, last - 1).findViewById(R.id.chatMessageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDeleteMessage).performClick();
        // Once the delete goes through, the list is one shorter, so its size equals the old last
        // index.
        idleUntil(() -> activity.messageList.size() == last);
        assertEquals(1, apiJson("get_message.php?page=0").getJSONArray("data").length());
        // the row that took the deleted one's place shows, and acts on, its own message
        assertEquals("spam-words", ((TextView) row(activity, last - 1).findViewById(R.id.tv_message)).getText().toString());

        row(activity, last - 1).findViewById(R.id.chatMessageView).performClick();
        // Blocking first asks for a reason in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBlockUser).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.btnSend).performClick();
        // An empty reason is refused with a toast and the dialog stays open.
        assertEquals("Please give reason for blocking user ", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.editReason)).setText("spam");
        reason.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> !reason.isShowing());
        // The block is confirmed through check_block, where is_block "1" marks user 2.
        assertEquals("1", apiJson("check_block.php?user_id=2").getString("is_block"));
    }

    @Test
    public void blockedUserIsToldAndTheChatCloses() throws Exception {
        // The block is in place before the chat opens. Opening it then shows the stored reason in
        // a toast and finishes the activity.
        api("block_user.php?user_id=2&reason=spam");
        post("1", "welcome");
        ChatActivity2 activity = openChat("2");
        idleUntil(activity::isFinishing);
        assertEquals("You are Blocked for spam", ShadowToast.getTextOfLatestToast());
    }
}
