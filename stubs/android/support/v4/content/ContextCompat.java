// Stand-in for the Android support library's ContextCompat: hands on to the framework Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Needs API 23; the library's version also works on older devices.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
