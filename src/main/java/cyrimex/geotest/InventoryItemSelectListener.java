/*
 * Handles a tap on one row of the inventory list: it opens a numeric input dialog and, once a
 * quantity is entered, calls addInventoryItem on the navigation activity with the list dialog, the
 * inventory key, the typed text, the tapped row position and the eleven counts captured when the
 * list was built. applyQuantity performs the same hand-off for a caller that already holds the
 * input.
 */
package cyrimex.geotest;

import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

class InventoryItemSelectListener implements MaterialSimpleListAdapter.Callback {

    /**
     * Source of both the activity and the inventory key used on each tap.
     */
    final InventoryDialogListener dialogListener;
    /**
     * These eleven strings are fixed at construction and may hold the text "null" where the read
     * had no value.
     */
    final String blood;
    final String darkness;
    final String electricity;
    final String fire;
    final String ice;
    final String light;
    final String magic;
    final String shadow;
    final String water;
    final String wild;
    final String wildcard;

    InventoryItemSelectListener(InventoryDialogListener dialogListener, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {
        this.dialogListener = dialogListener;
        this.blood = blood;
        this.darkness = darkness;
        this.electricity = electricity;
        this.fire = fire;
        this.ice = ice;
        this.light = light;
        this.magic = magic;
        this.shadow = shadow;
        this.water = water;
        this.wild = wild;
        this.wildcard = wildcard;
    }

    @Override
    public void onMaterialListItemSelected(MaterialDialog materialDialog, int element, MaterialSimpleListItem materialDialogItem) {

        // Any exception while building or showing the input dialog is caught and dropped, so the
        // tap then has no visible effect.
        try {
            // TYPE_CLASS_NUMBER only limits the keyboard, so the quantity still arrives as text;
            // the false argument to input keeps an empty entry from being submitted, and the list
            // dialog, not this input dialog, is what goes to addInventoryItem.
            new MaterialDialog.Builder(dialogListener.navigation)
                    .title(R.string.edituserinventory)
                    .content(R.string.enterquantity).inputType(InputType.TYPE_CLASS_NUMBER)
                    .positiveText(R.string.UPDATE)
                    .input(R.string.enterquantity, R.string.emptystring, false, (dialog, input) ->

                            dialogListener.navigation.addInventoryItem(materialDialog, dialogListener.inventoryKey, input.toString(), element, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard))
                    .show()
                    ;
        } catch (Exception ignored) {
        }
    }

    /**
     * InventoryItemSelectInputListener's way in: hands the typed quantity to navigation like the
     * row tap's own input callback does.
     */
    void applyQuantity(MaterialDialog dialog, String key, int element, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard, MaterialDialog inputDialog, CharSequence input) {
        dialogListener.navigation.addInventoryItem(dialog, key, input.toString(), element, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard);
    }
}
