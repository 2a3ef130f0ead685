// Stand-in for the material-dialogs library: dialog helpers.
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.res.TypedArray;

public class DialogUtils {

    /** The color the context's theme gives the attribute, 0 when it gives none. */
    public static int resolveColor(Context context, int attr) {
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }
}
