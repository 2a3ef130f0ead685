// Stand-in for the Android support library's LocalBroadcastManager under its short name.
package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class d extends LocalBroadcastManager {

    public d(Context context) {
        super(context);
    }

    public static d a(Context context) {
        return getInstance(context);
    }
}
