/*
 * Turns a database read of a user's inventory into an editing dialog: for each child of the
 * snapshot it reads eleven element counts from the child's map, shows them as rows of a list
 * dialog, and hands a tap on any row to an InventoryItemSelectListener. That listener gets this
 * object, for the navigation activity and the inventory key, plus the eleven counts as strings, so
 * a tap can pass them on with the row position. The dialog stays open across taps and closes only
 * through its Accept button.
 */
package cyrimex.geotest;

import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

class InventoryDialogListener implements ValueEventListener {
    /**
     * Activity used as context for every builder and string lookup here, and read by
     * InventoryItemSelectListener through its reference to this object.
     */
    final navigation navigation;
    /**
     * Not used for the read itself; it is carried to InventoryItemSelectListener, which passes it
     * to addInventoryItem along with the typed quantity.
     */
    final String inventoryKey;

    InventoryDialogListener(navigation context, String inventoryKey) {
        this.navigation = context;
        this.inventoryKey = inventoryKey;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // An absent node ends the call with no dialog shown.
        if (dataSnapshot.exists()) {

            // Each child builds and shows its own dialog, so a snapshot with three children opens
            // three dialogs.
            for (final DataSnapshot item : dataSnapshot.getChildren()) {

                final String bloodValue;
                final String darknessValue;
                final String electricityValue;
                final String fireValue;
                final String iceValue;
                final String lightValue;
                final String magicValue;
                final String shadowValue;
                final String waterValue;
                final String wildValue;
                final String wildcardValue;
                // Each child must be an object node, which Firebase returns as a Map; the raw Map
                // type means the values below come back as Object.
                Map inventory = (Map) item.getValue();
                // String.valueOf turns a missing key into the text "null", so a child without a
                // blood field shows "(null)" in its row instead of failing.
                bloodValue = String.valueOf(inventory.get("blood"));
                darknessValue = String.valueOf(inventory.get("darkness"));
                electricityValue = String.valueOf(inventory.get("electricity"));
                fireValue = String.valueOf(inventory.get("fire"));
                iceValue = String.valueOf(inventory.get("ice"));
                lightValue = String.valueOf(inventory.get("light"));
                magicValue = String.valueOf(inventory.get("magic"));
                shadowValue = String.valueOf(inventory.get("shadow"));
                waterValue = String.valueOf(inventory.get("water"));
                wildValue = String.valueOf(inventory.get("wild"));
                wildcardValue = String.valueOf(inventory.get("wildcard"));


                // The counts are captured here as strings, so a later tap forwards the values read
                // at this moment, not freshly read ones.
                InventoryItemSelectListener itemSelectListener = new InventoryItemSelectListener(InventoryDialogListener.this, bloodValue, darknessValue, electricityValue, fireValue, iceValue, lightValue, magicValue, shadowValue, waterValue, wildValue, wildcardValue);
                final MaterialSimpleListAdapter listAdapter = new MaterialSimpleListAdapter(itemSelectListener);

                // The order of these add calls fixes each row's position, which is forwarded as
                // the element index when a row is tapped: wildcards are 0, darkness 1, blood 2,
                // and so on to electricity at 10; reordering them changes which index each element
                // sends.
                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.wildcards) + " (" + wildcardValue + ")")
                                .icon(R.drawable.cart_plus)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.darkness) + " (" + darknessValue + ")")
                                .icon(R.drawable.skull)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.blood) + " (" + bloodValue + ")")
                                .icon(R.drawable.blood)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.ice) + " (" + iceValue + ")")
                                .icon(R.drawable.ice)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.light) + " (" + lightValue + ")")
                                .icon(R.drawable.light)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.fire) + " (" + fireValue + ")")
                                .icon(R.drawable.fire)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.shadow) + " (" + shadowValue + ")")
                                .icon(R.drawable.ghost)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.magic) + " (" + magicValue + ")")
                                .icon(R.drawable.magic)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.wild) + " (" + wildValue + ")")
                                .icon(R.drawable.wild)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.water) + " (" + waterValue + ")")
                                .icon(R.drawable.water)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                listAdapter.add(
                        new MaterialSimpleListItem.Builder(navigation)
                                .content(navigation.getString(R.string.electricity) + " (" + electricityValue + ")")
                                .icon(R.drawable.electricity)
                                .backgroundColor(Color.WHITE)
                                .build()
                );

                // No selection callback is given to the dialog itself because taps are handled by
                // the adapter's callback; autoDismiss(false) keeps the list open after a tap or a
                // button press, which is why onPositive dismisses it explicitly.
                new MaterialDialog.Builder(navigation)
                        .title(R.string.edituserinventory)
                        .adapter(listAdapter, null)
                        .autoDismiss(false)
                        .positiveText(R.string.ACCEPT)
                        .onPositive((materialDialog, dialogAction) -> materialDialog.dismiss())
                        .show()
                        .show();
            }
        }
    }

    /**
     * A cancelled read is ignored, so the user sees no dialog and no message.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
