package cyrimex.geotest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.view.View;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.f.k;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;
import com.google.firebase.perf.metrics.AppStartTrace;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashSet;
import java.util.Random;

public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    // Keys for storing activity state in the Bundle.
    private final static String LOCATION_KEY = "location-key";

    CircleImageView avatar;
    com.b.a.a.a.c_2 clusterManager;
    String currentLatText;
    String currentLngText;
    Double minLatBound;
    Double minLngBound;
    Double maxLatBound;
    Double maxLngBound;
    String currentMode;
    int lootType;
    com.afollestad.materialdialogs.f activeDialog;
    private com.google.android.gms.maps.c_2 googleMap;
    private FirebaseAnalytics analytics;
    private com.google.android.gms.common.api.f apiClient;
    private Location lastLocation;
    private View positiveButton;
    private Thread pollingThread;
    String question;
    String lastMarkerId;
    String adsDisabled;
    int gameLevel;
    int itemCount;
    String lastSavedTimestamp;
    String savedMapId;
    public boolean menuOpened;
    public boolean banned;
    public boolean dialogShown;
    Double latitude;
    Double longitude;
    public String anonymousUid;
    public String displayName;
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
    public float markerRotation;
    /**
     * Handler used alongside the separate Handler made in checkNearbyTraps.
     */
    final Handler handler;
    String gameOption;
    private ActivityReceiver activityReceiver;
    String profession;
    boolean running;
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers;
    HashSet<com.google.android.gms.maps.model.d> visibleMarkers;
    HashSet<com.google.android.gms.maps.model.d> trapMarkers;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read with a default of -1 and the result is discarded.
            intent.getIntExtra("activites-key", -1);
        }
    }

    /**
     * The runnable reposts itself unconditionally, so once started the check runs about every
     * second for as long as the Handler's looper runs. lastLocation must be non-null before the
     * first run.
     */
    void checkNearbyTraps() {
        // Périodiquement, on vérifie si un loot se trouve à proximité
        final Handler checkLootHandler = new Handler();
        checkLootHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (final com.google.android.gms.maps.model.d marker : visibleMarkers) {

                    // Coordonnées du joueur
                    currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10000000) / 10000000);
                    currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10000000) / 10000000);
                    // Position d'un marqueur
                    double markerLat = marker.b().a;
                    double markerLng = marker.b().b;
                    double metersInDegreesLat = 0.00015;
                    double metersInDegreesLng = 0.00015;

                    // The window is the absolute player coordinate plus or minus 0.00015 degrees,
                    // for example latitude 48.8566 gives 48.85645 to 48.85675. Latitude 0.00015
                    // degrees is roughly 17 m.
                    minLatBound = Math.abs(Double.parseDouble(currentLatText)) - metersInDegreesLat;
                    minLngBound = Math.abs(Double.parseDouble(currentLngText)) - metersInDegreesLng;
                    maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + metersInDegreesLat;
                    maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + metersInDegreesLng;

                    // Both sides are compared as absolute values, matching how the bounds were
                    // built.
                    if (Math.abs(minLatBound) <= Math.abs(markerLat)
                            && Math.abs(markerLat) <= Math.abs(maxLatBound)
                            && Math.abs(minLngBound) <= Math.abs(markerLng)
                            && Math.abs(markerLng) <= Math.abs(maxLngBound)) {
                        // Si oui
                        // RECUPERATION
                        MarkerData lootData = (MarkerData) marker.i();
                        if (lootData != null) {
                            // setMovable(true) below marks the loot as taken, so later passes skip
                            // this marker.
                            if (!lootData.isMovable()) {

                            r currentUser = FirebaseAuth.getInstance().a();
                                if (currentUser != null) {
                                    String uid = currentUser.a();
                            banned = true;
                            Random randomFound = new Random();
                            int multiplier = 3;
                            // nextInt(25) is 0 to 24, so the base reward is 3 to 27. When
                            // adsDisabled is not "false" it grows by 35% truncated, for example 20
                            // becomes 27.
                            int random = randomFound.nextInt(25) + multiplier;
                            if (!adsDisabled.equals("false")) {
                                random += (int) (random * 0.35);
                            }
                                    gameLevel += random;
                            lootData.setMovable(true);
                            g_2 database = g_2.a();
                            database.b().a("geoloot").a("maps").a("materials").a(uid).a(lootData.getTitle()).b();
                                    database.b().a("geoloot").a("professions").a(uid).a("materials").a(Integer.valueOf(gameLevel));
                            Snackbar.a(getWindow().getDecorView().getRootView(), "+" + random + " " + getString(R.string.professionmaterials), 0).a();
                                }
                        } } } }

                // Reposted even when no marker matched, which keeps the loop alive.
                checkLootHandler.postDelayed(this, 1000);
            }

        }, 1000);
    }

    void loadActivatedTraps() {
        r currentUser = FirebaseAuth.getInstance().a();
        if (currentUser != null) {
            String uid = currentUser.a();

            // The launching Intent must carry a "mapID" extra; getExtras() and the map path both
            // depend on it.
            String mapId = getIntent().getExtras().getString("mapID");
            g_2.a();
            g_2.a().b().a("geoloot").a("maps")
                    .a("activated_traps").a(mapId).e().d(uid).a(new p() {
                @Override
                public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                    if (dataSnapshot.a()) {
                        // The ifs are not chained, but the strings differ, so each entry shows at
                        // most one trap; unlisted types are ignored.
                        for (com.google.firebase.a.b_2 postSnapshot : dataSnapshot.f()) {
                            String trapType = postSnapshot.b().toString();

                            if (trapType.equals("blood")) {
                                showTrap(R.raw.blood, R.string.blood, R.drawable.blood);
                            }
                            if (trapType.equals("darkness")) {
                                showTrap(R.raw.darkness, R.string.darkness, R.drawable.skull);
                            }
                            if (trapType.equals("electricity")) {
                                showTrap(R.raw.electricity, R.string.electricity, R.drawable.electricity);
                            }
                            if (trapType.equals("fire")) {
                                showTrap(R.raw.fire1, R.string.fire, R.drawable.fire);
                            }
                            if (trapType.equals("ice")) {
                                showTrap(R.raw.ice, R.string.ice, R.drawable.ice);
                            }
                            if (trapType.equals("light")) {
                                showTrap(R.raw.light, R.string.light, R.drawable.light);
                            }
                            if (trapType.equals("magic")) {
                                showTrap(R.raw.magic, R.string.magic, R.drawable.magic);
                            }
                            if (trapType.equals("shadow")) {
                                showTrap(R.raw.shadow, R.string.shadow, R.drawable.ghost);
                            }
                            if (trapType.equals("water")) {
                                showTrap(R.raw.water, R.string.water, R.drawable.water);
                            }
                            if (trapType.equals("wild")) {
                                showTrap(R.raw.wild, R.string.wild, R.drawable.wild);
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
    void showTrap(int icon, final int label, final int images) {
        // Every exception in here is swallowed, so a failure part way leaves whatever steps
        // already ran in place.
        try {
            // dialogShown is cleared before anything else, so once one trap is shown, later calls,
            // including the rest of a loadActivatedTraps loop, do nothing until it is set true
            // again.
            if (dialogShown) {
                dialogShown = false;

                // trapTimeOut is 200, cut by 30% to 140 whenever adsDisabled is anything but
                // "false". It is passed to the dialog builder below.
                int trapTimeOut = 200;
                boolean adsTest = adsDisabled.equals("false");
                if (!adsTest) {
                    trapTimeOut -= (int) (trapTimeOut * 0.3);
                }
            markerRotation = 0.0f;
            for (com.google.android.gms.maps.model.d marker : nearbyMarkers) {
                marker.b(false);
                if (marker.g()) {
                    marker.f();
                }
            }
                for (com.google.android.gms.maps.model.d marker : trapMarkers) {
                    marker.b(false);
                    if (marker.g()) {
                        marker.f();
                    }
                }
                for (com.google.android.gms.maps.model.d marker : visibleMarkers) {
                    marker.b(false);
                    if (marker.g()) {
                        marker.f();
                    }
                }
            // Runs only when neither fine nor coarse location permission is granted;
            // handleTrapResult repeats the same check with true.
            if (android.support.v4.app.a_2.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.a_2.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                googleMap.a(false);
            }
            googleMap.b().a(false);
            com.google.android.gms.maps.model.c_2 icons = com.google.android.gms.maps.model.c_2.a(this, icon);
                googleMap.a(icons);

            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                v.vibrate(400L);
                // Both the localized name and the plain key are compared, so the profession
                // matches whichever form was stored.
                if (profession.equals(getString(R.string.alchemy)) || profession.equals(getString(R.string.jewelcrafting)) || profession.equals("alchemy") || profession.equals("jewelcrafting")) {
                    com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(this)
                            .d(images)
                            .f()
                            .a(label)
                            .e(R.string.waitfortrap)
                            .c(false).b(false).d(false)
                            .c(getString(R.string.ACCELERATE) + " (" + itemCount + ")")
                            .a((dlg, which) -> onAccelerateClick(dlg, which))
                            .b(com.afollestad.materialdialogs.e.CENTER)
                            .a(false, trapTimeOut, true)
                            .a((DialogInterface.OnCancelListener) di -> onTrapCancel(di))
                            .a((DialogInterface.OnShowListener) di -> onTrapShown(di))
                            .i();
                    // The positive button is enabled only with at least one item to spend; with
                    // zero it stays disabled.
                    if (itemCount > 0) {
                        positiveButton = dialog.a(com.afollestad.materialdialogs.b_2.POSITIVE);
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton = dialog.a(com.afollestad.materialdialogs.b_2.POSITIVE);
                        positiveButton.setEnabled(false);
                    }
                } else {
                    new com.afollestad.materialdialogs.f.a_2(this)
                            .d(images)
                            .f()
                            .a(label)
                            .e(R.string.waitfortrap)
                            .c(false).b(false).d(false).b(com.afollestad.materialdialogs.e.CENTER)
                            .a(false, trapTimeOut, true)
                            .a((DialogInterface.OnCancelListener) di -> onTrapDismissed(di))
                            .a((DialogInterface.OnShowListener) di -> onTrapShowing(di))
                            .i();
                }

                revealAchievement(getString(R.string.achievement_activate_20_traps__geoloot), 1);
        revealAchievement(getString(R.string.achievement_activate_100_traps__geoloot), 1);
            }} catch (Exception e) {

        }}

    private void onAccelerateClick(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
        handleTrapResult(dialog, true);
    }

    /**
     * Effects are stopped only when a poller exists; with no thread started, cancelling does
     * nothing here.
     */
    private void onTrapCancel(DialogInterface dialog) {
        if (pollingThread != null) {
            pollingThread.interrupt();
            stopTrapEffects();
        }
    }

    private void onTrapShown(DialogInterface dialog) {
        com.afollestad.materialdialogs.f materialDialog = (com.afollestad.materialdialogs.f) dialog;
        startPollingThread(() -> pollTrapProgress(materialDialog));
    }

    /**
     * Runs on the thread made by startPollingThread, never the UI thread. The loop ends when
     * dialog.j() equals dialog.k(), when dialog.l() is true, or on interrupt, sleeping 50 ms and
     * calling dialog.a(1) on each pass.
     */
    private void pollTrapProgress(com.afollestad.materialdialogs.f dialog) {
        while (dialog.j() != dialog.k()
                && !Thread.currentThread().isInterrupted()) {
            if (dialog.l()) {
                stopTrapEffects();
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            dialog.a(1);
        }
        // Dialog and map changes must run on the main thread, so the result is posted there. It is
        // posted after every exit path, including a cancel.
        runOnUiThread(() -> finishTrapPolling(dialog));
    }

    private void finishTrapPolling(com.afollestad.materialdialogs.f dialog) {
        // Only a run that ended with j() equal to k() goes on to the trap result; cancelled or
        // interrupted runs stop here.
        if (dialog.j() == dialog.k()) {
            pollingThread = null;
            dialog.a(getString(R.string.trapfree));
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            handleTrapResult(dialog, false);
        }
    }

    private void onTrapDismissed(DialogInterface dialog) {
        if (pollingThread != null) {
            pollingThread.interrupt();
            stopTrapEffects();
        }
    }

    private void onTrapShowing(DialogInterface dialog) {
        com.afollestad.materialdialogs.f materialDialog = (com.afollestad.materialdialogs.f) dialog;
        startPollingThread(() -> pollTrapProgressAlt(materialDialog));
    }

    private void pollTrapProgressAlt(com.afollestad.materialdialogs.f dialog) {
        while (dialog.j() != dialog.k()
                && !Thread.currentThread().isInterrupted()) {
            if (dialog.l()) {
                stopTrapEffects();
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            dialog.a(1);
        }
        runOnUiThread(() -> finishTrapPollingAlt(dialog));
    }

    private void finishTrapPollingAlt(com.afollestad.materialdialogs.f dialog) {
        if (dialog.j() == dialog.k()) {
            pollingThread = null;
            dialog.a(getString(R.string.trapfree));
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            handleTrapResult(dialog, false);
        }
    }

    /**
     * Interrupting the previous thread first means only one poller is referenced at a time. The
     * old thread still posts its own finish call, which the check in finishTrapPolling filters.
     */
    private void startPollingThread(Runnable runnable) {
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        Thread thread = new Thread(runnable);
        pollingThread = thread;
        thread.start();
    }

    /**
     * accelerate true spends one item and calls dialog.a(150); false ends the trap. FirebaseAuth
     * must have a current user here, because a() is chained on it without a null check.
     */
    void handleTrapResult(com.afollestad.materialdialogs.f dialog, boolean accelerate) {
        if (accelerate) {
            // Utiliser un item pour accélérer la progression
            itemCount = itemCount - 1;
            String uid = FirebaseAuth.getInstance().a().a();
            g_2 item00 = g_2.a();
            item00.b()
                    .a("geoloot").a("professions").a(uid).a("items").a(Integer.valueOf(itemCount));

            dialog.a(150);
            positiveButton = dialog.a(com.afollestad.materialdialogs.b_2.POSITIVE);
            // After one accelerate the button is disabled, so each dialog spends at most one item.
            positiveButton.setEnabled(false);
        } else {
            // Fin du piège
            stopTrapEffects();

                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                markerRotation = 0.7f;
                String uid = FirebaseAuth.getInstance().a().a();
                googleMap.a(com.google.android.gms.maps.model.c_2.a(this, R.raw.def));
            if (android.support.v4.app.a_2.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.a_2.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                googleMap.a(true);
            }
            googleMap.b().a(true);
                // Remove the activated trap
            String mapId = getIntent().getExtras().getString("mapID");
            // Deleting the activated_traps entry for this uid keeps loadActivatedTraps from
            // showing the same trap again.
            g_2.a().b().a("geoloot").a("maps")
                    .a("activated_traps").a(mapId).a(uid).b();
            triggerRandomEvent("trap");
                for (com.google.android.gms.maps.model.d marker : nearbyMarkers) {
                    marker.b(true);
                }
                for (com.google.android.gms.maps.model.d marker : trapMarkers) {
                    MarkerData lootData = (MarkerData) marker.i();
                    if (lootData != null) {
                        // Trap markers are re-enabled only if their state equals this user's uid
                        // and they are not pickable; the others keep the value set in showTrap.
                        if (lootData.getState().equals(uid) && !lootData.isPickable()) {
                            marker.b(true);
                        }
                    }
                }
                for (com.google.android.gms.maps.model.d marker : visibleMarkers) {
                    marker.b(true);
                } }
        }

    private void triggerRandomEvent(String type) {
        String uid = FirebaseAuth.getInstance().a().a();
        double random = Math.random();
        // Math.random is in [0, 1), so a trap reward comes about 20% of the time and a wildcard
        // for "question" about 25%.
        if (type.equals("trap") && random > 0.8) {
            showTrapReward();
        }
        if (type.equals("question")) {
            if (random > 0.75) {
                Snackbar.a(getWindow().getDecorView().getRootView(), getString(R.string.foundwildcard), 0).a();
                // wildcardCount must hold a decimal integer; Integer.valueOf throws otherwise. The
                // new count is the stored value plus one.
                int wildCard = Integer.valueOf(wildcardCount);
                g_2 item00;
                item00 = g_2.a();
                item00.b()
                        .a("geoloot").a("inventory").a(uid).a("wildcard")
                        .a(Integer.valueOf(wildCard + 1));
            }
        }
    }

    private void addInventoryItem(String inventoryItem, String otherItems, int quantity) {
        getIntent().getExtras().getString("mapID");
        g_2 item00 = g_2.a();
        // Only the counter that matches otherItems is read, so the sum is that item's current
        // count plus quantity, for example bloodCount "4" and quantity 2 writes 6. An unlisted
        // otherItems writes quantity alone.
        int magic = 0, water = 0, darkness = 0, blood = 0, fire = 0, electricity = 0, light = 0, shadow = 0, wild = 0, ice = 0;
        if (otherItems.equals("blood")) {
            blood = Integer.valueOf(bloodCount);
        }
        if (otherItems.equals("darkness")) {
            darkness = Integer.valueOf(darknessCount);
        }
        if (otherItems.equals("electricity")) {
            electricity = Integer.valueOf(electricityCount);
        }
        if (otherItems.equals("fire")) {
            fire = Integer.valueOf(fireCount);
        }
        if (otherItems.equals("ice")) {
            ice = Integer.valueOf(iceCount);
        }
        if (otherItems.equals("light")) {
            light = Integer.valueOf(lightCount);
        }
        if (otherItems.equals("magic")) {
            magic = Integer.valueOf(magicCount);
        }
        if (otherItems.equals("shadow")) {
            shadow = Integer.valueOf(shadowCount);
        }
        if (otherItems.equals("water")) {
            water = Integer.valueOf(waterCount);
        }
        if (otherItems.equals("wild")) {
            wild = Integer.valueOf(wildCount);
        }
        // Only the count of the matching item is non-zero
        item00.b()
                .a("geoloot").a("inventory").a(inventoryItem)
                .a(otherItems).a(Integer.valueOf(magic + water + darkness + blood + fire + electricity + light + shadow + wild + ice + quantity));
    }
    private void shareMaps() {
        String uid = FirebaseAuth.getInstance().a().a();
        String deepLink = getIntent().getExtras().getString("mapID");
        Bundle params = new Bundle();
        params.putString("item_id", "share_geoloot_playing");
        params.putString("item_name", "share_geoloot_playing");
        params.putString("content_type", "share_geoloot_playing");
        analytics.a("select_content", params);

        // The deep link joins the map id and the sharer's uid with "_refer_".
        k<com.google.firebase.dynamiclinks.c_2> share = com.google.firebase.dynamiclinks.b_2.a().b()
                .a(Uri.parse("https://play-links.example/play843189489229/" + deepLink + "_refer_" + uid))
                .a("https://links.example")
                .a(new com.google.firebase.dynamiclinks.a_2.a_3.a_4("cyrimex.geotest")
                        .a(Uri.parse("market://details?id=cyrimex.geotest")).a())
                .a(new com.google.firebase.dynamiclinks.a_2.c_2.a_3("cyrimex.geotest")
                        .a(Uri.parse("https://play.google.com/store/apps/details?id=cyrimex.geotest")).a())
                .a(new com.google.firebase.dynamiclinks.a_2.d.a_3()
                        .a("Geoloot")
                        .b(getString(R.string.linkdesc))
                        .a(Uri.parse("https://lh3.googleusercontent.com/XE18vjtL4xMB5wPiggs7HOjAZQeX4sh335h7L1puBsGLEYw2dpP3k2nqpyIevZadATI=s180"))
                        .a()).a();
        share.a(this, new com.google.android.gms.f.e<com.google.firebase.dynamiclinks.c_2>() {
            @Override
            public void onComplete(k<com.google.firebase.dynamiclinks.c_2> task) {
                // The share sheet opens only when link creation succeeds; nothing is shown on
                // failure.
                if (task.b()) {
                    Uri shortUrl = task.d().a();
                    task.d().b();
                    Intent shareIntent = new Intent();
                    String message = getString(R.string.linkmsg) + " " + shortUrl;
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.linktitle)));
                }
            }
        });
        // The sharing score is submitted straight away, before the link task completes and whether
        // or not it succeeds.
        submitScore(getString(R.string.event_maps_sharings__geoloot), 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (apiClient.j()) {
            stopLocationUpdates();
            onSignInSuccess();
        }

        // Unregister the broadcast receiver that was registered during onResume().
        android.support.v4.a.d.a(this).a(activityReceiver);
        // Chartboost is paused and resumed alongside this activity's own lifecycle.
        Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        // Recorded before super.onResume so the start trace gets the time before the activity
        // resumes.
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapsPlayer");
        super.onResume();
        // Within {@code onPause()}, we remove location updates. Here, we resume receiving
        // location updates.
        if (apiClient.j()) {
            startLocationUpdates();
            onSignInFailure();
        }
        // Register the broadcast receiver for activity updates.
        IntentFilter filter = new IntentFilter("broadcast-action");
        android.support.v4.a.d.a(this).a(activityReceiver,
                filter);
        Chartboost.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // lastLocation may be null and is saved as is.
        savedInstanceState.putParcelable(LOCATION_KEY, lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }
}
