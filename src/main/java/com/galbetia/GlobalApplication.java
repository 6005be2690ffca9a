package com.galbetia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * The application: starts the Facebook SDK and Firebase (push token, messaging). The screens
 * report their creation, resume, pause and destruction here, where they are logged.
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("GlobalApplication", "created " + activity.getLocalClassName());
    }

    public void onActivityResumed(Activity activity) {
        Log.d("GlobalApplication", "resumed " + activity.getLocalClassName());
    }

    public void onActivityPaused(Activity activity) {
        Log.d("GlobalApplication", "paused " + activity.getLocalClassName());
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d("GlobalApplication", "destroyed " + activity.getLocalClassName());
    }
}
