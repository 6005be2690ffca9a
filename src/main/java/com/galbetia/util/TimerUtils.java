/*
 * Static listening timer shared across the app. startTimer counts seconds. getDurationSeconds
 * returns the count minus any ad time, then stops and resets everything, so each started session
 * can be read only once.
 */
package com.galbetia.util;

import android.os.CountDownTimer;
import android.util.Log;

public class TimerUtils {

    private static CountDownTimer downTimer = null;
    private static long durationTime = 0;
    private static long tempAdTime = 0;

    public static void startTimer() {

        if (downTimer == null) {
            Log.d("===tag", String.valueOf(downTimer));
            // Long.MAX_VALUE makes the countdown effectively endless, so onTick acts as a
            // one-second repeating tick.
            downTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // durationTime counts ticks rather than measuring elapsed wall time.
                    durationTime++;
                    Log.d("===tick", String.valueOf(durationTime));
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    public static void setAdPlayingTime(long adDuration) {
        Log.d("==123Ad time", String.valueOf(adDuration));
        tempAdTime = adDuration;
    }

    public static long getAdPlayingTime() {
        return tempAdTime;
    }

    public static boolean isStartedPlayer() {
        return downTimer != null;
    }

    public static long getDurationSeconds() {
        // For example, 120 ticks with 30 seconds of ad time returns 90. With an ad time of 0 or
        // less, the raw count is returned.
        long tempTime = getDurationTime();
        if (getAdPlayingTime() > 0) {
            tempTime = getDurationTime() - getAdPlayingTime();
        }
        Log.d("===tick1", String.valueOf(tempTime));
        stopTimer();

        return tempTime;
    }

    public static long getDurationTime() {
        return durationTime;
    }

    /**
     * Clears the timer, the tick count and the ad time together, so the next startTimer begins
     * from zero. It does nothing if no timer is running.
     */
    private static void stopTimer() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
            durationTime = 0;
            tempAdTime = 0;
        }
    }
}
