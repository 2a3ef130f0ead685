package cyrimex.geotest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, GoogleApiClient.b_2,
        GoogleApiClient.c_2, ResultCallback<Status>, LocationListener,
        GoogleMap.b_2, GoogleMap.c_3, GoogleMap.e, GoogleMap.f,
        GoogleMap.g, com.google.android.gms.maps.e {


    private static final String TAG;
    public String darknessCount, iceCount, waterCount, fireCount, bloodCount,
            magicCount, lightCount, shadowCount, electricityCount, wildCount, wildcardCount;
    String mapId2;
    int attempts;
    final int requestCode;
    boolean isRefreshing;
    int gameLevel;
    Double latitude, longitude;
    int maxRetries;
    public String anonymousUid;
    public boolean hasMapUser;
    int lootType;
    String userRole;
    String currentMode, actionType, profession, lastMarkerId;
    public boolean banned, dialogShown;
    boolean isNearby;
    boolean isLoggedIn2;
    public boolean isDrawing;
    public String question;
    boolean tutorialShown, hasTechnologies;
    String trapType;
    com.b.a.a.a.c_2 clusterManager;
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsClient;
    private Location lastLocation;
    final Handler handler;
    private FABToolbarLayout fabToolbar;
    private View positiveButton;

    @Override
    public void a(Location location) {
        lastLocation = location;
        // Users reporting a mock location are banned, except admins
        if (lastLocation.isFromMockProvider() && !userRole.equals("admin")) {
            String uid = FirebaseAuth.getInstance().a().a();
            FirebaseDatabase.a().b().a("geoloot")
                    .a("banlist").a(uid)
                    .a((Object) getString(R.string.bannedforfakelocation));
        }
    }



    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int activityType = intent.getIntExtra("activites-key", -1);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!clusterManager.a(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    com.google.android.gms.g.b_2.a(data).a().a();
                    if (actionType.equals("vip")) {
                        String uid = FirebaseAuth.getInstance().a().a();
                        FirebaseDatabase.a().b().a("geoloot").a("users").a(uid).a("club").a((Object) "true");
                        Snackbar.a(getWindow().getDecorView().getRootView(), getString(R.string.vipactivated), Snackbar.LENGTH_LONG).a();
                    }
                    if (actionType.equals("profession_materials")) {
                        String uid = FirebaseAuth.getInstance().a().a();
                        FirebaseDatabase.a().b().a("geoloot").a("professions").a(uid).a("materials").a(Integer.valueOf(gameLevel+=600));
                        Snackbar.a(getWindow().getDecorView().getRootView(), "+600 " + getString(R.string.professionmaterials), Snackbar.LENGTH_LONG).a();
                    }
                    if (actionType.equals("wildcard")) {
                        String uid = FirebaseAuth.getInstance().a().a();
                        FirebaseDatabase.a().b().a("geoloot").a("inventory").a(uid).a("wildcard").a(Integer.valueOf(Integer.valueOf(wildcardCount)+30));
                        Snackbar.a(getWindow().getDecorView().getRootView(), "+30 " + getString(R.string.wildcards), Snackbar.LENGTH_LONG).a();
                    }
                    if (actionType.equals("trap")) {
                        String uid = FirebaseAuth.getInstance().a().a();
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
                        FirebaseDatabase.a().b().a("geoloot").a("inventory").a(uid).a(trap).a(Integer.valueOf(count + 30));
                        Snackbar.a(getWindow().getDecorView().getRootView(), trapType + " +30", Snackbar.LENGTH_LONG).a();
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
                        LocationRequest mLocationRequest = LocationRequest.a();
                        mLocationRequest.a(100);
                        mLocationRequest.a(30 * 1000L);
                        mLocationRequest.b(5 * 1000L);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().a(mLocationRequest);
                        builder.a(true);
                        PendingResult<LocationSettingsResult> result =
                                LocationServices.d.a(apiClient,
                                        builder.a());
                        result.a(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void a(LocationSettingsResult locationSettingsResult) {
                                final Status status = locationSettingsResult.b();
                                locationSettingsResult.a();
                                int status_code = status.f();

                                switch (status_code) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            status.a(MapsPlayer.this, 2);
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
                .a((GoogleApiClient.b_2) this)
                .a((GoogleApiClient.c_2) this)
                .a((Api) LocationServices.a)
                .a(MapsPlayer.this, this)
                .b();
    }

    /**
     * Creates a location request
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest()
                .a(1000L)
                .b(500L)
                .a(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a location settings request
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.a(locationRequest).a(true);
        locationSettingsClient = builder.a();
    }

    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.d.a(apiClient, locationSettingsClient);
        result.a(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void a(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.b();
                int status_code = status.f();

                switch (status_code) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.a(MapsPlayer.this, 2);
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
        LocationServices.b.a(apiClient, this);
    }

    /**
     * Updates last location variable
     */
    private void updateLastLocation() {
        if (hasLocationPermission()) {
            if (ActivityCompat.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lastLocation = LocationServices.b.a(apiClient);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Updates last location variable
     */
    private void refreshLastLocation() {
        updateLastLocation();
        Location location = lastLocation;
    }

    /**
     * Starts location updates.
     *
     * @postcondition Requests permission if its not already granted.
     */
    private void startLocationUpdates() {
        try {
            if (hasLocationPermission()) {
                if (ActivityCompat.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.a(true);
                googleMap.b().a(true);
                LocationServices.b.a(apiClient, locationRequest, this);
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
        if (!ActivityCompat.a(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.a(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Checks if location permission is granted
     *
     * @return true if fine location permission is granted
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void b(int cause) {
        Log.d(TAG, "Conexión suspendida");
        apiClient.e();
    }

    @Override
    public void a(Status status) {
        if (status.d()) {
            Log.d(TAG, "Detección de actividad iniciada");
        } else {
            Log.e(TAG, "Error al iniciar/remover la detección de actividad: " + status.a());
        }
    }

    private void onIncorrectAnswer(final Marker marker, MaterialDialog dialog, DialogAction which) {
        String markerId = marker.c();
        String markerType = "incorrect";
        setPendingReward(markerType, markerId);
    }

    @Override
    public void a(final Marker marker) {
        String uid = FirebaseAuth.getInstance().a().a();
        fabToolbar.b();
        String title = marker.d();
        if (title.contains(getString(R.string.loot))) {
            BitmapDrawable mini = (BitmapDrawable) getResources().getDrawable(R.drawable.alchemy_mini);
            Drawable icon = getResources().getDrawable(R.drawable.alchemy_icon);
            int dlgMessage = R.string.vial;
            if (profession != null) {
                if (profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.alchemy_mini);
                    icon = getResources().getDrawable(R.drawable.alchemy_icon);
                } else if (profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.enchanting_mini);
                    dlgMessage = R.string.enchant;
                    icon = getResources().getDrawable(R.drawable.enchanting_icon);
                } else if (profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.blacksmithing_mini);
                    dlgMessage = R.string.iron;
                    icon = getResources().getDrawable(R.drawable.blacksmithing_icon);
                } else if (profession.equals(getString(R.string.inscription)) || profession.equals("inscription")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.inscription_mini);
                    dlgMessage = R.string.ink;
                    icon = getResources().getDrawable(R.drawable.inscription_icon);
                } else if (profession.equals(getString(R.string.mining)) || profession.equals("mining")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.mining_mini);
                    dlgMessage = R.string.ore;
                    icon = getResources().getDrawable(R.drawable.mining_icon);
                } else if (profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.jewelcrafting_mini);
                    dlgMessage = R.string.jewel;
                    icon = getResources().getDrawable(R.drawable.jewelcrafting_icon);
                } else if (profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.herbalism_mini);
                    dlgMessage = R.string.herb;
                    icon = getResources().getDrawable(R.drawable.herbalism_icon);
                } else if (profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")) {
                    mini = (BitmapDrawable) getResources().getDrawable(R.drawable.tailoring_mini);
                    dlgMessage = R.string.tail;
                    icon = getResources().getDrawable(R.drawable.tailoring_icon);
                }
            }
            new MaterialDialog.Builder(this)
                    .a(dlgMessage)
                    .b(getString(R.string.materialinfo) + ". " + getString(R.string.materialinfovideo))
                    .a(icon)
                    .i(R.string.SEEVIDEO)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            final String markerId = marker.c();
                            if (!userRole.equals("admin")) {
                                String markerType = "profession";
                                setPendingReward(markerType, markerId);
                            } else {
                                lastMarkerId = marker.c();
                                SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
                                if (!prefs.getBoolean("tutorial_professionmaterials2", false)) {
                                    showProfessionMaterials2Tutorial();
                                }
                                FirebaseDatabase db = FirebaseDatabase.a();
                                db.b().a("geoloot")
                                        .a("maps")
                                        .a("materials")
                                        .a(uid).e("title").d(lastMarkerId).a(1).b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.a()) {
                                            for (DataSnapshot doc : dataSnapshot.f()) {
                                                Map<String, Object> data = (Map<String, Object>) doc.b();
                                                String timeStamp = (String) data.get("timestamp");
                                                String title = (String) data.get("title");
                                                Map<String, Double> loc = (HashMap<String, Double>) data.get("location");
                                                Double latitude = loc.get("latitude");
                                                Double longitude = loc.get("longitude");
                                                LatLng location = new LatLng(latitude, longitude);

                                                FirebaseUser user = FirebaseAuth.getInstance().a();
                                                if (user != null) {
                                                    String uid = user.a();
                                                    banned = true;
                                                    Random random = new Random();
                                                    int randomValue = random.nextInt(50) + 3; // 3..52.
                                                    gameLevel += randomValue;
                                                    db.b().a("geoloot")
                                                            .a("maps")
                                                            .a("materials")
                                                            .a(uid).a(doc.e()).b();
                                                    db.b().a("geoloot")
                                                            .a("professions")
                                                            .a(uid).a("materials").a(Integer.valueOf(gameLevel));
                                                    Snackbar.a(getWindow().getDecorView().getRootView(), "+" + randomValue + " " + getString(R.string.materialprof), Snackbar.LENGTH_LONG).a();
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
                    .m(R.string.PREFERWALKING)
                    .f()
                    .i();
        }
        if (title.equals(getString(R.string.infowindowresponder))) {
            styleIncorrectMarker(marker);
            loadQuestion(marker.c());
        }
        if (title.equals(getString(R.string.correctanswer))) {
            new MaterialDialog.Builder(this)
                    .e(R.string.answeredcorrect)
                    .i(R.string.OK).i();
        }
        if (title.equals(getString(R.string.infowindowincorrect))) {
            new MaterialDialog.Builder(this)
                    .e(R.string.NEW_OPPORTUNITY)
                    .i(R.string.ACCEPT)
                    .m(R.string.CANCEL)
                    .a((dialog, which) -> onIncorrectAnswer(marker, dialog, which))
                    .i();
        }

        if (title.equals(getString(R.string.infowindowcame))) {
            FirebaseDatabase.a().b().a("geoloot").a("inventory").e().d(uid).b(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.a()) {
                        for (DataSnapshot doc : dataSnapshot.f()) {
                            Map<String, Object> data = (Map<String, Object>) doc.b();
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
                                    .e(R.string.CAMEHERE)
                                    .c(getString(R.string.usewildcard) + " (" + wildcardCount + ")")
                                    .k(R.string.BUYWILDCARD)
                                    .m(R.string.FREEWILDCARD)
                                    .a(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            styleIncorrectMarker(marker);
                                            useWildcard(marker.c());
                                        }
                                    })
                                    .c((dlg, which) -> onDismissed(dlg, which))
                                    .b(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            new MaterialDialog.Builder(MapsPlayer.this)
                                                    .e(R.string.NEW_OPPORTUNITY2)
                                                    .i(R.string.SEEVIDEO)
                                                    .b(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                new MaterialDialog.Builder(MapsPlayer.this)
                                                                        .e(R.string.nosurvey)
                                                                        .i(R.string.OK)
                                                                        .i();
                                                        }
                                                    })
                                                    .k(R.string.CANCEL)
                                                    .a(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            startWildcard(marker.c());
                                                        }
                                                    })
                                                    .i();
                                        }
                                    })
                                    .i();
                            if (Integer.valueOf(wildcardCount) > 0) {
                                positiveButton = dialog.a(DialogAction.POSITIVE);
                                positiveButton.setEnabled(true);
                            } else {
                                positiveButton = dialog.a(DialogAction.POSITIVE);
                                positiveButton.setEnabled(false);
                            }

                        }
                    }
                }

                private void onDismissed(MaterialDialog dialog, DialogAction which) {
                    showWildcardAd();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }
}
