/*
 * Lets the user share a link stored in TinyDB through several channels, and reports completed
 * WhatsApp, Twitter and Facebook shares to the server through RPC.requestShareApiCount. onCreate
 * wires the buttons, parses the stored user JSON into userPojo and creates the Facebook
 * callbackManager; the share-count calls read the user id from userPojo. Shares started with
 * startActivityForResult come back to onActivityResult, which passes every result to
 * callbackManager and then branches on the request code. The generic picker path either relaunches
 * the picked intent or redirects to the Facebook and Twitter flows. A feedback path refreshes the
 * stored user data and opens the chat screen only for a user who is not blocked and who is a host
 * or finds some stored host online.
 */
package com.galbetia.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.galbetia.R;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConstant;
import com.galbetia.pojo.HostUser;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.StaticUtils;
import com.galbetia.util.TinyDB;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imgEmail, imgFb, imgTwitter, imgWhatsApp, imgOther,imgContactUs;
    /**
     * Request codes matched in onActivityResult; a RESULT_OK on WHATSAPP_CALLBACK or
     * TWITTER_CALLBACK sends a share-count call.
     */
    private static final int WHATSAPP_CALLBACK = 11;
    private static final int MAIL_CALLBACK = 22;
    private static final int TWITTER_CALLBACK = 33;
    ImageView imgBack;
    TinyDB tinyDB;
    /**
     * Set by getUserData only when a non-empty "UserData" string is stored; its id is read by the
     * share callbacks and talkWithHost.
     */
    UserPojo userPojo = null;
    /**
     * Request code for doSocialShare's activity picker, whose result is the chosen intent rather
     * than a finished share.
     */
    private static final int REQUEST_CODE_MY_PICK = 55;
    /**
     * Request code for relaunching a picked share intent. A picked component containing "whatsapp"
     * sets it to 11, and the WhatsApp result resets it, so other picked apps relaunch with 12345,
     * which matches no branch in onActivityResult.
     */
    int reqCode = 12345;

    /**
     * Created in onCreate and fed every activity result, which is how the ShareDialog callback in
     * shareUsingFb gets its outcome.
     */
    CallbackManager callbackManager;

    /**
     * Every use is guarded by a null check, so the dialog steps in the chat path do nothing while
     * it is null.
     */
    Dialog dialog;

    public void shareOnTwitter(final AppCompatActivity activity, final String text, final Uri image) {
        final TweetComposer.Builder builder = new TweetComposer.Builder(this)
                .text(text);
        // The image is optional; with null, only the text goes into the tweet intent.
        if (image != null) {
            builder.image(image);
        }
        startActivityForResult(builder.createIntent(), TWITTER_CALLBACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Must exist before getUserData, which reads from it two lines below.
        tinyDB = new TinyDB(getApplicationContext());

        imgEmail = findViewById(R.id.imgEmail);
        imgFb = findViewById(R.id.imgFb);
        imgTwitter = findViewById(R.id.imgTwitter);
        imgWhatsApp = findViewById(R.id.imgWhatsApp);
        imgOther = findViewById(R.id.imgOther);
        imgBack = findViewById(R.id.imgBack);
        imgContactUs = findViewById(R.id.imgContactUs);
        imgEmail.setOnClickListener(this);
        imgFb.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        imgOther.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgContactUs.setOnClickListener(this);

        getUserData();
        initHeaderButtons();

        // The SDK and callbackManager are set up here because shareUsingFb and onActivityResult
        // both depend on callbackManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private void getUserData()
    {
        // With an empty stored string, userPojo keeps its null value.
        if (!tinyDB.getString("UserData").isEmpty())
        {
            String jsonUserData = tinyDB.getString("UserData");
            userPojo = new Gson().fromJson(jsonUserData, UserPojo.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgWhatsApp:
                shareUsingWhatsApp();
                break;

            case R.id.imgTwitter:
                shareUsingTwitter();
                break;

            case R.id.imgFb:
                shareUsingFb();
                break;

            case R.id.imgEmail:
                shareUsingEmail();
                break;

            case R.id.imgOther:
                // The link is wrapped in an anchor, and Html.fromHtml turns it back into its
                // display text, so "<a href=L>L</a>" becomes the plain link "L". That text is the
                // share body.
                String text = "<a href=" + tinyDB.getString("sharing_link") + ">" + tinyDB.getString("sharing_link") + "</a>";
                doSocialShare("Select", String.valueOf(Html.fromHtml(text)), "");
                break;

            case R.id.imgContactUs:
                contactUs();
                break;
        }
    }

    /**
     * Both header buttons pass a TinyDB key to StaticUtils.openLink, which resolves the target
     * link.
     */
    private void initHeaderButtons() {
        ImageView twitterBtn = findViewById(R.id.ic_twitter);
        ImageView donateBtn = findViewById(R.id.btn_donate);

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticUtils.openLink(ShareActivity.this, tinyDB, "twitter_link");
            }
        });

        donateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticUtils.openLink(ShareActivity.this, tinyDB, "donate_link");
            }
        });
    }

    private void contactUs() {
        // Addressed to the stored contact email, with the sharing link as the body. Request code
        // 256 matches no branch in onActivityResult, so no share is counted.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tinyDB.getString("contact_email")));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, tinyDB.getString("sharing_link"));
        startActivityForResult(Intent.createChooser(emailIntent, "Contact Us"), 256);
    }

    //to share link in WhatApp
    private void shareUsingWhatsApp() {
        // Same anchor-to-plain-text trick as the picker path, so the message is the bare link.
        String text = "<a href=" + tinyDB.getString("sharing_link") + ">" + tinyDB.getString("sharing_link") + "</a>";

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // Pinning the package to WhatsApp makes startActivityForResult throw
        // ActivityNotFoundException when the app is absent, and the catch turns that into a toast.
        share.setPackage("com.whatsapp");
        share.putExtra(android.content.Intent.EXTRA_TEXT, String.valueOf(Html.fromHtml(text)));
        try {
            startActivityForResult(share, WHATSAPP_CALLBACK);
        } catch (android.content.ActivityNotFoundException ex) {
            // Whatsapp not installed
            Toast.makeText(this, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
        }
    }

    //to share link in Twitter
    private void shareUsingTwitter() {
        String text = "<a href=" + tinyDB.getString("sharing_link") + ">" + tinyDB.getString("sharing_link") + "</a>";
        // The raw link becomes the tweet text, and its plain-text form, parsed as a Uri, is passed
        // as the image, which shareOnTwitter adds because it is non-null.
        shareOnTwitter(ShareActivity.this, tinyDB.getString("sharing_link"), Uri.parse(String.valueOf(Html.fromHtml(text))));
    }

    private boolean checkAppInstall(String uri) {
        PackageManager pm = getPackageManager();
        try {
            // Returns true when the package manager finds this package name and false when it
            // throws NameNotFoundException.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    //to share link in FaceBook
    private void shareUsingFb() {
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(tinyDB.getString("sharing_link")))
                .setQuote("GalbeTia").build();
        ShareDialog shareDialog = new ShareDialog(this);
        // The callback is registered before show(), which takes the dialog's callback manager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Only a successful share is counted; cancel and error do nothing.
                RPC.requestShareApiCount(userPojo.getData().getId(), null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        // The dialog's outcome comes back through onActivityResult, where callbackManager routes
        // it to the callback registered above.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);

    }

    //to share link in Email
    private void shareUsingEmail() {
        // ACTION_SENDTO with a bare "mailto:" restricts the chooser to email handlers. Result code
        // 256 is not counted.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Loving Liberty");
        emailIntent.putExtra(Intent.EXTRA_TEXT, tinyDB.getString("sharing_link"));
        startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), 256);
    }

    //to share link in Email
    private void shareUsingEmailV2(){
        String aEmailList = "support@mail.example";
        String aEmailSubject = "";
        String aEmailBody = tinyDB.getString("sharing_link");

        // Subject and body travel as mailto query parameters rather than intent extras.
        // startActivity is used, so no result comes back.
        Uri.Builder uri = Uri.parse("mailto:" + aEmailList) .buildUpon(); uri.appendQueryParameter("subject", aEmailSubject);
        uri.appendQueryParameter("body", aEmailBody);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri.build());
        startActivity(Intent.createChooser(i, "Send Email"));
    }

    public void doSocialShare(String subject, String body, String url){

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TITLE, subject);
        share.putExtra(Intent.EXTRA_TEXT, url);
        share.putExtra(Intent.EXTRA_TEXT, body);

        // Lists the activities that accept a text/plain ACTION_SEND; when the list is empty,
        // nothing is launched and the user sees no message.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo: resInfo){
                // These per-app intents carry the type, package and text, as the EXTRA_INTENT
                // share intent does, since a picked one is launched as it is.
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                targetedShare.putExtra(Intent.EXTRA_TEXT, body);
                targetedShare.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
                targetedShareIntents.add(targetedShare);
            }

            // Let the user pick an app; the chosen component comes back in onActivityResult
            Intent chooserIntent = new Intent();
            // ACTION_PICK_ACTIVITY returns the chosen intent to onActivityResult instead of
            // starting it, which lets the app route Facebook and Twitter to their own flows.
            chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, subject);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, share);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivityForResult(chooserIntent, REQUEST_CODE_MY_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before any result-code check, so Facebook's result reaches its callback
        // whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so nothing is counted for them.
        if (resultCode == RESULT_OK) {

            if (requestCode == WHATSAPP_CALLBACK) {
                RPC.requestShareApiCount(userPojo.getData().getId(), null);
                // The reset keeps the next picked non-WhatsApp app from being relaunched with
                // WhatsApp's code and counted.
                reqCode = 12345;
            }
            else if (requestCode == TWITTER_CALLBACK) {
                RPC.requestShareApiCount(userPojo.getData().getId(), null);
            }
            else if(requestCode == REQUEST_CODE_MY_PICK){
                // data is the picked intent; its component flattens to a "package/activity" string
                // that is matched by substring.
                if (data != null && data.getComponent() != null &&
                        !TextUtils.isEmpty(data.getComponent().flattenToShortString()))
                {
                    String packageName = data.getComponent().flattenToShortString();
                    if(packageName.contains("whatsapp")){
                        reqCode = WHATSAPP_CALLBACK;
                    }
                    else if(packageName.contains("facebook")){
                        // Facebook and Twitter picks are redirected to their dedicated flows,
                        // which report the share; the return skips relaunching the picked intent.
                        shareUsingFb();
                        return;
                    }
                    else if(packageName.contains("twitter")){
                        shareUsingTwitter();
                        return;
                    }

                    // Relaunches the picked intent; only a reqCode of 11 leads to a count when it
                    // returns.
                    startActivityForResult(data, reqCode);
                }
            }
        }
    }

    private void shareUsingAll() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Request code 0 matches no branch in onActivityResult, so shares made through this
        // chooser are not counted.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share link");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, tinyDB.getString("sharing_link"));
         startActivityForResult(Intent.createChooser(sharingIntent, "Share link!"), 0);
    }

    public void onClickFeedBack(View view) {
        // Non-empty stored user data is treated as signed in. Otherwise LoginActivity opens with
        // CLEAR_TOP and this screen finishes.
        if (tinyDB.getString("UserData") != null && !tinyDB.getString("UserData").isEmpty()) {
            talkWithHost();
        } else {
            Intent intent = new Intent(ShareActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void talkWithHost() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // The refresh is asynchronous and writes only to tinyDB, so the host check below still
        // reads the userPojo already in memory.
        updateLoginUserDetail(Integer.parseInt(userPojo.getData().getId()));

        // A user whose isHost is "1" goes straight to chat. Others need the block flag clear and
        // at least one online host.
        if (!(userPojo.getData().getIsHost() == null) && userPojo.getData().getIsHost().equals("1")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            openChatActivity();
        } else {
            if (AppConstant.userStatusBlockOrNot) {
                Toast.makeText(ShareActivity.this, "User is Blocked", Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            } else {
                if (checkHostIsOnline()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    openChatActivity();

                } else {
                    Toast.makeText(this, "The chat is currently unavailable. The host is offline", Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        }

    }

    private void updateLoginUserDetail(int userId) {
        // On success the response is cast, serialised back to JSON and stored under "UserData"; a
        // failed cast is caught and printed, and errors are ignored.
        RPC.requestUpdateLoginUserDetail(String.valueOf(userId), new APIResponseListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    UserPojo resultObj = (UserPojo) response;
                    String userDataJsonData = new Gson().toJson(resultObj);
                    tinyDB.putString("UserData", userDataJsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private boolean checkHostIsOnline() {
        // Reads the stored "HostUser" JSON and copies its data list. The result is true as soon as
        // any entry's isOnline is "1", so ["0","1"] returns true on the second entry.
        String hostUserJson = tinyDB.getString("HostUser");
        HostUser liveHostUser = new Gson().fromJson(hostUserJson, HostUser.class);
        ArrayList<HostUser.DataBean> liveHostUserArrayList = new ArrayList<>(liveHostUser.getData());

        for (int i = 0; i < liveHostUserArrayList.size(); i++) {
            if (liveHostUserArrayList.get(i).getIsOnline().equals("1"))
                return true;
        }

        return false;
    }

    void openChatActivity() {
        // The block flag is checked again here, and the dialog is cancelled on both the open and
        // the blocked path.
        if (!AppConstant.userStatusBlockOrNot) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            Intent intent = new Intent(ShareActivity.this, ChatActivity2.class);
            startActivity(intent);
            return;
        }
        Toast.makeText(ShareActivity.this, "You are Blocked", Toast.LENGTH_SHORT).show();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

}
