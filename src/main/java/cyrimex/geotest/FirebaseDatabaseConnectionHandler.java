/*
 * Counts started activities across the app and switches the shared FirebaseDatabase instance
 * online at the first start and offline at the last stop.
 */
package cyrimex.geotest;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Keeps the database online while at least one activity of the app is started, and takes it
 * offline when the last one stops.
 */
class FirebaseDatabaseConnectionHandler implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (0 to 1, goes online), B starts (2), A stops (1), then B stops (0,
        // goes offline). Only the transitions to and from 0 touch the database.
        if (startedActivities == 0) {
            FirebaseDatabase.getInstance().goOnline();
        }
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            FirebaseDatabase.getInstance().goOffline();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
