/*
 * Runs a chat screen: it pages message history from the server into a RecyclerView, sends text and
 * photo messages as multipart POSTs, and appends messages pushed in through a local broadcast.
 * onCreate binds the views and loads page 0. The adapter's load-more callback then asks for
 * further pages, which loadPage merges at the top of messageList, while sends and broadcasts
 * append at the bottom. onResume starts two timers that poll block status and the host user list,
 * onPause and onDestroy cancel them, and AppConstant.chatActivityIsOpen follows whether the screen
 * is in front.
 */
package com.galbetia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galbetia.GlobalApplication;
import com.galbetia.R;
import com.galbetia.adapter.ChatMessageAdapter;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.AppRestClient;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConfig;
import com.galbetia.constant.AppConstant;
import com.galbetia.interlistner.DeleteMessageListner;
import com.galbetia.interlistner.OnLoadMoreListener;
import com.galbetia.pojo.HostUser;
import com.galbetia.pojo.ModelMessage;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.StaticUtils;
import com.galbetia.util.TinyDB;

import cz.msebera.android.httpclient.Header;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the send, attachment, back, Twitter and donate views through one switch in
 * onClick, and receives delete requests from the adapter through deleteMessageListner.
 */
public class ChatActivity2 extends AppCompatActivity implements View.OnClickListener, DeleteMessageListner {

    private EditText edit_chat_message;
    TextView txtLogout;
    UserPojo userPojo;
    private ImageButton btn_chat_attachment;
    private ImageButton btn_chat_send;
    private ChatMessageAdapter mAdapter;
    private static final String TAG = ChatActivity2.class.getSimpleName();
    private String imagepath;
    TinyDB tinyDB;
    private LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter it is handed in onCreate. loadPage rewrites it in place with clear
     * and addAll instead of assigning a new list, then notifies the adapter. Index 0 is kept as an
     * extra head entry, as traced in loadPage.
     */
    public ArrayList<ModelMessage.DataBean> messageList = new ArrayList<>();
    /**
     * Index of the last page requested. Page 0 is loaded in onCreate, load-more increments it, and
     * a failed load steps it back by one.
     */
    public int currentPage = 0;
    Dialog dialogProgress;
    private boolean isRefreshed;
    private String type;
    private RecyclerView mRecyclerView;
    private Runnable update1;
    /**
     * Block-status poller, rebuilt with its handler on every onResume and cancelled in onPause and
     * onDestroy.
     */
    Timer timer;
    private Runnable Update;
    Handler handler;
    Runnable runnable;
    /**
     * Host-user poller, rebuilt with its handler on every onResume and cancelled in onPause and
     * onDestroy.
     */
    Timer timerForHostUser;
    Runnable runnableForHostUser;
    Handler handlerForHostUser;
    /**
     * Set when the logout row is clicked; onDestroy then sends host status 0.
     */
    private boolean onLogoutBtnClick;
    private ImageView ivTwitter;
    private ImageView btnDonate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        // Global flag, set again in onResume and cleared in onPause and onDestroy.
        AppConstant.chatActivityIsOpen = true;
        GlobalApplication.getInstance().onActivityCreated(this, savedInstanceState);
        imgBack = findViewById(R.id.imgBack);
        mRecyclerView = findViewById(R.id.recyclerView);
        btn_chat_send = findViewById(R.id.button_chat_send);
        edit_chat_message = findViewById(R.id.edit_chat_message);
        btn_chat_attachment = findViewById(R.id.button_chat_attachment);

