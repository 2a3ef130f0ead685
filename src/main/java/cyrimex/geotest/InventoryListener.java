/*
 * Listens to a Firebase location and turns each child record into an inventory dialog. On every
 * data change, each child is read as a map of named fields and eleven element counts are pulled
 * out as strings. For each child it builds a list adapter with one row per element, showing the
 * label and current count. It also creates an InventoryItemDialogListener that holds this listener
 * and the counts, so a picked row can reach the player activity and the key. Each child gets its
 * own dialog, so a snapshot with several children opens several stacked dialogs. Cancellation is
 * ignored.
 */
package cyrimex.geotest;

import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

class InventoryListener implements ValueEventListener {
    /**
     * Serves as the Context for dialog and list builders and for string lookup, and receives the
     * addInventoryItem call made from the row callback.
     */
    final MapsPlayer player;
    /**
     * Not read here; the row callback forwards it unchanged to addInventoryItem.
     */
    final String key;

    InventoryListener(MapsPlayer player, String key) {
        this.player = player;
        this.key = key;
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        // Obtenemos un item a la vez.
        if (data.exists()) {
            // Runs once per child, and a new dialog is shown on each pass.
            for (DataSnapshot item : data.getChildren()) {
                // Firebase returns a node with child fields as a Map, so this cast assumes every
                // child is such a node and not a bare value.
                Map<String, Object> inventoryObject =
                        (Map<String, Object>) item.getValue();
                // A stored number such as 5 becomes "5"; an absent field becomes the text "null",
                // which is then shown in the row label.
                final String blood = String.valueOf(inventoryObject.get("blood"));
                final String darkness = String.valueOf(inventoryObject.get("darkness"));
                final String electricity = String.valueOf(inventoryObject.get("electricity"));
                final String fire =  String.valueOf(inventoryObject.get("fire"));
                final String ice =   String.valueOf(inventoryObject.get("ice"));
                final String light =  String.valueOf(inventoryObject.get("light"));
                final String magic =  String.valueOf(inventoryObject.get("magic"));
                final String shadow = String.valueOf(inventoryObject.get("shadow"));
                final String water =  String.valueOf(inventoryObject.get("water"));
                final String wild = String.valueOf(inventoryObject.get("wild"));
                final String wildcard = String.valueOf(inventoryObject.get("wildcard"));
                InventoryItemDialogListener itemDialogListener =
                        new InventoryItemDialogListener(this, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard);


                // Row order sets the index sent to the callback: 0 wildcard, 1 darkness, 2 blood,
                // 3 ice, 4 light, 5 fire, 6 shadow, 7 magic, 8 wild, 9 water, 10 electricity.
                // Reordering these adds changes what each index means to addInventoryItem.
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(itemDialogListener);
                // The label is the localized element name followed by the count in parentheses;
                // for example, with a wildcard count of 3 the row ends in " (3)".
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.wildcards) + " (" + wildcard + ")")
                                .icon(R.drawable.cart_plus)
                                .backgroundColor(Color.WHITE)
                                .build());

                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.darkness) + " (" + darkness + ")")
                                .icon(R.drawable.skull)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.blood) + " (" + blood + ")")
                                .icon(R.drawable.blood)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.ice) + " (" + ice + ")")
                                .icon(R.drawable.ice)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.light) + " (" + light + ")")
                                .icon(R.drawable.light)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.fire) + " (" + fire + ")")
                                .icon(R.drawable.fire)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.shadow) + " (" + shadow + ")")
                                .icon(R.drawable.ghost)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.magic) + " (" + magic + ")")
                                .icon(R.drawable.magic)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.wild) + " (" + wild + ")")
                                .icon(R.drawable.wild)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.water) + " (" + water + ")")
                                .icon(R.drawable.water)
                                .backgroundColor(Color.WHITE)
                                .build());
                adapter.add(
                        new MaterialSimpleListItem.Builder(player)
                                .content(player.getString(R.string.electricity) + " (" + electricity + ")")
                                .icon(R.drawable.electricity)
                                .backgroundColor(Color.WHITE)
                                .build());
                // With autoDismiss off, picking a row leaves this list open beneath the quantity
                // prompt; the positive button is then the way it is closed.
                new MaterialDialog.Builder(player)
                        .title(R.string.edituserinventory)
                        .adapter(adapter, null)
                        .autoDismiss(false)
                        .positiveText(R.string.ACCEPT)
                        .onPositive(InventoryListener::dismissDialog).show().show();


            }

        }
    }

    /**
     * Matches the library's button callback signature; it is required because autoDismiss is off
     * and the list would otherwise stay open.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * A cancelled read or database error produces no dialog, log or message.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
