/*
 * Background service that loads the stored user and, when the app's task is swiped away, reports
 * the listening time counted by TimerUtils. onStartCommand loads the user from TinyDB.
 * onTaskRemoved sends the elapsed seconds for that user through RPC. The user is read on each
 * start, so it reflects whatever was saved most recently.
 */
package com.galbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.galbetia.api.RPC;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.TimerUtils;
import com.galbetia.util.TinyDB;

public class TimerService extends Service {

    TinyDB tinyDB;
    UserPojo userPojo = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TinyDB is created here rather than in a field initializer because the service's context
        // is only usable once the service is running.
        tinyDB = new TinyDB(this);
        getUserData();
        // START_STICKY asks the system to restart the service after it is killed. On such a
        // restart the intent can be null; the intent is not read here.
        return START_STICKY;
    }

    /**
     * Parses the JSON stored under "UserData" into a UserPojo with Gson. If the stored string is
     * empty, userPojo keeps its previous value, which starts as null.
     */
    private void getUserData() {
        if (!tinyDB.getString("UserData").isEmpty()) {
            String userData = tinyDB.getString("UserData");
            userPojo = new Gson().fromJson(userData, UserPojo.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("===On Destroy", "yes");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Reports only when a user is known and the timer is running. getDurationSeconds also
        // stops and resets the timer.
        if (userPojo != null && TimerUtils.isStartedPlayer()) {
            RPC.requestUpdateListenTime(userPojo.getData().getId(), String.valueOf(TimerUtils.getDurationSeconds()), null);
            // give the request a moment to go out before the process dies
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
