// Stand-in for the material-dialogs library: text gravity of a dialog part.
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    /**
     * Only CENTER; the library also has START and END.
     */
    CENTER(Gravity.CENTER_HORIZONTAL);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
