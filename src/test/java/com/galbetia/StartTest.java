/*
 * Starts LoginActivity with the launcher's intent and checks both start paths. With no stored
 * user, the login form stays up and TimerService is started. With stored user 1, the screen hands
 * off to MainActivity, finishes, and the server then reports the host online.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galbetia.activity.LoginActivity;
import com.galbetia.activity.MainActivity;
import com.galbetia.service.TimerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app as its launcher starts it: LoginActivity, from the manifest's MAIN/LAUNCHER entry. */
public class StartTest extends AppTest {

    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galbetia");
        return setup(LoginActivity.class, launcher).get();
    }

    @Test
    public void withoutStoredUserShowsTheLoginForm() {
        LoginActivity activity = launch();
        Intent service;
        do {
            // Started services whose intent has no component are skipped until TimerService's
            // turns up; if none does, the null at the queue's end fails the test with a
            // NullPointerException.
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service.getComponent() == null);
        assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtLogin).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedHostIsReportedOnlineAndMainOpens() throws Exception {
        storeUser("1");
        LoginActivity activity = launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The online report is asynchronous, so the check polls the server rather than reading it
        // once.
        idleUntil(() -> apiHasOnlineHost());
    }

    private boolean apiHasOnlineHost() {
        try {
            // Reads the first host row only, whose is_online comes back as the string 1.
            return apiJson("get_host.php").getJSONArray("data").getJSONObject(0).getString("is_online").equals("1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
