/*
 * Gives fragments one repeating timer: startGlobalTimer creates it only when none exists, ticks
 * call callbackGlobalTimer, and stopGlobalTimer, also run in onDestroy, cancels and clears it.
 */
package com.dorletro.taxi.vinataxi.passenger.fragments;

import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for the app's fragments, with the same global timer as BaseActivity.
 */
public class BaseFragment extends Fragment {
    protected Timer globalTimer;

    protected void stopGlobalTimer() {
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        // Cleared because a cancelled Timer cannot schedule again, so the next start needs a new
        // one.
        globalTimer = null;
    }

    protected void startGlobalTimer(final int interval) {
        // A start while running is ignored and keeps the first interval.
        if (globalTimer == null) {
            globalTimer = new Timer();
            globalTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer's own thread, first at once, then every interval
                    // milliseconds.
                    callbackGlobalTimer();
                }
            }, 0, interval);
        }
    }

    protected void callbackGlobalTimer() {

    }

    @Override
    public void onDestroy() {
        stopGlobalTimer();
        super.onDestroy();
    }
}
