package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;
import java.util.HashMap;
import java.util.Map;

public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    com.b.a.a.a.c_2 clusterManager;
    private com.google.android.gms.maps.c_2 mMap;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private Location lastLocation;

    String editor;
    public boolean geofencesAdded;
    public boolean gfencesRemovalRequested;
    boolean hasGamesPopupBeenShown;
    final Handler mainHandler;

    com.afollestad.materialdialogs.f dialog;

    String mapId2;
    int gameLevel;
    public String language;
    public String superHero;
    public String infoTitle;
    public String infoText;
    public String infoNote;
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
    String timestamp;
    String displayName;
    String mapId;
    String actionType;
    String profession;
    boolean isNearby;
    boolean clubPending;

    public class ActivitiesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    private void showProfessionInfo(String professionName) {
        String professionKey = "alchemy";
        boolean isAlchemy = professionName.equals(getString(R.string.alchemy));
        int descriptionRes = R.string.description_alchemy;
        int iconRes = R.drawable.alchemy_icon;
        if (isAlchemy) {
            professionKey = "alchemy";
        } else if (professionName.equals(getString(R.string.enchanting))) {
            iconRes = R.drawable.enchanting_icon;
            descriptionRes = R.string.description_enchanting;
            professionKey = "enchanting";
        } else if (professionName.equals(getString(R.string.blacksmithing))) {
            iconRes = R.drawable.blacksmithing_icon;
            descriptionRes = R.string.description_blacksmithing;
            professionKey = "blacksmithing";
        } else if (professionName.equals(getString(R.string.inscription))) {
            iconRes = R.drawable.inscription_icon;
            descriptionRes = R.string.description_inscription;
            professionKey = "inscription";
        } else if (professionName.equals(getString(R.string.mining))) {
            iconRes = R.drawable.mining_icon;
            descriptionRes = R.string.description_mining;
            professionKey = "mining";
        } else if (professionName.equals(getString(R.string.jewelcrafting))) {
            iconRes = R.drawable.jewelcrafting_icon;
            descriptionRes = R.string.description_jewelcrafting;
            professionKey = "jewelcrafting";
        } else if (professionName.equals(getString(R.string.herbalism))) {
            iconRes = R.drawable.herbalism_icon;
            descriptionRes = R.string.description_herbalism;
            professionKey = "herbalism";
        } else if (professionName.equals(getString(R.string.tailoring))) {
            iconRes = R.drawable.tailoring_icon;
            descriptionRes = R.string.description_tailoring;
            professionKey = "tailoring";
        }
        final String selectedKey = professionKey;
        new com.afollestad.materialdialogs.f.a_2(this).d(iconRes).f().a(professionName).e(descriptionRes).c(false).b(false)
                .i(R.string.CHOOSE_PROFESSION).m(R.string.BACK)
                .a((host, which) -> onProfessionSelected(selectedKey, host, which))
                .b(com.afollestad.materialdialogs.e.CENTER).i();
    }

    private void onProfessionSelected(String selectedProfession, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
            saveProfession(selectedProfession);
        }

    private void saveProfession(String gamesPopupKey) {
        String testUid = FirebaseAuth.getInstance().a().a();
        g_2.a().b().a("geoloot").a("users").a(testUid).a("profession").a((Object) gamesPopupKey);

        profession = gamesPopupKey;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        showProfessionDialog(false);

        if (lastLocation != null) {
            mMap.a();
            loadMapData();
            loadTraps();
            loadProfessionMarkers();
        }
    }

    String adsDisabled;

    String userRoleKey;
    void loadUserProfile() {

        r user = FirebaseAuth.getInstance().a();

        String uid = user.a();

        final g_2 database = g_2.a();

            com.google.firebase.a.m userRole = database.b().a("geoloot").a("users").e().d(uid);
            userRole.a(new p() {
                @Override
                public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                    if (dataSnapshot.a()) {
                        for (com.google.firebase.a.b_2 user : dataSnapshot.f()) {
                            Map<String, Object> values = (Map) user.b();

                            userRoleKey = String.valueOf(values.get("rank"));
                            adsDisabled = String.valueOf(values.get("club"));

                            com.google.firebase.a.e_2 profIDRef = database.b().a("geoloot").a("users").a(uid).a("token");
                            mapId2 = FirebaseInstanceId.a().d();
                            profIDRef.a((Object) mapId2);

                            if (userRoleKey.equals("admin")) {
                            }

                            if (adsDisabled.equals("false")) {
                                if (clubPending) {
                                    clubPending = false;

                                    setupBannerAd();
                                }
                            }

                        }
                    } else {

                        final g_2 database = g_2.a();
                        com.google.firebase.a.e_2 nameRef = database.b().a("geoloot").a("users").a(uid).a("name");
                        nameRef.a((Object) user.g());

                        com.google.firebase.a.e_2 emailRef2 = database.b().a("geoloot").a("users").a(uid).a("email_query");
                        emailRef2.a((Object) user.i());

                        com.google.firebase.a.e_2 emailRef = database.b().a("geoloot").a("users").a(uid).a("email");
                        emailRef.a((Object) user.i().toLowerCase());

                        com.google.firebase.a.e_2 rankRef = database.b().a("geoloot").a("users").a(uid).a("rank");
                        rankRef.a((Object) "user");

                        com.google.firebase.a.e_2 profDisabledRef = database.b().a("geoloot").a("users").a(uid).a("club");
                        profDisabledRef.a((Object) "false");

                        com.google.firebase.a.e_2 professionRef = database.b().a("geoloot").a("users").a(uid).a("profession");
                        professionRef.a((Object) null);

                        com.google.firebase.a.e_2 profIDRef = database.b().a("geoloot").a("users").a(uid).a("token");
                        mapId2 = FirebaseInstanceId.a().d();
                        profIDRef.a((Object) mapId2);

                    }
                }

                @Override
                public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                    
                }
            });
    }

    String referralKey;
    boolean CheckReferalBonus;
    void checkReferrer() {

        CheckReferalBonus = false;

        r user = FirebaseAuth.getInstance().a();

        String uid = user.a();

        final g_2 database = g_2.a();
        com.google.firebase.a.m referralRef = database.b().a("geoloot").a("referrer").e().d(uid);
        referralRef.b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 user : dataSnapshot.f()) {

                        String statusRole2 = String.valueOf(user.b());
                        referralKey = statusRole2;
                    }

                } else {

                    Intent i = getIntent();
                    if (!i.hasExtra("referrerID")) {
                        final g_2 database = g_2.a();
                        com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("referrer").a(uid);
                        dateRef.a((Object) "");
                    } else {
                        if (!i.getExtras().getString("referrerID").equals(uid)) {
                            // a user cannot be their own referrer

                            referralKey = i.getExtras().getString("referrerID");

                            final g_2 database = g_2.a();
                            com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("referrer").a(uid);
                            dateRef.a((Object) referralKey);

                            mapId = i.getExtras().getString("referrerName");

                            if (!CheckReferalBonus) {
                                CheckReferalBonus = true;

                                String message = getString(R.string.yourrefer) + " " + user.g() + " " + getString(R.string.hassignedup);

                                sendUserAlert(referralKey, message);
                            }

                            try {

                                new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                        .a(R.string.welcometogtst)
                                        .b(getString(R.string.welcometogtst) + ", " + mapId + ". " + getString(R.string.tutorial_intro_short))
                                        .c(false)
                                        .b(false)
                                        .d(R.drawable.account_multiple)
                                        .i(R.string.ENTENDIDO)
                                        .f()
                                        .i();

                            } catch (Exception e) {

                            }

                        } else {
                            final g_2 database = g_2.a();
                            com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("referrer").a(uid);
                            dateRef.a((Object) "");
                        }
                    }

                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                
            }
        });
    }

    void showInviteInfo() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.invitefriends)
                .e(R.string.inforeferral)
                .d(R.drawable.account_multiple)
                .i(R.string.ENTENDIDO)
                .a((host, which) -> onInviteConfirmed(host, which))
                .f()
                .c(false)
                .b(false)
                .i();
    }

    private void onInviteConfirmed(com.afollestad.materialdialogs.f host, com.afollestad.materialdialogs.b_2 which) {
        markStreak1Seen();
    }

    @Override
    public void a(String id, com.b.a.a.a.h purchaseData) {

        if (actionType.equals("vip")) {
            String testUid = FirebaseAuth.getInstance().a().a();
            g_2.a().b().a("geoloot").a("users").a(testUid).a("club").a((Object) "true");

            clusterManager.c("geoloot_vip");

                new com.afollestad.materialdialogs.f.a_2(this)
                        .a(R.string.congratulations)
                        .e(R.string.vipactivated)
                        .d(R.drawable.cart_plus_48)
                        .i(R.string.ENTENDIDO)
                        .b(false)
                        .c(false)
                        .i();

        } else if (actionType.equals("profession_materials")) {
            String testUid = FirebaseAuth.getInstance().a().a();
            final g_2 database = g_2.a();
                gameLevel = gameLevel + 600;
            com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("professions").a(testUid).a("materials");
                dateRef.a(Integer.valueOf(gameLevel));

            clusterManager.c("geoloot_profession_materials");

                new com.afollestad.materialdialogs.f.a_2(this)
                        .a(R.string.congratulations)
                        .b("+600 " + getString(R.string.professionmaterials))
                        .d(R.drawable.cart_plus_48)
                        .i(R.string.ENTENDIDO)
                        .b(false)
                        .c(false)
                        .i();

        } else if (actionType.equals("wildcard")) {
                String testUid = FirebaseAuth.getInstance().a().a();
                final g_2 database = g_2.a();
                int w1 = Integer.valueOf(wildcardCount);
                com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("inventory").a(testUid).a("wildcard");
                w1 = w1 + 20;
                dateRef.a(Integer.valueOf(w1));

                clusterManager.c("geoloot_wildcards");

                new com.afollestad.materialdialogs.f.a_2(this)
                        .a(R.string.congratulations)
                        .b("+20 " + getString(R.string.wildcards))
                        .d(R.drawable.cart_plus_48)
                        .i(R.string.ENTENDIDO)
                        .b(false)
                        .c(false)
                        .i();

        } else if (actionType.equals("trap")) {

                String testUid = FirebaseAuth.getInstance().a().a();
                int wildcard_count = 0;

                final g_2 database = g_2.a();

                String trap_name = getString(R.string.wild);

                if (trapType.equals("blood")) {
                    wildcard_count = Integer.valueOf(bloodCount);
                    trap_name = getString(R.string.blood);
                }
                if (trapType.equals("darkness")) {
                    wildcard_count = Integer.valueOf(darknessCount);
                    trap_name = getString(R.string.darkness);
                }
                if (trapType.equals("electricity")) {
                    wildcard_count = Integer.valueOf(electricityCount);
                    trap_name = getString(R.string.electricity);
                }
                if (trapType.equals("fire")) {
                    wildcard_count = Integer.valueOf(fireCount);
                    trap_name = getString(R.string.fire);
                }

                if (trapType.equals("ice")) {
                    wildcard_count = Integer.valueOf(iceCount);
                    trap_name = getString(R.string.ice);
                }

                if (trapType.equals("light")) {
                    wildcard_count = Integer.valueOf(lightCount);
                    trap_name = getString(R.string.light);
                }

                if (trapType.equals("magic")) {
                    wildcard_count = Integer.valueOf(magicCount);
                    trap_name = getString(R.string.magic);
                }

                if (trapType.equals("shadow")) {
                    wildcard_count = Integer.valueOf(shadowCount);
                    trap_name = getString(R.string.shadow);
                }

                if (trapType.equals("water")) {
                    wildcard_count = Integer.valueOf(waterCount);
                    trap_name = getString(R.string.water);
                }

                if (trapType.equals("wild")) {
                    wildcard_count = Integer.valueOf(wildCount);
                    trap_name = getString(R.string.wild);
                }

                com.google.firebase.a.e_2 dateRef = database.b().a("geoloot").a("inventory").a(testUid).a(trapType);
                wildcard_count = wildcard_count + 30;
                dateRef.a(Integer.valueOf(wildcard_count));

                clusterManager.c("geoloot_trap");

                new com.afollestad.materialdialogs.f.a_2(this)
                        .a(R.string.congratulations)
                        .b(trap_name + " +30")
                        .d(R.drawable.cart_plus_48)
                        .i(R.string.ENTENDIDO)
                        .b(false)
                        .c(false)
                        .i();

        }
    }

    void sendUserWarning(String user, String notificationReason) {

        g_2.a().b().a("geoloot").a("userwarnings").a(user).a().a((Object) notificationReason);

    }

    void sendUserAlert(String user, String notificationReason) {

        g_2.a().b().a("geoloot").a("useralerts").a(user).a().a((Object) notificationReason);

    }

    Double referenceLatitude;
    Double lastLatitude;
    Double latitude2;
    Double longitude2;

    String coordsKey;
    String globalSnackbarKey;
    String gamesPopupKey;

    private void saveMarker(final LatLng position, final String title, final String gamesPopupKey, final String ex, final String isbn, final String child) {

        Map<String, Object> saveMapData = new HashMap<>();
        saveMapData.put("timestamp", timestamp);

        Map<String, Double> location = new HashMap<String, Double>();

        // small random offset around the player's position
        double lat = Math.random() / 100.0;
        double lat2 = Math.random() / 100.0;

        double lng = Math.random() / 100.0;
        double lng2 = Math.random() / 100.0;

        if (lat2 > 0.0005) {
            lat = lat * -1;
        }

        if (lng2 > 0.0005) {
            lng = lng * -1;
        }

        final double latFinal = lat;
        final double lngFinal = lng;

        final String getMapID = getIntent().getExtras().getString("mapID");

        r user = FirebaseAuth.getInstance().a();
        final String uid = user.a();

        final g_2 database = g_2.a();
        final com.google.firebase.a.e_2 coordsRef = database.b().a("geoloot");

        com.google.firebase.a.m yourRef2 = coordsRef.a("coords").e().d(getMapID);
        yourRef2.b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                if (dataSnapshot.a()) {

                    for (com.google.firebase.a.b_2 user : dataSnapshot.f()) {

                        String statusRole2 = (String) user.b();

                        String[] separated = statusRole2.split(",");

                        String latitude = separated[separated.length - 2];

                        String longitude = separated[separated.length - 1];

                        latitude2 = Double.parseDouble(latitude);
                        longitude2 = Double.parseDouble(longitude);

                    }

                        com.google.firebase.a.m yourRef3 = coordsRef.a("reference").a(getMapID).e().d(uid);
                        yourRef3.b(new p() {
                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {

                                if (dataSnapshot.a()) {

                                    for (com.google.firebase.a.b_2 user : dataSnapshot.f()) {

                                        String statusRole2 = (String) user.b();

                                        String[] separated = statusRole2.split(",");

                                        String latitude = separated[separated.length - 2];

                                        String longitude = separated[separated.length - 1];

                                        referenceLatitude = Double.parseDouble(latitude);
                                        lastLatitude = Double.parseDouble(longitude);

                                    }

                                } else {

                                    if (!isNearby) {
                                        com.google.firebase.a.e_2 firstStepRef = database.b().a("geoloot").a("reference").a(getMapID).a(uid);
                                        firstStepRef.a((Object) (String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude())));
                                        referenceLatitude = lastLocation.getLatitude();
                                        lastLatitude = lastLocation.getLongitude();
                                    }

                                }

                                if (position == null) {

                                    double latint = lastLocation.getLatitude() + latFinal;

                                    double lngint = lastLocation.getLongitude() + lngFinal;

                                    if (!isNearby) {
                                        double latint2 = latint - referenceLatitude;

                                        double lngint2 = lngint - lastLatitude;

                                        latint = latint2 + latitude2;
                                        lngint = lngint2 + longitude2;

                                        coordsKey = String.valueOf(latint) + "," + String.valueOf(lngint);
                                    }

                                    location.put("latitude", latint);
                                    location.put("longitude", lngint);
                                    saveMapData.put("location", location);

                                    globalSnackbarKey = String.valueOf(Math.floor(latint) * 1e7 / 1e7);
                                    MapsPlayer.this.gamesPopupKey = String.valueOf(Math.floor(lngint) * 1e7 / 1e7);

                                    saveMapData.put("title", globalSnackbarKey + "," + MapsPlayer.this.gamesPopupKey);

                                } else {

                                    double latint = position.latitude;

                                    double lngint = position.longitude;

                                    if (!isNearby) {
                                        double latint2 = position.latitude - referenceLatitude;

                                        double lngint2 = position.longitude - lastLatitude;

                                        latint = latint2 + latitude2;
                                        lngint = lngint2 + longitude2;

                                        coordsKey = String.valueOf(latint) + "," + String.valueOf(lngint);
                                    }

                                    location.put("latitude", latint);
                                    location.put("longitude", lngint);
                                    saveMapData.put("location", location);

                                    globalSnackbarKey = String.valueOf(Math.floor(latint) * 1e7 / 1e7);
                                    MapsPlayer.this.gamesPopupKey = String.valueOf(Math.floor(lngint) * 1e7 / 1e7);

                                    saveMapData.put("title", globalSnackbarKey + "," + MapsPlayer.this.gamesPopupKey);

                                }

                                if (user != null) {

                                    saveMapData.put("editor", uid);

                                    final com.google.firebase.a.e_2 yourRef = database.b().a("geoloot").a("maps").a("markers").a(getMapID);

                                    final String hi = yourRef.a().d();

                                    //store title
                                    saveMapData.put("title", hi);

                                    displayName = hi;

                                    yourRef.a(hi).a(saveMapData);

                                    saveMarker(position, title, gamesPopupKey, ex, isbn, child, yourRef.d());

                                }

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

    @Override
    public void onDestroy() {
        if (clusterManager != null) {
            clusterManager.c();
        }

        Chartboost.onDestroy(this);

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapsPlayer");

        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    public void onStop() {

        super.onStop();
        Chartboost.onStop(this);
    }

}
