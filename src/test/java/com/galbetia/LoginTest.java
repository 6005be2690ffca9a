/*
 * Drives the sign-in screens against the test server: email login and its refusals, sign up,
 * forgot password, and Google and Facebook logins that end in the app's social login. A success is
 * judged the same way each time: MainActivity is the next started activity, and the UserData
 * stored in tinyDB has the expected email in its data object. Failures are judged by toasts, by
 * UserData staying empty, or by no activity being started.
 */
package com.galbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.galbetia.activity.ForgotPasswordActivity;
import com.galbetia.activity.LoginActivity;
import com.galbetia.activity.MainActivity;
import com.galbetia.activity.SignUpActivity;
import com.galbetia.util.FacebookUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh LoginActivity on every call, so repeated logins in one test do not share any
     * form state.
     */
    private LoginActivity loginWith(String email, String password) {
        LoginActivity activity = setup(LoginActivity.class, null).get();
        type(activity, R.id.editEmail, email);
        type(activity, R.id.editPassword, password);
        activity.findViewById(R.id.txtLogin).performClick();
        return activity;
    }

    /**
     * The lambda polls nextStarted until the started activity is MainActivity.
     */
    private void assertOpensMainAs(String email) throws Exception {
        idleUntil(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        assertEquals(email, new JSONObject(tinyDB.getString("UserData")).getJSONObject("data").getString("email"));
    }

    @Test
    public void emailLoginStoresTheUserAndOpensMain() throws Exception {
        loginWith("listener@example.com", "listen123");
        assertOpensMainAs("listener@example.com");
    }

    @Test
    public void emailLoginRefusals() throws Exception {
        // A password of a single space is refused as empty before any request is made.
        loginWith("listener@example.com", " ");
        assertEquals("Filed can not be empty", ShadowToast.getTextOfLatestToast());
        loginWith("listener@example.com", "wrong");
        idleUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login stores nothing.
        assertEquals("", tinyDB.getString("UserData"));

        // the login is answered, the user's details are not: the progress dialog closes with a notice
        server.down.add("get_user_detail.php");
        loginWith("listener@example.com", "listen123");
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The notice carries the 503 status of the failed user-detail request.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("503"));
        // MainActivity is not opened when the user's details are missing.
        assertNull(nextStarted());
    }

    @Test
    public void signUpFromTheLoginForm() throws Exception {
        LoginActivity login = setup(LoginActivity.class, null).get();
        login.findViewById(R.id.txtSignUp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        SignUpActivity activity = setup(SignUpActivity.class, intent).get();
        type(activity, R.id.editFirstName, "Ann");
        type(activity, R.id.editLastName, "New");
        type(activity, R.id.editEmail, "ann@example.com");
        activity.findViewById(R.id.txtSignUp).performClick();
        // The missing password is refused locally with the same empty-field toast.
        assertEquals("Filed can not be empty", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.editPassword, "secret");
        activity.findViewById(R.id.txtSignUp).performClick();
        // A successful sign up finishes the form, and the new account can log in straight away.
        idleUntil(activity::isFinishing);
        assertEquals("Sign up successfully", ShadowToast.getTextOfLatestToast());
        loginWith("ann@example.com", "secret");
        assertOpensMainAs("ann@example.com");

        // A second sign up with the same email is refused by the server, even with different names
        // and password.
        SignUpActivity again = setup(SignUpActivity.class, null).get();
        type(again, R.id.editFirstName, "Ann");
        type(again, R.id.editLastName, "Other");
        type(again, R.id.editEmail, "ann@example.com");
        type(again, R.id.editPassword, "other");
        again.findViewById(R.id.txtSignUp).performClick();
        idleUntil(() -> "Email already exists".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity login = setup(LoginActivity.class, null).get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity activity = setup(ForgotPasswordActivity.class, intent).get();
        activity.findViewById(R.id.txtSubmit).performClick();
        // An empty email is refused locally. An unknown one gets the server's refusal, and a known
        // one finishes the screen with a toast naming the address.
        assertEquals("Filed can not be empty", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.editEmail, "nobody@example.com");
        activity.findViewById(R.id.txtSubmit).performClick();
        idleUntil(() -> "Email not found".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.editEmail, "listener@example.com");
        activity.findViewById(R.id.txtSubmit).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("listener@example.com"));
    }

    @Test
    public void googleLoginReachesSocialLoginAndMain() throws Exception {
        LoginActivity activity = setup(LoginActivity.class, null).get();
        activity.findViewById(R.id.txtGoogle).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in is started with request code 9001, and the result is matched back by that
        // code.
        assertEquals(9001, started.requestCode);
        // the sign-in host's answer: an account with its id, e-mail and names
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", null, "gina@example.com", "Gina G",
                "Gina", "G", null, 0L, "g-42", Collections.emptySet());
        // The result carries the account under googleSignInAccount, the extra the sign-in API
        // reads it from.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        assertOpensMainAs("gina@example.com");
        JSONObject user = new JSONObject(tinyDB.getString("UserData")).getJSONObject("data");
        // Social users are stored with type "g" and the Google id as social_id.
        assertEquals("g", user.getString("type"));
        assertEquals("g-42", user.getString("social_id"));
    }

    @Test
    public void facebookLoginAsksGraphThenReachesSocialLoginAndMain() throws Exception {
        LoginActivity activity = setup(LoginActivity.class, null).get();
        activity.findViewById(R.id.txtFb).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled Facebook result only shows a toast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Login cancel", ShadowToast.getTextOfLatestToast());

        // Debug logging of requests makes the Graph call appear in ShadowLog, which is how the
        // test knows the app asked for /me.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        activity.findViewById(R.id.txtFb).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().containsAll(Set.of("public_profile", "email")));
        // The token expires an hour (3600000 ms) from now, so the SDK treats it as valid.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-7",
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("/me?")));

        // The Graph reply can't come from Facebook here: it is handed to the listener the Graph request calls.
        Field field = LoginActivity.class.getDeclaredField("fbUtils");
        field.setAccessible(true);
        FacebookUtils fbUtils = (FacebookUtils) field.get(activity);
        fbUtils.faceBookListener.onUserInfo(new JSONObject("{\"id\":\"fb-7\",\"name\":\"Fay\",\"email\":\"fay@example.com\","
                + "\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/p.png\"}}}"));
        assertOpensMainAs("fay@example.com");
        // Facebook users are stored with type "f".
        assertEquals("f", new JSONObject(tinyDB.getString("UserData")).getJSONObject("data").getString("type"));
        // No Facebook access token remains once the app's own login is done.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
