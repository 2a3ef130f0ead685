// Stand-in for Play services Location's ActivityRecognition: the API token and a plain
// ActivityRecognitionApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {
    public static final Api API =
            new Api("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    ActivityRecognition() {
    }
}
