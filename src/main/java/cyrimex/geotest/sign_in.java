/*
 * Runs the launch screen: it makes sure the user has accepted the terms (a boolean "tos" in the
 * private "GTST_PREFS" preferences), signs them in through FirebaseUI with Google, then opens
 * either the navigation screen or, when the launch link carried a map id, a map player. A map link
 * is parsed in onCreate into mapId and referrerId, and those fields steer every later branch.
 * Opening a map first checks location settings through a GoogleApiClient built in onCreate,
 * possibly via a system resolution prompt answered in onActivityResult with request code 1000. It
 * then looks the map up among public maps in the Firebase Realtime Database. Sign-in results come
 * back with request code 100.
 */
package cyrimex.geotest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Arrays;
import java.util.Map;

public class sign_in extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public String tag = "X";
    public String defaultScreen = "navigation";
    /**
     * Map id taken from the launch link; empty means no map was requested, and each branch that
     * compares it to "" then opens the navigation screen instead.
     */
    public String mapId = "";
    /**
     * Id parsed from the text after "refer_" in the launch link, passed on to the map player
     * unchanged.
     */
    public String referrerId = "";
    /**
     * Filled from the matched map record in locateAndOpenMap but not passed on; only mapId,
     * referrerId and the user's display name go to the next screen.
     */
    String location, state, timestamp, icon, key;
    /**
     * Set true once the map lookup answers, whether or not the map exists; stays false on a
     * database error.
     */
    boolean dataLoaded = false;
    boolean pending = false;
    /**
     * Location client used by locateAndOpenMap for the settings check; built and connected once in
     * onCreate.
     */
    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports launch timing to Firebase Performance; the matching calls in onStart and
        // onResume mark the later stages, each made before the super call.
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.sign_in");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        SignInButton signIn = (SignInButton) findViewById(R.id.sign_in_button);

        // Set click listeners
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        View layout = findViewById(android.R.id.content);

        // Must be built before the sign-in branch below, because a signed-in user with accepted
        // terms and a map link reaches locateAndOpenMap right away, and that method passes
        // apiClient to the settings check. connect() returns at once and connects in the
        // background.
        if (this.apiClient == null) {
            this.apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            this.apiClient.connect();
        }

        SharedPreferences settings = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        boolean acceptedTOS = settings.getBoolean("tos", false);

        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            String url = this.getIntent().getDataString();
            // Everything up to and including the marker and its slash is dropped, leaving
            // "<mapId>_refer_<referrerId>". Example: path "abc_refer_xyz" gives referrerId
            // "refer_xyz", then "xyz", and mapId "abcxyz" minus "xyz", which is "abc". With no
            // underscore, indexOf gives -1, referrerId becomes the whole path and mapId ends up
            // empty.
            if (url.contains("play843189489229")) {
                String path = url.replaceFirst("^.*?play843189489229/", "");
                referrerId = path.substring(path.indexOf("_") + 1).replace("refer_", "");
                mapId = path.replace("_refer_", "").replace(referrerId, "");
            }
            // Any link containing "tos" shows the terms dialog and opens the terms page,
            // independent of the sign-in branch below, which may show a dialog of its own on top.
            if (url.contains("tos")) {
                showTermsOfService();
            }
        }

        // With no user, signIn() either shows the terms dialog or launches the sign-in screen. A
        // returning user with accepted terms goes straight on; one without gets the start dialog
        // below.
        if (mAuth.getCurrentUser() == null) {
            signIn();
        } else {
            if (acceptedTOS) {
                FirebaseUser logedInUser = mAuth.getCurrentUser();
                Toast.makeText(sign_in.this, getString(R.string.havelogedinas) + " " + logedInUser.getDisplayName(), Toast.LENGTH_SHORT).show();
                Snackbar.make(layout, getString(R.string.welcometogtst) + " " + logedInUser.getDisplayName(), Snackbar.LENGTH_SHORT).show();
                if (!mapId.equals("")) {
                    locateAndOpenMap();
                } else {
                    Intent nav = new Intent(sign_in.this, navigation.class);
                    startActivity(nav);
                }
            } else {
                // Not cancelable, so one of the three buttons must be pressed. Accept saves the
                // flag and calls signIn(), which then launches the sign-in screen even though a
                // user is already signed in; its OK result continues in onActivityResult.
                new MaterialDialog.Builder(this)
                        .title(R.string.welcometogtst)
                        .content(R.string.registerTOS)
                        .positiveText(R.string.ENTENDIDO)
                        .negativeText(R.string.EXIT)
                        .neutralText(R.string.MORE_INFO)
                        .onNegative((dialog, which) -> exitFromStartDialog(dialog, which))
                        .onNeutral((dialog, which) -> openTosFromStartDialog(dialog, which))
                        .onPositive((dialog, which) -> acceptFromStartDialog(dialog, which))
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .iconRes(R.mipmap.ic_launcher)
                        .limitIconToDefaultSize()
                        .show();
            }
        }


    }

    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] nw = connectivityManager.getAllNetworks();
            if (nw != null) {
                for (int i = 0, n = nw.length; i < n; i++) {
                    if ((null != nw[i])
                            && (connectivityManager.getNetworkInfo(nw[i]).isConnected())) {
                        return true;
                    }
                }
            }
        } else {
            NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
            if (allNetworks != null) {
                for (int i = 0; i < allNetworks.length; i++) {
                    if (allNetworks[i].getState() == NetworkInfo.State.CONNECTED) return true;
                }
            }
            NetworkInfo mNetwork = connectivityManager.getActiveNetworkInfo();
            return null != mNetwork && mNetwork.isConnected();
        }

        // Reached only on Lollipop and later, when no network is connected or the array is null.
        return false;
    }

    /**
     * Reads the terms flag fresh on each call, so after acceptTerms() stores it this same method
     * proceeds to FirebaseUI. Without the flag it shows the terms dialog, whose accept button
     * loops back here through acceptTerms().
     */
    public void signIn() {

        // Get shared prefs
        SharedPreferences settings = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        boolean acceptedTOS = settings.getBoolean("tos", false);

        // Request code 100 ties the FirebaseUI result to the first branch of onActivityResult.
        // Only the Google provider is offered, and Smart Lock is switched off.
        if (acceptedTOS) {
            // Start FirebaseAuthUI
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setLogo(R.drawable.ic_launcher)
                            .setTosAndPrivacyPolicyUrls("https://app.example/tos.html", "https://app.example/privacy.html")
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.GoogleBuilder().build()))
                            .setIsSmartLockEnabled(false)
                            .build(),
                    100);
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.welcometogtst)
                    .content(R.string.registerTOS)
                    .positiveText(R.string.ENTENDIDO)
                    .negativeText(R.string.EXIT)
                    .neutralText(R.string.MORE_INFO)
                    .onNegative((dialog, which) -> exitFromDialog(dialog, which))
                    .onNeutral((dialog, which) -> openTosFromDialog(dialog, which))
                    .onPositive((dialog, which) -> acceptFromDialog(dialog, which))
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .iconRes(R.mipmap.ic_launcher)
                    .limitIconToDefaultSize()
                    .show();
        }

    }

    /**
     * Button handlers for the dialog in signIn(); the two groups below do the same for the start
     * dialog in onCreate and the dialog in showTermsOfService().
     */
    private void exitFromDialog(MaterialDialog dialog, DialogAction which) { exitApp(); }

    private void openTosFromDialog(MaterialDialog dialog, DialogAction which) { showTermsOfService(); }

    private void acceptFromDialog(MaterialDialog dialog, DialogAction which) { acceptTerms(); }

    private void exitFromStartDialog(MaterialDialog dialog, DialogAction which) { exitApp(); }

    private void openTosFromStartDialog(MaterialDialog dialog, DialogAction which) { showTermsOfService(); }

    private void acceptFromStartDialog(MaterialDialog dialog, DialogAction which) { acceptTerms(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // user is signed in!

                if (!mapId.equals("")) {
                    locateAndOpenMap();
                } else {
                    Intent nav = new Intent(sign_in.this, navigation.class);
                    startActivity(nav);
                }
            } else {
                // user is not signed in.
                if (!isNetworkAvailable(sign_in.this)) {
                    new MaterialDialog.Builder(sign_in.this).title(R.string.disabled).content(R.string.bannedaccount).iconRes(R.drawable.account_alert).limitIconToDefaultSize().show();
                }
            }
        }

        // Both accepting and declining the location prompt rerun locateAndOpenMap. If settings are
        // still not satisfied, the check returns RESOLUTION_REQUIRED again and the prompt
        // reappears, so the map opens only once settings pass. Other result codes are ignored.
        if (requestCode == 1000) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    locateAndOpenMap();
                    break;
                case Activity.RESULT_CANCELED:
                    locateAndOpenMap();
                    break;
            }
        }

    }

    /**
     * Asks Play services whether current location settings satisfy a high-accuracy request (30 s
     * interval, 5 s fastest). Only SUCCESS moves on to the database lookup; status codes other
     * than RESOLUTION_REQUIRED and SUCCESS fall out of the switch with no action, leaving the user
     * on this screen.
     */
    void locateAndOpenMap() {
        LocationRequest mLocationRequest;
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000L);
        mLocationRequest.setFastestInterval(5 * 1000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult settingsResult) {
                final Status status = settingsResult.getStatus();
                settingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(sign_in.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // Keys under "public" are unique, so ordering by key and matching mapId yields
                    // at most one child, and the loop below runs at most once; a map not stored
                    // under "public" yields none.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All good!
                        FirebaseDatabase.getInstance().getReference()
                                .child("geoloot")
                                .child("maps")
                                .child("public")
                                .orderByKey()
                                .equalTo(mapId)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    for (DataSnapshot mapSnapshot : snapshot.getChildren()) {

                                        // Save parameters from firebase
                                        Map theValues = (Map) mapSnapshot.getValue();

                                        // String.valueOf turns a missing field into the text
                                        // "null" instead of throwing.
                                        location = String.valueOf(theValues.get("location"));
                                        state = String.valueOf(theValues.get("state"));
                                        timestamp = String.valueOf(theValues.get("timestamp"));
                                        icon = String.valueOf(theValues.get("icon"));
                                        key = mapSnapshot.getKey();

                                        // The current user's display name is sent as
                                        // "referrerName"; the parsed referrerId is sent separately
                                        // as "referrerID".
                                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                        currentUser.getUid();
                                        dataLoaded = true;

                                        // Move to next activity and pass name
                                        Intent playerIntent = new Intent(sign_in.this, MapsPlayer.class);
                                        playerIntent.putExtra("mapID", mapId);
                                        playerIntent.putExtra("referrerID", referrerId);
                                        playerIntent.putExtra("referrerName", currentUser.getDisplayName());
                                        // This activity is not finished, so it stays beneath the
                                        // map player in the back stack.
                                        startActivity(playerIntent);
                                    }
                                } else {
                                    // The not-found dialog can only be closed by its button, which
                                    // opens the navigation screen.
                                    dataLoaded = true;
                                    new MaterialDialog.Builder(sign_in.this)
                                            .content(R.string.nomaporprivate)
                                            .positiveText(R.string.ENTENDIDO)
                                            .onPositive((dialog, which) -> openNavigation(dialog, which))
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .show();
                                }
                            }

                            private void openNavigation(MaterialDialog dialog, DialogAction which) {
                                Intent nav = new Intent(sign_in.this, navigation.class);
                                startActivity(nav);
                            }

                            // A database error leaves dataLoaded false and shows nothing, so the
                            // user stays on this screen.
                            @Override
                            public void onCancelled(DatabaseError firebaseError) {

                            }
                        });
                        break;
                }
            }
        });
    }

    public void tos(View view) {



    }

    /**
     * commit() writes the flag synchronously; signIn() then reads it back as true and launches the
     * sign-in screen instead of showing the terms dialog again.
     */
    private void acceptTerms() {
        SharedPreferences settings = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tos", true);
        editor.commit();
        signIn();
    }

    /**
     * Shows the terms dialog and at the same time opens the terms page in a browser, so the dialog
     * is waiting when the user returns. Its More info button calls this method again, stacking
     * another dialog and opening the page once more.
     */
    private void showTermsOfService() {
        new MaterialDialog.Builder(this)
                .title(R.string.welcometogtst)
                .content(R.string.registerTOS)
                .positiveText(R.string.ENTENDIDO)
                .negativeText(R.string.EXIT)
                .neutralText(R.string.MORE_INFO)
                .onNegative((dialog, which) -> exitFromTosDialog(dialog, which))
                .onNeutral((dialog, which) -> openTosFromTosDialog(dialog, which))
                .onPositive((dialog, which) -> acceptFromTosDialog(dialog, which))
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .iconRes(R.mipmap.ic_launcher)
                .limitIconToDefaultSize()
                .show();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/tos.html"));
        startActivity(intent);
    }

    private void exitFromTosDialog(MaterialDialog dialog, DialogAction which) { exitApp(); }

    private void openTosFromTosDialog(MaterialDialog dialog, DialogAction which) { showTermsOfService(); }

    private void acceptFromTosDialog(MaterialDialog dialog, DialogAction which) { acceptTerms(); }

    /**
     * finish() removes this screen, then the home-screen intent sends the user to the launcher;
     * FLAG_ACTIVITY_NEW_TASK lets it start in its own task.
     */
    private void exitApp() {
        finish();

        Intent exit = new Intent(Intent.ACTION_MAIN);
        exit.addCategory(Intent.CATEGORY_HOME);
        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exit);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reconnects immediately whenever the location client is suspended, so later settings checks
     * in locateAndOpenMap use a client that is connecting again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Replaces the default back action: super is not called, so back leaves only through the
     * confirmation, whose OK button runs exitApp().
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .content(R.string.exitapp)
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .onPositive((dialog, which) -> exitFromBackDialog(dialog, which))
                .show();
    }

    private void exitFromBackDialog(MaterialDialog dialog, DialogAction which) {
        exitApp();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.sign_in");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.sign_in");
        super.onStart();
    }

}
