// Stand-in for Play services Location's ActivityRecognition: the API token and a plain
// ActivityRecognitionApi.
package com.google.android.gms.location;

public class ActivityRecognition {
    public static final com.google.android.gms.common.api.a_2 API =
            new com.google.android.gms.common.api.a_2("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    /** API */
    public static final com.google.android.gms.common.api.a_2 a = API;

    ActivityRecognition() {
    }
}
