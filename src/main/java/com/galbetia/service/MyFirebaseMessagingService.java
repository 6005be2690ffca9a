package com.galbetia.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbetia.constant.AppConstant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Receives the pushed chat messages. While the chat is open, a message's data is handed on to it
 * as "chatData" in a "MessageNotification" broadcast.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (AppConstant.chatActivityIsOpen && !remoteMessage.getData().isEmpty()) {
            Intent intent = new Intent("MessageNotification");
            intent.putExtra("chatData", new JSONObject(remoteMessage.getData()).toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
