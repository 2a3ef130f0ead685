// Stand-in for the material-dialogs library: the three dialog buttons (short name b_2).
package com.afollestad.materialdialogs;

public enum DialogAction implements b_2 {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
