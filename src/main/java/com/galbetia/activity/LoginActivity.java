/*
 * Signs a user in by email and password, Facebook or Google, or skips sign-in when a user is
 * already stored. Each path calls a login RPC and saves the returned UserPojo as JSON under the
 * TinyDB key "UserData". It then calls updateLoginUserDetail, which overwrites that entry with the
 * detail response and calls openHomeActivity. That method sends a host-status update for hosts and
 * replaces this screen with MainActivity. One progress dialog is shared by all the network calls,
 * and the social helpers exist only when no user was stored at startup.
 */
package com.galbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.galbetia.R;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConstant;
import com.galbetia.pojo.UserPojo;
import com.galbetia.service.TimerService;
import com.galbetia.util.FacebookUtils;
import com.galbetia.util.GoogleUtils;
import com.galbetia.util.TinyDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    TextView txtLogin;
    TextView txtFb;
    TextView txtGoogle;
    TextView txtSignUp;
    TextView txtForgotPassword;
    EditText editEmail, editPassword;
    TinyDB tinyDB;
    String type;
    UserPojo userPojo;
    private FacebookUtils fbUtils;
    private GoogleUtils googleUtils;
    private FirebaseAuth firebaseAuth;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The timer service is started on every creation, before the stored-session check, so it
        // runs whether or not the user still has to sign in.
        Intent intent = new Intent(this, TimerService.class);
        startService(intent);
        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        txtLogin = findViewById(R.id.txtLogin);
        txtFb = findViewById(R.id.txtFb);
        txtGoogle = findViewById(R.id.txtGoogle);
        txtSignUp = findViewById(R.id.txtSignUp);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        tinyDB = new TinyDB(this);


        firebaseAuth = FirebaseAuth.getInstance();

        // A single dialog is reused by login, addUser and updateLoginUserDetail. Each call checks
        // isShowing before show or dismiss, so overlapping calls don't double-show or
        // double-dismiss it.
        dialog = AppConstant.showProgressDialog(this);


        // A non-empty "UserData" entry means an earlier login finished storing the user, so the
        // login UI is skipped. Only the else branch creates googleUtils and fbUtils. googleLogin,
        // fbLogin and the Facebook branch of onActivityResult all depend on them.
        if (!tinyDB.getString("UserData").isEmpty()) {
            String data = tinyDB.getString("UserData");
            userPojo = new Gson().fromJson(data, UserPojo.class);
            openHomeActivity();
        } else {
            loginGoogle();
            loginFacebook();
        }

        txtSignUp.setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        txtFb.setOnClickListener(this);
        txtGoogle.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtForgotPassword:
                forgotPasswordView();
                break;
            case R.id.txtLogin:
                // Both fields are trimmed before the check. Input of only spaces counts as empty,
                // so it shows the toast and sends no request.
                if (!editEmail.getText().toString().trim().isEmpty() && !editPassword.getText().toString().trim().isEmpty())
                    login();
                else
                    Toast.makeText(this, "Filed can not be empty", Toast.LENGTH_SHORT).show();
                break;
            case R.id.txtFb:
                fbLogin();
                break;
            case R.id.txtGoogle:
                googleLogin();
                break;
            case R.id.txtSignUp:
                signUp();
                break;
        }
    }


    private void forgotPasswordView() {
        startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
    }

    /**
     * The Google listener only logs. The account that is actually used arrives through
     * onActivityResult, then handleSignInResult, then addUser.
     */
    private void loginGoogle() {
        googleUtils = new GoogleUtils(LoginActivity.this);
        googleUtils.setGoogleListener(new GoogleUtils.GoogleListener() {
            @Override
            public void onConnectionFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onLoginSuccess(GoogleSignInAccount result) {
                Log.e("Response", "Response GoogleSignInAccount : " + result.getDisplayName());
            }

            @Override
            public void onFailed(Status status) {
                Log.e("Response", "Response GoogleSignInAccount : " + status);
            }
        });
    }

    private void loginFacebook() {
        fbUtils = new FacebookUtils(LoginActivity.this);
        fbUtils.initViews();
        fbUtils.setFaceBookListener(new FacebookUtils.FaceBookListener() {

            @Override
            public void onLoginSuccess(LoginResult result) {
                Log.e("Response", "Response : " + result);
                // A successful Facebook login only yields a token. The profile is fetched with
                // that token and delivered to onUserInfo below.
                fbUtils.getUserDetails(result.getAccessToken());

            }

            @Override
            public void onLoginCancel() {
                Log.e("Response", "Response onLoginCancel: ");
                Toast.makeText(LoginActivity.this, "Login cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoginError(FacebookException e) {
                Log.e("Response", "Response : " + e.getMessage());
                Toast.makeText(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserInfo(JSONObject jsonObject) {

                try {


                    // "picture.data" is read with getJSONObject, so a response without it throws
                    // JSONException, which the catch below handles, and addUser is never called.
                    // The optString reads return an empty string when a key is missing instead of
                    // throwing.
                    JSONObject jsonUrl = jsonObject.getJSONObject("picture").getJSONObject("data");

                    UserPojo.DataBean facebookUser = new UserPojo.DataBean();
                    facebookUser.setUsername(jsonObject.optString("name"));
                    facebookUser.setSocialId(jsonObject.optString("id"));
                    facebookUser.setEmail(jsonObject.optString("email"));
                    facebookUser.setProfilePic(jsonUrl.optString("url"));
                    // The one-letter type tells the server which provider the social id belongs
                    // to: "f" here and "g" in handleSignInResult.
                    facebookUser.setType("f");
                    // The Facebook session is closed once the profile is copied. From then on, the
                    // app session is the stored "UserData".
                    fbUtils.logoutFB();
                    addUser(facebookUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFriendsInfo(JSONArray jsonArray) {

            }
        });
    }

    private void login() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // The Firebase instance token is sent with the credentials. addUser sends it the same way
        // for social logins.
        String token = FirebaseInstanceId.getInstance().getToken();
        RPC.requestLogin(editEmail.getText().toString().trim(), editPassword.getText().toString().trim(), token, new APIResponseListener() {
            @Override
            public void onError(String msg) {
                Toast.makeText(LoginActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Object object) {

                // The login response is stored right away. updateLoginUserDetail later replaces
                // it, so a stored user exists even if the detail call fails.
                userPojo = (UserPojo) object;
                String data = new Gson().toJson(userPojo);
                tinyDB.putString("UserData", data);
                type = "simple";

                // The id arrives as a String and is parsed to int here. updateLoginUserDetail
                // turns it back into a String, so "42" goes to 42 and back to "42". A non-numeric
                // id throws NumberFormatException at this point.
                updateLoginUserDetail(Integer.parseInt(userPojo.getData().getId()));
            }
        });

    }

    private void googleLogin() {
        googleUtils.signIn();
    }

    private void fbLogin() {
        fbUtils.loginFB(this, null);
    }

    private void signUp() {
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    private void openHomeActivity() {
        // The host-status request is sent without waiting for its reply. finish() removes the
        // login screen, so Back from MainActivity doesn't return here.
        updateHostStatus(1);
        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private void updateHostStatus(int hostStatus) {
        // The user is re-read from TinyDB rather than taken from the userPojo field. This works
        // both at startup and after updateLoginUserDetail has stored fresh data. Only users whose
        // isHost is "1" send the request.
        if (!tinyDB.getString("UserData").isEmpty()) {
            String data = tinyDB.getString("UserData");
            userPojo = new Gson().fromJson(data, UserPojo.class);

            if (userPojo.getData().getIsHost().equals("1")) {
                RPC.requestUpdateHostStatus(userPojo.getData().getId(), hostStatus, new APIResponseListener() {
                    @Override
                    public void onError(String errorMsg) {
                        Log.e("HostStatus  ERROR :- ", errorMsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // On success the response is a JSONObject, and only its "msg" field is
                        // logged.
                        Log.e("HostStatus  SUCCESS :- ", ((JSONObject) object).optString("msg"));
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google request code is handled here, and every other request code goes to the
        // Facebook helper. Google results that are null or unsuccessful are dropped with no
        // message.
        if (GoogleUtils.RC_SIGN_IN == requestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    handleSignInResult(result);
                }
            }

        } else {
            fbUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.e("GOOGLE SIGN", "handleSignInResult : " + result.isSuccess() + result.toString());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d("acct", acct.getDisplayName() + acct.getEmail());
            String personEmail = acct.getEmail();

            UserPojo.DataBean googleuser = new UserPojo.DataBean();
            // The display name is used as the first name with an empty last name, and the given
            // name becomes the username. String.valueOf turns a missing photo URL into the text
            // "null" rather than a null reference.
            googleuser.setFirstName(acct.getDisplayName());
            googleuser.setLastName("");
            googleuser.setEmail(personEmail);
            googleuser.setUsername(acct.getGivenName());
            googleuser.setProfilePic(String.valueOf(acct.getPhotoUrl()));
            googleuser.setSocialId(acct.getId());
            googleuser.setType("g");
            // The Google client is signed out once the account is copied, so only the server login
            // keeps the user.
            googleUtils.signOut();


            addUser(googleuser);

        }
    }


    /**
     * Both social paths end here. The server response replaces the local DataBean, so the stored
     * user is whatever the server returns, not the provider profile.
     */
    private void addUser(final UserPojo.DataBean users) {

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        String token = FirebaseInstanceId.getInstance().getToken();
        RPC.socialLogin(users.getFirstName(), users.getLastName(), users.getEmail(), users.getUsername(), users.getSocialId(), users.getProfilePic(), users.getType(), token, new APIResponseListener() {
            @Override
            public void onError(String message) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                // The dialog is dismissed on success before updateLoginUserDetail runs. That
                // call's own dismiss checks then do nothing, and the detail request runs with no
                // dialog showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UserPojo socialPojo = (UserPojo) data;
                String pojo = new Gson().toJson(socialPojo);
                tinyDB.putString("UserData", pojo);
                Toast.makeText(LoginActivity.this, " Login Successfully ", Toast.LENGTH_SHORT).show();
                updateLoginUserDetail(Integer.parseInt(socialPojo.getData().getId()));
            }
        });
    }

    /**
     * This is the last step for every login path. Its response replaces "UserData" once more
     * before the home screen opens.
     */
    private void updateLoginUserDetail(int userId) {
        RPC.requestUpdateLoginUserDetail(String.valueOf(userId), new APIResponseListener() {

            @Override
            public void onError(String errorMsg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // If the cast or the save throws, the user stays on this screen. "UserData" was
                // already written by login or addUser, so the next onCreate goes straight to the
                // home screen.
                try {
                    UserPojo detailPojo = (UserPojo) object;
                    String data = new Gson().toJson(detailPojo);
                    tinyDB.putString("UserData", data);
                    openHomeActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
