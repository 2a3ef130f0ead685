// Stand-in for the material-dialogs library: short name of DialogUtils.
package com.afollestad.materialdialogs.c;

import android.content.Context;

import com.afollestad.materialdialogs.util.DialogUtils;

public class a_2 extends DialogUtils {

    public static int a(Context context, int attr) {
        return resolveColor(context, attr);
    }
}
