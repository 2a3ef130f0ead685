/*
 * Turns each activity-recognition intent into a broadcast inside the app that carries the type of
 * the most probable activity, running on IntentService's worker thread.
 */
package cyrimex.geotest;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Called by activity recognition (MapsEditor's PendingIntent). Broadcasts the type of the most
 * probable detected activity inside the app, for the screens' ActivityReceivers.
 */
public class DetectedActivitiesIntentService extends IntentService {

    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // extractResult gives null for an intent that carries no recognition result, and such an
        // intent sends nothing.
        if (result == null) {
            return;
        }
        // Receivers must register for this exact action and read the int under the exact extra key
        // set below.
        Intent broadcast = new Intent("broadcast-action");
        broadcast.putExtra("activites-key", result.getMostProbableActivity().getType());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
