package cyrimex.geotest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detected activity is read but not acted on.
            intent.getIntExtra("activites-key", -1);
        }
    }

    private static final String TAG;
    CircleImageView avatar;
    com.b.a.a.a.c_2 clusterManager;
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
    com.afollestad.materialdialogs.f infoDialog;
    AppLovinIncentivizedInterstitial appLovinAd;
    String currentMapKey;
    int selectedIndex;
    boolean dialogShowing;
    com.afollestad.materialdialogs.f progressDialog;
    String lastMarkerId;
    Double targetLatitude;
    private com.google.android.gms.g.e taskCallback;
    private com.google.android.gms.maps.c_2 googleMap;
    private FABToolbarLayout fabToolbar;
    private View toolbarView;
    private FirebaseAnalytics analytics;
    private com.google.android.gms.ads.h adMobInterstitial;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText radiusInput;
    private EditText latitudeInput;
    private EditText longitudeInput;
    private AppLovinAd loadedAppLovinAd;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    int currentExperience;
    int currentLevel;
    int requiredExperience;
    int levelProgress;
    com.afollestad.materialdialogs.f rewardDialog;
    private com.google.android.gms.common.api.f googleApiClient;
    private LocationRequest mLocationRequest;
    private com.google.android.gms.location.i locationClient;
    private Location lastLocation;
    private View headerView;
    private View progressView;
    private View hintView;
    private com.google.android.gms.ads.reward.b_2 adMobRewardedVideoAd;
    private Thread pollingThread;
    LatLng currentLatLng;
    com.afollestad.materialdialogs.f connectionDialog;
    private final double latitudeOffset;
    private final double longitudeOffset;
    String userId;
    String userRole;
    String adsDisabled;
    int previousMaterials;
    int gameLevel;
    int score;
    String currentLatText;
    String currentLngText;
    public boolean cameraCentered;
    public boolean isNearby;
    public boolean mapInitialized;
    Double lastLatitude;
    Double lastLongitude;
    String profession;
    public String displayName;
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
    public float markerAlpha;
    private HashMap<String, Map> polygonData;
    private HashMap<String, String> markerOwners;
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
    String gamesPopupKey;
    boolean isRewardReady;
    String anonymousUid;
    String googleUid;
    String accountEmail;
    int retryCount;
    boolean isConnecting;
    int timerSeconds;
    final int requestCode;
    private MapsPlayer.ActivityReceiver activityReceiver;
    private boolean isRequestingPermission;
    private boolean mResolvingError;
    String snackbarMessage;
    boolean trapsLoaded;
    boolean snackbarsShown;
    public boolean isSignedIn;
    boolean markersLoaded;
    boolean polygonsLoaded;
    boolean itemsLoaded;
    boolean usersLoaded;
    boolean eventsLoaded;
    boolean offersLoaded;
    boolean settingsLoaded;
    HashSet<com.google.android.gms.maps.model.d> markers;
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers;
    HashSet<com.google.android.gms.maps.model.d> visibleMarkers;
    boolean interstitialShown;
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
    String defaultAvatarUrl;
    boolean avatarLoaded;
    int playerLevel;
    int mapLevel;
    boolean soundEnabled;
    private double defaultZoomValue;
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
        gameLevel = 0;
        score = 0;
        currentLatText = "";
        currentLngText = "";
        cameraCentered = false;
        isNearby = false;
        mapInitialized = false;
        lastLatitude = 0.0;
        lastLongitude = 0.0;
        profession = "";
        displayName = "";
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
        markerAlpha = 0.7F;
        polygonData = new HashMap<>();
        markerOwners = new HashMap<>();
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
        gamesPopupKey = "";
        isRewardReady = false;
        anonymousUid = "";
        googleUid = "";
        accountEmail = "";
        retryCount = 0;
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
        isSignedIn = false;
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
        interstitialShown = false;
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
        defaultAvatarUrl = "https://assets.example/ic_account_circle.png";
        avatarLoaded = false;
        // Both levels start at 1, not 0.
        playerLevel = 1;
        mapLevel = 1;
        soundEnabled = true;
        // Stored as a double, while zoom above is an int.
        defaultZoomValue = 100.0;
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
    public void g() {
        // Both flags are set before the loaders and snackbars below run, so anything they read
        // already sees them as true.
        mapLoaded = true;
        mapInitialized = true;
        loadActivatedTraps();
        showUserSnackbars();
        showGlobalSnackbars();
        startMarkerRefreshLoop();
    }

    // Every half second, acts on the first marker whose g() check holds.
    private void startMarkerRefreshLoop() {
        // The handler is local and never removed, so this loop runs for the life of its looper;
        // each call to g() starts one more loop that runs alongside the others.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception while walking the set is swallowed, for example a
                // ConcurrentModificationException if markers changes mid-iteration, so the repost
                // below is always reached.
                try {
                    Iterator<com.google.android.gms.maps.model.d> iterator = markers.iterator();
                    while (iterator.hasNext()) {
                        com.google.android.gms.maps.model.d marker = iterator.next();
                        if (marker.g()) {
                            marker.e();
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
            // case once more.
            case 123: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // checkSelfPermission exists only from API 23, and runtime requests are only
                    // made there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Reusing 123 routes this request's result back into this same case.
                            android.support.v4.app.a_2.a(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 123);
                        }
                    }
                }
                break;
            }
        }
    }
}
