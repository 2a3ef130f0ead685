package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class MapsPlayer extends android.support.v7.app.e implements
        View.OnClickListener,
        com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2,
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        n<Status>,
        com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g,
        com.google.android.gms.maps.e {

    CircleImageView avatar;
    com.b.a.a.a.c_2 billingProcessor;
    String lastSavedTimestamp;
    String levelKey;
    String userRole;
    int gameLevel;
    public boolean dialogShown;
    public boolean banned;
    Double latitude;
    Double longitude;
    public String bloodCount;
    public String darknessCount;
    public String electricityCount;
    public String fireCount;
    public String iceCount;
    public String lightCount;
    public String magicCount;
    public String shadowCount;
    public String waterCount;
    public String wildCount;
    public String wildcardCount;
    String trapType;
    final Handler timeoutHandler;
    String mapId;
    boolean isFirstRun;
    String mapId2;
    String actionType;
    public boolean isPublic;

    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getIntExtra("activites-key", -1);

        }
    }

    private void showAdminTools(String userToBan) {
        final String userWhoBan = userToBan;
        com.afollestad.materialdialogs.b.a_2 mDialog = new com.afollestad.materialdialogs.b.a_2(new com.afollestad.materialdialogs.b.a_2.a_3() {
            @Override
            public void onMaterialListItemSelected(com.afollestad.materialdialogs.f dialog, int which, com.afollestad.materialdialogs.b.b_2 item) {
                // The indexes follow the order the items are added below: 0 is the ban entry and 1
                // is the inventory entry. Adding or reordering items must keep these cases in
                // step.
                switch (which) {
                    case 0:
                        showBanUserDialog(userWhoBan);
                        break;
                    case 1:
                        loadInventory(userWhoBan);
                        break;
                }
            }
        });

        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.Ban)).a(R.drawable.account_alert).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.edituserinventory)).a(R.drawable.cart_plus_48).c(Color.WHITE).a());
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.admin_tools)
                .a(mDialog, null)
                .i();
    }

    private void openOwnMapEditor() {
        final String userId = FirebaseAuth.getInstance().a().a();
        // This requires a "mapID" extra on the launching intent. Without any extras, getExtras()
        // returns null and this line throws.
        final String bundleMapIdTemp = getIntent().getExtras().getString("mapID");
        g_2.a().b().a("geoloot").a("maps").a("users").a(userId).e().d(bundleMapIdTemp).b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                // A match means the map belongs to the signed-in user. The editor opens only then
                // or for an admin; anyone else gets the question dialog instead.
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 user : dataSnapshot.f()) {
                        Intent rkeySecond = new Intent(MapsPlayer.this, MapsCreator.class);
                        rkeySecond.putExtra("mapID",bundleMapIdTemp );
                        // finish() only schedules this activity to close, so the startActivity
                        // after it still runs.
                        finish();
                        startActivity(rkeySecond);

                    }
                } else {
                    if (userRole.equals("admin")) {
                        Intent rkeySecond = new Intent(MapsPlayer.this, MapsCreator.class);
                        rkeySecond.putExtra("mapID",bundleMapIdTemp );
                        finish();
                        startActivity(rkeySecond);
                        Toast.makeText(MapsPlayer.this, "Editando mapa de usuario como administrador", Toast.LENGTH_LONG).show();
                    }else{

                        showAddQuestionDialog(null);

                    }
                }

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }

    void submitReport(com.afollestad.materialdialogs.f mDialogReport, String description, String title, String category) {

        mDialogReport.dismiss();
        String questionToDelete = title;
        handleAnswer(questionToDelete, "r");


        String userId = FirebaseAuth.getInstance().a().a();
        sendUserAlert(userId, getString(R.string.sendedreport));

        // Timestamps are written in UTC with zero-padded fields, so they sort correctly as plain
        // strings.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastSavedTimestamp = dateFormat.format(new Date()).toString();
        String thisMap = getIntent().getExtras().getString("mapID");

        com.google.firebase.a.e_2 id = g_2.a().b().a("geoloot").a("reports").a("questions").a();
        id.a("reporter").a((Object) userId);
        id.a("description").a((Object) description);
        id.a("category").a((Object) category);
        id.a("timestamp").a((Object) lastSavedTimestamp);
        id.a("map").a((Object) thisMap);
        id.a("title").a((Object) title);
        id.a("state").a((Object) "open");
        // Each report adds 1 to the reported-questions event score.
        submitScore(getString(R.string.event_reported_questions__geoloot), 1);
    }

    void applyTrapAt(String input, com.afollestad.materialdialogs.f selectTrap, LatLng latLng) {
        isPublic = true;

        // Every trap check is a separate if, not else-if, so a label whose text contains more than
        // one trap name places each of those traps and dismisses the dialog once per match. The
        // labels built in showInventory read like "Fire (3)", so matching is by substring of the
        // localized name, not by equality.
        if (input.contains(getString(R.string.blood))) {
            // Counts are kept as text and only the exact string "0" blocks placing. A key missing
            // from the inventory map reads as "null" through String.valueOf, and that passes this
            // check.
            if (!bloodCount.equals("0")) {
                placeTrap("blood", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.darkness))) {
            if (!darknessCount.equals("0")) {
                placeTrap("darkness", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.electricity))) {
            if (!electricityCount.equals("0")) {
                placeTrap("electricity", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.fire))) {
            if (!fireCount.equals("0")) {
                placeTrap("fire", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.ice))) {
            if (!iceCount.equals("0")) {
                placeTrap("ice", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.light))) {
            if (!lightCount.equals("0")) {
                placeTrap("light", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.magic))) {
            if (!magicCount.equals("0")) {
                placeTrap("magic", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.shadow))) {
            if (!shadowCount.equals("0")) {
                placeTrap("shadow", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.water))) {
            if (!waterCount.equals("0")) {
                placeTrap("water", latLng);

                selectTrap.dismiss();
            }
        }
        if (input.contains(getString(R.string.wild))) {
            if (!wildCount.equals("0")) {
                placeTrap("wild", latLng);

                selectTrap.dismiss();
            }
        }
        // The shop and chest entries carry no count, so they are matched by their own labels and
        // never consult the inventory.
        if (input.contains(getString(R.string.buymore))) {
            showTrapsShop();

            selectTrap.dismiss();
        }
        if (input.contains(getString(R.string.treasure_chest))) {

            showTreasureChestDialog();
            selectTrap.dismiss();
        }
    }

    private void showTreasureChestDialog() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .d(R.drawable.treasure_chest_red)
                .f()
                .a(R.string.treasure_chest)
                .a(R.string.treasure_chest_contentdialog, true)
                .i(R.string.ACCEPT)
                .m(R.string.CANCEL)
                .a((dialog, which) -> onTreasureAccepted(dialog, which))
                .i();
    }

    /**
     * Both arguments are ignored. Accepting only records a pending chest reward.
     */
    private void onTreasureAccepted(com.afollestad.materialdialogs.f mDialogReport, com.afollestad.materialdialogs.b_2 which){
        setPendingReward("chest", "title");
    }


    private void openTreasureChest() {
        String userId = FirebaseAuth.getInstance().a().a();
        // random trap element (1-10) and amount (1-4)
        int col = 1 + (int) (Math.random() * 10);
        // Math.random() is in [0, 1), so the cast gives 0..3 and the amount is 1..4. For example,
        // 0.99 * 4 = 3.96 truncates to 3, giving 4. In the same way, col reaches 10 only for
        // values of 0.9 and above.
        int cole = 1 + (int) (Math.random() * 4);
        String col_res = "";
        String col_text = "";
        if (col == 1) {
            col_res = "blood";
            col_text = getString(R.string.wblood);
        }
        if (col == 2) {
            col_res = "darkness";
            col_text = getString(R.string.wdarkness);
        }
        if (col == 3) {
            col_res = "electricity";
            col_text = getString(R.string.welectricity);
        }
        if (col == 4) {
            col_res = "fire";
            col_text = getString(R.string.wfire);
        }
        if (col == 5) {
            col_res = "ice";
            col_text = getString(R.string.wice);
        }
        if (col == 6) {
            col_res = "light";
            col_text = getString(R.string.wlight);
        }
        if (col == 7) {
            col_res = "magic";
            col_text = getString(R.string.wmagic);
        }
        if (col == 8) {
            col_res = "shadow";
            col_text = getString(R.string.wshadow);
        }
        if (col == 9) {
            col_res = "water";
            col_text = getString(R.string.wwater);
        }
        if (col == 10) {
            col_res = "wild";
            col_text = getString(R.string.wwild);
        }
        // An amount of 1 uses the singular connecting word R.string.tof. Larger amounts use
        // R.string.tsof.
        if (cole == 1) {
            new com.afollestad.materialdialogs.f.a_2(this)
                    .d(R.drawable.treasure_chest_green)
                    .f()
                    .a(R.string.treasure_chest)
                    .b(getString(R.string.got) + " " + cole + " " + getString(R.string.tof) + " " + col_text)
                    .i(R.string.OK)
                    .b(false)
                    .c(false)
                    .i();
        } else {
            new com.afollestad.materialdialogs.f.a_2(this)
                    .d(R.drawable.treasure_chest_green)
                    .f()
                    .a(R.string.treasure_chest)
                    .b(getString(R.string.got) + " " + cole + " " + getString(R.string.tsof) + " " + col_text)
                    .i(R.string.OK)
                    .b(false)
                    .c(false)
                    .i();
        }
        // The dialog does not block, so the item is added as soon as the dialog is shown, whether
        // or not the user has pressed OK.
        addInventoryItem(userId, col_res, cole);
    }


    private void showTrapsShop() {

        com.afollestad.materialdialogs.b.a_2 mDialog = new com.afollestad.materialdialogs.b.a_2(
                (listDialog, which, trap) -> onTrapShopItemSelected(listDialog, which, trap));

        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.darkness) + " x30").a(R.drawable.skull).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.blood) + " x30").a(R.drawable.blood).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.ice) + " x30").a(R.drawable.ice).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.light) + " x30").a(R.drawable.light).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.fire) + " x30").a(R.drawable.fire).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.shadow) + " x30").a(R.drawable.ghost).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.magic) + " x30").a(R.drawable.magic).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.wild) + " x30").a(R.drawable.wild).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.water) + " x30").a(R.drawable.water).c(Color.WHITE).a());
        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(this).a(getString(R.string.electricity) + " x30").a(R.drawable.electricity).c(Color.WHITE).a());

        com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.trapsshop)
                .a(mDialog, null)
                .i();

        dialog.show();
    }

    private void onTrapShopItemSelected(com.afollestad.materialdialogs.f mDialogReport, int which, com.afollestad.materialdialogs.b.b_2 trap) {
        String input = trap.b().toString();
        selectTrap(input, mDialogReport);
    }

    void selectTrap(String input, com.afollestad.materialdialogs.f selectTrap) {
        isPublic = true;

        // Selection goes by label text, which in the shop reads like "Fire x30". The list index is
        // not used, so shop items can be reordered without touching this method.
        if (input.contains(getString(R.string.blood))) {
            selectTrap.dismiss();
            activateTrap("blood");
        }
        if (input.contains(getString(R.string.darkness))) {
            selectTrap.dismiss();
            activateTrap("darkness");
        }
        if (input.contains(getString(R.string.electricity))) {
            selectTrap.dismiss();
            activateTrap("electricity");
        }
        if (input.contains(getString(R.string.fire))) {
            selectTrap.dismiss();
            activateTrap("fire");
        }
        if (input.contains(getString(R.string.ice))) {
            selectTrap.dismiss();
            activateTrap("ice");
        }
        if (input.contains(getString(R.string.light))) {
            selectTrap.dismiss();
            activateTrap("light");
        }
        if (input.contains(getString(R.string.magic))) {
            selectTrap.dismiss();
            activateTrap("magic");
        }
        if (input.contains(getString(R.string.shadow))) {
            selectTrap.dismiss();
            activateTrap("shadow");
        }
        if (input.contains(getString(R.string.water))) {
            selectTrap.dismiss();
            activateTrap("water");
        }
        if (input.contains(getString(R.string.wild))) {
            selectTrap.dismiss();
            activateTrap("wild");
        }
    }

    /**
     * The action and trap are stored in fields before the purchase starts, because the purchase
     * result arrives later, outside this method.
     */
    private void activateTrap(String i) {
        actionType = "trap";
        trapType = i;
        // starts the purchase of the trap product
        billingProcessor.a(MapsPlayer.this, "geoloot_trap");
    }


    void showInventory(String input, LatLng _latLng) {
        g_2.a().b().a("geoloot").a("inventory").e().d(input).b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 itemSnapshot : dataSnapshot.f()) {
                        // Each trap count is copied into a field before the list is built.
                        // applyTrapAt reads these fields to decide whether a trap may be placed,
                        // so they must be set before the dialog can be tapped.
                        Map<String, Object> map = (Map<String, Object>) itemSnapshot.b();
                        bloodCount = String.valueOf(map.get("blood"));
                        darknessCount = String.valueOf(map.get("darkness"));
                        electricityCount = String.valueOf(map.get("electricity"));
                        fireCount = String.valueOf(map.get("fire"));
                        iceCount = String.valueOf(map.get("ice"));
                        lightCount = String.valueOf(map.get("light"));
                        magicCount = String.valueOf(map.get("magic"));
                        shadowCount = String.valueOf(map.get("shadow"));
                        waterCount = String.valueOf(map.get("water"));
                        wildCount = String.valueOf(map.get("wild"));
                        wildcardCount = String.valueOf(map.get("wildcard"));

                        // One inventory dialog is opened for every child of the query result.
                        com.afollestad.materialdialogs.b.a_2 mDialog = new com.afollestad.materialdialogs.b.a_2(
                                (listDialog, which, trap) -> applySelection(_latLng, listDialog, which, trap));

                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.darkness) + " (" + darknessCount + ")").a(R.drawable.skull).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.blood) + " (" + bloodCount + ")").a(R.drawable.blood).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.ice) + " (" + iceCount + ")").a(R.drawable.ice).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.light) + " (" + lightCount + ")").a(R.drawable.light).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.fire) + " (" + fireCount + ")").a(R.drawable.fire).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.shadow) + " (" + shadowCount + ")").a(R.drawable.ghost).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.magic) + " (" + magicCount + ")").a(R.drawable.magic).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.wild) + " (" + wildCount + ")").a(R.drawable.wild).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.water) + " (" + waterCount + ")").a(R.drawable.water).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).a(getString(R.string.electricity) + " (" + electricityCount + ")").a(R.drawable.electricity).c(Color.WHITE).a());
                        // These two items must keep the R.string.buymore and
                        // R.string.treasure_chest labels, because applyTrapAt recognises them by
                        // that text.
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).b(R.string.buymore).a(R.drawable.cart_plus).c(Color.WHITE).a());
                        mDialog.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this).b(R.string.treasure_chest).a(R.drawable.treasure_chest).c(Color.WHITE).a());
                        try {
                            com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                    .a(R.string.trapsinventory)
                                    .a(mDialog, null)
                                    .i();
                            dialog.show();

                        } catch (Exception e) {

                        }

                    }
                }
            }

            private void applySelection(LatLng _latLng, com.afollestad.materialdialogs.f mDialog, int which, com.afollestad.materialdialogs.b.b_2 trap) {
                String input = trap.b().toString();
                applyTrapAt(input, mDialog, _latLng);
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }


}
