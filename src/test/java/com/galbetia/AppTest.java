package com.galbetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.galbetia.constant.AppConstant;
import com.galbetia.server.ApiServer;
import com.galbetia.util.TimerUtils;
import com.galbetia.util.TinyDB;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test against a fresh API server stand-in on this machine; the "galbetia.server"
 * setting points the app at it before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final int PORT;

    static {
        if (System.getProperty("galbetia.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("galbetia.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        PORT = URI.create(System.getProperty("galbetia.server")).getPort();
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected ApiServer server;
    protected TinyDB tinyDB;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(PORT);
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        // an installed app is always signed; Robolectric's package has no signature
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.galbetia").signatures = new Signature[]{new Signature("0a0b")};
        AppConstant.userStatusBlockOrNot = false;
        AppConstant.chatActivityIsOpen = false;
        TimerUtils.getDurationSeconds(); // stops and resets the shared timer
        Field player = AppConstant.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(null, null);
    }

    @After
    public void stopServer() {
        // closed screens stop their timers, which would go on posting into the next test
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the screen as the system does, and closes it after the test. */
    protected <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Stores the seeded user 1 (host) or 2 (listener) as the signed-in user. */
    protected void storeUser(String id) throws Exception {
        tinyDB.putString("UserData", api("get_user_detail.php?user_id=" + id));
    }

    /** Asks the server stand-in directly, as another client would. */
    protected String api(String endpointAndQuery) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + "radio/app/api/" + endpointAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected JSONObject apiJson(String endpointAndQuery) throws Exception {
        return new JSONObject(api(endpointAndQuery));
    }

    /** The listening time the server holds for the user. */
    protected long listenTime(String userId) {
        try {
            return apiJson("update_listen_time.php?listen_time=0&user_id=" + userId).getLong("total_listen_time");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (the app's requests answer on it), at most 10 s. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
