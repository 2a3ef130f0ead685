package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({"deprecation", "MissingPermission", "ConstantConditions", "unchecked"})
public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    //Declare classes
    CircleImageView avatar;
    com.b.a.a.a.c_2 clusterManager;
    com.afollestad.materialdialogs.f connectionDialog;
    private FABToolbarLayout fabToolbar;

    //AdMob
    private com.google.android.gms.ads.h adMobInterstitial;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    com.afollestad.materialdialogs.f loadingDialog2;
    private com.google.android.gms.ads.reward.b_2 rewardListener;

    //Tracking strings
    String needRefresh;
    String userRole;
    String adsDisabled;
    int gameLevel;
    String currentMode, lastMarkerId;
    public boolean dialogShown, materialsCollected, isLoggedIn2;

    Double latitude, longitude;
    String city;
    public String anonymousUid, username, wildcardCount;

    boolean isReady;
    boolean isPaused;

    final Handler handler = new Handler();

    String actionType;
    String profession;

    //Booleans
    boolean isRefreshing;
    boolean interstitialShown;
    boolean banChecked;
    boolean historyRecorded;

    @Override
    public boolean c(com.google.android.gms.maps.model.d marker) {
        fabToolbar.b();
        return false;
    }

    // The marker tag must be a MarkerTag or the cast fails. The tag is changed and then set on the
    // marker again.
    private void styleIncorrectMarker(com.google.android.gms.maps.model.d marker) {
        marker.a(com.google.android.gms.maps.model.b_2.a(0.0F));
        marker.b(getString(R.string.infowindowincorrect));
        MarkerTag customMarker = (MarkerTag) marker.i();
        customMarker.setMode("r");
        marker.a(customMarker);
    }
    private void startAttack(String titleAsId) {
        setPendingReward("wildcard",titleAsId);
    }
    private void showWildcardAd() {
        actionType = "wildcard";
        clusterManager.a(this,"geoloot_wildcards");
    }
    // wildcardCount must parse as an integer. The count written back is one less than it, so "3"
    // stores 2 under geoloot/inventory/uid/wildcard.
    private void useWildcard(String titleAsId) {
        applyWildcard(titleAsId);
        int wildcards = Integer.valueOf(wildcardCount);
        r currentUser = FirebaseAuth.getInstance().a();
        String uid = currentUser.a();

        g_2.a().b().a("geoloot").a("inventory").a(uid).a("wildcard").a(Integer.valueOf(wildcards - 1));
    }

    // The mode and marker id are stored before any ad is shown, because handleReward reads them
    // once the reward comes back.
    private void setPendingReward(String type, String id) {
        currentMode = type;
        lastMarkerId = id;
        showRewardedVideo();
        showInterstitial();
    }

    // Each step has its own empty catch, so a failure in the first ad path or in the loading
    // dialog still lets the video fallback run.
    private void showRewardedVideo() {
        try {
            if(rewardListener.a()) {
                rewardListener.b();
            }
        } catch (Exception e) {

        }

        try {
            loadingDialog2.show();
        } catch (Exception e) {

        }

        // A video is shown only when it is loaded and not invalidated. Otherwise the Chartboost
        // video is shown and a new load is requested for the next attempt.
        if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        } else {
            Chartboost.showRewardedVideo("Default");
            rewardedVideoAd.loadAd();
        }
    }

    private void awardProfessionMaterials() {
        // An empty profession gives no materials and only shows the prompt to get one.
        if (!profession.equals("")) {
            Random random = new Random();
            // cantidad is between 3 and 37. The value written is gameLevel plus cantidad, so a
            // level of 10 and a roll of 5 store 15. gameLevel itself keeps its value here.
            int cantidad = random.nextInt(35) + 3;
            int finalCount = gameLevel + cantidad;
            r currentUser = FirebaseAuth.getInstance().a();
            String anonymousUid = currentUser.a();
            g_2.a().b().a("geoloot").a("professions").a(anonymousUid).a("materials").a(Integer.valueOf(finalCount));
            Snackbar.a(this.getWindow().getDecorView().getRootView(), getString(R.string.found2) + " "+ cantidad + " "+ getString(R.string.materialprof) + " "+ getString(R.string.hide), 0).a();

            final Handler handler = new Handler();
            // Runs 1500 ms after the snackbar. The tutorial appears only while the preference flag
            // is false or absent.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
                    boolean dialogShown = prefs.getBoolean("tutorial_professionmaterials2", false);
                    if (dialogShown == false) {
                        showProfessionMaterials2Tutorial();
                    }
                    handler.removeCallbacks(this);
                }
            }, 1500);
        } else {
            Snackbar.a(this.getWindow().getDecorView().getRootView(), getString(R.string.getaprofession), Snackbar.LENGTH_LONG).a();
        }
    }

    // Ads run only when the role is not exactly "admin" and adsDisabled is exactly the string
    // "false". Any other value, including "true", suppresses them.
    private void showInterstitial() {
        if (!userRole.equals("admin") && adsDisabled.equals("false")) {
                if(adMobInterstitial.a()) {
                    adMobInterstitial.b();
                }
                // A loaded, valid interstitial is shown directly. Otherwise Chartboost is used and
                // a new load is requested.
                if(interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    Chartboost.showInterstitial("Default");
                    interstitialAd.loadAd();
                }
        }
    }
    // Refresh ranking

    public void refreshTopRank() {
        // Both flags are reset on every refresh. isPaused then acts as a one-shot guard inside the
        // listener below.
        isPaused = false;
        isReady = false;
        r currentUser = FirebaseAuth.getInstance().a();
        String uid = currentUser.a();
        String titleID = getIntent().getExtras().getString("mapID");

        // Stored rank numbers are negative, and the loop turns the first value into one step more
        // negative. A stored -4 gives actualRank 4 and newRank -5.
        g_2.a().b().a("geoloot").a("top").a(titleID).e().d(uid).a(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 rankSnapshot : dataSnapshot.f()) {
                        // isPaused was reset to false before the query, so only the first child of
                        // the snapshot is rewritten; every later child is skipped.
                        if (isPaused == false) {
                            String n = ((Map) rankSnapshot.b()).get("number").toString();
                            int actualRank = Integer.parseInt(n);
                            actualRank = actualRank * -1;
                            int newRank = (actualRank + 1) * -1;
                            g_2.a().b().a("geoloot").a("top").a(titleID).a(uid).a("number").a(Integer.valueOf(newRank));
                            isPaused = true;
                        }
                    }
                }
            }
            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });

    }

    // Each mode is checked on its own, so only the branch that matches currentMode acts. An
    // unknown mode does nothing.
    void handleReward() {
        if (currentMode.equals("incorrect")) {
            updateMarkerMode(lastMarkerId, "o");
            Snackbar.a(this.getWindow().getDecorView().getRootView(), getString(R.string.anotheroportunity), Snackbar.LENGTH_LONG).a();
        }

        if (currentMode.equals("wildcard")) {
            updateMarkerMode(lastMarkerId, "o");
            Snackbar.a(this.getWindow().getDecorView().getRootView(), getString(R.string.wildcardactivated), Snackbar.LENGTH_LONG).a();
        }

        if (currentMode.equals("chest")) {
            openTreasureChest();
        }

        // The tutorial check runs before the lookup, so it can appear even when no material entry
        // matches lastMarkerId.
        if (currentMode.equals("profession")) {
            SharedPreferences prefs = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
            boolean dialogShown = prefs.getBoolean("tutorial_professionmaterials2", false);
            if (!dialogShown) {
                showProfessionMaterials2Tutorial();
            }
            r currentUser = FirebaseAuth.getInstance().a();
            String uid = currentUser.a();
            final g_2 database = g_2.a();

            database.b().a("geoloot").a("maps").a("materials").a(uid).e("title").d(lastMarkerId).a(1).b(new p() {
                @Override
                public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                    if (dataSnapshot.a()) {
                        for (com.google.firebase.a.b_2 queueSnapshot : dataSnapshot.f()) {
                            Map<String, Object> modelMarker = (Map<String, Object>) queueSnapshot.b();
                            String timestamp = ((String) modelMarker.get("timestamp"));
                            String title = (String) modelMarker.get("title");
                            Map<String, Object> posicion = (HashMap) modelMarker.get("location");
                            double latitude = (double) posicion.get("latitude");
                            double longitude = (double) posicion.get("longitude");
                            LatLng markerLatLng = new LatLng(latitude, longitude);
                            r currentUser = FirebaseAuth.getInstance().a();
                            if (currentUser != null) {
                                String uid = currentUser.a();
                                materialsCollected = true;
                                Random random = new Random();
                                // cantidad is between 3 and 67 and is added to gameLevel, so a
                                // level of 100 and a roll of 20 store 120.
                                int cantidad = random.nextInt(65) + 3;
                                gameLevel = gameLevel + cantidad;

                                //Adicionar
                                database.b().a("geoloot").a("maps").a("materials").a(uid).a(queueSnapshot.e()).b();
                                // The matched material entry under geoloot/maps/materials/uid is
                                // written first, and then the new total under
                                // geoloot/professions/uid/materials.
                                database.b().a("geoloot").a("professions").a(uid).a("materials").a(Integer.valueOf(gameLevel));
                                Snackbar.a(MapsPlayer.this.getWindow().getDecorView().getRootView(), "+" + cantidad + " " + getString(R.string.materialprof), 0).a();
                                // These values are the alchemy defaults. They stay in use when
                                // profession is null or matches none of the names below.
                                BitmapDrawable bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                int materialName = R.string.vial;
                                Drawable tradeIcon = getResources().getDrawable(R.drawable.alchemy_icon);

                                if (profession != null) {
                                    // Each profession matches either its localized string or its
                                    // English key, so both stored forms pick the same icon and
                                    // material name.
                                    if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                        materialName = R.string.vial;
                                        tradeIcon = getResources().getDrawable(R.drawable.alchemy_icon);
                                    }
                                    else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini);
                                        materialName = R.string.enchant;
                                        tradeIcon = getResources().getDrawable(R.drawable.enchanting_icon);
                                    }
                                    else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini);
                                        materialName = R.string.iron;
                                        tradeIcon = getResources().getDrawable(R.drawable.blacksmithing_icon);
                                    }
                                    else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini);
                                        materialName = R.string.ink;
                                        tradeIcon = getResources().getDrawable(R.drawable.inscription_icon);
                                    }
                                    else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini);
                                        materialName = R.string.ore;
                                        tradeIcon = getResources().getDrawable(R.drawable.mining_icon);
                                    }
                                    else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini);
                                        materialName = R.string.jewel;
                                        tradeIcon = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                                    }
                                    else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini);
                                        materialName = R.string.herb;
                                        tradeIcon = getResources().getDrawable(R.drawable.herbalism_icon);
                                    }
                                    else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                                        bitmapdrawImage2  = (BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini);
                                        materialName = R.string.tail;
                                        tradeIcon = getResources().getDrawable(R.drawable.tailoring_icon);
                                    }
                                }
                                new com.afollestad.materialdialogs.f.a_2(MapsPlayer.this)
                                        .a(materialName)
                                        .b(getString(R.string.youhavegot) + " " + cantidad + " " + getString(R.string.materialprof))
                                        .a(tradeIcon)
                                        .i(R.string.OK)
                                        .f()
                                        .i();
                            }
                        }
                    }
                }
                @Override
                public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                }

            });
        }
    }
    // Reward callback: all granting logic goes through handleReward.
    @Override
    public void a(com.google.android.gms.ads.reward.a_2 reward) {
        handleReward();
    }

    void enableWifi() {

        WifiManager wifiManager= (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // The result of isWifiEnabled on the next line is discarded.
        wifiManager.setWifiEnabled(true);
        wifiManager.isWifiEnabled();
    }

    public boolean isNetworkConnected(Context cntx) {
        // A null active network counts as not connected.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    // The dialog is built every time this runs. It is dismissed right away if a connection already
    // exists.
    void checkConnection() {
        connectionDialog = new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.noconex)
                .e(R.string.connectyou)
                .c(false)
                .b(false)
                .d(R.drawable.disconnect)
                .f()
                .i(R.string.CONNECTWIFI)
                .d(false)
                .a((dialog, action) -> onWifiDialogAction(dialog, action))
                .i();

        if (isNetworkConnected(this)) {
            try {
                connectionDialog.dismiss();
            } catch (Exception m) {

            }
        }
        // Re-checks the connection every second and shows or hides the dialog
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isNetworkConnected(MapsPlayer.this)) {
                        // The repost comes before the dialog call, so an exception from show or
                        // dismiss, which the catch swallows, does not stop the polling.
                        handler.postDelayed(this, 1000);
                        if (!connectionDialog.isShowing()) {
                            connectionDialog.show();
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                        if (connectionDialog.isShowing()) {
                            connectionDialog.dismiss();
                        }
                    }
                } catch (Exception m) {

                }
            }
        }, 1000);
    }

    // Any dialog action turns Wi-Fi on. The dialog and action arguments are not read.
    private void onWifiDialogAction(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
        enableWifi();
    }

    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }
}
