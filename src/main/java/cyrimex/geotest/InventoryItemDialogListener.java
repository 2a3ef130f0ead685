/*
 * Shows a quantity prompt when a row of the inventory list dialog is picked. On confirmation it
 * passes the typed text, the row index, the parent listener's key and the eleven element counts
 * captured at construction to the player's addInventoryItem. The counts are strings taken when the
 * list was built, so they show the values the user saw, not any later database state.
 */
package cyrimex.geotest;

import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

class InventoryItemDialogListener implements MaterialSimpleListAdapter.Callback {
    final InventoryListener parent;
    /**
     * Each count is the String.valueOf text of one stored field, so a field missing from the
     * record arrives here as "null".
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

    InventoryItemDialogListener(InventoryListener parent, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {
        this.parent = parent;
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
    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
        // Any exception while building or showing the prompt is caught and dropped, so the list
        // dialog stays open with no message.
        try{
            // The false argument to input disallows empty input, so the positive button stays
            // disabled until some digits are typed; dialog is the list dialog, passed on
            // separately from the prompt itself.
            new MaterialDialog.Builder(parent.player)
                    .title(R.string.edituserinventory)
                    .content(R.string.enterquantity)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .positiveText(R.string.UPDATE)
                    .input(
                            R.string.enterquantity,
                            R.string.emptystring, false, (inputDialog, sequence) -> applyPlayerInput(dialog, parent.key, index, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, inputDialog, sequence))
                    .show();

        }catch (Exception ex){

        }

    }

    /**
     * The key and count parameters hide the fields of the same names; the only caller passes those
     * fields, so the values are the same. The quantity is forwarded as raw text without parsing.
     */
    void applyPlayerInput(MaterialDialog dialog, final String key, final int index, final String blood, final String darkness, final String electricity, final String fire, final String ice, final String light, final String magic, final String shadow, final String water, final String wild, final String wildcard, MaterialDialog inputDialog, CharSequence sequence) {
        parent.player.addInventoryItem(
                dialog,
                key,
                sequence.toString(),
                index,
                blood,
                darkness,
                electricity,
                fire,
                ice,
                light,
                magic,
                shadow,
                water,
                wild,
                wildcard
        );
    }
}
