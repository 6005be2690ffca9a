/*
 * Home screen that shows a server-fed media slider, buttons leading to podcasts, live audio, chat,
 * the schedule and external links, and an exit button that reports listen time before signing out.
 * Startup chains requests: the slider request runs first, and its success builds the pager and
 * then requests the ad URLs. Configuration links are requested alongside and cached in TinyDB for
 * the buttons. Shared state lives in TinyDB under "UserData", "HostUser" and the link keys, and in
 * the static AppConstant.userStatusBlockOrNot flag that the chat checks read. Timers and handlers
 * drive auto-scroll, host polling and block-status polling; onPause removes their callbacks and
 * cancels the timers, and onResume sets them up again.
 */
package com.galbetia.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.galbetia.GlobalApplication;
import com.galbetia.R;
import com.galbetia.adapter.ViewPagerAdapter;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.AppRestClient;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConstant;
import com.galbetia.fragment.ListenLiveFragment;
import com.galbetia.fragment.MyPagerFragment;
import com.galbetia.pojo.AdUrlPojo;
import com.galbetia.pojo.ConfigurationResponse;
import com.galbetia.pojo.HostUser;
import com.galbetia.pojo.MediaList;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.StaticUtils;
import com.galbetia.util.TimerUtils;
import com.galbetia.util.TinyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPagerAdapter viewPagerAdapter;
    /**
     * Slider items copied from the first MediaList; its size is the wrap-around bound for the
     * auto-scroll counter.
     */
    ArrayList<MediaList.DataBean> file_maps;
    CircleIndicator indicator;
    /**
     * Set only when the slider request succeeds, so onResume treats a non-null, non-empty list as
     * "slider is ready".
     */
    ArrayList<MediaList> mediaListArrayList;
    /**
     * Auto-scroll state; startHandlerForScrolling replaces timer, Update and handler together on
     * every call.
     */
    Timer timer;
    Runnable Update;
    Handler handler;
    /**
     * Block-status polling state, built in updateUserBlockStatus and torn down in onPause and
     * onDestroy.
     */
    Handler handlerForBlockUser;
    Runnable runnableForBlockStatus;
    Timer timerForBlockUser;
    UserPojo userPojo;
    AdUrlPojo adUrlPojo;
    private ViewPager viewPager;
    Context context;
    private BroadcastReceiver broadcastReceiver;
    Dialog dialog;
    TinyDB tinyDB;
    /**
     * Index the next auto-scroll tick will show, from 0 up to file_maps.size(); it runs one ahead
     * of the visible page.
     */
    int currentPage = 0;
    /**
     * DELAY_MS is the first-run delay for both timers; PERIOD_MS is the slider interval only.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    ArrayList<AdUrlPojo> adUrlPojoArrayList = new ArrayList<>();
    private int REQUEST_DIALOG_ID_FOR_UPDATE = 123;
    ImageView imgShareApp,imgPodcast, imgTalkWithHost, imgListenLive, imgViewSchedule, imgIcon, ivLogout, ivExit, ivTwitter ,btnDonate;
    /**
     * Stopped by the exit button when non-null; otherwise the shared player from
     * AppConstant.CallPlayer is checked.
     */
    public SimpleExoPlayer simpleExoPlayer;
    /**
     * Host polling runnable; it re-posts itself, so it repeats until its callbacks are removed.
     */
    private Runnable mRunnable;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        tinyDB = new TinyDB(context);

        // Lifecycle events are forwarded to the application by hand; the paired paused, resumed
        // and destroyed calls are made below.
        GlobalApplication.getInstance().onActivityCreated(this, savedInstanceState);

        // Created once here and reused by every request that shows or dismisses a progress dialog.
        dialog = AppConstant.showProgressDialog(this);
        imgShareApp = findViewById(R.id.imgShareApp);
        imgPodcast = findViewById(R.id.imgPodcast);
        imgTalkWithHost = findViewById(R.id.imgTalkWithHost);
        imgListenLive = findViewById(R.id.imgListenLive);
        imgViewSchedule = findViewById(R.id.imgViewSchedule);
        imgIcon = findViewById(R.id.imgIcon);
        ivLogout = findViewById(R.id.iv_logout);
        ivExit = findViewById(R.id.iv_exit);
        ivTwitter = findViewById(R.id.ic_twitter);
        btnDonate = findViewById(R.id.btn_donate);

        ivTwitter.setOnClickListener(this);
        btnDonate.setOnClickListener(this);

        indicator = findViewById(R.id.indicator);
        // Links video pages in the slider to auto-scroll: one action stops the timer, the other
        // restarts it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("VideoIsFinished")) {
                    // Restarts auto-scroll from currentPage, so the slider moves on to the page
                    // after the finished video.
                    videoIsFinished(true, currentPage);
                } else if (intent.getAction() != null && intent.getAction().equals("viewTypeIsVideo")) {
                    if (handler != null) {
                        handler.removeCallbacks(Update);
                        timer.cancel();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VideoIsFinished");
        intentFilter.addAction("viewTypeIsVideo");
        // Registered with LocalBroadcastManager, so only in-process broadcasts arrive; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        viewPager = findViewById(R.id.viewPager);
        handler = new Handler();
        String userDetails = tinyDB.getString("UserData");
        // The cached user JSON is parsed once here; later calls read the numeric id from this
        // copy.
        userPojo = new Gson().fromJson(userDetails, UserPojo.class);
        try {
            getSliderData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getConfiguration();

        // This local Handler shadows the field and runs once, 5 * 60 * 1000 = 300000 ms after
        // creation, refreshing the stored user data if still signed in.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An empty or missing "UserData" means signed out, so no request is sent.
                if (tinyDB.getString("UserData") == null || tinyDB.getString("UserData").isEmpty()) {
                } else {
                    updateLoginUserDetail(Integer.parseInt(userPojo.getData().getId()));

                }
            }
        };
        handler.postDelayed(runnable, 5 * 60 * 1000);


        imgShareApp.setOnClickListener(this);
        imgTalkWithHost.setOnClickListener(this);
        imgListenLive.setOnClickListener(this);
        imgPodcast.setOnClickListener(this);
        imgViewSchedule.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        ivExit.setOnClickListener(this);

    }

    /**
     * Polls the host list now and then every 5000 ms so the "HostUser" cache read by
     * checkHostIsOnline stays current.
     */
    private void updateHostUser() {
        mRunnable = new Runnable() {

            @Override
            public void run() {
                if (tinyDB.getString("UserData") == null || tinyDB.getString("UserData").isEmpty()) {

                } else {
                    getHostUser();
                }
                // The re-post happens whether or not a user is stored, so the loop keeps ticking
                // after sign-out until its callbacks are removed.
                handler.postDelayed(mRunnable, 5000);
            }
        };
        handler.post(mRunnable);
    }

    /**
     * Refreshes the static block flag from the server's "is_block" field: 1 sets it true, any
     * other number false.
     */
    private void checkIsUserBlock(int user_id) {
        RPC.requestUserBlock(String.valueOf(user_id), new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    JSONObject jsonObject = (JSONObject) responseData;
                    // optString yields "" for a missing key, and parseInt then throws; the catch
                    // leaves the flag at its previous value.
                    if (Integer.parseInt(jsonObject.optString("is_block")) == 1) {
                        AppConstant.userStatusBlockOrNot = true;
                    } else {
                        AppConstant.userStatusBlockOrNot = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("USER BLOCK OR NOT =:- ", "ERROR");
            }
        });
    }

    /**
     * Re-fetches the user and overwrites the cached "UserData" JSON; errors are ignored and the
     * cache stays as it was.
     */
    private void updateLoginUserDetail(int userId) {
        RPC.requestUpdateLoginUserDetail(String.valueOf(userId), new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    // This local shadows the field, so the activity's userPojo keeps the copy
                    // parsed in onCreate.
                    UserPojo userPojo = (UserPojo) responseData;
                    String data = new Gson().toJson(userPojo);
                    tinyDB.putString("UserData", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }


    /**
     * Caches the host list as JSON under "HostUser" for checkHostIsOnline to read later.
     */
    private void getHostUser() {
        RPC.requestHostUser(new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    HostUser hostUser = (HostUser) responseData;
                    String data = new Gson().toJson(hostUser);
                    tinyDB.putString("HostUser", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("HOST USER", errorMessage);
            }
        });
    }


    /**
     * Reads the cached host list and returns true on the first entry whose isOnline is "1". For
     * example, entries "0", "1" return true at the second; an empty list returns false.
     */
    private boolean checkHostIsOnline() {
        String userDetails = tinyDB.getString("HostUser");
        HostUser hostUser = new Gson().fromJson(userDetails, HostUser.class);
        ArrayList<HostUser.DataBean> dataBeans = new ArrayList<>(hostUser.getData());
        for (int i = 0; i < dataBeans.size(); i++) {
            String host_isOnline = dataBeans.get(i).getIsOnline();
            if (host_isOnline.equals("1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the startup chain: the progress dialog shown by getSliderData is dismissed here on
     * success or error.
     */
    private void getAdUrlData() {
        RPC.requestAdUrl(new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // Kept for openListenLiveFragment, which serialises it into the fragment's
                    // arguments.
                    adUrlPojo = (AdUrlPojo) responseData;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                Toast.makeText(MainActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the progress dialog and starts the startup chain; the dialog stays up through the ad
     * URL request that follows.
     */
    private void getSliderData() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        RPC.requestImageSliderData(new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    MediaList mediaList = (MediaList) responseData;
                    mediaListArrayList = new ArrayList<MediaList>();
                    // The response is wrapped in a one-element list, the form setSliderData and
                    // onResume expect.
                    mediaListArrayList.add(mediaList);
                    setSliderData(mediaListArrayList);
                    // Called only after the slider is built, so the dialog is dismissed once both
                    // requests are done.
                    getAdUrlData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                Toast.makeText(MainActivity.this, "" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Stores the server's links under the keys their buttons read ("galbeTia" is the liberty link).
     */
    private void getConfiguration() {
        RPC.requestConfiguration(new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                ConfigurationResponse configuration = (ConfigurationResponse) responseData;
                tinyDB.putString("twitter_link", configuration.getTwitter_link());
                tinyDB.putString("donate_link", configuration.getDonate_link());
                tinyDB.putString("sharing_link", configuration.getSharing_link());
                tinyDB.putString("contact_email", configuration.getContact_email());
                tinyDB.putString("podcasts", configuration.getPodcasts());
                tinyDB.putString("galbeTia", configuration.getLoving_liberty());
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("CONFIGURATION", errorMessage);
            }
        });
    }

    /**
     * Only the flag matters: true restarts auto-scroll from the current counter.
     */
    private void videoIsFinished(boolean isFinished, int adapterPosition) {
        if (isFinished) {
            startHandlerForScrolling();
        }
    }

    /**
     * Every call replaces handler, Update and timer, so any previous timer is cancelled first, or
     * two timers would drive the pager. The first move comes after 500 ms and then every
     * 3000 ms. The timer thread only posts to the handler, so setCurrentItem runs on the looper
     * thread that created it.
     */
    private void startHandlerForScrolling() {
        if (timer != null) {
            handler.removeCallbacks(Update);
            timer.cancel();
        }
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                // Wraps after the last page. With 3 items the ticks show 0, 1, 2; then currentPage
                // is 3, resets to 0 and shows 0 again.
                if (currentPage == file_maps.size()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer(); // This will create a new Thread

        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }


    /**
     * Every 30000 ms, after a first run at 500 ms, refreshes both the host cache and the block
     * flag while a user is stored.
     */
    private void updateUserBlockStatus() {
        handlerForBlockUser = new Handler();
        runnableForBlockStatus = new Runnable() {
            public void run() {
                if (tinyDB.getString("UserData") == null || tinyDB.getString("UserData").isEmpty()) {
                } else {
                    getHostUser();
                    checkIsUserBlock(Integer.parseInt(userPojo.getData().getId()));
                }
            }
        };
        timerForBlockUser = new Timer(); // This will create a new Thread
        timerForBlockUser.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                // The timer thread only posts; the runnable and its network calls start on the
                // looper thread that created the handler.
                handlerForBlockUser.post(runnableForBlockStatus);
            }
        }, DELAY_MS, 30000);
    }


    /**
     * Builds one page per slider item; each page gets only its index under "position", and the
     * item list goes to the adapter separately.
     */
    private List<Fragment> buildFragments(ArrayList<MediaList.DataBean> dataBeans) {
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < dataBeans.size(); i++) {
            Bundle args = new Bundle();
            args.putInt("position", i);
            fragmentList.add(Fragment.instantiate(this, MyPagerFragment.class.getName(), args));
        }
        return fragmentList;
    }

    private void setSliderData(ArrayList<MediaList> list_of_images) {
        file_maps = new ArrayList<>();
        // Only the first MediaList's items are used, which is the one getSliderData adds.
        file_maps.addAll(list_of_images.get(0).getData());
        List<Fragment> pages = null;
        try {
            pages = buildFragments(file_maps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(), pages, file_maps);
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.setOffscreenPageLimit(0);
        // The indicator is bound after setAdapter and also listens to the adapter for data
        // changes.
        indicator.setViewPager(viewPager);
        viewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Starts auto-scroll as soon as the pager has pages.
        startHandlerForScrolling();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Keeps the timer's counter on the page after the one the user swiped to, so
            // auto-scroll continues from there.
            public void onPageSelected(int position) {
                // setCurrentItem from the timer also fires this, so after a timer move to page 1
                // the counter becomes 2 either way.
                currentPage = position + 1;
            }
        });
    }


    @Override
    protected void onPause() {
        Log.d("==tag", "pause");
        // The timer and Update exist only after the slider has loaded, hence the null check.
        if (timer != null) {
            handler.removeCallbacks(Update);
            timer.cancel();
        }
        // The host polling loop runs even when the slider never loaded
        handler.removeCallbacks(mRunnable);
        if (timerForBlockUser != null) {
            handlerForBlockUser.removeCallbacks(runnableForBlockStatus);
            timerForBlockUser.cancel();
        }
        GlobalApplication.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("==tag", "resume");
        // Restarts slider and block polling only once slider data exists. On first launch the
        // request has not returned yet, so setSliderData starts the slider and block polling waits
        // for a later resume.
        if (context != null) {
            if (mediaListArrayList != null) {
                if (mediaListArrayList.size() != 0) {
                    startHandlerForScrolling();
                    updateUserBlockStatus();
                }
            }
        }
        // Host polling starts on every resume, whether or not the slider has loaded.
        updateHostUser();
        GlobalApplication.getInstance().onActivityResumed(this);
        super.onResume();
    }

    private void openPlayerActivity(Object replyingToPostData, MediaList.DataBean selectedLinkData) {
        // Passes the chosen slider item under the "selectedLinkData" extra.
        startActivity(new Intent(context, PlayerActivity.class).putExtra("selectedLinkData", selectedLinkData));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgShareApp:
                shareApp(MainActivity.this);

                break;
            case R.id.imgPodcast:

                startActivity(new Intent(MainActivity.this, PodCastActivity.class));

                break;
            case R.id.imgTalkWithHost:
                // Opens a fixed web page in whichever app handles ACTION_VIEW for it.
                String url = "https://radio-show.example/take-action/";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.imgListenLive:
                openListenLiveFragment();

                break;
            case R.id.imgViewSchedule:
                openScheduleLink();
                break;
            case R.id.imgIcon:
                openLibertyLink();
                break;
            case R.id.iv_logout:
                // Only closes this screen; "UserData" stays stored, so the user remains signed in.
                finish();
                break;
            case R.id.iv_exit:
                // Playback is stopped before the listen time is reported in seconds. Logout
                // happens only when that request succeeds. On error nothing changes and the user
                // stays signed in.
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.stop();
                    getSupportFragmentManager().popBackStack();
                } else if (AppConstant.CallPlayer(MainActivity.this).isLoading()) {
                    AppConstant.CallPlayer(MainActivity.this).stop(true);
                    getSupportFragmentManager().popBackStack();
                }

                // Sends the cached user id and the elapsed listen time from TimerUtils, in
                // seconds.
                RPC.requestUpdateListenTime(userPojo.getData().getId(), String.valueOf(TimerUtils.getDurationSeconds()), new APIResponseListener() {
                    @Override
                    public void onSuccess(Object responseData) {

                        Toast.makeText(MainActivity.this, "Logged out Successfully", Toast.LENGTH_SHORT).show();

                        logoutUser();

                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                });

                break;

            case R.id.ic_twitter:
                // The key names the link cached by getConfiguration; if that request failed, no
                // link is stored under it.
                StaticUtils.openLink(MainActivity.this, tinyDB, "twitter_link");

                break;
            case R.id.btn_donate:
                StaticUtils.openLink(MainActivity.this, tinyDB, "donate_link");
                break;
        }
    }

    /**
     * Uses the "podcasts" link from configuration, falling back to the built-in link when unset or
     * empty.
     */
    private void openSoundCloudLink() {
        String link = AppConstant.APP_SOUND_CLOUD_LINK;
        if (tinyDB.getString("podcasts") != null && !tinyDB.getString("podcasts").isEmpty()) {
            link = tinyDB.getString("podcasts");
        }
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(link)));

    }

    /**
     * Removing "UserData" makes the polling runnables and the delayed refresh skip their requests.
     * CLEAR_TOP clears activities above an existing LoginActivity in the task.
     */
    public void logoutUser() {
        tinyDB.remove("UserData");
        startActivity(new Intent(MainActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * The built-in link is used when "galbeTia" is unset or empty.
     */
    private void openLibertyLink() {
        String link = AppConstant.APP_SOUND_CLOUD_LINK;
        if (tinyDB.getString("galbeTia") != null && !tinyDB.getString("galbeTia").isEmpty()) {
            link = tinyDB.getString("galbeTia");
        }
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(link)));

    }

    /**
     * Checks run in this order: hosts go straight to chat, then a blocked user gets a toast, and
     * everyone else needs a host online.
     */
    private void talkWithHost() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        // This refresh is asynchronous; the checks below use the userPojo already in memory and
        // the current block flag, not its result.
        updateLoginUserDetail(Integer.parseInt(userPojo.getData().getId()));
        if (userPojo.getData().getIsHost() != null && userPojo.getData().getIsHost().equals("1")) {
            // User is the Host
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
            openChatActivity();
        } else if (AppConstant.userStatusBlockOrNot) {
            Toast.makeText(context, "User is Blocked", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        } else {
            // Reads the host list cached by the polling loops, so an empty cache means the host
            // counts as offline.
            if (checkHostIsOnline()) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
                openChatActivity();
            } else {
                Toast.makeText(context, "The chat is currently unavailable. The host is offline", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }

        }

    }

    /**
     * Checks the block flag again, so a blocked user cannot reach the chat even from the host
     * branch.
     */
    void openChatActivity() {
        if (!AppConstant.userStatusBlockOrNot) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
            startActivity(new Intent(MainActivity.this, ChatActivity2.class));

        } else {
            Toast.makeText(context, "You are Blocked", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }
    }


    private void openListenLiveFragment() {

        // Gson writes "null" if the ad URL request has not finished yet, so the fragment can get a
        // null list.
        String adUrlList = new Gson().toJson(adUrlPojo);

        Bundle bundle = new Bundle();
        bundle.putString("adUrlList", adUrlList);
        ListenLiveFragment fragment = new ListenLiveFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        // Added over the home layout, not replacing it, and put on the back stack so the exit
        // button's popBackStack can remove it.
        transaction.add(R.id.frameContainer, fragment, "ListenLiveFragment");
        transaction.addToBackStack("ListenLiveFragment");
        transaction.commit();
    }

    private void openScheduleLink() {
        // Opens the published schedule page; the link is fixed here, not read from configuration.
        String url = "https://docs.google.com/spreadsheets/d/e/SCHEDULE_SHEET_ID/pubhtml?widget=true&amp;headers=false";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Static and takes any Context, so other screens can open the share screen the same way.
     */
    public static void shareApp(Context context) {
        context.startActivity(new Intent(context,ShareActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before the receiver is unregistered, and the pending requests with
        // these tags are dropped before the activity goes away.
        if (timer != null) {
            handler.removeCallbacks(Update);
            timer.cancel();
        }
        if (timerForBlockUser != null) {
            handlerForBlockUser.removeCallbacks(runnableForBlockStatus);
            timerForBlockUser.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        GlobalApplication.getInstance().onActivityDestroyed(this);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_ADURL);
        AppRestClient.cancelRequestsByTAG(AppConstant.IMAGE_SLIDER_MEDIA_LIST);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_UPDATE_QUICKBLOX_ID);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_UPDATE_LOGIN_DETAIL);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_HOST_USER);
        super.onDestroy();
    }
}
