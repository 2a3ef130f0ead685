// Stand-in for the material-dialogs library: short names of MaterialSimpleListAdapter and its Callback.
package com.afollestad.materialdialogs.b;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

public class a_2 extends MaterialSimpleListAdapter {

    public a_2(OnItem callback) {
        super(callback);
    }

    /** Callback with the short parameter types. */
    public interface a_3 extends Callback {
        @Override
        void onMaterialListItemSelected(f dialog, int index, b_2 item);

        @Override
        default void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
            onMaterialListItemSelected((f) dialog, index, (b_2) item);
        }
    }
}
