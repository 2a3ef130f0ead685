// Stand-in for Play services Location's ActivityRecognitionApi: keeps the PendingIntent; no
// activity update is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ActivityRecognitionApi {
    private PendingIntent callbackIntent;

    ActivityRecognitionApi() {
    }

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
            PendingIntent callbackIntent) {
        // Only the latest PendingIntent is kept, and the interval is not used.
        this.callbackIntent = callbackIntent;
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent != null && callbackIntent.equals(this.callbackIntent)) {
            this.callbackIntent = null;
        }
        return new PendingResult<>(new Status(0));
    }
}
