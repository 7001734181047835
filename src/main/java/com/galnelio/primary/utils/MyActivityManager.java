/*
 * Process-wide singleton that holds a weak reference to the last activity passed to
 * setCurrentActivity, so a finished activity can still be garbage collected. It also posts short
 * toasts on that activity's UI thread.
 */
package com.galnelio.primary.utils;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class MyActivityManager {
    private static MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<Activity> currentActivityRef;

    private MyActivityManager() {

    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityRef != null) {
            currentActivity = currentActivityRef.get();
        }
        // Null until an activity is set, or once it has been collected.
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    public void showToast(final String toast){
        // Needs a live current activity; the toast is built and shown on its UI thread.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getCurrentActivity(),toast,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
