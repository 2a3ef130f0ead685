package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Map screen for the profession system. The material and crafted-item counts live in gameLevel and
 * itemCount and are mirrored to geoloot/professions/<uid>/materials and /items.
 */
public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        RewardedVideoAdListener, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, ResultCallback<Status>, LocationListener,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {
    com.b.a.a.a.c_2 clusterManager;
    Double referenceLatitude;
    String coordsKey;
    String mapId;
    Double longitude;
    private com.google.android.gms.maps.c_2 googleMap;
    private Location lastLocation;
    private View positiveButton;
    MaterialDialog dialog;
    String lastMarkerId;
    String currentLatText;
    /**
     * Holds the count from before the latest update, so only the gain is reported as a score.
     */
    int previousMaterials;
    /**
     * The player's material count, read from the "materials" field. Crafting takes 20 of them.
     */
    int gameLevel;
    int itemCount;
    String userRole;
    String currentMode;
    public boolean banned;
    public boolean dialogShown;
    Double lastLatitude;
    public String question;
    final Handler handler;
    String actionType;
    /**
     * An empty string means no profession is chosen. A set value may be either the localized label
     * or the lowercase English key.
     */
    String profession;
    HashSet<Marker> visibleMarkers;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int activities = intent.getIntExtra("activites-key", -1);

        }
    }


    /**
     * Does nothing while profession is empty. Every entry under geoloot/maps/materials/<uid>
     * becomes a marker drawn with the current profession's icon, whatever the entry holds.
     * Exceptions thrown inside the try are logged, not rethrown.
     */
    void loadProfessionMarkers() {
        if (!profession.equals("")) {
            try {
                final String id = FirebaseAuth.getInstance().a().a();

                getIntent().getExtras().getString("mapID");
                FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("materials").child(id).e().b(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.a()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                String locationId = postSnapshot.getKey();

                                Map<String, Object> newPost = (Map<String, Object>) postSnapshot.b();
                                String timestamp = (String) newPost.get("timestamp");
                                String title = (String) newPost.get("title");
                                BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);

                                Drawable drawable = getResources().getDrawable(R.drawable.alchemy_icon);

                                // These alchemy assets and labels stay in place when profession
                                // matches none of the branches below.
                                int res = R.string.vial;

                                if (profession != null) {
                                    // Each branch accepts both the localized label and the English
                                    // key, so a value stored in either form picks the same assets.
                                    if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                        drawable = getResources().getDrawable(R.drawable.alchemy_icon);
                                        res = R.string.vial;
                                    } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini);
                                        drawable = getResources().getDrawable(R.drawable.enchanting_icon);
                                        res = R.string.enchant;

                                    } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini);
                                        drawable = getResources().getDrawable(R.drawable.blacksmithing_icon);
                                        res = R.string.iron;

                                    } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini);
                                        drawable = getResources().getDrawable(R.drawable.inscription_icon);
                                        res = R.string.ink;

                                    } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini);
                                        drawable = getResources().getDrawable(R.drawable.mining_icon);
                                        res = R.string.ore;


                                    } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini);
                                        drawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                                        res = R.string.jewel;

                                    } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini);
                                        drawable = getResources().getDrawable(R.drawable.herbalism_icon);
                                        res = R.string.herb;

                                    } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini);
                                        drawable = getResources().getDrawable(R.drawable.tailoring_icon);
                                        res = R.string.tail;

                                    }
                                } bitmapDrawable.setLevel(1234);
                                Bitmap bitmap = ((BitmapDrawable) bitmapDrawable.getCurrent()).getBitmap();
                                // Scales by 2.8 using integer math, which truncates. A 40 px side
                                // becomes 112 px; a 25 px side gives 700 / 10 = 70.
                                int newWidth = (bitmap.getWidth() * 28) / 10;
                                int newHeight = (bitmap.getHeight() * 28) / 10;

                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

                                Map<String, Object> location = (HashMap) newPost.get("location");
                                // These casts need the stored latitude and longitude to be Double
                                // values.
                                double latitude = (Double)location.get("latitude");
                                double longit = (Double)location.get("longitude");
                                LatLng loc = new LatLng(latitude, longit);

                                getIntent().getExtras().getString("mapID");
                                MarkerData offsetItem = new MarkerData();

                                // The title carries the record key. The timestamp slot carries the
                                // material label text, not the stored "timestamp" field.
                                offsetItem.setTitle(locationId);
                                offsetItem.setDrawable(drawable.getCurrent());
                                offsetItem.setTimestamp(getString(res));

                                MarkerOptions markerOptions = new MarkerOptions().position(loc).a(0.6f).a(title).b(getString(res)).a(false).icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));

                                Marker marker = googleMap.a(markerOptions);
                                marker.setTag(offsetItem);
                                // Keeps a reference to each added marker in visibleMarkers.
                                visibleMarkers.add(marker);

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }




    /**
     * Starts two independent reads: the profession name from users and the counters from
     * professions. Their callbacks can arrive in either order.
     */
    private void loadProfessionData() {
        final String id = FirebaseAuth.getInstance().a().a();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        ref.child("users").e().d(id).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.a()) {

                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.b();
                        // A missing field is stored as "", so the rest of the class has a single
                        // "no profession" value to test for.
                        if (newPost.get("profession") == null) {
                            profession = "";
                        } else {
                            profession = (String)newPost.get("profession").toString();
                        }

                    }
                } else {
                      profession = "";

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        ref.child("professions").e().d(id).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.b();
                        try {
                            // Saves the old count before overwriting it. For example, going from
                            // 65 to 80 submits 15. Because gameLevel starts at 0, the first read
                            // reports the whole stored count.
                            previousMaterials = gameLevel;
                            gameLevel = Integer.parseInt(newPost.get("materials").toString());
                            itemCount = Integer.parseInt(newPost.get("items").toString());
                            if (gameLevel > previousMaterials) {
                                submitScore(getString(R.string.event_material_items_get__geoloot), gameLevel-previousMaterials);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            gameLevel = 0;
                            itemCount = 0;
                        }
                    }

                } else {

                    // No profession record yet: start with 65 materials
                    gameLevel = 65;
                    itemCount = 0;
                    // The starting counters are written to the database before the starting
                    // materials are placed.
                    DatabaseReference professionsRoot = FirebaseDatabase.getInstance().getReference().child("geoloot");
                    professionsRoot.child("professions").child(id).child("materials").a(Integer.valueOf(gameLevel));
                    professionsRoot.child("professions").child(id).child("items").a(Integer.valueOf(itemCount));

                    placeMaterial(null, 1);
                    placeMaterial(null, 1);
                    placeMaterial(null, 1);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Passing true always shows the profession picker. Otherwise the picker appears only when no
     * profession is set, and a stats dialog appears when one is.
     */
    private void showProfessionDialog(boolean choose) {
        if (profession.equals("") || choose) {


            // The handler passes the chosen item's label text on, so the localized name is what
            // reaches chooseProfession.
            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter((materialDialog, index, item) -> onProfessionChosen(materialDialog, index, item));

            // The order of these items sets the order of the list shown.
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.alchemy))
                    .a(R.drawable.alchemy_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.enchanting))
                    .a(R.drawable.enchanting_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.blacksmithing))
                    .a(R.drawable.blacksmithing_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.inscription))
                    .a(R.drawable.inscription_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.mining))
                    .a(R.drawable.mining_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.jewelcrafting))
                    .a(R.drawable.jewelcrafting_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.herbalism))
                    .a(R.drawable.herbalism_icon)
                    .c(Color.WHITE)
                    .a());
            adapter.a(new MaterialSimpleListItem.Builder(this)
                    .a(getString(R.string.tailoring))
                    .a(R.drawable.tailoring_icon)
                    .c(Color.WHITE)
                    .a());
            dialog = new MaterialDialog.Builder(this).a(R.string.professions).a(adapter, null).i();
            dialog.show();

        } else {
            // Alchemy is the fallback for a profession that matches no branch.
            String professionName = getString(R.string.alchemy);
            int drawable = R.drawable.alchemy_icon;
            int amountRes = R.string.vials;
            int craftRes = R.string.craft_vials;
            if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                professionName = getString(R.string.alchemy);
                drawable = R.drawable.alchemy_icon;
                amountRes = R.string.vials;
                craftRes = R.string.craft_vials;
            } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                professionName = getString(R.string.enchanting);
                drawable = R.drawable.enchanting_icon;
                amountRes = R.string.enchants;
                craftRes = R.string.craft_enchants;
            } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                professionName = getString(R.string.blacksmithing);
                drawable = R.drawable.blacksmithing_icon;
                amountRes = R.string.irons;
                craftRes = R.string.craft_irons;
            } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                professionName = getString(R.string.inscription);
                drawable = R.drawable.inscription_icon;
                amountRes = R.string.inks;
                craftRes = R.string.craft_inks;
            } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                professionName = getString(R.string.mining);
                drawable = R.drawable.mining_icon;
                amountRes = R.string.ores;
                craftRes = R.string.craft_ores;
            } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                professionName = getString(R.string.jewelcrafting);
                drawable = R.drawable.jewelcrafting_icon;
                amountRes = R.string.jewels;
                craftRes = R.string.craft_jewels;
            } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                professionName = getString(R.string.herbalism);
                drawable = R.drawable.herbalism_icon;
                amountRes = R.string.herbs;
                craftRes = R.string.craft_herbs;
            } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                professionName = getString(R.string.tailoring);
                drawable = R.drawable.tailoring_icon;
                amountRes = R.string.tails;
                craftRes = R.string.craft_tails;
            }


            // The dialog is built first, so its button state can be set from gameLevel immediately
            // afterward.
            MaterialDialog statsDialog = new MaterialDialog.Builder(this).d(drawable).f().a(professionName).b(gameLevel + " " + getString(amountRes)).c(getString(craftRes) + " (" + itemCount + ")").m(R.string.buymaterials).k(R.string.CHANGEPROFESSION).a((materialDialog, dialogAction) -> onBuyClicked(materialDialog, dialogAction)).b((materialDialog, dialogAction) -> onMaterialsClicked(materialDialog, dialogAction)).c((materialDialog, dialogAction) -> onChangeClicked(materialDialog, dialogAction)).b(GravityEnum.CENTER).a(false, 20, true).a((DialogInterface.OnShowListener) dialog1 -> onShowDialog(dialog1)).i();

            // Crafting costs 20 materials
            if (gameLevel >= 20) {
                // With 19 materials the button is disabled; with 20 it is enabled.
                positiveButton = statsDialog.getActionButton(DialogAction.POSITIVE);
                positiveButton.setEnabled(true);
            } else {
                positiveButton = statsDialog.getActionButton(DialogAction.POSITIVE);
                positiveButton.setEnabled(false);
            }

            revealAchievement(getString(R.string.achievement_choose_a_profession__geoloot), 1);

        }
    }


    private void onProfessionChosen(MaterialDialog materialDialog, int index, MaterialSimpleListItem item) {
        chooseProfession(item.b().toString());
    }


    private void onBuyClicked(MaterialDialog materialDialog, DialogAction action) {
        craftItems(materialDialog);
    }

    private void onMaterialsClicked(MaterialDialog materialDialog, DialogAction action) {
        openProfessionMaterials();
    }

    private void onChangeClicked(MaterialDialog materialDialog, DialogAction action) {
        showChangeProfessionDialog();
    }

    private void onShowDialog(DialogInterface dialogInterface) {
        ((MaterialDialog) dialogInterface).b(gameLevel);

    }

    private void showChangeProfessionDialog() {
        new MaterialDialog.Builder(this).e(R.string.changeprofession).i(R.string.CHANGEPROFESSION).a((materialDialog, dialogAction) -> onChangeConfirmed(materialDialog, dialogAction)).m(R.string.CANCEL).i();
    }

    private void onChangeConfirmed(MaterialDialog materialDialog, DialogAction action) {
        resetProfession();
    }

    /**
     * Clears both counters and the stored profession, both locally and in the database, then
     * reopens the picker.
     */
    private void resetProfession() {
        String userId = FirebaseAuth.getInstance().a().a();
        gameLevel = 0;
        itemCount = 0;

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        ref.child("professions").child(userId).child("materials").a(Integer.valueOf(0));
        ref.child("professions").child(userId).child("items").a(Integer.valueOf(0));
        ref.child("users").child(userId).child("profession").a((Object) "");
        // Set to "" to match the stored value. While it stays empty, loadProfessionMarkers adds
        // nothing.
        profession = "";
        showProfessionDialog(true);

        // The map is cleared and reloaded only after a location fix exists.
        if (lastLocation != null) {
            googleMap.a();
            loadMapData();
            loadTraps();
            loadProfessionMarkers();
        }
    }

    private void openProfessionMaterials() {
        this.actionType = "profession_materials";
        this.clusterManager.a(this, "geoloot_profession_materials");
    }

    /**
     * Each craft costs 20 materials and adds one item. For example, 65 materials and 0 items
     * become 45 and 1. The local values are changed first, and those same numbers are written to
     * the database.
     */
    private void craftItems(MaterialDialog materialDialog) {
        itemCount++;
        gameLevel -= 20;

        String userId = FirebaseAuth.getInstance().a().a();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        ref.child("professions").child(userId).child("materials").a(Integer.valueOf(gameLevel));
        ref.child("professions").child(userId).child("items").a(Integer.valueOf(itemCount));
        // Reopens the stats dialog so the new counts show and the button state is recomputed.
        showProfessionDialog(false);
        // Every craft adds one step to all three crafting achievements.
        revealAchievement(getString(R.string.achievement_craft_3_profession_materials__geoloot), 1);
        revealAchievement(getString(R.string.achievement_craft_30_profession_materials__geoloot), 1);
        revealAchievement(getString(R.string.achievement_craft_100_profession_materials__geoloot), 1);
        submitScore(getString(R.string.event_profession_items_crafted__geoloot), 1);

    }



}
