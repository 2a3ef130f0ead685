/*
 * Reacts to a row tap in the report inventory list by opening a numeric input dialog. The typed
 * text, the row index and this child's eleven counts then go to report_list.setInventoryItem,
 * together with the list dialog and the inventoryKey of the owning ReportInventoryDialogListener.
 */
package cyrimex.geotest;

import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

/**
 * Handles a tap on one row of the report inventory dialog. It then asks for a quantity and hands
 * it to report_list with all eleven current values.
 */
class ReportInventoryItemSelectListener implements MaterialSimpleListAdapter.Callback {
    /**
     * The source of the report_list context and of inventoryKey, both read through it when a row
     * is tapped.
     */
    final ReportInventoryDialogListener dialogListener;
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

    /**
     * All eleven values are Strings in alphabetical order; the row tap passes them on to
     * report_list.setInventoryItem in that method's own order. Swapping two arguments puts a count
     * on the wrong element.
     */
    ReportInventoryItemSelectListener(ReportInventoryDialogListener dialogListener, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {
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

    /**
     * element is the tapped row's index, for example 2 for the third row (blood). materialDialog
     * is the list dialog. Both go unchanged to setInventoryItem.
     */
    @Override
    public void onMaterialListItemSelected(MaterialDialog materialDialog, int element, MaterialSimpleListItem materialDialogItem) {

        // Any exception while building the quantity dialog is swallowed, so a failure shows
        // nothing.
        try {
            // Passing false for empty input keeps the positive button unusable until text is
            // typed. The field asks for numbers, and the text still reaches setInventoryItem as a
            // String.
            new MaterialDialog.Builder(dialogListener.reportList)
                    .title(R.string.edituserinventory)
                    .content(R.string.enterquantity).inputType(InputType.TYPE_CLASS_NUMBER)
                    .positiveText(R.string.UPDATE)
                    .input(R.string.enterquantity, R.string.emptystring, false, (dialog, input) ->

                            dialogListener.reportList.setInventoryItem(materialDialog, dialogListener.inventoryKey, input.toString(), element, wildcard, darkness, blood, ice, light, fire, shadow, magic, wild, water, electricity))
                    .show()
            ;
        } catch (Exception ignored) {
        }
    }

    /**
     * ReportInventoryItemSelectInputListener's way in: hands the typed quantity to report_list
     * like the row tap's own input callback does.
     */
    void applyQuantity(MaterialDialog dialog, String key, int element, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard, MaterialDialog inputDialog, CharSequence input) {
        // Reorders the alphabetical parameters into setInventoryItem's display order, from
        // wildcard first to electricity last, the same order as the row tap's call.
        dialogListener.reportList.setInventoryItem(dialog, key, input.toString(), element, wildcard, darkness, blood, ice, light, fire, shadow, magic, wild, water, electricity);
    }
}
