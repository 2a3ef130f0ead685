package cyrimex.geotest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

/**
 * Holds one inventory record's eleven counts as strings, so that the quantity dialog can pass them
 * all on with the typed value.
 */
class MapsCreator$41$1 implements MaterialSimpleListAdapter.Callback {
    final MapsCreator$41 owner;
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

    MapsCreator$41$1(MapsCreator$41 owner, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {
        this.owner = owner;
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
    public void onMaterialListItemSelected(MaterialDialog materialDialogs, int i, MaterialSimpleListItem item) {
        try {
            // Passing false to input disallows empty input, so the text handed on is never empty.
            new MaterialDialog.Builder(owner.mapsCreator).a(R.string.edituserinventory).e(R.string.enterquantity).p(2).i(R.string.UPDATE).input(R.string.enterquantity, R.string.emptystring, false, (dialog, charSequence) -> updateInventoryItem(materialDialogs, owner.inventoryKey, i, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, dialog, charSequence)).i();
        } catch (Exception e) {
        }
    }

    /**
     * i is the tapped row's position. The counts are the values read when the list was built, not
     * re-read at update time.
     */
    private void updateInventoryItem(MaterialDialog materialDialogs, String inventoryKey, int i, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard, MaterialDialog dialog, CharSequence charSequence) {
        // The typed text is passed on as a string without being parsed.
        owner.mapsCreator.addInventoryItem(materialDialogs, inventoryKey, charSequence.toString(), i, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard);
    }
}
