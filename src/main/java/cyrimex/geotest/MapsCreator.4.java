package cyrimex.geotest;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.a_2;
import android.util.Log;
import android.widget.Toast;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;
import com.google.firebase.perf.metrics.AppStartTrace;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Activity for editing one shared map. Every database path it touches is built from the "mapID"
 * intent extra, so the launching intent must carry extras with that key or the reads below throw.
 * Markers live under geoloot/maps/markers/<mapID>.
 */
public class MapsCreator extends android.support.v7.app.e
        implements
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        n<Status>,
        com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    private static final String logTag;
    final Handler handler = new Handler();
    boolean connected;
    String timestamp;
    String latitudeText;
    String longitudeText;
    private com.google.android.gms.maps.c_2 googleMap;
    private FABToolbarLayout fabToolbar;
    private com.google.android.gms.common.api.f apiClient;
    private LocationRequest locationRequest;
    private com.google.android.gms.location.i locationApi;
    private Location lastLocation;
    CircleImageView avatarView;

    public int markerCount = 0;
    public int markerCount2 = 0;
    public int correctValid = 0;
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    public int zoomLevel = 0;
    boolean isSaving = false;
    public boolean isPublic = false;
    public String mapName = "Mapa sin nombre";
    public String defaultVisibility = "Público";
    public String defaultDescription = "";
    public String iconName = "fire_circleback";
    int editCount, taken, statsCount;
    int flowerSelected, hueValue;
    int blue, alpha;

    public boolean cameraCentered = false;
    String lastMessage = "";
    HashSet<com.google.android.gms.maps.model.d> markers = new HashSet<>();

    boolean mapLoaded = false;
    private int loadAttempts = 0;
    private ActivityReceiver activityReceiver = new ActivityReceiver();
    String levelKey = "";
    String role = "user";

    @Override
    public void a(Bundle bundle) {
        // Fills lastLocation from the client's last known fix before anything else. The branch
        // below depends on whether a fix was already available at this point.
        refreshLocation();
        startLocationUpdates();

        loadLocation();
        //Mover la cámara hacia la ubicación actual
        if (lastLocation != null) {

            googleMap.a();
            loadMarkers2();
            LatLng latLng = new LatLng(lastLocation.getLatitude(),
                    lastLocation.getLongitude());
            googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
            googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));

            if (hasLocationPermission()) {

                if (a_2.a((Context) this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        a_2.a((Context) this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LatLng latLng2 = new LatLng(lastLocation.getLatitude(),
                        lastLocation.getLongitude());
                googleMap.a(com.google.android.gms.maps.b_2.a(latLng2));
                googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                final Map<String, Object> data = new HashMap<>();
                data.put("timestamp", timestamp);
                final Map<String, Object> loc = new HashMap<>();
                loc.put("latitude", lastLocation.getLatitude());
                loc.put("longitude", lastLocation.getLongitude());
                data.put("location", loc);
                getIntent().getExtras().getString("mapID");

                g_2.a();
            } else {
                requestLocationPermission();

            }
        } else {

            final com.afollestad.materialdialogs.f alerta3 = new com.afollestad.materialdialogs.f.a_2(this).a(R.string.loadingmap).e(R.string.please_wait_location).a(true, 0).a(false).c(false).b(false).k(R.string.GOBACK).d(false).c(new com.afollestad.materialdialogs.f.j() {
                @Override
                public void onClick(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                    finish();
                    onBackPressed();

                }
            }).i();
            // Polls once a second with no upper bound until the location callback supplies a fix.
            // It then does the same setup as the branch above and stops rescheduling itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastLocation == null) {

                        handler.postDelayed(this, 1000L);
                    } else {
                        try {
                            // The dismiss is wrapped because the dialog may already be gone when
                            // this runs one or more seconds later, for example after the user
                            // pressed the back button.
                            alerta3.dismiss();
                        } catch (Exception e) {
                        }

                        googleMap.a();
                        loadMarkers2();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(),
                                lastLocation.getLongitude());
                        googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
                        googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));


                        if (hasLocationPermission()) {

                            if (a_2.a((Context) MapsCreator.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    a_2.a((Context) MapsCreator.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            LatLng latLng2 = new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude());
                            googleMap.a(com.google.android.gms.maps.b_2.a(latLng2));
                            googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                            final Map<String, Object> data = new HashMap<>();
                            data.put("timestamp", timestamp);
                            final Map<String, Object> loc = new HashMap<>();
                            loc.put("latitude", lastLocation.getLatitude());
                            loc.put("longitude", lastLocation.getLongitude());
                            data.put("location", loc);
                            getIntent().getExtras().getString("mapID");

                            g_2.a();

                        } else {
                            requestLocationPermission();

                        }
                    }
                }

            }, 1000L);
        }
        // This second dialog only appears when a fix was available at once. Otherwise the polling
        // dialog above is the one shown.
        if (mapLoaded == false) {
            if (lastLocation != null) {

                final com.afollestad.materialdialogs.f alerta2 = new com.afollestad.materialdialogs.f.a_2(this).a(R.string.loadingmap).e(R.string.please_wait_location).a(true, 0).a(false).c(false).b(false).k(R.string.GOBACK).d(false).c(new com.afollestad.materialdialogs.f.j() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        finish();
                        onBackPressed();

                    }
                }).i();
                final Handler handler12 = new Handler();
                handler12.postDelayed(new Runnable() {
                    public void run() {
                        // Waits up to ten seconds for the map to load before closing the dialog
                        if (mapLoaded == false && loadAttempts < 10) {
                            try {
                                handler12.postDelayed(this, 1000L);
                                loadAttempts++;
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                alerta2.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 1000L);
            }
        }

        try {


            // When the player is not signed in yet, there is one retry after 5 s. showGpsPopup
            // re-checks sign-in, so nothing appears if the player is still signed out.
            if (isPlayGamesSignedIn() == true) {
                showGpsPopup();
            } else {

                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        showGpsPopup();
                        handler2.removeCallbacks(this);
                    }
                }, 5000L);
            }
        } catch (Exception e) {
        }
    }

    private void showGpsPopup() {
        try {
            if (isPlayGamesSignedIn() == true) {
                // Play Games popups are shown over the gps_popup1 view
                com.google.android.gms.games.e_2.d(this, com.google.android.gms.auth.api.signin.a_2.a(this))
                        .a(findViewById(R.id.gps_popup1));

            }
        } catch (Exception e) {
        }

    }


    /**
     * to save the marker into database
     */
    private void saveMarker(LatLng latLng) {
        final Map<String, Object> data = new HashMap<>();
        data.put("timestamp", timestamp);
        final Map<String, Object> loc = new HashMap<>();

        // A null latLng means the device's own position. In that case lastLocation must already be
        // non-null.
        if (latLng == null) {
            loc.put("latitude", lastLocation.getLatitude());
            loc.put("longitude", lastLocation.getLongitude());
            data.put("location", loc);
            // Truncates to 7 decimals by flooring, so values move toward negative infinity. For
            // example, 40.41675389 gives 40.4167538, and -3.703791234 gives -3.7037913.
            latitudeText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10000000) / 10000000);
            longitudeText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10000000) / 10000000);

            data.put("title", latitudeText + "," + longitudeText);
        } else {
            loc.put("latitude", latLng.a);
            loc.put("longitude", latLng.b);
            data.put("location", loc);
            latitudeText = String.valueOf(Math.floor(latLng.a * 10000000) / 10000000);
            longitudeText = String.valueOf(Math.floor(latLng.b * 10000000) / 10000000);

            data.put("title", latitudeText + "," + longitudeText);

        }

        // Without a signed-in user nothing is written, and the title computed above is discarded.
        r user = FirebaseAuth.getInstance().a();
        if (user != null) {
            // User is signed in
            String id = getIntent().getExtras().getString("mapID");


            data.put("editor", user.a());
            e_2 referencia = g_2.a().b()
                    .a("geoloot").a("maps").a("markers").a(id);


            //Este nodo define la llave del marcador
            final String key = referencia.a().d();

            // The coordinate title is replaced by the generated key. The stored title and the node
            // name are therefore the same string, and lastMessage keeps it for later use.
            data.put("title", key

            );


            lastMessage = key;
            referencia.a(key).a(data);
        }
    }

    /**
     * Rebuilds map markers from the database. The listener is attached once, not kept live. Each
     * marker is only drawn after a second lookup of its editor under geoloot/level, so markers
     * whose editor has no level entry never appear.
     */
    private void loadMarkers2() {
        loadMarkers();
        try {
            final String id = getIntent().getExtras().getString("mapID");

            //            自分のintentからmapIDという文字列を取得して設定

            g_2.a();
            g_2.a().b().a("geoloot").a("maps").a("markers").a(id).e().b(new p() {
                @Override
                public void onDataChange(com.google.firebase.a.b_2 snapshot) {

                    if (snapshot.a()) {
                        for (final com.google.firebase.a.b_2 child : snapshot.f()) {
                            // Each marker node must hold timestamp, title, editor and a location
                            // map with double latitude and longitude. The casts below assume
                            // exactly that shape.
                            Map info = (Map<String, Object>) child.b();


                            final String markerTime = (String) info.get("timestamp");
                            final String title = (String) info.get("title");
                            final String editor = String.valueOf(info.get("editor"));


                            HashMap<String, Object> bar = (HashMap<String, Object>) info.get("location");
                            final double lat = (double) bar.get("latitude");
                            final double longit = (double) bar.get("longitude");
                            final LatLng latLng = new LatLng(lat, longit);

                            g_2 rootNode = g_2.a();
                            rootNode.b().a("geoloot").a("maps").a("markers").a(id).a(child.e()).a("location");


                            // Only the first marker ever loaded moves the camera. The flag is not
                            // cleared, so later reloads leave the view where it is.
                            if (cameraCentered == false) {
                                cameraCentered = true;
                                googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
                                googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                            }


                            // One MarkerData per marker. If the editor lookup returns several
                            // children, the last one's name and photo win. levelKey is also
                            // overwritten on every child.
                            final MarkerData markerData = new MarkerData();
                            final String key = child.e();

                            rootNode.b().a("geoloot").a("level").e().d(editor).b(new p() {
                                @Override
                                public void onDataChange(com.google.firebase.a.b_2 snapshot) {
                                    if (snapshot.a()) {
                                        for (final com.google.firebase.a.b_2 child : snapshot.f()) {


                                            Map<String, Object> mail1 = (Map<String, Object>) child.b();
                                            final String levelName1 = (String) mail1.get("name");
                                            final String levelPhoto1 = (String) mail1.get("photo");
                                            levelKey = child.e();

                                            Uri.parse(levelPhoto1);
                                            mail1.get("level").toString();


                                            markerData.setPhoto(levelPhoto1);
                                            markerData.setName(levelName1);
                                            markerData.setKey(key);
                                            markerData.setEditor(editor);
                                            markerData.setPosition(latLng);

                                            markerData.setLoaded(true);

                                        }

                                        com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e();
                                        marker.a(latLng).a(title);
                                        marker.b(getString(R.string.editmarker));
                                        marker.a(true).a(0.7F);

                                        // All loaded markers share the hue 330 and an alpha of
                                        // 0.7, which marks them as editable markers on this map.
                                        marker.a(com.google.android.gms.maps.model.b_2.a(330.0F));
                                        com.google.android.gms.maps.model.d googleMarker = googleMap
                                                .a(marker);
                                        googleMarker.a(markerData);

                                        markers.add(googleMarker);


                                    }
                                }

                                @Override
                                public void onCancelled(com.google.firebase.a.c_2 error) {

                                }
                            });


                        }
                    }

                }

                @Override
                public void onCancelled(com.google.firebase.a.c_2 error) {

                }
            });
        } catch (Exception e) {


        }


    }


    // Writes the marker's new position back to the database
    @Override
    public void f(final com.google.android.gms.maps.model.d marker) {
        final Map<String, Object> data = new HashMap<>();


        // Position is truncated to 7 decimals the same way as in saveMarker before it is written
        // back.
        data.put("latitude", Math.floor(marker.b().a * 10000000) / 10000000);
        data.put("longitude", Math.floor(marker.b().b * 10000000) / 10000000);
        String id = getIntent().getExtras().getString("mapID");


        p valueEventListener5 = new p() {

            @Override
            public void onDataChange(com.google.firebase.a.b_2 snapshot) {


                if (snapshot.a()) {
                    for (final com.google.firebase.a.b_2 child : snapshot.f()) {

                        String id = getIntent().getExtras().getString("mapID");


                        g_2.a().b().a("geoloot").a("maps").a("markers").a(id).a(child.e()).a("location").a(data);

                        String.valueOf(Math.floor(marker.b().a * 10000000) / 10000000);
                        String.valueOf(Math.floor(marker.b().b * 10000000) / 10000000);


                        marker.b("Editar marcador");


                    }
                }

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 error) {

            }
        };
        // Finds the marker node whose "title" child equals the marker's title, limited to the
        // first match. This relies on saveMarker storing the node key as the title.
        g_2.a().b().a("geoloot").a("maps").a("markers").a(id).e("title").d(marker.c()).a(1).b(valueEventListener5);


    }

    private void sendInvite() {

        String appCode = "YOUR_APP_CODE";
        String deepLink = "https://maps.example/mapsedition";
        String packageName = "cyrimex.geotest";
        String PROMPT_INVITE = "Te invito a que edites mi mapa en Geoloot";
        String url = "https://" + appCode + ".app.goo.gl/?link=" + deepLink + "&apn=" + packageName + "[&ad=0][&al=" + deepLink + "][&utm_campaign=" + getIntent().getExtras().getString("mapID") + "]";
        Intent intent = new com.google.android.gms.appinvite.a_2.a_3("Geoloot")
                .a(PROMPT_INVITE)
                .a(Uri.parse(url))
                .b("Aceptar")
                .a();
        startActivityForResult(intent, 0);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Updates are only removed while the client is connected, matching the condition onResume
        // uses to start them.
        if (apiClient.j()) {
            stopLocationUpdates();
            disconnectApiClient();
        }
        // Unregisters the receiver that onResume registers for "broadcast-action". The two calls
        // must stay paired.
        android.support.v4.a.d.a(this).a(activityReceiver);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapsCreator");
        super.onResume();
        if (apiClient.j()) {
            startLocationUpdates();
            loadLocation();
        }

        IntentFilter filter = new IntentFilter("broadcast-action");
        android.support.v4.a.d.a(this).a(activityReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Stored under the key that restoreValuesFromBundle reads back.
        savedInstanceState.putParcelable("location-key", lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 2 is the one passed to every status resolution call in this class. Code 1
        // is reserved for the permission request.
        if (requestCode == 2) {
            switch (resultCode) {
                // If the user declines the settings dialog, the check is repeated with a 30 s
                // interval and a 5 s fastest interval. Status 6 (resolution required) shows the
                // dialog again, so declining keeps re-prompting.
                case Activity.RESULT_CANCELED:
                    // reconfiguramos el locationRequest
                    LocationRequest lr = LocationRequest.a();
                    lr.a(100);
                    lr.a(30000L);
                    lr.b(5000L);
                    // creamos nuevo LocationSettingsRequest y recuperamos un PendingResult
                    com.google.android.gms.location.i.a_2 builder = new com.google.android.gms.location.i.a_2().a(lr);
                    builder.a(true);
                    com.google.android.gms.location.h.d.a(apiClient, builder.a()).a(new n<j>() {
                        @Override
                        public void a(j result1) {
                            Status status = result1.b();
                            result1.a();
                            int statusCode = status.f();
                            switch (statusCode) {
                                // 0 is success, and nothing more is needed here. Updates start
                                // once the dialog returns RESULT_OK.
                                case 0:
                                    break;
                                case 6:
                                    try {
                                        status.a(MapsCreator.this, 2);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }

                                    break;
                            }
                        }
                    });
                    break;
                case Activity.RESULT_OK:
                    refreshLocation();
                    startLocationUpdates();
                    break;
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        if (requestCode == 1) {
            // Only one permission is requested, so exactly one result is expected. An empty array,
            // which is what a cancelled request returns, falls through to the toast.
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
        apiClient = new com.google.android.gms.common.api.f.a_2(this)
                .a((com.google.android.gms.common.api.f.b_2) this)
                .a((com.google.android.gms.common.api.f.c_2) this)
                .a(com.google.android.gms.location.h.a)
                .a(this, this)
                .b();

    }

    private void createLocationRequest() {
        // Asks for a fix every 1000 ms but accepts them as often as every 500 ms, at priority 100
        // (high accuracy).
        locationRequest = new LocationRequest().a(1000L)
                .b(500L)
                .a(100);
    }

    private void buildLocationSettingsRequest() {
        com.google.android.gms.location.i.a_2 builder = new com.google.android.gms.location.i.a_2();
        // Built once from locationRequest, so createLocationRequest must run before this.
        builder.a(locationRequest).a(true);
        locationApi = builder.a();
    }

    private void checkLocationSettings() {

        com.google.android.gms.location.h.d.a(apiClient, locationApi).a(new n<j>() {
            @Override
            public void a(j result1) {

                Status status = result1.b();
                int statusCode = status.f();
                // 0 means the settings already satisfy the request. 6 means a system dialog can
                // fix them, and its result arrives in onActivityResult under request code 2.
                switch (statusCode) {
                    case 0:
// En caso de que la respuesta sea SUCCESS podemos inicializar las activities o
// en general podemos realizar cualquier operación relacionada con Locations..
                        startLocationUpdates();
                        break;
                    case 6:
// Los parámetros de Location de este dispositivo no son satisfactorios. Esto indica que
// se puede cumplir con los requirimientos del Location API al mostrar al usuario una interfaz
// para adaptar la configuración de Location
                        try {
                            status.a(MapsCreator.this, 2);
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

            // The presence check result is not used. Only the location is restored.
            savedInstanceState.containsKey("activity-key");
        }
    }

    private void stopLocationUpdates() {
        com.google.android.gms.location.h.b.a(apiClient, this);
    }

    /**
     * Verifica los permisos y, de ser afirmativo,
     * solicita la ultima ubicación conocida en un objeto Location
     */
    private void updateLastLocation() {
        if (hasLocationPermission()) {
            // This only returns if neither fine nor coarse location is granted. Once
            // hasLocationPermission is true, it never returns.
            if (a_2.a((Context) this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    a_2.a((Context) this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Can still be null when the client has no cached fix. Callers must handle a null
            // lastLocation.
            lastLocation = com.google.android.gms.location.h.b.a(apiClient);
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
                if (a_2.a((Context) this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        a_2.a((Context) this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // The map must already be set before this runs, because the my-location layer is
                // enabled on it first.
                googleMap.a(true);
                googleMap.b().a(true);
                com.google.android.gms.location.h.b.a(apiClient, locationRequest, this);
            } else {
                requestLocationPermission();
            }
        } catch (IllegalStateException e) {
            checkLocationSettings();
        }
    }

    // Solicitud de permisos

    private void requestLocationPermission() {

        // If a rationale should be shown, no request is made and no rationale is displayed either.
        // In that case the permission stays ungranted until this is called again without that
        // state.
        boolean shouldProvideRationale =
                a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!shouldProvideRationale) {
            a_2.a(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /**
     * Only fine location counts. Coarse-only access is treated as no permission and triggers a
     * request.
     */
    private boolean hasLocationPermission() {
        return a_2.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;

    }


    @Override
    public void b(int cause) {
        // metodo que se autoinvoca en caso de fallar la conexión o interrumpirse.

        Log.d(logTag, "Conexión suspendida");
        // Reconnects straight away on suspension, so updates resume through the normal connection
        // callback.
        apiClient.e(); // restauramos la conexión
    }

    @Override
    public void a(com.google.android.gms.common.b_2 result) {
// Este metodo se llama cuando se intente conectar al googlePlayService pero no pudo conectar.

        Toast.makeText(this, "Error de conexión con el código:" +
                result.c(), Toast.LENGTH_LONG).show();

    }

    @Override
    public void a(Location location) {
// Aquí es donde se asignan las coordenadas obtenidas a la última coordenada registrada
        Log.d(logTag, String.format("Nueva ubicación: (%s, %s)",
                location.getLatitude(), location.getLongitude()));
        lastLocation = location;

        // A mocked fix from anyone whose role is not "admin" writes a ban entry for the signed-in
        // user. role defaults to "user", so this applies unless role is changed first.
        if (lastLocation.isFromMockProvider() && role.equals("admin") == false) {
            // Write a message to the database
            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // Requires a signed-in user. The ban is keyed by that user's id.
            String userId = mAuth.a().a();

            g_2 db42 = g_2.a();
            e_2 mRef42 = db42.b().a("geoloot").a("banlist").a(userId);
            mRef42.a((Object) getString(R.string.bannedforfakelocation));
        }


    }

    @Override
    public void a(Status status) {
        if (status.d()) {
            Log.d(logTag, "Detección de actividad iniciada");
        } else {
            Log.e(logTag, "Error al iniciar/remover la detección de actividad: " + status.a());
        }
    }

    @Override
    public void a(com.google.android.gms.maps.model.d marker) {
        fabToolbar.b();
        editMarker(marker.c());
        // Set after the edit starts, so isSaving is true from this point until other code resets
        // it.
        isSaving = true;
    }

    @Override
    public boolean c(com.google.android.gms.maps.model.d marker) {
        fabToolbar.b();
        return false;
    }

    @Override
    public void d(com.google.android.gms.maps.model.d marker) {
        fabToolbar.b();

        final Map<String, Object> data1 = new HashMap<>();
        data1.put("latitude", Math.floor(marker.b().a * 10000000) / 10000000);
        data1.put("longitude", Math.floor(marker.b().b * 10000000) / 10000000);
    }

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }


}
