package cyrimex.geotest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashSet;
import java.util.Map;

public class MapsPlayer extends AppCompatActivity implements
        View.OnClickListener,
        BillingProcessor.IBillingHandler,
        com.google.android.gms.ads.reward.RewardedVideoAdListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        LocationListener,
        GoogleMap.b_2,
        GoogleMap.c_3,
        GoogleMap.e,
        GoogleMap.f,
        GoogleMap.g,
        OnMapReadyCallback {

    CircleImageView avatar;
    BillingProcessor billingProcessor;
    AppLovinIncentivizedInterstitial appLovinAd;
    boolean hasMapUser;
    private com.google.android.gms.g.e googleApiSettings;
    private FABToolbarLayout fabToolbar;
    private View fabButton;
    private FirebaseAnalytics analytics;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private AppLovinAd appLovinAd2;
    private RewardedVideoAd rewardedVideoAd2;
    private InterstitialAd interstitialAd2;
    int batteryLevel;
    int markerCount2;
    MaterialDialog loadingDialog2;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    String trapType;
    String userRole;
    int gameLevel;
    String mapId2;
    public boolean dialogShown;
    public boolean isLoggedIn;
    Double latitude;
    Double longitude;
    public String question;
    public String incorrectAnswer1;
    public String incorrectAnswer2;
    public String shadowCount;
    public String fireCount;
    public String iceCount;
    public String darknessCount;
    public String bloodCount;
    public String electricityCount;
    public String userBrand;
    String lastMarkerId;
    public float markerRotation;
    public boolean banned;
    final Handler handler;
    int maxRetries;
    boolean tutorialShown;
    int attempts;
    final int requestCode;
    boolean historyRecorded;
    boolean banChecked;
    boolean interstitialShown;
    HashSet<com.google.android.gms.maps.model.d> trapMarkers;
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers;
    HashSet<com.google.android.gms.maps.model.d> visibleMarkers;
    boolean isAdLoaded;
    boolean wheelEnabled;
    String avatarDefaultUrl;
    boolean isBusy;
    int minZoom;
    int levelCount;
    private double defaultZoomValue;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsPlayer");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_testing2);
        interstitialAd2 = new InterstitialAd(this, "");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd2.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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
        };
        interstitialAd2.setAdListener(interstitialAdListener);
        interstitialAd2.loadAd();
        rewardedVideoAd2 = new RewardedVideoAd(this, "");
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                handleReward();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoAd2.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                try {
                    loadingDialog2.dismiss();
                } catch (Exception ex) {
                }
            }
        };
        rewardedVideoAd2.setAdListener(rewardedVideoAdListener);
        rewardedVideoAd2.loadAd();
        Chartboost.startWithAppId(this, "", "");
        Chartboost.onCreate(this);
        Chartboost.setAutoCacheAds(true);
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCompleteRewardedVideo(final String location, int reward) {
                handleReward();
                try {
                    loadingDialog2.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(final String location, CBError.CBImpressionError error) {
                // Fall back to AppLovin when Chartboost has no rewarded video
                if (appLovinAd.isAdReadyToDisplay()) {
                    appLovinAd.show(MapsPlayer.this, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd ad, Map<String, String> map) {
                            handleReward();
                        }

                        @Override
                        public void userOverQuota(AppLovinAd ad, Map<String, String> map) {
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd ad, Map<String, String> map) {
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd ad, int i) {
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd ad) {
                        }
                    }, null, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            try {
                                loadingDialog2.dismiss();
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            appLovinAd.preload(null);
                        }
                    });
                } else {
                    appLovinAd.preload(null);
                    try {
                        loadingDialog2.show();
                    } catch (Exception ex) {
                    }
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRewardedVideo();
                            handler.removeCallbacks(this);
                        }
                    }, 2000L);
                }
            }

            @Override
            public void didDisplayRewardedVideo(final String location) {
                try {
                    loadingDialog2.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            public void didCloseRewardedVideo(final String location) {
                try {
                    loadingDialog2.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                showInterstitial();
            }
        });
        AppLovinSdk.initializeSdk(this);
        AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                appLovinAd2 = ad;
            }

            @Override
            public void failedToReceiveAd(int i) {
            }
        });
        appLovinAd = AppLovinIncentivizedInterstitial.create(this);
        appLovinAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
            }

            @Override
            public void failedToReceiveAd(int i) {
            }
        });
        FirebaseUser user = null;
        try {
            user = FirebaseAuth.getInstance().getCurrentUser();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        loadingDialog2 = new MaterialDialog.Builder(this).title(R.string.loadingad).content(R.string.please_wait).progress(true, 0).a(false).c(false).show();
        try {
            loadingDialog2.dismiss();
        } catch (Exception ex) {
        }
        if (user != null) {
            Crashlytics.setUserIdentifier(user.getUid());
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setUserName(user.getDisplayName());
            avatar = (CircleImageView) findViewById(R.id.iv_avatar_menu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                }
            }
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_creator_fragment);
            supportMapFragment.getMapAsync(this);
            googleApiSettings = com.google.android.gms.g.f.a(this, new com.google.android.gms.g.f.a_2.a_3().a(3).a());
            checkConnection();
            if (user != null) {
                checkReferrer();
            } else {
                signOut();
            }
            analytics = FirebaseAnalytics.getInstance(this);
            isAdLoaded = false;
            tutorialShown = false;
            billingProcessor = new BillingProcessor(this, "", "", this);
            MobileAds.initialize(this, "");
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedAd.setRewardedVideoAdListener(this);
            rewardedAd.loadAd("", new AdRequest.Builder().build());
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId("");
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void b() {
                    try {
                        loadingDialog2.dismiss();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void c() {
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void a() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void d() {
                }
            });
            fabToolbar = (FABToolbarLayout) findViewById(R.id.fabtoolbar);
            fabButton = findViewById(R.id.fabtoolbar_fab);
            recordMapHistory();
            loadUserProfile();
            String id = user.getUid();
            watchInventory(id);
            loadRanking(false);
            String mapId = getIntent().getExtras().getString("mapID");
            Query hasUserRef = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot")
                    .child("maps")
                    .child("users")
                    .child(id)
                    .orderByKey()
                    .equalTo(mapId);
            hasUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            hasMapUser = true;
                        }
                    } else {
                        hasMapUser = false;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            final FirebaseUser finalUser = user;
            Query levelRef = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot/level")
                    .orderByKey()
                    .equalTo(id);
            levelRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Map<String, Object> levels = (Map<String, Object>) child.getValue();
                            if (!isBusy) {
                                isBusy = true;
                                FirebaseDatabase.getInstance().getReference()
                                        .child("geoloot").child("level")
                                        .child(id)
                                        .child("name")
                                        .setValue(finalUser.getDisplayName());
                                FirebaseDatabase.getInstance().getReference()
                                        .child("geoloot").child("level")
                                        .child(id)
                                        .child("photo")
                                        .setValue(avatarDefaultUrl);
                                minZoom = Integer.parseInt(String.valueOf(levels.get("level")));
                            }
                            if (levels.get("markers") != null) {
                                markerCount2 = Integer.parseInt(String.valueOf(levels.get("markers")));
                            }
                        }
                    } else {
                        if (!isBusy) {
                            isBusy = true;
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("level")
                                    .child(id)
                                    .child("markers")
                                    .setValue(0);
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("level")
                                    .child(id)
                                    .child("name")
                                    .setValue(finalUser.getDisplayName());
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("level")
                                    .child(id)
                                    .child("level")
                                    .setValue(1);
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("level")
                                    .child(id)
                                    .child("photo")
                                    .setValue(avatarDefaultUrl);
                            minZoom = 0;
                            levelCount = 0;
                            markerCount2 = 0;
                            batteryLevel = 5;
                        }
                    }
                    incrementAchievement(getString(R.string.leaderboard_questions_answered_correctly__geoloot), markerCount2);
                    // Derive the level and the marker count of the next level from the markers found
                    if (0 <= markerCount2 && markerCount2 <= 2) {
                        levelCount = 1;
                        batteryLevel = 3;
                    }
                    if (2 < markerCount2 && markerCount2 <= 14) {
                        levelCount = 2;
                        batteryLevel = 15;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                    }
                    if (14 < markerCount2 && markerCount2 <= 24) {
                        levelCount = 3;
                        batteryLevel = 25;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (24 < markerCount2 && markerCount2 <= 34) {
                        levelCount = 4;
                        batteryLevel = 35;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (34 < markerCount2 && markerCount2 <= 49) {
                        levelCount = 5;
                        batteryLevel = 50;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                    }
                    if (49 < markerCount2 && markerCount2 <= 69) {
                        levelCount = 6;
                        batteryLevel = 70;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (69 < markerCount2 && markerCount2 <= 94) {
                        levelCount = 7;
                        batteryLevel = 95;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (94 < markerCount2 && markerCount2 <= 129) {
                        levelCount = 8;
                        batteryLevel = 130;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (129 < markerCount2 && markerCount2 <= 169) {
                        levelCount = 9;
                        batteryLevel = 170;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (169 < markerCount2 && markerCount2 <= 209) {
                        levelCount = 10;
                        batteryLevel = 210;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                    }
                    if (209 < markerCount2 && markerCount2 <= 254) {
                        levelCount = 11;
                        batteryLevel = 255;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (254 < markerCount2 && markerCount2 <= 304) {
                        levelCount = 12;
                        batteryLevel = 305;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (304 < markerCount2 && markerCount2 <= 359) {
                        levelCount = 13;
                        batteryLevel = 360;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (359 < markerCount2 && markerCount2 <= 414) {
                        levelCount = 14;
                        batteryLevel = 415;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (414 < markerCount2 && markerCount2 <= 479) {
                        levelCount = 15;
                        batteryLevel = 480;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                        revealAchievement(getString(R.string.achievement_level_15___geoloot), 415);
                    }
                    if (479 < markerCount2 && markerCount2 <= 544) {
                        levelCount = 16;
                        batteryLevel = 545;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (544 < markerCount2 && markerCount2 <= 609) {
                        levelCount = 17;
                        batteryLevel = 610;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (609 < markerCount2 && markerCount2 <= 679) {
                        levelCount = 18;
                        batteryLevel = 680;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (679 < markerCount2 && markerCount2 <= 754) {
                        levelCount = 19;
                        batteryLevel = 755;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (754 < markerCount2 && markerCount2 <= 829) {
                        levelCount = 20;
                        batteryLevel = 830;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                        revealAchievement(getString(R.string.achievement_level_15___geoloot), 415);
                        revealAchievement(getString(R.string.achievement_level_20__geoloot), 755);
                    }
                    if (829 < markerCount2 && markerCount2 <= 909) {
                        levelCount = 21;
                        batteryLevel = 910;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (909 < markerCount2 && markerCount2 <= 989) {
                        levelCount = 22;
                        batteryLevel = 990;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (989 < markerCount2 && markerCount2 <= 1074) {
                        levelCount = 23;
                        batteryLevel = 1075;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1074 < markerCount2 && markerCount2 <= 1159) {
                        levelCount = 24;
                        batteryLevel = 1160;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (1159 < markerCount2 && markerCount2 <= 1244) {
                        levelCount = 25;
                        batteryLevel = 1245;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1244 < markerCount2 && markerCount2 <= 1329) {
                        levelCount = 26;
                        batteryLevel = 1330;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (1329 < markerCount2 && markerCount2 <= 1419) {
                        levelCount = 27;
                        batteryLevel = 1420;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1419 < markerCount2 && markerCount2 <= 1509) {
                        levelCount = 28;
                        batteryLevel = 1510;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                    }
                    if (1509 < markerCount2 && markerCount2 <= 1604) {
                        levelCount = 29;
                        batteryLevel = 1605;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1604 < markerCount2 && markerCount2 < 1699) {
                        levelCount = 30;
                        batteryLevel = 1700;
                        if (levelCount != minZoom) {
                            minZoom = levelCount;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                        revealAchievement(getString(R.string.achievement_level_15___geoloot), 415);
                        revealAchievement(getString(R.string.achievement_level_20__geoloot), 755);
                        revealAchievement(getString(R.string.achievement_level_30__geoloot), 1605);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            Query infoRef = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot").child("info")
                    .orderByChild("version_code");
            infoRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child2 : dataSnapshot.getChildren()) {
                            Map<String, Object> infos = (Map<String, Object>) child2.getValue();
                            infos.get("version_name").toString();
                            int version = Integer.parseInt(infos.get("version_code").toString());
                            final String updateLink = infos.get("update_link").toString();
                            wheelEnabled = Boolean.parseBoolean(infos.get("wheel").toString());
                            String maintenanceLink = infos.get("maintenance").toString();
                            defaultZoomValue = Double.parseDouble(infos.get("distanceToNear").toString());
                            if (!maintenanceLink.equals("false")) {
                                if (!userRole.equals("admin")) {
                                    try {
                                        if (maintenanceLink.equals("true")) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.maintenance)
                                                    .content(getString(R.string.maintenancecontent))
                                                    .onPositive((dialog, which) -> onMaintenanceLink(dialog, which))
                                                    .c(false)
                                                    .b(false)
                                                    .iconRes(R.drawable.worker)
                                                    .limitIconToDefaultSize()
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.maintenance)
                                                    .content(getString(R.string.maintenancecontent) + "\n\n" + getString(R.string.more_info) + ": " + maintenanceLink)
                                                    .onPositive((dialog, which3) -> onMaintenanceInfo(dialog, which3))
                                                    .c(false)
                                                    .b(false)
                                                    .iconRes(R.drawable.worker)
                                                    .limitIconToDefaultSize()
                                                    .show();
                                        }
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                    }
                                }
                            }
                            final String updateInfo = infos.get("update_info").toString();
                            try {
                                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String versionName2 = info.versionName;
                                if (info.versionCode < version) {
                                    if (updateInfo.equals("null")) {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.newversion)
                                                .content(R.string.mustupdate)
                                                .positiveText(R.string.UPDATE)
                                                .negativeText(R.string.EXIT)
                                                .onNegative((dialog, which) -> onUpdateExit(dialog, which))
                                                .onPositive((dialog, which2) -> onUpdateClick(updateLink, dialog, which2))
                                                .c(false)
                                                .b(false)
                                                .iconRes(R.mipmap.ic_launcher)
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.newversion)
                                                .content(getString(R.string.mustupdate) + "\n\n" + getString(R.string.more_info) + ": " + updateInfo)
                                                .positiveText(R.string.UPDATE)
                                                .negativeText(R.string.EXIT)
                                                .onNegative((dialog, which5) -> onUpdateExitWithNotes(dialog, which5))
                                                .onPositive((dialog, which6) -> onUpdateClickWithNotes(updateLink, dialog, which6))
                                                .c(false)
                                                .b(false)
                                                .iconRes(R.mipmap.ic_launcher)
                                                .show();
                                    }
                                }
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        }
                    }
                }

                private void onMaintenanceLink(MaterialDialog dialog, DialogAction which) {
                    openUrl2("");
                }

                private void onMaintenanceInfo(MaterialDialog dialog, DialogAction which3) {
                    openUrl2("");
                }

                private void onUpdateExit(MaterialDialog dialog, DialogAction which) {
                    finish();
                }

                private void onUpdateClick(final String updateLink, MaterialDialog dialog, DialogAction which2) {
                    openUrl2(updateLink);
                }

                private void onUpdateExitWithNotes(MaterialDialog dialog, DialogAction which5) {
                    finish();
                }

                private void onUpdateClickWithNotes(final String updateLink, MaterialDialog dialog, DialogAction which6) {
                    openUrl2(updateLink);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            View addInventoryButton = findViewById(R.id.uno);
            View makeOfferButton = findViewById(R.id.dos);
            View makeStoryButton = findViewById(R.id.cuatro);
            View missionButton = findViewById(R.id.cinco);
            View walletButton = findViewById(R.id.tres);
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandFab(v);
                }
            });
            addInventoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndSetFlag(v);
                }
            });
            makeOfferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndRefresh(v);
                }
            });
            walletButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndSync(v);
                }
            });
            makeStoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndOpen(id, v);
                }
            });
            missionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndStartTutorial(v);
                }
            });
            loadHaMessages();
            loadUserAlerts();
            loadUserWarnings();
            buildApiClient();
            createLocationRequest();
            buildLocationSettingsRequest();
            checkLocationSettings();
            restoreFromBundle(savedInstanceState);
            Query banListRef = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot").child("banlist")
                    .orderByKey()
                    .equalTo(id);
            banListRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            String banInfo = (String) child.getValue();
                            if (!banChecked) {
                                banChecked = true;
                                if (banInfo.equals("")) {
                                    try {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.disabled)
                                                .content(R.string.bannedaccount)
                                                .c(false)
                                                .b(false)
                                                .iconRes(R.drawable.account_alert)
                                                .limitIconToDefaultSize()
                                                .positiveText(R.string.ENTENDIDO)
                                                .onPositive((dialog, which) -> onBanAcknowledge(dialog, which))
                                                .neutralText(R.string.appeal)
                                                .onNeutral((dialog, which2) -> onBanAppeal(dialog, which2))
                                                .d(false)
                                                .show();
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                    }
                                } else {
                                    try {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.disabled)
                                                .content(getString(R.string.bannedaccountfor) + " " + banInfo)
                                                .c(false)
                                                .b(false)
                                                .iconRes(R.drawable.account_alert)
                                                .limitIconToDefaultSize()
                                                .positiveText(R.string.ENTENDIDO)
                                                .onPositive((dialog, which4) -> onBanSignOut(dialog, which4))
                                                .neutralText(R.string.appeal)
                                                .onNeutral((dialog, which5) -> onBanHelp(dialog, which5))
                                                .d(false)
                                                .show();
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                    }
                                }
                            }
                        }
                    }
                }

                private void onBanAcknowledge(MaterialDialog dialog, DialogAction which) {
                    signOut();
                }

                private void onBanAppeal(MaterialDialog dialog, DialogAction which2) {
                    openUrl("https://app.example/help/");
                }

                private void onBanSignOut(MaterialDialog dialog, DialogAction which4) {
                    signOut();
                }

                private void onBanHelp(MaterialDialog dialog, DialogAction which5) {
                    openUrl("https://app.example/help/");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            if (!user.isEmailVerified()) {
                user.sendEmailVerification();
                new MaterialDialog.Builder(this)
                        .title(R.string.verifyemail)
                        .content(R.string.verifyemailcontent)
                        .c(false)
                        .b(false)
                        .iconRes(R.drawable.email_alert)
                        .positiveText(R.string.VERIFIED)
                        .onPositive((dialog, which) -> onShowVerifyEmail(dialog, which))
                        .neutralText(R.string.SIGNOUT)
                        .onNeutral((dialog, which) -> onSignOutConfirm(dialog, which))
                        .limitIconToDefaultSize()
                        .show();
            }
            final SharedPreferences prefs = getSharedPreferences("", Context.MODE_PRIVATE);
            boolean shownTutorial = prefs.getBoolean("", false);
            boolean acceptedTos = prefs.getBoolean("", false);
            if (!shownTutorial) {
                showTutorialSequence();
            }
            if (!acceptedTos) {
                new MaterialDialog.Builder(this)
                        .title(R.string.welcometogtst)
                        .content(R.string.registerTOS)
                        .positiveText(R.string.ENTENDIDO)
                        .negativeText(R.string.EXIT)
                        .neutralText(R.string.MORE_INFO)
                        .onNegative((dialog, which) -> onExitConfirm(dialog, which))
                        .onNeutral((dialog, which2) -> onShowWelcomeAgain(dialog, which2))
                        .onPositive((dialog, which3) -> onAcceptTos(dialog, which3))
                        .c(false)
                        .b(false)
                        .iconRes(R.mipmap.ic_launcher)
                        .limitIconToDefaultSize()
                        .show();
            }
            seedInventory();
            for (UserInfo profile : user.getProviderData()) {
                try {
                    avatarDefaultUrl = profile.getPhotoUrl().toString();
                } catch (Exception ex) {
                }
            }
            Query topRef = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot").child("top")
                    .child(mapId)
                    .orderByKey()
                    .equalTo(id);
            topRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (!interstitialShown) {
                                interstitialShown = true;
                                FirebaseDatabase.getInstance().getReference()
                                        .child("geoloot").child("top")
                                        .child(mapId)
                                        .child(id)
                                        .child("name")
                                        .setValue(finalUser.getDisplayName());
                                FirebaseDatabase.getInstance().getReference()
                                        .child("geoloot").child("top")
                                        .child(mapId)
                                        .child(id)
                                        .child("photo")
                                        .setValue(avatarDefaultUrl);
                            }
                        }
                    } else {
                        if (!interstitialShown) {
                            interstitialShown = true;
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("top")
                                    .child(mapId)
                                    .child(id)
                                    .child("name")
                                    .setValue(finalUser.getDisplayName());
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("top")
                                    .child(mapId)
                                    .child(id)
                                    .child("number")
                                    .setValue(0);
                            FirebaseDatabase.getInstance().getReference()
                                    .child("geoloot").child("top")
                                    .child(mapId)
                                    .child(id)
                                    .child("photo")
                                    .setValue(avatarDefaultUrl);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            View getHintButton = findViewById(R.id.addpoint_0009);
            getHintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEventAndDismissFab(id, v);
                }
            });
            View disableAdsButton = findViewById(R.id.addpoint_00010);
            disableAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndDisableAds(v);
                }
            });
        } else {
            signOut();
        }
    }
}
