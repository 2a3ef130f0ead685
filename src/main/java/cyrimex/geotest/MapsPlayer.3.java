package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.games.Games;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plays one map, identified by the "mapID" intent extra, which checkMapProximity and
 * recordMapHistory both read without a null check.
 */
public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        GoogleMap.b_2, GoogleMap.c_3, GoogleMap.e,
        GoogleMap.f, GoogleMap.g, com.google.android.gms.maps.e {
    com.b.a.a.a.c_2 billingProcessor;
    String sessionKey;
    String lastSavedTimestamp;
    private GoogleMap googleMap;
    private FABToolbarLayout fabToolbar;
    private AdView bannerAd;
    private Location lastLocation;
    LatLng lastLatLng;
    String mapId;
    String userRole;
    int gameLevel;
    String trapType;
    public boolean banned;
    public boolean cameraCentered;
    public boolean dialogShown;
    Double latitude;
    Double longitude;
    String city;
    public String anonymousUid;
    public String question;
    public String incorrectAnswer1;
    public String incorrectAnswer2;
    public String incorrectAnswer3;
    public String wildCount;
    public String lightCount;
    public String darknessCount;
    public String waterCount;
    public String electricityCount;
    public String fireCount;
    public String magicCount;
    public String iceCount;
    public String shadowCount;
    public String bloodCount;
    public String wildcardCount;
    String lastMarkerId;
    public float markerRotation;
    public int mode;
    public boolean isLoggedIn2;
    public boolean isLoggedIn;
    boolean isPaused;
    boolean isReady;
    boolean interstitialShown;
    final Handler handlerMain;
    final Handler handlerWorker;
    final Handler handlerUi;
    final Handler dialogHandler;
    String referrerId;
    String mapId2;
    String gamesPopupKey;
    boolean isNearby;
    boolean historyRecorded;
    boolean rewardShown;
    boolean referralRewarded;
    HashSet<com.google.android.gms.maps.model.d> markers;
    GoogleSignInAccount googleAccount;
    boolean orangeTutorialShown;
    boolean materialsTutorialShown;
    boolean materials2TutorialShown;
    int levelCount;
    /**
     * Proximity threshold in kilometres, compared against the haversine result in
     * checkMapProximity.
     */
    private double nearDistance;


    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is what arrives when the intent carries no "activites-key" extra. The key must
            // match the sender's spelling exactly.
            int mostPropableActivity = intent.getIntExtra("activites-key", -1);
        }
    }

    private void expandFab(View v) {
        fabToolbar.a();
    }

    private void dismissFabAndLoadRanking(View v) {
        fabToolbar.b();
        loadRanking(true);
    }

    private void dismissFabAndShareMaps(View v) {
        fabToolbar.b();
        shareMaps();
    }

    private void dismissFabAndOpenEditor(View v) {
        fabToolbar.b();
        openOwnMapEditor();
    }

    private void dismissFabAndLoadLevel(String url, View v) {
        fabToolbar.b();
        loadLevel(url);
    }

    private void dismissFabAndStartTutorial(View v) {
        fabToolbar.b();
        showTutorialSequence();
    }

    private void onShowVerifyEmail(MaterialDialog dialog, DialogAction which) {
        showVerifyEmailDialog();
    }

    private void onSignOutConfirm(MaterialDialog dialog, DialogAction which) {
        signOut();
    }

    private void onExitConfirm(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    private void onShowWelcomeAgain(MaterialDialog dialog, DialogAction which) {
        showWelcomeDialog();
    }

    private void onAcceptTos(MaterialDialog dialog, DialogAction which) {
        markTosAccepted();
    }

    private void stampAndShowInventory(String channel, View v) {
        // Zero-padded, 24-hour fields in UTC make these strings sort in time order and keep them
        // independent of the device's time zone. A new formatter is built per call, so no
        // formatter state is shared.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastSavedTimestamp = df.format(new Date()).toString();

        fabToolbar.b();
        // No position is passed, so showInventory receives null here.
        showInventory(channel, (LatLng) null);
    }

    private void dismissFabAndShowProfessionDialog(View v) {
        fabToolbar.b();
        showProfessionDialog(false);
    }

    /**
     * On a load error a single reload is scheduled 60000 ms (60 s) later. If that reload fails
     * too, onError runs again and schedules the next one, so retries repeat once a minute until a
     * load succeeds.
     */
    private void setupBannerAd() {
        bannerAd = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Add the banner ad to the main layout
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
        // banner_container must be a LinearLayout in the layout, or this cast throws.
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // userRole must be set before an ad error can arrive. A null role throws here.
                if (userRole.equals("admin")) {
                    Toast.makeText(MapsPlayer.this, "Banner Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    public void run() {
                        bannerAd.loadAd();
                        handler.removeCallbacks(this);
                    }
                };
                handler.postDelayed(runnable, 60000);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }

    /**
     * The positive action retries through signInSilently. Cancelling does nothing further.
     */
    void showSignInRequired() {
        new MaterialDialog.Builder(this)
                .e(R.string.mustplaygames)
                .i(R.string.ACCESS)
                .m(R.string.CANCEL)
                .a(this::onSignInRetry)
                .i();
    }

    private void onSignInRetry(MaterialDialog dialog, DialogAction which) {
        signInSilently();
    }

    /**
     * Every failure path ends in the same prompt: no usable account, a failed task, or a thrown
     * exception.
     */
    private void showAchievements() {
        try {
            if (isGoogleSignedIn()) {
                Games.a(this, GoogleSignIn.a(this)).a().a(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        launchAchievementsIntent(intent);
                    }

                    public void launchAchievementsIntent(Intent intent) {
                        // Request code 9003, so the result reaches onActivityResult under that
                        // code.
                        startActivityForResult(intent, 9003);
                    }
                }).a(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showSignInRequired();
                    }
                });
            } else {
                showSignInRequired();
            }
        } catch (Exception e) {
            showSignInRequired();
        }
    }

    /**
     * Returns false whenever the first lookup yields null, so the nested check never receives a
     * null account.
     */
    private boolean isGoogleSignedIn() {
        if (GoogleSignIn.a(this) != null) {
            if (GoogleSignIn.a(GoogleSignIn.a(this), Games.c)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * No-op without a usable account. Exceptions are dropped so that achievement calls never
     * interrupt play.
     */
    void incrementAchievement(String id, int steps) {
        try {
            if (isGoogleSignedIn()) {
                Games.c(this, GoogleSignIn.a(this)).a(id, steps);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The popup is shown before the sign-in check, so it appears even when nothing is sent. Only
     * the profession achievement takes the one-argument call, and steps is ignored for it.
     */
    void unlockAchievement(String id, int steps) {
        showGamesPopup();
        try {
            if (isGoogleSignedIn()) {
                if (id.equals(getString(R.string.achievement_choose_a_profession__geoloot))) {
                    Games.a(this, GoogleSignIn.a(this)).a(id);
                } else {
                    Games.a(this, GoogleSignIn.a(this)).a(id, steps);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same guard as incrementAchievement. Failures are swallowed and the score is simply not sent.
     */
    public void submitScore(String leaderboardId, int score) {
        try {
            if (isGoogleSignedIn()) {
                Games.b(this, GoogleSignIn.a(this)).a(leaderboardId, score);
            }
        } catch (Exception e){}
    }

    private void signInSilently() {
        try {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(
                            GoogleSignInOptions.f).a(Games.c).b().d();
            final GoogleSignInClient signInClient = GoogleSignIn.a(this, signInOptions);
            // A successful task stores the account. Otherwise the client's intent is started with
            // request code 11, and the outcome returns to onActivityResult under that code.
            signInClient.b().a(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.b()) {
                        GoogleSignInAccount signedInAccount = task.d();
                        storeSignedInAccount(signedInAccount);
                    } else {
                        Intent intent = signInClient.a();
                        startActivityForResult(intent, 11);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void storeSignedInAccount(GoogleSignInAccount signedAccount) {
        try {
            googleAccount = signedAccount;
        } catch (Exception e){}
    }

    /**
     * The camera move runs first and its failure is ignored, so the tutorial still starts without
     * a map or location. Each step's listener builds the next step: answer, professions, traps,
     * more. "tutorial_mapplay2a" is stored only from the last listener, so an interrupted sequence
     * leaves the flag unset.
     */
    private void showTutorialSequence() {
        try {
            googleMap.a(CameraUpdateFactory.a(lastLatLng));
            googleMap.a(CameraUpdateFactory.a(14.0F));
        } catch (Exception e) {

        }
        try {
           ViewTarget target = new ViewTarget(R.id.map_creator_fragment, this);
           ShowcaseView firstShowcase = new ShowcaseView.Builder(this).b().a(target)
                    .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_answer)
                    .a(new SimpleShowcaseEventListener() {
                        @Override
                        public void b(ShowcaseView showcase) {
                           ViewTarget target = new ViewTarget(R.id.addpoint_00010, MapsPlayer.this);
                           ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).b().a(target)
                                    .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_professions)
                                    .a(new SimpleShowcaseEventListener() {
                                        @Override
                                        public void b(ShowcaseView showcase) {
                                            ViewTarget target = new ViewTarget(R.id.addpoint_0009, MapsPlayer.this);
                                            ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).b().a(target)
                                                    .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_traps)
                                                    .a(new SimpleShowcaseEventListener() {
                                                        @Override
                                                        public void b(ShowcaseView showcase) {
                                                            ViewTarget target = new ViewTarget(R.id.fabtoolbar_fab, MapsPlayer.this);
                                                            ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).b().a(target)
                                                                    .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_more)
                                                                    .a(new SimpleShowcaseEventListener() {
                                                                        @Override
                                                                        public void b(ShowcaseView showcase) {
                                                                            markTutorialMapPlay2a();
                                                                        }
                                                                    }).a();
                                                            secondShowcase.c();
                                                        }
                                                    }).a();
                                            secondShowcase.c();
                                        }
                                    }).a();
                            secondShowcase.c();
                        }
                    }).a();
                firstShowcase.c();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The in-memory flag is set before the showcase is built. It shows at most once per activity
     * instance, even if building throws. The persistent flag is written only from the listener.
     */
    private void showOrangeTutorial() {
        try {
            if (!orangeTutorialShown) {
                orangeTutorialShown = true;
                ViewTarget target = new ViewTarget(R.id.map_creator_fragment, this);
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).b().a(target)
                        .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_orange)
                        .a(new SimpleShowcaseEventListener() {
                            @Override
                            public void b(ShowcaseView showcase) {
                                    markTutorialMapPlay2b();
                                }
                        }).a();
                firstShowcase.c();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same once-per-instance rule as showOrangeTutorial. Build failures are logged instead of
     * dropped.
     */
    private void showProfessionMaterialsTutorial() {
        try {
            if (!materialsTutorialShown) {
                materialsTutorialShown = true;
                ViewTarget target = new ViewTarget(R.id.map_creator_fragment, this);
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).b().a(target)
                        .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_professionmaterials)
                        .a(new SimpleShowcaseEventListener() {
                        @Override
                        public void b(ShowcaseView showcase) {
                            markTutorialProfessionMaterials();
                            }
                        }).a();
                firstShowcase.c();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same once-per-instance rule, targeting addpoint_00010 rather than the map fragment.
     */
    private void showProfessionMaterials2Tutorial() {
        try {
            if (!materials2TutorialShown) {
                materials2TutorialShown = true;
                ViewTarget target = new ViewTarget(R.id.addpoint_00010, this);
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).b().a(target)
                        .b(R.style.CustomShowcaseTheme2).a(R.string.tutorial_professionmaterials2)
                        .a(new SimpleShowcaseEventListener() {
                            @Override
                            public void b(ShowcaseView showcase) {
                                markTutorialShown();
                           }
                        }).a();
                firstShowcase.c();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The flag is reset on every call and set on the first matching child. One call grants the
     * referrer at most one reward, even when the query yields several children.
     */
    private void syncInventoryAndReferralReward() {
        referralRewarded = false;
        try {
            FirebaseDatabase.a().b().a("geoloot").a("inventory").e().d(referrerId).b(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.a()) {
                        for (DataSnapshot child : dataSnapshot.f()) {
                            Map<String, Object> inventory = (Map<String, Object>) child.b();// grabbing data from firebase
                            String blood = String.valueOf(inventory.get("blood"));
                            String darkness = String.valueOf(inventory.get("darkness"));
                            String electricity = String.valueOf(inventory.get("electricity"));
                            String fire = String.valueOf(inventory.get("fire"));
                            String ice = String.valueOf(inventory.get("ice"));
                            String light = String.valueOf(inventory.get("light"));
                            String magic = String.valueOf(inventory.get("magic"));
                            String shadow = String.valueOf(inventory.get("shadow"));
                            String water = String.valueOf(inventory.get("water"));
                            String wild = String.valueOf(inventory.get("wild"));
                            String wildcard = String.valueOf(inventory.get("wildcard"));
                            if (!referralRewarded) {
                                referralRewarded = true;
                                FirebaseUser user;
                                user = FirebaseAuth.getInstance().a();
                                user.a();
                                FirebaseDatabase firebaseDatabase;
                                firebaseDatabase = FirebaseDatabase.a();
                                // Tell the referrer that this user levelled up
                                firebaseDatabase.b().a("geoloot").a("useralerts").a(referrerId).a()
                                        .a((Object) (getString(R.string.yourrefer) + " " + user.g() + " " + getString(R.string.levelup) + " " + String.valueOf(levelCount) + " " + getString(R.string.ReferralReward_1)));
                                // A missing "wildcard" field becomes the string "null" through
                                // String.valueOf, and Integer.valueOf rejects it with
                                // NumberFormatException. Example: a stored 3 becomes 13.
                                int wildcardValue = Integer.valueOf(wildcard);
                                firebaseDatabase.b().a("geoloot").a("inventory").a(referrerId).a("wildcard").a(Integer.valueOf(wildcardValue + 10));
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
            // This catch covers only building the query and registering the listener. Exceptions
            // thrown later inside onDataChange do not reach it.
            Crashlytics.logException(e);
        }
    }

    /**
     * Steps run in order and any exception ends the method silently. Writes made before the
     * failing step stay done. A null or non-numeric wildcardCount therefore still leaves the first
     * level write and the dialog in place but skips the wildcard bonus.
     */
    private void notifyLevelUp() {
        try {
            String id;
            FirebaseUser user = FirebaseAuth.getInstance().a();
            id = user.a();
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.a();
            firebaseDatabase.b().a("geoloot").a("level").a(id).a("level").a(Integer.valueOf(levelCount));
            new MaterialDialog.Builder(this)
                    .a(R.string.congratulations)
                    .b(getString(R.string.yourlevelup) + " " + String.valueOf(levelCount) + " " + getString(R.string.gotwildcards))
                    .c(false)
                    .b(false)
                    .d(R.drawable.trophy_outline)
                    .i(R.string.ENTENDIDO)
                    .a(this::onLevelUpAcknowledged)
                    .f()
                    .i();
            // The bonus is added to the locally held count, not to a fresh read. Example:
            // wildcardCount "7" stores 12.
            int newWildcardLevel = Integer.valueOf(wildcardCount) + 5;
            FirebaseDatabase.a().b().a("geoloot").a("inventory").a(id).a("wildcard").a(Integer.valueOf(newWildcardLevel));
            firebaseDatabase.b().a("geoloot").a("level").a(id).a("level").a(Integer.valueOf(levelCount));
        } catch (Exception e) {

        }
    }

    private void onLevelUpAcknowledged(MaterialDialog dialog, DialogAction which) {
        showInterstitial();
    }

    /**
     * Checks whether the last known location lies within range of this map's location.
     */
    private void checkMapProximity() {
        final double latitude2 = lastLocation.getLatitude();
        final double longitude2 = lastLocation.getLongitude();
        final String mapId2 = getIntent().getExtras().getString("mapID");
        FirebaseDatabase.a().b().a("geoloot").a("maps").a("location").e().d(mapId2).b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (DataSnapshot child : dataSnapshot.f()) {
                        try {
                            Map<String, Object> nearbyMapmarkers = (Map<String, Object>) child.b();
                            ArrayList<Double> position = (ArrayList<Double>) nearbyMapmarkers.get("l");
                            // Firebase returns whole numbers as Long, so a coordinate stored
                            // without a fraction fails this Double cast. The ClassCastException is
                            // logged by the outer catch and that child is skipped.
                            double markerLatitude = (Double) position.get(0);
                            double markerLongitude = (Double) position.get(1);
                            // Mean Earth radius in metres. Example: two points 0.01° of latitude
                            // apart on one meridian give c ≈ 1.745e-4 rad, r * c ≈ 1112 m, so
                            // distance ≈ 1.112.
                            double r = 6371000;
                            double latitudeMarkerRad = Math.toRadians(markerLatitude);
                            double latitudeLocationRad = Math.toRadians(latitude2);
                            double longitudeMarkerRad = Math.toRadians(markerLongitude);
                            double longitudeLocationRad = Math.toRadians(longitude2);
                            double dLat = latitudeMarkerRad - latitudeLocationRad;
                            double dLon = longitudeMarkerRad - longitudeLocationRad;
                            double a = Math.pow(Math.sin(dLat / 2.0), 2.0)
                                    + Math.cos(latitudeLocationRad) * Math.cos(latitudeMarkerRad)
                                    * Math.pow(Math.sin(dLon / 2.0), 2.0);
                            double c = 2 * Math.asin(Math.sqrt(a));
                            // Haversine distance in kilometres
                            double distance = (r * c) / 1000.0;
                            try {
                                String near = "NO NEAR";
                                // Both sides are kilometres, so nearDistance must be set in
                                // kilometres. isNearby is only ever set to true here and never
                                // cleared, so one near child is enough.
                                if (distance <= nearDistance) {
                                    isNearby = true;
                                    near = "NEAR";
                                }
                                if (userRole.equals("admin")) {
                                    Toast.makeText(MapsPlayer.this, String.valueOf(distance)
                                                    + " " + near
                                            , Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    /**
     * Both branches write the same value to history/uid/mapID, so the stored stamp becomes the
     * current time whether or not an entry existed. historyRecorded limits this to one write per
     * activity instance.
     */
    private void recordMapHistory() {
        final String mapId2 = getIntent().getExtras().getString("mapID");
        final FirebaseUser user = FirebaseAuth.getInstance().a();
        final String uid = user.a();
        FirebaseDatabase.a().b().a("geoloot").a("history").a(uid).e().d(mapId2).b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (DataSnapshot child : dataSnapshot.f()) {
                        if (!historyRecorded) {
                            historyRecorded = true;
                            // Same UTC format as stampAndShowInventory, so history stamps compare
                            // directly with the other stamps.
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date output = new Date();
                            lastSavedTimestamp = df.format(output).toString();
                            FirebaseDatabase.a().b().a("geoloot").a("history").a(uid).a(mapId2).a((Object) lastSavedTimestamp);
                        }
                    }
                } else {
                    if (!historyRecorded) {
                        historyRecorded = true;
                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date output = new Date();
                        lastSavedTimestamp = df.format(output).toString();
                        FirebaseDatabase.a().b().a("geoloot").a("history").a(uid).a(mapId2).a((Object) lastSavedTimestamp);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    /**
     * All flags live in "GTST_PREFS". commit writes synchronously and returns once stored, so the
     * flag is on disk before the method returns.
     */
    private void markTosAccepted() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tos", true);
        editor.commit();
    }

    private void markStreak2Seen() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("streak_2", true);
        editor.commit();
    }

    private void markStreak1Seen() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("streak_1", true);
        editor.commit();
    }

    /**
     * Every call opens the terms page in a browser right after showing the dialog. This includes
     * the call from onWelcomeRetry, so each retry opens the page again.
     */
    private void showWelcomeDialog() {
        new MaterialDialog.Builder(this)
                .a(R.string.welcometogtst)
                .e(R.string.registerTOS)
                .i(R.string.ENTENDIDO)
                .m(R.string.EXIT)
                .k(R.string.MORE_INFO)
                .b(this::onWelcomeExit)
                .c(this::onWelcomeRetry)
                .a(this::onWelcomeAccept)
                .c(false)
                .b(false)
                .d(R.mipmap.ic_launcher)
                .f()
                .i();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/tos.html"));
        startActivity(browserIntent);
    }

    private void onWelcomeExit(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    private void onWelcomeRetry(MaterialDialog dialog, DialogAction which) {
        showWelcomeDialog();
    }

    private void onWelcomeAccept(MaterialDialog dialog, DialogAction which) {
        markTosAccepted();
    }

    /**
     * An empty string opens nothing. A null argument throws at equals.
     */
    private void openUrl(String tosUrl) {
        if (!tosUrl.equals("")) {
           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl));
            startActivity(browserIntent);
        }
    }

    /**
     * onVerifyEmailRetry calls back into this method, so the dialog reappears until the check on
     * the user passes. Signing out is the only other way out.
     */
    private void showVerifyEmailDialog() {
        final FirebaseUser user = FirebaseAuth.getInstance().a();
        user.l();
        if (!user.t()) {
            new MaterialDialog.Builder(this)
                    .a(R.string.verifyemail)
                    .e(R.string.verifyemailcontent)
                    .c(false)
                    .b(false)
                    .d(R.drawable.email_alert)
                    .i(R.string.VERIFIED)
                    .a(this::onVerifyEmailRetry)
                    .k(R.string.SIGNOUT)
                    .c(this::onVerifyEmailSignOut)
                    .f()
                    .i();

        }
    }

    private void onVerifyEmailRetry(MaterialDialog dialog, DialogAction which) {
        showVerifyEmailDialog();
    }

    private void onVerifyEmailSignOut(MaterialDialog dialog, DialogAction which) {
        signOut();
    }

    private void markTutorialMapPlay2a() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tutorial_mapplay2a", true);
        editor.commit();
    }

    private void markTutorialMapPlay2b() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tutorial_mapplay2b", true);
        editor.commit();
    }

    private void markTutorialProfessionMaterials() {
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tutorial_professionmaterials", true);
        editor.commit();
    }

}
