package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Screen for editing the markers of one map. The launching intent must carry a "mapID" extra,
 * because onCreate, openPlayer, onFourthActionClick and loadMarkers all read it through
 * getExtras(), and getExtras() returns null on an intent with no extras.
 */
public class MapsCreator extends android.support.v7.app.e implements com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    /**
     * Tag para fines de log.
     */
    private static final String logTag = "MapsCreator";
    final int requestCode = 11;
    /**
     * Mapa de Google Maps.
     */
    private com.google.android.gms.maps.c_2 googleMap;
    /*Boton fab toolbar*/
    private FABToolbarLayout fabToolbar;
    private View fabView;
    public int markerCount2 = 0;
    /**
     * Google Api Client.
     */
    private com.google.android.gms.common.api.f apiClient;
    public int correctValid = 0;
    /**
     * Objeto de la clase LocationRequest
     * contendrá parámetros de realización de las peticiones de ubicación.
     */
    private LocationRequest locationRequest;
    /*vista dialogo*/
    private View positiveButton;
    private EditText questionEditText, correctEditText, incorrect1EditText, incorrect2EditText, incorrect3EditText, nameInput;
    private Spinner categorySpinner;
    /*Elementos fab-button*/
    private com.github.clans.fab.FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton soccerButton, flowerButton, umbrellaButton, anchorButton, duckButton, pineTreeButton, cityButton;
    public int count = 0;
    private com.google.android.gms.location.i locationApi;
    public int incorrect2Valid = 0;
    public int incorrect3Valid = 0;
    /*Variables auxiliares creación preguntas*/
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer1 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    public int zoomLevel = 0;
    /**
     * isLoading also acts as a once-only guard in the ban check in onCreate. It is set there
     * before the first ban dialog and never cleared in this class, so each instance shows at most
     * one ban dialog.
     */
    boolean connected, isLoading = false, isSaving = false;
    public boolean isPublic = false;
    com.afollestad.materialdialogs.f activeDialog;
    public String mapName = "Mapa sin nombre";
    public String defaultVisibility = "Público";
    public String defaultDescription = "";
    public String iconName = "fire_circleback";
    public String anonymousName = "Anónimo";
    int editCount = 0, flowerSelected = 0, blue = 0, alpha = 0, commentCount = 0, pinStyle = 0, citySelected = 0;
    int anyIconSelected = 0;
    private String mapKey = "null";
    public boolean cameraCentered = false, createdCountPending = false, mapSaved = false;
    private FirebaseAnalytics analytics;
    boolean isReady = false, eventsLoaded = false, isCameraMoving = false;
    /**
     * Última localización aproximada del usuario.
     */
    private Location lastLocation;
    String timestamp, latitudeText, longitudeText;
    private String circleBackground = "fire_circleback";
    CircleImageView avatarView;
    String lastMessage = "";
    boolean firstLaunch = true;
    /**
     * Every marker drawn by loadMarkers is kept here. The change and removal handlers find a
     * marker again by comparing its MarkerData title with the database key.
     */
    HashSet<com.google.android.gms.maps.model.d> markers = new HashSet<>();
    boolean mapLoaded = false;
    private int loadAttempts = 0;
    private ActivityReceiver activityReceiver = new ActivityReceiver();
    String levelKey = "";
    GoogleSignInAccount signInAccount = null;
    String role = "user", adminFlag = "false";
    final Handler handler = new Handler();
    int markerCount, markerCount3, pendingCount;

    /**
     * Markers that carry no MarkerData are ignored. For the others, the editor id stored with
     * setState in loadMarkers is what gets passed to loadLevel.
     */
    @Override
    public void b(com.google.android.gms.maps.model.d marker) {
        if (marker.i() != null) {
            loadLevel(((MarkerData) marker.i()).getState());
        }
    }

    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    @Override
    public void g() {
        // The flag is raised before the snackbars and polling start, so anything they trigger
        // already sees the map as loaded.
        mapLoaded = true;
        showUserSnackbars();
        showGlobalSnackbars();
        startMarkerPolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Revisión de desempeño
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsCreator");
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /*Setear Content View en actividad*/
        setContentView(R.layout.activity_maps_testing3);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().a(R.id.map_creator_fragment);
        mapFragment.a(this);
        showNoConnectionDialog();
        analytics = FirebaseAnalytics.getInstance(this);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar_menu);
        fabToolbar = (FABToolbarLayout) findViewById(R.id.fabtoolbar);

        fabView = findViewById(R.id.fabtoolbar_fab);
        /*Comprobar mantenimiento y versión mínima requerida*/
        g_2.a().b()
                .a("geoloot")
                .a("info")
                .e("version_code")
                .a(new p() {
                    @Override
                    public void onDataChange(final com.google.firebase.a.b_2 dataSnapshot) {
                        // Each child read here must hold version_name, version_code, update_link,
                        // maintenance and update_info. The version_code value must parse as an
                        // int.
                        if (dataSnapshot.a()) {
                            for (final com.google.firebase.a.b_2 adSnapshot : dataSnapshot.f()) {
                                final Map<String, Object> vars = (Map<String, Object>) adSnapshot.b();
                                String versionName = vars.get("version_name").toString();
                                int versionCode = Integer.valueOf(vars.get("version_code").toString());
                                final String versionLink = vars.get("update_link").toString();
                                String maintenance = vars.get("maintenance").toString();
                                // The maintenance value "false" means no notice. "true" shows the
                                // plain notice, and any other text is appended to the notice as
                                // extra information. A role equal to "admin" skips the notice
                                // entirely.
                                if (!maintenance.equals("false") && !role.equals("admin")) try {
                                    if (maintenance.equals("true")) {
                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                                .a(R.string.maintenance)
                                                .b(getString(R.string.maintenancecontent))
                                                .a((dialog, which) -> onMaintenanceOpen(dialog, which)).c(false).b(false).d(false)
                                                .d(R.drawable.worker).f().i();
                                    } else {
                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                                .a(R.string.maintenance)
                                                .b(getString(R.string.maintenancecontent) + "\n\n" + getString(R.string.more_info) + ": " + maintenance)
                                                .a((dialog, which) -> onMaintenanceClose(dialog, which)).c(false).b(false).d(false)
                                                .d(R.drawable.worker).f().i();                                  }
                                } catch (Exception e) {
                                }
                                // The literal text "null" in update_info means there is no extra
                                // information. Any other value is appended after the standard
                                // update message.
                                String versionInfo = vars.get("update_info").toString();

                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    String version = pInfo.versionName;
                                    int verCode = pInfo.versionCode;
                                    // The update dialog appears only when the installed
                                    // versionCode is strictly lower than the remote one. For
                                    // example, installed 12 against remote 15 shows it, while 15
                                    // against 15 does not.
                                    if (verCode < versionCode) {
                                        if (versionInfo.equals("null")) {
                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                                    .a(R.string.newversion).e(R.string.mustupdate).i(R.string.UPDATE).m(R.string.EXIT)
                                                    .b((dialog, which) -> onUpdateExit(dialog, which))
                                                    .a((dialog, which) -> onUpdateOpenLink(versionLink, dialog, which))
                                                    .c(false).b(false).d(false).d(R.mipmap.ic_launcher).i();
                                        } else {
                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                                    .a(R.string.newversion)
                                                    .b(getString(R.string.mustupdate) + "\n\n" + getString(R.string.more_info) + ": " + versionInfo)
                                                    .i(R.string.UPDATE).m(R.string.EXIT).b((dialog, which) -> onMustUpdateExit(dialog, which))
                                                    .a((dialog, which) -> onMustUpdateOpenLink(versionLink, dialog, which))
                                                    .c(false).b(false).d(false).d(R.mipmap.ic_launcher).i();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    private void onMaintenanceOpen(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openLink("");
                    }

                    private void onMaintenanceClose(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openLink("");
                    }

                    // Choosing exit on the update dialog closes this activity instead of
                    // continuing with an outdated build.
                    private void onUpdateExit(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        finish();
                    }

                    private void onUpdateOpenLink(String versionLink, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openLink(versionLink);
                    }

                    private void onMustUpdateExit(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        finish();
                    }

                    private void onMustUpdateOpenLink(String versionLink, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openLink(versionLink);
                    }

                    @Override
                    public void onCancelled(com.google.firebase.a.c_2 error) {
                    }
                });

        showMessages();
        checkUserAlerts();
        showWarnings();
        ensureUserRecord();

        final View uno = findViewById(R.id.uno);
        final View dos = findViewById(R.id.dos);
        final View cuatro = findViewById(R.id.cuatro);
        final View cinco = findViewById(R.id.cinco);
        final View tres = findViewById(R.id.tres);
        /*Boton fab que muestra fab toolbar*/
        fabView.setOnClickListener((view) -> onFabClick(view));
        /*listener de un clic dentro del fab toolbar*/
        uno.setOnClickListener((view) -> onFirstActionClick(view));
        dos.setOnClickListener((view) -> onSecondActionClick(view));
        tres.setOnClickListener((view) -> openPlayer(view));
        cuatro.setOnClickListener((view) -> onFourthActionClick(view));
        cinco.setOnClickListener((view) -> onFifthActionClick(view));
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
        String id = FirebaseAuth.getInstance().a().a();
        // Each child found under banlist for this user id holds a ban reason as a string. Finding
        // any child at all is what triggers the ban dialog.
        g_2.a().b()
                .a("geoloot")
                .a("banlist")
                .e()
                .d(id)
                .a(new p() {
                    @Override
                    public void onDataChange(final com.google.firebase.a.b_2 dataSnapshot) {
                        if (dataSnapshot.a()) {
                            for (final com.google.firebase.a.b_2 adSnapshot : dataSnapshot.f()) {
                                final String banFor = (String) adSnapshot.b();

                                if (!isLoading) {
                                    isLoading = true;
                                    // A blank reason shows the generic banned message. Otherwise
                                    // the reason text follows the localized prefix.
                                    boolean noReason = banFor.equals("");
                                    try {
                                        if (noReason) {
                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                                    .a(R.string.disabled).e(R.string.bannedaccount).c(false).b(false)
                                                    .d(R.drawable.account_alert).f().i(R.string.ENTENDIDO)
                                                    .a((dialog, which) -> onBanAcknowledged(dialog, which))
                                                    .k(R.string.appeal).c((dialog, which) -> onBanAppeal(dialog, which))
                                                    .d(false).i();
                                        } else {
                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.disabled)
                                                    .b(getString(R.string.bannedaccountfor) + " " + banFor).c(false).b(false)
                                                    .d(R.drawable.account_alert).f().i(R.string.ENTENDIDO)
                                                    .a((dialog, which) -> onBanForAcknowledged(dialog, which))
                                                    .k(R.string.appeal).c((dialog, which) -> onBanForAppeal(dialog, which))
                                                    .d(false).i();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    // Acknowledging the ban signs the user out. The appeal button opens the help
                    // page instead.
                    private void onBanAcknowledged(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        signOut();
                    }

                    private void onBanAppeal(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openUrl("https://help.example/help/");
                    }

                    private void onBanForAcknowledged(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        signOut();
                    }

                    private void onBanForAppeal(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        openUrl("https://help.example/help/");
                    }

                    @Override
                    public void onCancelled(com.google.firebase.a.c_2 error) {
                    }
                });

        //Mostrar tutorial si el usuario aún no lo ha visto

        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);

        // The tutorial keeps appearing on every launch until the preference
        // "tutorial_mapedition2a" in GTST_PREFS is stored as true.
        if (!prefs.getBoolean("tutorial_mapedition2a", false)) {
            showTutorial();
        }
        android.support.design.widget.FloatingActionButton fab22 = (android.support.design.widget.FloatingActionButton) findViewById(R.id.addpoint_0009);
        fab22.setOnClickListener(new View.OnClickListener() {
            // Each click takes a fresh timestamp, so a new question always carries the moment its
            // dialog was opened.
            @Override
            public void onClick(View v) {
                /** Establecer configuración default de formato de fecha y hora, se agrega formato UTC.*/
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The pattern is zero-padded with a 24-hour clock and formatted in UTC, so
                // timestamps from devices in different time zones compare and sort consistently as
                // text. A new SimpleDateFormat is built per click because instances of that class
                // are not safe to share across threads.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date();
                timestamp = dateFormat.format(date).toString();
                fabToolbar.b();
                showQuestionDialog(null);
            }
        });
        /*Obtener datos del intent seleccionado*/
        Intent intent = getIntent();
        // Reading the extras without a check relies on the precondition stated on the class.
        final String mapID = intent.getExtras().getString("mapID");
        /*Revisión de logros*/
        if (intent.hasExtra("newMAP")) {
            boolean newMap = intent.getExtras().getBoolean("newMAP");
            if (newMap) {
                incrementAchievement(getString(R.string.event_created_maps__geoloot), 1);
                Bundle eventParams = new Bundle();
                eventParams.putString("item_id", "mapCreation_geoloot");
                eventParams.putString("item_name", "mapCreation_geoloot");
                eventParams.putString("content_type", "mapCreation_geoloot");
                analytics.a("select_content", eventParams);
            }
        }
        // connected ends up true when this user's map list has at least one entry matching mapID,
        // and false when the query returns nothing.
        g_2.a().b()
                .a("geoloot")
                .a("maps")
                .a("users")
                .a(id)
                .e()
                .d(mapID)
                .b(new p() {
                    @Override
                    public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                        if (dataSnapshot.a()) {
                            for (final com.google.firebase.a.b_2 adSnapshot : dataSnapshot.f()) {
                                connected = true;
                            }
                        } else {
                            connected = false;
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.a.c_2 databaseError) {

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
        fabToolbar.a();
    }

    /***
     * Método que monitorea el clic del primer boton dentro del fab toolbar.
     *
     * @param view  Vista donde se detecta el clic.
     */
    private void onFirstActionClick(View view) {
        fabToolbar.b();
        loadLeaderboard(true);
    }

    /***
     * Método que monitorea el clic del segundo boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onSecondActionClick(View view) {
        fabToolbar.b();
        shareMap();
    }

    /**
     * Método para abrir pestaña de reproducción del juego.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void openPlayer(View view) {
        fabToolbar.b();
        String mapID = getIntent().getExtras().getString("mapID");
        Intent i = new Intent(MapsCreator.this, MapsPlayer.class);
        // The player receives the same mapID under the same key this screen was given.
        i.putExtra("mapID", mapID);
        i.putExtra("from", "editor");
        // finish() only marks this activity as finishing, so startActivity still runs. The editor
        // is then not left underneath the player in the back stack.
        finish();
        startActivity(i);
    }

    /***
     * Método que monitorea el clic del cuarto boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onFourthActionClick(View view) {
        fabToolbar.b();
        // Same precondition as the class: the intent must still carry "mapID".
        String mapID = getIntent().getExtras().getString("mapID");
        loadMap(mapID);
    }

    /***
     * Método que monitorea el clic del quinto boton dentro del fab toolbar.
     *
     * @param view Vista donde se detecta el clic.
     */
    private void onFifthActionClick(View view) {
        fabToolbar.b();
        showTutorial();
    }

    /***
     * Método que carga los marcadores previamente existentes en el mapa.
     */
    private void loadMarkers() {
        // Markers live under geoloot/maps/markers/<mapID>, keyed by marker id. That key becomes
        // the MarkerData title used for later matching.
        String mapID = getIntent().getExtras().getString("mapID");
        g_2.a()
                .b()
                .a("geoloot")
                .a("maps")
                .a("markers")
                .a(mapID)
                .a(new com.google.firebase.a.a_2() {

            @Override
            public void onChildAdded(com.google.firebase.a.b_2 snapshot, String s) {
                // A child missing its location map or its latitude or longitude, or holding a
                // value of another type, throws inside this try. That marker is then skipped
                // silently.
                try {
                    Map<String, Object> states = (Map<String, Object>) snapshot.b();
                    String timestamp = (String) states.get("timestamp");
                    String title = (String) states.get("title");
                    Map<String, Object> locationValues = (HashMap<String, Object>) states.get("location");
                    double Latitude = (Double) locationValues.get("latitude");
                    double Longitude = (Double) locationValues.get("longitude");
                    LatLng markerPosition = new LatLng(Latitude, Longitude);
                    if (snapshot.a()) {
                        String editor = String.valueOf(states.get("editor"));
                        String mapID = getIntent().getExtras().getString("mapID");
                        g_2.a()
                                .b()
                                .a("geoloot")
                                .a("maps")
                                .a("markers")
                                .a(mapID)
                                .a(snapshot.e())
                                .a("location");
                        // cameraCentered makes this block run for the first marker loaded only.
                        // Later markers do not move the camera.
                        if (!cameraCentered) {
                            cameraCentered = true;
                            googleMap.a(com.google.android.gms.maps.b_2.a(markerPosition));
                            googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                        }
                        MarkerData markerData = new MarkerData();
                        // The editor's level entry is looked up by its editor value. When several
                        // entries match, each one overwrites the same MarkerData, so the last
                        // match wins, and levelKey keeps that entry's key.
                        g_2.a()
                                .b()
                                .a("geoloot")
                                .a("level")
                                .e()
                                .d(editor)
                                .b(new p() {
                                    @Override
                                    public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                        // A marker is drawn only when the lookup finds a level
                                        // entry for its editor. Markers whose editor has none
                                        // never appear and never enter the markers set.
                                        if (dataSnapshot.a()) {
                                            for (final com.google.firebase.a.b_2 adSnapshot : dataSnapshot.f()) {
                                                final Map<String, Object> vars = (Map<String, Object>) adSnapshot.b();
                                                final String name = (String) vars.get("name");
                                                final String photo = (String) vars.get("photo");
                                                levelKey = adSnapshot.e();
                                                Uri photoUUrl = Uri.parse(photo);
                                                final String level = vars.get("level").toString();
                                                markerData.setSnippet(photo);
                                                markerData.setOwner(name);
                                                markerData.setTitle(snapshot.e());
                                                markerData.setState(editor);
                                                markerData.setPosition(markerPosition);
                                                markerData.setEditing(true);
                                            }

                                            /*Texto informacion mapa*/
                                            com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e()
                                                    .a(markerPosition)
                                                    .a(title)
                                                    .b(getString(R.string.editmarker))
                                                    .a(true)
                                                    .a(0.7f)
                                                    .a(com.google.android.gms.maps.model.b_2.a(330.0F));
                                            com.google.android.gms.maps.model.d markerOption = googleMap.a(marker);
                                            // The MarkerData is attached after the marker is
                                            // drawn, which is what lets the click handler and the
                                            // change and removal handlers find it again.
                                            markerOption.a(markerData);
                                            markers.add(markerOption);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onChildChanged(com.google.firebase.a.b_2 snapshot, String s) {
                // Malformed children are skipped here by the catch, the same way as in
                // onChildAdded.
                try {
                    /*Obtener Datos de los marcadores*/
                    final Map<String, Object> states = (Map<String, Object>) snapshot.b();
                    final String timestamp = (String) states.get("timestamp");
                    final String title = (String) states.get("title");
                    Map<String, Object> locationValues = (HashMap<String, Object>) states.get("location");
                    final double Latitude = (Double) locationValues.get("latitude");
                    final double Longitude = (Double) locationValues.get("longitude");
                    final LatLng markerPosition = new LatLng(Latitude, Longitude);
                    /*Obtener Datos del usuario*/
                    if (snapshot.a()) {
                        // The lookup below runs once for every child field of the changed node.
                        // Each run uses the same editor and updates the same marker again.
                        for (final com.google.firebase.a.b_2 adSnapshot : snapshot.f()) {
                            // The editor is read from the marker's own data, not from the child
                            // being iterated.
                            String editor = String.valueOf(states.get("editor"));
                            String mapID = getIntent().getExtras().getString("mapID");
                            g_2.a()
                                    .b()
                                    .a("geoloot")
                                    .a("maps")
                                    .a("markers")
                                    .a(mapID)
                                    .a(snapshot.e())
                                    .a("location");
                            if (!cameraCentered) {
                                cameraCentered = true;
                                googleMap.a(com.google.android.gms.maps.b_2.a(markerPosition));
                                googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                            }
                            MarkerData markerData = new MarkerData();
                            g_2.a()
                                    .b()
                                    .a("geoloot")
                                    .a("level")
                                    .e()
                                    .d(editor)
                                    .b(new p() {
                                        @Override
                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                            if (dataSnapshot.a()) {
                                                for (final com.google.firebase.a.b_2 adSnapshot : dataSnapshot.f()) {
                                                    final Map<String, Object> vars = (Map<String, Object>) adSnapshot.b();
                                                    final String name = (String) vars.get("name");
                                                    final String photo = (String) vars.get("photo");
                                                    levelKey = adSnapshot.e();
                                                    Uri photoUUrl = Uri.parse(photo);
                                                    final String level = vars.get("level").toString();

                                                    markerData.setSnippet(photo);
                                                    markerData.setOwner(name);
                                                    markerData.setTitle(snapshot.e());
                                                    markerData.setState(editor);
                                                    markerData.setPosition(markerPosition);
                                                    markerData.setEditing(true);
                                                }
                                                /*Texto informacion mapa*/
                                                com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e()
                                                        .a(markerPosition)
                                                        .a(title)
                                                        .b(getString(R.string.editmarker))
                                                        .a(true)
                                                        .a(com.google.android.gms.maps.model.b_2.a(330.0F));
                                                // The match is by database key stored as the
                                                // MarkerData title. A marker without data throws
                                                // NullPointerException in the comparison and is
                                                // passed over.
                                                for (com.google.android.gms.maps.model.d markerOption : markers) {
                                                    MarkerData markerstate = (MarkerData) markerOption.i();
                                                    try {
                                                        // Data, position and title are replaced in place on
                                                        // the existing marker, so its identity in the
                                                        // markers set stays the same.
                                                        if (markerstate.getTitle().equals(snapshot.e())) {
                                                            markerOption.a(markerData);
                                                            markerOption.a(markerPosition);
                                                            markerOption.a(title);
                                                            boolean visible = markerOption.g();
                                                            if (visible) {
                                                                markerOption.e();
                                                            }
                                                        }
                                                    } catch (NullPointerException e) {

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
                } catch (Exception e) {
                }
            }

            @Override
            public void onChildRemoved(com.google.firebase.a.b_2 snapshot) {
                // The removed child is matched by key against each stored marker's title. Markers
                // without data are passed over by the catch.
                for (com.google.android.gms.maps.model.d markerOption : markers) {
                    MarkerData markerstate = (MarkerData) markerOption.i();
                    try {
                        if (markerstate.getTitle().equals(snapshot.e())) {
                            markerOption.a();
                        }
                    } catch (NullPointerException e) {

                    }
                }
            }

            @Override
            public void onChildMoved(com.google.firebase.a.b_2 snapshot, String s) {

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }

}
