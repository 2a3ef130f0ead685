package cyrimex.geotest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Opens one inventory dialog per child of the snapshot, so several children produce stacked
 * dialogs.
 */
class MapsCreator$41 implements ValueEventListener {

    final MapsCreator  mapsCreator;
    final String inventoryKey;

    MapsCreator$41(MapsCreator mapsCreator, String inventoryKey) {
        this.mapsCreator = mapsCreator;
        this.inventoryKey = inventoryKey;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.a()) {
            for (DataSnapshot child : snapshot.f()) {
                // Each child value must be a Map, or this cast throws ClassCastException.
                Map hashMap = (Map) child.b();
                // String.valueOf turns a missing key into the text "null", so an absent count
                // shows as "(null)" in its row.
                final String blood = String.valueOf(hashMap.get("blood"));
                final String darkness = String.valueOf(hashMap.get("darkness"));
                final String electricity = String.valueOf(hashMap.get("electricity"));
                final String fire = String.valueOf(hashMap.get("fire"));
                final String ice = String.valueOf(hashMap.get("ice"));
                final String light = String.valueOf(hashMap.get("light"));
                final String magic = String.valueOf(hashMap.get("magic"));
                final String shadow = String.valueOf(hashMap.get("shadow"));
                final String water = String.valueOf(hashMap.get("water"));
                final String wild = String.valueOf(hashMap.get("wild"));
                final String wildcard = String.valueOf(hashMap.get("wildcard"));
                // this is passed so that the row callback can reach mapsCreator and inventoryKey.
                MapsCreator$41$1 callback = new MapsCreator$41$1(this, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard);
                MaterialSimpleListAdapter dialogListAdapter = new MaterialSimpleListAdapter(callback);
                // Row order fixes the position the callback receives: 0 wildcard, 1 darkness, 2
                // blood, 3 ice, 4 light, 5 fire, 6 shadow, 7 magic, 8 wild, 9 water, 10
                // electricity. Reordering these rows changes which item addInventoryItem is told
                // was picked.
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.wildcards) + " (" + wildcard + ")").a(R.drawable.cart_plus).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.darkness) + " (" + darkness + ")").a(R.drawable.skull).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.blood) + " (" + blood + ")").a(R.drawable.blood).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.ice) + " (" + ice + ")").a(R.drawable.ice).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.light) + " (" + light + ")").a(R.drawable.light).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.fire) + " (" + fire + ")").a(R.drawable.fire).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.shadow) + " (" + shadow + ")").a(R.drawable.ghost).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.magic) + " (" + magic + ")").a(R.drawable.magic).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.wild) + " (" + wild + ")").a(R.drawable.wild).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.water) + " (" + water + ")").a(R.drawable.water).c(-1).a());
                dialogListAdapter.add(new MaterialSimpleListItem.Builder(mapsCreator).a(mapsCreator.getString(R.string.electricity) + " (" + electricity + ")").a(R.drawable.electricity).c(-1).a());
                // The action set by a(...) only dismisses the dialog; inventory changes happen
                // only through the row callback.
                new MaterialDialog.Builder(mapsCreator).a(R.string.edituserinventory).adapter(dialogListAdapter, null).d(false).i(R.string.ACCEPT).a(MapsCreator$41::dismissDialog).i().show();
            }
        }
    }

    private static void dismissDialog(MaterialDialog materialDialogs, DialogAction action) {
        materialDialogs.dismiss();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
