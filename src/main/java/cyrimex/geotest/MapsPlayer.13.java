package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * Player map screen. It handles answers to map markers, random traps and effects, and one-time
 * server messages, alerts and warnings for the signed-in user.
 */
public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    com.b.a.a.a.c_2 clusterManager;

    private com.google.android.gms.maps.c_2 googleMap;

    private FABToolbarLayout fabToolbar;

    String anonymousUid;
    String question;
    int gameLevel;
    String incorrectAnswer3;
    public boolean dialogShown;
    public boolean isReady;
    /**
     * Origin that stored marker positions are measured from when they are shifted onto the
     * reference position.
     */
    Double latitude;
    Double longitude;
    public String waterCount;
    public String mapId2;
    public String lastMarkerId;
    public String userRole;
    boolean isAdLoaded;
    boolean isNearby;
    boolean isZoomed;
    int attempts;
    boolean banned;
    boolean tutorialShown;

    private Location lastLocation;

    final Handler uiHandler;

    // Markers are placed relative to this position when the player is not nearby
    Double referenceLatitude;
    Double referenceLongitude;

    /**
     * onBackPressed walks all three marker sets.
     */
    HashSet<com.google.android.gms.maps.model.d> trapMarkers;
    HashSet<com.google.android.gms.maps.model.d> visibleMarkers;
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers;
    boolean eventActive;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    /**
     * Handles an answer for markerId. color "g" counts as correct and shows the correct-answer
     * message, "r" may trigger a delayed effect, and "o" drives the orange tutorial. In every
     * case, the colour is saved for the marker found under the mapID extra.
     */
    public void handleAnswer(String markerId, String color) {

        boolean answered = false;

        if (color.equals("g")) {
            attempts++;
            Snackbar.a(getWindow().getDecorView().getRootView(), getString(R.string.correctanswer), Snackbar.LENGTH_LONG).a();

            // attempts counts correct answers in this activity only and resets when it is
            // recreated. The invite dialog appears on the third correct answer, and only while
            // streak_1 is false.
            if (attempts == 3 && getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("streak_1", false) == false) {
                //Show invite dialog
                showInviteDialog();

            }

            // On the second correct answer, the rating prompt appears unless streak_2 is already
            // set. Its failures are swallowed so they cannot interrupt answer handling.
            if (attempts == 2 && getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("streak_2", false) == false) {

                try {
                    // Ask for a Play Store rating
                    new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                            .a(R.string.messagefromgeoloot)
                            .b(getString(R.string.valorateinplaystore))
                            .d(R.drawable.user_alert)
                            .f()
                            .i(R.string.VALORATE)
                            .a((dialog, which) -> onRateConfirmed(dialog, which))
                            .m(R.string.NOTHANKS)
                            .b((dialog, which) -> onRateDeclined(dialog, which))
                            .k(R.string.LATER)
                            .b(false)
                            .c(false)
                            .i();
                } catch (Exception e) {

                }
            }
            // Every correct answer reports 1 toward each level achievement and 1 toward the
            // correct-answers event.
            revealAchievement(getString(R.string.achievement_level_2__geoloot), 1);
            revealAchievement(getString(R.string.achievement_level_5__geoloot), 1);
            revealAchievement(getString(R.string.achievement_level_10__geoloot), 1);
            revealAchievement(getString(R.string.achievement_level_15___geoloot), 1);
            revealAchievement(getString(R.string.achievement_level_20__geoloot), 1);
            revealAchievement(getString(R.string.achievement_level_30__geoloot), 1);
            //Submit score
            submitScore(getString(R.string.event_correctly_anwered_questions__geoloot), 1);
            maybeShowSignInPrompt();
        }


        //Show tutorial
        if (getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("tutorial_mapplay2b", false) == false ) {
            if (color.equals("o")) {

                try {
                    // tutorialShown stops the orange tutorial from opening twice during this
                    // activity while the tutorial_mapplay2b preference is still false.
                    if(!tutorialShown){
                        tutorialShown = true;
                        showOrangeTutorial();
                    }} catch (Exception e) {

                }
                // answered is set only for an "o" answer while the tutorial preference is unset;
                // this is the only case that zooms to the marker.
                answered = true;

            }
        }


        // Look up the answered marker in geoloot/maps/markers/mapId and store the answer on it
        String mapId2 = getIntent().getExtras().getString("mapID");
        // answered is reassigned above, so the anonymous listener cannot capture it; this final
        // copy carries its value into onDataChange.
        final boolean zoomToMarker = answered;

        g_2.a().b()
                .a("geoloot")
                .a("maps")
                .a("markers")
                .a(mapId2)
                .e("title")
                .d(markerId)
                .a(1)
                .b(new p() {
                    @Override
                    public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                        if (dataSnapshot.a()) {

                            for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {
                                Map<String, Object> snapshotValue = (Map<String, Object>) snapshot.b();

                                String timestamp = (String) snapshotValue.get("timestamp");
                                String title = (String) snapshotValue.get("title");
                                Map<String, Object> location = (HashMap) snapshotValue.get("location");
                                double latitude2 = (double) location.get("latitude");
                                double longitude2 = (double) location.get("longitude");
                                // Shift the marker by its offset from the map's origin onto the reference position
                                if(!isNearby) {
                                    // Off-site play: the stored marker keeps its offset from the
                                    // latitude/longitude fields but is moved onto the reference
                                    // point. Example: stored 40.0010, latitude 40.0000,
                                    // referenceLatitude 41.5000 gives 41.5010; longitude works the
                                    // same way.
                                    double latDiff = (double) location.get("latitude") - latitude;
                                    double lonDiff = (double) location.get("longitude") - longitude;
                                    latitude2 = referenceLatitude + latDiff;
                                    longitude2 = referenceLongitude + lonDiff;
                                }

                                LatLng markerLatLng = new LatLng(latitude2, longitude2);
                                r user = FirebaseAuth.getInstance().a();
                                if (user != null) {
                                    String userId = user.a();

                                    String mapId2 = getIntent().getExtras().getString("mapID");

                                    // Save the answer colour under the marker's userdata
                                    g_2.a().b()
                                            .a("geoloot")
                                            .a("maps")
                                            .a("markers")
                                            .a(mapId2)
                                            .a(snapshot.e())
                                            .a("userdata")
                                            .a(userId)
                                            .a("color")
                                            .a((Object) color);

                                    /**
                                     *
                                     * Zoom the right marker if needed
                                     *
                                     */
                                    if (zoomToMarker){
                                        // Centres on the marker first, then sets zoom level 17.
                                        googleMap.a(com.google.android.gms.maps.b_2.a(markerLatLng));
                                        googleMap.a(com.google.android.gms.maps.b_2.a(17.0F));
                                    }



                                    //Number for trap showing
                                    double trapProbability = Math.random();

                                    if(color.equals("g")){
                                        // Math.random() is above 0.92 about 8% of the time. On a
                                        // "g" answer, that is the chance of spawning a trap near
                                        // the player's last location.
                                        if (trapProbability > 0.92) {
                                            spawnMarkerNear(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

                                        }

                                    } else if (color.equals("r")) {

                                        // After an "r" answer, there is roughly a 9% chance of a
                                        // delayed random effect.
                                        if (trapProbability > 0.91) {

                                            // nextInt(13500) + 1500 gives a delay of 1500..14999
                                            // ms before the random effect is shown.
                                            int randomNumber = new Random().nextInt(13500) + 1500; //1500-14999
                                            final Handler handler = new Handler();
                                            final Runnable r = new Runnable() {
                                                public void run() {
                                                    showRandomEffect();
                                                    handler.removeCallbacks(this);

                                                }

                                            };
                                            handler.postDelayed(r, randomNumber);

                                        }
                                    }
                                } } }

                    }

                    @Override
                    public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                    }
                });

    }

    /**
     * Accepting the rating prompt opens the store page, and openPlayStore also calls
     * markStreak2Seen.
     */
    private void onRateConfirmed(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {

        openPlayStore();

    }

    /**
     * Declining also calls markStreak2Seen, so both choices stop the prompt from being offered
     * again.
     */
    private void onRateDeclined(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {

        markStreak2Seen();

    }

    private void showRandomEffect() {
        // Each value from 1 to 10 maps to one trap effect, given as a sound, a text and an image,
        // each with a 1 in 10 chance.
        int randomNumberTutorial = new Random().nextInt(10) + 1; //1-10
        if (randomNumberTutorial == 1) {
            showTrap(R.raw.blood, R.string.blood,
                    R.drawable.blood);
        } else if (randomNumberTutorial == 2) {
            showTrap(R.raw.darkness, R.string.darkness,
                    R.drawable.skull);
        } else if (randomNumberTutorial == 3) {
            showTrap(R.raw.electricity, R.string.electricity,
                    R.drawable.electricity);
        } else if (randomNumberTutorial == 4) {
            showTrap(R.raw.fire1, R.string.fire,
                    R.drawable.fire);
        } else if (randomNumberTutorial == 5) {
            showTrap(R.raw.ice, R.string.ice,
                    R.drawable.ice);
        } else if (randomNumberTutorial == 6) {
            showTrap(R.raw.light, R.string.light,
                    R.drawable.light);
        } else if (randomNumberTutorial == 7) {
            showTrap(R.raw.magic, R.string.magic,
                    R.drawable.magic);
        } else if (randomNumberTutorial == 8) {
            showTrap(R.raw.shadow, R.string.shadow,
                    R.drawable.ghost);
        } else if (randomNumberTutorial == 9) {
            showTrap(R.raw.water, R.string.water,
                    R.drawable.water);
        } else if (randomNumberTutorial == 10) {
            showTrap(R.raw.wild, R.string.wild,
                    R.drawable.wild);
        } else {
            showTrap(R.raw.blood, R.string.blood,
                    R.drawable.blood);
        }
    }

    /**
     * Places a trap with a random category at a small random offset from latLngCentral and passes
     * it to saveTrap with an empty third argument.
     */
    void spawnMarkerNear(LatLng latLngCentral) {

        Random random = new Random();

        String randomMarkerCategory = "darkness";
        double factor = 10.0;
        // nextInt(40) - 20 gives -20..19. After scaling, each axis moves by -0.0003 to +0.000285
        // degrees, so the range is not symmetric.
        int latInt = random.nextInt(40) - 20;
        int lonInt = random.nextInt(40) - 20;



        // factor is a double, so latInt / factor is not truncated: 7 / 10.0 = 0.7, and 0.7 *
        // 0.00015 = 0.000105 degrees. With an int divisor the offset would round toward zero and
        // almost every trap would land on the centre.
        double latitude = latLngCentral.a + (latInt / factor * 0.00015);
        double longitude = latLngCentral.b + (lonInt / factor * 0.00015);


        //Random trap category
        int randomItem2 = random.nextInt(10 /*limit*/ - 1 /*origin*/ + 1) + 1;
        switch (randomItem2) {
            case 1:
                randomMarkerCategory = "darkness";
                break;
            case 2:
                randomMarkerCategory = "blood";
                break;
            case 3:
                randomMarkerCategory = "ice";
                break;
            case 4:
                randomMarkerCategory = "light";
                break;
            case 5:
                randomMarkerCategory = "fire";
                break;
            case 6:
                randomMarkerCategory = "shadow";
                break;
            case 7:
                randomMarkerCategory = "magic";
                break;
            case 8:
                randomMarkerCategory = "wild";
                break;
            case 9:
                randomMarkerCategory = "water";
                break;
            case 10:
                randomMarkerCategory = "electricity";
                break;
        }



        // Trap coordinates are relative to latLngCentral, not to the reference position used for
        // off-site markers.
        saveTrap(randomMarkerCategory,new LatLng(latitude,longitude),"");
    }

    /**
     * Opens the store listing through the market: scheme, then records streak_2 as seen.
     */
    private void openPlayStore()
    {openUrl("market://details?id=cyrimex.geotest");
        markStreak2Seen();
    }

    private void signOut() {
        // The sign-in screen is started and this activity finished before the FirebaseAuth call at
        // the end.
        Intent intent = new Intent(MapsPlayer.this, sign_in.class);
        startActivity(intent);
        finish();
        FirebaseAuth.getInstance().e();

    }


    /**
     * For each entry under geoloot/ha, shows it once per user, tracked under geoloot/user_ha/uid.
     * Each entry makes its own nested lookups, so dialogs can open in any order.
     */
    private void loadHaMessages(){

        //get my uid
        final String uid = FirebaseAuth.getInstance().a().a();

        g_2.a().b().a("geoloot").a("ha").e().a(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                if (dataSnapshot.a()) {

                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {

                        String uidHa = (String) snapshot.b();
                        String keyHa = snapshot.e();

                        com.google.firebase.a.e_2 geolootRef = g_2.a().b().a("geoloot");

                        geolootRef.a("user_ha").a(uid).e().d(keyHa).a(new p() {
                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                                if (dataSnapshot.a()) {

                                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {

                                        //EXISTS

                                    }
                                } else {

                                    // This branch runs only when user_ha/uid has no entry for
                                    // keyHa. A matching hal entry adds a MORE_INFO button that
                                    // opens its stored link; without one, the dialog below only
                                    // has the dismiss button.
                                    geolootRef.a("hal").e().d(keyHa).a(new p() {
                                        @Override
                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                                            if (dataSnapshot.a()) {

                                                for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {

                                                    String urlHal = (String) snapshot.b();

                                                    try {
                                                        // The "give:", "ad:" and "promo:" prefixes choose
                                                        // the title and icon, and the prefix is removed from
                                                        // the displayed text. Any other text is shown as a
                                                        // plain message.
                                                        if (uidHa.startsWith("give:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                    .a(R.string.give)
                                                                    .b(uidHa.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                    .d(R.drawable.gold48)
                                                                    .c((dialog, which) -> onGiveInfo(urlHal, dialog, which))
                                                                    .k(R.string.MORE_INFO)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();

                                                        } else if (uidHa.startsWith("ad:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                    .a(R.string.advertisement)
                                                                    .b(uidHa.replace("ad:", ""))
                                                                    .d(R.drawable.ad_48)
                                                                    .c((dialog, which) -> onAdInfo(urlHal, dialog, which))
                                                                    .k(R.string.MORE_INFO)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();

                                                        } else if (uidHa.startsWith("promo:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                    .a(R.string.promo)
                                                                    .b(uidHa.replace("promo:", ""))
                                                                    .d(R.drawable.promo_48)
                                                                    .c((dialog, which) -> onPromoInfo(urlHal, dialog, which))
                                                                    .k(R.string.MORE_INFO)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();

                                                        } else {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                    .a(R.string.ha)
                                                                    .b(uidHa + "\n\n- El Equipo de Geoloot")
                                                                    .d(R.drawable.message_alert_big)
                                                                    .f()
                                                                    .c((dialog, which) -> onHaInfo(urlHal, dialog, which))
                                                                    .k(R.string.MORE_INFO)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();
                                                        }
                                                        //Set as showed
                                                        g_2.a().b().a("geoloot").a("user_ha").a(uid).a(keyHa).a(Boolean.valueOf(true));


                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                            else
                                            {
                                                try {
                                                    if (uidHa.startsWith("give:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                .a(R.string.give)
                                                                .b(uidHa.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                .d(R.drawable.gold48)
                                                                .i(R.string.ENTENDIDO)
                                                                .b(false)
                                                                .c(false)
                                                                .i();

                                                    } else if (uidHa.startsWith("ad:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                .a(R.string.advertisement)
                                                                .b(uidHa.replace("ad:", ""))
                                                                .d(R.drawable.ad_48)
                                                                .i(R.string.ENTENDIDO)
                                                                .b(false)
                                                                .c(false)
                                                                .i();

                                                    } else if (uidHa.startsWith("promo:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                .a(R.string.promo)
                                                                .b(uidHa.replace("promo:", ""))
                                                                .d(R.drawable.promo_48)
                                                                .i(R.string.ENTENDIDO)
                                                                .b(false)
                                                                .c(false)
                                                                .i();

                                                    } else {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                                .a(R.string.ha)
                                                                .b(uidHa + "\n\n- El Equipo de Geoloot")
                                                                .d(R.drawable.message_alert_big)
                                                                .f()
                                                                .i(R.string.ENTENDIDO)
                                                                .b(false)
                                                                .c(false)
                                                                .i();
                                                    }
                                                    //Set as showed
                                                    g_2.a().b().a("geoloot").a("user_ha").a(uid).a(keyHa).a(Boolean.valueOf(true));


                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        private void onGiveInfo(String urlHal, com.afollestad.materialdialogs.f dialog,
                                                com.afollestad.materialdialogs.b_2 which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onAdInfo(String urlHal, com.afollestad.materialdialogs.f dialog,
                                                com.afollestad.materialdialogs.b_2 which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onPromoInfo(String urlHal, com.afollestad.materialdialogs.f dialog,
                                                com.afollestad.materialdialogs.b_2 which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onHaInfo(String urlHal, com.afollestad.materialdialogs.f dialog,
                                                com.afollestad.materialdialogs.b_2 which)
                                        {
                                            openUrl(urlHal);
                                        }

                                        @Override
                                        public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }


    /**
     * Shows each alert under geoloot/useralerts/uid that has no matching key under
     * sended_useralerts/uid, then records that key there.
     */
    private void loadUserAlerts(){

        //get my uid
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b().a("geoloot").a("useralerts").a(uid).e().a(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                if (dataSnapshot.a()) {

                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {



                        String uidAlert = (String) snapshot.b();

                        String keyAlert = snapshot.e();

                        g_2.a().b().a("geoloot").a("sended_useralerts").a(uid).e().d(keyAlert).a(new p() {
                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                                if (dataSnapshot.a()) {

                                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {

                                        //EXISTS

                                    }
                                } else {
                                    try {
                                        if (uidAlert.startsWith("give:")) {
                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                    .a(R.string.give)
                                                    .b(uidAlert.replace("give:", ""))
                                                    .d(R.drawable.gold48)
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();

                                        } else if (uidAlert.startsWith("ad:")) {
                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                    .a(R.string.advertisement)
                                                    .b(uidAlert.replace("ad:", ""))
                                                    .d(R.drawable.ad_48)
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();

                                        } else if (uidAlert.startsWith("promo:")) {
                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                    .a(R.string.promo)
                                                    .b(uidAlert.replace("promo:", ""))
                                                    .d(R.drawable.promo_48)
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();

                                        } else {
                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                    .a(R.string.messagefromgeoloot)
                                                    .b(uidAlert)
                                                    .d(R.drawable.user_alert)
                                                    .f()
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();
                                        }
                                        //Set as showed
                                        g_2.a().b().a("geoloot").a("sended_useralerts").a(uid).a(keyAlert).a(Boolean.valueOf(true));


                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }


    /**
     * Handles each warning under geoloot/userwarnings/uid that has no key under
     * sended_userwarnings/uid. It either shows the warning or, once the count reaches three,
     * writes a ban entry.
     */
    private void loadUserWarnings(){

        //get my uid
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b().a("geoloot").a("userwarnings").a(uid).e().a(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                if (dataSnapshot.a()) {

                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {



                        String uidWarning = (String) snapshot.b();

                        String keyWarning = snapshot.e();

                        // This value is read from the outer snapshot, so every warning in the loop
                        // sees the same count.
                        long warningsCount = dataSnapshot.c();

                        g_2.a().b().a("geoloot").a("sended_userwarnings").a(uid).e().d(keyWarning).a(new p() {
                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                                if (dataSnapshot.a()) {

                                    for (com.google.firebase.a.b_2 snapshot : dataSnapshot.f()) {



                                    }
                                } else {
                                    try {

                                        g_2 database = g_2.a();
                                        // At three or more, the warning text is written to
                                        // geoloot/banlist/uid instead of being shown. This branch
                                        // does not mark the warning as sent, so the ban write
                                        // happens again on every load.
                                        if(warningsCount >= 3){
                                            database.b().a("geoloot").a("banlist").a(uid).a((Object) uidWarning);

                                        } else {

                                            new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                                    .a(R.string.warningalert)
                                                    .b(uidWarning)
                                                    .d(R.drawable.account_alert)
                                                    .f()
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();
                                            //Set as showed
                                            database.b().a("geoloot").a("sended_userwarnings").a(uid).a(keyWarning).a(Boolean.valueOf(true));
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back first collapses the toolbar when open. Otherwise it acts on markers for which g()
        // holds and consumes the press if any did.
        if (fabToolbar.c()) {
            fabToolbar.b();
        } else {
            boolean didCloseShopDialog = false;
            for (com.google.android.gms.maps.model.d m : nearbyMarkers) {
                if (m.g()) {
                    m.f();
                    didCloseShopDialog = true;
                }
            }

            for (com.google.android.gms.maps.model.d m : trapMarkers) {
                if (m.g()) {
                    m.f();
                    didCloseShopDialog = true;
                }
            }

            for (com.google.android.gms.maps.model.d m : visibleMarkers) {
                if (m.g()) {
                    m.f();
                    didCloseShopDialog = true;
                }
            }

            // With no marker handled, a "from" extra of "history", or no "from" extra at all, goes
            // to the navigation screen. Any other "from" value falls back to the default back
            // behaviour.
            if(!didCloseShopDialog) {

                Intent i = getIntent();


                if (i.hasExtra("from")){
                    if(!getIntent().getExtras().getString("from").equals(null)) {
                        if (i.getExtras().getString("from").equals("history")) {

                            Intent intent = new Intent(MapsPlayer.this, navigation.class);
                            finish();
                            startActivity(intent);

                        } else {
                            super.onBackPressed();
                        }

                    }
                } else {

                    Intent intent = new Intent(MapsPlayer.this, navigation.class);
                    finish();
                    startActivity(intent);

                }
            }
        }
    }
}
