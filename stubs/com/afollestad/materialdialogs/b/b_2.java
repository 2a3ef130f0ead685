// Stand-in for the material-dialogs library: short names of MaterialSimpleListItem and its Builder.
package com.afollestad.materialdialogs.b;

import android.content.Context;

import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

/** The item every MaterialSimpleListItem.Builder makes. */
public class b_2 extends MaterialSimpleListItem {

    public b_2(MaterialSimpleListItem.Builder<?> builder) {
        super(builder);
    }

    /** Builder. */
    public static class a_2 extends MaterialSimpleListItem.Builder<a_2> {
        public a_2(Context context) {
            super(context);
        }
    }
}
