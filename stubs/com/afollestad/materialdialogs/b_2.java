// Stand-in for the material-dialogs library: short name of DialogAction, implemented by that enum.
package com.afollestad.materialdialogs;

public interface b_2 {
    DialogAction POSITIVE = DialogAction.POSITIVE;
    DialogAction NEUTRAL = DialogAction.NEUTRAL;
    DialogAction NEGATIVE = DialogAction.NEGATIVE;
}
