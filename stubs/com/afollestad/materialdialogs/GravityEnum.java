// Stand-in for the material-dialogs library: text gravity of a dialog part (short name e).
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum implements e {
    CENTER(Gravity.CENTER_HORIZONTAL);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
