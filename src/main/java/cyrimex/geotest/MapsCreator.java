/*
 * Runs the editor for one shared map. It draws the map's markers from the database and turns a map
 * tap or the add button into a dialog that stores a marker with one question and four answers.
 * Markers can then be edited, dragged or deleted, and the map given a new name, icon or visibility
 * or deleted outright. Every database path comes from the intent's mapID extra and the signed-in
 * user's id. Live listeners check versions, bans, announcements, alerts, warnings and snackbars,
 * and a location client keeps lastLocation current. Fields such as lastMarkerKey,
 * editDialogPending and answersRead carry state from a click to the callbacks it starts.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import com.google.firebase.perf.metrics.AppStartTrace;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Screen for editing the markers of one map. The launching intent must carry a "mapID" extra,
 * because onCreate, openPlayer, onSettingsClick and loadMarkers all read it through
 * getExtras(), and getExtras() returns null on an intent with no extras.
 *
 * Activity for editing an existing map's settings. It loads the stored entry, opens a settings
 * dialog with an icon picker, a name field and a visibility spinner, and then saves the map or
 * deletes it across several database paths.
 *
 * Map editing screen. When the map is ready it registers itself as five kinds of map listener. It
 * also holds the per-category selection counters that updateCategoryButtons reads.
 *
 * Activity for editing one shared map. Every database path it touches is built from the "mapID"
 * intent extra, so the launching intent must carry extras with that key or the reads below throw.
 * Markers live under geoloot/maps/markers/<mapID>.
 *
 * Activity that places markers on a map and attaches to each one a question with one correct and
 * three incorrect answers.
 *
 * Activity for building a map quiz. It keeps the quiz and map state in fields, and three Firebase
 * reads fill in the rest: the level dialog, the user alerts and the user record. Each read reports
 * back through its own listener.
 */
