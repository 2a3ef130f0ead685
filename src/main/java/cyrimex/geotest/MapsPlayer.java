package cyrimex.geotest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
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
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.gallalio.wheelview.WheelView;
import com.gallalio.wheelview.adapter.WheelAdapter;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import de.hdodenhof.circleimageview.CircleImageView;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

@SuppressWarnings({"deprecation", "MissingPermission", "ConstantConditions", "unchecked"})
public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.RewardedVideoAdListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detected activity is read but not acted on.
            intent.getIntExtra("activites-key", -1);
        }
    }

    private static final String TAG;
    Double targetLongitude;
    String selectedMarkerId;
    String selectedMarkerTitle;
    String selectedMarkerSnippet;
    String selectedMarkerType;
    Double minLatBound;
    Double minLngBound;
    Double maxLatBound;
    Double maxLngBound;
    int markerCount;
    int trapCount;
    int itemCount;
    MaterialDialog infoDialog;
    AppLovinIncentivizedInterstitial appLovinAd;
    String currentMapKey;
    int selectedIndex;
    boolean dialogShowing;
    MaterialDialog progressDialog;
    String lastMarkerId;
    Double targetLatitude;
    private GoogleMap googleMap;
    private FABToolbarLayout fabToolbar;
    private View toolbarView;
    private FirebaseAnalytics analytics;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText radiusInput;
    private EditText latitudeInput;
    private EditText longitudeInput;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    int currentExperience;
    int currentLevel;
    int requiredExperience;
    int levelProgress;
    MaterialDialog rewardDialog;
    private Location lastLocation;
    private View timerButton;
    private View progressView;
    private View hintView;
    private Thread pollingThread;
    LatLng currentLatLng;
    MaterialDialog connectionDialog;
    private final double latitudeOffset;
    private final double longitudeOffset;
    String userId;
    String userRole;
    String adsDisabled;
    int score;
    String currentLatText;
    String currentLngText;
    public boolean mapInitialized;
    Double lastLongitude;
    public String questionMarkerKey;
    public String email;
    public String photoUrl;
    public String userLevelText;
    public String teamName;
    public String statusText;
    private int spawnCount;
    private int collectCount;
    public String waterCount;
    public String woodCount;
    public String stoneCount;
    public String ironCount;
    public String goldCount;
    public String foodCount;
    public String sandCount;
    public String clayCount;
    public String coalCount;
    public String glassCount;
    private int materialTotal;
    public String coinCount;
    String activeMapId;
    public int zoom;
    public boolean isDrawing;
    public boolean eventActive;
    boolean isPublic;
    boolean tutorialShown;
    boolean hintShown;
    final Handler locationHandler;
    final Handler dialogHandler;
    final Handler timerHandler;
    final Handler adHandler;
    String lastSavedTimestamp;
    String questionTitleLongitude;
    boolean isRewardReady;
    String questionEditorId;
    String googleUid;
    String accountEmail;
    boolean isConnecting;
    int timerSeconds;
    final int requestCode;
    private MapsPlayer.ActivityReceiver activityReceiver;
    private boolean isRequestingPermission;
    private boolean mResolvingError;
    String snackbarMessage;
    boolean trapsLoaded;
    boolean snackbarsShown;
    public boolean wheelSpinning;
    boolean markersLoaded;
    boolean polygonsLoaded;
    boolean itemsLoaded;
    boolean usersLoaded;
    boolean eventsLoaded;
    boolean offersLoaded;
    boolean settingsLoaded;
    HashSet<Marker> markers;
    HashSet<Marker> visibleMarkers;
    boolean topEntrySynced;
    GoogleSignInAccount googleAccount;
    boolean signInPending;
    boolean firstLaunch;
    boolean mapLoaded;
    private int loadAttempts;
    boolean bannerShown;
    public int waterAmount;
    public int woodAmount;
    public int stoneAmount;
    public int ironAmount;
    public int goldAmount;
    boolean isInterstitialReady;
    boolean isBannerLoaded;
    boolean isAppLovinReady;
    boolean avatarLoaded;
    int playerLevel;
    int mapLevel;
    boolean soundEnabled;
    private double nearDistance;
    public final int largeIconSize;
    public final int mediumIconSize;
    public final int smallIconSize;
    public final int tinyIconSize;

    static {
        TAG = "MapsPlayer";
    }

    public MapsPlayer() {
        // Offsets are in degrees; 0.00015 of latitude is about 16.7 m (0.00015 × 111,320 m), while
        // the same longitude offset shrinks with cos(latitude), about 8.3 m at 60°.
        latitudeOffset = 0.00015;
        longitudeOffset = 0.00015;
        userId = "";
        userRole = "user";
        adsDisabled = "false";
        previousMaterials = 0;
        professionMaterials = 0;
        score = 0;
        currentLatText = "";
        currentLngText = "";
        cameraCentered = false;
        isNearby = false;
        mapInitialized = false;
        referenceLongitude = 0.0;
        lastLongitude = 0.0;
        profession = "";
        questionMarkerKey = "";
        email = "";
        photoUrl = "";
        userLevelText = "";
        teamName = "";
        statusText = "";
        spawnCount = 0;
        collectCount = 0;
        waterCount = "0";
        woodCount = "0";
        stoneCount = "0";
        ironCount = "0";
        goldCount = "0";
        foodCount = "0";
        sandCount = "0";
        clayCount = "0";
        coalCount = "0";
        glassCount = "0";
        materialTotal = 0;
        coinCount = "0";
        activeMapId = "";
        markerRotation = 0.7F;
        markerQuestions = new HashMap<>();
        markerEditors = new HashMap<>();
        zoom = 0;
        isDrawing = false;
        eventActive = false;
        isPublic = false;
        tutorialShown = false;
        hintShown = false;
        // Handlers created here bind to the looper of the thread that constructs the activity, the
        // main thread.
        locationHandler = new Handler();
        dialogHandler = new Handler();
        timerHandler = new Handler();
        adHandler = new Handler();
        lastSavedTimestamp = "";
        questionTitleLongitude = "";
        isRewardReady = false;
        questionEditorId = "";
        googleUid = "";
        accountEmail = "";
        wheelAngle = 0;
        isConnecting = false;
        // Counts down from 30 seconds.
        timerSeconds = 30;
        requestCode = 11;
        activityReceiver = new MapsPlayer.ActivityReceiver();
        isRequestingPermission = false;
        mResolvingError = false;
        snackbarMessage = "";
        trapsLoaded = false;
        snackbarsShown = false;
        wheelSpinning = false;
        markersLoaded = false;
        polygonsLoaded = false;
        itemsLoaded = false;
        usersLoaded = false;
        eventsLoaded = false;
        offersLoaded = false;
        settingsLoaded = false;
        markers = new HashSet<>();
        nearbyMarkers = new HashSet<>();
        visibleMarkers = new HashSet<>();
        topEntrySynced = false;
        googleAccount = null;
        signInPending = false;
        firstLaunch = true;
        mapLoaded = false;
        loadAttempts = 0;
        bannerShown = false;
        waterAmount = 0;
        woodAmount = 0;
        stoneAmount = 0;
        ironAmount = 0;
        goldAmount = 0;
        isInterstitialReady = false;
        isBannerLoaded = false;
        isAppLovinReady = false;
        avatarDefaultUrl = "https://assets.example/ic_account_circle.png";
        avatarLoaded = false;
        // Both levels start at 1, not 0.
        playerLevel = 1;
        mapLevel = 1;
        soundEnabled = true;
        // In kilometres; info/distanceToNear replaces it in onCreate.
        nearDistance = 100.0;
        largeIconSize = 126;
        mediumIconSize = 100;
        smallIconSize = 28;
        tinyIconSize = 10;
    }

    /**
     * Uri.parse does not validate the link; startActivity throws ActivityNotFoundException if no
     * installed app handles the URI.
     */
    private void openUrl(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    @Override
    public void onMapLoaded() {
        // Both flags are set before the loaders and snackbars below run, so anything they read
        // already sees them as true.
        mapLoaded = true;
        mapInitialized = true;
        loadActivatedTraps();
        enableAfterDelay();
        showUserSnackbars();
        showGlobalSnackbars();
        startMarkerRefreshLoop();
    }

    // Every half second, acts on the first marker whose isInfoWindowShown() check holds.
    Runnable markerRefresh;
    private void startMarkerRefreshLoop() {
        // The loop runs on the activity's handler until onDestroy removes it; a later call to onMapLoaded()
        // replaces the running loop instead of starting a second one.
        handler.removeCallbacks(markerRefresh);
        handler.postDelayed(markerRefresh = new Runnable() {
            @Override
            public void run() {
                // Any exception while walking the set is swallowed, for example a
                // ConcurrentModificationException if markers changes mid-iteration, so the repost
                // below is always reached.
                try {
                    Iterator<Marker> iterator = markers.iterator();
                    while (iterator.hasNext()) {
                        Marker marker = iterator.next();
                        if (marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                            // At most one marker is handled per tick, even when several pass the
                            // check.
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                // Reposting outside the try keeps the 500 ms cycle going after a failed tick.
                handler.postDelayed(this, 500L);
            }
        }, 500L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Exactly one result is required, so a request carrying several permissions falls
                // to the denial toast even if all are granted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    Toast.makeText(this, "Permisos no otorgados", Toast.LENGTH_LONG).show();
                }
                break;
            // A denial makes this case ask again with the same code, so its result returns to this
            // case once more, until the user chooses never to be asked again.
            case 123: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // checkSelfPermission exists only from API 23, and runtime requests are only
                    // made there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Reusing 123 routes this request's result back into this same case.
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 123);
                        }
                    }
                }
                break;
            }
        }
    }
    BillingProcessor billingProcessor;
    boolean hasMapUser;
    private com.google.android.gms.g.e googleApiSettings;
    private View fabButton;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private AppLovinAd appLovinInterstitialAd;
    int ownNextLevelMarkers;
    int ownMarkerCount;
    MaterialDialog adLoadingDialog;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    String trapType;
    String instanceIdToken;
    public boolean trapsArmed;
    public boolean isLoggedIn;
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
    public float markerRotation;
    public boolean lootCollected;
    int attempts;
    boolean historyRecorded;
    boolean banChecked;
    boolean questionOpen;
    boolean wheelEnabled;
    String avatarDefaultUrl;
    boolean levelLoaded;
    int knownLevel;
    int ownLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsPlayer");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_testing2);
        interstitialAd = new InterstitialAd(this, "");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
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
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
        rewardedVideoAd = new RewardedVideoAd(this, "");
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                handleReward();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoAd.loadAd();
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
                    adLoadingDialog.dismiss();
                } catch (Exception ex) {
                }
            }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        rewardedVideoAd.loadAd();
        Chartboost.startWithAppId(this, "", "");
        Chartboost.onCreate(this);
        Chartboost.setAutoCacheAds(true);
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCompleteRewardedVideo(final String location, int reward) {
                handleReward();
                try {
                    adLoadingDialog.dismiss();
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
                                adLoadingDialog.dismiss();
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
                        adLoadingDialog.show();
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
                    adLoadingDialog.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            public void didCloseRewardedVideo(final String location) {
                try {
                    adLoadingDialog.dismiss();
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
                appLovinInterstitialAd = ad;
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
        adLoadingDialog = new MaterialDialog.Builder(this).title(R.string.loadingad).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).show();
        try {
            adLoadingDialog.dismiss();
        } catch (Exception ex) {
        }
        if (user != null) {
            Crashlytics.setUserIdentifier(user.getUid());
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setUserName(user.getDisplayName());
            avatar = findViewById(R.id.iv_avatar_menu);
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
            questionOpen = false;
            tutorialShown = false;
            billingProcessor = new BillingProcessor(this, "", "", this);
            MobileAds.initialize(this, "");
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedAd.setRewardedVideoAdListener(this);
            rewardedAd.loadAd("", new AdRequest.Builder().build());
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId("");
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    try {
                        adLoadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onAdClosed() {
                    adMobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            fabToolbar = findViewById(R.id.fabtoolbar);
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
            liveListeners.add(levelRef, new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Map<String, Object> levels = (Map<String, Object>) child.getValue();
                            if (!levelLoaded) {
                                levelLoaded = true;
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
                                knownLevel = Integer.parseInt(String.valueOf(levels.get("level")));
                            }
                            if (levels.get("markers") != null) {
                                ownMarkerCount = Integer.parseInt(String.valueOf(levels.get("markers")));
                            }
                        }
                    } else {
                        if (!levelLoaded) {
                            levelLoaded = true;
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
                            knownLevel = 0;
                            ownLevel = 0;
                            ownMarkerCount = 0;
                            ownNextLevelMarkers = 5;
                        }
                    }
                    incrementAchievement(getString(R.string.leaderboard_questions_answered_correctly__geoloot), ownMarkerCount);
                    // Derive the level and the marker count of the next level from the markers found
                    if (0 <= ownMarkerCount && ownMarkerCount <= 2) {
                        ownLevel = 1;
                        ownNextLevelMarkers = 3;
                    }
                    if (2 < ownMarkerCount && ownMarkerCount <= 14) {
                        ownLevel = 2;
                        ownNextLevelMarkers = 15;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                    }
                    if (14 < ownMarkerCount && ownMarkerCount <= 24) {
                        ownLevel = 3;
                        ownNextLevelMarkers = 25;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (24 < ownMarkerCount && ownMarkerCount <= 34) {
                        ownLevel = 4;
                        ownNextLevelMarkers = 35;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (34 < ownMarkerCount && ownMarkerCount <= 49) {
                        ownLevel = 5;
                        ownNextLevelMarkers = 50;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                    }
                    if (49 < ownMarkerCount && ownMarkerCount <= 69) {
                        ownLevel = 6;
                        ownNextLevelMarkers = 70;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (69 < ownMarkerCount && ownMarkerCount <= 94) {
                        ownLevel = 7;
                        ownNextLevelMarkers = 95;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (94 < ownMarkerCount && ownMarkerCount <= 129) {
                        ownLevel = 8;
                        ownNextLevelMarkers = 130;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (129 < ownMarkerCount && ownMarkerCount <= 169) {
                        ownLevel = 9;
                        ownNextLevelMarkers = 170;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (169 < ownMarkerCount && ownMarkerCount <= 209) {
                        ownLevel = 10;
                        ownNextLevelMarkers = 210;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                    }
                    if (209 < ownMarkerCount && ownMarkerCount <= 254) {
                        ownLevel = 11;
                        ownNextLevelMarkers = 255;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (254 < ownMarkerCount && ownMarkerCount <= 304) {
                        ownLevel = 12;
                        ownNextLevelMarkers = 305;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (304 < ownMarkerCount && ownMarkerCount <= 359) {
                        ownLevel = 13;
                        ownNextLevelMarkers = 360;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (359 < ownMarkerCount && ownMarkerCount <= 414) {
                        ownLevel = 14;
                        ownNextLevelMarkers = 415;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (414 < ownMarkerCount && ownMarkerCount <= 479) {
                        ownLevel = 15;
                        ownNextLevelMarkers = 480;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                        revealAchievement(getString(R.string.achievement_level_15___geoloot), 415);
                    }
                    if (479 < ownMarkerCount && ownMarkerCount <= 544) {
                        ownLevel = 16;
                        ownNextLevelMarkers = 545;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (544 < ownMarkerCount && ownMarkerCount <= 609) {
                        ownLevel = 17;
                        ownNextLevelMarkers = 610;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (609 < ownMarkerCount && ownMarkerCount <= 679) {
                        ownLevel = 18;
                        ownNextLevelMarkers = 680;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (679 < ownMarkerCount && ownMarkerCount <= 754) {
                        ownLevel = 19;
                        ownNextLevelMarkers = 755;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (754 < ownMarkerCount && ownMarkerCount <= 829) {
                        ownLevel = 20;
                        ownNextLevelMarkers = 830;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                        revealAchievement(getString(R.string.achievement_level_2__geoloot), 3);
                        revealAchievement(getString(R.string.achievement_level_5__geoloot), 15);
                        revealAchievement(getString(R.string.achievement_level_10__geoloot), 170);
                        revealAchievement(getString(R.string.achievement_level_15___geoloot), 415);
                        revealAchievement(getString(R.string.achievement_level_20__geoloot), 755);
                    }
                    if (829 < ownMarkerCount && ownMarkerCount <= 909) {
                        ownLevel = 21;
                        ownNextLevelMarkers = 910;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (909 < ownMarkerCount && ownMarkerCount <= 989) {
                        ownLevel = 22;
                        ownNextLevelMarkers = 990;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (989 < ownMarkerCount && ownMarkerCount <= 1074) {
                        ownLevel = 23;
                        ownNextLevelMarkers = 1075;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1074 < ownMarkerCount && ownMarkerCount <= 1159) {
                        ownLevel = 24;
                        ownNextLevelMarkers = 1160;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (1159 < ownMarkerCount && ownMarkerCount <= 1244) {
                        ownLevel = 25;
                        ownNextLevelMarkers = 1245;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1244 < ownMarkerCount && ownMarkerCount <= 1329) {
                        ownLevel = 26;
                        ownNextLevelMarkers = 1330;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (1329 < ownMarkerCount && ownMarkerCount <= 1419) {
                        ownLevel = 27;
                        ownNextLevelMarkers = 1420;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1419 < ownMarkerCount && ownMarkerCount <= 1509) {
                        ownLevel = 28;
                        ownNextLevelMarkers = 1510;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                        }
                    }
                    if (1509 < ownMarkerCount && ownMarkerCount <= 1604) {
                        ownLevel = 29;
                        ownNextLevelMarkers = 1605;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
                            notifyLevelUp();
                            syncInventoryAndReferralReward();
                        }
                    }
                    if (1604 < ownMarkerCount && ownMarkerCount < 1699) {
                        ownLevel = 30;
                        ownNextLevelMarkers = 1700;
                        if (ownLevel != knownLevel) {
                            knownLevel = ownLevel;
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
            liveListeners.add(infoRef, new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Map<String, Object> infos = (Map<String, Object>) child.getValue();
                            if (!infos.containsKey("version_code")) {
                                continue; // info also holds stats/total_maps, which is no version record
                            }
                            infos.get("version_name").toString();
                            int version = Integer.parseInt(infos.get("version_code").toString());
                            final String updateLink = infos.get("update_link").toString();
                            wheelEnabled = Boolean.parseBoolean(infos.get("wheel").toString());
                            String maintenanceLink = infos.get("maintenance").toString();
                            nearDistance = Double.parseDouble(infos.get("distanceToNear").toString());
                            if (!maintenanceLink.equals("false")) {
                                if (!userRole.equals("admin")) {
                                    try {
                                        if (maintenanceLink.equals("true")) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.maintenance)
                                                    .content(getString(R.string.maintenancecontent))
                                                    .onPositive((dialog, which) -> onMaintenanceLink(dialog, which))
                                                    .canceledOnTouchOutside(false)
                                                    .cancelable(false)
                                                    .iconRes(R.drawable.worker)
                                                    .limitIconToDefaultSize()
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.maintenance)
                                                    .content(getString(R.string.maintenancecontent) + "\n\n" + getString(R.string.more_info) + ": " + maintenanceLink)
                                                    .onPositive((dialog, which) -> onMaintenanceInfo(dialog, which))
                                                    .canceledOnTouchOutside(false)
                                                    .cancelable(false)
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
                                if (info.versionCode < version) {
                                    if (updateInfo.equals("null")) {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.newversion)
                                                .content(R.string.mustupdate)
                                                .positiveText(R.string.UPDATE)
                                                .negativeText(R.string.EXIT)
                                                .onNegative((dialog, which) -> onUpdateExit(dialog, which))
                                                .onPositive((dialog, which) -> onUpdateClick(updateLink, dialog, which))
                                                .canceledOnTouchOutside(false)
                                                .cancelable(false)
                                                .iconRes(R.mipmap.ic_launcher)
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.newversion)
                                                .content(getString(R.string.mustupdate) + "\n\n" + getString(R.string.more_info) + ": " + updateInfo)
                                                .positiveText(R.string.UPDATE)
                                                .negativeText(R.string.EXIT)
                                                .onNegative((dialog, which) -> onUpdateExitWithNotes(dialog, which))
                                                .onPositive((dialog, which) -> onUpdateClickWithNotes(updateLink, dialog, which))
                                                .canceledOnTouchOutside(false)
                                                .cancelable(false)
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
                    openUrlIfSet("");
                }

                private void onMaintenanceInfo(MaterialDialog dialog, DialogAction which) {
                    openUrlIfSet("");
                }

                private void onUpdateExit(MaterialDialog dialog, DialogAction which) {
                    finish();
                }

                private void onUpdateClick(final String updateLink, MaterialDialog dialog, DialogAction which) {
                    openUrlIfSet(updateLink);
                }

                private void onUpdateExitWithNotes(MaterialDialog dialog, DialogAction which) {
                    finish();
                }

                private void onUpdateClickWithNotes(final String updateLink, MaterialDialog dialog, DialogAction which) {
                    openUrlIfSet(updateLink);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
            View rankingButton = findViewById(R.id.uno);
            View shareButton = findViewById(R.id.dos);
            View profileButton = findViewById(R.id.cuatro);
            View tutorialButton = findViewById(R.id.cinco);
            View editorButton = findViewById(R.id.tres);
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandFab(v);
                }
            });
            rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndLoadRanking(v);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndShareMaps(v);
                }
            });
            editorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndOpenEditor(v);
                }
            });
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndLoadLevel(id, v);
                }
            });
            tutorialButton.setOnClickListener(new View.OnClickListener() {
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
            liveListeners.add(banListRef, new ValueEventListener() {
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
                                                .canceledOnTouchOutside(false)
                                                .cancelable(false)
                                                .iconRes(R.drawable.account_alert)
                                                .limitIconToDefaultSize()
                                                .positiveText(R.string.ENTENDIDO)
                                                .onPositive((dialog, which) -> onBanAcknowledge(dialog, which))
                                                .neutralText(R.string.appeal)
                                                .onNeutral((dialog, which) -> onBanAppeal(dialog, which))
                                                .autoDismiss(false)
                                                .show();
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                    }
                                } else {
                                    try {
                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                .title(R.string.disabled)
                                                .content(getString(R.string.bannedaccountfor) + " " + banInfo)
                                                .canceledOnTouchOutside(false)
                                                .cancelable(false)
                                                .iconRes(R.drawable.account_alert)
                                                .limitIconToDefaultSize()
                                                .positiveText(R.string.ENTENDIDO)
                                                .onPositive((dialog, which) -> onBanSignOut(dialog, which))
                                                .neutralText(R.string.appeal)
                                                .onNeutral((dialog, which) -> onBanHelp(dialog, which))
                                                .autoDismiss(false)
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

                private void onBanAppeal(MaterialDialog dialog, DialogAction which) {
                    openUrl("https://app.example/help/");
                }

                private void onBanSignOut(MaterialDialog dialog, DialogAction which) {
                    signOut();
                }

                private void onBanHelp(MaterialDialog dialog, DialogAction which) {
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
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .iconRes(R.drawable.email_alert)
                        .positiveText(R.string.VERIFIED)
                        .onPositive((dialog, which) -> onShowVerifyEmail(dialog, which))
                        .neutralText(R.string.SIGNOUT)
                        .onNeutral((dialog, which) -> onSignOutConfirm(dialog, which))
                        .limitIconToDefaultSize()
                        .show();
            }
            final SharedPreferences prefs = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
            boolean shownTutorial = prefs.getBoolean("tutorial_mapplay2a", false);
            boolean acceptedTos = prefs.getBoolean("tos", false);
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
                        .onNeutral((dialog, which) -> onShowWelcomeAgain(dialog, which))
                        .onPositive((dialog, which) -> onAcceptTos(dialog, which))
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .iconRes(R.mipmap.ic_launcher)
                        .limitIconToDefaultSize()
                        .show();
            }
            createDefaultInventory();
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
                            if (!topEntrySynced) {
                                topEntrySynced = true;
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
                        if (!topEntrySynced) {
                            topEntrySynced = true;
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
            View trapInventoryButton = findViewById(R.id.addpoint_0009);
            trapInventoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stampAndShowInventory(id, v);
                }
            });
            View professionButton = findViewById(R.id.addpoint_00010);
            professionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFabAndShowProfessionDialog(v);
                }
            });
        } else {
            signOut();
        }
    }
    String sessionKey;
    LatLng lastLatLng;
    String referrerName;
    String city;
    public String incorrectAnswer3;
    public String wildCount;
    public String lightCount;
    public String magicCount;
    public String wildcardCount;
    public int mode;
    public boolean trapTriggered;
    boolean rankUpdated;
    boolean isReady;
    boolean rewardShown;
    boolean referralRewarded;
    boolean orangeTutorialShown;
    boolean materialsTutorialShown;
    boolean materials2TutorialShown;

    private void expandFab(View v) {
        fabToolbar.show();
    }

    private void dismissFabAndLoadRanking(View v) {
        fabToolbar.hide();
        loadRanking(true);
    }

    private void dismissFabAndShareMaps(View v) {
        fabToolbar.hide();
        shareMaps();
    }

    private void dismissFabAndOpenEditor(View v) {
        fabToolbar.hide();
        openOwnMapEditor();
    }

    private void dismissFabAndLoadLevel(String uid, View v) {
        fabToolbar.hide();
        loadLevel(uid);
    }

    private void dismissFabAndStartTutorial(View v) {
        fabToolbar.hide();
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

    private void stampAndShowInventory(String uid, View v) {
        // Zero-padded, 24-hour fields in UTC make these strings sort in time order and keep them
        // independent of the device's time zone. A new formatter is built per call, so no
        // formatter state is shared.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastSavedTimestamp = df.format(new Date()).toString();

        fabToolbar.hide();
        // No position is passed, so showInventory receives null here.
        showInventory(uid, null);
    }

    private void dismissFabAndShowProfessionDialog(View v) {
        fabToolbar.hide();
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
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // banner_container must be a LinearLayout in the layout, or this assignment throws.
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
                .content(R.string.mustplaygames)
                .positiveText(R.string.ACCESS)
                .negativeText(R.string.CANCEL)
                .onPositive(this::onSignInRetry)
                .show();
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
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        launchAchievementsIntent(intent);
                    }

                    public void launchAchievementsIntent(Intent intent) {
                        // Request code 9003, so the result reaches onActivityResult under that
                        // code.
                        startActivityForResult(intent, 9003);
                    }
                }).addOnFailureListener(new OnFailureListener() {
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
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), Games.SCOPE_GAMES)) {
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
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(id, steps);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The popup is shown before the sign-in check, so it appears even when nothing is sent. Only
     * the profession achievement takes the one-argument call, and steps is ignored for it.
     */
    void revealAchievement(String id, int steps) {
        showGamesPopup();
        try {
            if (isGoogleSignedIn()) {
                if (id.equals(getString(R.string.achievement_choose_a_profession__geoloot))) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(id);
                } else {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(id, steps);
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
                Games.getEventsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(leaderboardId, score);
            }
        } catch (Exception e){}
    }

    private void signInSilently() {
        try {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(
                            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES).requestEmail().build();
            final GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            // A successful task stores the account. Otherwise the client's intent is started with
            // request code 11, and the outcome returns to onActivityResult under that code.
            signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount signedInAccount = task.getResult();
                        storeSignedInAccount(signedInAccount);
                    } else {
                        Intent intent = signInClient.getSignInIntent();
                        startActivityForResult(intent, requestCode);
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
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
        } catch (Exception e) {

        }
        try {
           ViewTarget target = new ViewTarget(R.id.map_creator_fragment, this);
           ShowcaseView firstShowcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(target)
                    .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_answer)
                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcase) {
                           ViewTarget target = new ViewTarget(R.id.addpoint_00010, MapsPlayer.this);
                           ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).withMaterialShowcase().setTarget(target)
                                    .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_professions)
                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                        @Override
                                        public void onShowcaseViewDidHide(ShowcaseView showcase) {
                                            ViewTarget target = new ViewTarget(R.id.addpoint_0009, MapsPlayer.this);
                                            ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).withMaterialShowcase().setTarget(target)
                                                    .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_traps)
                                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                                        @Override
                                                        public void onShowcaseViewDidHide(ShowcaseView showcase) {
                                                            ViewTarget target = new ViewTarget(R.id.fabtoolbar_fab, MapsPlayer.this);
                                                            ShowcaseView secondShowcase = new ShowcaseView.Builder(MapsPlayer.this).withMaterialShowcase().setTarget(target)
                                                                    .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_more)
                                                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                                                        @Override
                                                                        public void onShowcaseViewDidHide(ShowcaseView showcase) {
                                                                            markTutorialMapPlay2a();
                                                                        }
                                                                    }).build();
                                                            secondShowcase.show();
                                                        }
                                                    }).build();
                                            secondShowcase.show();
                                        }
                                    }).build();
                            secondShowcase.show();
                        }
                    }).build();
                firstShowcase.show();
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
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(target)
                        .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_orange)
                        .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcase) {
                                    markTutorialMapPlay2b();
                                }
                        }).build();
                firstShowcase.show();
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
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(target)
                        .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_professionmaterials)
                        .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcase) {
                            markTutorialProfessionMaterials();
                            }
                        }).build();
                firstShowcase.show();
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
                ShowcaseView firstShowcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(target)
                        .setStyle(R.style.CustomShowcaseTheme2).setContentText(R.string.tutorial_professionmaterials2)
                        .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcase) {
                                markTutorialProfessionMaterials2();
                           }
                        }).build();
                firstShowcase.show();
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
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(referralKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Map<String, Object> inventory = (Map<String, Object>) child.getValue();// grabbing data from firebase
                            String wildcard = String.valueOf(inventory.get("wildcard"));
                            if (!referralRewarded) {
                                referralRewarded = true;
                                FirebaseUser user;
                                user = FirebaseAuth.getInstance().getCurrentUser();
                                user.getUid();
                                FirebaseDatabase firebaseDatabase;
                                firebaseDatabase = FirebaseDatabase.getInstance();
                                // Tell the referrer that this user levelled up
                                firebaseDatabase.getReference().child("geoloot").child("useralerts").child(referralKey).push()
                                        .setValue(getString(R.string.yourrefer) + " " + user.getDisplayName() + " " + getString(R.string.levelup) + " " + String.valueOf(ownLevel) + " " + getString(R.string.ReferralReward_1));
                                // A missing "wildcard" field becomes the string "null" through
                                // String.valueOf, and Integer.valueOf rejects it with
                                // NumberFormatException. Example: a stored 3 becomes 13.
                                int wildcardValue = Integer.valueOf(wildcard);
                                firebaseDatabase.getReference().child("geoloot").child("inventory").child(referralKey).child("wildcard").setValue(wildcardValue + 10);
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
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            id = user.getUid();
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseDatabase.getReference().child("geoloot").child("level").child(id).child("level").setValue(ownLevel);
            new MaterialDialog.Builder(this)
                    .title(R.string.congratulations)
                    .content(getString(R.string.yourlevelup) + " " + String.valueOf(ownLevel) + " " + getString(R.string.gotwildcards))
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .iconRes(R.drawable.trophy_outline)
                    .positiveText(R.string.ENTENDIDO)
                    .onPositive(this::onLevelUpAcknowledged)
                    .limitIconToDefaultSize()
                    .show();
            // The bonus is added to the locally held count, not to a fresh read. Example:
            // wildcardCount "7" stores 12.
            int newWildcardCount = Integer.valueOf(wildcardCount) + 5;
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(id).child("wildcard").setValue(newWildcardCount);
            firebaseDatabase.getReference().child("geoloot").child("level").child(id).child("level").setValue(ownLevel);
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
        final double latitude = lastLocation.getLatitude();
        final double longitude = lastLocation.getLongitude();
        final String mapId = getIntent().getExtras().getString("mapID");
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("location").orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        try {
                            Map<String, Object> mapLocation = (Map<String, Object>) child.getValue();
                            ArrayList<Double> position = (ArrayList<Double>) mapLocation.get("l");
                            // Firebase returns whole numbers as Long, so a coordinate stored
                            // without a fraction fails the conversion to Double. The
                            // ClassCastException is logged by the outer catch and that child is
                            // skipped.
                            double markerLatitude = position.get(0);
                            double markerLongitude = position.get(1);
                            // Mean Earth radius in metres. Example: two points 0.01° of latitude
                            // apart on one meridian give c ≈ 1.745e-4 rad, r * c ≈ 1112 m, so
                            // distance ≈ 1.112.
                            double r = 6371000;
                            double latitudeMarkerRad = Math.toRadians(markerLatitude);
                            double latitudeLocationRad = Math.toRadians(latitude);
                            double longitudeMarkerRad = Math.toRadians(markerLongitude);
                            double longitudeLocationRad = Math.toRadians(longitude);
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
        final String mapId = getIntent().getExtras().getString("mapID");
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String uid = user.getUid();
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("history").child(uid).orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        if (!historyRecorded) {
                            historyRecorded = true;
                            // Same UTC format as stampAndShowInventory, so history stamps compare
                            // directly with the other stamps.
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date output = new Date();
                            lastSavedTimestamp = df.format(output).toString();
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("history").child(uid).child(mapId).setValue(lastSavedTimestamp);
                        }
                    }
                } else {
                    if (!historyRecorded) {
                        historyRecorded = true;
                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date output = new Date();
                        lastSavedTimestamp = df.format(output).toString();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("history").child(uid).child(mapId).setValue(lastSavedTimestamp);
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
                .title(R.string.welcometogtst)
                .content(R.string.registerTOS)
                .positiveText(R.string.ENTENDIDO)
                .negativeText(R.string.EXIT)
                .neutralText(R.string.MORE_INFO)
                .onNegative(this::onWelcomeExit)
                .onNeutral(this::onWelcomeRetry)
                .onPositive(this::onWelcomeAccept)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .iconRes(R.mipmap.ic_launcher)
                .limitIconToDefaultSize()
                .show();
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
    private void openUrlIfSet(String link) {
        if (!link.equals("")) {
           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    /**
     * onVerifyEmailRetry calls back into this method, so the dialog reappears until the check on
     * the user passes. Signing out is the only other way out.
     */
    private void showVerifyEmailDialog() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.reload();
        if (!user.isEmailVerified()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.verifyemail)
                    .content(R.string.verifyemailcontent)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .iconRes(R.drawable.email_alert)
                    .positiveText(R.string.VERIFIED)
                    .onPositive(this::onVerifyEmailRetry)
                    .neutralText(R.string.SIGNOUT)
                    .onNeutral(this::onVerifyEmailSignOut)
                    .limitIconToDefaultSize()
                    .show();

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
    int level;
    /**
     * loadLevel stores here the marker count that ends the shown player's level (for example 25
     * for level 3).
     */
    int nextLevelMarkers;
    String language;

    /**
     * commit() writes before returning, unlike apply(). Any reader must use the same "GTST_PREFS"
     * file and the same key.
     */
    private void markTutorialProfessionMaterials2() {
        SharedPreferences settings = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tutorial_professionmaterials2", true);
        editor.commit();
    }



    /**
     * Builds the ranking list for the map named by the "mapID" extra. The adapter is local, so
     * with showDialog false the rows are filled but never shown.
     */
    private void loadRanking(final boolean showDialog) {

        // Create adapter
        final MaterialSimpleListAdapter titleListAdapter = new MaterialSimpleListAdapter(
                (dialog, index, item) -> MapsPlayer.this.onLevelChosen(dialog, index, item));


        FirebaseAuth.getInstance().getCurrentUser().getUid();

        Bundle extras = getIntent().getExtras();
        // Needs the "mapID" extra on the launching intent. With no extras at all, getExtras()
        // returns null and this line throws.
        String mapId = extras.getString("mapID");

        DatabaseReference globalRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        globalRef.child("top").child(mapId).orderByChild("number").limitToFirst(20).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {


                    // Rows are appended from the image callbacks, not in this loop, so row order
                    // follows the order those callbacks run in. The dialog below can be built
                    // before every row is in.
                    for (DataSnapshot nextUser : dataSnapshot.getChildren()) {
                        // Each child must be a map with "name" and a string "photo"; otherwise the
                        // casts throw ClassCastException.
                        Map<String, Object> newUser = (Map<String, Object>) nextUser.getValue();
                        String name = (String) newUser.get("name");
                        Object photo = newUser.get("photo");
                        final String userid = nextUser.getKey();
                        Uri imageUri = Uri.parse((String) photo);
                        Object numberValue = newUser.get("number");
                        final String numberText = numberValue.toString();
                        // Every minus sign is removed for display, so a stored -12 shows as
                        // "(12)". "number" must be present, or toString throws
                        // NullPointerException.
                        final String shownNumber = numberText.replace("-", "");

                        Target target = new Target() {
                            // A row is added only from the other two callbacks, a loaded bitmap or a
                            // failed load, so this placeholder call adds none.
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The loaded bitmap is first set on the avatar view and then read
                                // back, so every row's load also replaces the avatar's image. The
                                // cast needs the view to hold a BitmapDrawable after
                                // setImageBitmap, or it throws ClassCastException.
                                avatar.setImageBitmap(bitmap);
                                Bitmap theBitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();

                                // Crops to a 156×156 circle: the centre is (156 − 1) / 2 = 77.5
                                // and the radius is 156 / 2 = 78. The whole source bitmap is
                                // scaled into that square whatever its aspect ratio.
                                final Bitmap _roundedBitmap = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                final Canvas _canvas = new Canvas(_roundedBitmap);// set clip path
                                final Path _path = new Path();
                                float positionX, positionY, radius;
                                positionX = positionY = (156 - 1) / 2.0f;
                                radius = Math.min(156, 156) / 2.0f;
                                _path.addCircle(positionX - 0, positionY - 0, radius, Path.Direction.CCW);
                                _canvas.clipPath(_path);
                                _canvas.drawBitmap(theBitmap, new Rect(0, 0, theBitmap.getWidth(), theBitmap.getHeight()),
                                        new Rect(0, 0, 156, 156), null);

                                final BitmapDrawable avatarDrawable = new BitmapDrawable(MapsPlayer.this.getResources(), _roundedBitmap);

                                // the item's tag holds the user id
                                titleListAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this)
                                        .content(name + " (" + shownNumber + ")").icon(avatarDrawable)
                                        .backgroundColor(Color.WHITE).tag(userid).build());
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                titleListAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this)
                                        .content(name + " (" + shownNumber + ")").icon(R.drawable.ic_account_circle)
                                        .backgroundColor(Color.WHITE).tag(userid).build());
                            }
                        };
                        imageTargets.add(target);
                        Picasso.with(MapsPlayer.this)
                                .load(imageUri)
                                .into(target);


                    }


                    if (showDialog) {

                        // Any exception from building or showing the dialog is swallowed, so the
                        // ranking just does not appear.
                        try {

                            new MaterialDialog.Builder(MapsPlayer.this)
                                    .title(R.string.ranking)
                                    .iconRes(R.drawable.trophy_outline)
                                    .adapter(titleListAdapter, null)
                                    .positiveText(R.string.MORE_LEADERBOARDS)
                                    .onPositive((dialog, action) -> onLeaderboardSelected(dialog, action))
                                    .neutralText(R.string.ACHIEVEMENTS)
                                    .onNeutral((dialog, action) -> onAchievementsSelected(dialog, action))
                                    .show();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            private void onLeaderboardSelected(MaterialDialog dialog, DialogAction action) {
                signIn(getString(R.string.leaderboard_questions_answered_correctly__geoloot));
            }

            private void onAchievementsSelected(MaterialDialog dialog, DialogAction action) {
                showAchievements();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Hands the chosen row's tag (the user id), as text, to loadLevel.
     */
    private void onLevelChosen(MaterialDialog dialog, int position, MaterialSimpleListItem item) {
        loadLevel(item.getTag().toString());
    }

    /**
     * Shows the photo, name, level and marker progress of the child under "level" matching
     * uid, with extra tool buttons for admins.
     */
    private void loadLevel(final String uid) {
        Bundle extras = getIntent().getExtras();
        extras.getString("mapID");
        final DatabaseReference globalRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        globalRef.child("level").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // When nothing matches, no dialog opens, and read failures are ignored in
                // onCancelled.
                if (dataSnapshot.exists()) {

                    // If the query yields several children, each one overwrites level and
                    // markerCount and starts its own image load and dialog.
                    for (DataSnapshot nextUser : dataSnapshot.getChildren()) {
                        final Map<String, Object> newUser = (Map<String, Object>) nextUser.getValue();
                        final String name = String.valueOf(newUser.get("name"));
                        String photo = String.valueOf(newUser.get("photo"));
                        Object levelValue = newUser.get("level");
                        // level is first taken from the stored "level" field, and it survives only
                        // when markerCount falls outside every range below. Both fields must hold
                        // integer text: a missing value becomes "null" through String.valueOf, and
                        // parseInt then throws NumberFormatException.
                        level = Integer.parseInt(String.valueOf(levelValue));
                        Object markerValue = newUser.get("markers");
                        markerCount = Integer.parseInt(String.valueOf(markerValue));

                        Uri imageUri = Uri.parse(photo);

                        // Level for the marker count and the count that ends that level (progress maximum)
                        nextLevelMarkers = 5;

                        // The ranges run 0–2, 3–14, 15–24 and on up to 1605–1699 with no gaps or
                        // overlaps, so exactly one branch matches for any count from 0 to 1699.
                        // For example, 20 markers give level 3 and 25, 2 give level 1 and 3, and
                        // 1699 give level 30 and 1700. A negative count or one above 1699 matches
                        // no branch, so level keeps the stored "level" value and nextLevelMarkers
                        // stays 5.
                        if (markerCount >= 0 && markerCount <= 2) {
                            level = 1;
                            nextLevelMarkers = 3;
                        }
                        if (2 < markerCount && markerCount <= 14) {
                            level = 2;
                            nextLevelMarkers = 15;
                        }
                        if (14 < markerCount && markerCount <= 24) {
                            level = 3;
                            nextLevelMarkers = 25;
                        }
                        if (24 < markerCount && markerCount <= 34) {
                            level = 4;
                            nextLevelMarkers = 35;
                        }
                        if (34 < markerCount && markerCount <= 49) {
                            level = 5;
                            nextLevelMarkers = 50;
                        }
                        if (49 < markerCount && markerCount <= 69) {
                            level = 6;
                            nextLevelMarkers = 70;
                        }
                        if (69 < markerCount && markerCount <= 94) {
                            level = 7;
                            nextLevelMarkers = 95;
                        }
                        if (94 < markerCount && markerCount <= 129) {
                            level = 8;
                            nextLevelMarkers = 130;
                        }
                        if (129 < markerCount && markerCount <= 169) {
                            level = 9;
                            nextLevelMarkers = 170;
                        }
                        if (169 < markerCount && markerCount <= 209) {
                            level = 10;
                            nextLevelMarkers = 210;
                        }
                        if (209 < markerCount && markerCount <= 254) {
                            level = 11;
                            nextLevelMarkers = 255;
                        }
                        if (254 < markerCount && markerCount <= 304) {
                            level = 12;
                            nextLevelMarkers = 305;
                        }
                        if (304 < markerCount && markerCount <= 359) {
                            level = 13;
                            nextLevelMarkers = 360;
                        }
                        if (359 < markerCount && markerCount <= 414) {
                            level = 14;
                            nextLevelMarkers = 415;
                        }
                        if (414 < markerCount && markerCount <= 479) {
                            level = 15;
                            nextLevelMarkers = 480;
                        }
                        if (479 < markerCount && markerCount <= 544) {
                            level = 16;
                            nextLevelMarkers = 545;
                        }
                        if (544 < markerCount && markerCount <= 609) {
                            level = 17;
                            nextLevelMarkers = 610;
                        }
                        if (609 < markerCount && markerCount <= 679) {
                            level = 18;
                            nextLevelMarkers = 680;
                        }
                        if (679 < markerCount && markerCount <= 754) {
                            level = 19;
                            nextLevelMarkers = 755;
                        }
                        if (754 < markerCount && markerCount <= 829) {
                            level = 20;
                            nextLevelMarkers = 830;
                        }
                        if (829 < markerCount && markerCount <= 909) {
                            level = 21;
                            nextLevelMarkers = 910;
                        }
                        if (909 < markerCount && markerCount <= 989) {
                            level = 22;
                            nextLevelMarkers = 990;
                        }
                        if (989 < markerCount && markerCount <= 1074) {
                            level = 23;
                            nextLevelMarkers = 1075;
                        }
                        if (1074 < markerCount && markerCount <= 1159) {
                            level = 24;
                            nextLevelMarkers = 1160;
                        }
                        if (1159 < markerCount && markerCount <= 1244) {
                            level = 25;
                            nextLevelMarkers = 1245;
                        }
                        if (1244 < markerCount && markerCount <= 1329) {
                            level = 26;
                            nextLevelMarkers = 1330;
                        }
                        if (1329 < markerCount && markerCount <= 1419) {
                            level = 27;
                            nextLevelMarkers = 1420;
                        }
                        if (1419 < markerCount && markerCount <= 1509) {
                            level = 28;
                            nextLevelMarkers = 1510;
                        }
                        if (1509 < markerCount && markerCount <= 1604) {
                            level = 29;
                            nextLevelMarkers = 1605;
                        }
                        if (1604 < markerCount && markerCount <= 1699) {
                            level = 30;
                            nextLevelMarkers = 1700;
                        }


                        Target target = new Target() {
                            @Override
                            public void onPrepareLoad(Drawable errorDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                avatar.setImageBitmap(bitmap);
                                Bitmap theBitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();

                                final Bitmap _roundedBitmap = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                final Canvas _canvas = new Canvas(_roundedBitmap);// set clip path
                                final Path _path = new Path();
                                float positionX, positionY, radius;
                                positionX = positionY = (156 - 1) / 2.0f;
                                radius = Math.min(156, 156) / 2.0f;
                                _path.addCircle(positionX - 0, positionY - 0, radius, Path.Direction.CCW);
                                _canvas.clipPath(_path);
                                _canvas.drawBitmap(theBitmap, new Rect(0, 0, theBitmap.getWidth(), theBitmap.getHeight()),
                                        new Rect(0, 0, 156, 156), null);

                                final BitmapDrawable avatarDrawable = new BitmapDrawable(MapsPlayer.this.getResources(), _roundedBitmap);

                                //Admin Tools
                                if (userRole.equals("admin")) {
                                    new MaterialDialog.Builder(MapsPlayer.this)
                                            .icon(avatarDrawable)
                                            .limitIconToDefaultSize()
                                            .title(name)

                                            .content(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))

                                            .contentGravity(GravityEnum.CENTER)
                                            .neutralText(R.string.TOOLS)
                                            .onNeutral((dialog, action) -> onAdminToolsChosen(uid, dialog, action))
                                            .positiveText(R.string.MESSAGE)
                                            .onPositive((dialog, action) -> onSendMessageChosen(uid, dialog, action))
                                            .negativeText(R.string.WARNING)
                                            .onNegative((dialog, action) -> onWarnUserChosen(uid, dialog, action))
                                            .progress(false, nextLevelMarkers, true)
                                            .showListener(dialog -> onMarkerCountShown(dialog))
                                            .show();
                                } else {

                                    new MaterialDialog.Builder(MapsPlayer.this)
                                            .icon(avatarDrawable)
                                            .limitIconToDefaultSize()
                                            .title(name)
                                            .content(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .contentGravity(GravityEnum.CENTER)
                                            .positiveText(R.string.ENTENDIDO)
                                            .progress(false, nextLevelMarkers, true)
                                            .showListener(dialog -> onMarkerCountShownClose(dialog))
                                            .show();

                                }

                            }

                            private void onAdminToolsChosen(String id, MaterialDialog dialog, DialogAction action) {
                                showAdminTools(id);
                            }

                            private void onSendMessageChosen(String id, MaterialDialog dialog, DialogAction action) {
                                showSendMessageDialog(id);
                            }

                            private void onWarnUserChosen(String id, MaterialDialog dialog, DialogAction action) {
                                showWarnUserDialog(id);
                            }

                            // markerCount is read from the activity field when the dialog shows,
                            // not captured when the data was loaded. A later loadLevel that
                            // finishes first changes the value shown here.
                            private void onMarkerCountShown(DialogInterface dialog) {

                                ((MaterialDialog) dialog).setProgress(markerCount);
                            }

                            private void onMarkerCountShownClose(DialogInterface dialog) {

                                ((MaterialDialog) dialog).setProgress(markerCount);
                            }

                            // Same dialogs as the bitmap case, with the default account icon in
                            // place of the cropped photo.
                            @Override
                            public void onBitmapFailed(Drawable placeHolderDrawable) {

                                if (userRole.equals("admin")) {
                                    //Admin Tools
                                    new MaterialDialog.Builder(MapsPlayer.this)
                                            .iconRes(R.drawable.ic_account_circle)
                                            .limitIconToDefaultSize()
                                            .title(name)

                                            .content(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .contentGravity(GravityEnum.CENTER)
                                            .neutralText(R.string.TOOLS)
                                            .onNeutral((dialog, action) -> onAdminToolsSelected(uid, dialog, action))
                                            .positiveText(R.string.MESSAGE)
                                            .onPositive((dialog, action) -> onSendMessageSelected(uid, dialog, action))
                                            .negativeText(R.string.WARNING)
                                            .onNegative((dialog, action) -> onWarnUserSelected(uid, dialog, action))
                                            .progress(false, nextLevelMarkers, true)
                                            .showListener(dialog -> onMarkerCountShownNoPhoto(dialog))
                                            .show();
                                } else {

                                    new MaterialDialog.Builder(MapsPlayer.this)
                                            .iconRes(R.drawable.ic_account_circle)
                                            .limitIconToDefaultSize()
                                            .title(name)
                                            .content(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .contentGravity(GravityEnum.CENTER)
                                            .positiveText(R.string.ENTENDIDO)
                                            .progress(false, nextLevelMarkers, true)
                                            .showListener(dialog -> onMarkerCountShownCloseNoPhoto(dialog))
                                            .show();

                                }
                            }

                            private void onAdminToolsSelected(String id, MaterialDialog dialog, DialogAction action) {
                                showAdminTools(id);
                            }

                            private void onSendMessageSelected(String id, MaterialDialog dialog, DialogAction action) {
                                showSendMessageDialog(id);
                            }

                            private void onWarnUserSelected(String id, MaterialDialog dialog, DialogAction action) {
                                showWarnUserDialog(id);
                            }

                            private void onMarkerCountShownNoPhoto(DialogInterface dialog) {

                                ((MaterialDialog) dialog).setProgress(markerCount);
                            }

                            private void onMarkerCountShownCloseNoPhoto(DialogInterface dialog) {
                                ((MaterialDialog) dialog).setProgress(markerCount);
                            }
                        };
                        imageTargets.add(target);
                        Picasso.with(MapsPlayer.this)
                                .load(imageUri)
                                .into(target);

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads "inventory" for uid and shows each item count next to its bubble.
     */
    private void loadInventory (String uid){
        DatabaseReference globalRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        globalRef.child("inventory").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {


            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot nextUser : dataSnapshot.getChildren()) {
                        final Map<String, Object> newUser = (Map<String, Object>) nextUser.getValue();
                        final Object key = nextUser.getKey();
                        final Object ice = newUser.get("ice");
                        final Object darkness = newUser.get("darkness");
                        final Object wildcard = newUser.get("wildcard");
                        final Object blood = newUser.get("blood");
                        final Object light = newUser.get("light");
                        final Object fire = newUser.get("fire");
                        final Object shadow = newUser.get("shadow");
                        final Object magic  = newUser.get("magic");
                        final Object wild = newUser.get("wild");
                        final Object water = newUser.get("water");
                        final Object electricity  = newUser.get("electricity");
                        TextView countView;

                        // Only the child whose key equals uid updates the views; all other
                        // children are read and dropped.
                        if (key.equals(uid)) {

                            // All eleven items follow one rule. A null value leaves its views
                            // untouched. A value of 0 or more hides the bubble and shows the
                            // count. A negative value writes "0" and hides both views. A
                            // non-integer value makes Integer.valueOf throw NumberFormatException,
                            // and the items after it are not shown.
                            if (ice != null) {
                                if (ice != null && Integer.valueOf(String.valueOf(ice)) >= 0) {

                                    findViewById(R.id.bubble_ice).setVisibility(View.GONE);
                                    // iceCount is reused for every item, so afterwards it holds
                                    // the last non-null item in this order (electricity if
                                    // present), not necessarily ice.
                                    iceCount = String.valueOf(ice);
                                    findViewById(R.id.fice).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fice);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_ice).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fice);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fice).setVisibility(View.GONE);
                                }
                            }

                            if (darkness != null) {
                                if (darkness != null && Integer.valueOf(String.valueOf(darkness)) >= 0) {

                                    findViewById(R.id.bubble_darkness).setVisibility(View.GONE);
                                    iceCount = String.valueOf(darkness);
                                    findViewById(R.id.fdarkness).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fdarkness);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_darkness).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fdarkness);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fdarkness).setVisibility(View.GONE);
                                }
                            }

                            if (wildcard != null) {
                                if (wildcard != null && Integer.valueOf(String.valueOf(wildcard)) >= 0) {

                                    findViewById(R.id.bubble_wildcard).setVisibility(View.GONE);
                                    iceCount = String.valueOf(wildcard);
                                    findViewById(R.id.fwildcard).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fwildcard);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_wildcard).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fwildcard);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwildcard).setVisibility(View.GONE);
                                }
                            }

                            if (blood != null) {
                                if (blood != null && Integer.valueOf(String.valueOf(blood)) >= 0) {

                                    findViewById(R.id.bubble_blood).setVisibility(View.GONE);
                                    iceCount = String.valueOf(blood);
                                    findViewById(R.id.fblood).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fblood);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_blood).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fblood);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fblood).setVisibility(View.GONE);
                                }
                            }

                            if (light != null) {
                                if (light != null && Integer.valueOf(String.valueOf(light)) >= 0) {

                                    findViewById(R.id.bubble_light).setVisibility(View.GONE);
                                    iceCount = String.valueOf(light);
                                    findViewById(R.id.flight).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.flight);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_light).setVisibility(View.GONE);
                                    countView = findViewById(R.id.flight);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.flight).setVisibility(View.GONE);
                                }
                            }

                            if (fire != null) {
                                if (fire != null && Integer.valueOf(String.valueOf(fire)) >= 0) {

                                    findViewById(R.id.bubble_fire).setVisibility(View.GONE);
                                    iceCount = String.valueOf(fire);
                                    findViewById(R.id.ffire).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.ffire);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_fire).setVisibility(View.GONE);
                                    countView = findViewById(R.id.ffire);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.ffire).setVisibility(View.GONE);
                                }
                            }

                            if (shadow != null) {
                                if (shadow != null && Integer.valueOf(String.valueOf(shadow)) >= 0) {

                                    findViewById(R.id.bubble_shadow).setVisibility(View.GONE);
                                    iceCount = String.valueOf(shadow);
                                    findViewById(R.id.fshadow).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fshadow);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_shadow).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fshadow);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fshadow).setVisibility(View.GONE);
                                }
                            }

                            if (magic != null) {
                                if (magic != null && Integer.valueOf(String.valueOf(magic)) >= 0) {

                                    findViewById(R.id.bubble_magic).setVisibility(View.GONE);
                                    iceCount = String.valueOf(magic);
                                    findViewById(R.id.fmagic).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fmagic);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_magic).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fmagic);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fmagic).setVisibility(View.GONE);
                                }
                            }

                            if (wild != null) {
                                if (wild != null && Integer.valueOf(String.valueOf(wild)) >= 0) {

                                    findViewById(R.id.bubble_wild).setVisibility(View.GONE);
                                    iceCount = String.valueOf(wild);
                                    findViewById(R.id.fwild).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fwild);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_wild).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fwild);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwild).setVisibility(View.GONE);
                                }
                            }

                            if (water != null) {
                                if (water != null && Integer.valueOf(String.valueOf(water)) >= 0) {

                                    findViewById(R.id.bubble_water).setVisibility(View.GONE);
                                    iceCount = String.valueOf(water);
                                    findViewById(R.id.fwater).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.fwater);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_water).setVisibility(View.GONE);
                                    countView = findViewById(R.id.fwater);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwater).setVisibility(View.GONE);
                                }
                            }

                            if (electricity != null) {
                                if (electricity != null && Integer.valueOf(String.valueOf(electricity)) >= 0) {

                                    findViewById(R.id.bubble_electricity).setVisibility(View.GONE);
                                    iceCount = String.valueOf(electricity);
                                    findViewById(R.id.felectricity).setVisibility(View.VISIBLE);
                                    countView = findViewById(R.id.felectricity);
                                    countView.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_electricity).setVisibility(View.GONE);
                                    countView = findViewById(R.id.felectricity);
                                    iceCount = "0";
                                    countView.setText(String.valueOf(iceCount));
                                    findViewById(R.id.felectricity).setVisibility(View.GONE);
                                }
                            }
                        }

                    }

                } else {
                    // Only iceCount is reset when the query is empty; the counters on screen keep
                    // their previous values.
                    iceCount = "0";
                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Writes one inventory counter for uid and then re-reads the inventory. index selects the key:
     * 0 wildcard, 1 darkness, 2 blood, 3 ice, 4 light, 5 fire, 6 shadow, 7 magic, 8 wild, 9 water,
     * 10 electricity. Any other index writes nothing.
     */
    final void addInventoryItem (final MaterialDialog dialog, String uid, String amount, int index, String blood, String darkness
            , String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {

        final DatabaseReference globalRef = FirebaseDatabase.getInstance().getReference().child("geoloot");

        // throws on a non-numeric amount before anything is written
        int parsedAmount = Integer.valueOf(amount);

        // The dialog is dismissed before the write, even when i matches no key, and a failure to
        // dismiss is ignored.
        try {

            dialog.dismiss();
        } catch (Exception e) {

        }
        switch (index) {
            case 0:
                // The amount is stored as the original string, not as parsedAmount. loadInventory
                // accepts either form, so "07" passes its check as 7 but is displayed as "07".
                globalRef.child("inventory").child(uid).child("wildcard").setValue(amount);
                break;

            case 1:
                globalRef.child("inventory").child(uid).child("darkness").setValue(amount);
                break;

            case 2:
                globalRef.child("inventory").child(uid).child("blood").setValue(amount);
                break;

            case 3:
                globalRef.child("inventory").child(uid).child("ice").setValue(amount);
                break;

            case 4:
                globalRef.child("inventory").child(uid).child("light").setValue(amount);
                break;

            case 5:
                globalRef.child("inventory").child(uid).child("fire").setValue(amount);
                break;

            case 6:
                globalRef.child("inventory").child(uid).child("shadow").setValue(amount);
                break;

            case 7:
                globalRef.child("inventory").child(uid).child("magic").setValue(amount);
                break;

            case 8:
                globalRef.child("inventory").child(uid).child("wild").setValue(amount);
                break;

            case 9:
                globalRef.child("inventory").child(uid).child("water").setValue(amount);
                break;

            case 10:
                globalRef.child("inventory").child(uid).child("electricity").setValue(amount);
                break;

            default:
                break;
        }
        // Re-reads the same id that was just written, so the counters are refreshed from the
        // stored data.
        loadInventory (uid);


    }
    String levelKey;
    boolean isFirstRun;
    String actionType;

    private void showAdminTools(String userToBan) {
        MaterialSimpleListAdapter toolsAdapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int which, MaterialSimpleListItem item) {
                // The indexes follow the order the items are added below: 0 is the ban entry and 1
                // is the inventory entry. Adding or reordering items must keep these cases in
                // step.
                switch (which) {
                    case 0:
                        showBanUserDialog(userToBan);
                        break;
                    case 1:
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(userToBan).addListenerForSingleValueEvent(new InventoryListener(MapsPlayer.this, userToBan));
                        break;
                }
            }
        });

        toolsAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.Ban)).icon(R.drawable.account_alert).backgroundColor(Color.WHITE).build());
        toolsAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.edituserinventory)).icon(R.drawable.cart_plus_48).backgroundColor(Color.WHITE).build());
        new MaterialDialog.Builder(this)
                .title(R.string.admin_tools)
                .adapter(toolsAdapter, null)
                .show();
    }

    private void openOwnMapEditor() {
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // This requires a "mapID" extra on the launching intent. Without any extras, getExtras()
        // returns null and this line throws.
        final String mapId = getIntent().getExtras().getString("mapID");
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("users").child(userId).orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A match means the map belongs to the signed-in user. The editor opens only then
                // or for an admin; anyone else gets the question dialog instead.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot user : dataSnapshot.getChildren()) {
                        Intent editorIntent = new Intent(MapsPlayer.this, MapsCreator.class);
                        editorIntent.putExtra("mapID",mapId );
                        // finish() only schedules this activity to close, so the startActivity
                        // after it still runs.
                        finish();
                        startActivity(editorIntent);

                    }
                } else {
                    if (userRole.equals("admin")) {
                        Intent editorIntent = new Intent(MapsPlayer.this, MapsCreator.class);
                        editorIntent.putExtra("mapID",mapId );
                        finish();
                        startActivity(editorIntent);
                        Toast.makeText(MapsPlayer.this, "Editando mapa de usuario como administrador", Toast.LENGTH_LONG).show();
                    }else{

                        showAddQuestionDialog(null);

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    void submitReport(MaterialDialog mDialogReport, String description, String title, String category) {

        mDialogReport.dismiss();
        handleAnswer(title, "r");


        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        sendUserAlert(userId, getString(R.string.sendedreport));

        // Timestamps are written in UTC with zero-padded fields, so they sort correctly as plain
        // strings.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastSavedTimestamp = dateFormat.format(new Date()).toString();
        String mapId = getIntent().getExtras().getString("mapID");

        DatabaseReference reportRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child("questions").push();
        reportRef.child("reporter").setValue(userId);
        reportRef.child("description").setValue(description);
        reportRef.child("category").setValue(category);
        reportRef.child("timestamp").setValue(lastSavedTimestamp);
        reportRef.child("map").setValue(mapId);
        reportRef.child("title").setValue(title);
        reportRef.child("state").setValue("open");
        // Each report adds 1 to the reported-questions event score.
        submitScore(getString(R.string.event_reported_questions__geoloot), 1);
    }

    void applyTrapAt(String input, MaterialDialog selectTrap, LatLng latLng) {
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
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.treasure_chest_red)
                .limitIconToDefaultSize()
                .title(R.string.treasure_chest)
                .content(R.string.treasure_chest_contentdialog, true)
                .positiveText(R.string.ACCEPT)
                .negativeText(R.string.CANCEL)
                .onPositive((dialog, which) -> onTreasureAccepted(dialog, which))
                .show();
    }

    /**
     * Both arguments are ignored. Accepting only records a pending chest reward.
     */
    private void onTreasureAccepted(MaterialDialog dialog, DialogAction which){
        setPendingReward("chest", "title");
    }


    private void openTreasureChest() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // random trap element (1-10) and amount (1-4)
        int trapIndex = 1 + (int) (Math.random() * 10);
        // Math.random() is in [0, 1), so the cast gives 0..3 and the amount is 1..4. For example,
        // 0.99 * 4 = 3.96 truncates to 3, giving 4. In the same way, trapIndex reaches 10 only for
        // values of 0.9 and above.
        int amount = 1 + (int) (Math.random() * 4);
        String trapKey = "";
        String trapName = "";
        if (trapIndex == 1) {
            trapKey = "blood";
            trapName = getString(R.string.wblood);
        }
        if (trapIndex == 2) {
            trapKey = "darkness";
            trapName = getString(R.string.wdarkness);
        }
        if (trapIndex == 3) {
            trapKey = "electricity";
            trapName = getString(R.string.welectricity);
        }
        if (trapIndex == 4) {
            trapKey = "fire";
            trapName = getString(R.string.wfire);
        }
        if (trapIndex == 5) {
            trapKey = "ice";
            trapName = getString(R.string.wice);
        }
        if (trapIndex == 6) {
            trapKey = "light";
            trapName = getString(R.string.wlight);
        }
        if (trapIndex == 7) {
            trapKey = "magic";
            trapName = getString(R.string.wmagic);
        }
        if (trapIndex == 8) {
            trapKey = "shadow";
            trapName = getString(R.string.wshadow);
        }
        if (trapIndex == 9) {
            trapKey = "water";
            trapName = getString(R.string.wwater);
        }
        if (trapIndex == 10) {
            trapKey = "wild";
            trapName = getString(R.string.wwild);
        }
        // An amount of 1 uses the singular connecting word R.string.tof. Larger amounts use
        // R.string.tsof.
        if (amount == 1) {
            new MaterialDialog.Builder(this)
                    .iconRes(R.drawable.treasure_chest_green)
                    .limitIconToDefaultSize()
                    .title(R.string.treasure_chest)
                    .content(getString(R.string.got) + " " + amount + " " + getString(R.string.tof) + " " + trapName)
                    .positiveText(R.string.OK)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .iconRes(R.drawable.treasure_chest_green)
                    .limitIconToDefaultSize()
                    .title(R.string.treasure_chest)
                    .content(getString(R.string.got) + " " + amount + " " + getString(R.string.tsof) + " " + trapName)
                    .positiveText(R.string.OK)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
        }
        // The dialog does not block, so the item is added as soon as the dialog is shown, whether
        // or not the user has pressed OK.
        addInventoryItem(userId, trapKey, amount);
    }


    private void showTrapsShop() {

        MaterialSimpleListAdapter shopAdapter = new MaterialSimpleListAdapter(
                (listDialog, which, trap) -> onTrapShopItemSelected(listDialog, which, trap));

        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.darkness) + " x30").icon(R.drawable.skull).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.blood) + " x30").icon(R.drawable.blood).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.ice) + " x30").icon(R.drawable.ice).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.light) + " x30").icon(R.drawable.light).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.fire) + " x30").icon(R.drawable.fire).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.shadow) + " x30").icon(R.drawable.ghost).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.magic) + " x30").icon(R.drawable.magic).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.wild) + " x30").icon(R.drawable.wild).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.water) + " x30").icon(R.drawable.water).backgroundColor(Color.WHITE).build());
        shopAdapter.add(new MaterialSimpleListItem.Builder(this).content(getString(R.string.electricity) + " x30").icon(R.drawable.electricity).backgroundColor(Color.WHITE).build());

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.trapsshop)
                .adapter(shopAdapter, null)
                .show();

        dialog.show();
    }

    private void onTrapShopItemSelected(MaterialDialog dialog, int which, MaterialSimpleListItem trap) {
        String input = trap.getContent().toString();
        selectTrap(input, dialog);
    }

    void selectTrap(String input, MaterialDialog selectTrap) {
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


    void showInventory(String uid, LatLng latLng) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                        // Each trap count is copied into a field before the list is built.
                        // applyTrapAt reads these fields to decide whether a trap may be placed,
                        // so they must be set before the dialog can be tapped.
                        Map<String, Object> map = (Map<String, Object>) itemSnapshot.getValue();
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
                        MaterialSimpleListAdapter inventoryAdapter = new MaterialSimpleListAdapter(
                                (listDialog, which, trap) -> applySelection(latLng, listDialog, which, trap));

                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.darkness) + " (" + darknessCount + ")").icon(R.drawable.skull).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.blood) + " (" + bloodCount + ")").icon(R.drawable.blood).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.ice) + " (" + iceCount + ")").icon(R.drawable.ice).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.light) + " (" + lightCount + ")").icon(R.drawable.light).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.fire) + " (" + fireCount + ")").icon(R.drawable.fire).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.shadow) + " (" + shadowCount + ")").icon(R.drawable.ghost).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.magic) + " (" + magicCount + ")").icon(R.drawable.magic).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.wild) + " (" + wildCount + ")").icon(R.drawable.wild).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.water) + " (" + waterCount + ")").icon(R.drawable.water).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(getString(R.string.electricity) + " (" + electricityCount + ")").icon(R.drawable.electricity).backgroundColor(Color.WHITE).build());
                        // These two items must keep the R.string.buymore and
                        // R.string.treasure_chest labels, because applyTrapAt recognises them by
                        // that text.
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(R.string.buymore).icon(R.drawable.cart_plus).backgroundColor(Color.WHITE).build());
                        inventoryAdapter.add(new MaterialSimpleListItem.Builder(MapsPlayer.this).content(R.string.treasure_chest).icon(R.drawable.treasure_chest).backgroundColor(Color.WHITE).build());
                        try {
                            MaterialDialog dialog = new MaterialDialog.Builder(MapsPlayer.this)
                                    .title(R.string.trapsinventory)
                                    .adapter(inventoryAdapter, null)
                                    .show();
                            dialog.show();

                        } catch (Exception e) {

                        }

                    }
                }
            }

            private void applySelection(LatLng latLng, MaterialDialog dialog, int which, MaterialSimpleListItem trap) {
                String input = trap.getContent().toString();
                applyTrapAt(input, dialog, latLng);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    String titleLatitude;
    String titleLongitude;
    MaterialDialog loadingDialog;
    String timestamp;
    MaterialDialog currentDialog;
    String mapName;
    String mapOwner;
    int mapMode;
    String pendingKey;
    String pendingValue;
    public boolean isLoaded;
    Double distance;
    public String mapTitle;
    private int previousTrapTotal;
    private int currentTrapTotal;
    private int previousWildcardCount;
    String lastMessage;
    String lastAction;
    boolean materialsLoaded;
    public boolean monstersLoaded;
    private int loadWaitCount;

    void watchInventory(String uid)
    {
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(uid), new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
              {
                if (dataSnapshot.exists())
                  {
                    for (DataSnapshot child : dataSnapshot.getChildren())
                      {
                        Map<String, Object> map = (Map<String, Object>) child.getValue();
                        int wildcardsInvalid = 1;
                        int totalsInvalid;
                        // total trap count before the update
                        try
                          {
                            // If the counts held before this snapshot do not all parse, for
                            // instance before any inventory has been read, totalsInvalid stays 1
                            // and no gain event can fire. Only a snapshot compared against a fully
                            // parsed earlier one can report a gain.
                            previousTrapTotal = Integer.valueOf(bloodCount).intValue()
                                    + Integer.valueOf(darknessCount).intValue()
                                    + Integer.valueOf(electricityCount).intValue()
                                    + Integer.valueOf(fireCount).intValue()
                                    + Integer.valueOf(iceCount).intValue()
                                    + Integer.valueOf(lightCount).intValue()
                                    + Integer.valueOf(magicCount).intValue()
                                    + Integer.valueOf(shadowCount).intValue()
                                    + Integer.valueOf(waterCount).intValue()
                                    + Integer.valueOf(wildCount).intValue();
                            totalsInvalid = 0;
                          }
                        catch (Exception e)
                          {
                            previousTrapTotal = 0;
                            totalsInvalid = 1;
                          }
                        try
                          {
                            // String.valueOf turns a missing key into the text "null". That fails
                            // the parse below and marks the totals invalid rather than counting as
                            // zero.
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
                          }
                        catch (Exception e)
                          {
                          }
                        // total trap count after the update
                        try
                          {
                            // A failure here also sets totalsInvalid, so a partly unreadable
                            // inventory never raises an event.
                            currentTrapTotal = Integer.valueOf(bloodCount).intValue()
                                    + Integer.valueOf(darknessCount).intValue()
                                    + Integer.valueOf(electricityCount).intValue()
                                    + Integer.valueOf(fireCount).intValue()
                                    + Integer.valueOf(iceCount).intValue()
                                    + Integer.valueOf(lightCount).intValue()
                                    + Integer.valueOf(magicCount).intValue()
                                    + Integer.valueOf(shadowCount).intValue()
                                    + Integer.valueOf(waterCount).intValue()
                                    + Integer.valueOf(wildCount).intValue();
                          }
                        catch (Exception e)
                          {
                            currentTrapTotal = 0;
                            totalsInvalid = 1;
                          }
                        try
                          {
                            // The event amount is the net increase across all ten types; for
                            // example, 10 before and 13 after adds 3. A drop, such as after
                            // placing a trap, raises nothing here.
                            if (previousTrapTotal < currentTrapTotal && totalsInvalid == 0)
                              {
                                submitScore(getString(R.string.event_traps_get__geoloot),
                                        currentTrapTotal - previousTrapTotal);
                              }
                          }
                        catch (Exception e)
                          {
                          }
                        try
                          {
                            // wildcardsInvalid starts at 1 and only drops to 0 when the previous
                            // wildcard count parses. Until then a snapshot just sets the baseline
                            // without an event.
                            previousWildcardCount = Integer.valueOf(wildcardCount);
                            wildcardsInvalid = 0;
                          }
                        catch (Exception e)
                          {
                            previousWildcardCount = 0;
                          }
                        try
                          {
                            wildcardCount = String.valueOf(map.get("wildcard"));
                            // A gain raises the wildcard event and a loss raises the consume
                            // event, each with the difference; for example, 20 to 17 consumes 3.
                            // Equal counts raise nothing. If the new value fails to parse,
                            // wildcardCount becomes "0" and the next snapshot compares against 0.
                            if (previousWildcardCount < Integer.valueOf(wildcardCount).intValue() && wildcardsInvalid == 0)
                              {
                                submitScore(getString(R.string.event_wildcards__geoloot),
                                        Integer.valueOf(wildcardCount).intValue() - previousWildcardCount);
                                continue;
                              }
                            if (previousWildcardCount > Integer.valueOf(wildcardCount).intValue() && wildcardsInvalid == 0)
                              {
                                submitScore(getString(R.string.event_wildcards_consume__geoloot),
                                        previousWildcardCount - Integer.valueOf(wildcardCount).intValue());
                              }
                          }
                        catch (Exception e)
                          {
                            wildcardCount = "0";
                          }
                      }
                  }
              }

            @Override
            public void onCancelled(DatabaseError firebaseError)
              {
              }
        });
    }

    void createDefaultInventory()
    {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(uid).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
              {
                // Defaults are written only when the inventory node has no data; an existing
                // inventory, even a partial one, is left as is. Values are stored as strings here
                // while saveTrap writes an Integer, and loadInventory reads both through
                // String.valueOf.
                if (dataSnapshot.exists())
                  {
                    for (DataSnapshot child : dataSnapshot.getChildren())
                      {
                      }
                  }
                else
                  {
                    // new player: start with one trap of each type and 20 wildcards
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    database.getReference().child("geoloot").child("inventory").child(uid).child("blood").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("darkness").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("electricity").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("fire").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("ice").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("light").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("magic").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("shadow").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("water").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("wild").setValue("1");
                    database.getReference().child("geoloot").child("inventory").child(uid).child("wildcard").setValue("20");
                  }
              }

            @Override
            public void onCancelled(DatabaseError firebaseError)
              {
              }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_playing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_add)
          {
            // The add action is consumed here so it does not reach the superclass handler.
            return true;
          }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInfoWindowLongClick(Marker marker)
    {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Markers without a tag are ignored. A trap (its trap name) takes priority over a question
        // key (the title), and a tag with neither is ignored.
        if (marker.getTag() != null)
          {
            MarkerData markerData = (MarkerData) marker.getTag();
            if (markerData.getTrapName() != null)
              {
                showInventory(uid, null);
              }
            else if (markerData.getTitle() != null)
              {
                loadQuestion(markerData.getTitle());
              }
            else
              {
              }
          }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnInfoWindowLongClickListener(this);
        googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
              {
                // While the toolbar is open, a map tap only closes it and nothing else runs.
                if (fabToolbar.isToolbar())
                  {
                    fabToolbar.hide();
                  }
                else
                  {
                    // Every marker in the three sets that passes isInfoWindowShown() gets hideInfoWindow() and marks the tap as
                    // handled. The inventory opens only when none matched.
                    int markerClicked = 0;
                    for (Marker marker : nearbyMarkers)
                      {
                        if (marker.isInfoWindowShown())
                          {
                            marker.hideInfoWindow();
                            markerClicked = 1;
                          }
                      }
                    for (Marker marker : trapMarkers)
                      {
                        if (marker.isInfoWindowShown())
                          {
                            marker.hideInfoWindow();
                            markerClicked = 1;
                          }
                      }
                    for (Marker marker : visibleMarkers)
                      {
                        if (marker.isInfoWindowShown())
                          {
                            marker.hideInfoWindow();
                            markerClicked = 1;
                          }
                      }
                    // a tap on empty map space opens the inventory at that point
                    if (markerClicked == 0)
                      {
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        showInventory(uid, latLng);
                      }
                  }
              }
        });
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.def));
        MarkerInfoAdapter adapter = new MarkerInfoAdapter(this);
        this.googleMap.setInfoWindowAdapter(adapter);
        // If a location arrived before the map, centre on it at zoom 14 and remember it in
        // lastLatLng.
        if (lastLocation != null)
          {
            LatLng latLng = lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
          }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        updateLastLocation();
        startLocationUpdates();
        checkLocationSettings();
        // With a location already known, everything loads at once. Otherwise a dialog shows and
        // the same sequence runs from the poll below.
        if (lastLocation != null)
          {
            googleMap.clear();
            checkMapProximity();
            loadMapData();
            loadTraps();
            startTrapScan();
            loadProfessionMarkers();
            startCoordinateScan();
            collectNearbyMaterials();
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
            if (hasLocationPermission())
              {
                // This returns only when neither fine nor coarse location is granted; either one
                // suffices. Returning here also skips the wait dialog and the game-services start
                // below.
                if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED)
                  {
                    return;
                  }
                LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                Map<String, Object> map = new HashMap<>();
                map.put("timestamp", timestamp);
                Map<String, Object> locationMap = new HashMap<>();
                locationMap.put("latitude", lastLocation.getLatitude());
                locationMap.put("longitude", lastLocation.getLongitude());
                map.put("location", locationMap);
                getIntent().getExtras().getString("mapID");
                FirebaseDatabase.getInstance();
              }
            else
              {
                requestLocationPermission();
              }
          }
        else
          {
            loadingDialog = new MaterialDialog.Builder(this).title(R.string.loadingmap)
                    .content(R.string.please_wait_location).progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false)
                    .neutralText(R.string.GOBACK).autoDismiss(false).onNeutral(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                DialogAction which)
                          {
                            finish();
                            onBackPressed();
                          }
                    }).show();
            // poll every second until a location is known
            locationHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                  {
                    // There is no upper limit: the check reschedules itself every second for as
                    // long as no location arrives. Only the dialog's button leaves, through
                    // finish, and onDestroy then removes the check.
                    if (lastLocation == null)
                      {
                        locationHandler.postDelayed(this, 1000L);
                      }
                    else
                      {
                        try
                          {
                            // The dialog may already be gone; a failure to dismiss is ignored so
                            // loading still proceeds.
                            loadingDialog.dismiss();
                          }
                        catch (Exception e)
                          {
                          }
                        googleMap.clear();
                        checkMapProximity();
                        loadMapData();
                        loadTraps();
                        startTrapScan();
                        loadProfessionMarkers();
                        startCoordinateScan();
                        collectNearbyMaterials();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                        if (hasLocationPermission())
                          {
                            if (ActivityCompat.checkSelfPermission(MapsPlayer.this,
                                    "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(MapsPlayer.this,
                                    "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                              {
                                // This return only ends the current run; the rest of onConnected(Bundle)
                                // finished long before.
                                return;
                              }
                            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude());
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                            Map<String, Object> map = new HashMap<>();
                            map.put("timestamp", timestamp);
                            Map<String, Object> locationMap = new HashMap<>();
                            locationMap.put("latitude", lastLocation.getLatitude());
                            locationMap.put("longitude", lastLocation.getLongitude());
                            map.put("location", locationMap);
                            getIntent().getExtras().getString("mapID");
                            FirebaseDatabase.getInstance();
                          }
                        else
                          {
                            requestLocationPermission();
                          }
                      }
                  }
            }, 1000L);
          }
        // This runs only when a location was known on entry; otherwise the first dialog covers the
        // wait.
        if (!mapLoaded && lastLocation != null)
          {
            final MaterialDialog waitDialog = new MaterialDialog.Builder(this)
                    .title(R.string.loadingmap).content(R.string.please_wait_location).progress(true, 0)
                    .progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).neutralText(R.string.GOBACK).autoDismiss(false)
                    .onNeutral(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                DialogAction which)
                          {
                            finish();
                            onBackPressed();
                          }
                    }).show();
            final Handler waitHandler = new Handler();
            // keep the dialog up until the map is loaded, for at most ten seconds
            waitHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                  {
                    // loadWaitCount is a field and is not reset here, so the ten retries are
                    // shared across calls. Once they are used up, the dialog is dismissed whether
                    // or not the map has loaded.
                    if (!mapLoaded && loadWaitCount < 10)
                      {
                        try
                          {
                            waitHandler.postDelayed(this, 1000L);
                            loadWaitCount++;
                          }
                        catch (Exception e)
                          {
                          }
                      }
                    else
                      {
                        try
                          {
                            waitDialog.dismiss();
                          }
                        catch (Exception e)
                          {
                          }
                      }
                  }
            }, 1000L);
          }
        try
          {
            // A signed-in player starts game services now; otherwise they are tried once after
            // five seconds, with no further retry.
            if (isGoogleSignedIn())
              {
                signInSilently();
              }
            else
              {
                final Handler startHandler = new Handler();
                startHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                      {
                        signInSilently();
                        startHandler.removeCallbacks(this);
                      }
                }, 5000L);
              }
          }
        catch (Exception e)
          {
          }
    }

    private void placeTrap(String type, LatLng latLng)
    {
        // A null point means the player's last known location, so saveTrap always receives a point
        // from this path.
        saveTrap(type, latLng == null ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : latLng,
                FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private void saveTrap(String type, LatLng latLng, String uid)
    {
        String mapId = getIntent().getExtras().getString("mapID");
        Map<String, Object> map = new HashMap<>();
        map.put("owner", uid);
        map.put("type", type);
        Map<String, Object> locationMap = new HashMap<>();
        if (latLng == null)
          {
            locationMap.put("latitude", lastLocation.getLatitude());
            locationMap.put("longitude", lastLocation.getLongitude());
            map.put("location", locationMap);
            // floor(x * 1E07) / 1E07 cuts the value to seven decimals, rounding toward negative
            // infinity. For example, 52.123456789 gives 52.1234567 and -0.12345678 gives
            // -0.1234568.
            titleLatitude = String.valueOf(Math.floor(lastLocation.getLatitude() * 1E07) / 1E07);
            titleLongitude = String.valueOf(Math.floor(lastLocation.getLongitude() * 1E07) / 1E07);
            map.put("title", titleLatitude + "," + titleLongitude);
          }
        else
          {
            locationMap.put("latitude", latLng.latitude);
            locationMap.put("longitude", latLng.longitude);
            map.put("location", locationMap);
            titleLatitude = String.valueOf(Math.floor(latLng.latitude * 1E07) / 1E07);
            titleLongitude = String.valueOf(Math.floor(latLng.longitude * 1E07) / 1E07);
            map.put("title", titleLatitude + "," + titleLongitude);
          }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference trapsRef = database.getReference().child("geoloot").child("maps").child("traps").child(mapId);
        String trapKey = trapsRef.push().getKey();
        // The coordinate title put above is replaced by the generated key before the write, so the
        // stored trap's title is its key.
        map.put("title", trapKey);
        trapsRef.child(trapKey).setValue(map);
        FirebaseDatabase.getInstance().getReference().child("geoloot");
        // Each ternary passes the previous result along unless its own type matches, so after the
        // chain currentCount holds only the count for the given type. For type "fire" with
        // fireCount "3", the fire line yields 3, every later line keeps it, and the inventory
        // entry is written as 2.
        int blood = type.equals("blood") ? Integer.valueOf(bloodCount).intValue() : 0;
        int darkness = type.equals("darkness") ? Integer.valueOf(darknessCount).intValue() : blood;
        int electricity = type.equals("electricity") ? Integer.valueOf(electricityCount).intValue() : darkness;
        int fire = type.equals("fire") ? Integer.valueOf(fireCount).intValue() : electricity;
        int ice = type.equals("ice") ? Integer.valueOf(iceCount).intValue() : fire;
        int light = type.equals("light") ? Integer.valueOf(lightCount).intValue() : ice;
        int magic = type.equals("magic") ? Integer.valueOf(magicCount).intValue() : light;
        int shadow = type.equals("shadow") ? Integer.valueOf(shadowCount).intValue() : magic;
        int water = type.equals("water") ? Integer.valueOf(waterCount).intValue() : shadow;
        int currentCount = type.equals("wild") ? Integer.valueOf(wildCount).intValue() : water;
        // one trap of this type is used up
        database.getReference().child("geoloot").child("inventory").child(uid).child(type).setValue(currentCount - 1);
        incrementAchievement(getString(R.string.achievement_place_10_traps__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_place_50_traps__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_place_200_traps__geoloot), 1);
        submitScore(getString(R.string.event_added_traps__geoloot), 1);
    }

    private void spawnMaterial(LatLng latLng, int force)
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String uid = user.getUid();
        // && binds tighter than ||, so this reads (not the map owner and force 0) or force 1.
        // Force 1 always spawns, force 0 spawns only for players other than the map owner, and any
        // other force value spawns nothing.
        if (!hasMapUser && force == 0 || force == 1)
          {
            Map<String, Object> map = new HashMap<>();
            map.put("timestamp", timestamp);
            Map<String, Object> locationMap = new HashMap<>();
            // random offset of up to 0.001 degrees in each direction
            double latitudeOffset = Math.random() / 1000.0;
            // A second draw in the same range decides the sign. It exceeds 0.0005 about half the
            // time, and then the offset is negated.
            double latitudeSign = Math.random() / 1000.0;
            double longitudeOffset = Math.random() / 1000.0;
            double longitudeSign = Math.random() / 1000.0;
            if (latitudeSign > 0.0005)
              {
                latitudeOffset *= -1.0;
              }
            if (longitudeSign > 0.0005)
              {
                longitudeOffset *= -1.0;
              }
            // Offsets apply only when no point is given; a passed point is stored exactly as
            // given.
            if (latLng == null)
              {
                locationMap.put("latitude", lastLocation.getLatitude() + latitudeOffset);
                locationMap.put("longitude", lastLocation.getLongitude() + longitudeOffset);
                map.put("location", locationMap);
                // The random offset is added before truncating, so the title matches the stored,
                // offset location to seven decimals.
                titleLatitude = String.valueOf(Math.floor((lastLocation.getLatitude() + latitudeOffset) * 1E07) / 1E07);
                titleLongitude = String.valueOf(Math.floor((lastLocation.getLongitude() + longitudeOffset) * 1E07) / 1E07);
                map.put("title", titleLatitude + "," + titleLongitude);
              }
            else
              {
                locationMap.put("latitude", latLng.latitude);
                locationMap.put("longitude", latLng.longitude);
                map.put("location", locationMap);
                titleLatitude = String.valueOf(Math.floor(latLng.latitude * 1E07) / 1E07);
                titleLongitude = String.valueOf(Math.floor(latLng.longitude * 1E07) / 1E07);
                map.put("title", titleLatitude + "," + titleLongitude);
              }
            if (user != null)
              {
                getIntent().getExtras().getString("mapID");
                FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("materials").child(uid).push().setValue(map);
                FirebaseDatabase.getInstance().getReference().child("geoloot");
                if (!getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("tutorial_professionmaterials", false))
                  {
                    try
                      {
                        // The camera centres on the truncated title coordinates rather than the
                        // exact stored location, at zoom 17, closer than the 14 used elsewhere. A
                        // parse failure inside the try only skips the tutorial.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(titleLatitude).doubleValue(),
                                Double.valueOf(titleLongitude).doubleValue())));
                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
                        showProfessionMaterialsTutorial();
                      }
                    catch (Exception e)
                      {
                      }
                  }
              }
          }
    }
    String initialUpgraded;
    private HashMap<String, Map> markerQuestions;
    private HashMap<String, String> markerEditors;
    final Handler uiHandler = new Handler();
    @Override
    public void onMarkerDragEnd(Marker marker) {
        Map coordinatesMap = new HashMap();
        // Math.floor truncates toward negative infinity at 7 decimals: 40.12345678 becomes
        // 40.1234567, while -3.12345678 becomes -3.1234568.
        coordinatesMap.put("latitude", Math.floor(marker.getPosition().latitude * 10_000_000) / 10_000_000);
        coordinatesMap.put("longitude", Math.floor(marker.getPosition().longitude * 10_000_000) / 10_000_000);
        String mapId = getIntent().getExtras().getString("mapID");

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // Finds the trap with the title marker.getTitle(), limited to one result, and puts coordinatesMap
        // under each match's location child.
        database.getReference().child("geoloot").child("maps").child("traps").child(mapId).orderByChild("title").equalTo(marker.getTitle()).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        database.getReference().child("geoloot").child("maps").child("traps").child(mapId).child(child.getKey()).child("location").setValue(coordinatesMap);

                        marker.setSnippet("Borrar marcador");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    String coordsKey;
    /**
     * Map origin parsed from the coords node; markers are offset relative to it.
     */
    Double latitude;

    Runnable mapDataPoll;
    /**
     * Professions and markers are requested first. The coords, reference, markers and level reads
     * then run nested, each one using fields set by the one before.
     */
    private void loadMapData() {
        loadProfessionData();
        loadMarkers();

        try {

            handler.removeCallbacks(mapDataPoll);
            handler.postDelayed(mapDataPoll = new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms with no limit until isDrawing is true, or until onDestroy
                    // removes it; a later loadMapData call replaces a poll still waiting.
                    if (!isDrawing) {
                        // Not ready yet, check again shortly.
                        handler.postDelayed(this, 100);
                    } else {
                        // The else branch does not re-post, so the loading chain below starts at
                        // most once per loadMapData call.
                        handler.removeCallbacks(this);

                        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        final String mapId = getIntent().getExtras().getString("mapID");

                        final FirebaseDatabase database = FirebaseDatabase.getInstance();

                        final DatabaseReference mDatabase = database.getReference().child("geoloot");

                        mDatabase.child("coords").orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        String value = (String) postSnapshot.getValue();
                                        // Only the last two comma pieces are used, so
                                        // "abc,40.1,-3.7" gives latitude 40.1 and longitude -3.7.
                                        // A value with fewer than two pieces throws
                                        // ArrayIndexOutOfBoundsException. With several children,
                                        // the last one wins.
                                        String[] latitudeLongitudePieces = value.split(",");
                                        String latitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 2];
                                        String longitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 1];

                                        MapsPlayer.this.latitude = Double.parseDouble(latitudePiece);
                                        MapsPlayer.this.longitude = Double.parseDouble(longitudePiece);

                                    }

                                    // This read is nested inside the coords callback so that
                                    // latitude and longitude (the map origin) are set before any
                                    // marker is offset.
                                    mDatabase.child("reference").child(mapId).orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                                    String value = (String) postSnapshot.getValue();
                                                    String[] latitudeLongitudePieces = value.split(",");
                                                    String latitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 2];
                                                    String longitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 1];

                                                    MapsPlayer.this.referenceLatitude = Double.parseDouble(latitudePiece);
                                                    MapsPlayer.this.referenceLongitude = Double.parseDouble(longitudePiece);

                                                }
                                            } else {
                                                if (!isNearby) {
                                                    // With no stored reference, the current location
                                                    // becomes the reference, written as "lat,lng" so the
                                                    // parse above reads it back on the next load.
                                                    // lastLocation must already be set here.
                                                    database.getReference().child("geoloot").child("reference").child(mapId).child(uid).setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
                                                    Double latitude = lastLocation.getLatitude();
                                                    Double longitude = lastLocation.getLongitude();
                                                    referenceLatitude = latitude;
                                                    referenceLongitude = longitude;
                                                }
                                            }

                                            DatabaseReference mDatabase;
                                            mDatabase = FirebaseDatabase.getInstance().getReference().child("geoloot");

                                            String markersMapId = getIntent().getExtras().getString("mapID");

                                            // The marker read is nested after the reference read
                                            // so that referenceLatitude and referenceLongitude are set
                                            // before the offset uses them.
                                            mDatabase.child("maps").child("markers").child(markersMapId).orderByKey().addListenerForSingleValueEvent(
                                                    new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.exists()) {
                                                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.getValue();

                                                                    String markerTitle = (String) map.get("title");
                                                                    String markerEditor = String.valueOf(map.get("editor"));


                                                                    // Questions and editors are keyed by the marker's
                                                                    // child key.
                                                                    markerQuestions.put(postSnapshot.getKey(), (Map) map.get("q&a"));
                                                                    markerEditors.put(postSnapshot.getKey(), markerEditor);

                                                                    Map responses = null;

                                                                    if (map.containsKey("userdata")) {
                                                                        responses = (Map) map.get("userdata");
                                                                    }

                                                                    HashMap location = (HashMap) map.get("location");

                                                                    double mapMarkerLatitude = (Double) location.get("latitude");
                                                                    double mapMarkerLongitude = (Double) location.get("longitude");

                                                                    // Move the marker by its offset from the map origin onto the player's reference point
                                                                    if (!isNearby) {
                                                                        Double diffLatitude = ((Double) location.get("latitude") - MapsPlayer.this.latitude);
                                                                        Double diffLongitude = ((Double) location.get("longitude") - MapsPlayer.this.longitude);

                                                                        // Shifts the marker by its offset from the map
                                                                        // origin onto the player's reference point, adding
                                                                        // plain degrees with no distance scaling. Example:
                                                                        // origin (40.0, -3.0), marker (40.001, -3.002) and
                                                                        // reference (51.5, -0.1) give (51.501, -0.102).
                                                                        Double shiftedLatitude = MapsPlayer.this.referenceLatitude + diffLatitude;
                                                                        Double shiftedLongitude = MapsPlayer.this.referenceLongitude + diffLongitude;

                                                                        mapMarkerLatitude = shiftedLatitude;
                                                                        mapMarkerLongitude = shiftedLongitude;

                                                                        // Overwritten for each marker; after the loop it
                                                                        // holds the last marker's shifted coordinates.
                                                                        MapsPlayer.this.coordsKey = String.valueOf(shiftedLatitude) + "," + String.valueOf(shiftedLongitude);
                                                                    }

                                                                    final LatLng position = new LatLng(mapMarkerLatitude, mapMarkerLongitude);

                                                                    // Only the first marker placed centres the camera at
                                                                    // zoom 14. cameraCentered is a field, so later loads
                                                                    // keep the current camera.
                                                                    if (!cameraCentered) {
                                                                        cameraCentered = true;
                                                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));

                                                                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
                                                                    }

                                                                    final FirebaseDatabase levelDatabase = FirebaseDatabase.getInstance();

                                                                    final MarkerData markerData = new MarkerData();
                                                                    MarkerOptions markerOptions = new MarkerOptions()
                                                                            .position(position).title(markerTitle).alpha(markerRotation).draggable(false);


                                                                    // colorFloat stays 270 with the infowindowcame text
                                                                    // unless this user's stored color is g, o or r. An
                                                                    // unknown code keeps both defaults.
                                                                    float colorFloat = 270.0F;
                                                                    if (responses != null) {
                                                                        if (responses.containsKey(uid)) {
                                                                            String markerIW = getString(R.string.infowindowcame);
                                                                            String uAColor = ((Map) responses.get(uid)).get("color").toString();
                                                                            if (uAColor.equals("g")) {
                                                                                colorFloat = 120.0F;
                                                                                markerIW = getString(R.string.correctanswer);

                                                                                // Detail is read back by startCoordinateScan, where
                                                                                // g and r stop further automatic answers.
                                                                                markerData.setDetail("g");
                                                                            }
                                                                            if (uAColor.equals("o")) {
                                                                                colorFloat = 30.0F;
                                                                                markerIW = getString(R.string.infowindowresponder);

                                                                                markerData.setDetail("o");
                                                                            }
                                                                            if (uAColor.equals("r")) {
                                                                                colorFloat = 0.0F;
                                                                                markerIW = getString(R.string.infowindowincorrect);

                                                                                markerData.setDetail("r");
                                                                            }

                                                                            markerOptions.snippet(markerIW);
                                                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(colorFloat));
                                                                        } else {
                                                                            markerOptions.snippet(getString(R.string.infowindowcame));
                                                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270.0F));
                                                                        }
                                                                    } else {
                                                                        markerOptions.snippet(getString(R.string.infowindowcame));
                                                                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270.0F));
                                                                    }

                                                                    DatabaseReference mDatabase;
                                                                    mDatabase = levelDatabase.getReference().child("geoloot").child("level");

                                                                    // The marker is added to the map only when
                                                                    // dataSnapshot.exists() holds for the editor's level
                                                                    // lookup. A marker whose editor has no level entry
                                                                    // never appears and never joins nearbyMarkers.
                                                                    mDatabase.orderByKey().equalTo(markerEditor).addListenerForSingleValueEvent(
                                                                            new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                    if (dataSnapshot.exists()) {
                                                                                        for (DataSnapshot levelSnapshot : dataSnapshot.getChildren()) {

                                                                                            Map<String, Object> map = (Map<String, Object>) levelSnapshot.getValue();

                                                                                            String editorName = (String) map.get("name");
                                                                                            String photo = (String) map.get("photo");

                                                                                            // Overwritten per level child; the last child wins.
                                                                                            levelKey = levelSnapshot.getKey();

                                                                                            Uri photoUri = Uri.parse(photo);

                                                                                            map.get("level").toString();

                                                                                            markerData.setPhotoUrl(photo);
                                                                                            markerData.setOwner(editorName);
                                                                                            markerData.setTitle(postSnapshot.getKey());
                                                                                            markerData.setOwnerId(markerEditor);
                                                                                            markerData.setPosition(position);

                                                                                        }

                                                                                        // One map marker per level lookup, added after the
                                                                                        // loop, so markerData carries the values of the last level
                                                                                        // child.
                                                                                        Marker marker = googleMap.addMarker(markerOptions);

                                                                                        marker.setTag(markerData);

                                                                                        nearbyMarkers.add(marker);

                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(DatabaseError databaseError) {
                                                                                }
                                                                            }
                                                                    );
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }, 100);

        } catch (Exception ex) {
            // Covers only scheduling; exceptions thrown later inside run() or the listeners are
            // not caught here.
            Crashlytics.logException(ex);
        }
    }



    /**
     * Filled by the level lookup in loadMapData and scanned by startCoordinateScan.
     */
    HashSet<Marker> nearbyMarkers = new HashSet<>();
    HashSet<Marker> trapMarkers = new HashSet<>();

    void loadTraps() {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String mapId = getIntent().getExtras().getString("mapID");

        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

        try {

            FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("traps").child(mapId).orderByKey().addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {


                                    final String key = postSnapshot.getKey();
                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.getValue();

                                    String timestamp = (String) map.get("timestamp");
                                    String markerTitle = (String) map.get("title");
                                    String type = (String) map.get("type");
                                    String markerOwner = "";
                                    if (map.containsKey("owner")) {
                                        markerOwner = (String) map.get("owner");
                                    }

                                    // A present but null owner becomes "", so the later
                                    // owner.equals(uid) never sees null.
                                    if (markerOwner == null) {
                                        markerOwner = "";
                                    }

                                    final String owner = markerOwner;

                                    BitmapDrawable trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.water);
                                    // Null type gives the wild image and wild text. "wild" gives
                                    // the wild image and keeps wild text. Any other type gets
                                    // typeText, with the water image kept when no branch matches.
                                    int trapNameRes = R.string.wild;
                                    if (type != null) {
                                        // Unknown trap types fall back to the water text
                                        int typeText;
                                        if (type.equals("blood")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blood);
                                            typeText = R.string.blood;
                                        } else {
                                            typeText = R.string.water;
                                        }
                                        // These checks are not chained with else, so each later
                                        // match overrides typeText and bd set before it.
                                        if (type.equals("death")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.skull);
                                            typeText = R.string.death;
                                        }
                                        if (type.equals("darkness")) {
                                            // darkness shares the skull image with death but keeps
                                            // its own text.
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.skull);
                                            typeText = R.string.darkness;
                                        }

                                        if (type.equals("electricity")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.electricity);
                                            typeText = R.string.electricity;
                                        }
                                        if (type.equals("fire")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fire);
                                            typeText = R.string.fire;
                                        }
                                        if (type.equals("ice")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ice);
                                            typeText = R.string.ice;
                                        }
                                        if (type.equals("light")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.light);
                                            typeText = R.string.light;
                                        }
                                        if (type.equals("magic")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.magic);
                                            typeText = R.string.magic;
                                        }
                                        if (type.equals("shadow")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ghost);
                                            typeText = R.string.shadow;
                                        }

                                        if (type.equals("water")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.water);
                                            typeText = R.string.water;
                                        }
                                        if (type.equals("wild")) {
                                            trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wild);
                                        } else {
                                            trapNameRes = typeText;
                                        }
                                    } else {
                                        trapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wild);
                                    }


                                    trapDrawable.setLevel(1234);
                                    Drawable drawable = trapDrawable.getCurrent();
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    // Scales to 126 % with integer division: 100 x 80 becomes 126
                                    // x 100, since 80 * 126 / 100 = 100.8.
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 126 / 100, bitmap.getHeight() * 126 / 100, false);

                                    // These defaults stay when location is missing or not a
                                    // Double, because the catch below swallows the error.
                                    double latitude = -97.0;
                                    double longitude = 38.0;

                                    try {
                                        HashMap location = (HashMap) map.get("location");

                                        latitude = (Double) location.get("latitude");
                                        longitude = (Double) location.get("longitude");
                                    } catch (Exception ex) {
                                    }

                                    final LatLng position = new LatLng(latitude, longitude);

                                    final MarkerData markerData = new MarkerData();

                                    markerData.setTitle(key);
                                    markerData.setDrawable(drawable);
                                    markerData.setTrapName(getString(trapNameRes));
                                    markerData.setTrapType(type);
                                    markerData.setOwnerId(owner);

                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .position(position)

                                            .alpha(0.5f)

                                            .title(markerTitle)
                                            .snippet(getString(trapNameRes))
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))

                                            .visible(false);

                                    Marker marker = googleMap.addMarker(markerOptions);

                                    marker.setTag(markerData);

                                    // Only the current user's own traps get both flags set to
                                    // true.
                                    if (owner.equals(uid)) {

                                        marker.setVisible(true);

                                        marker.setDraggable(true);

                                    }

                                    // startTrapScan checks every marker collected here.
                                    trapMarkers.add(marker);

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    }
            );

        } catch (Exception ex) {
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

        fabToolbar.hide();
    }

    Runnable trapScan;
    /**
     * Reschedules itself every 1000 ms until onDestroy removes it; a later call replaces the running
     * scan. Markers are checked only while trapsArmed is true, and lastLocation must be set before
     * the first check.
     */
    void startTrapScan() {
        final String mapId = getIntent().getExtras().getString("mapID");

        handler.removeCallbacks(trapScan);
        handler.postDelayed(trapScan = new Runnable() {
            @Override
            public void run() {
                if (trapsArmed) {

                    for (final Marker marker : trapMarkers) {

                        if (trapsArmed) {

                            currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10_000_000) / 10_000_000);
                            currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10_000_000) / 10_000_000);

                            // Window of 0.00015 degrees each way, about 17 m of latitude. Example:
                            // 40.1234567 gives 40.1233067 to 40.1236067. Both bounds and marker
                            // coordinates are compared as absolute values, so signs are ignored.
                            minLatBound = Math.abs(Double.parseDouble(currentLatText)) - latitudeOffset;
                            minLngBound = Math.abs(Double.parseDouble(currentLngText)) - longitudeOffset;

                            maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + latitudeOffset;
                            maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + longitudeOffset;

                            Double markerLatitude = marker.getPosition().latitude;
                            Double markerLongitude = marker.getPosition().longitude;

                            // The trap lies within about 0.00015 degrees of the current location
                            if (Math.abs(minLatBound) <= Math.abs(markerLatitude) && Math.abs(markerLatitude) <= Math.abs(maxLatBound)
                                    && Math.abs(minLngBound) <= Math.abs(markerLongitude) && Math.abs(markerLongitude) <= Math.abs(maxLngBound)
                            ) {
                                if (marker.getTitle().equals("activated")) {
                                    // Already triggered.
                                } else {

                                    final FirebaseDatabase database = FirebaseDatabase.getInstance();

                                    // Looks up the trap whose title matches marker.getTitle(), limited to
                                    // one result, as onMarkerDragEnd does.
                                    database.getReference().child("geoloot").child("maps").child("traps").child(mapId).orderByChild("title").equalTo(marker.getTitle()).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.getValue();

                                                    String timestamp = (String) map.get("timestamp");
                                                    String markerTitle = (String) map.get("title");

                                                    HashMap location = (HashMap) map.get("location");
                                                    double latitude = (Double) location.get("latitude");
                                                    double longitude = (Double) location.get("longitude");

                                                    String type = (String) map.get("type");
                                                    String markerOwner = (String) map.get("owner");

                                                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                                                    String uid;

                                                    if (firebaseUser != null) {
                                                        uid = firebaseUser.getUid();

                                                        if (markerOwner != null) {
                                                            if (markerOwner.equals(uid)) {
                                                                // Own traps are not triggered.
                                                            } else {
                                                                // Set only when another user's trap is hit; the
                                                                // owner's own traps leave it unchanged.
                                                                trapTriggered = true;
                                                                // Checked again because trapsArmed may change
                                                                // between the query and this callback.
                                                                if (trapsArmed) {
                                                                    marker.setTitle("activated");

                                                                    // Remove trap from trap node
                                                                    database.getReference().child("geoloot").child("maps").child("traps").child(mapId).child(postSnapshot.getKey()).removeValue();

                                                                    // Record the trap type under this map's activated traps for the user.
                                                                    database.getReference().child("geoloot").child("maps").child("activated_traps").child(mapId).child(uid).setValue(type);
                                                                }

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * When true, markers keep their stored coordinates and no reference point is written.
     */
    boolean isNearby;

    Runnable coordinateScan;
    /**
     * Reschedules itself every 1000 ms and checks every marker in nearbyMarkers; a later call
     * replaces the running scan. lastLocation must be set before the first tick.
     */
    void startCoordinateScan() {
        handler.removeCallbacks(coordinateScan);
        handler.postDelayed(coordinateScan = new Runnable() {
            @Override
            public void run() {
                for (final Marker marker : nearbyMarkers) {

                    currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10_000_000) / 10_000_000);
                    currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10_000_000) / 10_000_000);

                    minLatBound = Math.abs(Double.parseDouble(currentLatText)) - latitudeOffset;
                    minLngBound = Math.abs(Double.parseDouble(currentLngText)) - longitudeOffset;

                    maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + latitudeOffset;
                    maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + longitudeOffset;

                    Double markerLatitude = marker.getPosition().latitude;
                    Double markerLongitude = marker.getPosition().longitude;

                    // The marker lies within about 0.00015 degrees of the current location
                    if (Math.abs(minLatBound) <= Math.abs(markerLatitude) && Math.abs(markerLatitude) <= Math.abs(maxLatBound)
                            && Math.abs(minLngBound) <= Math.abs(markerLongitude) && Math.abs(markerLongitude) <= Math.abs(maxLngBound)
                    ) {
                        final MarkerData markerData = (MarkerData) marker.getTag();
                        if (markerData != null) {
                            final String answerColor = markerData.getDetail();
                            // Runs again on every tick while the player stays in range, until the
                            // marker's detail becomes g or r or questionOpen is set.
                            if (!answerColor.equals("g") && !answerColor.equals("r") && !questionOpen) {
                                // Check again after a short delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // answerColor is a captured final string, so only questionOpen
                                        // can change between the first check and this one.
                                        if (!answerColor.equals("g") && !answerColor.equals("r") && !questionOpen) {
                                            handleAnswer(marker.getTitle(), "o");
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    // Keys for storing activity state in the Bundle.
    private final static String LOCATION_KEY = "location-key";
    String currentMode;
    int lootType;
    MaterialDialog activeDialog;
    private GoogleApiClient apiClient;
    private View positiveButton;
    String savedMapId;
    public boolean menuOpened;
    String gameOption;
    boolean running;

    Runnable nearbyMaterialCheck;
    /**
     * The runnable reposts itself unconditionally, so once started the check runs about every
     * second until onDestroy removes it; a later call replaces the running check. lastLocation must
     * be non-null before the first run.
     */
    void collectNearbyMaterials() {
        // Périodiquement, on vérifie si un loot se trouve à proximité
        handler.removeCallbacks(nearbyMaterialCheck);
        handler.postDelayed(nearbyMaterialCheck = new Runnable() {
            @Override
            public void run() {
                for (final Marker marker : visibleMarkers) {

                    // Coordonnées du joueur
                    currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10000000) / 10000000);
                    currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10000000) / 10000000);
                    // Position d'un marqueur
                    double markerLat = marker.getPosition().latitude;
                    double markerLng = marker.getPosition().longitude;

                    // The window is the absolute player coordinate plus or minus 0.00015 degrees,
                    // for example latitude 48.8566 gives 48.85645 to 48.85675. Latitude 0.00015
                    // degrees is roughly 17 m.
                    minLatBound = Math.abs(Double.parseDouble(currentLatText)) - latitudeOffset;
                    minLngBound = Math.abs(Double.parseDouble(currentLngText)) - longitudeOffset;
                    maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + latitudeOffset;
                    maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + longitudeOffset;

                    // Both sides are compared as absolute values, matching how the bounds were
                    // built.
                    if (Math.abs(minLatBound) <= Math.abs(markerLat)
                            && Math.abs(markerLat) <= Math.abs(maxLatBound)
                            && Math.abs(minLngBound) <= Math.abs(markerLng)
                            && Math.abs(markerLng) <= Math.abs(maxLngBound)) {
                        // Si oui
                        // RECUPERATION
                        MarkerData lootData = (MarkerData) marker.getTag();
                        if (lootData != null) {
                            // setCollected(true) below marks the loot as taken, so later passes skip
                            // this marker.
                            if (!lootData.isCollected()) {

                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                if (currentUser != null) {
                                    String uid = currentUser.getUid();
                            lootCollected = true;
                            Random randomFound = new Random();
                            int multiplier = 3;
                            // nextInt(25) is 0 to 24, so the base reward is 3 to 27. When
                            // adsDisabled is not "false" it grows by 35% truncated, for example 20
                            // becomes 27.
                            int random = randomFound.nextInt(25) + multiplier;
                            if (!adsDisabled.equals("false")) {
                                random += (int) (random * 0.35);
                            }
                                    professionMaterials += random;
                            lootData.setCollected(true);
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            database.getReference().child("geoloot").child("maps").child("materials").child(uid).child(lootData.getTitle()).removeValue();
                                    database.getReference().child("geoloot").child("professions").child(uid).child("materials").setValue(professionMaterials);
                            Snackbar.make(getWindow().getDecorView().getRootView(), "+" + random + " " + getString(R.string.professionmaterials), Snackbar.LENGTH_LONG).show();
                                }
                        } } } }

                // Reposted even when no marker matched, which keeps the loop alive.
                handler.postDelayed(this, 1000);
            }

        }, 1000);
    }

    void loadActivatedTraps() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            String uid = currentUser.getUid();

            // The launching Intent must carry a "mapID" extra; getExtras() and the map path both
            // depend on it.
            String mapId = getIntent().getExtras().getString("mapID");
            FirebaseDatabase.getInstance();
            liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps")
                    .child("activated_traps").child(mapId).orderByKey().equalTo(uid), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The ifs are not chained, but the strings differ, so each entry shows at
                        // most one trap; unlisted types are ignored.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String trapType = postSnapshot.getValue().toString();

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
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
    void showTrap(int styleRes, final int label, final int icon) {
        // Every exception in here is swallowed, so a failure part way leaves whatever steps
        // already ran in place.
        try {
            // trapsArmed is cleared before anything else, so once one trap is shown, later calls,
            // including the rest of a loadActivatedTraps loop, do nothing until it is set true
            // again.
            if (trapsArmed) {
                trapsArmed = false;

                // trapTimeOut is 200, cut by 30% to 140 whenever adsDisabled is anything but
                // "false". It is passed to the dialog builder below.
                int trapTimeOut = 200;
                boolean adsEnabled = adsDisabled.equals("false");
                if (!adsEnabled) {
                    trapTimeOut -= (int) (trapTimeOut * 0.3);
                }
            markerRotation = 0.0f;
            for (Marker marker : nearbyMarkers) {
                marker.setVisible(false);
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
                for (Marker marker : trapMarkers) {
                    marker.setVisible(false);
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                }
                for (Marker marker : visibleMarkers) {
                    marker.setVisible(false);
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                }
            // Runs only when fine or coarse location permission is granted; handleTrapResult
            // repeats the same check with true.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                googleMap.setMyLocationEnabled(false);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, styleRes);
                googleMap.setMapStyle(style);

            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

                vibrator.vibrate(400L);
                // Both the localized name and the plain key are compared, so the profession
                // matches whichever form was stored.
                if (profession.equals(getString(R.string.alchemy)) || profession.equals(getString(R.string.jewelcrafting)) || profession.equals("alchemy") || profession.equals("jewelcrafting")) {
                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .iconRes(icon)
                            .limitIconToDefaultSize()
                            .title(label)
                            .content(R.string.waitfortrap)
                            .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                            .positiveText(getString(R.string.ACCELERATE) + " (" + itemCount + ")")
                            .onPositive((dlg, which) -> onAccelerateClick(dlg, which))
                            .contentGravity(GravityEnum.CENTER)
                            .progress(false, trapTimeOut, true)
                            .cancelListener(di -> onTrapCancel(di))
                            .showListener(di -> onTrapShown(di))
                            .show();
                    // The positive button is enabled only with at least one item to spend; with
                    // zero it stays disabled.
                    if (itemCount > 0) {
                        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                        positiveButton.setEnabled(false);
                    }
                } else {
                    new MaterialDialog.Builder(this)
                            .iconRes(icon)
                            .limitIconToDefaultSize()
                            .title(label)
                            .content(R.string.waitfortrap)
                            .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).contentGravity(GravityEnum.CENTER)
                            .progress(false, trapTimeOut, true)
                            .cancelListener(di -> onPlainTrapCancel(di))
                            .showListener(di -> onPlainTrapShown(di))
                            .show();
                }

                revealAchievement(getString(R.string.achievement_activate_20_traps__geoloot), 1);
        revealAchievement(getString(R.string.achievement_activate_100_traps__geoloot), 1);
            }} catch (Exception e) {

        }}

    private void onAccelerateClick(MaterialDialog dialog, DialogAction which) {
        handleTrapResult(dialog, true);
    }

    /**
     * Effects are stopped only when a poller exists; with no thread started, cancelling does
     * nothing here.
     */
    private void onTrapCancel(DialogInterface dialog) {
        if (pollingThread != null) {
            pollingThread.interrupt();
            enableAfterDelay();
        }
    }

    private void onTrapShown(DialogInterface dialog) {
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        startPollingThread(() -> pollTrapProgress(materialDialog));
    }

    /**
     * Runs on the thread made by startPollingThread, never the UI thread. The loop ends when
     * dialog.getCurrentProgress() equals dialog.getMaxProgress(), when dialog.isCancelled() is true,
     * or on interrupt, sleeping 50 ms and calling dialog.incrementProgress(1) on each pass.
     */
    private void pollTrapProgress(MaterialDialog dialog) {
        while (dialog.getCurrentProgress() != dialog.getMaxProgress()
                && !Thread.currentThread().isInterrupted()) {
            if (dialog.isCancelled()) {
                enableAfterDelay();
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            dialog.incrementProgress(1);
        }
        // Dialog and map changes must run on the main thread, so the result is posted there. It is
        // posted after every exit path, including a cancel.
        runOnUiThread(() -> finishTrapPolling(dialog));
    }

    private void finishTrapPolling(MaterialDialog dialog) {
        // Only a run that ended with getCurrentProgress() equal to getMaxProgress() goes on to the trap result; cancelled or
        // interrupted runs stop here.
        if (dialog.getCurrentProgress() == dialog.getMaxProgress()) {
            pollingThread = null;
            dialog.setContent(getString(R.string.trapfree));
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            handleTrapResult(dialog, false);
        }
    }

    private void onPlainTrapCancel(DialogInterface dialog) {
        if (pollingThread != null) {
            pollingThread.interrupt();
            enableAfterDelay();
        }
    }

    private void onPlainTrapShown(DialogInterface dialog) {
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        startPollingThread(() -> pollPlainTrapProgress(materialDialog));
    }

    private void pollPlainTrapProgress(MaterialDialog dialog) {
        while (dialog.getCurrentProgress() != dialog.getMaxProgress()
                && !Thread.currentThread().isInterrupted()) {
            if (dialog.isCancelled()) {
                enableAfterDelay();
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            dialog.incrementProgress(1);
        }
        runOnUiThread(() -> finishPlainTrapPolling(dialog));
    }

    private void finishPlainTrapPolling(MaterialDialog dialog) {
        if (dialog.getCurrentProgress() == dialog.getMaxProgress()) {
            pollingThread = null;
            dialog.setContent(getString(R.string.trapfree));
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
     * accelerate true spends one item and calls dialog.incrementProgress(150); false ends the trap.
     * FirebaseAuth must have a current user here, because getCurrentUser() is chained on it
     * without a null check.
     */
    void handleTrapResult(MaterialDialog dialog, boolean accelerate) {
        if (accelerate) {
            // Utiliser un item pour accélérer la progression
            itemCount = itemCount - 1;
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            database.getReference()
                    .child("geoloot").child("professions").child(uid).child("items").setValue(itemCount);

            dialog.incrementProgress(150);
            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
            // After one accelerate the button is disabled, so each dialog spends at most one item.
            positiveButton.setEnabled(false);
        } else {
            // Fin du piège
            enableAfterDelay();

                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                markerRotation = 0.7f;
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.def));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Remove the activated trap
            String mapId = getIntent().getExtras().getString("mapID");
            // Deleting the activated_traps entry for this uid keeps loadActivatedTraps from
            // showing the same trap again.
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps")
                    .child("activated_traps").child(mapId).child(uid).removeValue();
            triggerRandomEvent("trap");
                for (Marker marker : nearbyMarkers) {
                    marker.setVisible(true);
                }
                for (Marker marker : trapMarkers) {
                    MarkerData lootData = (MarkerData) marker.getTag();
                    if (lootData != null) {
                        // Trap markers are re-enabled only if their owner id equals this user's uid
                        // and they are not removed; the others keep the value set in showTrap.
                        if (lootData.getOwnerId().equals(uid) && !lootData.isRemoved()) {
                            marker.setVisible(true);
                        }
                    }
                }
                for (Marker marker : visibleMarkers) {
                    marker.setVisible(true);
                } }
        }

    private void triggerRandomEvent(String type) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        double random = Math.random();
        // Math.random is in [0, 1), so a trap reward comes about 20% of the time and a wildcard
        // for "question" about 25%.
        if (type.equals("trap") && random > 0.8) {
            showTreasureChestDialog();
        }
        if (type.equals("question")) {
            if (random > 0.75) {
                Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.foundwildcard), Snackbar.LENGTH_LONG).show();
                // wildcardCount must hold a decimal integer; Integer.valueOf throws otherwise. The
                // new count is the stored value plus one.
                int wildCard = Integer.valueOf(wildcardCount);
                FirebaseDatabase database;
                database = FirebaseDatabase.getInstance();
                database.getReference()
                        .child("geoloot").child("inventory").child(uid).child("wildcard")
                        .setValue(wildCard + 1);
            }
        }
    }

    private void addInventoryItem(String uid, String item, int quantity) {
        getIntent().getExtras().getString("mapID");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Only the counter that matches item is read, so the sum is that item's current
        // count plus quantity, for example bloodCount "4" and quantity 2 writes 6. An unlisted
        // item writes quantity alone.
        int magic = 0, water = 0, darkness = 0, blood = 0, fire = 0, electricity = 0, light = 0, shadow = 0, wild = 0, ice = 0;
        if (item.equals("blood")) {
            blood = Integer.valueOf(bloodCount);
        }
        if (item.equals("darkness")) {
            darkness = Integer.valueOf(darknessCount);
        }
        if (item.equals("electricity")) {
            electricity = Integer.valueOf(electricityCount);
        }
        if (item.equals("fire")) {
            fire = Integer.valueOf(fireCount);
        }
        if (item.equals("ice")) {
            ice = Integer.valueOf(iceCount);
        }
        if (item.equals("light")) {
            light = Integer.valueOf(lightCount);
        }
        if (item.equals("magic")) {
            magic = Integer.valueOf(magicCount);
        }
        if (item.equals("shadow")) {
            shadow = Integer.valueOf(shadowCount);
        }
        if (item.equals("water")) {
            water = Integer.valueOf(waterCount);
        }
        if (item.equals("wild")) {
            wild = Integer.valueOf(wildCount);
        }
        // Only the count of the matching item is non-zero
        database.getReference()
                .child("geoloot").child("inventory").child(uid)
                .child(item).setValue(magic + water + darkness + blood + fire + electricity + light + shadow + wild + ice + quantity);
    }
    private void shareMaps() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String mapId = getIntent().getExtras().getString("mapID");
        Bundle params = new Bundle();
        params.putString("item_id", "share_geoloot_playing");
        params.putString("item_name", "share_geoloot_playing");
        params.putString("content_type", "share_geoloot_playing");
        analytics.logEvent("select_content", params);

        // The deep link joins the map id and the sharer's uid with "_refer_".
        Task<ShortDynamicLink> share = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://play-links.example/play843189489229/" + mapId + "_refer_" + uid))
                .setDynamicLinkDomain("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("cyrimex.geotest")
                        .setFallbackUrl(Uri.parse("market://details?id=cyrimex.geotest")).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("cyrimex.geotest")
                        .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=cyrimex.geotest")).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Geoloot")
                        .setDescription(getString(R.string.linkdesc))
                        .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/XE18vjtL4xMB5wPiggs7HOjAZQeX4sh335h7L1puBsGLEYw2dpP3k2nqpyIevZadATI=s180"))
                        .build()).buildShortDynamicLink();
        share.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // The share sheet opens only when link creation succeeds; nothing is shown on
                // failure.
                if (task.isSuccessful()) {
                    Uri shortUrl = task.getResult().getShortLink();
                    task.getResult().getPreviewLink();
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
        if (apiClient.isConnected()) {
            stopLocationUpdates();
            onSignInSuccess();
        }

        // Unregister the broadcast receiver that was registered during onResume().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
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
        if (apiClient.isConnected()) {
            startLocationUpdates();
            onSignInFailure();
        }
        // Register the broadcast receiver for activity updates.
        IntentFilter filter = new IntentFilter("broadcast-action");
        LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiver,
                filter);
        Chartboost.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // lastLocation may be null and is saved as is.
        savedInstanceState.putParcelable(LOCATION_KEY, lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }
    boolean hasTechnologies;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Users reporting a mock location are banned, except admins
        if (lastLocation.isFromMockProvider() && !userRole.equals("admin")) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            FirebaseDatabase.getInstance().getReference().child("geoloot")
                    .child("banlist").child(uid)
                    .setValue(getString(R.string.bannedforfakelocation));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.a(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    com.google.android.gms.g.b_2.a(data).a().a();
                    if (actionType.equals("vip")) {
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("club").setValue("true");
                        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.vipactivated), Snackbar.LENGTH_LONG).show();
                    }
                    if (actionType.equals("profession_materials")) {
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("professions").child(uid).child("materials").setValue(professionMaterials+=600);
                        Snackbar.make(getWindow().getDecorView().getRootView(), "+600 " + getString(R.string.professionmaterials), Snackbar.LENGTH_LONG).show();
                    }
                    if (actionType.equals("wildcard")) {
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(uid).child("wildcard").setValue(Integer.valueOf(wildcardCount)+30);
                        Snackbar.make(getWindow().getDecorView().getRootView(), "+30 " + getString(R.string.wildcards), Snackbar.LENGTH_LONG).show();
                    }
                    if (actionType.equals("trap")) {
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        int count = 0;
                        String trap = "wild";
                        if (trapType.equals("blood")) {
                            count = Integer.valueOf(bloodCount);
                            trap = "blood";
                        }
                        if (trapType.equals("darkness")) {
                            count = Integer.valueOf(darknessCount);
                            trap = "darkness";
                        }
                        if (trapType.equals("electricity")) {
                            count = Integer.valueOf(electricityCount);
                            trap = "electricity";
                        }
                        if (trapType.equals("fire")) {
                            count = Integer.valueOf(fireCount);
                            trap = "fire";
                        }
                        if (trapType.equals("ice")) {
                            count = Integer.valueOf(iceCount);
                            trap = "ice";
                        }
                        if (trapType.equals("light")) {
                            count = Integer.valueOf(lightCount);
                            trap = "light";
                        }
                        if (trapType.equals("magic")) {
                            count = Integer.valueOf(magicCount);
                            trap = "magic";
                        }
                        if (trapType.equals("shadow")) {
                            count = Integer.valueOf(shadowCount);
                            trap = "shadow";
                        }
                        if (trapType.equals("water")) {
                            count = Integer.valueOf(waterCount);
                            trap = "water";
                        }
                        if (trapType.equals("wild")) {
                            count = Integer.valueOf(wildCount);
                            trap = "wild";
                        }
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(uid).child(trap).setValue(count + 30);
                        Snackbar.make(getWindow().getDecorView().getRootView(), trapType + " +30", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;

            case 2:
                switch (resultCode) {
                    case RESULT_OK:
                        // All required changes were successfully made
                        refreshLastLocation();
                        startLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        LocationRequest mLocationRequest = LocationRequest.create();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        mLocationRequest.setInterval(30 * 1000L);
                        mLocationRequest.setFastestInterval(5 * 1000L);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        PendingResult<LocationSettingsResult> result =
                                LocationServices.SettingsApi.checkLocationSettings(apiClient,
                                        builder.build());
                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult locationSettingsResult) {
                                final Status status = locationSettingsResult.getStatus();
                                locationSettingsResult.getLocationSettingsStates();
                                int status_code = status.getStatusCode();

                                switch (status_code) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            status.startResolutionForResult(MapsPlayer.this, 2);
                                        } catch (IntentSender.SendIntentException e) {
                                            // Ignore the error.
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        // Location settings are not satisfied. However, we have no way to fix the
                                        // settings so we won't show the dialog.
                                        break;
                                }
                            }
                        });
                        break;
                }
                break;
        }
    }

    /**
     * Builds the GoogleApiClient
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .enableAutoManage(MapsPlayer.this, this)
                .build();
    }

    /**
     * Creates a location request
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest()
                .setInterval(1000L)
                .setFastestInterval(500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a location settings request
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                int status_code = status.getStatusCode();

                switch (status_code) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MapsPlayer.this, 2);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Restores activity state from a bundle
     *
     * @param bundle saved state, may be null
     */
    private void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            // Restore the last location from the Bundle
            if (bundle.containsKey("location-key")) {
                lastLocation = bundle.getParcelable("location-key");
            }
            bundle.containsKey("activity-key");
        }
    }

    /**
     * Stops location updates
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Updates last location variable
     */
    private void updateLastLocation() {
        if (hasLocationPermission()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Updates last location variable
     */
    private void refreshLastLocation() {
        updateLastLocation();
    }

    /**
     * Starts location updates.
     *
     * @postcondition Requests permission if its not already granted.
     */
    private void startLocationUpdates() {
        try {
            if (hasLocationPermission()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                requestLocationPermission();
            }
        } catch (IllegalStateException e) {
            checkLocationSettings();
        }
    }

    /**
     * Requests location permission.
     *
     * @precondition Permission has not been already granted.
     */
    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Checks if location permission is granted
     *
     * @return true if fine location permission is granted
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Conexión suspendida");
        apiClient.connect();
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(TAG, "Detección de actividad iniciada");
        } else {
            Log.e(TAG, "Error al iniciar/remover la detección de actividad: " + status.getStatusMessage());
        }
    }

    private void onIncorrectAnswer(final Marker marker, MaterialDialog dialog, DialogAction which) {
        String markerId = marker.getTitle();
        setPendingReward("incorrect", markerId);
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        fabToolbar.hide();
        String snippet = marker.getSnippet();
        if (snippet.contains(getString(R.string.loot))) {
            BitmapDrawable mini = (BitmapDrawable) getResources().getDrawable(R.drawable.alchemy_mini);
            Drawable icon = getResources().getDrawable(R.drawable.alchemy_icon);
            int materialName = R.string.vial;
            if (profession != null) {
                if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.alchemy_mini);
                    icon = getResources().getDrawable(R.drawable.alchemy_icon);
                } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.enchanting_mini);
                    materialName = R.string.enchant;
                    icon = getResources().getDrawable(R.drawable.enchanting_icon);
                } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.blacksmithing_mini);
                    materialName = R.string.iron;
                    icon = getResources().getDrawable(R.drawable.blacksmithing_icon);
                } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.inscription_mini);
                    materialName = R.string.ink;
                    icon = getResources().getDrawable(R.drawable.inscription_icon);
                } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.mining_mini);
                    materialName = R.string.ore;
                    icon = getResources().getDrawable(R.drawable.mining_icon);
                } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.jewelcrafting_mini);
                    materialName = R.string.jewel;
                    icon = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.herbalism_mini);
                    materialName = R.string.herb;
                    icon = getResources().getDrawable(R.drawable.herbalism_icon);
                } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.tailoring_mini);
                    materialName = R.string.tail;
                    icon = getResources().getDrawable(R.drawable.tailoring_icon);
                }
            }
            new MaterialDialog.Builder(this)
                    .title(materialName)
                    .content(getString(R.string.materialinfo) + ". " + getString(R.string.materialinfovideo))
                    .icon(icon)
                    .positiveText(R.string.SEEVIDEO)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            final String markerId = marker.getTitle();
                            if (!userRole.equals("admin")) {
                                setPendingReward("profession", markerId);
                            } else {
                                lastMarkerId = marker.getTitle();
                                SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
                                if (!prefs.getBoolean("tutorial_professionmaterials2", false)) {
                                    showProfessionMaterials2Tutorial();
                                }
                                FirebaseDatabase db = FirebaseDatabase.getInstance();
                                db.getReference().child("geoloot")
                                        .child("maps")
                                        .child("materials")
                                        .child(uid).orderByChild("title").equalTo(lastMarkerId).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            for (DataSnapshot doc : dataSnapshot.getChildren()) {
                                                Map<String, Object> data = (Map<String, Object>) doc.getValue();
                                                String timeStamp = (String) data.get("timestamp");
                                                String title = (String) data.get("title");
                                                Map<String, Double> loc = (HashMap<String, Double>) data.get("location");
                                                Double latitude = loc.get("latitude");
                                                Double longitude = loc.get("longitude");
                                                LatLng location = new LatLng(latitude, longitude);

                                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                                if (user != null) {
                                                    String uid = user.getUid();
                                                    lootCollected = true;
                                                    Random random = new Random();
                                                    int randomValue = random.nextInt(50) + 3; // 3..52.
                                                    professionMaterials += randomValue;
                                                    db.getReference().child("geoloot")
                                                            .child("maps")
                                                            .child("materials")
                                                            .child(uid).child(doc.getKey()).removeValue();
                                                    db.getReference().child("geoloot")
                                                            .child("professions")
                                                            .child(uid).child("materials").setValue(professionMaterials);
                                                    Snackbar.make(getWindow().getDecorView().getRootView(), "+" + randomValue + " " + getString(R.string.materialprof), Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    })
                    .negativeText(R.string.PREFERWALKING)
                    .limitIconToDefaultSize()
                    .show();
        }
        if (snippet.equals(getString(R.string.infowindowresponder))) {
            styleIncorrectMarker(marker);
            loadQuestion(marker.getTitle());
        }
        if (snippet.equals(getString(R.string.correctanswer))) {
            new MaterialDialog.Builder(this)
                    .content(R.string.answeredcorrect)
                    .positiveText(R.string.OK).show();
        }
        if (snippet.equals(getString(R.string.infowindowincorrect))) {
            new MaterialDialog.Builder(this)
                    .content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT)
                    .negativeText(R.string.CANCEL)
                    .onPositive((dialog, which) -> onIncorrectAnswer(marker, dialog, which))
                    .show();
        }

        if (snippet.equals(getString(R.string.infowindowcame))) {
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot doc : dataSnapshot.getChildren()) {
                            Map<String, Object> data = (Map<String, Object>) doc.getValue();
                            bloodCount = String.valueOf(data.get("blood"));
                            darknessCount = String.valueOf(data.get("darkness"));
                            electricityCount = String.valueOf(data.get("electricity"));
                            fireCount = String.valueOf(data.get("fire"));
                            iceCount = String.valueOf(data.get("ice"));
                            lightCount = String.valueOf(data.get("light"));
                            magicCount = String.valueOf(data.get("magic"));
                            shadowCount = String.valueOf(data.get("shadow"));
                            waterCount = String.valueOf(data.get("water"));
                            wildCount = String.valueOf(data.get("wild"));
                            wildcardCount = String.valueOf(data.get("wildcard"));

                            MaterialDialog dialog = new MaterialDialog.Builder(MapsPlayer.this)
                                    .content(R.string.CAMEHERE)
                                    .positiveText(getString(R.string.usewildcard) + " (" + wildcardCount + ")")
                                    .neutralText(R.string.BUYWILDCARD)
                                    .negativeText(R.string.FREEWILDCARD)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            styleIncorrectMarker(marker);
                                            useWildcard(marker.getTitle());
                                        }
                                    })
                                    .onNeutral((dlg, which) -> onBuyWildcardClicked(dlg, which))
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .content(R.string.NEW_OPPORTUNITY2)
                                                    .positiveText(R.string.SEEVIDEO)
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                new MaterialDialog.Builder(MapsPlayer.this)
                                                                        .content(R.string.nosurvey)
                                                                        .positiveText(R.string.OK)
                                                                        .show();
                                                        }
                                                    })
                                                    .neutralText(R.string.CANCEL)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            watchVideoForWildcard(marker.getTitle());
                                                        }
                                                    })
                                                    .show();
                                        }
                                    })
                                    .show();
                            if (Integer.valueOf(wildcardCount) > 0) {
                                positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                                positiveButton.setEnabled(true);
                            } else {
                                positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                                positiveButton.setEnabled(false);
                            }

                        }
                    }
                }

                private void onBuyWildcardClicked(MaterialDialog dialog, DialogAction which) {
                    showWildcardAd();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    //Declare classes
    CircleImageView avatar;

    //Tracking strings
    String needRefresh;
    public boolean materialsCollected;
    public String username;

    final Handler handler = new Handler();
    // The live listeners this screen adds; onDestroy removes them.
    final LiveListeners liveListeners = new LiveListeners();
    /**
     * Image load targets, kept here because the image loader holds its targets only weakly.
     */
    HashSet<Target> imageTargets = new HashSet<>();

    //Booleans
    boolean questionShown;

    @Override
    public boolean onMarkerClick(Marker marker) {
        fabToolbar.hide();
        return false;
    }

    // The marker tag must be a MarkerData or the cast fails. The tag is changed and then set on the
    // marker again.
    private void styleIncorrectMarker(Marker marker) {
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(0.0F));
        marker.setSnippet(getString(R.string.infowindowincorrect));
        MarkerData customMarker = (MarkerData) marker.getTag();
        customMarker.setDetail("r");
        marker.setTag(customMarker);
    }
    private void watchVideoForWildcard(String titleAsId) {
        setPendingReward("wildcard",titleAsId);
    }
    private void showWildcardAd() {
        actionType = "wildcard";
        billingProcessor.a(this,"geoloot_wildcards");
    }
    // wildcardCount must parse as an integer. The count written back is one less than it, so "3"
    // stores 2 under geoloot/inventory/uid/wildcard.
    private void useWildcard(String titleAsId) {
        handleAnswer(titleAsId, "o");
        int wildcards = Integer.valueOf(wildcardCount);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String uid = currentUser.getUid();

        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(uid).child("wildcard").setValue(wildcards - 1);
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
            if(rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        } catch (Exception e) {

        }

        try {
            adLoadingDialog.show();
        } catch (Exception e) {

        }

        // A video is shown only when it is loaded and not invalidated. Otherwise the Chartboost
        // video is shown and a new load is requested for the next attempt.
        if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        } else {
            Chartboost.showRewardedVideo("Default");
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd();
            }
        }
    }

    private void awardProfessionMaterials() {
        // An empty profession gives no materials and only shows the prompt to get one.
        if (!profession.equals("")) {
            Random random = new Random();
            // cantidad is between 3 and 37. The value written is professionMaterials plus cantidad,
            // so 10 materials and a roll of 5 store 15. professionMaterials itself keeps its value here.
            int cantidad = random.nextInt(35) + 3;
            int finalCount = professionMaterials + cantidad;
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String uid = currentUser.getUid();
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("professions").child(uid).child("materials").setValue(finalCount);
            Snackbar.make(this.getWindow().getDecorView().getRootView(), getString(R.string.found2) + " "+ cantidad + " "+ getString(R.string.materialprof) + " "+ getString(R.string.hide), Snackbar.LENGTH_LONG).show();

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
            Snackbar.make(this.getWindow().getDecorView().getRootView(), getString(R.string.getaprofession), Snackbar.LENGTH_LONG).show();
        }
    }

    // Ads run only when the role is not exactly "admin" and adsDisabled is exactly the string
    // "false". Any other value, including "true", suppresses them.
    private void showInterstitial() {
        if (!userRole.equals("admin") && adsDisabled.equals("false")) {
                if(adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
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
        // Both flags are reset on every refresh. rankUpdated then acts as a one-shot guard inside the
        // listener below.
        rankUpdated = false;
        isReady = false;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String uid = currentUser.getUid();
        String mapId = getIntent().getExtras().getString("mapID");

        // Stored rank numbers are negative, and the loop turns the first value into one step more
        // negative. A stored -4 gives actualRank 4 and newRank -5.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("top").child(mapId).orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot rankSnapshot : dataSnapshot.getChildren()) {
                        // rankUpdated was reset to false before the query, so only the first child of
                        // the snapshot is rewritten; every later child is skipped.
                        if (rankUpdated == false) {
                            String storedRank = ((Map) rankSnapshot.getValue()).get("number").toString();
                            int actualRank = Integer.parseInt(storedRank);
                            actualRank = actualRank * -1;
                            int newRank = (actualRank + 1) * -1;
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("top").child(mapId).child(uid).child("number").setValue(newRank);
                            rankUpdated = true;
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    // Each mode is checked on its own, so only the branch that matches currentMode acts. An
    // unknown mode does nothing.
    void handleReward() {
        if (currentMode.equals("incorrect")) {
            handleAnswer(lastMarkerId, "o");
            Snackbar.make(this.getWindow().getDecorView().getRootView(), getString(R.string.anotheroportunity), Snackbar.LENGTH_LONG).show();
        }

        if (currentMode.equals("wildcard")) {
            handleAnswer(lastMarkerId, "o");
            Snackbar.make(this.getWindow().getDecorView().getRootView(), getString(R.string.wildcardactivated), Snackbar.LENGTH_LONG).show();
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
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String uid = currentUser.getUid();
            final FirebaseDatabase database = FirebaseDatabase.getInstance();

            database.getReference().child("geoloot").child("maps").child("materials").child(uid).orderByChild("title").equalTo(lastMarkerId).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot queueSnapshot : dataSnapshot.getChildren()) {
                            Map<String, Object> modelMarker = (Map<String, Object>) queueSnapshot.getValue();
                            String timestamp = ((String) modelMarker.get("timestamp"));
                            String title = (String) modelMarker.get("title");
                            Map<String, Object> posicion = (HashMap) modelMarker.get("location");
                            double latitude = (double) posicion.get("latitude");
                            double longitude = (double) posicion.get("longitude");
                            LatLng markerLatLng = new LatLng(latitude, longitude);
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                String uid = currentUser.getUid();
                                materialsCollected = true;
                                Random random = new Random();
                                // cantidad is between 3 and 67 and is added to professionMaterials,
                                // so 100 materials and a roll of 20 store 120.
                                int cantidad = random.nextInt(65) + 3;
                                professionMaterials = professionMaterials + cantidad;

                                //Adicionar
                                database.getReference().child("geoloot").child("maps").child("materials").child(uid).child(queueSnapshot.getKey()).removeValue();
                                // The matched material entry under geoloot/maps/materials/uid is
                                // written first, and then the new total under
                                // geoloot/professions/uid/materials.
                                database.getReference().child("geoloot").child("professions").child(uid).child("materials").setValue(professionMaterials);
                                Snackbar.make(MapsPlayer.this.getWindow().getDecorView().getRootView(), "+" + cantidad + " " + getString(R.string.materialprof), Snackbar.LENGTH_LONG).show();
                                // These values are the alchemy defaults. They stay in use when
                                // profession is null or matches none of the names below.
                                BitmapDrawable mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                int materialName = R.string.vial;
                                Drawable tradeIcon = getResources().getDrawable(R.drawable.alchemy_icon);

                                if (profession != null) {
                                    // Each profession matches either its localized string or its
                                    // English key, so both stored forms pick the same icon and
                                    // material name.
                                    if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                        materialName = R.string.vial;
                                        tradeIcon = getResources().getDrawable(R.drawable.alchemy_icon);
                                    }
                                    else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini);
                                        materialName = R.string.enchant;
                                        tradeIcon = getResources().getDrawable(R.drawable.enchanting_icon);
                                    }
                                    else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini);
                                        materialName = R.string.iron;
                                        tradeIcon = getResources().getDrawable(R.drawable.blacksmithing_icon);
                                    }
                                    else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini);
                                        materialName = R.string.ink;
                                        tradeIcon = getResources().getDrawable(R.drawable.inscription_icon);
                                    }
                                    else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini);
                                        materialName = R.string.ore;
                                        tradeIcon = getResources().getDrawable(R.drawable.mining_icon);
                                    }
                                    else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini);
                                        materialName = R.string.jewel;
                                        tradeIcon = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                                    }
                                    else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini);
                                        materialName = R.string.herb;
                                        tradeIcon = getResources().getDrawable(R.drawable.herbalism_icon);
                                    }
                                    else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                                        mini  = (BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini);
                                        materialName = R.string.tail;
                                        tradeIcon = getResources().getDrawable(R.drawable.tailoring_icon);
                                    }
                                }
                                new MaterialDialog.Builder(MapsPlayer.this)
                                        .title(materialName)
                                        .content(getString(R.string.youhavegot) + " " + cantidad + " " + getString(R.string.materialprof))
                                        .icon(tradeIcon)
                                        .positiveText(R.string.OK)
                                        .limitIconToDefaultSize()
                                        .show();
                            }
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

            });
        }
    }
    // Reward callback: all granting logic goes through handleReward.
    @Override
    public void onRewarded(RewardItem reward) {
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

    Runnable connectionCheck;
    // The dialog is built every time this runs. It is dismissed right away if a connection already
    // exists.
    void checkConnection() {
        connectionDialog = new MaterialDialog.Builder(this)
                .title(R.string.noconex)
                .content(R.string.connectyou)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .iconRes(R.drawable.disconnect)
                .limitIconToDefaultSize()
                .positiveText(R.string.CONNECTWIFI)
                .autoDismiss(false)
                .onPositive((dialog, action) -> onWifiDialogAction(dialog, action))
                .show();

        if (isNetworkConnected(this)) {
            try {
                connectionDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // Re-checks the connection every second and shows or hides the dialog, in one loop that
        // onDestroy removes
        handler.removeCallbacks(connectionCheck);
        handler.postDelayed(connectionCheck = new Runnable() {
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
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    // Any dialog action turns Wi-Fi on. The dialog and action arguments are not read.
    private void onWifiDialogAction(MaterialDialog dialog, DialogAction action) {
        enableWifi();
    }
    private View hintButton;
    String pendingRewardType;
    String pendingRewardMapId;
    public String correctAnswer;
    boolean isRewardDue;
    boolean isConnected;

    void showQuestion(String markerId, String markerKey) {
        questionOpen = true;
        // Shuffle the answers by sorting four random keys
        int[] order = new int[4];
        int[] sortedKeys = new int[4];
        Random random = new Random();
        
        int[] values = new int[4];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt(10000) * 4 + i + 1; // avoid 0; i keeps the four keys apart
        }
        System.arraycopy(values, 0, sortedKeys, 0, 4);
        Arrays.sort(sortedKeys);
        
        // Map original answers to sorted positions
        for (int i = 0; i < order.length; i++) {
            if (sortedKeys[i] == values[0]) order[i] = 0;
            if (sortedKeys[i] == values[1]) order[i] = 1;
            if (sortedKeys[i] == values[2]) order[i] = 2;
            if (sortedKeys[i] == values[3]) order[i] = 3;
        }

        String[] answerList = new String[4];
        answerList[order[0]] = correctAnswer;
        answerList[order[1]] = incorrectAnswer1;
        answerList[order[2]] = incorrectAnswer2;
        answerList[order[3]] = incorrectAnswer3;

        // This field is used as the countdown in seconds for the question, not as a retry count.
        // The neutral button shows the value and is only a display, so it stays disabled.
        secondsLeft = 30;

        // Any adsDisabled value other than exactly "false" raises the countdown from 30 to 50
        // seconds.
        if (!adsDisabled.equals("false")) secondsLeft = 50;

        // The question is recorded as "r" before it is shown. Only a correct answer later records
        // "g" for the same markerId.
        handleAnswer(markerId, "r");

        final MaterialDialog[] questionDialog = new MaterialDialog[1];

        // Professions are matched both against the localized resource string and against the plain
        // English key. Stored values in either form pick the same dialog.
        if (profession.equals(getString(R.string.inscription)) || profession.equals(getString(R.string.herbalism))
                || profession.equals("inscription") || profession.equals("herbalism")) {

            // Clue variant. The negative button opens a clue and shows itemCount in its label.
            questionDialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) ->
                            submitAnswer(markerId, dialog, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog, which) -> {
                        openReportDialog(markerId, dialog, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .negativeText(getString(R.string.CLUE) + " (" + itemCount + ")")
                    .onNegative((dialog, which) -> onClueClicked(answerList, markerId, dialog, which))
                    .neutralText(String.valueOf(secondsLeft))
                    .onNeutral((dialog, which) -> cancelTimer(dialog, which))
                    .dismissListener(dialog -> cancelTimerOnDismiss(dialog))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();

            timerButton = questionDialog[0].getActionButton(DialogAction.NEUTRAL);
            timerButton.setEnabled(false);

            // The clue button is enabled only while itemCount is above zero.
            if (itemCount>0) {
                hintButton = questionDialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(true);
            }
            else {
                hintButton = questionDialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(false);
            }



        } else if (profession.equals(getString(R.string.enchanting)) || profession.equals(getString(R.string.mining))
                || profession.equals(getString(R.string.tailoring)) || profession.equals(getString(R.string.blacksmithing))
                || profession.equals("enchanting") || profession.equals("mining")
                || profession.equals("tailoring") || profession.equals("blacksmithing")) {

            // Extra-time variant. The negative button adds time and shows itemCount in its label.
            questionDialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) ->
                            submitAnswerSecond(markerId, dialog, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog, which) -> {
                        openReportDialogSecond(markerId, dialog, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .negativeText(getString(R.string.PLUSTIME) + " (" + itemCount + ")")
                    .onNegative((dialog, which) -> onExtraTimeClicked(dialog, which))
                    .neutralText(String.valueOf(secondsLeft))
                    .onNeutral((dialog, which) -> cancelTimerSecond(dialog, which))
                    .dismissListener(dialog -> cancelTimerOnDismissSecond(dialog))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();

            timerButton = questionDialog[0].getActionButton(DialogAction.NEUTRAL);
            timerButton.setEnabled(false);

            // The extra-time button is enabled only while itemCount is above zero.
            if (itemCount>0) {
                hintButton = questionDialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(true);
            }
            else {
                hintButton = questionDialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(false);
            }
        } else {

            // Every other profession gets no negative button, so there is no clue and no extra
            // time.
            questionDialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) ->
                            submitAnswerThird(markerId, dialog, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog, which) -> {
                        openReportDialogThird(markerId, dialog, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .neutralText(String.valueOf(secondsLeft))
                    .onNeutral((dialog, which) -> cancelTimerThird(dialog, which))
                    .dismissListener(dialog -> cancelTimerOnDismissThird(dialog))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();
            timerButton = questionDialog[0].getActionButton(DialogAction.NEUTRAL);
            timerButton.setEnabled(false);

        }

        questionDialog[0].getActionButton(DialogAction.NEUTRAL).setEnabled(false);

        // Counts down once per second on the neutral button
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questionDialog[0].isShowing()) {
                    // Time is up. The dialog is closed, "r" is recorded again and a retry is
                    // offered. Accepting the retry sets an "incorrect" pending reward for this
                    // markerId.
                    if (secondsLeft == 0) {
                        timerHandler.removeCallbacks(this);
                        try {
                            questionDialog[0].dismiss();
                        } catch (Exception ex) {
                        }
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                getString(R.string.timeisover), Snackbar.LENGTH_LONG).show();
                        handleAnswer(markerId, "r");
                        try {
                            new MaterialDialog.Builder(MapsPlayer.this)
                                    .content(R.string.NEW_OPPORTUNITY)
                                    .positiveText(R.string.ACCEPT)
                                    .negativeText(R.string.CANCEL)
                                    .onPositive((retryDialog, which) -> onRetryAccepted(markerId, retryDialog, which))
                                    .show();
                        } catch (Exception ex) {
                        }
                        // questionOpen is true only while a question is open. It is cleared here on
                        // timeout and at the end of each submit handler.
                        questionOpen = false;
                    } else {
                        // The next tick is scheduled before the counter is decremented. Starting
                        // from 30, the button reads 29 after the first second and reaches 0 thirty
                        // seconds after showing.
                        timerHandler.postDelayed(this, 1000);
                        secondsLeft--;
                        questionDialog[0].setActionButton(DialogAction.NEUTRAL, String.valueOf(secondsLeft));
                    }
                } else {
                    timerHandler.removeCallbacks(this);
                }
            }

            private void onRetryAccepted(String retryMarkerId, MaterialDialog retryDialog, DialogAction which) {
                setPendingReward("incorrect", retryMarkerId);
            }
        }, 1000);
    }

    /**
     * Handles a choice in the clue variant. The question dialog is closed first, because
     * autoDismiss is off. A null text counts the same as a wrong answer.
     */
    private boolean submitAnswer(String markerId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            // One draw decides several independent outcomes. afterAnswer runs for about 95% of
            // answers, right or wrong. On a correct answer, draws above 0.9 give the user bonus
            // and draws below 0.1 give the rare bonus, so both never happen together. Draws above
            // 0.7 give loot, so the user bonus always comes with loot.
            double random = Math.random();
            if (random > 0.05) {
                showInterstitial();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(markerId, "g");
                refreshTopRank();
                // A signed-in Firebase user is required here. getCurrentUser returns null when
                // nobody is signed in.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !questionEditorId.equals(uid)) {
                    showWheelDialog();
                }
                if (random < 0.1) {
                    awardProfessionMaterials();
                }
                if (random > 0.7) {
                    spawnMaterial(null, 0);
                    // A second draw adds extra loot on top of the first item. Above 0.85 gives one
                    // more, above 0.9 two more and above 0.95 three more, so a single answer
                    // yields one to four items.
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.9) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.95) {
                        spawnMaterial(null, 0);
                    }
                }
                // Progress and the marker count are written only when the uid differs from
                // questionEditorId.
                if (!questionEditorId.equals(uid)) {
                    triggerRandomEvent("question");
                    // This writes an absolute value built from the local count, such as 12
                    // becoming 13, rather than incrementing on the server. ownMarkerCount must
                    // therefore hold the current count.
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(ownMarkerCount + 1);
                }
            } else {
                handleAnswer(markerId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswer(markerId, retryDialog, which)).show();
            }
        } else {
            handleAnswer(markerId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswer(markerId, retryDialog, which)).show();
        }
        questionOpen = false;
        // Returning true lets MaterialDialog accept the selection.
        return true;
    }

    private void retryAfterWrongAnswer(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void retryAfterNoAnswer(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void openReportDialog(String markerId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, markerId);
    }

    private void onClueClicked(String[] answers, String markerId, MaterialDialog dialog, DialogAction which) {
        showClue(dialog, answers, markerId, timerHandler, correctAnswer);
    }

    private void cancelTimer(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismiss(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * Same flow as submitAnswer, for the extra-time variant.
     */
    private boolean submitAnswerSecond(String markerId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            double random = Math.random();
            if (random > 0.05) {
                showInterstitial();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(markerId, "g");
                refreshTopRank();
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !questionEditorId.equals(uid)) {
                    showWheelDialog();
                }
                if (random < 0.1) {
                    awardProfessionMaterials();
                }
                if (random > 0.7) {
                    spawnMaterial(null, 0);
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.9) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.95) {
                        spawnMaterial(null, 0);
                    }
                }
                if (!questionEditorId.equals(uid)) {
                    triggerRandomEvent("question");
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(ownMarkerCount + 1);
                }
            } else {
                handleAnswer(markerId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswerSecond(markerId, retryDialog, which))
                        .show();
            }
        } else {
            handleAnswer(markerId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswerSecond(markerId, retryDialog, which)).show();
        }
        questionOpen = false;
        return true;
    }

    private void retryAfterWrongAnswerSecond(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void retryAfterNoAnswerSecond(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void openReportDialogSecond(String markerId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, markerId);
    }

    private void onExtraTimeClicked(MaterialDialog dialog, DialogAction which) {
        extendTimer(dialog);
    }

    private void cancelTimerSecond(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismissSecond(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * Same flow as submitAnswer, for the variant without a negative button.
     */
    private boolean submitAnswerThird(String markerId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            double random = Math.random();
            if (random > 0.05) {
                showInterstitial();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(markerId, "g");
                refreshTopRank();
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !questionEditorId.equals(uid)) {
                    showWheelDialog();
                }
                if (random < 0.1) {
                    awardProfessionMaterials();
                }
                if (random > 0.7) {
                    spawnMaterial(null, 0);
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.9) {
                        spawnMaterial(null, 0);
                    }
                    if (extraRandom > 0.95) {
                        spawnMaterial(null, 0);
                    }
                }
                if (!questionEditorId.equals(uid)) {
                    triggerRandomEvent("question");
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(ownMarkerCount + 1);
                }
            } else {
                handleAnswer(markerId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswerThird(markerId, retryDialog, which))
                        .show();
            }
        } else {
            handleAnswer(markerId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswerThird(markerId, retryDialog, which)).show();
        }
        questionOpen = false;
        return true;
    }

    private void retryAfterWrongAnswerThird(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void retryAfterNoAnswerThird(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void openReportDialogThird(String markerId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, markerId);
    }

    private void cancelTimerThird(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismissThird(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * The chosen category is kept in a one-element array so the selection callback can write it
     * and the confirm callback can read it. CONTINUE stays disabled until a category is picked.
     */
    private void showReportCategoryDialog(MaterialDialog questionDialog, String markerId) {
        // Holds the chosen category for the confirm callback
        String[] category = {""};
        // positiveButton is a field, so the selection callback enables whichever report dialog was
        // opened last.
        positiveButton = new MaterialDialog.Builder(this).title(R.string.reportquestion)
                .content(R.string.categoryreportexplanation).items(R.array.reportcategories)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) ->
                        onReportCategorySelected(category, dialog, itemView, position, text))
                .positiveText(R.string.CONTINUE)
                .onPositive((dialog, which) -> onReportCategoryConfirmed(questionDialog, markerId, category, dialog, which))
                .alwaysCallSingleChoiceCallback().show()
                .getActionButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);
    }

    /**
     * Selecting a category enables CONTINUE. This method is reached from
     * alwaysCallSingleChoiceCallback, and its return value of true keeps the selection.
     */
    private boolean onReportCategorySelected(String[] category, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        category[0] = text.toString();
        positiveButton.setEnabled(true);
        return true;
    }

    private void onReportCategoryConfirmed(MaterialDialog questionDialog, String markerId, String[] category,
            MaterialDialog dialog, DialogAction which) {
        showReportDetailsDialog(questionDialog, markerId, category[0]);
    }

    private void showReportDetailsDialog(MaterialDialog questionDialog, String markerId, String category) {
        // Input type 131073 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_MULTI_LINE. The
        // details must be 20 to 100 characters long and cannot be empty, and REPORT only sends
        // text within that range.
        new MaterialDialog.Builder(this).title(R.string.reportquestion)
                .content(R.string.reportcontentdialog2, true).positiveText(R.string.REPORT)
                .negativeText(R.string.CANCEL).inputType(131073).inputRange(20, 100)
                .input(R.string.givemoreinfo, R.string.emptystring, false,
                (dialog, text) -> onReportDetailsEntered(questionDialog, markerId, category, dialog, text)).show();
    }

    private void onReportDetailsEntered(MaterialDialog questionDialog, String markerId, String category,
            MaterialDialog dialog, CharSequence text) {
        // The report is sent with the question dialog, the entered text, the markerId and the
        // category chosen in the previous step.
        submitReport(questionDialog, text.toString(), markerId, category);
    }
    String markerKey;
    String userRank;
    /**
     * Absolute wheel angle at which a spin stops.
     */
    int spinTarget;
    /**
     * Current wheel angle while a spin runs.
     */
    int wheelAngle;
    boolean wheelPausePending;
    /**
     * Seconds left on the question countdown.
     */
    int secondsLeft;

    private void showWheelDialog(){
        final MaterialDialog wheelDialog;
        wheelPausePending=true;
        // && binds tighter than ||, so an admin always gets the wheel, while any other role gets
        // it only when hasMapUser is false and levelLoaded is true. userRole must not be null here.
        if (!hasMapUser && levelLoaded||userRole.equals("admin")) {
            // Cleared so the first item-selected event starts a spin. It is set true at the start
            // of the spin, so later selections are ignored.
            wheelSpinning=false;
            wheelDialog = new MaterialDialog.Builder(MapsPlayer.this)
                    .title(R.string.wheel1)
                    .customView(R.layout.trapwheel, true)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .build();
            // The trapwheel layout must contain a view with id wheelview.
            final WheelView wheelView = (WheelView) wheelDialog.getCustomView().findViewById(R.id.wheelview);

            // This order matches the lootType cases below, with skull as 1 and electricity as 10.
            // Keep both lists aligned when adding an element. The awarded element is drawn at
            // random and is not read from where the wheel stops.
            final ArrayList<Drawable> drawables = new ArrayList<>();
            drawables.add(getResources().getDrawable(R.drawable.skull));
            drawables.add(getResources().getDrawable(R.drawable.blood));
            drawables.add(getResources().getDrawable(R.drawable.ice));
            drawables.add(getResources().getDrawable(R.drawable.light));
            drawables.add(getResources().getDrawable(R.drawable.fire));
            drawables.add(getResources().getDrawable(R.drawable.ghost));
            drawables.add(getResources().getDrawable(R.drawable.magic));
            drawables.add(getResources().getDrawable(R.drawable.wild));
            drawables.add(getResources().getDrawable(R.drawable.water));
            drawables.add(getResources().getDrawable(R.drawable.electricity));

            wheelView.setAdapter(new WheelAdapter() {
                @Override
                public Drawable getDrawable(int position) {
                    return drawables.get(position);
                }

                @Override
                public int getCount() {
                    return drawables.size();
                }
            });

            wheelView.setOnWheelAngleChangeListener(new WheelView.OnWheelAngleChangeListener() {
                @Override
                public void onWheelAngleChange(float angle) {
                }
            });

            wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
                @Override
                public void onWheelItemSelected(WheelView parent, Drawable drawable, int position) {
                    if (!wheelSpinning) {
                        wheelSpinning = true;
                        final Random random = new Random();
                        // The target is 360 to 899 degrees past the current angle, so between one
                        // and almost two and a half turns. For example, angle 30 and a draw of 100
                        // give a target of 490.
                        spinTarget = random.nextInt(540) + 360 + (int) wheelView.getAngle();
                        wheelAngle = (int) wheelView.getAngle();
                        wheelView.setAngle(wheelAngle);
                        final Handler handler = new Handler();
                        // Spin the wheel step by step until the target angle is passed, then award the loot
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick adds 7 degrees every 50 ms. A 360-degree spin takes
                                // about 52 ticks (about 2.6 s) and an 899-degree spin about 129
                                // ticks (about 6.4 s). Because the test is <=, the wheel stops up
                                // to 7 degrees past the target.
                                if (wheelAngle <= spinTarget) {
                                    handler.postDelayed(this, 50);
                                    wheelView.setAngle(wheelAngle + 7);
                                    wheelAngle = wheelAngle + 7;
                                } else {
                                    // wheelPausePending is set true when the dialog opens, so after the
                                    // target is passed there is one extra 200 ms pause before the
                                    // loot is drawn.
                                    if (wheelPausePending) {
                                        wheelPausePending = false;
                                        handler.postDelayed(this, 200);
                                    } else {
                                        handler.removeCallbacks(this);
                                        // lootType is 1..10 and selects both the message and the
                                        // inventory key.
                                        lootType = random.nextInt(10) + 1;
                                        final int count = random.nextInt(3 - 2) + 2;
                                        int icon = R.drawable.skull;
                                        // These defaults are never shown, because lootType is
                                        // always 1..10.
                                        String name = getString(R.string.wwild);
                                        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        switch (lootType) {
                                            case 1:
                                                name = getString(R.string.wdarkness);
                                                icon = R.drawable.skull;
                                                break;
                                            case 2:
                                                name = getString(R.string.wblood);
                                                icon = R.drawable.blood;
                                                break;
                                            case 3:
                                                name = getString(R.string.wice);
                                                icon = R.drawable.ice;
                                                break;
                                            case 4:
                                                name = getString(R.string.wlight);
                                                icon = R.drawable.light;
                                                break;
                                            case 5:
                                                name = getString(R.string.wfire);
                                                icon = R.drawable.fire;
                                                break;
                                            case 6:
                                                name = getString(R.string.wshadow);
                                                icon = R.drawable.ghost;
                                                break;
                                            case 7:
                                                name = getString(R.string.wmagic);
                                                icon = R.drawable.magic;
                                                break;
                                            case 8:
                                                name = getString(R.string.wwild);
                                                icon = R.drawable.wild;
                                                break;
                                            case 9:
                                                name = getString(R.string.wwater);
                                                icon = R.drawable.water;
                                                break;
                                            case 10:
                                                name = getString(R.string.welectricity);
                                                icon = R.drawable.electricity;
                                                break;
                                        }
                                        // If building or showing the result dialog throws, the
                                        // exception is dropped and nothing is added, since the
                                        // award runs only in the button handler.
                                        try {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.messagefromgeoloot)
                                                    .content(getString(R.string.got) + " " + count + " " + getString(R.string.tsof) + " " + name)
                                                    .iconRes(icon)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            // Dismissing may throw if the wheel dialog is
                                                            // already gone. It is ignored so the ad and the
                                                            // award still run.
                                                            try {
                                                                wheelDialog.dismiss();
                                                            } catch (Exception e) {

                                                            }
                                                            showInterstitial();
                                                            // These names are the stored inventory keys. Case 1
                                                            // is "darkness" although its icon is skull, and case
                                                            // 6 is "shadow" although its icon is ghost.
                                                            switch (lootType) {
                                                                case 1:
                                                                    addInventoryItem(uid, "darkness", count);
                                                                    break;
                                                                case 2:
                                                                    addInventoryItem(uid, "blood", count);
                                                                    break;
                                                                case 3:
                                                                    addInventoryItem(uid, "ice", count);
                                                                    break;
                                                                case 4:
                                                                    addInventoryItem(uid, "light", count);
                                                                    break;
                                                                case 5:
                                                                    addInventoryItem(uid, "fire", count);
                                                                    break;
                                                                case 6:
                                                                    addInventoryItem(uid, "shadow", count);
                                                                    break;
                                                                case 7:
                                                                    addInventoryItem(uid, "magic", count);
                                                                    break;
                                                                case 8:
                                                                    addInventoryItem(uid, "wild", count);
                                                                    break;
                                                                case 9:
                                                                    addInventoryItem(uid, "water", count);
                                                                    break;
                                                                case 10:
                                                                    addInventoryItem(uid, "electricity", count);
                                                                    break;
                                                            }

                                                        }
                                                    })
                                                    .show();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }, 50);
                    }}
            });
            wheelDialog.show();

        }
    }

    /**
     * Shows the question for markerId with a countdown of secondsLeft seconds, which the caller
     * sets beforehand. Every call spends one item from itemCount before any answer. items needs at
     * least four entries, and at least one of the first four must differ from answer, or the loop
     * below never ends.
     */
    private void showClue(final MaterialDialog questionDialog, final String[] items, final String markerId, final Handler handler, final String answer) {
        questionDialog.dismiss();
        handler.removeCallbacks(null);
        itemCount--;
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference()
                .child("geoloot").child("professions").child(uid).child("items").setValue(itemCount);
        int disabledAnswerPosition;

        // Pick a random option index that does not hold the correct answer
        int position = (int) (Math.random() * 4);
        while (String.valueOf(items[position]).equals(answer)) {
            position = (int) (Math.random() * 4);
            if (!String.valueOf(items[position]).equals(answer)) {
                break;
            }
        }
        // The index kept here never holds answer.
        disabledAnswerPosition = position;
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(MapsPlayer.this)
                .title(question)
                .items(items)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> onAnswerSelected(answer, markerId, uid, dialog, itemView, which, text))
                .positiveText(R.string.REPORT_QUESTION)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onReportQuestion(markerId, dialog, which);
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .neutralText(String.valueOf(secondsLeft))
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        stopTimerOnClick(handler, dialog, which);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopTimerOnDismiss(handler, dialog);
                    }
                })

                .canceledOnTouchOutside(false)
                .cancelable(false)
                .itemsDisabledIndices(new Integer[]{disabledAnswerPosition});
        // The hint label shows the item count after this call's decrement.
        builder.negativeText(getString(R.string.CLUE) + " (" + itemCount + ")");
        builder.autoDismiss(false);
        final MaterialDialog clueDialog = builder.show();
        // The neutral button serves only as the countdown display, so it is disabled.
        timerButton = clueDialog.getActionButton(DialogAction.NEUTRAL);
        timerButton.setEnabled(false);
        hintButton = clueDialog.getActionButton(DialogAction.NEGATIVE);
        hintButton.setEnabled(false);
        // Countdown shown on the neutral button; when it reaches zero the answer counts as wrong
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer stops itself once the dialog is no longer showing.
                if (clueDialog.isShowing()) {
                    // Running out of time counts the same as a wrong answer ("r") and offers a new
                    // opportunity.
                    if (secondsLeft == 0) {
                        handler.removeCallbacks(this);
                        try {
                            clueDialog.dismiss();
                        } catch (Exception e) {

                        }
                        Snackbar.make(getWindow()
                                .getDecorView().getRootView(), getString(R.string.timeisover), Snackbar.LENGTH_LONG).show();
                        handleAnswer(markerId, "r");
                        new MaterialDialog.Builder(MapsPlayer.this)
                                .content(R.string.NEW_OPPORTUNITY)
                                .positiveText(R.string.ACCEPT)
                                .negativeText(R.string.CANCEL)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        onRetryTimeout(markerId, dialog, which);
                                    }
                                })
                                .show();
                        questionOpen = false;
                    } else {
                        // Each tick reposts itself, then decrements and relabels the neutral
                        // button. With secondsLeft at 30, the label runs 29 down to 0 over 30 s,
                        // and the tick at about 31 s takes the timeout branch.
                        handler.postDelayed(this, 1000);
                        secondsLeft--;
                        clueDialog.setActionButton(DialogAction.NEUTRAL, String.valueOf(secondsLeft));
                    }
                } else {
                    handler.removeCallbacks(this);
                }

            }

            private void onRetryTimeout(String markerId, MaterialDialog dialog, DialogAction which) {
                setPendingReward("incorrect", markerId);
            }
        }, 1000);
    }

    private boolean onAnswerSelected(String answer, final String markerId, String uid, MaterialDialog dialog, View itemView, int which,
            CharSequence text) {
        dialog.dismiss();
        // A null text is treated as a wrong answer.
        if (text != null) {
            // One draw decides both the ad and the bonuses. An ad shows when random > 0.05, about
            // 95% of answers. On a correct answer the wheel needs random > 0.9, materials need
            // random < 0.1 and extra placements need random > 0.7, so a wheel spin always comes
            // with placements.
            double random = Math.random();
            if (random > 0.05) {
                showInterstitial();
            }
            if (text.toString().equals(answer)) {
                handleAnswer(markerId, "g");
                refreshTopRank();
                // Bonuses and level progress are skipped when the marker's editor is the player
                // answering.
                if (random > 0.9 && !questionEditorId.equals(uid)) {
                    showWheelDialog();
                }
                if (random < 0.1) {
                    awardProfessionMaterials();
                }
                if (random > 0.7) {
                    spawnMaterial(null, 0);
                    // The second draw is independent and its thresholds nest, so 0.96 adds three
                    // more placements, four in total, while 0.86 adds one, two in total.
                    random = Math.random();
                    if (random > 0.85) {
                        spawnMaterial(null, 0);
                    }
                    if (random > 0.9) {
                        spawnMaterial(null, 0);
                    }
                    if (random > 0.95) {
                        spawnMaterial(null, 0);
                    }
                }
                if (!questionEditorId.equals(uid)) {
                    triggerRandomEvent("question");
                    FirebaseDatabase.getInstance().getReference()
                            .child("geoloot").child("level").child(uid).child("markers").limitToFirst(ownMarkerCount + 1);
                }
            } else {
                handleAnswer(markerId, "r");
                new MaterialDialog.Builder(MapsPlayer.this)
                        .content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT)
                        .negativeText(R.string.CANCEL)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog retryDialog, DialogAction action) {
                                onRetryWrongAnswer(markerId, retryDialog, action);
                            }
                        })
                        .show();
            }
        } else {
            handleAnswer(markerId, "r");
            new MaterialDialog.Builder(MapsPlayer.this)
                    .content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT)
                    .negativeText(R.string.CANCEL)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog retryDialog, DialogAction action) {
                            onRetryNoAnswer(markerId, retryDialog, action);
                        }
                    })
                    .show();
        }
        // Every branch returns true.
        questionOpen = false;
        return true;
    }

    private void onRetryWrongAnswer(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void onRetryNoAnswer(String markerId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", markerId);
    }

    private void onReportQuestion(String markerId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, markerId);
    }

    private static void stopTimerOnClick(Handler handler, MaterialDialog dialog, DialogAction which) {
        handler.removeCallbacks(null);
    }

    private static void stopTimerOnDismiss(Handler handler, DialogInterface dialog) {
        handler.removeCallbacks(null);
    }

    // Spends one hint item to add 20 seconds to the question timer
    private void extendTimer(final MaterialDialog questionDialog) {
        itemCount--;
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference()
                .child("geoloot").child("professions").child(uid).child("items").setValue(itemCount);
        // The timer in showClue reads secondsLeft on each tick, so the 20 seconds apply
        // from the next tick.
        secondsLeft = secondsLeft + 20;
        hintButton = questionDialog.getActionButton(DialogAction.NEGATIVE);
        // The hint button is disabled after one use in this dialog.
        hintButton.setEnabled(false);
    }

    /**
     * Uses the cached question when markerQuestions has markerId, and falls back to the database
     * when the map is null or lacks the key. questionShown is cleared first so one showQuestion can
     * follow.
     */
    void loadQuestion(final String markerId) {
        questionShown = false;
        if (markerQuestions != null) {
            if (markerQuestions.containsKey(markerId)) {
                this.markerKey = markerId;
                final Map cachedQuestion = markerQuestions.get(markerId);
                // markerEditors must be non-null whenever markerQuestions holds the key.
                // String.valueOf turns a missing editor into the text "null".
                questionEditorId = String.valueOf(markerEditors.get(markerId));
                question = cachedQuestion.get("question").toString();
                // Each answer is a nested map keyed by its own name, for example correct ->
                // {correct: text}. A missing field throws.
                correctAnswer = ((Map)cachedQuestion.get("correct")).get("correct").toString();
                incorrectAnswer1 =((Map)cachedQuestion.get("incorrect1")).get("incorrect1").toString();
                incorrectAnswer2 = ((Map)cachedQuestion.get("incorrect2")).get("incorrect2").toString();
                incorrectAnswer3 = ((Map)cachedQuestion.get("incorrect3")).get("incorrect3").toString();
                if (!questionShown) {
                    questionShown = true;
                    showQuestion(markerId,this.markerKey);
                }
            } else {
                fetchQuestionFromDb(markerId);
            }
        } else {
            fetchQuestionFromDb(markerId);
        }
    }

    /**
     * Requires a "mapID" extra on the launching intent.
     */
    void fetchQuestionFromDb(final String markerId){
        final String mapId = getIntent().getExtras().getString("mapID");
        final FirebaseDatabase referenceDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference _rootReference = referenceDatabase.getReference()
                .child("geoloot");
        final DatabaseReference mapRef = referenceDatabase.getReference().child("geoloot").
                child("maps").child("markers").child(mapId);
        mapRef.addChildEventListener( new ChildEventListener() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            @Override
            public void onChildAdded(final DataSnapshot snapshot, String previousChildKey) {
                // The lookup for markerId does not depend on the child, so the listener removes
                // itself at the first child reported under maps/markers/<mapId>. questionShown lets
                // only the first match reach showQuestion.
                mapRef.removeEventListener(this);
                _rootReference.child(
                        "maps").child("markers").child(mapId).orderByChild("title").equalTo(markerId).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                final String key = postSnapshot.getKey();
                                // markerKey takes the key of the matched record and is passed as
                                // the second argument to showQuestion, while markerId stays the
                                // first.
                                markerKey = key;
                                Map record = (Map) postSnapshot.getValue();
                                // In stored records the question fields sit under "q&a" and the
                                // editor sits beside it. In the cached map they sit at the top
                                // level.
                                Map data = (Map) record.get("q&a");
                                questionEditorId = String.valueOf(record.get("editor"));
                                question = data.get("question").toString();
                                correctAnswer = ((Map)data.get("correct")).get("correct").toString();
                                incorrectAnswer1 =((Map)data.get("incorrect1")).get("incorrect1").toString();
                                incorrectAnswer2 = ((Map)data.get("incorrect2")).get("incorrect2").toString();
                                incorrectAnswer3 = ((Map)data.get("incorrect3")).get("incorrect3").toString();
                                if (!questionShown) {
                                    questionShown = true;
                                    showQuestion(markerId,markerKey);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void maybeShowSignInPrompt() {
        // About 30% of calls go on to check the flag.
        if (Math.random() > 0.7) {
            final SharedPreferences prefs = MapsPlayer.this.getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
            boolean hasSignedIn = prefs.getBoolean("playgamesSignin_v2", false);
            if (hasSignedIn == false) {
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is stored before the attempt, so once set, later calls never try silent
                // sign-in again. commit writes synchronously.
                editor.putBoolean("playgamesSignin_v2", true);
                editor.commit();
                signInSilently();
            }
        }
    }
    boolean isZoomed;

    // Markers are placed relative to this position when the player is not nearby
    Double referenceLatitude;

    /**
     * Handles an answer for markerId. color "g" counts as correct and shows the correct-answer
     * message, "r" may trigger a delayed effect, and "o" drives the orange tutorial. In every
     * case, the colour is saved for the marker found under the mapID extra.
     */
    public void handleAnswer(String markerId, String color) {

        boolean answered = false;

        if (color.equals("g")) {
            attempts++;
            Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.correctanswer), Snackbar.LENGTH_LONG).show();

            // attempts counts correct answers in this activity only and resets when it is
            // recreated. The invite dialog appears on the third correct answer, and only while
            // streak_1 is false.
            if (attempts == 3 && getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("streak_1", false) == false) {
                //Show invite dialog
                showInviteInfo();

            }

            // On the second correct answer, the rating prompt appears unless streak_2 is already
            // set. Its failures are swallowed so they cannot interrupt answer handling.
            if (attempts == 2 && getSharedPreferences("GTST_PREFS", MODE_PRIVATE).getBoolean("streak_2", false) == false) {

                try {
                    // Ask for a Play Store rating
                    new MaterialDialog.Builder(MapsPlayer.this)
                            .title(R.string.messagefromgeoloot)
                            .content(getString(R.string.valorateinplaystore))
                            .iconRes(R.drawable.user_alert)
                            .limitIconToDefaultSize()
                            .positiveText(R.string.VALORATE)
                            .onPositive((dialog, which) -> onRateConfirmed(dialog, which))
                            .negativeText(R.string.NOTHANKS)
                            .onNegative((dialog, which) -> onRateDeclined(dialog, which))
                            .neutralText(R.string.LATER)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .show();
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
        String mapId = getIntent().getExtras().getString("mapID");
        // answered is reassigned above, so the anonymous listener cannot capture it; this final
        // copy carries its value into onDataChange.
        final boolean zoomToMarker = answered;

        FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("maps")
                .child("markers")
                .child(mapId)
                .orderByChild("title")
                .equalTo(markerId)
                .limitToFirst(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Map<String, Object> snapshotValue = (Map<String, Object>) snapshot.getValue();

                                String timestamp = (String) snapshotValue.get("timestamp");
                                String title = (String) snapshotValue.get("title");
                                Map<String, Object> location = (HashMap) snapshotValue.get("location");
                                double markerLatitude = (double) location.get("latitude");
                                double markerLongitude = (double) location.get("longitude");
                                // Shift the marker by its offset from the map's origin onto the reference position
                                if(!isNearby) {
                                    // Off-site play: the stored marker keeps its offset from the
                                    // latitude/longitude fields but is moved onto the reference
                                    // point. Example: stored 40.0010, latitude 40.0000,
                                    // referenceLatitude 41.5000 gives 41.5010; longitude works the
                                    // same way.
                                    double latDiff = (double) location.get("latitude") - latitude;
                                    double lonDiff = (double) location.get("longitude") - longitude;
                                    markerLatitude = referenceLatitude + latDiff;
                                    markerLongitude = referenceLongitude + lonDiff;
                                }

                                LatLng markerLatLng = new LatLng(markerLatitude, markerLongitude);
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                if (user != null) {
                                    String userId = user.getUid();

                                    String mapId = getIntent().getExtras().getString("mapID");

                                    // Save the answer colour under the marker's userdata
                                    FirebaseDatabase.getInstance().getReference()
                                            .child("geoloot")
                                            .child("maps")
                                            .child("markers")
                                            .child(mapId)
                                            .child(snapshot.getKey())
                                            .child("userdata")
                                            .child(userId)
                                            .child("color")
                                            .setValue(color);

                                    /**
                                     *
                                     * Zoom the right marker if needed
                                     *
                                     */
                                    if (zoomToMarker){
                                        // Centres on the marker first, then sets zoom level 17.
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng));
                                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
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
                                            final Runnable delayedEffect = new Runnable() {
                                                public void run() {
                                                    showRandomEffect();
                                                    handler.removeCallbacks(this);

                                                }

                                            };
                                            handler.postDelayed(delayedEffect, randomNumber);

                                        }
                                    }
                                } } }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Accepting the rating prompt opens the store page, and openPlayStore also calls
     * markStreak2Seen.
     */
    private void onRateConfirmed(MaterialDialog dialog, DialogAction which) {

        openPlayStore();

    }

    /**
     * Declining also calls markStreak2Seen, so both choices stop the prompt from being offered
     * again.
     */
    private void onRateDeclined(MaterialDialog dialog, DialogAction which) {

        markStreak2Seen();

    }

    private void showRandomEffect() {
        // Each value from 1 to 10 maps to one trap effect, given as a sound, a text and an image,
        // each with a 1 in 10 chance.
        int effect = new Random().nextInt(10) + 1; //1-10
        if (effect == 1) {
            showTrap(R.raw.blood, R.string.blood,
                    R.drawable.blood);
        } else if (effect == 2) {
            showTrap(R.raw.darkness, R.string.darkness,
                    R.drawable.skull);
        } else if (effect == 3) {
            showTrap(R.raw.electricity, R.string.electricity,
                    R.drawable.electricity);
        } else if (effect == 4) {
            showTrap(R.raw.fire1, R.string.fire,
                    R.drawable.fire);
        } else if (effect == 5) {
            showTrap(R.raw.ice, R.string.ice,
                    R.drawable.ice);
        } else if (effect == 6) {
            showTrap(R.raw.light, R.string.light,
                    R.drawable.light);
        } else if (effect == 7) {
            showTrap(R.raw.magic, R.string.magic,
                    R.drawable.magic);
        } else if (effect == 8) {
            showTrap(R.raw.shadow, R.string.shadow,
                    R.drawable.ghost);
        } else if (effect == 9) {
            showTrap(R.raw.water, R.string.water,
                    R.drawable.water);
        } else if (effect == 10) {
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
        double latitude = latLngCentral.latitude + (latInt / factor * 0.00015);
        double longitude = latLngCentral.longitude + (lonInt / factor * 0.00015);


        //Random trap category
        int categoryNumber = random.nextInt(10 /*limit*/ - 1 /*origin*/ + 1) + 1;
        switch (categoryNumber) {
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
        FirebaseAuth.getInstance().signOut();

    }


    /**
     * For each entry under geoloot/ha, shows it once per user, tracked under geoloot/user_ha/uid.
     * Each entry makes its own nested lookups, so dialogs can open in any order.
     */
    private void loadHaMessages(){

        //get my uid
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("ha").orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        String textHa = (String) snapshot.getValue();
                        String keyHa = snapshot.getKey();

                        DatabaseReference geolootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");

                        geolootRef.child("user_ha").child(uid).orderByKey().equalTo(keyHa).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                        //EXISTS

                                    }
                                } else {

                                    // This branch runs only when user_ha/uid has no entry for
                                    // keyHa. A matching hal entry adds a MORE_INFO button that
                                    // opens its stored link; without one, the dialog below only
                                    // has the dismiss button.
                                    geolootRef.child("hal").orderByKey().equalTo(keyHa).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            if (dataSnapshot.exists()) {

                                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                                    String urlHal = (String) snapshot.getValue();

                                                    try {
                                                        // The "give:", "ad:" and "promo:" prefixes choose
                                                        // the title and icon, and the prefix is removed from
                                                        // the displayed text. Any other text is shown as a
                                                        // plain message.
                                                        if (textHa.startsWith("give:")) {
                                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                                    .title(R.string.give)
                                                                    .content(textHa.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                    .iconRes(R.drawable.gold48)
                                                                    .onNeutral((dialog, which) -> onGiveInfo(urlHal, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();

                                                        } else if (textHa.startsWith("ad:")) {
                                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                                    .title(R.string.advertisement)
                                                                    .content(textHa.replace("ad:", ""))
                                                                    .iconRes(R.drawable.ad_48)
                                                                    .onNeutral((dialog, which) -> onAdInfo(urlHal, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();

                                                        } else if (textHa.startsWith("promo:")) {
                                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                                    .title(R.string.promo)
                                                                    .content(textHa.replace("promo:", ""))
                                                                    .iconRes(R.drawable.promo_48)
                                                                    .onNeutral((dialog, which) -> onPromoInfo(urlHal, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();

                                                        } else {
                                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                                    .title(R.string.ha)
                                                                    .content(textHa + "\n\n- El Equipo de Geoloot")
                                                                    .iconRes(R.drawable.message_alert_big)
                                                                    .limitIconToDefaultSize()
                                                                    .onNeutral((dialog, which) -> onHaInfo(urlHal, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }
                                                        //Set as showed
                                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(uid).child(keyHa).setValue(Boolean.valueOf(true));


                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                            else
                                            {
                                                try {
                                                    if (textHa.startsWith("give:")) {
                                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                                .title(R.string.give)
                                                                .content(textHa.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                .iconRes(R.drawable.gold48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();

                                                    } else if (textHa.startsWith("ad:")) {
                                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                                .title(R.string.advertisement)
                                                                .content(textHa.replace("ad:", ""))
                                                                .iconRes(R.drawable.ad_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();

                                                    } else if (textHa.startsWith("promo:")) {
                                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                                .title(R.string.promo)
                                                                .content(textHa.replace("promo:", ""))
                                                                .iconRes(R.drawable.promo_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();

                                                    } else {
                                                        new MaterialDialog.Builder(MapsPlayer.this)
                                                                .title(R.string.ha)
                                                                .content(textHa + "\n\n- El Equipo de Geoloot")
                                                                .iconRes(R.drawable.message_alert_big)
                                                                .limitIconToDefaultSize()
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    }
                                                    //Set as showed
                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(uid).child(keyHa).setValue(Boolean.valueOf(true));


                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        private void onGiveInfo(String urlHal, MaterialDialog dialog,
                                                DialogAction which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onAdInfo(String urlHal, MaterialDialog dialog,
                                                DialogAction which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onPromoInfo(String urlHal, MaterialDialog dialog,
                                                DialogAction which)
                                        {
                                            openUrl(urlHal);
                                        }
                                        private void onHaInfo(String urlHal, MaterialDialog dialog,
                                                DialogAction which)
                                        {
                                            openUrl(urlHal);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Shows each alert under geoloot/useralerts/uid that has no matching key under
     * sended_useralerts/uid, then records that key there.
     */
    private void loadUserAlerts(){

        //get my uid
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(uid).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {



                        String textAlert = (String) snapshot.getValue();

                        String keyAlert = snapshot.getKey();

                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(uid).orderByKey().equalTo(keyAlert).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                        //EXISTS

                                    }
                                } else {
                                    try {
                                        if (textAlert.startsWith("give:")) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.give)
                                                    .content(textAlert.replace("give:", ""))
                                                    .iconRes(R.drawable.gold48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();

                                        } else if (textAlert.startsWith("ad:")) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.advertisement)
                                                    .content(textAlert.replace("ad:", ""))
                                                    .iconRes(R.drawable.ad_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();

                                        } else if (textAlert.startsWith("promo:")) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.promo)
                                                    .content(textAlert.replace("promo:", ""))
                                                    .iconRes(R.drawable.promo_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();

                                        } else {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.messagefromgeoloot)
                                                    .content(textAlert)
                                                    .iconRes(R.drawable.user_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        }
                                        //Set as showed
                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(uid).child(keyAlert).setValue(Boolean.valueOf(true));


                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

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
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(uid).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {



                        String textWarning = (String) snapshot.getValue();

                        String keyWarning = snapshot.getKey();

                        // This value is read from the outer snapshot, so every warning in the loop
                        // sees the same count.
                        long warningsCount = dataSnapshot.getChildrenCount();

                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_userwarnings").child(uid).orderByKey().equalTo(keyWarning).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {



                                    }
                                } else {
                                    try {

                                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                                        // At three or more, the warning text is written to
                                        // geoloot/banlist/uid instead of being shown. This branch
                                        // does not mark the warning as sent, so the ban write
                                        // happens again on every load.
                                        if(warningsCount >= 3){
                                            database.getReference().child("geoloot").child("banlist").child(uid).setValue(textWarning);

                                        } else {

                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .title(R.string.warningalert)
                                                    .content(textWarning)
                                                    .iconRes(R.drawable.account_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                            //Set as showed
                                            database.getReference().child("geoloot").child("sended_userwarnings").child(uid).child(keyWarning).setValue(Boolean.valueOf(true));
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back first collapses the toolbar when open. Otherwise it acts on markers for which isInfoWindowShown()
        // holds and consumes the press if any did.
        if (fabToolbar.isToolbar()) {
            fabToolbar.hide();
        } else {
            boolean closedInfoWindow = false;
            for (Marker marker : nearbyMarkers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    closedInfoWindow = true;
                }
            }

            for (Marker marker : trapMarkers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    closedInfoWindow = true;
                }
            }

            for (Marker marker : visibleMarkers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    closedInfoWindow = true;
                }
            }

            // With no marker handled, a "from" extra of "history", or no "from" extra at all, goes
            // to the navigation screen. Any other "from" value falls back to the default back
            // behaviour.
            if(!closedInfoWindow) {

                Intent launchIntent = getIntent();


                if (launchIntent.hasExtra("from")){
                    if(!getIntent().getExtras().getString("from").equals(null)) {
                        if (launchIntent.getExtras().getString("from").equals("history")) {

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
    /**
     * Holds the count from before the latest update, so only the gain is reported as a score.
     */
    int previousMaterials;
    /**
     * The player's material count, read from the "materials" field. Crafting takes 20 of them.
     */
    int professionMaterials;
    /**
     * An empty string means no profession is chosen. A set value may be either the localized label
     * or the lowercase English key.
     */
    String profession;


    /**
     * Does nothing while profession is empty. Every entry under geoloot/maps/materials/<uid>
     * becomes a marker drawn with the current profession's icon, whatever the entry holds.
     * Exceptions thrown inside the try are logged, not rethrown.
     */
    void loadProfessionMarkers() {
        if (!profession.equals("")) {
            try {
                final String id = FirebaseAuth.getInstance().getCurrentUser().getUid();

                getIntent().getExtras().getString("mapID");
                FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("materials").child(id).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                String locationId = postSnapshot.getKey();

                                Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                                String timestamp = (String) newPost.get("timestamp");
                                String title = (String) newPost.get("title");
                                BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);

                                Drawable drawable = getResources().getDrawable(R.drawable.alchemy_icon);

                                // These alchemy assets and labels stay in place when profession
                                // matches none of the branches below.
                                int materialName = R.string.vial;

                                if (profession != null) {
                                    // Each branch accepts both the localized label and the English
                                    // key, so a value stored in either form picks the same assets.
                                    if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                                        drawable = getResources().getDrawable(R.drawable.alchemy_icon);
                                        materialName = R.string.vial;
                                    } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini);
                                        drawable = getResources().getDrawable(R.drawable.enchanting_icon);
                                        materialName = R.string.enchant;

                                    } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini);
                                        drawable = getResources().getDrawable(R.drawable.blacksmithing_icon);
                                        materialName = R.string.iron;

                                    } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini);
                                        drawable = getResources().getDrawable(R.drawable.inscription_icon);
                                        materialName = R.string.ink;

                                    } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini);
                                        drawable = getResources().getDrawable(R.drawable.mining_icon);
                                        materialName = R.string.ore;


                                    } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini);
                                        drawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                                        materialName = R.string.jewel;

                                    } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini);
                                        drawable = getResources().getDrawable(R.drawable.herbalism_icon);
                                        materialName = R.string.herb;

                                    } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini);
                                        drawable = getResources().getDrawable(R.drawable.tailoring_icon);
                                        materialName = R.string.tail;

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
                                double longitude = (Double)location.get("longitude");
                                LatLng loc = new LatLng(latitude, longitude);

                                getIntent().getExtras().getString("mapID");
                                MarkerData markerData = new MarkerData();

                                // The title carries the record key; the material name is the label
                                // text, not the stored "timestamp" field.
                                markerData.setTitle(locationId);
                                markerData.setDrawable(drawable.getCurrent());
                                markerData.setMaterialName(getString(materialName));

                                MarkerOptions markerOptions = new MarkerOptions().position(loc).alpha(0.6f).title(title).snippet(getString(materialName)).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));

                                Marker marker = googleMap.addMarker(markerOptions);
                                marker.setTag(markerData);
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
        final String id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        liveListeners.add(ref.child("users").orderByKey().equalTo(id), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                        // A missing field is stored as "", so the rest of the class has a single
                        // "no profession" value to test for.
                        if (newPost.get("profession") == null) {
                            profession = "";
                        } else {
                            profession = newPost.get("profession").toString();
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

        liveListeners.add(ref.child("professions").orderByKey().equalTo(id), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                        try {
                            // Saves the old count before overwriting it. For example, going from
                            // 65 to 80 submits 15. The first read only sets the count, as the
                            // stored materials were gained before.
                            previousMaterials = professionMaterials;
                            professionMaterials = Integer.parseInt(newPost.get("materials").toString());
                            itemCount = Integer.parseInt(newPost.get("items").toString());
                            if (materialsLoaded && professionMaterials > previousMaterials) {
                                submitScore(getString(R.string.event_material_items_get__geoloot), professionMaterials-previousMaterials);
                            }
                            materialsLoaded = true;
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            professionMaterials = 0;
                            itemCount = 0;
                        }
                    }

                } else {

                    // No profession record yet: start with 65 materials
                    professionMaterials = 65;
                    itemCount = 0;
                    // The starting counters are written to the database before the starting
                    // materials are placed.
                    DatabaseReference geolootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                    geolootRef.child("professions").child(id).child("materials").setValue(professionMaterials);
                    geolootRef.child("professions").child(id).child("items").setValue(itemCount);

                    spawnMaterial(null, 1);
                    spawnMaterial(null, 1);
                    spawnMaterial(null, 1);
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
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.alchemy))
                    .icon(R.drawable.alchemy_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.enchanting))
                    .icon(R.drawable.enchanting_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.blacksmithing))
                    .icon(R.drawable.blacksmithing_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.inscription))
                    .icon(R.drawable.inscription_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.mining))
                    .icon(R.drawable.mining_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.jewelcrafting))
                    .icon(R.drawable.jewelcrafting_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.herbalism))
                    .icon(R.drawable.herbalism_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(getString(R.string.tailoring))
                    .icon(R.drawable.tailoring_icon)
                    .backgroundColor(Color.WHITE)
                    .build());
            dialog = new MaterialDialog.Builder(this).title(R.string.professions).adapter(adapter, null).show();
            dialog.show();

        } else {
            // Alchemy is the fallback for a profession that matches no branch.
            String professionName = getString(R.string.alchemy);
            int iconRes = R.drawable.alchemy_icon;
            int amountRes = R.string.vials;
            int craftRes = R.string.craft_vials;
            if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                professionName = getString(R.string.alchemy);
                iconRes = R.drawable.alchemy_icon;
                amountRes = R.string.vials;
                craftRes = R.string.craft_vials;
            } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                professionName = getString(R.string.enchanting);
                iconRes = R.drawable.enchanting_icon;
                amountRes = R.string.enchants;
                craftRes = R.string.craft_enchants;
            } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                professionName = getString(R.string.blacksmithing);
                iconRes = R.drawable.blacksmithing_icon;
                amountRes = R.string.irons;
                craftRes = R.string.craft_irons;
            } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                professionName = getString(R.string.inscription);
                iconRes = R.drawable.inscription_icon;
                amountRes = R.string.inks;
                craftRes = R.string.craft_inks;
            } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                professionName = getString(R.string.mining);
                iconRes = R.drawable.mining_icon;
                amountRes = R.string.ores;
                craftRes = R.string.craft_ores;
            } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                professionName = getString(R.string.jewelcrafting);
                iconRes = R.drawable.jewelcrafting_icon;
                amountRes = R.string.jewels;
                craftRes = R.string.craft_jewels;
            } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                professionName = getString(R.string.herbalism);
                iconRes = R.drawable.herbalism_icon;
                amountRes = R.string.herbs;
                craftRes = R.string.craft_herbs;
            } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                professionName = getString(R.string.tailoring);
                iconRes = R.drawable.tailoring_icon;
                amountRes = R.string.tails;
                craftRes = R.string.craft_tails;
            }


            // The dialog is built first, so its button state can be set from professionMaterials immediately
            // afterward.
            MaterialDialog statsDialog = new MaterialDialog.Builder(this).iconRes(iconRes).limitIconToDefaultSize().title(professionName).content(professionMaterials + " " + getString(amountRes)).positiveText(getString(craftRes) + " (" + itemCount + ")").negativeText(R.string.buymaterials).neutralText(R.string.CHANGEPROFESSION).onPositive((materialDialog, dialogAction) -> onCraftClicked(materialDialog, dialogAction)).onNegative((materialDialog, dialogAction) -> onMaterialsClicked(materialDialog, dialogAction)).onNeutral((materialDialog, dialogAction) -> onChangeClicked(materialDialog, dialogAction)).contentGravity(GravityEnum.CENTER).progress(false, 20, true).showListener(shownDialog -> onShowDialog(shownDialog)).show();

            // Crafting costs 20 materials
            if (professionMaterials >= 20) {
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
        showProfessionInfo(item.getContent().toString());
    }


    private void onCraftClicked(MaterialDialog materialDialog, DialogAction action) {
        craftItems(materialDialog);
    }

    private void onMaterialsClicked(MaterialDialog materialDialog, DialogAction action) {
        openProfessionMaterials();
    }

    private void onChangeClicked(MaterialDialog materialDialog, DialogAction action) {
        showChangeProfessionDialog();
    }

    private void onShowDialog(DialogInterface dialogInterface) {
        ((MaterialDialog) dialogInterface).setProgress(professionMaterials);

    }

    private void showChangeProfessionDialog() {
        new MaterialDialog.Builder(this).content(R.string.changeprofession).positiveText(R.string.CHANGEPROFESSION).onPositive((materialDialog, dialogAction) -> onChangeConfirmed(materialDialog, dialogAction)).negativeText(R.string.CANCEL).show();
    }

    private void onChangeConfirmed(MaterialDialog materialDialog, DialogAction action) {
        resetProfession();
    }

    /**
     * Clears both counters and the stored profession, both locally and in the database, then
     * reopens the picker.
     */
    private void resetProfession() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        professionMaterials = 0;
        itemCount = 0;

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        ref.child("professions").child(userId).child("materials").setValue(0);
        ref.child("professions").child(userId).child("items").setValue(0);
        ref.child("users").child(userId).child("profession").setValue("");
        // Set to "" to match the stored value. While it stays empty, loadProfessionMarkers adds
        // nothing.
        profession = "";
        showProfessionDialog(true);

        // The map is cleared and reloaded only after a location fix exists.
        if (lastLocation != null) {
            googleMap.clear();
            loadMapData();
            loadTraps();
            loadProfessionMarkers();
        }
    }

    private void openProfessionMaterials() {
        this.actionType = "profession_materials";
        this.billingProcessor.a(this, "geoloot_profession_materials");
    }

    /**
     * Each craft costs 20 materials and adds one item. For example, 65 materials and 0 items
     * become 45 and 1. The local values are changed first, and those same numbers are written to
     * the database.
     */
    private void craftItems(MaterialDialog materialDialog) {
        itemCount++;
        professionMaterials -= 20;

        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
        ref.child("professions").child(userId).child("materials").setValue(professionMaterials);
        ref.child("professions").child(userId).child("items").setValue(itemCount);
        // Reopens the stats dialog so the new counts show and the button state is recomputed.
        showProfessionDialog(false);
        // Every craft adds one step to all three crafting achievements.
        revealAchievement(getString(R.string.achievement_craft_3_profession_materials__geoloot), 1);
        revealAchievement(getString(R.string.achievement_craft_30_profession_materials__geoloot), 1);
        revealAchievement(getString(R.string.achievement_craft_100_profession_materials__geoloot), 1);
        submitScore(getString(R.string.event_profession_items_crafted__geoloot), 1);

    }

    String editor;
    public boolean geofencesAdded;
    public boolean gfencesRemovalRequested;
    boolean hasGamesPopupBeenShown;

    MaterialDialog dialog;
    public String superHero;
    public String infoTitle;
    public String infoText;
    public String infoNote;
    boolean clubPending;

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
        new MaterialDialog.Builder(this).iconRes(iconRes).limitIconToDefaultSize().title(professionName).content(descriptionRes).canceledOnTouchOutside(false).cancelable(false)
                .positiveText(R.string.CHOOSE_PROFESSION).negativeText(R.string.BACK)
                .onPositive((dialog, which) -> onProfessionSelected(selectedKey, dialog, which))
                .contentGravity(GravityEnum.CENTER).show();
    }

    private void onProfessionSelected(String selectedProfession, MaterialDialog dialog, DialogAction which) {
            saveProfession(selectedProfession);
        }

    private void saveProfession(String professionKey) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("profession").setValue(professionKey);

        profession = professionKey;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        showProfessionDialog(false);

        if (lastLocation != null) {
            googleMap.clear();
            loadMapData();
            loadTraps();
            loadProfessionMarkers();
        }
    }
    void loadUserProfile() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        String uid = user.getUid();

        final FirebaseDatabase database = FirebaseDatabase.getInstance();

            Query userQuery = database.getReference().child("geoloot").child("users").orderByKey().equalTo(uid);
            liveListeners.add(userQuery, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot user : dataSnapshot.getChildren()) {
                            Map<String, Object> values = (Map) user.getValue();

                            userRole = String.valueOf(values.get("rank"));
                            adsDisabled = String.valueOf(values.get("club"));

                            DatabaseReference tokenRef = database.getReference().child("geoloot").child("users").child(uid).child("token");
                            instanceIdToken = FirebaseInstanceId.getInstance().getToken();
                            tokenRef.setValue(instanceIdToken);

                            if (userRole.equals("admin")) {
                            }

                            if (adsDisabled.equals("false")) {
                                if (clubPending) {
                                    clubPending = false;

                                    setupBannerAd();
                                }
                            }

                        }
                    } else {

                        final FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference nameRef = database.getReference().child("geoloot").child("users").child(uid).child("name");
                        nameRef.setValue(user.getDisplayName());

                        DatabaseReference emailQueryRef = database.getReference().child("geoloot").child("users").child(uid).child("email_query");
                        emailQueryRef.setValue(user.getEmail());

                        DatabaseReference emailRef = database.getReference().child("geoloot").child("users").child(uid).child("email");
                        emailRef.setValue(user.getEmail().toLowerCase());

                        DatabaseReference rankRef = database.getReference().child("geoloot").child("users").child(uid).child("rank");
                        rankRef.setValue("user");

                        DatabaseReference clubRef = database.getReference().child("geoloot").child("users").child(uid).child("club");
                        clubRef.setValue("false");

                        DatabaseReference professionRef = database.getReference().child("geoloot").child("users").child(uid).child("profession");
                        professionRef.setValue((Object) null);

                        DatabaseReference tokenRef = database.getReference().child("geoloot").child("users").child(uid).child("token");
                        instanceIdToken = FirebaseInstanceId.getInstance().getToken();
                        tokenRef.setValue(instanceIdToken);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    
                }
            });
    }

    String referralKey;
    boolean referralBonusChecked;
    void checkReferrer() {

        referralBonusChecked = false;

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        String uid = user.getUid();

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        Query referralRef = database.getReference().child("geoloot").child("referrer").orderByKey().equalTo(uid);
        referralRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot user : dataSnapshot.getChildren()) {

                        referralKey = String.valueOf(user.getValue());
                    }

                } else {

                    Intent intent = getIntent();
                    if (!intent.hasExtra("referrerID")) {
                        final FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference referrerRef = database.getReference().child("geoloot").child("referrer").child(uid);
                        referrerRef.setValue("");
                    } else {
                        if (!intent.getExtras().getString("referrerID").equals(uid)) {
                            // a user cannot be their own referrer

                            referralKey = intent.getExtras().getString("referrerID");

                            final FirebaseDatabase database = FirebaseDatabase.getInstance();
                            DatabaseReference referrerRef = database.getReference().child("geoloot").child("referrer").child(uid);
                            referrerRef.setValue(referralKey);

                            referrerName = intent.getExtras().getString("referrerName");

                            if (!referralBonusChecked) {
                                referralBonusChecked = true;

                                String message = getString(R.string.yourrefer) + " " + user.getDisplayName() + " " + getString(R.string.hassignedup);

                                sendUserAlert(referralKey, message);
                            }

                            try {

                                new MaterialDialog.Builder(MapsPlayer.this)
                                        .title(R.string.welcometogtst)
                                        .content(getString(R.string.welcometogtst) + ", " + referrerName + ". " + getString(R.string.tutorial_intro_short))
                                        .canceledOnTouchOutside(false)
                                        .cancelable(false)
                                        .iconRes(R.drawable.account_multiple)
                                        .positiveText(R.string.ENTENDIDO)
                                        .limitIconToDefaultSize()
                                        .show();

                            } catch (Exception e) {

                            }

                        } else {
                            final FirebaseDatabase database = FirebaseDatabase.getInstance();
                            DatabaseReference referrerRef = database.getReference().child("geoloot").child("referrer").child(uid);
                            referrerRef.setValue("");
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                
            }
        });
    }

    void showInviteInfo() {
        new MaterialDialog.Builder(this)
                .title(R.string.invitefriends)
                .content(R.string.inforeferral)
                .iconRes(R.drawable.account_multiple)
                .positiveText(R.string.ENTENDIDO)
                .onPositive((dialog, which) -> onInviteConfirmed(dialog, which))
                .limitIconToDefaultSize()
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    private void onInviteConfirmed(MaterialDialog dialog, DialogAction which) {
        markStreak1Seen();
    }

    @Override
    public void a(String id, com.b.a.a.a.h purchaseData) {

        if (actionType.equals("vip")) {
            String testUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(testUid).child("club").setValue("true");

            billingProcessor.c("geoloot_vip");

                new MaterialDialog.Builder(this)
                        .title(R.string.congratulations)
                        .content(R.string.vipactivated)
                        .iconRes(R.drawable.cart_plus_48)
                        .positiveText(R.string.ENTENDIDO)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();

        } else if (actionType.equals("profession_materials")) {
            String testUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
                professionMaterials = professionMaterials + 600;
            DatabaseReference dateRef = database.getReference().child("geoloot").child("professions").child(testUid).child("materials");
                dateRef.setValue(professionMaterials);

            billingProcessor.c("geoloot_profession_materials");

                new MaterialDialog.Builder(this)
                        .title(R.string.congratulations)
                        .content("+600 " + getString(R.string.professionmaterials))
                        .iconRes(R.drawable.cart_plus_48)
                        .positiveText(R.string.ENTENDIDO)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();

        } else if (actionType.equals("wildcard")) {
                String testUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                int w1 = Integer.valueOf(wildcardCount);
                DatabaseReference dateRef = database.getReference().child("geoloot").child("inventory").child(testUid).child("wildcard");
                w1 = w1 + 20;
                dateRef.setValue(w1);

                billingProcessor.c("geoloot_wildcards");

                new MaterialDialog.Builder(this)
                        .title(R.string.congratulations)
                        .content("+20 " + getString(R.string.wildcards))
                        .iconRes(R.drawable.cart_plus_48)
                        .positiveText(R.string.ENTENDIDO)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();

        } else if (actionType.equals("trap")) {

                String testUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                int wildcard_count = 0;

                final FirebaseDatabase database = FirebaseDatabase.getInstance();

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

                DatabaseReference dateRef = database.getReference().child("geoloot").child("inventory").child(testUid).child(trapType);
                wildcard_count = wildcard_count + 30;
                dateRef.setValue(wildcard_count);

                billingProcessor.c("geoloot_trap");

                new MaterialDialog.Builder(this)
                        .title(R.string.congratulations)
                        .content(trap_name + " +30")
                        .iconRes(R.drawable.cart_plus_48)
                        .positiveText(R.string.ENTENDIDO)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();

        }
    }

    void sendUserWarning(String user, String notificationReason) {

        FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(user).push().setValue(notificationReason);

    }

    void sendUserAlert(String user, String notificationReason) {

        FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(user).push().setValue(notificationReason);

    }
    Double originLatitude;
    Double originLongitude;
    String questionTitleLatitude;

    private void saveMarker(final LatLng position, final String question, final String correctAnswer, final String incorrectAnswer1, final String incorrectAnswer2, final String incorrectAnswer3) {

        Map<String, Object> saveMapData = new HashMap<>();
        saveMapData.put("timestamp", timestamp);

        Map<String, Double> location = new HashMap<String, Double>();

        // small random offset around the player's position
        double lat = Math.random() / 100.0;
        double latSignDraw = Math.random() / 100.0;

        double lng = Math.random() / 100.0;
        double lngSignDraw = Math.random() / 100.0;

        if (latSignDraw > 0.0005) {
            lat = lat * -1;
        }

        if (lngSignDraw > 0.0005) {
            lng = lng * -1;
        }

        final double latFinal = lat;
        final double lngFinal = lng;

        final String mapId = getIntent().getExtras().getString("mapID");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String uid = user.getUid();

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference geolootRef = database.getReference().child("geoloot");

        Query coordsQuery = geolootRef.child("coords").orderByKey().equalTo(mapId);
        coordsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (DataSnapshot user : dataSnapshot.getChildren()) {

                        String coords = (String) user.getValue();

                        String[] separated = coords.split(",");

                        String latitude = separated[separated.length - 2];

                        String longitude = separated[separated.length - 1];

                        originLatitude = Double.parseDouble(latitude);
                        originLongitude = Double.parseDouble(longitude);

                    }

                        Query referenceQuery = geolootRef.child("reference").child(mapId).orderByKey().equalTo(uid);
                        referenceQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {

                                    for (DataSnapshot user : dataSnapshot.getChildren()) {

                                        String coords = (String) user.getValue();

                                        String[] separated = coords.split(",");

                                        String latitude = separated[separated.length - 2];

                                        String longitude = separated[separated.length - 1];

                                        referenceLatitude = Double.parseDouble(latitude);
                                        referenceLongitude = Double.parseDouble(longitude);

                                    }

                                } else {

                                    if (!isNearby) {
                                        DatabaseReference referenceRef = database.getReference().child("geoloot").child("reference").child(mapId).child(uid);
                                        referenceRef.setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
                                        referenceLatitude = lastLocation.getLatitude();
                                        referenceLongitude = lastLocation.getLongitude();
                                    }

                                }

                                if (position == null) {

                                    double markerLat = lastLocation.getLatitude() + latFinal;

                                    double markerLng = lastLocation.getLongitude() + lngFinal;

                                    if (!isNearby) {
                                        double latOffset = markerLat - referenceLatitude;

                                        double lngOffset = markerLng - referenceLongitude;

                                        markerLat = latOffset + originLatitude;
                                        markerLng = lngOffset + originLongitude;

                                        coordsKey = String.valueOf(markerLat) + "," + String.valueOf(markerLng);
                                    }

                                    location.put("latitude", markerLat);
                                    location.put("longitude", markerLng);
                                    saveMapData.put("location", location);

                                    questionTitleLatitude = String.valueOf(Math.floor(markerLat) * 1e7 / 1e7);
                                    MapsPlayer.this.questionTitleLongitude = String.valueOf(Math.floor(markerLng) * 1e7 / 1e7);

                                    saveMapData.put("title", questionTitleLatitude + "," + MapsPlayer.this.questionTitleLongitude);

                                } else {

                                    double markerLat = position.latitude;

                                    double markerLng = position.longitude;

                                    if (!isNearby) {
                                        double latOffset = position.latitude - referenceLatitude;

                                        double lngOffset = position.longitude - referenceLongitude;

                                        markerLat = latOffset + originLatitude;
                                        markerLng = lngOffset + originLongitude;

                                        coordsKey = String.valueOf(markerLat) + "," + String.valueOf(markerLng);
                                    }

                                    location.put("latitude", markerLat);
                                    location.put("longitude", markerLng);
                                    saveMapData.put("location", location);

                                    questionTitleLatitude = String.valueOf(Math.floor(markerLat) * 1e7 / 1e7);
                                    MapsPlayer.this.questionTitleLongitude = String.valueOf(Math.floor(markerLng) * 1e7 / 1e7);

                                    saveMapData.put("title", questionTitleLatitude + "," + MapsPlayer.this.questionTitleLongitude);

                                }

                                if (user != null) {

                                    saveMapData.put("editor", uid);

                                    final DatabaseReference mapMarkersRef = database.getReference().child("geoloot").child("maps").child("markers").child(mapId);

                                    final String newMarkerKey = mapMarkersRef.push().getKey();

                                    //store title
                                    saveMapData.put("title", newMarkerKey);

                                    questionMarkerKey = newMarkerKey;

                                    mapMarkersRef.child(newMarkerKey).setValue(saveMapData);

                                    saveQuestion(position, question, correctAnswer, incorrectAnswer1, incorrectAnswer2, incorrectAnswer3, mapMarkersRef.getKey());

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.c();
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

        // The self-reposting checks and scans, the map's live lists and the live listeners end
        // with the screen.
        handler.removeCallbacksAndMessages(null);
        locationHandler.removeCallbacksAndMessages(null);
        removeMarkerListeners();
        liveListeners.removeAll();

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

    private EditText questionEdit;
    private EditText incorrect3Edit;
    private EditText correctEdit;
    private EditText incorrect1Edit;
    /**
     * The five validity flags hold 0 or 1 and are summed to decide whether the create button is
     * enabled.
     */
    public int questionValid;
    public int correctValid;
    public int incorrect1Valid;
    public int incorrect2Valid;
    public int incorrect3Valid;



    public void showAddQuestionDialog(LatLng latlng) {
        // Random offset of up to 0.01 degrees, with a random sign per axis
        double latOffset = Math.random();
        latOffset = latOffset/100.0;
        double latSignDraw = Math.random();
        latSignDraw = latSignDraw/100.0;
        double lngOffset = Math.random();
        lngOffset = lngOffset/100.0;
        double lngSignDraw = Math.random();
        lngSignDraw = lngSignDraw/100.0;
        // latSignDraw lies in [0, 0.01), so the sign flips whenever latSignDraw exceeds 0.0005, in
        // about 95% of draws. For example, latOffset = 0.004 and latSignDraw = 0.006 give an offset
        // of -0.004.
        if (latSignDraw > 0.0005){
            latOffset = latOffset * -1;
        }
        if (lngSignDraw > 0.0005){
            lngOffset = lngOffset * -1;
        }
        


        // Both latitude and longitude are boxed Doubles, so each must be set before this runs;
        // unboxing a null Double throws a NullPointerException. The offset on each axis lies in
        // (-0.01, 0.01) degrees.
        LatLng newLatLong = new LatLng(latitude + latOffset,longitude + lngOffset);

        // Cancel closes the dialog through onDialogCancelled, and create passes the entered texts
        // on through onQuestionSubmitted.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.addquestion_answer)

                .customView(R.layout.dialog_markerquestion_play,true)
                .positiveText(R.string.CREATE)
                .negativeText(R.string.CANCEL)
                .onPositive((questionDialog, which) -> onQuestionSubmitted(questionDialog, which))
                .onNegative((questionDialog, which) -> onDialogCancelled(questionDialog, which))
                .canceledOnTouchOutside(false)
                .build();


        // Get references to views like editTexts, Buttons, ...
        this.positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

        this.questionEdit = (EditText) dialog.getCustomView().findViewById(R.id.editText_question);
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text as it was before the edit, and onTextChanged
                // sees it after. The question is valid only at 3 to 90 characters.
                if (questionEdit.getText().toString().length() >= 3 && questionEdit.getText().toString().length() <= 90) {
                    questionValid = 1;
                }
                else{
                    questionValid = 0;
                }
                // Each flag is 0 or 1, so the create button is enabled only when all five fields
                // pass their length checks.
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (questionEdit.getText().toString().length() >= 3 && questionEdit.getText().toString().length() <= 90) {
                    questionValid = 1;
                }
                else{
                    // The error is shown only from onTextChanged, so it reflects the text after
                    // the edit.
                    questionEdit.setError(getString(R.string.toolarge2));
                    questionValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        this.correctEdit = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);
        correctEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An answer is valid at 1 to 70 characters, and the same rule applies to all four
                // answer fields.
                if (correctEdit.getText().toString().length() >= 1 && correctEdit.getText().toString().length() <= 70) {
                    correctValid = 1;
                }
                else{
                    correctValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (correctEdit.getText().toString().length() >= 1 && correctEdit.getText().toString().length() <= 70) {
                    correctValid = 1;
                }
                else{
                    correctEdit.setError(getString(R.string.toolarge));
                    correctValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.incorrect1Edit = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);
        incorrect1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (incorrect1Edit.getText().toString().length() >= 1 && incorrect1Edit.getText().toString().length() <= 70) {
                    incorrect1Valid = 1;
                }
                else{
                    incorrect1Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (incorrect1Edit.getText().toString().length() >= 1 && incorrect1Edit.getText().toString().length() <= 70) {
                    incorrect1Valid = 1;
                }
                else{
                    incorrect1Edit.setError(getString(R.string.toolarge));
                    incorrect1Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.incorrect2Edit = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);
        incorrect2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (incorrect2Edit.getText().toString().length() >= 1 && incorrect2Edit.getText().toString().length() <= 70) {
                    incorrect2Valid = 1;
                }
                else{
                    incorrect2Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (incorrect2Edit.getText().toString().length() >= 1 && incorrect2Edit.getText().toString().length() <= 70) {
                    incorrect2Valid = 1;
                }
                else{
                    incorrect2Edit.setError(getString(R.string.toolarge));
                    incorrect2Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.incorrect3Edit = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);
        incorrect3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (incorrect3Edit.getText().toString().length() >= 1 && incorrect3Edit.getText().toString().length() <= 70) {
                    incorrect3Valid = 1;
                }
                else{
                    incorrect3Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (incorrect3Edit.getText().toString().length() >= 1 && incorrect3Edit.getText().toString().length() <= 70) {
                    incorrect3Valid = 1;
                }
                else{
                    incorrect3Edit.setError(getString(R.string.toolarge));
                    incorrect3Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Check if valid at beginning
        if(questionEdit.getText().toString().equals("") || questionEdit.getText().toString().equals(" ") || questionEdit.getText().toString().equals("  ") || questionEdit.getText().toString().equals("   ")){
            // This starting check treats only empty text, or one to three spaces, as blank. The
            // length limits apply only once a watcher fires.
            questionValid = 0;
        }
        else{
            questionValid = 1;
        }
        if(correctEdit.getText().toString().equals("") || correctEdit.getText().toString().equals(" ") || correctEdit.getText().toString().equals("  ") || correctEdit.getText().toString().equals("   ")){
            correctValid = 0;
        }
        else{
            correctValid = 1;
        }
        if(incorrect1Edit.getText().toString().equals("") || incorrect1Edit.getText().toString().equals(" ") || incorrect1Edit.getText().toString().equals("  ") || incorrect1Edit.getText().toString().equals("   ")){
            incorrect1Valid = 0;
        }
        else{
            incorrect1Valid = 1;
        }
        if(incorrect2Edit.getText().toString().equals("") || incorrect2Edit.getText().toString().equals(" ") || incorrect2Edit.getText().toString().equals("  ") || incorrect2Edit.getText().toString().equals("   ")){
            incorrect2Valid = 0;
        }
        else{
            incorrect2Valid = 1;
        }
        if(incorrect3Edit.getText().toString().equals("") || incorrect3Edit.getText().toString().equals(" ") || incorrect3Edit.getText().toString().equals("  ") || incorrect3Edit.getText().toString().equals("   ")){
            incorrect3Valid = 0;
        }
        else{
            incorrect3Valid = 1;
        }

        if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
            positiveButton.setEnabled(true);
        }
        else{
            positiveButton.setEnabled(false);
        }

        dialog.show();
        // The flags are zeroed after the dialog is shown. The button keeps the state set above
        // until a watcher fires. Each watcher then recomputes only its own flag, so the sum
        // reaches 5 again only after every one of the five fields has fired its watcher.
        questionValid = 0;
        correctValid = 0;
        incorrect1Valid = 0;
        incorrect2Valid = 0;
        incorrect3Valid = 0;

    }


    /**
     * incorrect2Edit holds the second incorrect answer (R.id.editText_incorrect2). No position is
     * passed on.
     */
    private void onQuestionSubmitted(MaterialDialog dialog, DialogAction which) {
        // Hand the entered question and answers on to be saved
        saveMarker(null ,questionEdit.getText().toString(), correctEdit.getText().toString(), incorrect1Edit.getText().toString(), incorrect2Edit.getText().toString() , incorrect3Edit.getText().toString());

    }


    /**
     * This is static because it uses only the dialog it is given.
     */
    private static void onDialogCancelled(MaterialDialog dialog, DialogAction which) {
        // Close the dialog if the user presses "cancel"
        dialog.dismiss();
    }

    private EditText incorrect2Edit;

    /**
     * The parameters shadow the fields of the same names. The fields are cleared first, but the
     * writes below use the parameter values, not the cleared fields.
     */
    private void saveQuestion(LatLng position, String question, String correctAnswer, String incorrectAnswer1, String incorrectAnswer2, String incorrectAnswer3, String mapId) {
        // Clear the stored texts and write the question and answers to firebase under the marker
        this.question = "";
        this.correctAnswer = "";
        this.incorrectAnswer1 = "";
        this.incorrectAnswer2 = "";
        this.incorrectAnswer3 = "";

        // Every write goes under geoloot/maps/markers/<mapID>/<questionMarkerKey>/q&a. This needs a
        // "mapID" extra on the launching intent; getExtras() returns null when the intent has no
        // extras, and the call would then throw.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(questionMarkerKey).child("q&a").child("question").setValue(question);
        // Each answer is stored one level deeper than the question, under a child with its own
        // name repeated, for example q&a/correct/correct.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(questionMarkerKey).child("q&a").child("correct").child("correct").setValue(correctAnswer);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(questionMarkerKey).child("q&a").child("incorrect1").child("incorrect1").setValue(incorrectAnswer1);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(questionMarkerKey).child("q&a").child("incorrect2").child("incorrect2").setValue(incorrectAnswer2);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(questionMarkerKey).child("q&a").child("incorrect3").child("incorrect3").setValue(incorrectAnswer3);

        // Each call passes 1 for every saved question, whatever total the achievement names.
        revealAchievement(getString(R.string.achievement_add_5_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_25_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_50_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_100_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_300_questions__geoloot), 1);
        submitScore(getString(R.string.event_created_questions__geoloot),1);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.addedquestion), Snackbar.LENGTH_LONG)
                .show();

    }



    private void showBanUserDialog(String userId) {
        // Any exception raised while building the dialog is swallowed, so a failure shows nothing
        // to the user.
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.banuser)
                    .content(R.string.banuserdesc)
                    .inputType(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .positiveText(R.string.SEND)

                    .input(R.string.hintlink, R.string.emptystring, false, (dialog, message) -> {

                        // userId is captured when the dialog is built and passed on with the
                        // entered text.
                        onBanInputSubmitted(userId, dialog, message);
                    })
                    .show();
        }
        catch (Exception e){
        }

    }

    private void onBanInputSubmitted(String userId, MaterialDialog dialog, CharSequence message) {
        banUser(userId, message.toString());
    }


    private void showSendMessageDialog(String userId) {
        // Exceptions here are swallowed in the same way as in the ban dialog.
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.sendmessage)
                    .content(R.string.usermessagedesc)
                    .inputType(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .positiveText(R.string.SEND)

                    .input(R.string.hintlink, R.string.emptystring, false, (dialog, message) -> {

                        onMessageInputSubmitted(userId, dialog, message);
                    })
                    .show();
        }
        catch (Exception e){
        }

    }

    private void onMessageInputSubmitted(String userId, MaterialDialog dialog, CharSequence message) {
        sendUserAlert(userId, message.toString());
    }


    private void showWarnUserDialog(String userId) {
        // Exceptions here are swallowed in the same way as in the ban dialog.
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.sendwarning)
                    .content(R.string.userwarningdesc)
                    .inputType(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .positiveText(R.string.SEND)

                    .input(R.string.hintlink, R.string.emptystring, false, (dialog, message) -> {

                        onWarningInputSubmitted(userId, dialog, message);
                    })
                    .show();
        }
        catch (Exception e){
        }

    }

    private void onWarningInputSubmitted(String userId, MaterialDialog dialog, CharSequence message) {
        sendUserWarning(userId, message.toString());
    }





    void banUser(String userId, String reason){
        // setValue replaces any earlier reason stored for the same user id. The snackbar appears
        // straight after the call, whatever the outcome of the write.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").child(userId).setValue(reason);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.userbanned), Snackbar.LENGTH_LONG)
                .show();
    }

    void enableAfterDelay(){
        // This local handler shadows the final field. new Handler() binds to the calling thread's
        // Looper and throws on a thread that has none.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            public void run(){

                trapsArmed = true;
                handler.removeCallbacks(this);
            }};
        // trapsArmed becomes true 20000 ms (20 s) after this call.
        handler.postDelayed(runnable, 20000);

    }



    private void showUserSnackbars() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The signed-in user's value is used directly as the child key for their pending messages.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(uid).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot snackbarSnapshot : snapshot.getChildren()) {
                        // Each child must be a map; any other value throws here, outside the try
                        // block below.
                        Map<String, Object> snackbarData = (Map<String, Object>) snackbarSnapshot.getValue();
                        final String key = snackbarSnapshot.getKey();
                        if (snackbarData.containsKey("message")) {
                            final String message = String.valueOf(snackbarData.get("message"));
                            // The literal "null" marks an absent button or action. A stored button
                            // label that reads "null" is therefore never shown.
                            String buttonTemp = "null";
                            String actionTemp = "null";
                            if (snackbarData.containsKey("button")) {
                                buttonTemp = String.valueOf(snackbarData.get("button"));
                            }
                            if (snackbarData.containsKey("action")) {
                                actionTemp = String.valueOf(snackbarData.get("action"));
                            }
                            final String buttonText = buttonTemp;
                            final String action = actionTemp;

                            // check if already sent

                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_usersnackbars").child(uid).orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                for (DataSnapshot snackbarSnapshot : snapshot.getChildren()) {

                                                }
                                            } else {
                                                // was not sent before

                                                try {
                                                    // This branch runs only when the lookup under
                                                    // sended_usersnackbars for this entry finds nothing.
                                                    // The 13000 ms duration set next replaces
                                                    // LENGTH_INDEFINITE.
                                                    Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                    snackbar.setDuration(13000);
                                                    if (!buttonText.equals("null")) {
                                                        snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark)).setAction(buttonText, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                if (action.startsWith("link:")) {
                                                                    openUrl(action.substring(5));
                                                                }
                                                                if (action.equals("openWheel")) {
                                                                    showWheelDialog();
                                                                }

                                                            }
                                                        });
                                                    }
                                                    snackbar.show();

                                                    // The entry is removed only after show() returns; an
                                                    // exception before this point leaves it in place for
                                                    // the next run.
                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(uid).child(key).removeValue(); // delete message
                                                }
                                                catch (Exception e){
                                                }


                                            }


                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    /**
     * referenceLongitude holds the longitude of the user's reference point, the partner of
     * referenceLatitude; latitude and longitude hold the map's reference point. All four are
     * shared by every pending callback, so a translation uses whatever values were written last.
     */
    Double referenceLongitude;
    String materialKey;
    String walletKey;
    int healthPoints;
    public boolean canWalk;
    /**
     * Set by the first marker placed; later markers leave the camera alone.
     */
    public boolean cameraCentered;

    // The three lists loadMarkers listens to, released on reload and at onDestroy.
    DatabaseReference markersRef, trapsRef, materialsRef;
    ChildEventListener markersListener, trapsListener, materialsListener;

    void removeMarkerListeners() {
        if (markersRef != null) {
            markersRef.removeEventListener(markersListener);
            trapsRef.removeEventListener(trapsListener);
            materialsRef.removeEventListener(materialsListener);
        }
    }

    /**
     * Subscribes to three database lists: quiz markers and traps of the map named by the "mapID"
     * intent extra, and the current user's materials. Each list keeps its own marker set, and
     * markers are matched back to child keys through their MarkerData title.
     */
    void loadMarkers(){

        final String gameId = getIntent().getExtras().getString("mapID");
        // A reload replaces the lists' listeners instead of adding a second set.
        removeMarkerListeners();

        // Each child under geoloot/maps/markers/<mapID> is a marker record carrying title and
        // editor.
        final DatabaseReference mapMarkersRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child(gameId);

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildKey) {
                // Only the registration of the coords query runs inside this try. The nested
                // onDataChange bodies run later, outside it, so an exception thrown there is not
                // caught here.
                try {
                    final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

                    //after a marker was added, we load our reference coordinates for alignment
                    final String mapId = getIntent().getExtras().getString("mapID");
                    final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                    // The queries run strictly nested: map reference coords, then the user's
                    // reference point, then every marker sharing this title, then its level. Each
                    // step reads fields written by the one before. Nothing past the coords step
                    // runs unless coordsSnapshot.exists() holds, so without map reference coords this
                    // path places no quiz markers.
                    final DatabaseReference myFirebaseRef = mFirebaseDatabase.getReference().child("geoloot");

                    //get our reference coords
                    myFirebaseRef.child("coords").orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot coordsSnapshot) {
                            if(coordsSnapshot.exists()){
                                for (DataSnapshot ds : coordsSnapshot.getChildren()) {
                                    String coords = (String) ds.getValue();
                                    // Only the last two comma-separated fields are read, so
                                    // "48.1,11.2" and a longer string ending in those two numbers
                                    // parse alike; a string with fewer than two fields throws. If
                                    // several children are returned, the last one's values stay.
                                    String[] refCoords = coords.split(",");
                                    String latFull = refCoords[refCoords.length - 2];
                                    String longFull = refCoords[refCoords.length - 1];
                                    latitude = Double.parseDouble(latFull);
                                    longitude = Double.parseDouble(longFull);
                                }
                                //get our coord data
                                final DatabaseReference myRefReference = myFirebaseRef.child("reference");
                                // The user's own reference point for this map. When one is stored
                                // it is used as is; when none is stored and isNearby is false, the
                                // current device location becomes the reference and is written
                                // back.
                                myRefReference.child(mapId).orderByKey().equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot referenceSnapshot) {
                                        if(referenceSnapshot.exists()){
                                            for (DataSnapshot ds : referenceSnapshot.getChildren()) {
                                                String coords = (String) ds.getValue();
                                                String[] refCoords = coords.split(",");
                                                String latFull = refCoords[refCoords.length - 2];
                                                String longFull = refCoords[refCoords.length - 1];
                                                referenceLatitude = Double.parseDouble(latFull);
                                                referenceLongitude = Double.parseDouble(longFull);
                                            }
                                        }else{
                                            // When isNearby is true and no reference is stored,
                                            // referenceLatitude and referenceLongitude keep their
                                            // earlier values; the translation below is skipped in
                                            // that case as well.
                                            if(!isNearby){
                                                //if there is no reference coordinate for user yet ... save it
                                                mFirebaseDatabase.getReference().child("geoloot").child("reference").child(mapId).child(userId).setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
                                                // Written as "lat,long" so the parser above reads it
                                                // back under the last-two-fields rule. lastLocation
                                                // must already hold a fix when this branch runs.
                                                referenceLatitude = lastLocation.getLatitude();
                                                referenceLongitude = lastLocation.getLongitude();
                                            }
                                        }
                                        // dataSnapshot is the child that fired onChildAdded. Its
                                        // title selects which marker nodes are loaded below, and
                                        // its editor is applied to all of them.
                                        Map newPostMap = (Map) dataSnapshot.getValue();

                                        final Object timestamp = newPostMap.get("timestamp");
                                        coordsKey = String.valueOf(newPostMap.get("title"));
                                        final String editor = String.valueOf(newPostMap.get("editor"));

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        //get the child markers with this title
                                        DatabaseReference myFirebaseRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                                        String gameId = getIntent().getExtras().getString("mapID");
                                        // coordsKey is read at call time, before the loop below
                                        // overwrites it with translated coordinates.
                                        myFirebaseRef.child("maps").child("markers").child(gameId).orderByChild("title").equalTo(coordsKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot markersSnapshot) {
                                                if(markersSnapshot.exists()){
                                                    for (final DataSnapshot markerSnapshot : markersSnapshot.getChildren()) {
                                                        Map map = (Map) markerSnapshot.getValue();
                                                        String markerTitle = (String) map.get("title");

                                                        // q&a may be absent; null is stored for that key
                                                        // then.
                                                        Map questionData = (Map) map.get("q&a");

                                                        //add node name as ID
                                                        markerQuestions.put(markerSnapshot.getKey(), questionData);
                                                        markerEditors.put(markerSnapshot.getKey(), editor);

                                                        //used to record data which the player has already been to
                                                        Map userdata = null;
                                                        if(map.containsKey("userdata")) {
                                                            userdata = (Map) map.get("userdata");

                                                        }

                                                        Map location = (HashMap) map.get("location");

                                                        // These casts need the stored values to arrive as
                                                        // Double; a value arriving as Long throws
                                                        // ClassCastException. The stored position is used
                                                        // unchanged only when isNearby is true.
                                                        double destlat = (double) location.get("latitude");
                                                        double destlon = (double) location.get("longitude");

                                                        //check if we have any nearby coordinates saved. coordinate translation code follows here:
                                                        if(!isNearby){
                                                            //get distance to reference
                                                            Double latOffset = (Double) location.get("latitude") - latitude;
                                                            // Translation keeps each marker's offset from the
                                                            // map's reference point and applies it to the user's
                                                            // own reference point. Example: map reference
                                                            // 48.000,11.000, user reference 52.000,13.000,
                                                            // marker stored at 48.001,11.002 gives
                                                            // 52.001,13.002. The offset is in degrees, not
                                                            // metres, so the same offset covers a different
                                                            // ground distance when the user's reference lies at
                                                            // another latitude.
                                                            Double lonOffset = (Double) location.get("longitude") - longitude;

                                                            //and add it to the last reference coordinate
                                                            destlat = referenceLatitude + latOffset;
                                                            destlon = referenceLongitude + lonOffset;

                                                            // coordsKey ends up holding the translated position
                                                            // of the last marker processed.
                                                            coordsKey = String.valueOf(destlat) + "," + String.valueOf(destlon);
                                                        }

                                                        final LatLng dest = new LatLng(destlat, destlon);

                                                        //center camera to first coordinate
                                                        if(!cameraCentered){
                                                            // The flag is set before the camera moves, so only
                                                            // the first marker from any callback centres the
                                                            // map; zoom level 14 follows.
                                                            cameraCentered = true;
                                                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(dest));
                                                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                                                        }

                                                        String mapId = getIntent().getExtras().getString("mapID");
                                                        final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                                                        // A fresh MarkerData per marker; the level callback
                                                        // fills it before the marker is created.
                                                        final MarkerData markerData = new MarkerData();

                                                        //check if userdata is present & get color
                                                        final MarkerOptions markerOptions = new MarkerOptions()
                                                                .position(dest)
                                                                .title(markerTitle)
                                                                .alpha(markerRotation)
                                                                .draggable(false);

                                                        // Value handed to BitmapDescriptorFactory.defaultMarker: 270 by
                                                        // default, 120 for tag "g", 30 for "o", 0 for "r". A
                                                        // user entry with any other tag keeps 270 and the
                                                        // infowindowcame text.
                                                        float markerHue = 270f;

                                                        final float markerOrange = 30f;
                                                        final float markerRed = 0f;
                                                        final float markerGreen = 120f;
                                                        // userdata maps user IDs to entries carrying a
                                                        // "color" tag; an entry without one makes
                                                        // tag.toString() throw.
                                                        if(userdata != null){
                                                            if(userdata.containsKey(userId)){
                                                                String info = getString(R.string.infowindowcame);
                                                                Map userEntry = (Map) userdata.get(userId);
                                                                Object tag = userEntry.get("color");
                                                                String tagUserData = tag.toString();

                                                                if(tagUserData.equals("g")){markerHue = markerGreen; info = getString(R.string.correctanswer);
                                                                    markerData.setDetail("g");
                                                                }
                                                                if(tagUserData.equals("o")){markerHue = markerOrange; info = getString(R.string.infowindowresponder);
                                                                    markerData.setDetail("o");
                                                                }
                                                                if(tagUserData.equals("r")){markerHue = markerRed; info = getString(R.string.infowindowincorrect);
                                                                    markerData.setDetail("r");
                                                                }
                                                                markerOptions.snippet(info);
                                                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(markerHue));
                                                            }else{
                                                                markerOptions.snippet(getString(R.string.infowindowcame));
                                                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(markerHue));
                                                            }

                                                        }else{
                                                            markerOptions.snippet(getString(R.string.infowindowcame));
                                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(markerHue));
                                                        }


                                                        //use editor (level ID) data so we can get the level info from the database
                                                        mFirebaseDatabase.getReference().child("geoloot").child("level").orderByKey().equalTo(editor).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot levelsSnapshot) {
                                                                // The marker is only created inside this branch,
                                                                // after the level data is read, so no marker appears
                                                                // for an editor whose level query fails this check.
                                                                // With several matching levels, the last one's data
                                                                // fills markerData.
                                                                if(levelsSnapshot.exists()){
                                                                    for (DataSnapshot levelSnapshot : levelsSnapshot.getChildren()) {
                                                                        Map map = (Map) levelSnapshot.getValue();
                                                                        String levelName = (String) map.get("name");
                                                                        String photo = (String) map.get("photo");

                                                                        // levelKey is a shared field and ends up with the
                                                                        // key of the last level read by any marker.
                                                                        levelKey = levelSnapshot.getKey();

                                                                        Uri.parse(photo);
                                                                        String valueText = map.get("level").toString();
                                                                        //fill the level data into the marker data
                                                                        markerData.setPhotoUrl(photo);
                                                                        markerData.setOwner(levelName);
                                                                        // The title stored here is the marker's node key,
                                                                        // not its display title; the change and remove
                                                                        // handlers compare it with the child key.
                                                                        markerData.setTitle(markerSnapshot.getKey());
                                                                        markerData.setOwnerId(editor);
                                                                        markerData.setPosition(dest);

                                                                    }

                                                                    Marker m =  googleMap.addMarker(markerOptions);
                                                                    m.setTag(markerData);

                                                                    // Only markers in nearbyMarkers are reached by the
                                                                    // change and remove handlers.
                                                                    nearbyMarkers.add(m);
                                                                }

                                                            }
                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });

                                                    }
                                                }}
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {}
                                        });
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }catch(Exception e){
                }
            }
            // Rebuilds a changed marker through the same query chain as onChildAdded, but only
            // updates markers already in nearbyMarkers; a changed child with no existing marker
            // gets none.
            @Override
            public void onChildChanged(final DataSnapshot dataSnapshot, String previousChildKey) {
                //marker is being changed
                try {
                    final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

                    final String mapId = getIntent().getExtras().getString("mapID");

                    final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();

                    final DatabaseReference myFirebaseRef = mFirebaseDatabase.getReference().child("geoloot");

                    //get reference coordinates first
                    myFirebaseRef.child("coords").orderByKey().equalTo(mapId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot coordsSnapshot) {
                            if(coordsSnapshot.exists()){
                                for (DataSnapshot ds : coordsSnapshot.getChildren()) {
                                    String coords = (String) ds.getValue();
                                    String[] refCoords = coords.split(",");
                                    String latFull = refCoords[refCoords.length - 2];
                                    String longFull = refCoords[refCoords.length - 1];
                                    latitude = Double.parseDouble(latFull);
                                    longitude = Double.parseDouble(longFull);
                                }

                                //get the coordinate data
                                DatabaseReference myRefReference = myFirebaseRef.child("reference");
                                myRefReference.child(mapId).orderByKey().equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot referenceSnapshot) {
                                        if(referenceSnapshot.exists()){
                                            for (DataSnapshot ds : referenceSnapshot.getChildren()) {
                                                String coords = (String) ds.getValue();
                                                String[] refCoords = coords.split(",");
                                                String latFull = refCoords[refCoords.length - 2];
                                                String longFull = refCoords[refCoords.length - 1];
                                                referenceLatitude = Double.parseDouble(latFull);
                                                referenceLongitude = Double.parseDouble(longFull);
                                            }
                                        }else{
                                            if(!isNearby){
                                                //if there is no reference coordinate for user yet ... save it
                                                mFirebaseDatabase.getReference().child("geoloot").child("reference").child(mapId).child(userId).setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
                                                referenceLatitude = lastLocation.getLatitude();
                                                referenceLongitude = lastLocation.getLongitude();
                                            }
                                        }
                                        Map newPostMap = (Map) dataSnapshot.getValue();
                                        final Object timestamp = newPostMap.get("timestamp");
                                        coordsKey = String.valueOf(newPostMap.get("title"));
                                        final String editor = String.valueOf(newPostMap.get("editor"));

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        //get the child markers with this title
                                        DatabaseReference myFirebaseRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                                        String gameId = getIntent().getExtras().getString("mapID");
                                        myFirebaseRef.child("maps").child("markers").child(gameId).orderByChild("title").equalTo(coordsKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot markersSnapshot) {
                                                if(markersSnapshot.exists()){
                                                    for (final DataSnapshot markerSnapshot : markersSnapshot.getChildren()) {
                                                        Map map = (Map) markerSnapshot.getValue();
                                                        String markerTitle = (String) map.get("title");

                                                        Map questionData = (Map) map.get("q&a");

                                                        //add node name as ID
                                                        markerQuestions.put(markerSnapshot.getKey(), questionData);
                                                        markerEditors.put(markerSnapshot.getKey(), editor);

                                                        //used to record data which the player has already been to
                                                        Map userdata = null;
                                                        if(map.containsKey("userdata")) {
                                                            userdata = (Map) map.get("userdata");

                                                        }



                                                        Map location = (HashMap) map.get("location");

                                                        double destlat = (double) location.get("latitude");
                                                        double destlon = (double) location.get("longitude");

                                                        //check if we have any nearby coordinates saved. coordinate translation code follows here:
                                                        if(!isNearby){
                                                            //get distance to reference
                                                            Double latOffset = (Double) location.get("latitude") - latitude;
                                                            Double lonOffset = (Double) location.get("longitude") - longitude;

                                                            //and add it to the last reference coordinate
                                                            destlat = referenceLatitude + latOffset;
                                                            destlon = referenceLongitude + lonOffset;

                                                            coordsKey = String.valueOf(destlat) + "," + String.valueOf(destlon);
                                                        }



                                                        LatLng dest = new LatLng(destlat, destlon);

                                                        if(!cameraCentered){
                                                            cameraCentered = true;
                                                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(dest));
                                                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                                                        }

                                                        String mapId = getIntent().getExtras().getString("mapID");
                                                        final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                                                        final MarkerData markerData = new MarkerData();
                                                        float markerHue = 270f;
                                                        BitmapDescriptorFactory.defaultMarker(markerHue);
                                                        getString(R.string.infowindowcame);

                                                        //check if userdata is present & get color
                                                        final MarkerOptions markerOptions = new MarkerOptions()
                                                                .position(dest)
                                                                .title(markerTitle)
                                                                .alpha(markerRotation)
                                                                .draggable(false);

                                                        BitmapDescriptor markerIcon;
                                                        final float markerOrange = 30f;
                                                        final float markerRed = 0f;
                                                        final float markerGreen = 120f;
                                                        String info;
                                                        if(userdata != null){
                                                            if(userdata.containsKey(userId)){
                                                                info = getString(R.string.infowindowcame);
                                                                Map userEntry = (Map) userdata.get(userId);
                                                                Object tag = userEntry.get("color");
                                                                String tagUserData = tag.toString();

                                                                if(tagUserData.equals("g")){
                                                                    markerHue = markerGreen;
                                                                    info = getString(R.string.correctanswer);
                                                                    markerData.setDetail("g");
                                                                }
                                                                if(tagUserData.equals("o")){
                                                                    markerHue = markerOrange;
                                                                    info = getString(R.string.infowindowresponder);
                                                                    markerData.setDetail("o");
                                                                }
                                                                if(tagUserData.equals("r")){
                                                                    markerHue = markerRed;
                                                                    info = getString(R.string.infowindowincorrect);
                                                                    markerData.setDetail("r");
                                                                }
                                                                markerOptions.snippet(info);
                                                                markerIcon = BitmapDescriptorFactory.defaultMarker(markerHue);
                                                                markerOptions.icon(markerIcon);
                                                            }else{
                                                                info = getString(R.string.infowindowcame);
                                                                markerOptions.snippet(info);
                                                                markerIcon = BitmapDescriptorFactory.defaultMarker(markerHue);
                                                                markerOptions.icon(markerIcon);
                                                            }
                                                        }else{
                                                            info = getString(R.string.infowindowcame);
                                                            markerOptions.snippet(info);
                                                            markerIcon = BitmapDescriptorFactory.defaultMarker(markerHue);
                                                            markerOptions.icon(markerIcon);
                                                        }
                                                        // Copied into final locals so the anonymous level
                                                        // callback can read them.
                                                        final String markerInfo = info;
                                                        final BitmapDescriptor markerIcon2 = markerIcon;
                                                        //use editor (level ID) data so we can get the level info from the database
                                                        mFirebaseDatabase.getReference().child("geoloot").child("level").orderByKey().equalTo(editor).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot levelsSnapshot) {
                                                                if(levelsSnapshot.exists()){
                                                                    for (DataSnapshot levelSnapshot : levelsSnapshot.getChildren()) {
                                                                        Map map = (Map) levelSnapshot.getValue();
                                                                        String levelName = (String) map.get("name");
                                                                        String photo = (String) map.get("photo");

                                                                        levelKey = levelSnapshot.getKey();

                                                                        Uri.parse(photo);
                                                                        String valueText = map.get("level").toString();
                                                                        //fill the level data into the marker data
                                                                        markerData.setPhotoUrl(photo);
                                                                        markerData.setOwner(levelName);
                                                                        markerData.setTitle(markerSnapshot.getKey());
                                                                        markerData.setOwnerId(editor);
                                                                        markerData.setPosition(dest);

                                                                    }
                                                                    //update the existing marker with the same key
                                                                    for (Marker m : nearbyMarkers) {
                                                                        // A null MarkerData or title raises
                                                                        // NullPointerException; the catch skips that marker
                                                                        // and the loop goes on.
                                                                        MarkerData existingData = (MarkerData) m.getTag();
                                                                        try {
                                                                            // Every marker with this node key is updated, not
                                                                            // only the first.
                                                                            if (existingData.getTitle().equals(markerSnapshot.getKey())) {
                                                                                m.setTag(markerData);
                                                                                m.setPosition(dest);
                                                                                m.setTitle(markerTitle);
                                                                                m.setIcon(markerIcon2);
                                                                                m.setSnippet(markerInfo);

                                                                                if (m.isInfoWindowShown()) {
                                                                                    m.showInfoWindow();
                                                                                }
                                                                            }
                                                                        } catch (NullPointerException e) {
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });

                                                    }
                                                }}
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {}
                                        });
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                }catch(Exception e){
                }
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // Matching relies on the MarkerData title set in the level callback; a marker
                    // without MarkerData is skipped by the catch.
                    for (Marker m : nearbyMarkers) {
                        MarkerData markerData = (MarkerData) m.getTag();
                        try {
                            if (dataSnapshot.getKey().equals(markerData.getTitle())) {
                                m.remove();
                            }
                        }catch (NullPointerException e) {
                        }
                    }
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The quiz listener is attached first, but its callbacks and those of the traps and
        // materials listeners arrive independently.
        markersListener = mapMarkersRef.addChildEventListener(childEventListener);
        markersRef = mapMarkersRef;
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //trap markers of this map
        DatabaseReference trapsRoot = FirebaseDatabase.getInstance().getReference().child("geoloot");
        // Trap records of this map; each trap's node key becomes its MarkerData title.
        trapsRef = trapsRoot.child("maps").child("traps").child(gameId);
        trapsListener = trapsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {


                // A trap with missing fields or a location that is not a Double throws and is
                // skipped without logging, unlike onChildChanged.
                try{
                    String trapKey = dataSnapshot.getKey();
                    Map map = (Map) dataSnapshot.getValue();
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");
                    String type = (String) map.get("type");

                    String owner;

                    // A missing or null owner becomes "", so owner.equals below does not throw.
                    if(map.containsKey("owner")){
                        owner = (String) map.get("owner");
                    }else{
                        owner = "";
                    }

                    if(owner == null){
                        owner = "";
                    }

                    BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.water);
                    String trapTypeStr = getString(R.string.wild);

                    if(type != null){
                        //unknown types fall back to water
                        trapTypeStr = getString(R.string.water);
                        if(type.equals("blood")){
                            trapTypeStr = getString(R.string.blood);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.blood);}
                        if(type.equals("death")){
                            trapTypeStr = getString(R.string.death);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(type.equals("darkness")){
                            trapTypeStr = getString(R.string.darkness);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(type.equals("electricity")){
                            trapTypeStr = getString(R.string.electricity);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.electricity);}
                        if(type.equals("fire")){
                            trapTypeStr = getString(R.string.fire);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.fire);}
                        if(type.equals("ice")){
                            trapTypeStr = getString(R.string.ice);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ice);}
                        if(type.equals("light")){
                            trapTypeStr = getString(R.string.light);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.light);}
                        if(type.equals("magic")){
                            trapTypeStr = getString(R.string.magic);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.magic);}
                        if(type.equals("shadow")){
                            trapTypeStr = getString(R.string.shadow);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ghost);}
                        if(type.equals("water")){
                            trapTypeStr = getString(R.string.water);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.water);}
                        if(type.equals("wild")){
                            trapTypeStr = getString(R.string.wild);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);}
                    }else{
                        // A null type gets the wild drawable with the wild label set above; the
                        // water drawable is the default only for non-null types that match none of
                        // the names.
                        bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);
                    }


                    bitmapDrawable.setLevel(1234);
                    Bitmap bitmap = ((BitmapDrawable)bitmapDrawable.getCurrent()).getBitmap();
                    int factor = 126;
                    // Width and height are multiplied before dividing by 100, so integer division
                    // only truncates the result: 33 px becomes 33*126/100 = 41 px, 100 px becomes
                    // 126 px.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()*factor/100,bitmap.getHeight()*factor/100,false);

                    Map location = (HashMap) map.get("location");

                    double destlat = (double) location.get("latitude");
                    double destlon = (double) location.get("longitude");

                    LatLng dest = new LatLng(destlat, destlon);


                    String gameId = getIntent().getExtras().getString("mapID");
                    final MarkerData markerData = new MarkerData();

                    // The title is the trap's node key, which onChildChanged and onChildRemoved
                    // compare with the child key to find this marker.
                    markerData.setTitle(trapKey);
                    markerData.setDrawable(bitmapDrawable.getCurrent());
                    markerData.setTrapName(trapTypeStr);
                    markerData.setTrapType(type);
                    markerData.setOwnerId(owner);

                    // Creating marker options object
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(dest)
                            .alpha(0.5f)
                            .title(title)
                            .snippet(trapTypeStr)
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))
                            .visible(false);

                    Marker m =  googleMap.addMarker(markerOptions);
                    m.setTag(markerData);

                    // Only traps owned by the current user get the two true calls.
                    if(owner.equals(userId)){
                        m.setVisible(true);
                        m.setDraggable(true);
                    }

                    trapMarkers.add(m);
            }catch(Exception e){

                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

                Map map = (Map) dataSnapshot.getValue();
                try{
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");
                    Map location = (HashMap) map.get("location");

                    double destlat = (double) location.get("latitude");
                    double destlon = (double) location.get("longitude");


                    LatLng dest = new LatLng(destlat, destlon);

                    DatabaseReference myFirebaseRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                    String gameId = getIntent().getExtras().getString("mapID");
                    final String trapKey = dataSnapshot.getKey();

                    final String trapMarkerType = (String) map.get("type");
                    // Unlike onChildAdded, owner is not defaulted to "" here and may be null.
                    String owner = (String) map.get("owner");

                    BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.water);
                    String trapTypeStr = getString(R.string.wild);

                    if(trapMarkerType != null){
                        //unknown types fall back to water
                        trapTypeStr = getString(R.string.water);
                        if(trapMarkerType.equals("blood")){
                            trapTypeStr = getString(R.string.blood);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.blood);}
                        if(trapMarkerType.equals("death")){
                            trapTypeStr = getString(R.string.death);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(trapMarkerType.equals("darkness")){
                            trapTypeStr = getString(R.string.darkness);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(trapMarkerType.equals("electricity")){
                            trapTypeStr = getString(R.string.electricity);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.electricity);}
                        if(trapMarkerType.equals("fire")){
                            trapTypeStr = getString(R.string.fire);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.fire);}
                        if(trapMarkerType.equals("ice")){
                            trapTypeStr = getString(R.string.ice);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ice);}
                        if(trapMarkerType.equals("light")){
                            trapTypeStr = getString(R.string.light);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.light);}
                        if(trapMarkerType.equals("magic")){
                            trapTypeStr = getString(R.string.magic);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.magic);}
                        if(trapMarkerType.equals("shadow")){
                            trapTypeStr = getString(R.string.shadow);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ghost);}
                        if(trapMarkerType.equals("water")){
                            trapTypeStr = getString(R.string.water);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.water);}
                        if(trapMarkerType.equals("wild")){
                            trapTypeStr = getString(R.string.wild);
                            bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);}
                    }else{
                        bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);
                    }



                    bitmapDrawable.setLevel(1234);
                    Bitmap bitmap = ((BitmapDrawable)bitmapDrawable.getCurrent()).getBitmap();
                    int factor = 126;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()*factor/100,bitmap.getHeight()*factor/100,false);

                    for (final Marker m : trapMarkers) {
                        MarkerData markerData = (MarkerData) m.getTag();
                        try{
                            if(markerData.getTitle().equals(trapKey)) {
                                //update object - title = key
                                markerData.setDrawable(bitmapDrawable.getCurrent());
                                markerData.setTrapName(trapTypeStr);
                                markerData.setOwnerId(owner);
                                // With a null owner this equals throws after setDrawable, setTrapName
                                // and setOwnerId have already run; the catch skips the rest, so the
                                // marker keeps its old position, title and icon.
                                if(owner.equals(userId)){
                                    m.setVisible(true);
                                }else{
                                    m.setVisible(false);
                                }
                                m.setTag(markerData);
                                m.setPosition(dest);
                                m.setTitle(title);
                                m.setSnippet(trapTypeStr);
                                m.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));

                                // m.showInfoWindow() runs only when both m.isInfoWindowShown() and m.isVisible() hold; the
                                // quiz and material handlers check m.isInfoWindowShown() alone.
                                if (m.isInfoWindowShown() && m.isVisible()) {
                                    m.showInfoWindow();
                                }
                            }

                        } catch(NullPointerException e) {
                        }
                    }

                    String key = dataSnapshot.getKey();
                }catch(Exception e){
                    // Failures while updating a trap are logged rather than dropped.
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                    //item has been removed get info
                    for (Marker m : trapMarkers) {
                        MarkerData markerData = (MarkerData) m.getTag();

                        try{
                            // A removed trap is not taken off the map: its MarkerData is flagged
                            // removed and m.setVisible(false) is called. The loop stops at the first
                            // marker with this key.
                            if(markerData.getTitle().equals(dataSnapshot.getKey())) {

                                markerData.setRemoved(true);
                                m.setTag(markerData);
                                m.setVisible(false);
                                break;

                            }
                        }catch (NullPointerException e){
                        }
                    }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //local player resources
        DatabaseReference materialsRoot = FirebaseDatabase.getInstance().getReference().child("geoloot");
        // Materials are keyed by userId and the path has no map ID, so this list is the same on
        // every map.
        materialsRef = materialsRoot.child("maps").child("materials").child(userId);
        materialsListener = materialsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                try{

                    String trapKey = dataSnapshot.getKey();
                    Map map = (Map) dataSnapshot.getValue();
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");

                    BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                    Drawable iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);
                    String trapTypeStr = getString(R.string.vial);

                    // Profession is matched against both the localized resource string and the
                    // plain English key. A null or unmatched profession keeps the alchemy
                    // drawables with the vial label; alchemy itself also keeps the vial label.
                    if(profession != null){
                        if(profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")){bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);  iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);}
                        else if(profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")){ trapTypeStr = getString(R.string.enchant); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini); iconDrawable = getResources().getDrawable(R.drawable.enchanting_icon);}
                        else if(profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")){ trapTypeStr = getString(R.string.iron); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini); iconDrawable = getResources().getDrawable(R.drawable.blacksmithing_icon);}
                        else if(profession.equals(getString(R.string.inscription)) || profession.equals("inscription")){ trapTypeStr = getString(R.string.ink); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini); iconDrawable = getResources().getDrawable(R.drawable.inscription_icon);}
                        else if(profession.equals(getString(R.string.mining)) || profession.equals("mining")){ trapTypeStr = getString(R.string.ore);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini); iconDrawable = getResources().getDrawable(R.drawable.mining_icon);}
                        else if(profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")){ trapTypeStr = getString(R.string.jewel);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini); iconDrawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);}
                        else if(profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")){ trapTypeStr = getString(R.string.herb);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini); iconDrawable = getResources().getDrawable(R.drawable.herbalism_icon);}
                        else if(profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")){ trapTypeStr = getString(R.string.tail);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini); iconDrawable = getResources().getDrawable(R.drawable.tailoring_icon);}
                    }


                    bitmapDrawable.setLevel(1234);
                    Bitmap bitmap = ((BitmapDrawable)bitmapDrawable.getCurrent()).getBitmap();
                    // 280 percent scale: a 40 px drawable becomes 40*280/100 = 112 px.
                    int factor = 280;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()*factor/100,bitmap.getHeight()*factor/100,false);

                    Map location = (HashMap) map.get("location");

                    double destlat = (double) location.get("latitude");
                    double destlon = (double) location.get("longitude");

                    LatLng dest = new LatLng(destlat, destlon);


                    String gameId = getIntent().getExtras().getString("mapID");
                    final MarkerData markerData = new MarkerData();

                    markerData.setTitle(trapKey);
                    markerData.setDrawable(iconDrawable.getCurrent());
                    // setMaterialName receives trapTypeStr; onChildChanged writes the same value into
                    // it.
                    markerData.setMaterialName(trapTypeStr);

                    // Creating marker options object
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(dest)
                            .alpha(0.6f)
                            .title(title)
                            .snippet(trapTypeStr)
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));

                    Marker m =  googleMap.addMarker(markerOptions);
                    m.setTag(markerData);

                    // Material markers go into visibleMarkers, the set the change and remove
                    // handlers scan.
                    visibleMarkers.add(m);

                }catch(Exception e){
                    Crashlytics.logException(e);
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                try{
                    // A null profession throws here and is logged; an empty one skips the update.
                    // A material change only updates an existing marker and never adds one.
                    if(!profession.equals("")){
                        Map map = (Map) dataSnapshot.getValue();
                        final String timestamp = (String) map.get("timestamp");
                        final String title = (String) map.get("title");
                        Map location = (HashMap) map.get("location");

                        double destlat = (double) location.get("latitude");
                        double destlon = (double) location.get("longitude");


                        LatLng dest = new LatLng(destlat, destlon);

                        DatabaseReference myFirebaseRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                        String gameId = getIntent().getExtras().getString("mapID");
                        final String trapKey = dataSnapshot.getKey();

                        BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                        Drawable iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);
                        String trapTypeStr = getString(R.string.vial);

                        if(profession != null){
                            if(profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")){bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);  iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);}
                            else if(profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")){ trapTypeStr = getString(R.string.enchant); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini); iconDrawable = getResources().getDrawable(R.drawable.enchanting_icon);}
                            else if(profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")){ trapTypeStr = getString(R.string.iron); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini); iconDrawable = getResources().getDrawable(R.drawable.blacksmithing_icon);}
                            else if(profession.equals(getString(R.string.inscription)) || profession.equals("inscription")){ trapTypeStr = getString(R.string.ink); bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini); iconDrawable = getResources().getDrawable(R.drawable.inscription_icon);}
                            else if(profession.equals(getString(R.string.mining)) || profession.equals("mining")){ trapTypeStr = getString(R.string.ore);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini); iconDrawable = getResources().getDrawable(R.drawable.mining_icon);}
                            else if(profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")){ trapTypeStr = getString(R.string.jewel);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini); iconDrawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);}
                            else if(profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")){ trapTypeStr = getString(R.string.herb);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini); iconDrawable = getResources().getDrawable(R.drawable.herbalism_icon);}
                            else if(profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")){ trapTypeStr = getString(R.string.tail);bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini); iconDrawable = getResources().getDrawable(R.drawable.tailoring_icon);}
                        }

                        bitmapDrawable.setLevel(1234);
                        Bitmap bitmap = ((BitmapDrawable)bitmapDrawable.getCurrent()).getBitmap();
                        int factor = 280;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()*factor/100,bitmap.getHeight()*factor/100,false);

                        // This loop has no inner catch: a marker without MarkerData ends the whole
                        // loop through the outer catch, leaving later markers unchanged.
                        for (final Marker m : visibleMarkers) {
                            MarkerData markerData = (MarkerData) m.getTag();

                            if(markerData.getTitle().equals(dataSnapshot.getKey())) {
                                //update object - title = key
                                markerData.setDrawable(iconDrawable.getCurrent());
                                markerData.setMaterialName(trapTypeStr);
                                m.setPosition(dest);
                                m.setTitle(title);
                                m.setSnippet(trapTypeStr);
                                m.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                                m.setTag(markerData);
                                if (m.isInfoWindowShown()) {

                                    m.showInfoWindow();
                                }
                            }

                        }
                        String key2 = dataSnapshot.getKey();
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                //item has been removed get info
                for (Marker m : visibleMarkers) {
                    // Matching material markers get m.remove(); a marker without MarkerData or title is
                    // skipped by the catch.
                    MarkerData markerData = (MarkerData) m.getTag();
                    try{
                        if(markerData.getTitle().equals(dataSnapshot.getKey())) {
                           m.remove();
                        }
                    }catch (NullPointerException e){
                    }
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void G_() {

    }

    @Override
    public void H_() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void a(int i1, Throwable e1) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Shows each global snackbar that this user has not yet been shown, using the message, button
     * and action fields of each child.
     */
    private void showGlobalSnackbars() {
        // The uid is read once here and used later for the per-user shown-marker path.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("globalsnackbars")
                .orderByKey(), new ValueEventListener() {
                          @Override
                          public void onDataChange(DataSnapshot dataSnapshot) {
                              if (dataSnapshot.exists()) {
                                  for (DataSnapshot subSnapshot : dataSnapshot.getChildren()) {
                                      // Each child under globalsnackbars must be stored as a map
                                      // of fields, since it is cast to Map.
                                      Map<String,Object> snackbarData = (Map) subSnapshot.getValue();

                                      String key = subSnapshot.getKey();

                                      // Children without a message field are skipped entirely and
                                      // get no shown-marker.
                                      if (snackbarData.containsKey("message")) {

                                          final String message = String.valueOf(snackbarData.get("message"));

                                          String buttonTemp = "null";
                                          if (snackbarData.containsKey("button")) {
                                              buttonTemp = String.valueOf(snackbarData.get("button"));
                                          }
                                          // These copies are final so the listener and click
                                          // handler below can capture them.
                                          final String buttonText = buttonTemp;

                                          String actionTemp = "null";
                                          if (snackbarData.containsKey("action")) {
                                              actionTemp = String.valueOf(snackbarData.get("action"));
                                          }

                                          final String action = actionTemp;

                                          // key shows the id of the specific snackbar
                                          FirebaseDatabase.getInstance().getReference()
                                                  .child("geoloot")
                                                  .child("sended_globalsnackbars")
                                                  .child(uid)
                                                  .orderByKey()
                                                  .equalTo(key)
                                                  .addListenerForSingleValueEvent(new ValueEventListener() {
                                                      @Override
                                                      public void onDataChange(DataSnapshot dataSnapshot) {
                                                          // A record under sended_globalsnackbars for this uid
                                                          // and key means this snackbar was already shown, so
                                                          // nothing happens. Otherwise it is shown and then
                                                          // recorded, so each message appears at most once per
                                                          // user.
                                                          if (dataSnapshot.exists()) {
                                                              for (DataSnapshot subSnapshot : dataSnapshot.getChildren()) {

                                                              }
                                                          } else {
                                                              try {

                                                                  // shown until dismissed
                                                                  Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                                  snackbar.setDuration(15000);
                                                                  // A missing button field leaves the text "null", so
                                                                  // no button is added. A stored button text of
                                                                  // exactly "null" also gets no button.
                                                                  if (!buttonText.equals("null")) {
                                                                      // sets the button-color and invokes the rest of the actions.
                                                                      snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark)).setAction(buttonText, new android.view.View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              // The two action checks are independent. Any action
                                                                              // other than a "link:" prefix or "openWheel" gives a
                                                                              // button that does nothing.
                                                                              if (action.startsWith("link:")) {
                                                                                  // Five is the length of "link:", so "link:abc" opens
                                                                                  // "abc".
                                                                                  String link = action.substring(5);
                                                                                  openUrl(link);
                                                                              }
                                                                              if (action.equals("openWheel")) {
                                                                                  showWheelDialog();
                                                                              }
                                                                          }
                                                                          });
                                                                  }
                                                                  snackbar.show();
                                                                  // The shown-marker is written only after the
                                                                  // snackbar is shown. If anything above throws, the
                                                                  // catch skips this write, and the message is tried
                                                                  // again on the next load.
                                                                  FirebaseDatabase.getInstance().getReference()
                                                                          .child("geoloot")
                                                                          .child("sended_globalsnackbars")
                                                                          .child(uid)
                                                                          .child(key)
                                                                          .setValue(true);

                                                              } catch (Exception e) {

                                                              }

                                                          }

                                                      }

                                                      @Override
                                                      public void onCancelled(DatabaseError databaseError) {
                                                      }

                                                  });

                                      }

                                  }

                              }

                          }

                          @Override
                          public void onCancelled(DatabaseError databaseError) {

                          }
                      }
                );

    }

    private void onSignInSuccess() {
    }
    private void onSignInFailure() {

    }
    /**
     * Opens the intent returned for the given achievement. If the user is not Google-signed-in,
     * the request fails, or anything throws, the user is told sign-in is required instead.
     */
    private void signIn(String achievement) {
        try {
            if (isGoogleSignedIn()) {
                Games.getLeaderboardsClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .getLeaderboardIntent(achievement)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // Request code 9004 identifies this result when it returns to the
                                // activity.
                                startActivityForResult(
                                        intent,
                                        9004);
                            }
                        })     .addOnFailureListener(new OnFailureListener() {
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
     * Runs only for Google-signed-in users. Any exception is ignored, so failing to show the popup
     * never interrupts the map.
     */
    private void showGamesPopup() {
        try {
            if (isGoogleSignedIn()) {
                Games.getGamesClient(this,
                        GoogleSignIn.getLastSignedInAccount(this))
                        .setViewForPopups(findViewById(R.id.gps_popup1));
            }
        } catch (Exception e) {

        }
    }
}
