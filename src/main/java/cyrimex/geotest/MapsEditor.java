package cyrimex.geotest;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Locale;

/**
 * Map screen that drops markers at the device's current position. It owns the Google API client,
 * runs fused location and activity-recognition updates while resumed, and receives local
 * broadcasts with BROADCAST_ACTION. The activity is its own listener for several callbacks, so
 * every registration below passes this.
 */
public class MapsEditor extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    private static final String TAG = "MapsEditor";
    /**
     * Código de respuesta a la solicitud de chequeo de ajustes
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;
    /**
     * Código de respuesta a la solicitud de permisos
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Nombre de la acción para emparejamiento de BroadcastReceiver
     */
    private static final String BROADCAST_ACTION = "broadcast-action";
    /**
     * Estructura para el establecimiento de ajustes de ubicación
     */
    private LocationRequest locationRequest;

    /**
     * API de Google Play Services.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Última ubicación reportada.
     */
    private Location lastLocation;

    /**
     * Ajustes preliminares de la ubicación
     */
    private LocationSettingsRequest locationSettingsRequest;

    /**
     * Receptor de los broadcasts con la acción BROADCAST_ACTION
     */
    private ActivityReceiver activityReceiver = new ActivityReceiver();

    //usadas por los fragments de Google Maps
    private GoogleMap map;
    private Marker selectedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the recorded time comes before the superclass work. The
        // label is this class's fully qualified name.
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsEditor");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_testing2);

        // Obtenemos el fragment del mapa.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_creator_fragment);
        // The map arrives later, in onMapReady. Until then the map field is null, so any code that
        // touches map has to run after that callback.
        mapFragment.getMapAsync(this);

        // Construimos los objetos necesarios para obtener la ubicación.
        buildGoogleApiClient();
        // Casi todo lo relacionado a la ubicación es manejado vía el Listener
        createLocationRequest();
        // Order matters here. The settings request wraps locationRequest, so createLocationRequest
        // must run first. checkLocationSettings then needs both the client and
        // locationSettingsRequest.
        buildLocationSettingsRequest();
        // The result arrives asynchronously. On success it starts location updates itself; when a
        // resolution is needed, it continues in onActivityResult.
        checkLocationSettings();
        // Actualizamos los valores desde el Bundle (updateValuesFromBundle)
        updateValuesFromBundle(savedInstanceState);

        findViewById(R.id.addpoint_0009).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sin ubicación conocida o sin mapa aún no se puede añadir el punto
                if (lastLocation == null || map == null) {
                    return;
                }
                Snackbar.make(view, "Punto añadido", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                LatLng locationAsLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                // Every tap adds another marker, so repeated taps at the same fix stack markers. A
                // hue of 270 degrees matches the initial marker, so user points and the starting
                // marker look alike.
                map.addMarker(new MarkerOptions().position(locationAsLatLng).title(String.valueOf(lastLocation)).snippet("Haz click en este mensaje para borrar el marcador").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(270.0F)));
                map.moveCamera(CameraUpdateFactory.newLatLng(locationAsLatLng));
                map.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before anything else because the add-point click handler reads this field.
        map = googleMap;
        // Añadimos un marcador en Sydney y movemos la camara.
        LatLng sydney = new LatLng(-34, 151);
        map.addMarker(new MarkerOptions().position(sydney).title("-34, 151").snippet("Haz click en este mensaje para borrar el marcador").icon(BitmapDescriptorFactory.defaultMarker(270.0F)));
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        // Seteamos los listeners.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Sólo actúa sobre el marcador seleccionado
        if (marker.equals(selectedMarker)) {
            // Uses the device's default locale, so decimal separators follow the device settings
            // (1,5 versus 1.5).
            marker.setTitle(String.format(Locale.getDefault(),
                    getString(R.string.marker_detail_latlng),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.remove();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        selectedMarker = marker;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapsEditor");
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Deshabilitamos las peticiones de ubicación para ahorro de energía
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
            stopActivityUpdates();

        }
        // Desregistramos el ActivityReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapsEditor");
        super.onResume();
        // When this guard fails, onConnected starts the same updates later. Either path ends with
        // location and activity updates running.
        if (googleApiClient.isConnected()) {
            startLocationUpdates();
            // iniciamos la detección de actividad (Activity)
            startActivityUpdates();
        }

        // Inyectamos el ActivityReceiver para que escuche las broadcast-action de BROADCAST_ACTION
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // LocalBroadcastManager delivers only inside this app's process. Senders must use exactly
        // BROADCAST_ACTION.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiver,
                intentFilter);
    }

    /**
     * Guarda la última ubicación en el Bundle para restaurarla al recrear la actividad.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // lastLocation may be null. In that case null is stored under the key, and
        // updateValuesFromBundle restores null.
        savedInstanceState.putParcelable("location-key", lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings-resolution code is handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "El usuario permitió el cambio de ajustes de ubicación.");
                        // The last known location is fetched before updates start, so the
                        // add-point button has a position before the first onLocationChanged.
                        refreshLastLocation();
                        startLocationUpdates();
                        break;
                    // No updates are started on cancel. Result codes other than OK and CANCELED
                    // are ignored.
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "El usuario no permitió el cambio de ajustes de ubicación");
                        break;
                }
                break;
        }
    }

    /**
     * Se llama cuando el usuario responde a la solicitud de permisos.
     * Vuelve a verificar si se tienen los permisos.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Only fine location is requested, so exactly one result is expected. An empty array,
            // which is delivered when the request is interrupted, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                Toast.makeText(this, "Permisos no otorgados", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Método de construcción de la API del cliente
     */
    private synchronized void buildGoogleApiClient() {
        // enableAutoManage ties the client to this activity's lifecycle: it connects and
        // disconnects automatically and reports failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(
                this) //declaro que la clase implementa el listener
                .addOnConnectionFailedListener(this) //declaro que la clase implementa el listener
                .addApi(LocationServices.API) //API de ubicación
                .addApi(ActivityRecognition.API) //API de ActivityRecognition
                .enableAutoManage(this, this).build();
    }

    /**
     * Configura la estructura de datos de LocationRequest
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest()
                .setInterval(1000L)
                .setFastestInterval(500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Construye uso una estructura de pre-ajustes de la ubicación para consultar el estado de los
     * ajustes de localización con el cliente de Google API.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    /**
     * Verifica si los ajustes actuales de localización (dispositivo, apps, ajustes del sistema)
     * son adecuados para la petición.
     */
    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();

                // Status codes not listed here fall through with no action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d(TAG, "Los ajustes de ubicación satisfacen la configuración.");
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Muestra el diálogo invocando el método startResolutionForResult(),
                            // para que el usuario cambie los ajustes y pueda continuar con el requerimiento
                            Log.d(TAG, "Los ajustes de ubicación no satisfacen la configuración. " +
                                    "Se mostrará un diálogo de ayuda.");
                            // The outcome comes back through onActivityResult with
                            // REQUEST_CHECK_SETTINGS, and that is where updates resume.
                            status.startResolutionForResult(MapsEditor.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.d(TAG, "El Intent del diálogo no funcionó.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d(TAG, "Los ajustes de ubicación no son apropiados.");
                        break;
                }
            }
        });
    }

    /*
     * Actualiza los valores desde el Bundle (updateValuesFromBundle())
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Null on a first launch, when there is nothing to restore.
        if (savedInstanceState != null) {
            // Restaura la última ubicación, si ya se había guardado
            if (savedInstanceState.containsKey("location-key")) {
                lastLocation = savedInstanceState.getParcelable("location-key");
            }
            savedInstanceState.containsKey("activity-key");
        }
    }

    /**
     * Comienza la actualización de la ubicación, previa verificación de permisos.
     */
    private void startLocationUpdates() {
        // Without fine-location permission, a request is made (from the rationale's button when
        // one is due) and this call returns.
        // onRequestPermissionsResult calls back into this method once the permission is granted.
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }

        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixes are delivered to onLocationChanged on this activity until stopLocationUpdates runs
        // in onPause.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient,
                locationRequest,
                this
        );

    }

    /**
     * Solicita al usuario los permisos de ubicación, o muestra antes una explicación cuando
     * corresponde; su botón hace la solicitud.
     */
    private void requestLocationPermission() {
        // Verifica si debemos mostrar una explicación
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // When the system says a rationale should be shown, it is shown first and the request
        // waits for its button.
        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Se necesita tu ubicación para añadir puntos", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MapsEditor.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    }).show();
        }
    }

    /**
     * Verifica si los permisos de ubicación está otorgados en el dispositivo
     *
     * @return true si están otorgados, falso en cualquier otro caso.
     */
    private boolean hasLocationPermission() {
        // Only fine location counts; a device with coarse permission alone returns false.
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Obtiene la última ubicación conocida, previa verificación de permisos.
     */
    private void updateLastLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * Refresca la última ubicación conocida
     */
    private void refreshLastLocation() {

        updateLastLocation();

    }

    /**
     * Registra los broadcasts a la petición mediante el objeto ActivityRecognition
     */
    private void startActivityUpdates() {
        // A detection interval of 0 ms asks for the fastest rate. The outcome is reported to
        // onResult(Status).
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                googleApiClient,
                0,
                getActivityDetectionPendingIntent()
        ).setResultCallback(this);
    }

    /**
     * Construye el Activity Service para el registro de las actividades detectadas
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        // The same request code and intent produce an equal PendingIntent, which is why
        // stopActivityUpdates can remove updates with a freshly built one. FLAG_UPDATE_CURRENT
        // reuses the existing PendingIntent and replaces its extras.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Se remueven las peticiones de actualización de ubicación.
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * Se remueven las peticiones de registro de actividades.
     */
    private void stopActivityUpdates() {
        // Shares onResult with startActivityUpdates, so the outcomes of starting and removing
        // arrive at the same callback.
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, getActivityDetectionPendingIntent()).setResultCallback(this);
    }

    /**
     * Se ejecuta cuando el cliente de Google API se conecta
     * Aquí se invocan todos los métodos que se necesitan con el
     * GoogleClientAPI
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // The last location is refreshed before updates start, for the same reason as in
        // onActivityResult.
        refreshLastLocation();
        startLocationUpdates();
        startActivityUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {

        Log.d(TAG, "Conexión suspendida");
        googleApiClient.connect();
    }

    /**
     * Se ejecuta cuando el cliente de Google API tiene un fallo de conexión
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a message is shown; nothing here retries the connection.
        Toast.makeText(
                this,
                "Error de conexión con el código:" + connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        Log.d(TAG, String.format("Nueva ubicación: (%s, %s)",
                currentLocation.getLatitude(), currentLocation.getLongitude()));
        // Each fix replaces lastLocation, and the add-point button reads that field.
        lastLocation = currentLocation;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(TAG, "Detección de actividad iniciada");
        } else {
            Log.e(TAG, "Error al iniciar/remover la detección de actividad: " + status.getStatusMessage());
        }
    }

    /**
     * Receptor de los intents difundidos localmente con la acción BROADCAST_ACTION.
     */
    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The key is spelled "activites-key"; a sender must use exactly that spelling,
            // otherwise -1 is read.
            int type =
                    intent.getIntExtra("activites-key", -1);

        }
    }

}
