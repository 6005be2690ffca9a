package com.galbetia.util;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in through a GoogleApiClient managed by the activity. signIn() starts the sign-in
 * screen for result under request code 9001; the activity reads that result itself.
 */
public class GoogleUtils {

    public static final int RC_SIGN_IN = 9001;

    public interface GoogleListener {
        void onConnectionFailed(int errorCode, String errorMessage);

        void onLoginSuccess(GoogleSignInAccount result);

        void onFailed(Status status);
    }

    private final FragmentActivity activity;
    private final GoogleApiClient googleApiClient;
    private GoogleListener googleListener;

    public GoogleUtils(FragmentActivity activity) {
        this.activity = activity;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, connectionResult -> {
                    if (googleListener != null) {
                        googleListener.onConnectionFailed(connectionResult.getErrorCode(), connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    public void setGoogleListener(GoogleListener listener) {
        googleListener = listener;
    }

    public void signIn() {
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }

    /**
     * Forgets the signed-in account, so the next sign-in asks for one again. Without a connection
     * to Play services there is nothing to sign out of.
     */
    public void signOut() {
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(status -> {
                if (!status.isSuccess() && googleListener != null) {
                    googleListener.onFailed(status);
                }
            });
        }
    }
}
