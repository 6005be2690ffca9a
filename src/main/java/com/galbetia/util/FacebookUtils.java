/*
 * Wraps the Facebook SDK for login, fetching the user's profile, link sharing and access-token and
 * profile tracking, reporting results through FaceBookListener. A caller constructs it, sets the
 * listener and calls one initViews variant. initViews creates the CallbackManager and registers
 * the login callback. The host must then forward onActivityResult so the SDK can finish a login
 * and reach the callbacks, which pass each outcome straight to the listener. After a successful
 * login, getUserDetails can fetch profile fields, which arrive in onUserInfo.
 */
package com.galbetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookUtils {


    public interface FaceBookListener {
        void onLoginSuccess(LoginResult loginResult);

        void onLoginError(FacebookException error);

        void onLoginCancel();

        void onUserInfo(JSONObject object);

        void onFriendsInfo(JSONArray object);
    }

    private static final String TAG = "FacebookUtils";


    /**
     * Created only by initViews; onActivityResult dereferences it, so initViews must run before
     * any activity result is forwarded.
     */
    private CallbackManager callbackManager;

    Context context;
    /**
     * The login callbacks and getUserDetails call this without a null check, so it must be set
     * before a login or profile request completes.
     */
    public FaceBookListener faceBookListener;

    public void setFaceBookListener(FaceBookListener listener) {
        faceBookListener = listener;
    }

    /**
     * Computing the key hashes here means they are logged as soon as the helper is created.
     */
    public FacebookUtils(Context context) {
        this.context = context;
        getHashKey();
    }

    /**
     * Variant for a LoginButton: the button requests the public_profile and email read permissions
     * and reports to a new CallbackManager. Calling it again replaces that manager, so results
     * forwarded afterwards go only to the newest callback.
     */
    public void initViews(LoginButton loginButton) {
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                faceBookListener.onLoginSuccess(loginResult);
            }

            @Override
            public void onCancel() {

                faceBookListener.onLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {

                faceBookListener.onLoginError(error);
            }
        });

        startFacebookTracking();
    }

    /**
     * Variant without a button: registers on the shared LoginManager instance, pairing with
     * loginFB, which starts the login itself.
     */
    public void initViews() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        faceBookListener.onLoginSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        faceBookListener.onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("===fb", error.toString());

                        faceBookListener.onLoginError(error);
                    }
                });


        startFacebookTracking();
    }

    public void logoutFB() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The activity takes precedence; the fragment is used only when activity is null. It requests
     * the same two permissions as the button variant.
     */
    public void loginFB(Activity activity, Fragment fragment) {
        if (activity != null) {
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("public_profile", "email"));
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(fragment,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * For each signing signature of this package, takes a SHA digest, Base64-encodes it and logs
     * it. The DEFAULT flag ends the string with a newline. If the package or algorithm lookup
     * fails, the exception is swallowed and nothing is logged.
     */
    private void getHashKey() {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", "KeyHash : " + keyHash);

            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

    }

    /**
     * Runs an asynchronous Graph request for the current user ("me") with name, id, email, gender
     * and a large picture. The response's JSON is passed to onUserInfo on completion. A null
     * response is ignored, and any exception thrown while handing it over is caught and printed.
     */
    public void getUserDetails(AccessToken accessToken) {

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,id,email,gender,picture.type(large)");
        new GraphRequest(accessToken, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    try {
                        JSONObject data = response.getJSONObject();
                        faceBookListener.onUserInfo(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * The host activity's onActivityResult must call this, or the registered login callbacks are
     * never reached.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A one-time snapshot of the current token taken in startFacebookTracking; the trackers below
     * do not update it.
     */
    private AccessToken accessToken;

    // Facebook tracking
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private Profile profile;

    /**
     * Creating the trackers starts them, and their callbacks only log. Neither the accessToken nor
     * the profile field changes when the token or profile changes.
     */
    public void startFacebookTracking() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Logs only whether each token is present ("set" or empty), not the token values.
                Log.d(TAG, "onCurrentAccessTokenChanged : "
                        + (oldAccessToken == null ? "" : "set")
                        + "\n"
                        + (currentAccessToken == null ? "" : "set"));
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d(TAG, "onCurrentProfileChanged : "
                        + (oldProfile == null ? "" : oldProfile.toString())
                        + " : "
                        + (currentProfile == null ? "" : currentProfile.toString()));
            }
        };
    }


    /**
     * Builds a link from a fixed store address, the package name and fullPath, with "Share" as the
     * quote, and opens the share dialog for it.
     */
    public void shareLinkContent(Context context, String fullPath) {
        ShareContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.free/store/apps/details?id=" + context.getPackageName() + " " + fullPath))
                .setQuote("Share")
                .build();

        showDialog(context, linkContent);
    }

    public void showDialog(Context context, ShareContent shareContent) {
        // The context is cast to Activity, so callers must pass an Activity, or the cast throws
        // ClassCastException.
        ShareDialog dialog = new ShareDialog(((Activity) context));
        dialog.show(shareContent);
    }

    /**
     * The tracker fields are null until startFacebookTracking runs, so both stop methods must be
     * called after it.
     */
    public void stopTrackingAccessToken(){
        accessTokenTracker.stopTracking();
    }
    public void stopTrackingProfile(){
        profileTracker.stopTracking();
    }
}