        ivTwitter = findViewById(R.id.ic_twitter);
        btnDonate = findViewById(R.id.btn_donate);
        ivTwitter.setOnClickListener(this);
        btnDonate.setOnClickListener(this);
        txtLogout = findViewById(R.id.txtLogout);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same messageList instance that loadPage and the broadcast receiver
        // later change.
        mAdapter = new ChatMessageAdapter(this, messageList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        tinyDB = new TinyDB(this);
        String userpojo = tinyDB.getString("UserData");
        Gson gson = new Gson();
        // Gson yields null for an empty string, and the host check below guards against a null
        // userPojo.
        userPojo = gson.fromJson(userpojo, UserPojo.class);

        if (userPojo != null && userPojo.getData().getIsHost().equals("1")) {
            txtLogout.setVisibility(View.GONE);
        } else {
            txtLogout.setVisibility(View.GONE);
        }


        // Page 0 is requested before the load-more listener below is attached.
        loadPage(currentPage);
        imgBack.setOnClickListener(this);
        btn_chat_attachment.setOnClickListener(this);
        btn_chat_send.setOnClickListener(this);
        mAdapter.setDeleteListner(this);


        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change, such as the list shrinking when the soft keyboard opens,
                // scrolls to the last row so the newest message stays visible.
                mRecyclerView.scrollToPosition(messageList.size() - 1);
            }
        });


        // Pushed messages arrive as MessageNotification broadcasts within the app; onDestroy
        // unregisters this receiver, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MessageNotification"));

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                // isDataAvailable is written by loadPage after each reply; while it is false,
                // reaching the top asks for nothing.
                if (isDataAvailable) {
                    try {
                        // The field is advanced before the request, and onFailure rolls it back if
                        // that page fails.
                        currentPage = currentPage + 1;
                        onLoadCalled = true;
                        loadPage(currentPage);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void SendImageAsMessage(String message, String type, File imgFile) {
        // The type parameter is ignored; the send always goes out as "image" with the file
        // attached.
        callSendMessageApi(message, "image", imgFile);
    }

    //////GET MESSAGE WITH HISTORY

    boolean onLoadCalled = false;
    /**
     * Makes the empty-page branch in loadPage remove the head entry of messageList only once; it
     * is never reset in this class.
     */
    boolean dataNotAvailable;
    /**
     * Scratch list reused by each loadPage reply to build the new page before it is merged with
     * messageList; the merge clears it before filling it again.
     */
    private ArrayList<ModelMessage.DataBean> tempMessageList = new ArrayList<>();
    /**
     * Starts true so the first scroll to the top can ask for page 1.
     */
    private boolean isDataAvailable = true;

    /**
     * The parameter shadows the currentPage field, so the reply handlers below see the page this
     * request was for, not whatever the field holds when the reply arrives.
     */
    private void loadPage(final int currentPage) {
        Log.d(TAG, "loadPage: ");
        AsyncHttpClient client = new AsyncHttpClient();
        // The page number is appended straight to the base URL and endpoint path, so page 2
        // requests APP_GET_MESSAGE followed by "2".
        client.get(AppConfig.APP_BASEURL + AppConstant.APP_GET_MESSAGE + currentPage, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clears the adapter's loading state first, so it is reset even when parsing below
                // fails.
                mAdapter.setLoaded();
                try {
                    String response = new String(responseBody, "UTF-8");
                    Gson gson = new Gson();
                    // If obj or its data list is null, addAll below throws NullPointerException;
                    // the inner catch takes it and nothing from this reply is merged.
                    ModelMessage obj = gson.fromJson(response, ModelMessage.class);


                    try {
                        if (tempMessageList.size() != 0) {
                            tempMessageList.clear();
                            tempMessageList.addAll(obj.getData());
                        } else {
                            tempMessageList.addAll(obj.getData());
                        }

                        if (tempMessageList.size() != 0) {
                            // Worked example: messageList is [H, a, b] with H the head entry, and
                            // the reply is [x, y, z]. Reversing gives [z, y, x]; the rebuild puts
                            // the reply's first element in front, giving [x, z, y, x]; removing
                            // the old head leaves [a, b]; the merge below yields [x, z, y, x, a,
                            // b].
                            Collections.reverse(tempMessageList);

                            ArrayList<ModelMessage.DataBean> list = new ArrayList<>();
                            list.addAll(tempMessageList);
                            tempMessageList.clear();
                            // obj.getData() itself is not reversed, so get(0) is the reply's first
                            // element, the same object that now ends the reversed page.
                            tempMessageList.add(0, obj.getData().get(0));
                            tempMessageList.addAll(list);
                            // Drops the previous head so only one head entry stays at index 0
                            // after the merge.
                            if (messageList.size() != 0) {
                                messageList.remove(0);
                            }
                        } else {
                            // An empty page drops the head entry once, and dataNotAvailable stops
                            // later empty pages from removing real messages.
                            if (dataNotAvailable == false && messageList.size() != 0) {
                                messageList.remove(0);
                                dataNotAvailable = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // removeLoader only resets onLoadCalled; the merge below still runs with
                        // whatever tempMessageList holds.
                        removeLoader();
                    }

                    // New page first, then the existing rows: older history is prepended while the
                    // list object the adapter was given stays the same.
                    tempMessageList.addAll(messageList);
                    messageList.clear();
                    messageList.addAll(tempMessageList);

                    mAdapter.notifyDataSetChanged();
                    // The first page scrolls to the newest row at the bottom; later pages scroll
                    // to the top, where the prepended rows landed.
                    if (currentPage == 0) {
                        mRecyclerView.scrollToPosition(messageList.size() - 1);
                    } else {

                        mRecyclerView.scrollToPosition(0);
                    }
                    // tempMessageList now holds the merged list, not just the reply, so
                    // isDataAvailable turns false only when the merged list is empty, for example
                    // an empty first page with no rows shown.
                    if (tempMessageList.size() == 0) {
                        isDataAvailable = false;
                    } else {
                        isDataAvailable = true;
                    }

                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this branch is not expected to run.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // The page did not come: the reload row shows again and asks for the same page.
                ChatActivity2.this.currentPage = currentPage - 1;
                // Example: a failed request for page 3 leaves the field at 2, so the next
                // load-more increments it back to 3; a failed page 0 leaves it at -1.
                mAdapter.setLoaded();
                mAdapter.notifyItemChanged(0);
                Toast.makeText(ChatActivity2.this, "Error while loading messages", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Resets the flag set by the load-more callback; loadPage calls it when a reply cannot be
     * merged.
     */
    private void removeLoader() {
        if (onLoadCalled) {
            onLoadCalled = false;
        }
    }

    /// Send Text Message to Server
    public void SendMessage(String msg, File file) {
        // For text, the file argument is not attached: callSendMessageApi adds userfile only when
        // type is not "text".
        callSendMessageApi(msg, "text", file);
    }

    ImageView imgBack;
    FrameLayout imgContainer;
    ImageView imgSelected;
    Bitmap bitmap, imgTobeViewInChat;
    private String mCurrentPhotoPath;
    /**
     * Request code for camera captures; gallery picks use the literal 2000 instead.
     */
    private static final int SELECT_CAMERA = 2;
    private static final int SELECT_PICTURE = 1;
    Dialog dialogImagePicker;
    File imgFile;
    private ImageView mImageView;
    static File lastImagePath;


    /**
     * Caches the host user list as JSON under HostUser in TinyDB, where checkLoginUserIsHostOrUser
     * reads it. An error leaves the cached value as it was, and a response of another type throws
     * ClassCastException, which is caught and logged.
     */
    private void getHostUser() {
        tinyDB = new TinyDB(this);
        RPC.requestHostUser(new APIResponseListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    HostUser hostUser = (HostUser) response;
                    Gson gson = new Gson();
                    String json = gson.toJson(hostUser);
                    tinyDB.putString("HostUser", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Polls block status 500 ms after onResume and then every 20 seconds. The Timer fires on its
     * own thread, so each tick posts Update to handler, which is created here on the main thread,
     * and the request starts from there.
     */
    private void updateUserBlockStatus() {
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                checkIsUserBlock(Integer.parseInt(userPojo.getData().getId()));
            }
        };
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 20000);
    }

    /**
     * Asks the server whether this user is blocked. A reply with is_block 1 sets the global block
     * flag, shows the server message and closes the screen; any other number clears the flag.
     */
    private void checkIsUserBlock(int id) {
        RPC.requestUserBlock(String.valueOf(id), new APIResponseListener() {
            @Override
            public void onError(String error) {
                Log.d("USER BLOCK OR NOT =:- ", "ERROR");
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    // optString gives an empty string when is_block is missing, and parseInt then
                    // throws NumberFormatException, caught below, so a reply without the key
                    // leaves the flag as it was.
                    if (Integer.parseInt(object.optString("is_block")) == 1) {
                        AppConstant.userStatusBlockOrNot = true;
                        Toast.makeText(ChatActivity2.this, "You are Blocked for " + object.optString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        AppConstant.userStatusBlockOrNot = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Call Send Message API
    private void callSendMessageApi(String message, String type, File file) {
        // Builds one multipart POST with user_id, message and type; the same call serves text and
        // image sends.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("user_id", userPojo.getData().getId());
        // Appending an empty string turns a null message into the text "null".
        params.put("message", message + "");
        params.put("type", type);
        // Any type other than "text" carries the file as userfile. If the file cannot be opened,
        // the error is logged and the request still goes out without it.
        if (!type.equals("text")) {
            try {
                params.put("userfile", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The row is added locally by addMessageToChat without waiting for this reply, so a
        // failure only shows a toast and the row stays in the list.
        client.post(AppConfig.APP_BASEURL + "send_message.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(response);
                    // Any status other than "1", including a missing one, shows the server's msg.
                    if (!object.optString("status").equals("1")) {
                        Toast.makeText(ChatActivity2.this, "" + object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Toast.makeText(ChatActivity2.this, "Error while sending message", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a local copy of a sent message from the signed-in user's profile so it shows at once;
     * for images the message field holds the file URI string from Uri.fromFile.
     */
    private void addMessageToChat(String message, String type, File imgFile) {

        ModelMessage.DataBean dataBean = new ModelMessage.DataBean();
        dataBean.setFirstName(userPojo.getData().getFirstName());
        dataBean.setLastName(userPojo.getData().getLastName());
        dataBean.setUserId(userPojo.getData().getId());
        if (type.equals("text")) {
            dataBean.setType("text");
            dataBean.setMessage(message);
        } else {
            dataBean.setType("image");
            dataBean.setMessage(Uri.fromFile(imgFile).toString());
        }

        // Timestamp in yyyy-MM-dd HH:mm:ss from the device clock and default locale.
        dataBean.setCreatedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "");

        edit_chat_message.getText().clear();
        mAdapter.add(dataBean);
        // getCurrentFocus() can be null when nothing has focus; the catch covers that along with
        // any other failure to hide the keyboard.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecyclerView.scrollToPosition(messageList.size());
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_chat_send:
                // Returns true when there is text, so only non-empty input is sent; text of only
                // spaces passes.
                if (checkMessageIsEmpty()) {
                    // Order matters: addMessageToChat clears the input, so the send must read the
                    // text first. If the two calls were swapped, the second would get an empty
                    // string.
                    SendMessage(edit_chat_message.getText().toString(), lastImagePath);
                    addMessageToChat(edit_chat_message.getText().toString(), "text", lastImagePath);
                }
                break;
            case R.id.button_chat_attachment:

                // Storage and camera permission must both be granted already. Otherwise the
                // request flow runs, and the user has to tap again, because onGrant only logs.
                if (checkWriteExternalPermission() && checkCameraPermission()) {
                    final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Select Photo");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // The chooser is cancelled, and the camera or gallery is started 200
                            // ms later on the main thread.
                            if (items[item].equals("Take Photo")) {
                                dialogImagePicker.cancel();
                                new Handler().postDelayed(() -> cameraIntent(), 200);
                            } else if (items[item].equals("Choose from Gallery")) {
                                dialogImagePicker.cancel();
                                new Handler().postDelayed(() -> galleryIntent(), 200);
                            }

                        }
                    });
                    // dialogImagePicker is assigned before show(), so it is set by the time an
                    // item click reaches the listener above.
                    dialogImagePicker = builder.create();
                    dialogImagePicker.show();
                } else {
                    GrantPermission();
                }

                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.txtLogout:
                onLogoutBtnClick = true;
                logoutFromChat();
                break;
            case R.id.ic_twitter:
                StaticUtils.openLink(this, tinyDB, "twitter_link");
                break;
            case R.id.btn_donate:
                StaticUtils.openLink(this, tinyDB, "donate_link");

                break;
        }
    }

    /**
     * Only a user whose isHost is "1" is logged out: the server is told the host status is 0, and
     * on success UserData is removed and the screen closes. A null or other isHost does nothing.
     */
    private void logoutFromChat() {

        if (userPojo.getData().getIsHost() != null) {
            if (userPojo.getData().getIsHost().equals("1")) {

                RPC.requestUpdateHostStatus(userPojo.getData().getId(), 0, new APIResponseListener() {
                    @Override
                    public void onError(String error) {
                        Log.e("Host Status  ERROR ", error);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        Log.e("Host Status  SUCCESS ", response.toString());
                        tinyDB.remove("UserData");
                        finish();
                    }
                });
            }

        }

    }

    /**
     * Opens the album picker limited to one image; the chosen paths come back in onActivityResult
     * under request code 2000 in the images extra.
     */
    private void galleryIntent() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        intent.putExtra("limit", 1);
        startActivityForResult(intent, 2000);
    }

    /**
     * Starts the camera writing its photo into a new file from createImageFile, shared through the
     * FileProvider authority packageName + ".provider". Nothing happens if no camera app resolves
     * or the file cannot be made.
     */
    private void cameraIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // onActivityResult sends imgFile, the file createImageFile set, rather than
                    // anything from the result intent.
                    startActivityForResult(takePictureIntent, SELECT_CAMERA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Absolute path of the last camera file, written by createImageFile.
     */
    private String imageFilePath;

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss stamp, an underscore and the random digits createTempFile adds. It also
     * stores the file in imgFile for onActivityResult. It returns null if creation fails, and a
     * null storage directory makes createTempFile use the default temp directory.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            imageFilePath = image.getAbsolutePath();
            imgFile = image;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;


    }

    /**
     * Camera results send the file prepared in createImageFile; gallery results send each returned
     * path. Each image is both posted and added locally as a file URI row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture fails the RESULT_OK check, so the empty file from createImageFile is
        // left unsent.
        if (resultCode == RESULT_OK && requestCode == SELECT_CAMERA) {

            SendImageAsMessage("", "image", imgFile);
            addMessageToChat("", "image", imgFile);


        } else if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            //The array list has the selected images
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            for (int i = 0; i < images.size(); i++) {
                File selectedImage = new File(images.get(i).path);
                SendImageAsMessage("", "image", selectedImage);
                addMessageToChat("", "image", selectedImage);
            }
        }
    }

    /**
     * checkCallingOrSelfPermission checks this app's own grant here, because the activity is not
     * serving a call from another process.
     */
    private boolean checkWriteExternalPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private boolean checkCameraPermission() {
        String permission = Manifest.permission.CAMERA;
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Despite the name, it returns true when the field has text, which allows sending, and false
     * with a toast when it is empty.
     */
    private boolean checkMessageIsEmpty() {
        if (edit_chat_message.getText().toString().isEmpty()) {
            Toast.makeText(this, "Message can not be empty ", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Asks for storage and camera permission with a rationale and an option to open settings. A
     * grant only logs; a denial reaches permissionGranted(false, ...), which returns false without
     * further action.
     */
    public void GrantPermission() {
        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(this)
                .addPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                })
                .addPermissionRationale("Without this permission app can not work properly")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        Log.i(ChatActivity2.class.getSimpleName(), "Permission was granted.");
                    }

                    @Override
                    public void onDenied(String permission) {
                        permissionGranted(false, permission);
                        Log.i(ChatActivity2.class.getSimpleName(), "Permission was not granted.");
                    }
                }).build();
        permissionWrapper.request();
    }

    /**
     * With checked true it clicks the attachment button, which runs the permission check in
     * onClick again; with false it only returns false. GrantPermission calls it with false.
     */
    private boolean permissionGranted(boolean checked, String item) {
        if (checked) {
            btn_chat_attachment.performClick();
        } else {
            switch (item) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return false;
            }
        }
        return false;
    }

    /**
     * Reads the cached HostUser JSON and returns true when the signed-in user's id equals
     * getFirstName() of any entry, otherwise false.
     */
    private boolean checkLoginUserIsHostOrUser() {
        String hostUserJson = tinyDB.getString("HostUser");
        Gson gson = new Gson();
        HostUser hostUser = gson.fromJson(hostUserJson, HostUser.class);
        ArrayList<HostUser.DataBean> dataBeans = new ArrayList<>(hostUser.getData());
        for (int i = 0; i < dataBeans.size(); i++) {
            if (userPojo.getData().getId().equals(dataBeans.get(i).getFirstName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bottom-anchored dialog for one message with delete, block and cancel actions; position is
     * the row index captured when the dialog opens.
     */
    public void ShowBlockUserDialog(ModelMessage.DataBean chatMessage, int position) {
        Dialog dialog;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = layoutInflater.inflate(R.layout.blockuser_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        dialog = builder.create();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setDimAmount(0.5f);
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        TextView txtBlockUser = view.findViewById(R.id.txtBlockUser);
        TextView txtDeleteMessage = view.findViewById(R.id.txtDeleteMessage);
        TextView txtCancel = view.findViewById(R.id.txtCancel);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        txtDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes on the server first. The row leaves the list only after success, and on
                // error the dialog stays open with a toast so the user can try again.
                RPC.requestDeleteMessage(chatMessage.getId(), new APIResponseListener() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(ChatActivity2.this, "" + error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        dialog.cancel();
                        JSONObject object = (JSONObject) response;

                        try {
                            // remove(position) throws if the list has shrunk below position since
                            // the dialog opened; the catch reports that as a delete error.
                            messageList.remove(position);
                            mAdapter.notifyItemRemoved(position);

                            Toast.makeText(ChatActivity2.this, "" + object.optString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(ChatActivity2.this, " Error While deleting  message", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        txtBlockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Blocking opens a second dialog that asks for a reason, keyed by the message's
                // user id.
                openReasonDialog(chatMessage.getUserId());
            }
        });
        dialog.show();
    }

    /**
     * Asks for a reason and blocks the user on the server; the dialog closes only on success.
     */
    private void openReasonDialog(String mUserId) {
        Dialog dialog;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = layoutInflater.inflate(R.layout.reason_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        dialog = builder.create();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setDimAmount(0.5f);
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        EditText editReason = view.findViewById(R.id.editReason);
        Button btnSend = view.findViewById(R.id.btnSend);


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check uses the untrimmed text, so a reason of only spaces passes and
                // is sent as an empty string after trim().
                if (editReason.getText().toString().isEmpty()) {
                    Toast.makeText(ChatActivity2.this, "Please give reason for blocking user ", Toast.LENGTH_SHORT).show();
                } else {
                    // mUserId must be a numeric string for Integer.valueOf.
                    RPC.requestMakeUserBlock(Integer.valueOf(mUserId), editReason.getText().toString().trim(), new APIResponseListener() {
                        @Override
                        public void onError(String error) {
                            Toast.makeText(ChatActivity2.this, "Error while blocking ", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            JSONObject object = (JSONObject) response;
                            Toast.makeText(ChatActivity2.this, "" + object.optString("msg"), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    });
                }
            }
        });


        dialog.show();
    }

    @Override
    public void deleteMessageListner(ModelMessage.DataBean chatMessage, int position) {
        // Each delete request from a row opens the action dialog instead of deleting directly.
        ShowBlockUserDialog(chatMessage, position);
    }

    @Override
    protected void onPause() {
        AppConstant.chatActivityIsOpen = false;
        GlobalApplication.getInstance().onActivityPaused(this);
        // Each onResume builds a new Timer and Handler pair for both pollers. Without this cancel,
        // each resume would stack another set of 20 s and 30 s polls. The handler is removed under
        // the same check because it is created together with its timer.
        if (timer != null) {
            timer.cancel();
            handler.removeCallbacks(Update);
        }

        if (timerForHostUser != null) {
            timerForHostUser.cancel();
            handlerForHostUser.removeCallbacks(runnableForHostUser);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Both pollers restart on every resume, each firing first after 500 ms.
        updateUserBlockStatus();
        getHostUserHandler();
        AppConstant.chatActivityIsOpen = true;
        GlobalApplication.getInstance().onActivityResumed(this);
        super.onResume();
    }

    /**
     * Sends host status i for the user stored under UserData, reading it again first; nothing is
     * sent when that entry is empty.
     */
    private void updateHostStatus(int i) {
        if (!tinyDB.getString("UserData").isEmpty()) {
            String userData = tinyDB.getString("UserData");
            Gson gson = new Gson();
            userPojo = gson.fromJson(userData, UserPojo.class);

            RPC.requestUpdateHostStatus(userPojo.getData().getId(), i, new APIResponseListener() {
                @Override
                public void onError(String error) {

                    Log.e("HostStatus  ERROR :- ", error);
                }

                @Override
                public void onSuccess(Object response) {
                    JSONObject object = (JSONObject) response;
                    Log.e("HostStatus  SUCCESS :- ", object.optString("msg"));
                }
            });

        }
    }

    /**
     * Fetches the host user list 500 ms after each resume and then every 30 seconds, posting from
     * the Timer thread to a main-thread Handler as updateUserBlockStatus does.
     */
    private void getHostUserHandler() {
        handlerForHostUser = new Handler();
        runnableForHostUser = new Runnable() {
            public void run() {
                getHostUser();
            }
        };
        timerForHostUser = new Timer(); // This will create a new Thread
        timerForHostUser.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handlerForHostUser.post(runnableForHostUser);
            }
        }, 500, 30 * 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AppConstant.chatActivityIsOpen = false;
        if (timer != null) {
            timer.cancel();
            handler.removeCallbacks(Update);
        }

        if (timerForHostUser != null) {
            timerForHostUser.cancel();
            handlerForHostUser.removeCallbacks(runnableForHostUser);
        }

        // A logout click sends host status 0 once more on the way out.
        if (onLogoutBtnClick) {
            updateHostStatus(0);
        }


        // Cancels in-flight RPC requests filed under these tags.
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_HOST_USER);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_MAKE_USERBLOCK);
        AppRestClient.cancelRequestsByTAG(AppConstant.APP_DELETE_MESSAGE);
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void EnableLoadListener() {
    }


    ///**********************************NEW MESSAGE RECIEVE CODE ***************************************************///
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Turns the chatData JSON of a pushed message into a row by copying names, user id, type,
        // message and created_date. Any type other than "text" is stored as "image", with the
        // message copied unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String chatData = intent.getStringExtra("chatData");
            try {
                // Malformed chatData throws JSONException, caught below, and no row is added.
                JSONObject myData = new JSONObject(chatData);
                ModelMessage.DataBean dataBean = new ModelMessage.DataBean();
                dataBean.setFirstName(myData.optString("first_name"));
                dataBean.setLastName(myData.optString("last_name"));
                dataBean.setUserId(myData.optString("user_id"));
                if (myData.optString("type").equals("text")) {
                    dataBean.setType("text");
                    dataBean.setMessage(myData.optString("message"));
                } else {
                    dataBean.setType("image");
                    dataBean.setMessage(myData.optString("message"));
                }
                dataBean.setCreatedDate(myData.optString("created_date") + "");

                try {
                    // Play the notification sound briefly
                    final MediaPlayer mp = MediaPlayer.create(ChatActivity2.this, Settings.System.DEFAULT_NOTIFICATION_URI);
                    // MediaPlayer.create returns null when the sound cannot be prepared; the
                    // exception that follows is caught so the message is still added. The player
                    // is stopped and released after 400 ms, so only the start of the sound plays.
                    mp.start();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mp.stop();
                            mp.release();
                        }
                    }, 400);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The row is appended at the bottom, and the scroll to it is posted 200 ms later
                // rather than made at once.
                if (mAdapter != null) {
                    mAdapter.add(dataBean);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(messageList.size());
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("receiver", "Got message: " + chatData);
        }
    };


}
