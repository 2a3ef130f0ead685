// Stand-in for the material-dialogs library: short names of MaterialDialog and its members.
package com.afollestad.materialdialogs;

import android.content.Context;

/** The dialog every Builder makes; all behaviour is in MaterialDialog. */
public class f extends MaterialDialog {

    f(MaterialDialog.Builder<?> builder) {
        super(builder);
    }

    /** Builder. */
    public static class a_2 extends MaterialDialog.Builder<a_2> {
        public a_2(Context context) {
            super(context);
        }
    }

    /** SingleButtonCallback with the short parameter types. */
    public interface j extends SingleButtonCallback {
        void onClick(f dialog, b_2 which);

        @Override
        default void onClick(MaterialDialog dialog, DialogAction which) {
            onClick((f) dialog, (b_2) which);
        }
    }

    /** InputCallback with the short dialog type. */
    public interface d extends InputCallback {
        @Override
        void onInput(f dialog, CharSequence input);

        @Override
        default void onInput(MaterialDialog dialog, CharSequence input) {
            onInput((f) dialog, input);
        }
    }
}
