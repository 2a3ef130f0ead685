// Stand-in for Play services Location's ActivityRecognitionResult: the detected activities, carried
// in an intent extra (activity recognition never sends one here; a test may).
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carried as a Serializable extra; the library's result is Parcelable.
 */
public class ActivityRecognitionResult implements Serializable {
    /** The intent extra that carries a result. */
    public static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;

    /** The times are not kept: the app reads none. */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<>(probableActivities);
    }

    /** The result the intent carries, or null. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return null;
        }
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT);
    }

    /** The activity with the highest confidence. */
    public DetectedActivity getMostProbableActivity() {
        // An empty list throws IndexOutOfBoundsException here; the library's constructor rejects
        // an empty list instead.
        DetectedActivity best = probableActivities.get(0);
        for (DetectedActivity activity : probableActivities) {
            if (activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best;
    }
}