public class MapsCreator extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    /**
     * Tag para fines de log.
     */
    private static final String logTag = "MapsCreator";
    /**
     * Request code that startSignIn passes to startActivityForResult for the interactive sign-in
     * screen. onActivityResult only acts on code 2, and its own requestCode parameter shadows this
     * field there, so a sign-in result with this code passes through it untouched.
     */
    final int requestCode = 11;
    /**
     * Mapa de Google Maps.
     */
    private GoogleMap googleMap;
    /*Boton fab toolbar*/
    private FABToolbarLayout fabToolbar;
    /**
     * The round button that opens fabToolbar. onCreate gives it a click listener that calls show.
     * The map click handler and onBackPressed check isToolbar to close the toolbar again before
     * doing anything else.
     */
    private View fabView;
    // Validity flags (0 or 1) of the five question dialog fields
    /**
     * Each of these five ints is a 0/1 flag for one dialog field. In order they cover the
     * question, the correct answer and the incorrect answers 1 to 3. The positive button is
     * enabled only when their sum is exactly 5. For example, an empty question with four valid
     * answers sums to 0+1+1+1+1 = 4, so the button stays disabled.
     */
    public int questionValid = 0;
    /**
     * Google Api Client.
     */
    private GoogleApiClient apiClient;
    public int correctValid = 0;
    /**
     * Objeto de la clase LocationRequest
     * contendrá parámetros de realización de las peticiones de ubicación.
     */
    private LocationRequest locationRequest;
    /*vista dialogo*/
    private View positiveButton;
    /**
     * These fields hold the inputs of whichever dialog was built last. Each showQuestionDialog
     * overload reassigns the five question fields and loadMap reassigns nameInput. The
     * positive-button callbacks read them only at click time, so they always see the views of the
     * newest dialog of their kind.
     */
    private EditText questionEditText, correctEditText, incorrect1EditText, incorrect2EditText, incorrect3EditText, nameInput;
    /**
     * Assigned in loadMap from the settings dialog. Position 0 is chosen when the stored state
     * equals the mpublic string, otherwise position 1. onSaveClicked passes the text of the
     * selected item to saveMap as the new visibility.
     */
    private Spinner visibilitySpinner;
    /*Elementos fab-button*/
    private com.github.clans.fab.FloatingActionMenu actionMenu;
    /**
     * The seven icon buttons of the settings dialog's FloatingActionMenu, looked up in loadMap.
     * updateCategoryButtons recolours each one from its matching flag, so it may only run after
     * loadMap has assigned these fields and actionMenu.
     */
    private com.github.clans.fab.FloatingActionButton soccerButton, flowerButton, umbrellaButton, anchorButton, duckButton, pineTreeButton, cityButton;
    public int incorrect1Valid = 0;
    /**
     * Built once by buildLocationSettingsRequest from locationRequest and then checked by
     * checkLocationSettings. onCreate calls createLocationRequest first, so the builder never
     * receives a null request.
     */
    private LocationSettingsRequest locationSettingsRequest;
    public int incorrect2Valid = 0;
    public int incorrect3Valid = 0;
    /*Variables auxiliares creación preguntas*/
    public String question = "";
    /**
     * Together with question and incorrectAnswer1 to 3 these hold the texts loadQuestionByTitle
     * reads for one marker. showQuestionDialog(String) copies them into the edit dialog's fields,
     * and both saveQuestion overloads reset all five to empty strings.
     */
    public String correctAnswer = "";
    public String incorrectAnswer1 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    /**
     * How many of the five reads loadQuestionByTitle makes have answered; the edit dialog opens
     * after the fifth.
     */
    int answersRead = 0;
    public int zoomLevel = 0;
    /**
     * banDialogShown is a once-only guard in the ban check in onCreate. It is set there before the
     * first ban dialog and never cleared in this class, so each instance shows at most one ban
     * dialog.
     *
     * showQuestionDialog(String) builds a dialog only while editDialogPending is true and resets it
     * to false first. One setting of the flag yields at most one dialog.
     */
    boolean ownsMap, banDialogShown = false, editDialogPending = false;
    public boolean settingsDialogPending = false;
    /**
     * Created once by showNoConnectionDialog in onCreate. Its polling runnable shows or dismisses
     * this same instance every second instead of building a new dialog, so the field must not be
     * replaced while the poll runs.
     */
    MaterialDialog noConnectionDialog;
    /**
     * Defaults kept until loadMap overwrites them with the stored values. mapName fills the name
     * field and defaultVisibility picks the spinner position. defaultDescription holds the stored
     * timestamp, which saveMap writes back unchanged into the same timestamp slot.
     */
    public String mapName = "Mapa sin nombre";
    public String defaultVisibility = "Público";
    public String defaultDescription = "";
    /**
     * The icon name stored with the map. loadMap compares it with seven known names and sets the
     * matching flag to 1, so the settings dialog opens showing the current icon.
     */
    public String iconName = "fire_circleback";
    /**
     * Stored creator of the map, read by loadMap. saveMap writes it back as the creator when
     * ownsMap is false, and writes the current user's display name when ownsMap is true.
     */
    public String creatorName = "Anónimo";
    /**
     * There is one flag per icon in the settings dialog: soccerSelected, flowerSelected,
     * umbrellaSelected, anchorSelected, duckSelected, pineTreeSelected and citySelected. After any
     * icon click at most one of them is 1. iconDeselected becomes 1 when a click deselects the icon
     * that was selected.
     *
     * Each icon flag means 0 = unselected and 1 = selected. Any value above 1 is taken as a
     * deselect, and updateCategoryButtons resets it to 0.
     */
    int soccerSelected = 0, flowerSelected = 0, umbrellaSelected = 0, anchorSelected = 0, duckSelected = 0, pineTreeSelected = 0, citySelected = 0;
    /**
     * Set to 1 when a click clears the icon that was selected. The menu button handler, when
     * clicked while the menu is open, resets circleBackground to fire_circleback only while this
     * is above 0.
     */
    int iconDeselected = 0;
    /**
     * Key of the snapshot loadMap matched. Since that query filters by key with equalTo(mapId), it
     * equals the map id. saveMap passes it to writeMapFields for the public copy and then replaces
     * it with the user's uid. The text "null" stays until loadMap has matched a snapshot.
     */
    private String mapKey = "null";
    /**
     * deleteMap arms createdCountPending and totalMapsDecremented as one-shot guards. Each counter is then decremented at most once per
     * delete, even if its listener delivers several children or fires again.
     */
    public boolean cameraCentered = false, createdCountPending = false, totalMapsDecremented = false;
    /**
     * Analytics instance obtained in onCreate. The new-map branch of onCreate and shareMap both
     * log select_content events through it, so neither may run before onCreate has assigned it.
     */
    private FirebaseAnalytics analytics;
    boolean isReady = false, eventsLoaded = false, isCameraMoving = false;
    /**
     * Última localización aproximada del usuario.
     */
    private Location lastLocation;
    /**
     * timestamp is written only by the add-point button's click handler, as the current UTC time
     * in yyyy/MM/dd HH:mm:ss, and saveMarker stores whatever value it holds at that moment.
     * latitudeText and longitudeText keep the coordinates saveMarker last truncated to seven
     * decimals.
     */
    String timestamp, latitudeText, longitudeText;
    /**
     * Icon name that saveMap writes for the map. updateCategoryButtons sets it to the circleback
     * name of the icon whose flag is 1, and the blocks for flags above 1 set it back to
     * fire_circleback. When loadMap calls updateCategoryButtons it follows the flag set from the
     * stored icon.
     */
    private String circleBackground = "fire_circleback";
    /**
     * The toolbar avatar view. Both image targets draw each loaded bitmap into it before reading
     * it back as a BitmapDrawable, so opening a leaderboard or a level dialog also replaces the
     * avatar shown in the toolbar.
     */
    CircleImageView avatarView;
    /**
     * Avatar load targets, kept here because the image loader holds its targets only weakly.
     */
    HashSet<Target> avatarTargets = new HashSet<>();
    /**
     * Push key of the marker most recently created by saveMarker. saveQuestion(LatLng, ...) writes
     * the q&a nodes under this key right after saveMarker returns. It is empty until the first
     * marker is saved on this screen.
     */
    String lastMarkerKey = "";
    /**
     * deleteMarker sets this to true before searching, and its query callback sets it to false
     * once it has removed a node whose title matches.
     */
    boolean markerNotFound = true;
    /**
     * Every marker drawn by loadMarkers is kept here. The change and removal handlers find a
     * marker again by comparing its MarkerData title with the database key.
     *
     * Markers checked on every map click to decide whether the tap belongs to a marker or should
     * open a new question.
     *
     * Shared by back handling and marker polling, which both scan every marker for one whose info
     * window is open.
     */
    HashSet<Marker> markers = new HashSet<>();
    /**
     * Set by onMapLoaded. onConnected shows a wait dialog while it is still false, and that
     * dialog's runnable polls this flag once a second to decide when to dismiss it.
     */
    boolean mapLoaded = false;
    /**
     * Counts the one-second re-posts of onConnected's map-load runnable. At 10 it stops re-posting
     * and dismisses the dialog even if the map has not loaded. It is not reset, so the ten tries
     * are shared by every onConnected call made in this instance.
     */
    private int loadAttempts = 0;
    /**
     * Registered for the "broadcast-action" filter through LocalBroadcastManager in onResume and
     * unregistered in onPause, so it only receives broadcasts while this screen is in the
     * foreground.
     */
    private ActivityReceiver activityReceiver = new ActivityReceiver();
    /**
     * Overwritten with the key of each level entry loadMarkers reads for a marker's editor, so it
     * holds the key of whichever editor's entry was read last.
     */
    String levelKey = "";
    /**
     * The live listeners this screen adds; onDestroy removes them.
     */
    final LiveListeners liveListeners = new LiveListeners();
    /**
     * Set by setSignedInAccount after a successful silent sign-in. The Play Games calls in this
     * class take their account from GoogleSignIn.getLastSignedInAccount rather than from this
     * field.
     */
    GoogleSignInAccount signInAccount = null;
    /**
     * role and adminFlag start as "user" and "false". They are replaced by the rank and club
     * values when ensureUserRecord's listener reads the user record. Until then, every role check
     * here treats the user as an ordinary user: the maintenance dialog, the mock-location ban, the
     * settings path and the admin buttons.
     */
    String role = "user", adminFlag = "false";
    /**
     * Main-thread handler shared by the connection poll, the location-wait loop and the marker
     * poll. onDestroy clears every callback posted on it with one
     * removeCallbacksAndMessages(null), which is why those loops post here and not on private
     * handlers.
     */
    final Handler handler = new Handler();
    /**
     * Written by loadLevel for the last level entry it read. markerCount is the stored markers
     * value and nextLevelThreshold is the first count of the next level. The level dialogs read
     * both when they are built and shown.
     */
    int markerCount, markerCount3, nextLevelThreshold;
    String mapCode="";
    String pendingValue = "";
    int taken, statsCount;
    int hueValue;
    boolean enabledState;
    int currentMode;
    String secondaryText = "";
    String defaultText = "";
    /**
     * Level shown by loadLevel's dialogs. It starts from the stored level value and is overwritten
     * by the band that markerCount falls in.
     */
    int level;
    String emptyText = "";
    String extraText="";
    public int pointCount = 0;
    public int questionCount = 0;
    public int mapCategory = 0;
    public String mapId = "";
    public String mapDescription = "";
    public String mapAuthor = "";
    public String mapThumbnail = "";
    public int mapType = 0;
    public boolean isEditing = false;
    int selectedPoint = 0;
    public boolean isAdmin = false;
    boolean isMapReady = false;
    boolean isPublished = false;
    String statusText = "";

    /**
     * Markers that carry no MarkerData are ignored. For the others, the editor id stored with
     * setOwnerId in loadMarkers is what gets passed to loadLevel.
     */
    @Override
    public void onInfoWindowLongClick(Marker marker) {
        if (marker.getTag() != null) {
            loadLevel(((MarkerData) marker.getTag()).getOwnerId());
        }
    }

    /**
     * Broadcast receiver that reads the activity extra without using it.
     **/
    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    @Override
    public void onMapLoaded() {
        // Once this is true, the map-load runnable in onConnected stops re-posting at its next
        // tick and dismisses its wait dialog.
        mapLoaded = true;
        // The two snackbar checks start only after the map has loaded, so their snackbars appear
        // over a drawn map. Each call registers one live listener through liveListeners, which
        // onDestroy removes.
        checkUserSnackbars();
        checkGlobalSnackbars();
        // Marker polling starts here. Each call posts one 500 ms loop on handler, which keeps any
        // open info window refreshed until onDestroy.
        startMarkerPolling();
    }

    /**
     * Preconditions: a Firebase user must be signed in, because this method and several helpers
     * call getCurrentUser().getUid() without a null check, and the intent must carry a mapID
     * extra. The content view is set before any findViewById. The GoogleApiClient is built before
     * checkLocationSettings uses it, and the saved location is restored before the client
     * connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Revisión de desempeño
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsCreator");
        super.onCreate(savedInstanceState);
        /*Setear Content View en actividad*/
        setContentView(R.layout.activity_maps_testing3);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getMapAsync calls onMapReady later, so googleMap stays null until then. Code that draws
        // on the map or enables the location layer, such as loadMarkers and startLocationUpdates,
        // depends on that callback having run first.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_creator_fragment);
        mapFragment.getMapAsync(this);
        // The no-connection dialog is shown at once and dismissed right away when a network is up.
        // Its polling runnable then keeps it in step with the connection every second for the life
        // of the screen.
        showNoConnectionDialog();
        analytics = FirebaseAnalytics.getInstance(this);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar_menu);
        fabToolbar = (FABToolbarLayout) findViewById(R.id.fabtoolbar);

        fabView = findViewById(R.id.fabtoolbar_fab);
        /*Comprobar mantenimiento y versión mínima requerida*/
        liveListeners.add(FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("info")
                .orderByChild("version_code"), new ValueEventListener() {
                    // Runs for the whole geoloot/info node and again whenever it changes. Each
                    // child that has version_code is one version record carrying version_name,
                    // update_link, maintenance and update_info. The loop checks maintenance first
                    // and the installed version second, so both dialogs can stack.
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                final Map<String, Object> vars = (Map<String, Object>) child.getValue();
                                if (!vars.containsKey("version_code")) {
                                    continue; // info also holds stats/total_maps, which is no version record
                                }
                                String versionName = vars.get("version_name").toString();
                                int versionCode = Integer.valueOf(vars.get("version_code").toString());
                                final String versionLink = vars.get("update_link").toString();
                                String maintenance = vars.get("maintenance").toString();
                                // Maintenance text "false" means no maintenance, and users whose
                                // role is admin never see this dialog. The exact text "true" shows
                                // the plain maintenance message, and any other text is appended
                                // after more_info. Both dialogs are non-cancelable, ignore outside
                                // touches and keep showing after a button press. Their positive
                                // action passes an empty string to openLink.
                                if (!maintenance.equals("false") && !role.equals("admin")) try {
                                    if (maintenance.equals("true")) {
                                        new MaterialDialog.Builder(MapsCreator.this)
                                                .title(R.string.maintenance)
                                                .content(getString(R.string.maintenancecontent))
                                                .onPositive((dialog, which) -> onMaintenanceAcknowledged(dialog, which)).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                                                .iconRes(R.drawable.worker).limitIconToDefaultSize().show();
                                    } else {
                                        new MaterialDialog.Builder(MapsCreator.this)
                                                .title(R.string.maintenance)
                                                .content(getString(R.string.maintenancecontent) + "\n\n" + getString(R.string.more_info) + ": " + maintenance)
                                                .onPositive((dialog, which) -> onMaintenanceInfoAcknowledged(dialog, which)).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                                                .iconRes(R.drawable.worker).limitIconToDefaultSize().show();                                  }
                                } catch (Exception e) {
                                }
                                // An update_info of "null" picks the short update dialog; any
                                // other text is appended to the update message after more_info.
                                String versionInfo = vars.get("update_info").toString();

                                // Compares the installed versionCode with the stored version_code.
                                // A lower installed code shows an update dialog whose only choices
                                // are opening update_link or leaving the screen. For example,
                                // installed 40 and stored 41 shows the dialog, while installed 41
                                // or 42 shows nothing. Any failure here is swallowed.
                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    String installedVersionName = pInfo.versionName;
                                    int installedVersionCode = pInfo.versionCode;
                                    if (installedVersionCode < versionCode) {
                                        if (versionInfo.equals("null")) {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .title(R.string.newversion).content(R.string.mustupdate).positiveText(R.string.UPDATE).negativeText(R.string.EXIT)
                                                    .onNegative((dialog, which) -> onUpdateExit(dialog, which))
                                                    .onPositive((dialog, which) -> onUpdateOpenLink(versionLink, dialog, which))
                                                    .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).iconRes(R.mipmap.ic_launcher).show();
                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .title(R.string.newversion)
                                                    .content(getString(R.string.mustupdate) + "\n\n" + getString(R.string.more_info) + ": " + versionInfo)
                                                    .positiveText(R.string.UPDATE).negativeText(R.string.EXIT).onNegative((dialog, which) -> onMustUpdateExit(dialog, which))
                                                    .onPositive((dialog, which) -> onMustUpdateOpenLink(versionLink, dialog, which))
                                                    .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).iconRes(R.mipmap.ic_launcher).show();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // The maintenance handlers pass an empty string, which openLink ignores, so
                    // pressing the button opens nothing and the dialog stays.
                    private void onMaintenanceAcknowledged(MaterialDialog dialog, DialogAction which) {
                        openLink("");
                    }

                    private void onMaintenanceInfoAcknowledged(MaterialDialog dialog, DialogAction which) {
                        openLink("");
                    }

                    // Exit only finishes this activity; the non-cancelable update dialog closes
                    // with it.
                    private void onUpdateExit(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }

                    // Opens update_link through openLink, which starts an ACTION_VIEW intent when
                    // the link is not empty. The dialog stays open because autoDismiss is off.
                    private void onUpdateOpenLink(String versionLink, MaterialDialog dialog, DialogAction which) {
                        openLink(versionLink);
                    }

                    private void onMustUpdateExit(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }

                    private void onMustUpdateOpenLink(String versionLink, MaterialDialog dialog, DialogAction which) {
                        openLink(versionLink);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

        // Each of these four registers a live listener through liveListeners, which stays attached
        // until onDestroy. They cover announcements, alerts, warnings and the user record, and
        // only ensureUserRecord fills role and adminFlag.
        showMessages();
        checkUserAlerts();
        checkUserWarnings();
        ensureUserRecord();

        final View leaderboardButton = findViewById(R.id.uno);
        final View shareButton = findViewById(R.id.dos);
        final View settingsButton = findViewById(R.id.cuatro);
        final View tutorialButton = findViewById(R.id.cinco);
        final View playButton = findViewById(R.id.tres);
        /*Boton fab que muestra fab toolbar*/
        fabView.setOnClickListener((view) -> onFabClick(view));
        /*listener de un clic dentro del fab toolbar*/
        leaderboardButton.setOnClickListener((view) -> onLeaderboardClick(view));
        shareButton.setOnClickListener((view) -> onShareClick(view));
        playButton.setOnClickListener((view) -> openPlayer(view));
        settingsButton.setOnClickListener((view) -> onSettingsClick(view));
        tutorialButton.setOnClickListener((view) -> onTutorialClick(view));
        /** Creación del GoogleApiClient */
        buildGoogleApiClient();
        /** Creación del LocationRequest con los valores de preferencias */
        createLocationRequest();
        /** Creación del objeto con la información necesaria para el cliente de ubicación*/
        buildLocationSettingsRequest();
        /** Comprobación de configuraciones obligatorias de ubicación.*/
        checkLocationSettings();
        /*Probar restauracion de bundle*/
        restoreValuesFromBundle(savedInstanceState);
        // This uid keys both the ban lookup and the ownership query below. The intent's mapID is
        // read later in this method.
        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Ban check. geoloot/banlist holds one string per banned uid, either the reason or an
        // empty string. The listener stays live, so a ban written while this screen is open also
        // shows the dialog. onLocationChanged, checkUserWarnings and banUser all write such
        // entries.
        liveListeners.add(FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("banlist")
                .orderByKey()
                .equalTo(id), new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                final String banFor = (String) child.getValue();

                                if (!banDialogShown) {
                                    banDialogShown = true;
                                    // An empty reason shows the generic bannedaccount text, and
                                    // any other text is appended after bannedaccountfor. Both
                                    // dialogs are non-cancelable and stay on screen after a button
                                    // press. Understood signs the user out and Appeal opens the
                                    // help page in a browser.
                                    boolean noReason = banFor.equals("");
                                    try {
                                        if (noReason) {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .title(R.string.disabled).content(R.string.bannedaccount).canceledOnTouchOutside(false).cancelable(false)
                                                    .iconRes(R.drawable.account_alert).limitIconToDefaultSize().positiveText(R.string.ENTENDIDO)
                                                    .onPositive((dialog, which) -> onBanAcknowledged(dialog, which))
                                                    .neutralText(R.string.appeal).onNeutral((dialog, which) -> onBanAppeal(dialog, which))
                                                    .autoDismiss(false).show();
                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this).title(R.string.disabled)
                                                    .content(getString(R.string.bannedaccountfor) + " " + banFor).canceledOnTouchOutside(false).cancelable(false)
                                                    .iconRes(R.drawable.account_alert).limitIconToDefaultSize().positiveText(R.string.ENTENDIDO)
                                                    .onPositive((dialog, which) -> onBanForAcknowledged(dialog, which))
                                                    .neutralText(R.string.appeal).onNeutral((dialog, which) -> onBanForAppeal(dialog, which))
                                                    .autoDismiss(false).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    // Both acknowledgement handlers end in signOut, so closing a ban dialog always
                    // leaves the screen and ends the Firebase session.
                    private void onBanAcknowledged(MaterialDialog dialog, DialogAction which) {
                        signOut();
                    }

                    private void onBanAppeal(MaterialDialog dialog, DialogAction which) {
                        openUrl("https://help.example/help/");
                    }

                    private void onBanForAcknowledged(MaterialDialog dialog, DialogAction which) {
                        signOut();
                    }

                    private void onBanForAppeal(MaterialDialog dialog, DialogAction which) {
                        openUrl("https://help.example/help/");
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

        //Mostrar tutorial si el usuario aún no lo ha visto

        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);

        // The tutorial runs until both showcase steps have been hidden, because only the second
        // step's hide callback stores tutorial_mapedition2a. Leaving the screen midway means it
        // shows again on the next visit.
        if (!prefs.getBoolean("tutorial_mapedition2a", false)) {
            showTutorial();
        }
        android.support.design.widget.FloatingActionButton addPointButton = (android.support.design.widget.FloatingActionButton) findViewById(R.id.addpoint_0009);
        addPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Establecer configuración default de formato de fecha y hora, se agrega formato UTC.*/
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Formatting in UTC makes the stored timestamp independent of the device's time
                // zone. For example, 14:05 local time at UTC-6 is stored as 20:05.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date();
                // timestamp is a field, so saveMarker picks up this value when the user confirms
                // the dialog opened below.
                timestamp = dateFormat.format(date);
                fabToolbar.hide();
                // The cast selects the LatLng overload over showQuestionDialog(String). A null
                // position tells saveMarker to place the marker at lastLocation, the user's
                // current fix, so that fix must exist by the time the user presses CREATE.
                showQuestionDialog((LatLng) null);
            }
        });
        /*Obtener datos del intent seleccionado*/
        Intent intent = getIntent();
        // mapID is used here only to filter the ownership query at the end of this method.
        final String mapID = intent.getExtras().getString("mapID");
        /*Revisión de logros*/
        if (intent.hasExtra("newMAP")) {
            // Only a boolean newMAP of true counts as a new map; the key being present with false
            // does nothing. The created-maps event is counted only for a Play Games player, while
            // the analytics event is always logged.
            boolean newMap = intent.getExtras().getBoolean("newMAP");
            if (newMap) {
                incrementEvent(getString(R.string.event_created_maps__geoloot), 1);
                Bundle eventParams = new Bundle();
                eventParams.putString("item_id", "mapCreation_geoloot");
                eventParams.putString("item_name", "mapCreation_geoloot");
                eventParams.putString("content_type", "mapCreation_geoloot");
                analytics.logEvent("select_content", eventParams);
            }
        }
        // ownsMap ends up true when this user's map list has at least one entry matching mapID,
        // and false when the query returns nothing.
        FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("maps")
                .child("users")
                .child(id)
                .orderByKey()
                .equalTo(mapID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    // Until this one-time read answers, ownsMap keeps its default false. If
                    // loadMap or saveMap runs first, they treat the user as a non-owner.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                ownsMap = true;
                            }
                        } else {
                            ownsMap = false;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Método que monitorea el clic del boton fab  (fab toolbar visible).
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onFabClick(View view) {
        /*mostrar toolbar*/
        fabToolbar.show();
    }

    /***
     * Método que monitorea el clic del primer boton dentro del fab toolbar.
     *
     * @param view  Vista donde se detecta el clic.
     */
    private void onLeaderboardClick(View view) {
        fabToolbar.hide();
        // true asks loadLeaderboard to show the ranking dialog once the top entries have been
        // read; the toolbar is hidden first so it does not cover the dialog.
        loadLeaderboard(true);
    }

    /***
     * Método que monitorea el clic del segundo boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onShareClick(View view) {
        fabToolbar.hide();
        shareMap();
    }

    /**
     * Método para abrir pestaña de reproducción del juego.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void openPlayer(View view) {
        fabToolbar.hide();
        // The player screen receives the same mapID plus from=editor, which tells it where the
        // launch came from.
        String mapID = getIntent().getExtras().getString("mapID");
        Intent i = new Intent(MapsCreator.this, MapsPlayer.class);
        i.putExtra("mapID", mapID);
        i.putExtra("from", "editor");
        // finish comes before startActivity, so this editor is removed from the back stack and
        // back from the player does not return to it.
        finish();
        startActivity(i);
    }

    /***
     * Método que monitorea el clic del cuarto boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onSettingsClick(View view) {
        fabToolbar.hide();
        String mapID = getIntent().getExtras().getString("mapID");
        // loadMap chooses between the user's own list and the public list depending on role and
        // ownsMap, then opens the settings dialog once the read answers.
        loadMap(mapID);
    }

    /***
     * Método que monitorea el clic del quinto boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onTutorialClick(View view) {
        fabToolbar.hide();
        showTutorial();
    }

    /***
     * Método que carga los marcadores previamente existentes en el mapa.
     */
    private void loadMarkers() {
        // Reads the extra again instead of caching it, so the intent must still carry mapID
        // whenever this method runs.
        String mapID = getIntent().getExtras().getString("mapID");
        // A child listener fires onChildAdded once for every existing marker and again for each
        // marker added later. One call therefore both draws the current markers and follows new
        // ones, changes and removals.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("geoloot")
                .child("maps")
                .child("markers")
                .child(mapID)
                .addChildEventListener(new ChildEventListener() {

            // Each child must hold title, editor and a location map with Double latitude and
            // longitude. Anything else throws inside the try and that child gets no marker. For
            // example, a latitude stored as the whole number 20 comes back as a Long, the Double
            // cast fails, and the marker is not drawn.
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                try {
                    Map<String, Object> values = (Map<String, Object>) snapshot.getValue();
                    String timestamp = (String) values.get("timestamp");
                    String title = (String) values.get("title");
                    Map<String, Object> locationValues = (HashMap<String, Object>) values.get("location");
                    double latitude = (Double) locationValues.get("latitude");
                    double longitude = (Double) locationValues.get("longitude");
                    LatLng markerPosition = new LatLng(latitude, longitude);
                    if (snapshot.exists()) {
                        // String.valueOf turns a missing editor into the text "null", which the
                        // level query below then looks up as a key.
                        String editor = String.valueOf(values.get("editor"));
                        String mapID = getIntent().getExtras().getString("mapID");
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("geoloot")
                                .child("maps")
                                .child("markers")
                                .child(mapID)
                                .child(snapshot.getKey())
                                .child("location");
                        // cameraCentered lets only the first marker delivered move the camera, to
                        // that marker at zoom 14; later markers leave the view alone. The flag is
                        // not cleared anywhere, so onChildChanged does not recenter either once it
                        // is set.
                        if (!cameraCentered) {
                            cameraCentered = true;
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(markerPosition));
                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                        }
                        // markerData is filled inside the level read, so a marker appears only
                        // after its editor's level entry has been read. A marker whose editor has
                        // no entry under geoloot/level is not drawn at all.
                        MarkerData markerData = new MarkerData();
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("geoloot")
                                .child("level")
                                .orderByKey()
                                .equalTo(editor)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            // equalTo on the key returns at most one child, so the
                                            // loop fills markerData once with the editor's name
                                            // and photo.
                                            for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                                final Map<String, Object> vars = (Map<String, Object>) child.getValue();
                                                final String name = (String) vars.get("name");
                                                final String photo = (String) vars.get("photo");
                                                levelKey = child.getKey();
                                                Uri photoUri = Uri.parse(photo);
                                                final String level = vars.get("level").toString();
                                                markerData.setPhotoUrl(photo);
                                                markerData.setOwner(name);
                                                // The marker's database key becomes its MarkerData
                                                // title. onChildChanged and onChildRemoved match on
                                                // that title to find the Marker again.
                                                markerData.setTitle(snapshot.getKey());
                                                markerData.setOwnerId(editor);
                                                markerData.setPosition(markerPosition);
                                                markerData.setEditing(true);
                                            }

                                            /*Texto informacion mapa*/
                                            MarkerOptions markerOptions = new MarkerOptions()
                                                    .position(markerPosition)
                                                    .title(title)
                                                    .snippet(getString(R.string.editmarker))
                                                    .draggable(true)
                                                    .alpha(0.7f)
                                                    .icon(BitmapDescriptorFactory.defaultMarker(330.0F));
                                            // The visible title is the stored title field, which
                                            // saveMarker sets to the push key. onInfoWindowClick
                                            // and onMarkerDragEnd later use marker.getTitle() to
                                            // find the node by that field. The marker is added to
                                            // the map only here, inside the level callback.
                                            Marker marker = googleMap.addMarker(markerOptions);
                                            marker.setTag(markerData);
                                            markers.add(marker);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }

            // Fires when anything under a marker changes, including its location after a drag and
            // each q&a write. The Marker already on the map is updated in place rather than drawn
            // again.
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                try {
                    /*Obtener Datos de los marcadores*/
                    final Map<String, Object> values = (Map<String, Object>) snapshot.getValue();
                    final String timestamp = (String) values.get("timestamp");
                    final String title = (String) values.get("title");
                    Map<String, Object> locationValues = (HashMap<String, Object>) values.get("location");
                    final double latitude = (Double) locationValues.get("latitude");
                    final double longitude = (Double) locationValues.get("longitude");
                    final LatLng markerPosition = new LatLng(latitude, longitude);
                    /*Obtener Datos del usuario*/
                    if (snapshot.exists()) {
                        // The loop runs once per child node of the changed marker. For a marker
                        // with the five children timestamp, title, location, editor and q&a, one
                        // change therefore starts five level reads, and each applies the same
                        // update to the same Marker.
                        for (final DataSnapshot child : snapshot.getChildren()) {
                            String editor = String.valueOf(values.get("editor"));
                            String mapID = getIntent().getExtras().getString("mapID");
                            FirebaseDatabase.getInstance()
                                    .getReference()
                                    .child("geoloot")
                                    .child("maps")
                                    .child("markers")
                                    .child(mapID)
                                    .child(snapshot.getKey())
                                    .child("location");
                            if (!cameraCentered) {
                                cameraCentered = true;
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(markerPosition));
                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                            }
                            MarkerData markerData = new MarkerData();
                            FirebaseDatabase.getInstance()
                                    .getReference()
                                    .child("geoloot")
                                    .child("level")
                                    .orderByKey()
                                    .equalTo(editor)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (final DataSnapshot child : dataSnapshot.getChildren()) {
                                                    final Map<String, Object> vars = (Map<String, Object>) child.getValue();
                                                    final String name = (String) vars.get("name");
                                                    final String photo = (String) vars.get("photo");
                                                    levelKey = child.getKey();
                                                    Uri photoUri = Uri.parse(photo);
                                                    final String level = vars.get("level").toString();

                                                    markerData.setPhotoUrl(photo);
                                                    markerData.setOwner(name);
                                                    markerData.setTitle(snapshot.getKey());
                                                    markerData.setOwnerId(editor);
                                                    markerData.setPosition(markerPosition);
                                                    markerData.setEditing(true);
                                                }
                                                /*Texto informacion mapa*/
                                                MarkerOptions markerOptions = new MarkerOptions()
                                                        .position(markerPosition)
                                                        .title(title)
                                                        .snippet(getString(R.string.editmarker))
                                                        .draggable(true)
                                                        .icon(BitmapDescriptorFactory.defaultMarker(330.0F));
                                                // Finds the Marker by its MarkerData title, the
                                                // database key. A Marker whose tag is null throws
                                                // NullPointerException at getTitle, and the catch
                                                // skips it.
                                                for (Marker marker : markers) {
                                                    MarkerData markerstate = (MarkerData) marker.getTag();
                                                    try {
                                                        if (markerstate.getTitle().equals(snapshot.getKey())) {
                                                            marker.setTag(markerData);
                                                            // Position and title follow the database. The info
                                                            // window is re-shown only when it is already open,
                                                            // which refreshes its text without opening closed
                                                            // windows.
                                                            marker.setPosition(markerPosition);
                                                            marker.setTitle(title);
                                                            boolean visible = marker.isInfoWindowShown();
                                                            if (visible) {
                                                                marker.showInfoWindow();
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
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                // Removes from the map the Marker whose MarkerData title equals the removed key.
                // The Marker object stays in the markers set, so later scans still visit it.
                for (Marker marker : markers) {
                    MarkerData markerstate = (MarkerData) marker.getTag();
                    try {
                        if (markerstate.getTitle().equals(snapshot.getKey())) {
                            marker.remove();
                        }
                    } catch (NullPointerException e) {

                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void markTutorialShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tutorial_mapedition2a", true);
        // commit writes synchronously and returns once the value is stored, so the flag is saved
        // before onCreate reads it on the next visit.
        editor.commit();
    }

    /**
     * Opens the settings dialog for mapId. settingsDialogPending is a one-shot flag: it is set here
     * and cleared when the dialog is built, so only the first matching snapshot opens a dialog.
     */
    private void loadMap(String mapId) {

        settingsDialogPending = true;
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // By default the map is read from the user's own list, geoloot/maps/users/<uid>, filtered
        // to the single key mapId.
        Query query= database.getReference().child("geoloot").child("maps").child("users").child(uid).orderByKey()
                .equalTo(mapId);

        // An admin who does not own the map reads it from the public path instead of their own
        // user path.
        if(role.equals("admin")&&!ownsMap){

            query = database.getReference().child("geoloot").child("maps").child("public").orderByKey().equalTo(mapId);
        }
        // Moderators get a toast, but the query below still runs on their own list, so the dialog
        // still opens when the map is in that list.
        if(role.equals("mod")){

            Toast.makeText(this, getString(R.string.nopermstoSettings), Toast.LENGTH_LONG).show();

        }
        // One-time read. When no entry matches, nothing happens and settingsDialogPending stays
        // true.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {

                        // The stored map uses location for the name, state for visibility and
                        // timestamp for the description slot. saveMap writes the same keys through
                        // writeMapFields, so these values round-trip.
                        Map<String,Object> map = (Map<String,Object>) singleSnapshot.getValue();

                        mapKey = singleSnapshot.getKey();
                        mapName = String.valueOf(map.get("location"));
                        defaultVisibility= String.valueOf(map.get("state"));
                        defaultDescription= String.valueOf(map.get("timestamp"));
                        iconName=String.valueOf(map.get("icon"));
                        creatorName=String.valueOf(map.get("creator"));

                        // Mark the map's current icon as selected
                        if(iconName.equals("soccer_circleback")){
                            soccerSelected=1;
                        }
                        if(iconName.equals("flower_circleback")){

                            flowerSelected=1;
                        }
                        if(iconName.equals("umbrella_outline_circleback")){
                            umbrellaSelected=1;
                        }
                        if(iconName.equals("anchor_circleback")){
                            anchorSelected=1;
                        }
                        if(iconName.equals("duck_circleback")){
                            duckSelected=1;
                        }
                        if(iconName.equals("pine_tree_circleback")){
                            pineTreeSelected=1;
                        }
                        if(iconName.equals("city_circleback")){
                            citySelected=1;
                        }
                        if (settingsDialogPending) {
                            settingsDialogPending = false;
                            // Save goes to onSaveClicked and Delete to the confirmation dialog.
                            // Cancel has no handler and only closes the dialog, which autoDismiss
                            // does by default.
                            MaterialDialog dialog = new MaterialDialog.Builder(MapsCreator.this)
                                    .title(R.string.editsettings)
                                    .customView(R.layout.mapsettings, false)
                                    .positiveText(R.string.SAVE)
                                    .negativeText(R.string.CANCEL)
                                    .neutralText(R.string.DELETE)
                                    .onPositive((materialDialog, dialogAction) -> onSaveClicked(materialDialog, dialogAction))
                                    .onNeutral((materialDialog, dialogAction) -> onDeleteClicked(materialDialog, dialogAction))                                        .build();

                            // positiveButton is the field the question dialogs also use. Building
                            // this dialog repoints it, so the name watcher below toggles this
                            // dialog's Save button.
                            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

                            // setClosedOnTouchOutside lets a tap outside the icon menu close it.
                            // setIconAnimated(false) turns off the menu icon's own animation,
                            // since updateCategoryButtons swaps the icon image directly.
                            actionMenu = (FloatingActionMenu) dialog.getCustomView().findViewById(R.id.menu_icon);
                            actionMenu.setClosedOnTouchOutside(true);
                            actionMenu.setIconAnimated(false);

                            soccerButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.soccer);
                            flowerButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.flower);
                            umbrellaButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.umbrella);
                            anchorButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.anchor);
                            duckButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.duck);
                            pineTreeButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.pine_tree);
                            cityButton = (FloatingActionButton) dialog.getCustomView().findViewById(R.id.city);

                            // Applies the flags just set from the stored icon, so the menu opens
                            // showing the map's current icon and colour.
                            updateCategoryButtons();

                            // Every icon button follows the same toggle. Clicking an unselected
                            // icon sets its own flag and clears the rest. Clicking the selected
                            // one clears all flags and sets iconDeselected to 1.
                            // updateCategoryButtons runs after each change so the buttons match
                            // the flags.
                            soccerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Example: with soccer at 0, a click sets it to 1 and every
                                    // other flag to 0. A second click sets all flags to 0 and
                                    // iconDeselected to 1. circleBackground keeps
                                    // soccer_circleback until the menu button is clicked while the
                                    // menu is open, which then resets it to fire_circleback.
                                    if (soccerSelected == 0) {
                                        soccerSelected++;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    } else {
                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    // The menu closes after each choice, then
                                    // updateCategoryButtons recolours all seven buttons and the
                                    // menu button from the new flags.
                                    actionMenu.close(true);
                                    updateCategoryButtons();

                                }
                            });

                            flowerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same toggle as the soccer button; selecting it makes
                                    // updateCategoryButtons set circleBackground to
                                    // flower_circleback.
                                    if (flowerSelected == 0) {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected++;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    } else {
                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);
                                    updateCategoryButtons();

                                }
                            });

                            umbrellaButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Same toggle; selecting it gives umbrella_outline_circleback.
                                    if (umbrellaSelected == 0) {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected++;
                                    } else {
                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);
                                    updateCategoryButtons();
                                }
                            });

                            anchorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Same toggle; selecting it gives anchor_circleback.
                                    if (anchorSelected == 0) {

                                        soccerSelected = 0;

                                        anchorSelected++;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    } else {
                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);

                                    updateCategoryButtons();
                                }
                            });

                            duckButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same toggle; selecting it gives duck_circleback.
                                    if (duckSelected == 0) {
                                        soccerSelected = 0;
                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected++;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    } else {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);
                                    updateCategoryButtons();

                                }
                            });

                            pineTreeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Same toggle; selecting it gives pine_tree_circleback.
                                    if (pineTreeSelected == 0) {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected++;
                                        umbrellaSelected = 0;
                                    } else {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);
                                    updateCategoryButtons();
                                }
                            });

                            cityButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Same toggle; selecting it gives city_circleback.
                                    if (citySelected == 0) {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected++;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 0;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    } else {

                                        soccerSelected = 0;

                                        anchorSelected = 0;
                                        citySelected = 0;
                                        duckSelected = 0;
                                        flowerSelected = 0;
                                        iconDeselected = 1;
                                        pineTreeSelected = 0;
                                        umbrellaSelected = 0;
                                    }

                                    actionMenu.close(true);

                                    updateCategoryButtons();
                                }
                            });

                            actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Fall back to the default icon when no icon is selected
                                    if (actionMenu.isOpened()) {

                                        // iconDeselected is incremented rather than cleared, so it
                                        // stays above 0. Every later click on an open menu resets
                                        // to fire_circleback again until an icon click sets it
                                        // back to 0.
                                        if(iconDeselected>0){
                                            circleBackground = "fire_circleback";
                                            soccerSelected = 0;

                                            anchorSelected = 0;
                                            citySelected = 0;
                                            duckSelected = 0;
                                            flowerSelected = 0;
                                            iconDeselected++;
                                            pineTreeSelected = 0;
                                            umbrellaSelected = 0;
                                        }

                                    }
                                    // toggle opens a closed menu and closes an open one. The check
                                    // above runs first, on the menu's state before this click.
                                    actionMenu.toggle(true);
                                }
                            });

                            nameInput = (EditText) dialog.getCustomView().findViewById(R.id.editText2);
                            nameInput.setText(mapName);
                            nameInput.addTextChangedListener(new TextWatcher() {
                                @Override

                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    // The name must be 3 to 50 characters long. "ab" (2
                                    // characters) or a 51-character name shows toolarge3 and
                                    // disables Save, while "Park" (4) enables it. Three spaces
                                    // pass the length check but fail the trim test, so Save is
                                    // disabled without an error.
                                    if (nameInput.getText().toString().length() < 3 || nameInput.getText().toString().length() > 50) {
                                        nameInput.setError(getString(R.string.toolarge3));
                                        positiveButton.setEnabled(false);

                                    } else {
                                        positiveButton.setEnabled(s.toString().trim().length() > 0);

                                    }

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            visibilitySpinner = (Spinner) dialog.getCustomView().findViewById(R.id.spinner_state);
                            // The stored state is compared with the localized mpublic string,
                            // while saveMap compares the spinner text with the fixed texts Público
                            // and Public.
                            if (defaultVisibility.equals(getString(R.string.mpublic))) {

                                visibilitySpinner.setSelection(0);
                            } else {
                                visibilitySpinner.setSelection(1);
                            }

                            dialog.show();
                            // Save is enabled after show, so the unchanged stored name can be
                            // saved; the watcher only re-evaluates once the text is edited.
                            positiveButton.setEnabled(true);

                        }
                    }}
            }

            private void onSaveClicked(MaterialDialog dialog, DialogAction action) {
                // The spinner's text is passed as saveMap's visibility, which it compares with
                // "Público" or "Public".
                saveMap(nameInput.getText().toString(),visibilitySpinner.getSelectedItem().toString(),defaultDescription,circleBackground,mapName, defaultVisibility,iconName);

            }

            private void onDeleteClicked(MaterialDialog dialog, DialogAction action){
                confirmDeleteMap();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void confirmDeleteMap() {
        // Deletion happens only through this confirmation's Accept, which calls deleteMap.
        new MaterialDialog.Builder(this)
                .title(R.string.deletemap)
                .content(R.string.deletingmap, true)
                .positiveText(R.string.ACCEPT)
                .negativeText(R.string.CANCEL)
                .onPositive((materialDialog, dialogAction) -> onDeleteConfirmed(materialDialog, dialogAction))
                .show();
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction action) {
        deleteMap();
    }

    /**
     * The calling dialog is dismissed first so only the confirmation is on screen. Accept hands
     * the tag to deleteMarker.
     */
    private void confirmDeleteMarker(String tag,MaterialDialog dialog) {
        dialog.dismiss();

        new MaterialDialog.Builder(this)
                .content(R.string.deletingmarker, true)
                .positiveText(R.string.ACCEPT)
                .negativeText(R.string.CANCEL)
                .onPositive((materialDialog, dialogAction) -> onDeleteMarkerConfirmed(tag,materialDialog, dialogAction))
                .show();
    }

    private void onDeleteMarkerConfirmed(String tag,MaterialDialog dialog, DialogAction action) {
        deleteMarker(tag);
    }

    private void deleteMap() {

        totalMapsDecremented = false;

        createdCountPending = true;

        // The uid selects both the user's own map list and the owned counter read below.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final String mapID = getIntent().getExtras().getString("mapID");

        final FirebaseDatabase database = FirebaseDatabase.getInstance();

        DatabaseReference publicRef = database.getReference().child("geoloot").child("maps").child("public");

        DatabaseReference userMapsRef = database.getReference().child("geoloot").child("maps").child("users").child(uid);

        DatabaseReference topRef = database.getReference().child("geoloot").child("top");

        DatabaseReference referenceRef = database.getReference().child("geoloot").child("reference");

        DatabaseReference coordsRef =  database.getReference().child("geoloot").child("coords");

        DatabaseReference locationRef = database.getReference().child("geoloot").child("maps").child("location");

        // Removes the map from six places keyed by mapID: public, the user's list, top, reference,
        // coords and maps/location. The removals are started back to back without completion
        // listeners, and the screen moves on without waiting for them.
        publicRef.child(mapID).removeValue();

        userMapsRef.child(mapID).removeValue();

        topRef.child(mapID).removeValue();

        referenceRef.child(mapID).removeValue();

        coordsRef.child(mapID).removeValue();

        locationRef.child(mapID).removeValue();

        // The screen leaves for the navigation activity at once. The two counter reads below are
        // still registered afterwards, and their callbacks run on their own after finish.
        Intent intent = new Intent(this, navigation.class);
        finish();
        startActivity(intent);
        Toast.makeText(getApplicationContext(), "Mapa borrado", Toast.LENGTH_SHORT).show();

        createdCountPending = true;

        // Decrement the user's created-map counter once
        Query ownedQuery = database.getReference().child("geoloot").child("maps").child("owned").orderByKey().equalTo(uid);
        ownedQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> map = (Map<String, Object>) singleSnapshot.getValue();

                        final int currentCount = Integer.parseInt(map.get("created").toString());

                        if (createdCountPending) {

                            createdCountPending = false;

                            // Writes created minus one to the user's owned node. For example, a
                            // stored created of 4 becomes 3.
                            database.getReference().child("geoloot").child("maps").child("owned").child(uid).child("created").setValue(currentCount - 1);
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Decrement the global map counter once
        database.getReference().child("geoloot").child("info").orderByChild("total_maps").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> map = (Map<String, Object>) singleSnapshot.getValue();

                        int currentCount = Integer.parseInt(map.get("total_maps").toString());

                        // totalMapsDecremented was set false at the start of deleteMap. Here it serves as the
                        // one-shot guard for the global counter.
                        if (!totalMapsDecremented) {
                            totalMapsDecremented = true;

                            // The new value goes to info/stats/total_maps, the node onCreate's
                            // version listener skips as not being a version record. For example,
                            // 120 becomes 119.
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("info").child("stats").child("total_maps").setValue(currentCount - 1);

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
     * Saves the dialog values for the map in the "mapID" extra. visibility is the spinner text and
     * icon the circle background.
     */
    private void saveMap(final String name,final String visibility,final String description,final String icon,final String oldName,final String oldVisibility,final String oldIcon) {

        final String mapID = getIntent().getExtras().getString("mapID");

        com.google.firebase.f.a_2.a();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user nothing is written and no snackbar is shown.
        if (user != null) {

            user.getUid();

            Random rand = new Random();

            rand.nextInt(89999);

            final FirebaseDatabase database = FirebaseDatabase.getInstance();

            DatabaseReference publicRef = database.getReference().child("geoloot").child("maps").child("public").child(mapID);

            // Only the exact texts Público and Public keep the public copy up to date. Any other
            // spinner text takes the private branch, which removes geoloot/maps/public/<mapID>.
            if (visibility.equals("Público")||visibility.equals("Public")) {

                // A user who does not own the map keeps the stored creatorName as the creator; the
                // owner's current display name replaces it.
                String userName=ownsMap ? user.getDisplayName() : creatorName;//Or anonymous name when applicable

                // The public copy is written field by field, so keys under the node that
                // writeMapFields does not set are kept.
                writeMapFields(publicRef,name,visibility, userName,icon,description,mapKey);
                }else {

                database.getReference().child("geoloot").child("maps").child("public").child(mapID).removeValue();
            }

            if(ownsMap){

                // Order matters here. The public write above used mapKey as set by loadMap, and
                // from this line on mapKey holds user.getUid(). That is the same call that supplies the
                // user id in loadMap and deleteMap, so the user-list write below lands under that
                // id.
                mapKey=user.getUid();
                //Add the map to authenticated users

                DatabaseReference userMapsRef = database.getReference().child("geoloot").child("maps").child("users").child(mapKey);
                String userName=user.getDisplayName();

                 writeMapFields(userMapsRef.child(mapID),name,visibility, userName,icon,description,mapKey);
            }

            // The snackbar is shown as soon as the writes have been started; it does not wait for
            // the database to confirm them.
            Snackbar.make(getWindow().getDecorView().getRootView(),
                    getString(R.string.editedmap), Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the given values as children of the database reference.
     **/
    private void writeMapFields(DatabaseReference reference, String location, String state, String creator, String icon, String timestamp, String unused) {
        // The name is stored lower-cased, so "My Park" reads back as "my park" the next time
        // loadMap fills the name field.
        reference.child("location").setValue(location.toLowerCase());
        reference.child("state").setValue(state);
        reference.child("icon").setValue(icon);
        reference.child("creator").setValue(creator);
        // This timestamp slot receives the description argument that saveMap passes, the value
        // loadMap read from the same key.
        reference.child("timestamp").setValue(timestamp);

    }

    /**
     * updates the visuals of the category buttons based on which ones are selected.
     **/
    public void updateCategoryButtons() {

        // SOCCER BUTTON
        if (soccerSelected == 1) {
            // Each icon has three blocks. At 1 it becomes the chosen icon: circleBackground, the
            // menu colour and the menu image follow it, and its own button turns red with the fire
            // image. Above 1 it is reset to 0 with fire_circleback and the default menu look. At 0
            // its button gets its normal colour and image back.
            circleBackground = "soccer_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.blue_dark));
            soccerButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.soccer);
            soccerButton.setImageResource(R.drawable.fire2);
        }

        // The blocks run in order, so a flag above 1 is reset to 0 here and then falls through to
        // the 0 block below, which restores the button's normal look.
        if (soccerSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            soccerButton.setColorNormal(getResources().getColor(R.color.blue_dark));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            soccerButton.setImageResource(R.drawable.soccer);
            soccerSelected = 0;
        }
        if (soccerSelected == 0) {
            soccerButton.setColorNormal(getResources().getColor(R.color.blue_dark));
            soccerButton.setImageResource(R.drawable.soccer);
        }

        // FLOWER BUTTON
        if (flowerSelected == 1) {
            circleBackground = "flower_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.pink_dark));
            flowerButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.flower);
            flowerButton.setImageResource(R.drawable.fire2);
        }

        if (flowerSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            flowerButton.setColorNormal(getResources().getColor(R.color.pink_dark));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            flowerButton.setImageResource(R.drawable.flower);
            flowerSelected = 0;
        }
        if (flowerSelected == 0) {
            flowerButton.setColorNormal(getResources().getColor(R.color.pink_dark));
            flowerButton.setImageResource(R.drawable.flower);
        }

        // UMBRELLA BUTTON
        if (umbrellaSelected == 1) {
            circleBackground = "umbrella_outline_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.purple_light));
            umbrellaButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.umbrella_outline);
            umbrellaButton.setImageResource(R.drawable.fire2);
        }

        if (umbrellaSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            umbrellaButton.setColorNormal(getResources().getColor(R.color.purple_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
            umbrellaSelected = 0;
        }
        if (umbrellaSelected == 0) {
            umbrellaButton.setColorNormal(getResources().getColor(R.color.purple_light));
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
        }

        // ANCHOR BUTTON
        if (anchorSelected == 1) {
            circleBackground = "anchor_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            anchorButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.anchor);
            anchorButton.setImageResource(R.drawable.fire2);
        }

        if (anchorSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            anchorButton.setColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            anchorButton.setImageResource(R.drawable.anchor);
            anchorSelected = 0;
        }
        if (anchorSelected == 0) {
            anchorButton.setColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            anchorButton.setImageResource(R.drawable.anchor);
        }

        //DUCK BUTTON
        if (duckSelected == 1) {
            circleBackground = "duck_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.yellow));
            duckButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.duck);
            duckButton.setImageResource(R.drawable.fire2);
        }

        if (duckSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            duckButton.setColorNormal(getResources().getColor(R.color.yellow));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            duckButton.setImageResource(R.drawable.duck);
            duckSelected = 0;
        }
        if (duckSelected == 0) {
            duckButton.setColorNormal(getResources().getColor(R.color.yellow));
            duckButton.setImageResource(R.drawable.duck);
        }

        //PINE TREE
        if (pineTreeSelected == 1) {
            circleBackground = "pine_tree_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.acccX_green1));
            pineTreeButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.pine_tree);
            pineTreeButton.setImageResource(R.drawable.fire2);
        }

        if (pineTreeSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            pineTreeButton.setColorNormal(getResources().getColor(R.color.acccX_green1));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            pineTreeButton.setImageResource(R.drawable.pine_tree);
            pineTreeSelected = 0;
        }
        if (pineTreeSelected == 0) {
            pineTreeButton.setColorNormal(getResources().getColor(R.color.acccX_green1));
            pineTreeButton.setImageResource(R.drawable.pine_tree);
        }

        //CITY
        if (citySelected == 1) {
            circleBackground = "city_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.grey));
            cityButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            actionMenu.getMenuIconView().setImageResource(R.drawable.city);
            cityButton.setImageResource(R.drawable.fire2);
        }

        if (citySelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            cityButton.setColorNormal(getResources().getColor(R.color.grey));
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            cityButton.setImageResource(R.drawable.city);
            citySelected = 0;
        }
        if (citySelected == 0) {
            cityButton.setColorNormal(getResources().getColor(R.color.grey));
            cityButton.setImageResource(R.drawable.city);
        }
    }

    /**
     * Loads the top players of this map and, if asked to, shows them in a ranking dialog.
     **/
    private void loadLeaderboard(final boolean showDialog) {
        // The adapter is created before the read and filled asynchronously. Each row is added only
        // when its avatar load succeeds or fails, so the dialog shown right after the loop may
        // open while rows are still arriving.
        final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
                (dialog, index, action) -> onDialogItemSelected(dialog, index, action));

        FirebaseAuth.getInstance().getCurrentUser().getUid();
        final String mapID = getIntent().getExtras().getString("mapID");

        // Reads at most 20 entries of geoloot/top/<mapID>, ordered by number ascending. For
        // example, entries with number -12 and -5 arrive in that order and are shown as (12) and
        // (5) once the minus sign is removed.
        FirebaseDatabase.getInstance().getReference()
                .child("geoloot")
                .child("top")
                .child(mapID)
                .orderByChild("number")
                .limitToFirst(20)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        Map<String, Object> retrieved_user = (Map<String, Object>) postSnapshot.getValue();
                        String displayName = (String) retrieved_user.get("name");
                        String photoUrl = (String) retrieved_user.get("photo");
                        final String nameID = postSnapshot.getKey();
                        Uri uri = Uri.parse(photoUrl);
                        final String win_count_string = (retrieved_user.get("number").toString()).replace("-", "");

                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                // The loaded bitmap is set on avatarView and read back as a
                                // BitmapDrawable. It is then drawn into a 156×156 ARGB_8888 bitmap
                                // clipped to a circle. The source rectangle is the whole image, so
                                // an avatar of any size is scaled to 156×156.
                                avatarView.setImageBitmap(bitmap);
                                Bitmap myImg = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();

                                Bitmap output = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);

                                Rect rect = new Rect(0, 0, 156, 156);

                                // clip the avatar to a circle of the output size
                                Path path = new Path();
                                // Centre (156−1)/2 = 77.5 on both axes and radius 156/2 = 78 give
                                // a circle that reaches all four edges of the 156×156 output.
                                path.addCircle((156f - 1) / 2, (156f - 1) / 2, (Math.min(156f, 156f) / 2), Path.Direction.CCW);

                                canvas.clipPath(path);
                                canvas.drawBitmap(myImg, new Rect(0, 0, myImg.getWidth(), myImg.getHeight()), rect, null);

                                Resources resources = getResources();
                                BitmapDrawable bd = new BitmapDrawable(resources, output);

                                // The row text is the name followed by the count in brackets, for
                                // example "Player (12)". The row tag is the entry's key, which
                                // onDialogItemSelected passes to loadLevel.
                                adapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(displayName + " (" + win_count_string + ")").icon(bd).backgroundColor(Color.WHITE).tag(nameID).build());
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // A failed avatar load still adds the row, with the default
                                // account icon, so every entry appears once.
                                adapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(displayName + " (" + win_count_string + ")").icon(R.drawable.ic_account_circle).backgroundColor(Color.WHITE).tag(nameID).build());
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        avatarTargets.add(target);
                        Picasso.with(MapsCreator.this)
                                .load(uri)
                                .into(target);
                    }
                    if (showDialog) {
                        // Any exception while building or showing the ranking dialog is swallowed.
                        try {
                            new MaterialDialog.Builder(MapsCreator.this)
                                    .title(R.string.ranking)
                                    .iconRes(R.drawable.trophy_outline)
                                    .adapter(adapter, null)
                                    .positiveText(R.string.MORE_LEADERBOARDS)
                                    .onPositive((dialog, which) -> onMoreLeaderboardsClicked(dialog, which))
                                    .neutralText(R.string.ACHIEVEMENTS)
                                    .onNeutral((dialog, which) -> onAchievementsClicked(dialog, which))
                                    .show();
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    // With no entries for this map, a dialog says nobody has played yet and offers
                    // Invite, which shares the map link.
                    try {
                        new MaterialDialog.Builder(MapsCreator.this)
                                .title(R.string.ranking)
                                .content(R.string.nobodyplayedyet)
                                .iconRes(R.drawable.trophy_outline)
                                .limitIconToDefaultSize()
                                .onNeutral((dialog, which) -> onInviteClicked(dialog, which))
                                .neutralText(R.string.INVITE)
                                .positiveText(R.string.ENTENDIDO).show();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }

            // Opens the Play Games leaderboard for correctly answered questions; showLeaderboard
            // falls back to startSignIn when that fails.
            private void onMoreLeaderboardsClicked(MaterialDialog dialog, DialogAction action) {
                showLeaderboard(getString(R.string.leaderboard_questions_answered_correctly__geoloot));
            }

            private void onAchievementsClicked(MaterialDialog dialog, DialogAction action) {
                showAchievements();
            }

            private void onInviteClicked(MaterialDialog dialog, DialogAction action) {
                shareMap();
            }
        });
    }

    /**
     * When leaderboard dialog list item is selected
     **/
    private void onDialogItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
        // The tag is the player's key under geoloot/top/<mapID>, which loadLevel looks up as a key
        // of geoloot/level.
        loadLevel(item.getTag().toString());
    }

    /**
     * Builds a dynamic link to this map and opens a share chooser with it.
     **/
    private void shareMap() {
        String mapID = getIntent().getExtras().getString("mapID");
        // The link path is the map id followed by _refer_ and the sharer's uid, so the link
        // carries both values.
        Uri incentivizedLink = Uri.parse("https://maps-share.example/play843189489229/" + mapID + "_refer_" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "share_geoloot_editing");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_geoloot_editing");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_geoloot_editing");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // The short link is built asynchronously. The share chooser opens only when building
        // succeeds, and a failure shows nothing.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(incentivizedLink)
                .setDynamicLinkDomain("https://share-links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("cyrimex.geotest")
                        .setFallbackUrl(Uri.parse("market://details?id=cyrimex.geotest"))
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("cyrimex.geotest")
                        .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=cyrimex.geotest"))
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Geoloot")
                        .setDescription(getString(R.string.linkdesc))
                        .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/XE18vjtL4xMB5wPiggs7HOjAZQeX4sh335h7L1puBsGLEYw2dpP3k2nqpyIevZadATI=s180"))
                        .build())
                .buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // The share text is the linkmsg string followed by the short link, sent as plain
                // text to whatever app the user picks.
                if (task.isSuccessful()) {
                    Uri shortLink = task.getResult().getShortLink();
                    task.getResult().getPreviewLink();
                    Intent myIntent = new Intent();
                    String shareBody = getString(R.string.linkmsg) + " " + shortLink;
                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    myIntent.setType("text/plain");
                    startActivity(Intent.createChooser(myIntent, getString(R.string.linktitle)));
                }
            }
        });

        // The sharing event is counted right after the link request starts, not in the completion
        // callback, so it is counted whether or not the link is built.
        incrementEvent(getString(R.string.event_maps_sharings__geoloot), 1);
    }

    /**
     * Adds overflow menu options
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_creating, menu);

        return true;
    }

    /**
     * Handles action bar item clicks.
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_add sends an app invitation; every other item falls through to the default
        // handling.
        if (id == R.id.action_add) {
            sendInvite();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the map once it is ready.
     **/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for every later call; until this runs, googleMap is null.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // This activity itself handles marker clicks, drags, info window clicks and long clicks,
        // and the map-loaded callback that starts the snackbar checks and marker polling.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnInfoWindowLongClickListener(this);
        googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // close the toolbar if it is opened
                if (fabToolbar.isToolbar()) {
                    fabToolbar.hide();
                } else {
                    boolean isClickedMarker = false;
                    // Every marker for which isInfoWindowShown() is true gets hideInfoWindow(). If any matched, the tap is
                    // treated as a marker tap and no question is asked.
                    for (Marker marker : markers) {
                        if (marker.isInfoWindowShown()) {
                            isClickedMarker = true;
                            marker.hideInfoWindow();
                        }
                    }
                    //prompt for question!
                    if (!isClickedMarker) {
                        // A tap on bare map opens the question dialog for that LatLng; confirming
                        // it saves the marker exactly there.
                        showQuestionDialog(latLng);
                    }

                }
            }
        });
        // Applies the map style from the raw resource def, loaded as a JSON style.
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.def));
        MarkerInfoAdapter markerInfoAdapter = new MarkerInfoAdapter(this);
        this.googleMap.setInfoWindowAdapter(markerInfoAdapter);
        // A location restored from saved state centres the map at zoom 14 before any live fix
        // arrives.
        if (lastLocation != null) {
            LatLng currentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
            this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // refreshLocation runs before and after the updates start. Each call reads the last known
        // fix, so the second call can see a fix the first one missed.
        refreshLocation();
        startLocationUpdates();

        refreshLocation();
        //Mover la cámara hacia la ubicación actual
        if (lastLocation != null) {

            // Clearing the map removes any drawn markers before loadMarkers registers a listener
            // that draws them again.
            googleMap.clear();
            reloadMarkers();
            LatLng latLng = new LatLng(lastLocation.getLatitude(),
                    lastLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));

            if (hasLocationPermission()) {

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                final Map<String, Object> data = new HashMap<>();
                data.put("timestamp", timestamp);
                final Map<String, Object> loc = new HashMap<>();
                loc.put("latitude", lastLocation.getLatitude());
                loc.put("longitude", lastLocation.getLongitude());
                data.put("location", loc);
                getIntent().getExtras().getString("mapID");

                FirebaseDatabase.getInstance();
            } else {
                // Without fine location permission this asks for it; the answer arrives in
                // onRequestPermissionsResult under code 1.
                requestLocationPermission();

            }
        } else {

            // With no fix yet, a non-cancelable progress dialog waits. Go back finishes the
            // activity.
            final MaterialDialog locationWaitDialog = new MaterialDialog.Builder(this).title(R.string.loadingmap).content(R.string.please_wait_location).progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).neutralText(R.string.GOBACK).autoDismiss(false).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                    onBackPressed();

                }
            }).show();
            // Re-posts itself every second until onLocationChanged sets lastLocation. It then
            // dismisses the wait dialog and repeats the camera and marker work of the branch
            // above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastLocation == null) {

                        handler.postDelayed(this, 1000L);
                    } else {
                        try {
                            locationWaitDialog.dismiss();
                        } catch (Exception e) {
                        }

                        googleMap.clear();
                        reloadMarkers();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(),
                                lastLocation.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));

                        if (hasLocationPermission()) {

                            if (ActivityCompat.checkSelfPermission(MapsCreator.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(MapsCreator.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
                            final Map<String, Object> data = new HashMap<>();
                            data.put("timestamp", timestamp);
                            final Map<String, Object> loc = new HashMap<>();
                            loc.put("latitude", lastLocation.getLatitude());
                            loc.put("longitude", lastLocation.getLongitude());
                            data.put("location", loc);
                            getIntent().getExtras().getString("mapID");

                            FirebaseDatabase.getInstance();

                        } else {
                            requestLocationPermission();

                        }
                    }
                }

            }, 1000L);
        }
        if (mapLoaded == false) {
            if (lastLocation != null) {

                final MaterialDialog mapLoadDialog = new MaterialDialog.Builder(this).title(R.string.loadingmap).content(R.string.please_wait_location).progress(true, 0).progressIndeterminateStyle(false).canceledOnTouchOutside(false).cancelable(false).neutralText(R.string.GOBACK).autoDismiss(false).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                        onBackPressed();

                    }
                }).show();
                // This loop uses its own Handler, so onDestroy's removeCallbacksAndMessages on
                // handler does not stop it. It ends by itself after ten tries or once mapLoaded is
                // true.
                final Handler mapLoadHandler = new Handler();
                mapLoadHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Waits up to ten seconds for the map to load before closing the dialog
                        if (mapLoaded == false && loadAttempts < 10) {
                            try {
                                mapLoadHandler.postDelayed(this, 1000L);
                                loadAttempts++;
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                mapLoadDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 1000L);
            }
        }

        try {

            // A player already signed in to Play Games gets popups set up at once. Otherwise
            // showGpsPopup is tried once more after five seconds, and it checks the sign-in again
            // itself.
            if (isPlayGamesSignedIn() == true) {
                showGpsPopup();
            } else {

                final Handler popupHandler = new Handler();
                popupHandler.postDelayed(new Runnable() {
                    public void run() {
                        showGpsPopup();
                        popupHandler.removeCallbacks(this);
                    }
                }, 5000L);
            }
        } catch (Exception e) {
        }
    }

    private void showGpsPopup() {
        // Does nothing unless the Play Games check passes, and any exception is swallowed. Popups
        // then appear over the gps_popup1 view.
        try {
            if (isPlayGamesSignedIn() == true) {
                // Play Games popups are shown over the gps_popup1 view
                Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .setViewForPopups(findViewById(R.id.gps_popup1));

            }
        } catch (Exception e) {
        }

    }

    /**
     * to save the marker into database
     */
    private void saveMarker(LatLng latLng) {
        final Map<String, Object> data = new HashMap<>();
        // timestamp holds what the add-point button last set, or null if that button has not been
        // pressed on this screen.
        data.put("timestamp", timestamp);
        final Map<String, Object> loc = new HashMap<>();

        // A null position comes from the add-point button. The marker then goes at lastLocation,
        // which must already be set.
        if (latLng == null) {
            loc.put("latitude", lastLocation.getLatitude());
            loc.put("longitude", lastLocation.getLongitude());
            data.put("location", loc);
            // floor(x·10⁷)/10⁷ truncates toward negative infinity at seven decimals. For example,
            // 19.43261234 becomes 19.4326123 and −99.13321239 becomes −99.1332124. The stored
            // location keeps the full values; these texts only form the provisional title.
            latitudeText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10000000) / 10000000);
            longitudeText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10000000) / 10000000);

            data.put("title", latitudeText + "," + longitudeText);
        } else {
            loc.put("latitude", latLng.latitude);
            loc.put("longitude", latLng.longitude);
            data.put("location", loc);
            latitudeText = String.valueOf(Math.floor(latLng.latitude * 10000000) / 10000000);
            longitudeText = String.valueOf(Math.floor(latLng.longitude * 10000000) / 10000000);

            data.put("title", latitudeText + "," + longitudeText);

        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // User is signed in
            String id = getIntent().getExtras().getString("mapID");

            // The editor's uid is stored on the marker. loadMarkers uses it to find the level
            // entry, and a marker is drawn only when that entry exists.
            data.put("editor", user.getUid());
            DatabaseReference referencia = FirebaseDatabase.getInstance().getReference()
                    .child("geoloot").child("maps").child("markers").child(id);

            //Este nodo define la llave del marcador
            final String key = referencia.push().getKey();

            // The coordinate title is replaced by the generated key. The stored title and the node
            // name are therefore the same string, and lastMarkerKey keeps it for later use.
            data.put("title", key

            );

            lastMarkerKey = key;
            // Questions are drawn only when their editor has a level entry, so a creator who has
            // never played gets one here, as MapsPlayer writes it on a first play.
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Only a missing entry is created, with level 1, 0 markers, the display name
                    // and a default photo. An existing entry is left untouched.
                    if (!dataSnapshot.exists()) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("markers", 0);
                        entry.put("name", user.getDisplayName());
                        entry.put("level", 1);
                        entry.put("photo", "https://assets.example/ic_account_circle.png");
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(user.getUid()).setValue(entry);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            // setValue replaces the whole marker node with data, which holds timestamp, location,
            // title (the push key) and editor.
            referencia.child(key).setValue(data);
        }
    }

    /**
     * Draws the map's markers through loadMarkers, whose live listener also follows later adds,
     * changes and removals. (A second, one-time read that drew every marker again was dropped.)
     */
    private void reloadMarkers() {
        loadMarkers();
    }

    // Writes the marker's new position back to the database
    @Override
    public void onMarkerDragEnd(final Marker marker) {
        final Map<String, Object> data = new HashMap<>();

        // The new position is truncated to seven decimals, as in saveMarker; for example,
        // 19.43261239 becomes 19.4326123.
        data.put("latitude", Math.floor(marker.getPosition().latitude * 10000000) / 10000000);
        data.put("longitude", Math.floor(marker.getPosition().longitude * 10000000) / 10000000);
        String id = getIntent().getExtras().getString("mapID");

        ValueEventListener locationWriter = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    // The query returns at most one child: the marker whose title field equals
                    // this Marker's title, that is, its push key.
                    for (final DataSnapshot child : snapshot.getChildren()) {

                        String id = getIntent().getExtras().getString("mapID");

                        // Only location is replaced. The write triggers onChildChanged in
                        // loadMarkers, which moves the Marker to the stored position.
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child(id).child(child.getKey()).child("location").setValue(data);

                        String.valueOf(Math.floor(marker.getPosition().latitude * 10000000) / 10000000);
                        String.valueOf(Math.floor(marker.getPosition().longitude * 10000000) / 10000000);

                        marker.setSnippet("Editar marcador");

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        // limitToFirst(1) keeps the write to one node even if two markers share a title.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child(id).orderByChild("title").equalTo(marker.getTitle()).limitToFirst(1).addListenerForSingleValueEvent(locationWriter);

    }

    private void sendInvite() {

        String appCode = "YOUR_APP_CODE";
        String deepLink = "https://maps.example/mapsedition";
        String packageName = "cyrimex.geotest";
        String PROMPT_INVITE = "Te invito a que edites mi mapa en Geoloot";
        String url = "https://" + appCode + ".app.goo.gl/?link=" + deepLink + "&apn=" + packageName + "[&ad=0][&al=" + deepLink + "][&utm_campaign=" + getIntent().getExtras().getString("mapID") + "]";
        Intent intent = new AppInviteInvitation.IntentBuilder("Geoloot")
                .setMessage(PROMPT_INVITE)
                .setDeepLink(Uri.parse(url))
                .setCallToActionText("Aceptar")
                .build();
        // Request code 0 is not handled in onActivityResult, so the invitation's result is not
        // acted on.
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are stopped only while the client is connected.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapsCreator");
        super.onResume();
        // Resumes updates and reads the last fix only when the client is already connected; on the
        // first resume onConnected does this once the connection completes.
        if (apiClient.isConnected()) {
            startLocationUpdates();
            refreshLocation();
        }

        IntentFilter filter = new IntentFilter("broadcast-action");
        LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connection and marker polling loops and the live listeners with the screen.
        handler.removeCallbacksAndMessages(null);
        // removeAll detaches the live listeners registered through liveListeners. The one-time
        // reads and the child listeners of loadMarkers, loadQuestionByTitle and deleteMarker are
        // added directly and are not among them.
        liveListeners.removeAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Only the last location survives recreation; restoreValuesFromBundle reads it back under
        // location-key.
        savedInstanceState.putParcelable("location-key", lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the location-settings resolution started by checkLocationSettings or by the
        // retry below.
        if (requestCode == 2) {
            switch (resultCode) {
                // When the user declines, a new check is made at high accuracy, with a 30 s
                // interval and a 5 s fastest interval. If the settings still need fixing, the same
                // system dialog is offered again under code 2, so each decline asks once more.
                case Activity.RESULT_CANCELED:
                    // reconfiguramos el locationRequest
                    LocationRequest lr = LocationRequest.create();
                    lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    lr.setInterval(30000L);
                    lr.setFastestInterval(5000L);
                    // creamos nuevo LocationSettingsRequest y recuperamos un PendingResult
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(lr);
                    builder.setAlwaysShow(true);
                    LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            Status status = result.getStatus();
                            result.getLocationSettingsStates();
                            int statusCode = status.getStatusCode();
                            switch (statusCode) {
                                // On success nothing more is needed here. Updates start once the
                                // dialog returns RESULT_OK.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(MapsCreator.this, 2);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }

                                    break;
                            }
                        }
                    });
                    break;
                // Accepted settings: read the last fix, then start updates.
                case Activity.RESULT_OK:
                    refreshLocation();
                    startLocationUpdates();
                    break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 is requestLocationPermission's request for fine location. Only a single granted
        // result starts updates, and anything else shows a toast.
        if (requestCode == 1) {
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();

            } else {
                Toast.makeText(this, "Permisos no otorgados", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Trata de montar al objeto apiClient
     */
    private synchronized void buildGoogleApiClient() {
        // enableAutoManage ties the client to this activity's lifecycle, connecting and
        // disconnecting it with the activity. Unresolved connection errors go to
        // onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .enableAutoManage(this, this)
                .build();

    }

    private void createLocationRequest() {
        // Asks for a fix every 1000 ms but accepts them as often as every 500 ms, at high-accuracy
        // priority.
        locationRequest = new LocationRequest().setInterval(1000L)
                .setFastestInterval(500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    private void checkLocationSettings() {

        LocationServices.SettingsApi.checkLocationSettings(apiClient, locationSettingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                Status status = result.getStatus();
                int statusCode = status.getStatusCode();
                // SUCCESS means the settings already satisfy the request. RESOLUTION_REQUIRED means
                // a system dialog can fix them, and its result arrives in onActivityResult under
                // request code 2.
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
// En caso de que la respuesta sea SUCCESS podemos inicializar las activities o
// en general podemos realizar cualquier operación relacionada con Locations..
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
// Los parámetros de Location de este dispositivo no son satisfactorios. Esto indica que
// se puede cumplir con los requirimientos del Location API al mostrar al usuario una interfaz
// para adaptar la configuración de Location
                        try {
                            status.startResolutionForResult(MapsCreator.this, 2);
// Mostramos el dialogo llamando al metodo startResolutionForResult(),
//y luego tomamos el resultado dentro de nuestro método onActivityResult().
                        } catch (IntentSender.SendIntentException e) {
// Ignoramos el error.
                        }
                        break;
                }
            }
        });
    }

    private void restoreValuesFromBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
//            tomamos el valor del guardado si no tiene data nula.
            if (savedInstanceState.containsKey("location-key")) {
                lastLocation = savedInstanceState.getParcelable("location-key");

            }

            savedInstanceState.containsKey("activity-key");
        }
    }

    private void stopLocationUpdates() {
        // Removes this activity as the listener that startLocationUpdates registered.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Verifica los permisos y, de ser afirmativo,
     * solicita la ultima ubicación conocida en un objeto Location
     */
    private void updateLastLocation() {
        if (hasLocationPermission()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastLocation can return null when no recent fix exists. lastLocation then stays
            // null and onConnected falls into its wait loop.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            requestLocationPermission();

        }
    }

    private void refreshLocation() {
        updateLastLocation();
    }

    private void startLocationUpdates() {
        try {
            if (hasLocationPermission()) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // googleMap must already be set by onMapReady. The my-location layer and its
                // button are enabled together with the updates.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                requestLocationPermission();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from these calls re-runs the settings check instead of
            // starting updates.
            checkLocationSettings();
        }
    }

    // Solicitud de permisos
    private void requestLocationPermission() {

        // If a rationale should be shown, it is shown first and its button makes the request.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Se necesita tu ubicación para crear preguntas", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", (view) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1)).show();
        }
    }

    private boolean hasLocationPermission() {
        // Fine location alone decides the result; a user who granted only coarse location counts
        // as not permitted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // metodo que se autoinvoca en caso de fallar la conexión o interrumpirse.

        Log.d(logTag, "Conexión suspendida");
        apiClient.connect(); // restauramos la conexión
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
// Este metodo se llama cuando se intente conectar al googlePlayService pero no pudo conectar.

        Toast.makeText(this, "Error de conexión con el código:" +
                result.getErrorCode(), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onLocationChanged(Location location) {
// Aquí es donde se asignan las coordenadas obtenidas a la última coordenada registrada
        Log.d(logTag, String.format("Nueva ubicación: (%s, %s)",
                location.getLatitude(), location.getLongitude()));
        // Every fix replaces lastLocation, which saveMarker uses for markers added with the button
        // and which onConnected's wait loop polls.
        lastLocation = location;

        // A fix from a mock provider writes the bannedforfakelocation text to the user's banlist
        // entry unless role is admin. The live ban listener set up in onCreate then shows the ban
        // dialog.
        if (lastLocation.isFromMockProvider() && role.equals("admin") == false) {
            // Write a message to the database
            FirebaseAuth auth = FirebaseAuth.getInstance();

            String userId = auth.getCurrentUser().getUid();

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference banRef = database.getReference().child("geoloot").child("banlist").child(userId);
            banRef.setValue(getString(R.string.bannedforfakelocation));
        }

    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(logTag, "Detección de actividad iniciada");
        } else {
            Log.e(logTag, "Error al iniciar/remover la detección de actividad: " + status.getStatusMessage());
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        fabToolbar.hide();
        // The marker's title is its push key, which loadQuestionByTitle matches against each
        // child's title field.
        loadQuestionByTitle(marker.getTitle());
        // Set after the edit starts, so editDialogPending is true from this point until other code resets
        // it.
        editDialogPending = true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        fabToolbar.hide();
        // Returning false keeps the map's default behaviour, which centres the camera on the
        // marker and opens its info window.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Dragging only hides the toolbar here; the new position is written in onMarkerDragEnd.
        fabToolbar.hide();

        final Map<String, Object> data = new HashMap<>();
        data.put("latitude", Math.floor(marker.getPosition().latitude * 10000000) / 10000000);
        data.put("longitude", Math.floor(marker.getPosition().longitude * 10000000) / 10000000);
    }

    /**
     * Builds the question dialog for the marker at latLng. CREATE is enabled only while all five
     * field flags are 1. The EditText fields and positiveButton are activity members, so opening a
     * second dialog replaces them.
     */
    public void showQuestionDialog(final LatLng latLng) {
        // CREATE saves through submitQuestionFromDialog with the tapped LatLng, or with null from
        // the add button. canceledOnTouchOutside(false) keeps a stray tap outside from discarding
        // the typed text.
        final MaterialDialog dialog = new MaterialDialog.Builder(MapsCreator.this)
                .title(R.string.addquestion_answer)
                .customView(R.layout.dialog_markerquestion, true)
                .positiveText(R.string.CREATE)
                .negativeText(R.string.CANCEL)
                .onPositive((clickedDialog, which) -> submitQuestionFromDialog(latLng, clickedDialog, which))
                .onNegative((clickedDialog, which) -> dismissDialog(clickedDialog, which))
                .canceledOnTouchOutside(false)
                .build();
        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

        questionEditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_question);

        // Every field gets the same pair of checks. beforeTextChanged judges the text as it was
        // before the edit, and onTextChanged judges it after and can also set an error. Both then
        // recompute the five-flag sum and toggle CREATE.
        questionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int changedCount, int after) {
                // Blank means empty or one to three spaces only. Four spaces count as text, pass
                // this test, and then pass the 3 to 80 length check.
                if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
                    // A question must be 3 to 80 characters: "Why" (3) passes and "Hi" (2) fails.
                    if (questionEditText.getText().toString().length() >= 3 && questionEditText.getText().toString().length() <= 80) {
                        questionValid = 1;
                    } else {
                        questionValid = 0;
                    }
                } else {
                    questionValid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
                if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
                    if (questionEditText.getText().toString().length() >= 3 && questionEditText.getText().toString().length() <= 80) {
                        questionValid = 1;
                    } else {
                        questionEditText.setError(getString(R.string.toolarge2));
                        questionValid = 0;
                    }
                } else {
                    questionValid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        correctEditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);

        correctEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int changedCount, int after) {
                if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
                    // Answers need 1 to 70 characters, so a single letter is a valid answer but 71
                    // characters are not.
                    if (correctEditText.getText().toString().length() >= 1 && correctEditText.getText().toString().length() <= 70) {
                        correctValid = 1;
                    } else {
                        correctValid = 0;
                    }
                } else {
                    correctValid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
                if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
                    if (correctEditText.getText().toString().length() >= 1 && correctEditText.getText().toString().length() <= 70) {
                        correctValid = 1;
                    } else {
                        correctEditText.setError(getString(R.string.toolarge));
                        correctValid = 0;
                    }
                } else {
                    correctValid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The three incorrect answers follow the same 1 to 70 rule as the correct answer, each
        // with its own flag.
        incorrect1EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);

        incorrect1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int changedCount, int after) {
                if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
                    if (incorrect1EditText.getText().toString().length() >= 1 && incorrect1EditText.getText().toString().length() <= 70) {
                        incorrect1Valid = 1;
                    } else {
                        incorrect1Valid = 0;
                    }
                } else {
                    incorrect1Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
                if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
                    if (incorrect1EditText.getText().toString().length() >= 1 && incorrect1EditText.getText().toString().length() <= 70) {
                        incorrect1Valid = 1;
                    } else {
                        incorrect1EditText.setError(getString(R.string.toolarge));
                        incorrect1Valid = 0;
                    }
                } else {
                    incorrect1Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        incorrect2EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);

        incorrect2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int changedCount, int after) {
                if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
                    if (incorrect2EditText.getText().toString().length() >= 1 && incorrect2EditText.getText().toString().length() <= 70) {
                        incorrect2Valid = 1;
                    } else {
                        incorrect2Valid = 0;
                    }
                } else {
                    incorrect2Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
                if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
                    if (incorrect2EditText.getText().toString().length() >= 1 && incorrect2EditText.getText().toString().length() <= 70) {
                        incorrect2Valid = 1;
                    } else {
                        incorrect2EditText.setError(getString(R.string.toolarge));
                        incorrect2Valid = 0;
                    }
                } else {
                    incorrect2Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        incorrect3EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);

        incorrect3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int changedCount, int after) {
                if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
                    if (incorrect3EditText.getText().toString().length() >= 1 && incorrect3EditText.getText().toString().length() <= 70) {
                        incorrect3Valid = 1;
                    } else {
                        incorrect3Valid = 0;
                    }
                } else {
                    incorrect3Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
                if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
                    if (incorrect3EditText.getText().toString().length() >= 1 && incorrect3EditText.getText().toString().length() <= 70) {
                        incorrect3Valid = 1;
                    } else {
                        incorrect3EditText.setError(getString(R.string.toolarge));
                        incorrect3Valid = 0;
                    }
                } else {
                    incorrect3Valid = 0;
                }
                if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Initial flags for the starting text. A fresh dialog's fields are empty, so all five
        // flags are 0 and CREATE starts disabled. Unlike the watchers, this test has no length
        // limit.
        if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
            questionValid = 1;
        } else {
            questionValid = 0;
        }

        if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
            correctValid = 1;
        } else {
            correctValid = 0;
        }
        if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
            incorrect1Valid = 1;
        } else {
            incorrect1Valid = 0;
        }
        if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
            incorrect2Valid = 1;
        } else {
            incorrect2Valid = 0;
        }
        if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
            incorrect3Valid = 1;
        } else {
            incorrect3Valid = 0;
        }
        if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }

        // The flags are zeroed after show. The watchers set them again as each field is typed
        // into, so the sum only reaches 5 once all five fields have been edited in this dialog.
        dialog.show();
        questionValid = 0;
        correctValid = 0;
        incorrect1Valid = 0;
        incorrect2Valid = 0;
        incorrect3Valid = 0;

    }

    private void submitQuestionFromDialog(LatLng latLng, MaterialDialog dialog, DialogAction which) {
        // Reads the five texts from the fields set by the most recent showQuestionDialog call.
        saveQuestion(latLng, questionEditText.getText().toString(), correctEditText.getText().toString(), incorrect1EditText.getText().toString(), incorrect2EditText.getText().toString(), incorrect3EditText.getText().toString());
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void saveQuestion(LatLng latLng, String questionValue, String correctValue, String incorrect1Value, String incorrect2Value, String incorrect3Value) {

        // Clears the five values left over from an earlier edit read before this new question is
        // stored.
        question = "";
        correctAnswer = "";
        incorrectAnswer1 = "";
        incorrectAnswer2 = "";
        incorrectAnswer3 = "";

        // The writes below use the key held in lastMarkerKey at this point, so saveMarker runs
        // before them.
        saveMarker(latLng);

        FirebaseDatabase database;
        database = FirebaseDatabase.getInstance();
        String mapID = getIntent().getExtras().getString("mapID");

        // The question goes at geoloot/maps/markers/<mapID>/<lastMarkerKey>/q&a/question.
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(lastMarkerKey).child("q&a").child("question").setValue(questionValue);
        // Each answer sits one level deeper, under a node of its own name, for example
        // q&a/correct/correct. loadQuestionByTitle reads them back from those nodes.
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(lastMarkerKey).child("q&a").child("correct").child("correct").setValue(correctValue);
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(lastMarkerKey).child("q&a").child("incorrect1").child("incorrect1").setValue(incorrect1Value);
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(lastMarkerKey).child("q&a").child("incorrect2").child("incorrect2").setValue(incorrect2Value);
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(lastMarkerKey).child("q&a").child("incorrect3").child("incorrect3").setValue(incorrect3Value);

        // addquestion1 is stored only when the user presses Understood on the referral dialog, so
        // the dialog comes back after each saved question until then.
        SharedPreferences pref = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
        Boolean addQuestion = pref.getBoolean("addquestion1", false);
        if (!addQuestion) {
            showReferralDialog();
        }

        // Each saved question adds one step to all five question-count achievements; each
        // increment is skipped without a Play Games sign-in.
        incrementAchievement(getString(R.string.achievement_add_5_questions__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_add_25_questions__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_add_50_questions__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_add_100_questions__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_add_300_questions__geoloot), 1);
        // This event goes through incrementEvent, which does not call showGpsPopup.
        incrementEvent(getString(R.string.event_created_questions__geoloot), 1);

        Snackbar.make(getWindow().getDecorView().getRootView(),getString(R.string.addedquestion), Snackbar.LENGTH_LONG).show();
    }

    public void incrementEvent(String eventId, int steps) {
        try {
            // Events count only for a player signed in with the games scope; otherwise the call
            // does nothing, and any exception is swallowed.
            if (isPlayGamesSignedIn()) {
                Games.getEventsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(eventId, steps);
            }
        } catch (Exception e) {

    }}

    void showPlayGamesRequiredDialog() {
        // Access starts the sign-in flow and Cancel just closes the dialog.
        new MaterialDialog.Builder(this)
                .content(R.string.mustplaygames)
                .positiveText(R.string.ACCESS)
                .negativeText(R.string.CANCEL)
                .onPositive((dialog, which) -> onSignInConfirmed(dialog, which))
                .show();
    }

    private void onSignInConfirmed(MaterialDialog dialog, DialogAction which) {
        startSignIn();
    }

    private void showAchievements() {
        try {
            if (isPlayGamesSignedIn()) {

                // On success the achievements screen opens with request code 9003, which
                // onActivityResult does not act on. Any failure shows the sign-in prompt.
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getAchievementsIntent().addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        startAchievementsIntent((Intent) result);
                    }
                        public void startAchievementsIntent(Intent intent) {
                            startActivityForResult(intent, 9003);
                        }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showPlayGamesRequiredDialog();
                    }
                });
            } else {
                showPlayGamesRequiredDialog();
            }
        } catch (Exception e) {
            showPlayGamesRequiredDialog();
        }
    }

    /**
     * Returns true only when GoogleSignIn.getLastSignedInAccount(this) is non-null and the check against Games.SCOPE_GAMES passes. In every
     * other case it returns false.
     */
    private boolean isPlayGamesSignedIn() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), Games.SCOPE_GAMES)) {
                return true;
                }
        }
        return false;
    }

    void incrementAchievement(String achievementId, int steps) {
        // showGpsPopup runs before this method's own check and does its own sign-in check.
        showGpsPopup();
        try {
            if (isPlayGamesSignedIn()) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(achievementId, steps);
            }
        } catch (Exception e) {

        }
    }

    private void startSignIn() {
        try {
            // Requests the games scope and the email. Silent sign-in is tried first, and the
            // interactive sign-in screen starts only when it fails, with request code 11.
            GoogleSignInClient client = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES).requestEmail().build());

            client.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    setSignedInAccount(account);
                } else {
                    Intent intent = client.getSignInIntent();
                    startActivityForResult(intent, requestCode);                }
            }
        }); } catch (Exception e) {}
    }

    private void setSignedInAccount(GoogleSignInAccount account) {
            try {
                signInAccount = account;
            } catch (Exception e) {}
    }

    void loadQuestionByTitle(String title) {
        String mapID = getIntent().getExtras().getString("mapID");
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().child("geoloot");

        // A child listener scans all markers: onChildAdded runs once per existing marker, and the
        // one whose title field equals title starts the five reads. The listener stays attached,
        // so markers added later are compared too.
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).addChildEventListener(
                new ChildEventListener() {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                        if (dataSnapshot.exists()) {
                            // For markers written by saveMarker the title field equals the push
                            // key, so this match finds the clicked marker's node.
                            String childTitle = ((Map)dataSnapshot.getValue()).get("title").toString();
                            if (title.equals(childTitle)){
                                String childID = dataSnapshot.getKey();
                                // The counter is reset for this marker before its five reads
                                // start.
                                answersRead = 0;
                                database.getReference().child("geoloot").child("maps").child("markers").child(mapID)
                                        .child(childID).child("q&a").orderByChild("question").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot answerSnapshot) {
                                        if (answerSnapshot.exists()) {
                                            for(DataSnapshot child : answerSnapshot
                                                    .getChildren()){
                                                // None of q&a's children has a question child, so
                                                // the query sorts them by key: correct, incorrect1,
                                                // incorrect2, incorrect3, question. The loop keeps
                                                // the last value, which is the question text.
                                                question = child.getValue().toString();
                                            }
                                        }
                                        if (++answersRead == 5) {
                                            // A read that finds no data still counts toward five;
                                            // its field then keeps the value it already held.
                                            showQuestionDialog(title);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                database.getReference().child("geoloot").child("maps").child("markers").child(mapID)
                                        .child(childID).child("q&a").child("correct").orderByChild("correct").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot answerSnapshot) {
                                        if (answerSnapshot.exists()) {
                                            for(DataSnapshot child : answerSnapshot
                                                    .getChildren()){
                                                // q&a/correct has the single child correct, so the
                                                // loop runs once and takes the answer text; the
                                                // three incorrect reads work the same way.
                                                correctAnswer = child.getValue().toString();
                                            }
                                        }
                                        if (++answersRead == 5) {
                                            showQuestionDialog(title);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                database.getReference().child("geoloot").child("maps").child("markers").child(mapID)
                                        .child(childID).child("q&a").child("incorrect1").orderByChild("incorrect1").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot answerSnapshot) {
                                        if (answerSnapshot.exists()) {
                                            for(DataSnapshot child : answerSnapshot
                                                    .getChildren()){
                                                incorrectAnswer1 = child.getValue().toString();
                                            }
                                        }
                                        if (++answersRead == 5) {
                                            showQuestionDialog(title);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                database.getReference().child("geoloot").child("maps").child("markers").child(mapID)
                                        .child(childID).child("q&a").child("incorrect2").orderByChild("incorrect2").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot answerSnapshot) {
                                        if (answerSnapshot.exists()) {
                                            for(DataSnapshot child : answerSnapshot
                                                    .getChildren()){
                                                incorrectAnswer2 = child.getValue().toString();
                                            }
                                        }
                                        if (++answersRead == 5) {
                                            showQuestionDialog(title);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                // Whichever of the five reads answers last opens the dialog,
                                // so it shows all five values of this marker.
                                database.getReference().child("geoloot").child("maps").child("markers").child(mapID)
                                        .child(childID).child("q&a").child("incorrect3").orderByChild("incorrect3")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot answerSnapshot) {
                                        if (answerSnapshot.exists()) {
                                            for(DataSnapshot child : answerSnapshot
                                                    .getChildren()){
                                                incorrectAnswer3 = child.getValue().toString();
                                            }
                                        }
                                        // Only the first call made while editDialogPending is true opens a
                                        // dialog, because showQuestionDialog clears the flag
                                        // before building it.
                                        if (++answersRead == 5) {
                                            showQuestionDialog(title);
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
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }
                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Builds the question dialog for markerTitle, fills it from the five loaded fields and
     * attaches validation to every input. Does nothing unless editDialogPending is set.
     */
    public void showQuestionDialog(String markerTitle) {
        // this MUST happen to avoid cathing this dialog twice
        if(editDialogPending){
            editDialogPending = false;

            // With autoDismiss(false) a button press does not close the dialog itself.
            // saveQuestion dismisses it, and delete dismisses it before the confirmation. The
            // onAny handler does nothing.
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.question_answer)
                    .customView(R.layout.dialog_markerquestion, true)
                    .positiveText(R.string.EDIT)
                    .negativeText(R.string.DELETE)
                    .autoDismiss(false)
                    .onPositive((clickedDialog, action) -> saveQuestionFromDialog(markerTitle, clickedDialog, action))
                    .onNegative((clickedDialog, action) -> deleteQuestion(markerTitle, clickedDialog, action))
                    .onAny((clickedDialog, action) -> ignoreDialog(clickedDialog, action))
                    .build();
            // positiveButton is repointed to this dialog's EDIT button, which the watchers below
            // enable and disable.
            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
            questionEditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_question);
            // The fields are filled before the watchers are attached, so setText does not trigger
            // validation; the initial check further down sets the flags instead.
            questionEditText.setText(question);
            correctEditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);
            correctEditText.setText(correctAnswer);
            incorrect1EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);
            incorrect1EditText.setText(incorrectAnswer1);
            incorrect2EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);
            incorrect2EditText.setText(incorrectAnswer2);
            incorrect3EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);
            incorrect3EditText.setText(incorrectAnswer3);

            questionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!questionEditText.getText().toString().equals("") &&
                            !questionEditText.getText().toString().equals(" ") &&
                            !questionEditText.getText().toString().equals("  ") &&
                            !questionEditText.getText().toString().equals("   ")) {
                        if (questionEditText.getText().toString().length() >= 3
                                && questionEditText.getText().toString().length() <= 80){
                            questionValid = 1;
                        } else {
                            questionValid =  0;
                        }
                    } else {
                        questionValid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!questionEditText.getText().toString().equals("") &&
                            !questionEditText.getText().toString().equals(" ") &&
                            !questionEditText.getText().toString().equals("  ") &&
                            !questionEditText.getText().toString().equals("   ")) {
                        // The question must be 3 to 80 characters long. A 2-character and an
                        // 81-character question both get the same toolarge2 error and clear
                        // questionValid. Blank text clears the flag without showing an error.
                        if (questionEditText.getText().toString().length() >= 3
                            && questionEditText.getText().toString().length() <= 80){

                            questionValid = 1;
                        } else {
                            questionEditText.setError(getString(R.string.toolarge2));
                            questionValid = 0;
                        }
                    } else {
                        questionValid = 0;
                    }

                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            correctEditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);
            correctEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!correctEditText.getText().toString().equals("") &&
                            !correctEditText.getText().toString().equals(" ") &&
                            !correctEditText.getText().toString().equals("  ") &&
                            !correctEditText.getText().toString().equals("   ")) {
                        if (correctEditText.getText().toString().length() >= 1
                            && correctEditText.getText().toString().length() <= 70) {
                            correctValid = 1;
                        } else {
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!correctEditText.getText().toString().equals("") &&
                            !correctEditText.getText().toString().equals(" ") &&
                            !correctEditText.getText().toString().equals("  ") &&
                            !correctEditText.getText().toString().equals("   ")) {
                        if (correctEditText.getText().toString().length() >= 1
                                && correctEditText.getText().toString().length() <= 70) {
                            correctValid = 1;
                        } else {
                            correctEditText.setError(getString(R.string.toolarge));
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }

                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect1EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);
            incorrect1EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect1EditText.getText().toString().equals("") &&
                            !incorrect1EditText.getText().toString().equals(" ") &&
                            !incorrect1EditText.getText().toString().equals("  ") &&
                            !incorrect1EditText.getText().toString().equals("   ")) {
                        if (incorrect1EditText.getText().toString().length() >= 1
                                && incorrect1EditText.getText().toString().length() <= 70){
                            incorrect1Valid = 1;
                        } else {
                            incorrect1Valid = 0;
                        }
                    } else {
                        incorrect1Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect1EditText.getText().toString().equals("") &&
                            !incorrect1EditText.getText().toString().equals(" ") &&
                            !incorrect1EditText.getText().toString().equals("  ") &&
                            !incorrect1EditText.getText().toString().equals("   ")) {
                        if (incorrect1EditText.getText().toString().length() >= 1
                                && incorrect1EditText.getText().toString().length() <= 70){
                            incorrect1Valid = 1;
                        } else {
                            incorrect1EditText.setError(getString(R.string.toolarge));
                            incorrect1Valid = 0;
                        }
                    } else {
                        incorrect1Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect2EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);
            incorrect2EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect2EditText.getText().toString().equals("") &&
                            !incorrect2EditText.getText().toString().equals(" ") &&
                            !incorrect2EditText.getText().toString().equals("  ") &&
                            !incorrect2EditText.getText().toString().equals("   ")) {
                        if (incorrect2EditText.getText().toString().length() >= 1
                                && incorrect2EditText.getText().toString().length() <= 70){
                            incorrect2Valid = 1;
                        } else {
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect2EditText.getText().toString().equals("") &&
                            !incorrect2EditText.getText().toString().equals(" ") &&
                            !incorrect2EditText.getText().toString().equals("  ") &&
                            !incorrect2EditText.getText().toString().equals("   ")) {
                        if (incorrect2EditText.getText().toString().length() >= 1
                                && incorrect2EditText.getText().toString().length() <= 70){
                            incorrect2Valid = 1;
                        } else {
                            incorrect2EditText.setError(getString(R.string.toolarge));
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect3EditText = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);
            incorrect3EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect3EditText.getText().toString().equals("") &&
                            !incorrect3EditText.getText().toString().equals(" ") &&
                            !incorrect3EditText.getText().toString().equals("  ") &&
                            !incorrect3EditText.getText().toString().equals("   ")) {
                        if (incorrect3EditText.getText().toString().length() >= 1
                                && incorrect3EditText.getText().toString().length() <= 70){
                            incorrect3Valid = 1;
                        } else {
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect3EditText.getText().toString().equals("") &&
                            !incorrect3EditText.getText().toString().equals(" ") &&
                            !incorrect3EditText.getText().toString().equals("  ") &&
                            !incorrect3EditText.getText().toString().equals("   ")) {
                        if (incorrect3EditText.getText().toString().length() >= 1
                                && incorrect3EditText.getText().toString().length() <= 70){
                            incorrect3Valid = 1;
                        } else {
                            incorrect3EditText.setError(getString(R.string.toolarge));
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }
                    if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Enable the positive button only when all fields are filled
            if (!questionEditText.getText().toString().equals("") &&
                    !questionEditText.getText().toString().equals(" ") &&
                    !questionEditText.getText().toString().equals("  ") &&
                    !questionEditText.getText().toString().equals("   ")) {
                questionValid = 1;
            } else {
                questionValid = 0;
            }
            if (!correctEditText.getText().toString().equals("") &&
                    !correctEditText.getText().toString().equals(" ") &&
                    !correctEditText.getText().toString().equals("  ") &&
                    !correctEditText.getText().toString().equals("   ")) {
                correctValid = 1;
            } else {
                correctValid = 0;
            }
            if (!incorrect1EditText.getText().toString().equals("") &&
                    !incorrect1EditText.getText().toString().equals(" ") &&
                    !incorrect1EditText.getText().toString().equals("  ") &&
                    !incorrect1EditText.getText().toString().equals("   ")) {
                incorrect1Valid = 1;
            } else {
                incorrect1Valid = 0;
            }
            if (!incorrect2EditText.getText().toString().equals("") &&
                    !incorrect2EditText.getText().toString().equals(" ") &&
                    !incorrect2EditText.getText().toString().equals("  ") &&
                    !incorrect2EditText.getText().toString().equals("   ")) {
                incorrect2Valid = 1;
            } else {
                incorrect2Valid = 0;
            }
            if (!incorrect3EditText.getText().toString().equals("") &&
                    !incorrect3EditText.getText().toString().equals(" ") &&
                    !incorrect3EditText.getText().toString().equals("  ") &&
                    !incorrect3EditText.getText().toString().equals("   ")) {
                incorrect3Valid = 1;
            } else {
                incorrect3Valid = 0;
            }

            if (questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                positiveButton.setEnabled(true);
            } else {
                positiveButton.setEnabled(false);
            }

            // Unlike the creation dialog, the flags stay as computed after show, so EDIT starts
            // enabled when all five loaded values are non-blank.
            dialog.show();
        }
    }

    private void saveQuestionFromDialog(String markerTitle, MaterialDialog dialog, DialogAction action) {
        // The marker title identifies the node, and the texts come from the edit dialog's fields
        // at click time.
        saveQuestion(dialog, markerTitle, questionEditText.getText().toString(),
                correctEditText.getText().toString(), incorrect1EditText.getText().toString(),
                incorrect2EditText.getText().toString(), incorrect3EditText.getText().toString());

    }

    private void deleteQuestion(String markerTitle, MaterialDialog dialog,
                                DialogAction action) {
        confirmDeleteMarker(markerTitle, dialog);
    }

    private void saveQuestion(MaterialDialog dialog, String title, final String question, final String correct, final String incorrect1, final String incorrect2, final String incorrect3) {
        // The dialog is closed here because it was built with autoDismiss off.
        dialog.dismiss();
        // The parameters shadow the fields, so this. is needed: the fields are cleared and the
        // parameter values are written to the database.
        this.question = "";
        this.correctAnswer = "";
        this.incorrectAnswer1 = "";
        this.incorrectAnswer2 = "";
        this.incorrectAnswer3 = "";
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final String mapID = getIntent().getExtras().getString("mapID");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference ref = database.getReference().child("geoloot");
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID);
        // Finds the marker node by its title field, then rewrites editor and all five q&a values
        // there. The editor becomes the current user, so the marker's level lookup follows whoever
        // edited it last.
        ref.child("maps").child("markers").child(mapID).orderByChild("title").equalTo(title).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        String markerKey = child.getKey();
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("editor").setValue(uid);
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("q&a").child("question").setValue(question);
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("q&a").child("correct").child("correct").setValue(correct);
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("q&a").child("incorrect1").child("incorrect1").setValue(incorrect1);
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("q&a").child("incorrect2").child("incorrect2").setValue(incorrect2);
                        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).child("q&a").child("incorrect3").child("incorrect3").setValue(incorrect3);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    void deleteMarker(final String markerTitle) {
        markerNotFound = true;
        final String mapID = getIntent().getExtras().getString("mapID");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference ref = database.getReference().child("geoloot");
        database.getReference().child("geoloot").child("maps").child("markers").child(mapID).addChildEventListener(new ChildEventListener() {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                // The query does not depend on the child, so the listener removes itself at the
                // first one, and a marker added later does not run it again.
                ref.child("maps").child("markers").child(mapID).removeEventListener(this);
                // The one-time query removes every node whose title equals markerTitle. Each
                // removal then reaches onChildRemoved in loadMarkers, which takes the Marker off
                // the map.
                ref.child("maps").child("markers").child(mapID).orderByChild("title").equalTo(markerTitle).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                String markerKey = child.getKey();
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child(mapID).child(markerKey).removeValue();
                                if (markerNotFound) {
                                    markerNotFound = false;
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
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void signOut() {
        // The sign-in screen is started and this one finished before Firebase signs the user out.
        startActivity(new Intent(this, sign_in.class));
        finish();
        FirebaseAuth.getInstance().signOut();
    }

    private void openUrl(String url) {
        // Unlike openLink, this opens the URL without checking for an empty string.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // Shows each team announcement the user has not seen yet, then marks it as seen.
    private void showMessages() {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // geoloot/ha holds one announcement text per push id. Every change to the node re-runs
        // this loop over all announcements.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("ha").orderByKey(), new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        final String message = (String) child.getValue();
                        final String pushId = child.getKey();
                        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot");
                        // An entry under user_ha/<uid>/<pushId> marks an announcement as already
                        // seen; only unseen ones go on to the link lookup.
                        ref.child("user_ha").child(uid).orderByKey().equalTo(pushId).addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    }
                                } else {
                                    // An optional link under hal/<pushId> adds a More info button
                                    // that opens it. Without a link the dialog has only
                                    // Understood.
                                    ref.child("hal").orderByKey().equalTo(pushId).addListenerForSingleValueEvent(new ValueEventListener() {

                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                    final String link = (String) child.getValue();
                                                    try {
                                                        // The prefixes give:, ad: and promo: pick the title
                                                        // and icon and are stripped with replace, which
                                                        // removes every occurrence; "give:Win give: now"
                                                        // becomes "Win  now". Other messages are shown whole
                                                        // with a team signature, as are give messages.
                                                        if (message.startsWith("give:")) {
                                                            new MaterialDialog.Builder(MapsCreator.this).title(R.string.give).content(message.replace("give:", "") + "\n\n- El Equipo de Geoloot").iconRes(R.drawable.gold48).onNeutral((dialog, which) -> openGiveUrl(link, dialog, which)).neutralText(R.string.MORE_INFO).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                        } else if (message.startsWith("ad:")) {
                                                            new MaterialDialog.Builder(MapsCreator.this).title(R.string.advertisement).content(message.replace("ad:", "")).iconRes(R.drawable.ad_48).onNeutral((dialog, which) -> openAdUrl(link, dialog, which)).neutralText(R.string.MORE_INFO).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                        } else if (message.startsWith("promo:")) {
                                                            new MaterialDialog.Builder(MapsCreator.this).title(R.string.promo).content(message.replace("promo:", "")).iconRes(R.drawable.promo_48).onNeutral((dialog, which) -> openPromoUrl(link, dialog, which)).neutralText(R.string.MORE_INFO).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                        } else {
                                                            new MaterialDialog.Builder(MapsCreator.this).title(R.string.ha).content(message + "\n\n- El Equipo de Geoloot").iconRes(R.drawable.message_alert_big).limitIconToDefaultSize().onNeutral((dialog, which) -> openHaUrl(link, dialog, which)).neutralText(R.string.MORE_INFO).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                        }
                                                        // The announcement is marked as seen right after its
                                                        // dialog is shown. A failure to show skips this
                                                        // write, so it is tried again on the next run.
                                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(uid).child(pushId).setValue(Boolean.valueOf(true));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            } else {
                                                try {
                                                    if (message.startsWith("give:")) {
                                                        new MaterialDialog.Builder(MapsCreator.this).title(R.string.give).content(message.replace("give:", "") + "\n\n- El Equipo de Geoloot").iconRes(R.drawable.gold48).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                    } else if (message.startsWith("ad:")) {
                                                        new MaterialDialog.Builder(MapsCreator.this).title(R.string.advertisement).content(message.replace("ad:", "")).iconRes(R.drawable.ad_48).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                    } else if (message.startsWith("promo:")) {
                                                        new MaterialDialog.Builder(MapsCreator.this).title(R.string.promo).content(message.replace("promo:", "")).iconRes(R.drawable.promo_48).positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                    } else {
                                                        new MaterialDialog.Builder(MapsCreator.this).title(R.string.ha).content(message + "\n\n- El Equipo de Geoloot").iconRes(R.drawable.message_alert_big).limitIconToDefaultSize().positiveText(R.string.ENTENDIDO).cancelable(false).canceledOnTouchOutside(false).show();
                                                    }
                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(uid).child(pushId).setValue(Boolean.valueOf(true));
                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        private void openGiveUrl(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void openAdUrl(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void openPromoUrl(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void openHaUrl(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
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

    private void openLink(String link) {
        // An empty link is ignored, so the maintenance dialogs' empty link opens nothing.
        if (!link.equals("")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    void enableWifi() {
        WifiManager wifi;
        wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Asks the system to turn Wi-Fi on. The no-connection dialog stays up until the poll sees
        // a connected network.
        wifi.setWifiEnabled(true);
        wifi.isWifiEnabled();
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the active network; no active network counts as disconnected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    void showNoConnectionDialog() {
        // The dialog cannot be closed by the user. Its only button tries to enable Wi-Fi and
        // leaves the dialog open because autoDismiss is off.
        noConnectionDialog = new MaterialDialog.Builder(MapsCreator.this).title(R.string.noconex).content(R.string.connectyou).canceledOnTouchOutside(false).cancelable(false).iconRes(R.drawable.disconnect).limitIconToDefaultSize().positiveText(R.string.CONNECTWIFI).autoDismiss(false).onPositive((dialog, which) -> onRetryClicked(dialog, which)).show();

        if (isNetworkConnected(MapsCreator.this)) {
            try {
                noConnectionDialog.dismiss();
            } catch (Exception e) {

            }
        }

        // Both branches re-post this runnable, so once started it polls every 1000 ms until
        // onDestroy removes it, and calling this method again starts a second loop. The re-post
        // comes before show or dismiss, so an exception there is swallowed without stopping the
        // polling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isNetworkConnected(MapsCreator.this)) {
                        handler.postDelayed(this, 1000);
                        if (!noConnectionDialog.isShowing()) {
                            noConnectionDialog.show();
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                        if (noConnectionDialog.isShowing()) {
                            noConnectionDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    private void onRetryClicked(MaterialDialog dialog, DialogAction which) {
        enableWifi();
    }

    private void loadLevel(String key){

        String mapID = getIntent().getExtras().getString("mapID");

        // key is a user id, and equalTo on the key returns at most one level entry.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            // level, markerCount and nextLevelThreshold are fields, not locals. Every
                            // pass of this loop overwrites them, and the dialogs built later read
                            // them when they run.
                            for(DataSnapshot child : dataSnapshot.getChildren())
                            {

                                Map<String, Object> values = (Map<String, Object>) child.getValue();
                                final String name = String.valueOf(values.get("name"));
                                final String photo = String.valueOf(values.get("photo"));

                                // level starts from the stored value and is replaced by the band
                                // for markerCount. A count outside every band keeps the stored
                                // level.
                                level =Integer.parseInt(String.valueOf(values.get("level")));
                                markerCount =Integer.parseInt(String.valueOf(values.get("markers")));

                                Uri photoUri = Uri.parse(photo);

                                // Level and marker count needed for the next level, from the current marker count
                                nextLevelThreshold = 5;

                                // The ranges do not overlap. Each upper bound is inclusive and
                                // each lower bound is the previous upper bound, exclusive, so
                                // plain ifs pick at most one band. nextLevelThreshold is always the
                                // upper bound plus one, the first count of the next level. For
                                // example, 20 markers falls in 14 < 20 <= 24, giving level 3 and
                                // nextLevelThreshold 25. A new or moved band must keep both bounds
                                // joined to its neighbours.
                                if(0 <= markerCount && markerCount <=2){
                                    level = 1;
                                    nextLevelThreshold = 3;
                                }

                                 if(2 < markerCount && markerCount <=14){
                                    level = 2;
                                    nextLevelThreshold = 15;
                                }

                                if(14 < markerCount && markerCount <=24){
                                    level = 3;
                                    nextLevelThreshold = 25;
                                }

                                if(24 < markerCount && markerCount <=34){
                                    level = 4;
                                    nextLevelThreshold = 35;
                                }

                                if(34 < markerCount && markerCount <=49){
                                    level = 5;
                                    nextLevelThreshold = 50;
                                }

                                if(49 < markerCount && markerCount <=69){
                                    level = 6;
                                    nextLevelThreshold = 70;
                                }

                                if(69 < markerCount && markerCount <=94){
                                    level = 7;
                                    nextLevelThreshold = 95;
                                }

                                if(94 < markerCount && markerCount <=129){
                                    level = 8;
                                    nextLevelThreshold = 130;
                                }

                                if(129 < markerCount && markerCount <=169){
                                    level = 9;
                                    nextLevelThreshold = 170;
                                }

                                if(169 < markerCount && markerCount <=209){
                                    level = 10;
                                    nextLevelThreshold = 210;
                                }

                                if(209 < markerCount && markerCount <=254){
                                    level = 11;
                                    nextLevelThreshold = 255;
                                }

                                if(254 < markerCount && markerCount <=304){
                                    level = 12;
                                    nextLevelThreshold = 305;
                                }

                                if(304 < markerCount && markerCount <=359){
                                    level = 13;
                                    nextLevelThreshold = 360;
                                }

                                if(359 < markerCount && markerCount <=414){
                                    level = 14;
                                    nextLevelThreshold = 415;
                                }

                                if(414 < markerCount && markerCount <=479){
                                    level = 15;
                                    nextLevelThreshold = 480;
                                }

                                if(479 < markerCount && markerCount <=544){
                                    level = 16;
                                    nextLevelThreshold = 545;
                                }

                                if(544 < markerCount && markerCount <=609){
                                    level = 17;
                                    nextLevelThreshold = 610;
                                }

                                if(609 < markerCount && markerCount <=679){
                                    level = 18;
                                    nextLevelThreshold = 680;
                                }

                                if(679 < markerCount && markerCount <=754){
                                    level = 19;
                                    nextLevelThreshold = 755;
                                }

                                if(754 < markerCount && markerCount <=829){
                                    level = 20;
                                    nextLevelThreshold = 830;
                                }

                                if(829 < markerCount && markerCount <=909){
                                    level = 21;
                                    nextLevelThreshold = 910;
                                }

                                if(909 < markerCount && markerCount <=989){
                                    level = 22;
                                    nextLevelThreshold = 990;
                                }

                                if(989 < markerCount && markerCount <=1074){
                                    level = 23;
                                    nextLevelThreshold = 1075;
                                }

                                if(1074 < markerCount && markerCount <=1159){
                                    level = 24;
                                    nextLevelThreshold = 1160;
                                }

                                if(1159 < markerCount && markerCount <=1244){
                                    level = 25;
                                    nextLevelThreshold = 1245;
                                }

                                if(1244 < markerCount && markerCount <=1329){
                                    level = 26;
                                    nextLevelThreshold = 1330;
                                }

                                if(1329 < markerCount && markerCount <=1419){
                                    level = 27;
                                    nextLevelThreshold = 1420;
                                }

                                if(1419 < markerCount && markerCount <=1509){
                                    level = 28;
                                    nextLevelThreshold = 1510;
                                }

                                if(1509 < markerCount && markerCount <=1604){
                                    level = 29;
                                    nextLevelThreshold = 1605;
                                }

                                // This last band uses a strict upper bound, so 1699 and above
                                // match no band. With 1700 markers the dialog shows the stored
                                // level and a progress bar with a maximum of 5, the default set
                                // above.
                                if(1604 < markerCount && markerCount < 1699){
                                    level = 30;
                                    nextLevelThreshold = 1700;
                                }

                                // The level dialog is built only after the avatar load succeeds or
                                // fails, so nothing shows until then.
                                Target avatarTarget = new Target(){
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        avatarView.setImageBitmap(bitmap);

                                        Bitmap neededBitmap = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
                                        Bitmap overlay = Bitmap.createBitmap(156,156, Bitmap.Config.ARGB_8888);

                                        Canvas canvas = new Canvas(overlay);
                                        Path path = new Path();

                                        float center = (156 - 1) / 2f;

                                        path.addCircle(center, center, (Math.min(156, 156) / 2f), Path.Direction.CCW);
                                        canvas.clipPath(path);

                                        canvas.drawBitmap(neededBitmap, new Rect(0,0,neededBitmap.getWidth(), neededBitmap.getHeight()), new Rect(0,0,156,156), null);

                                        Drawable circleDrawable = new BitmapDrawable(getResources(), overlay);

                                        // Admins get Message, Warning and Tools buttons aimed at
                                        // this user key; everyone else gets only Understood.
                                        if(role.equals("admin")){
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .icon(circleDrawable)
                                                    .limitIconToDefaultSize()
                                                    .title(name)
                                                    .content(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .contentGravity(GravityEnum.CENTER)
                                                    .neutralText(R.string.TOOLS)

                                                    .onNeutral((dialog, which) -> showAdminTools(key))
                                                    .positiveText(R.string.MESSAGE)
                                                    .onPositive((dialog, which) -> showMessageDialog(key))
                                                    .negativeText(R.string.WARNING)
                                                    .onNegative((dialog, which) -> showWarningDialog(key))
                                                    .progress(false, nextLevelThreshold, true)
                                                    .showListener(new DialogInterface.OnShowListener(){
                                                           // markerCount is handed to the dialog once it is
                                                           // showing, alongside the nextLevelThreshold given to the
                                                           // builder. With 20 markers that pairs 20 with 25.
                                                           @Override
                                                           public void onShow(DialogInterface dialog) {
                                                               ((MaterialDialog)dialog).setProgress(markerCount);
                                                           }
                                                       }

                                                    )
                                                    .show();

                                        } else {

                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .icon(circleDrawable)
                                                    .limitIconToDefaultSize()
                                                    .title(name)
                                                    .content(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .contentGravity(GravityEnum.CENTER)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .progress(false, nextLevelThreshold, true)
                                                    .showListener(new DialogInterface.OnShowListener(){
                                                               @Override
                                                               public void onShow(DialogInterface dialog) {
                                                                   ((MaterialDialog)dialog).setProgress(markerCount);
                                                               }
                                                           }

                                                    )
                                                    .show();

                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                        if(role.equals("admin")){
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .iconRes(R.drawable.ic_account_circle)
                                                    .limitIconToDefaultSize()
                                                    .title(name)
                                                    .content(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .contentGravity(GravityEnum.CENTER)
                                                    .neutralText(R.string.TOOLS)

                                                    .onNeutral((dialog, which) -> showAdminTools(key))
                                                    .positiveText(R.string.MESSAGE)
                                                    .onPositive((dialog, which) -> showMessageDialog(key))
                                                    .negativeText(R.string.WARNING)
                                                    .onNegative((dialog, which) -> showWarningDialog(key))
                                                    .progress(false, nextLevelThreshold, true)
                                                    .showListener(new DialogInterface.OnShowListener(){
                                                               @Override
                                                               public void onShow(DialogInterface dialog) {
                                                                   ((MaterialDialog)dialog).setProgress(markerCount);
                                                               }
                                                           }

                                                    )
                                                    .show();

                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .iconRes(R.drawable.ic_account_circle)
                                                    .limitIconToDefaultSize()
                                                    .title(name)
                                                    .content(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .contentGravity(GravityEnum.CENTER)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .progress(false, nextLevelThreshold, true)
                                                    .showListener(new DialogInterface.OnShowListener() {
                                                           @Override
                                                           public void onShow(DialogInterface dialog) {
                                                               ((MaterialDialog)dialog).setProgress(markerCount);
                                                           }
                                                       }

                                                    )
                                                    .show();
                                        }
                                    }
                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                avatarTargets.add(avatarTarget);
                                Picasso.with(MapsCreator.this).load(photoUri).into(avatarTarget);

                            }
                        }
                    }
                    @Override public void onCancelled(DatabaseError dbError) {}

                });
        return;

    }

    void showReferralDialog() {
        // The dialog is non-cancelable; Understood stores addquestion1, so it is not shown again.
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
        saveAddQuestionPref();
    }

    private void saveAddQuestionPref() {
        SharedPreferences sharedPref = getSharedPreferences("GTST_PREFS",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("addquestion1",true);
        editor.commit();
    }

    private void checkUserAlerts(){
        final String userUID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Each alert under useralerts/<uid> is shown once, and sended_useralerts/<uid>/<key>
        // records that it was. The listener stays live, so an alert pushed through sendUserAlert
        // shows while this screen is open.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(userUID).orderByKey(), new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            for(DataSnapshot child : dataSnapshot.getChildren())
                            {
                                final String alertMessage = (String) child.getValue();

                                final String key = child.getKey();

                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(userUID).orderByKey()
                                        .equalTo(key)
                                        .addListenerForSingleValueEvent(new ValueEventListener(){
                                            @Override
                                            public void onDataChange(DataSnapshot sentSnapshot) {
                                                if(sentSnapshot.exists()){
                                                    for(DataSnapshot sent : sentSnapshot.getChildren())
                                                    {

                                                    }
                                                }

                                                else {
                                                    try {
                                                        // Same prefixes as the announcements, stripped from
                                                        // the text. Unprefixed alerts get the
                                                        // messagefromgeoloot title.
                                                        if(alertMessage.startsWith("give:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .title(R.string.give)
                                                                    .content(alertMessage.replace("give:",""))
                                                                    .iconRes(R.drawable.gold48)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }

                                                        else if(alertMessage.startsWith("ad:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .title(R.string.advertisement)
                                                                    .content(alertMessage.replace("ad:",""))
                                                                    .iconRes(R.drawable.ad_48)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }

                                                        else if(alertMessage.startsWith("promo:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .title(R.string.promo)
                                                                    .content(alertMessage.replace("promo:",""))
                                                                    .iconRes(R.drawable.promo_48)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }

                                                        else {
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .title(R.string.messagefromgeoloot)
                                                                    .content(alertMessage)
                                                                    .iconRes(R.drawable.user_alert)
                                                                    .limitIconToDefaultSize()
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();

                                                        }

                                                        // Marked as sent after the dialog, inside the same
                                                        // try, so a failure to show leaves the alert unsent
                                                        // for the next run.
                                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(userUID).child(key)
                                                                .setValue(Boolean.valueOf(true));

                                                    } catch (Exception ex) {

                                                    }

                                                }
                                            }
                                            @Override public void onCancelled(DatabaseError dbError) {}
                                        });

                            }
                        }
                    }
                    @Override public void onCancelled(DatabaseError dbError) {}

                });
        return;

    }

    void ensureUserRecord() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String uid =user.getUid();
        // Live read of the user's own record; every change refreshes role and adminFlag.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").orderByKey()
                .equalTo(uid), new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            for(DataSnapshot child : dataSnapshot.getChildren())
                            {
                                Map<String, Object> values = (Map<String, Object>) child.getValue();
                                // rank becomes role and club becomes adminFlag; a missing rank
                                // gives the text "null", which matches no role check.
                                role = String.valueOf(values.get("rank"));
                                adminFlag = String.valueOf(values.get("club"));

                                if(role.equals("admin")){

                                } else {

                                }
                            }
                        }
                        // userRef does not exist, create it
                        else {

                            // A missing record is created with rank user and club false. These
                            // writes change the node, so this listener runs again and reads them
                            // back.
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("name").setValue(user.getDisplayName());
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("email_query").setValue(user.getEmail());
                            // email is stored lower-cased and email_query exactly as given;
                            // getEmail must return a value here for toLowerCase.
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("email").setValue(user.getEmail().toLowerCase());
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("rank").setValue("user");
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("club").setValue("false");
                            // Writing null removes any profession child.
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(uid).child("profession").setValue((Object) null);
                        }
                    }
                    @Override public void onCancelled(DatabaseError dbError) {}
                });

    }

    private void checkUserWarnings() {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(uid).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        final String message = (String) child.getValue();
                        final String key = child.getKey();
                        // warningCount is the total number of warnings stored for the user, shown
                        // or not, and is the same for every child in this pass. For example, with
                        // three stored warnings every unsent one bans the user with its text
                        // instead of showing.
                        final long warningCount = snapshot.getChildrenCount();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_userwarnings").child(uid).orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot sentSnapshot) {
                                if (sentSnapshot.exists()) {
                                    for (DataSnapshot sent : sentSnapshot.getChildren()) { }
                                } else {
                                    try {
                                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                                        // Three or more warnings ban the user instead of showing another one
                                        if (warningCount >= 3L) {
                                            // The ban write is picked up by onCreate's live ban
                                            // listener. In this branch the warning is not marked
                                            // as sent.
                                            database.getReference().child("geoloot").child("banlist").child(uid).setValue(message);
                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .title(R.string.warningalert)
                                                    .content(message)
                                                    .iconRes(R.drawable.account_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                            database.getReference().child("geoloot").child("sended_userwarnings").child(uid).child(key)
                                                    .setValue(Boolean.TRUE);
                                        }
                                    } catch (Exception e) { }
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

    private void showTutorial() {
        try {
            // Any exception while building either showcase is swallowed. The tutorial then does
            // not appear and its flag stays unset, so it is tried again next time.
            ViewTarget addPointTarget = new ViewTarget(R.id.addpoint_0009, this);
            new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(addPointTarget)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setContentText(R.string.tutorial_addquestions)
                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            // The second step is built only from the first step's callback, so the
                            // two show in order, and markTutorialShown runs after both.
                            ViewTarget fabTarget = new ViewTarget(R.id.fabtoolbar_fab, MapsCreator.this);
                            new ShowcaseView.Builder(MapsCreator.this)
                                    .withMaterialShowcase()
                                    .setTarget(fabTarget)
                                    .setStyle(R.style.CustomShowcaseTheme2)
                                    .setContentText(R.string.tutorial_more2)
                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                        @Override
                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                            markTutorialShown();
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) { }
    }

    private void showBanDialog(String userid) {
        try {
            // The typed text becomes the ban reason; the false argument disallows empty input.
            new MaterialDialog.Builder(this)
                    .title(R.string.banuser)
                    .content(R.string.banuserdesc)
                    .inputType(81)
                    .positiveText(R.string.SEND)
                    .input(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onBanInput(userid, dialog, input))
                    .show();
        } catch (Exception e) { }
    }

    private void onBanInput(String userid, MaterialDialog dialog, CharSequence input) {
        banUser(userid, input.toString());
    }

    private void showMessageDialog(String userid) {
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.sendmessage)
                    .content(R.string.usermessagedesc)
                    .inputType(81)
                    .positiveText(R.string.SEND)
                    .input(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onMessageInput(userid, dialog, input))
                    .show();
        } catch (Exception e) { }
    }

    private void onMessageInput(String userid, MaterialDialog dialog, CharSequence input) {
        sendUserAlert(userid, input.toString());
    }

    private void showWarningDialog(String userid) {
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.sendwarning)
                    .content(R.string.userwarningdesc)
                    .inputType(81)
                    .positiveText(R.string.SEND)
                    .input(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onWarningInput(userid, dialog, input))
                    .show();
        } catch (Exception e) { }
    }

    private void onWarningInput(String userid, MaterialDialog dialog, CharSequence input) {
        sendUserWarning(userid, input.toString());
    }

    void banUser(String userid, String reason) {
        // Writes the reason to geoloot/banlist/<userid>, which that user's ban listener turns into
        // the ban dialog.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").child(userid).setValue(reason);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.userbanned), Snackbar.LENGTH_LONG).show();
    }

    void sendUserAlert(String userid, String message) {
        // push gives each alert a new key, so alerts accumulate; checkUserAlerts on that user's
        // device shows each one once.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(userid).push().setValue(message);
    }

    void sendUserWarning(String userid, String message) {
        // Each push adds one warning. From the third stored warning on, checkUserWarnings bans the
        // user instead of showing the warning.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(userid).push().setValue(message);
    }

    private void checkUserSnackbars() {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // This user's snackbars live under usersnackbars/<uid>. Each entry has a message and an
        // optional button text and action.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(uid).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        Map map = (Map) child.getValue();
                        final String key = child.getKey();
                        String button = "null";
                        if (map.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(map.get("message"));
                            if (map.containsKey("button")) {
                                button = String.valueOf(map.get("button"));
                            }
                            final String buttonText = button;
                            String action;
                            if (map.containsKey("action")) {
                                action = String.valueOf(map.get("action"));
                            } else {
                                action = "null";
                            }
                            // Entries whose action is openWheel are skipped and left in place.
                            if (!action.equals("openWheel")) {
                                final String snackbarAction = action;
                                // An entry already recorded under sended_usersnackbars is not
                                // shown again.
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_usersnackbars").child(uid).orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.exists()) {
                                            for (DataSnapshot sent : sentSnapshot.getChildren()) { }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.make(MapsCreator.this.getWindow()
                                                        .getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                // setDuration(13000) replaces LENGTH_INDEFINITE, so
                                                // the snackbar hides after 13 seconds unless
                                                // dismissed earlier.
                                                snackbar.setDuration(13000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(MapsCreator.this.getResources()
                                                            .getColor(R.color.pink_dark))
                                                            .setAction(buttonText, new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Actions of the form "link:<url>" open the given link
                                                                    if (snackbarAction.startsWith("link:")) {
                                                                        // substring(5) drops the five characters of "link:",
                                                                        // so "link:abc" opens "abc".
                                                                        openLink(snackbarAction.substring(5));
                                                                    }
                                                                }
                                                            });
                                                }
                                                snackbar.show();
                                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                // This user's snackbar entries are deleted after
                                                // showing, while global ones are marked in
                                                // sended_globalsnackbars instead.
                                                if (!snackbarAction.equals("openWheel")) {
                                                    database.getReference().child("geoloot").child("usersnackbars").child(uid).child(key).removeValue();
                                                }
                                            } catch (Exception e) { }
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

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void checkGlobalSnackbars() {
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Global snackbars are shared by all users, so they are not deleted;
        // sended_globalsnackbars/<uid>/<key> records that this user has seen one.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("globalsnackbars").orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        Map map = (Map) child.getValue();
                        final String key = child.getKey();
                        String button = "null";
                        if (map.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(map.get("message"));
                            if (map.containsKey("button")) {
                                button = String.valueOf(map.get("button"));
                            }
                            final String buttonText = button;
                            String action;
                            if (map.containsKey("action")) {
                                action = String.valueOf(map.get("action"));
                            } else {
                                action = "null";
                            }
                            if (!action.equals("openWheel")) {
                                final String snackbarAction = action;
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_globalsnackbars").child(uid).orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.exists()) {
                                            for (DataSnapshot sent : sentSnapshot.getChildren()) { }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.make(MapsCreator.this.getWindow()
                                                        .getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                // Global snackbars stay 15 seconds, against 13 for
                                                // the user's own.
                                                snackbar.setDuration(15000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(MapsCreator.this.getResources()
                                                            .getColor(R.color.pink_dark))
                                                            .setAction(buttonText, new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Actions of the form "link:<url>" open the given link
                                                                    if (snackbarAction.startsWith("link:")) {
                                                                        openLink(snackbarAction.substring(5));
                                                                    }
                                                                }
                                                            });
                                                }
                                                snackbar.show();
                                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                if (!snackbarAction.equals("openWheel")) {
                                                    database.getReference().child("geoloot").child("sended_globalsnackbars").child(uid).child(key)
                                                            .setValue(Boolean.TRUE);
                                                }
                                            } catch (Exception e) { }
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

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the toolbar first, then any open info windows, and only then leaves the
        // screen; each press does just one of these.
        if (fabToolbar.isToolbar()) {
            fabToolbar.hide();
        } else {
            // Back first closes any open info window before leaving the screen
            boolean closedInfoWindow = false;
            for (Marker marker : markers) {
                if (marker.isInfoWindowShown()) {
                    closedInfoWindow = true;
                    marker.hideInfoWindow();
                }
            }
            if (!closedInfoWindow) {
                super.onBackPressed();
            }
        }
    }

    final void addInventoryItem(MaterialDialog dialog, final String userid, String text, int itemID, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("geoloot");
        // parseInt throws NumberFormatException for non-numeric text before anything is written.
        // The value stored is still the text itself, not the parsed number.
        Integer.parseInt(text);
        try {
            dialog.dismiss();
        }catch (Exception e){}
        // itemID is the row index of the list built in openInventory, in the order wildcard,
        // darkness, blood, ice, light, fire, shadow, magic, wild, water, electricity. These cases
        // must keep that order. For example, the fourth row (index 3) writes ice.
        switch(itemID) {
            case 0:
                db.child("inventory").child(userid).child("wildcard").setValue(text);
                break;
            case 1:
                db.child("inventory").child(userid).child("darkness").setValue(text);
                break;
            case 2:
                db.child("inventory").child(userid).child("blood").setValue(text);
                break;
            case 3:
                db.child("inventory").child(userid).child("ice").setValue(text);
                break;
            case 4:
                db.child("inventory").child(userid).child("light").setValue(text);
                break;
            case 5:
                db.child("inventory").child(userid).child("fire").setValue(text);
                break;
            case 6:
                db.child("inventory").child(userid).child("shadow").setValue(text);
                break;
            case 7:
                db.child("inventory").child(userid).child("magic").setValue(text);
                break;
            case 8:
                db.child("inventory").child(userid).child("wild").setValue(text);
                break;
            case 9:
                db.child("inventory").child(userid).child("water").setValue(text);
                break;
            case 10:
                db.child("inventory").child(userid).child("electricity").setValue(text);
                break;
        }

        // Reopens the inventory with a fresh read, so the updated count shows.
        openInventory(userid);
    }

    private void showAdminTools(final String userid) {

        // Index 0 is Ban and index 1 is edit inventory, matching the order in which the two items
        // are added below.
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                switch (index) {
                    case 0:
                        showBanDialog(userid);
                        break;
                    case 1:
                        openInventory(userid);
                        break;
                }
            }
        });

        adapter.add(
                new MaterialSimpleListItem.Builder(this)
                        .content(getString(R.string.Ban))
                        .icon(R.drawable.account_alert)
                        .backgroundColor(Color.WHITE)
                        .build());
        adapter.add(
                new MaterialSimpleListItem.Builder(this)
                        .content(getString(R.string.edituserinventory))
                        .icon(R.drawable.cart_plus_48)
                        .backgroundColor(Color.WHITE)
                        .build());
        new MaterialDialog.Builder(this)
                .title(R.string.admin_tools)
                .adapter(adapter, null)
                .show();
    }

    private static void ignoreDialog(MaterialDialog dialog, DialogAction action) { }

    private void openInventory(final String userid) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("geoloot");
        // equalTo on the key returns only the user's inventory node, or nothing when the user has
        // none, in which case no dialog opens.
        Query inventoryQuery = db.child("inventory").orderByKey().equalTo(userid);

        ValueEventListener inventoryListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        Map hashMap = (Map) child.getValue();
                        // String.valueOf turns a missing item into "null", which appears as (null)
                        // in its row.
                        final String blood = String.valueOf(hashMap.get("blood"));
                        final String darkness = String.valueOf(hashMap.get("darkness"));
                        final String electricity = String.valueOf(hashMap.get("electricity"));
                        final String fire = String.valueOf(hashMap.get("fire"));
                        final String ice = String.valueOf(hashMap.get("ice"));
                        final String light = String.valueOf(hashMap.get("light"));
                        final String magic = String.valueOf(hashMap.get("magic"));
                        final String shadow = String.valueOf(hashMap.get("shadow"));
                        final String water = String.valueOf(hashMap.get("water"));
                        final String wild = String.valueOf(hashMap.get("wild"));
                        final String wildcard = String.valueOf(hashMap.get("wildcard"));
                        MaterialSimpleListAdapter.Callback callback = new MaterialSimpleListAdapter.Callback() {
                            @Override
                            public void onMaterialListItemSelected(MaterialDialog materialDialogs, int index, MaterialSimpleListItem item) {
                                try {
                                    // The quantity dialog passes the outer list dialog along, and
                                    // addInventoryItem dismisses it before writing.
                                    new MaterialDialog.Builder(MapsCreator.this).title(R.string.edituserinventory).content(R.string.enterquantity).inputType(2).positiveText(R.string.UPDATE).input(R.string.enterquantity, R.string.emptystring, false, (dialog, charSequence) -> updateInventoryItem(materialDialogs, userid, index, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard, dialog, charSequence)).show();
                                } catch (Exception e) {
                                }
                            }
                        };
                        MaterialSimpleListAdapter dialogListAdapter = new MaterialSimpleListAdapter(callback);
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.wildcards) + " (" + wildcard + ")").icon(R.drawable.cart_plus).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.darkness) + " (" + darkness + ")").icon(R.drawable.skull).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.blood) + " (" + blood + ")").icon(R.drawable.blood).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.ice) + " (" + ice + ")").icon(R.drawable.ice).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.light) + " (" + light + ")").icon(R.drawable.light).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.fire) + " (" + fire + ")").icon(R.drawable.fire).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.shadow) + " (" + shadow + ")").icon(R.drawable.ghost).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.magic) + " (" + magic + ")").icon(R.drawable.magic).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.wild) + " (" + wild + ")").icon(R.drawable.wild).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.water) + " (" + water + ")").icon(R.drawable.water).backgroundColor(Color.WHITE).build());
                        dialogListAdapter.add(new MaterialSimpleListItem.Builder(MapsCreator.this).content(getString(R.string.electricity) + " (" + electricity + ")").icon(R.drawable.electricity).backgroundColor(Color.WHITE).build());
                        // The action set by onPositive only dismisses the dialog; inventory changes happen
                        // only through the row callback.
                        new MaterialDialog.Builder(MapsCreator.this).title(R.string.edituserinventory).adapter(dialogListAdapter, null).autoDismiss(false).positiveText(R.string.ACCEPT).onPositive(MapsCreator::dismissDialog).show().show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        
        // One-time read; the list dialog reflects the inventory at this moment.
        inventoryQuery.addListenerForSingleValueEvent(inventoryListener);
    }

    /**
     * itemID is the tapped row's position. The counts are the values read when the list was built, not
     * re-read at update time.
     */
    void updateInventoryItem(MaterialDialog materialDialogs, String inventoryKey, int itemID, String blood, String darkness, String electricity, String fire, String ice, String light, String magic, String shadow, String water, String wild, String wildcard, MaterialDialog dialog, CharSequence charSequence) {
        addInventoryItem(materialDialogs, inventoryKey, charSequence.toString(), itemID, blood, darkness, electricity, fire, ice, light, magic, shadow, water, wild, wildcard);
    }

    private void startMarkerPolling() {
        // Posts on the activity's handler, whose callbacks onDestroy removes.
        handler.postDelayed(new Runnable() {

            public void run() {
                // Re-shows the first open info window so its contents stay current
                try {
                    for (Marker marker : markers) {
                        if (marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                            break;
                        }
                    }
                } catch (Exception e) {  }
                // The repost sits outside the try, so an exception while scanning markers does not
                // end the polling. It repeats every 500 ms until onDestroy removes it.
                handler.postDelayed(this, 500);
            }

        }, 500);
    }

    private void showLeaderboard(String leaderboardId) {
        try {
            if (isPlayGamesSignedIn()) {
                // Opens the Play Games leaderboard screen with request code 9004; any failure
                // falls back to startSignIn.
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, 9004);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                startSignIn();
                            }
                        });
            } else {
                startSignIn();
            }
        } catch (Exception e) {
            startSignIn();
        }
    }

    private static void ignoreButton(MaterialDialog dialog, DialogAction action) { }

    private void emptyAction() { }

    private void emptyCallback() { }

    @Override
    public void onMarkerDrag(Marker marker) { }

    @Override
    protected void onStart() {
        // Records the start-time mark for performance tracing, as onCreate and onResume do for
        // their own phases.
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapsCreator");
        super.onStart();
    }
}
