/*
 * Shows a pull-to-refresh list of public maps from the Firebase Realtime Database, filtered by
 * icon category and optionally by a location search, and opens a tapped map in MapsPlayer.
 * onCreate starts a one-second connectivity loop, the Play services client (whose onConnected
 * triggers the first loadMaps), and a set of live database listeners for the version and
 * maintenance gate, bans, one-time messages, alerts, warnings, snackbars and the user's profile.
 * Each one-time notice is shown only when its key is absent from a per-user bookkeeping node, and
 * a write after showing keeps it from showing again. loadMaps reads selectedCategories, which the
 * category dialog rewrites, and the maintenance gate reads userRank, which the profile listener
 * fills. onDestroy stops the connectivity loop and removes the live listeners.
 */
package cyrimex.geotest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own refresh, scroll, Play services connection and location listener, so the
 * callbacks further down are methods of this class and the swipe layout and API client are given
 * this instance.
 */
public class map_list_general extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Its adapter is replaced on every loadMaps result; loadMaps sets it to null first, so the
     * list shows empty while a query is in flight.
     */
    ListView mapListView;
    /**
     * Holds the last submitted search text; loadMaps takes its own parameter, so refresh, scroll
     * and the category dialog call it with an empty string and do not reuse this value.
     */
    public String searchQuery = "";
    SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    /**
     * Set by the first ban entry the ban listener handles and never reset, so later firings of
     * that live listener do not stack another ban dialog in this activity instance.
     */
    boolean banChecked = false;
    String filter = "all";
    /**
     * Runs the connectivity check on the main thread; onDestroy clears every pending callback on
     * it, which is the only thing that stops the self-reposting loop.
     */
    final Handler connectionHandler = new Handler();
    /**
     * Built once in showNoConnectionDialog and then shown or dismissed by the connectivity loop
     * rather than recreated on each change.
     */
    MaterialDialog noConnectionDialog;
    // The live listeners this screen adds; onDestroy removes them.
    final LiveListeners liveListeners = new LiveListeners();
    /**
     * Starts as "user" and changes only when the profile listener fires; it is filled through
     * String.valueOf, so a missing rank field becomes the text "null". The maintenance gate lets
     * only "admin" through.
     */
    String userRank = "user";
    /**
     * Copied from the profile's club field the same way as userRank; profiles created here start
     * with "false".
     */
    String userClub = "false";

    /**
     * Unlike openLink, this does not skip empty strings; the parsed Uri goes straight to
     * startActivity, which throws ActivityNotFoundException when no app handles the intent.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Rebuilt on every load: cleared before the query, filled in the callback, reversed, and then
     * handed to a fresh adapter.
     */
    ArrayList<MapRecord> mapItems = new ArrayList<>();

    /**
     * Cleared together with mapItems at the start of every load.
     */
    final Set<String> loadedMapIds = new HashSet<>();
    final Set<Map> pendingMaps = new HashSet<>();

    /**
     * Icon names whose maps loadMaps keeps. It starts with all eight names, and the category
     * dialog replaces its content but refuses an empty choice, so it never becomes empty through
     * the dialog.
     */
    final Set<String> selectedCategories = new HashSet<>();
    private View progressView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports launch timing to Firebase Performance under this activity's fully qualified
        // name; onStart and onResume report their phases the same way before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.map_list_general");
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, otherwise those lookups return
        // null.
        setContentView(R.layout.map_list_general_copy2);

        progressView = findViewById(R.id.map_list_progress2);


        Button btnActionButton = (Button) findViewById(R.id.button_N);
        // Shows the offline dialog immediately and starts the one-second connectivity loop before
        // anything else loads; when a network is already up the dialog is dismissed at once.
        showNoConnectionDialog();
        btnActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The client connects asynchronously; the first loadMaps call is made from onConnected, so
        // the list stays empty until Play services reports a connection.
        buildApiClient();
        // locationRequest has to be set before onConnected passes it to requestLocationUpdates.
        createLocationRequest();

        // All eight category icons start selected, so the first load keeps every map whose icon is
        // one of these names; a map with any other icon never appears in the list.
        selectedCategories.add("fire_circleback");
        selectedCategories.add("umbrella_outline_circleback");
        selectedCategories.add("soccer_circleback");
        selectedCategories.add("flower_circleback");
        selectedCategories.add("duck_circleback");
        selectedCategories.add("city_circleback");
        selectedCategories.add("pine_tree_circleback");
        selectedCategories.add("anchor_circleback");

        // The tutorial flag lives in private preferences and is written only by markTutorialShown,
        // after the last tutorial step closes or when building the showcase throws.
        SharedPreferences shared = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        boolean tutorialShown = (shared.getBoolean("tutorial_maplist2", false));


        if (!tutorialShown) {
            showTutorial();
        }

        // Each of these registers a live listener that stays active until onDestroy, so it can
        // fire again whenever its database node changes while this screen is open.
        showUserSnackbars();
        showGlobalSnackbars();
        ensureUserProfile();

        final FirebaseDatabase myfirebase = FirebaseDatabase.getInstance();
        // Reads every child of info ordered by version_code; because the listener is live,
        // changing a version record on the server shows the maintenance and update dialogs again.
        Query versionQuery = myfirebase.getReference().child("geoloot").child("info").orderByChild("version_code");
        liveListeners.add(versionQuery, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> versionInfo = (Map<String, Object>) childSnapshot.getValue();
                        if (!versionInfo.containsKey("version_code")) {
                            continue; // info also holds stats/total_maps, which is no version record
                        }
                        // A version record must hold version_name, update_link, maintenance and
                        // update_info, because toString on a missing key throws inside the
                        // listener; version_code must also parse as an int for Integer.valueOf.
                        String latestVersionName = versionInfo.get("version_name").toString();
                        int latestVersionCode = Integer.valueOf(versionInfo.get("version_code").toString());
                        final String updatelink = versionInfo.get("update_link").toString();

                        final String maintenance = versionInfo.get("maintenance").toString();
                        // maintenance acts as a string switch: "false" means none, "true" shows
                        // the plain dialog, and any other text is appended as detail after
                        // more_info. Admins skip both, but only once their profile has loaded and
                        // set userRank.
                        if (maintenance.equals("false") || userRank.equals("admin")) {
                            // do nothing
                        } else {
                            // Showing a dialog while the activity is finishing can throw; the
                            // empty catch drops that dialog and the loop goes on to the update
                            // check.
                            try {
                                if (maintenance.equals("true")) {
                                    // No positiveText is set, and with cancelable,
                                    // canceledOnTouchOutside and autoDismiss all off, nothing in
                                    // this code closes the dialog, so it keeps covering the list.
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.maintenance)
                                            .content(getString(R.string.maintenancecontent))
                                            .onPositive((dialog, which) -> onMaintenanceLinkClicked(dialog, which)).canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.drawable.worker)
                                            .limitIconToDefaultSize().show();
                                } else {
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.maintenance)
                                            .content(getString(R.string.maintenancecontent) + "\n\n" + getString(R.string.more_info) + ": " + maintenance)
                                            .onPositive((dialog, which) -> onMaintenanceInfoClicked(dialog, which)).canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.drawable.worker)
                                            .limitIconToDefaultSize().show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        // The text "null" means no extra update info; any other value is appended
                        // to the mustupdate message in the second dialog.
                        final String updateinfo = versionInfo.get("update_info").toString();
                        try {
                            // The installed versionCode is compared with the stored version_code;
                            // for example installed 41 against stored 42 shows an update dialog,
                            // while installed 42 or higher shows nothing.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            int currentversionCode = pInfo.versionCode;
                            if (currentversionCode < latestVersionCode) {
                                if (updateinfo.equals("null")) {
                                    // Both update dialogs are non-cancellable and do not
                                    // auto-dismiss, so the user can only follow update_link or
                                    // leave; after UPDATE opens the link the dialog is still up
                                    // when the user comes back.
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.newversion)
                                            .content(R.string.mustupdate)
                                            .positiveText(R.string.UPDATE)
                                            .negativeText(R.string.EXIT)
                                            .onNegative((dialog, which) -> onExitClicked(dialog, which))
                                            .onPositive((dialog, which) -> onUpdateClicked(updatelink, dialog, which)).canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.mipmap.ic_launcher)
                                            .show();
                                } else {
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.newversion)
                                            .content(getString(R.string.mustupdate) + "\n\n" + getString(R.string.more_info) + ": " + updateinfo)
                                            .positiveText(R.string.UPDATE)
                                            .negativeText(R.string.EXIT)
                                            .onNegative((dialog, which) -> onExitClickedAfterInfo(dialog, which))
                                            .onPositive((dialog, which) -> onUpdateClickedAfterInfo(updatelink, dialog, which)).canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.mipmap.ic_launcher)
                                            .show();
                                }

                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // getPackageInfo is asked about this app's own package, so the
                            // exception is only logged and the update check is skipped for this
                            // record.
                            e.printStackTrace();
                        }
                    }

                }

            }

            private void onMaintenanceLinkClicked(MaterialDialog dialog, DialogAction which) {
                openLink("");
            }

            private void onMaintenanceInfoClicked(MaterialDialog dialog, DialogAction which) {
                openLink("");
            }

            // finish closes only this activity; the dialog is dismissed with its window.
            private void onExitClicked(MaterialDialog dialog, DialogAction which) {
                finish();
            }

            // update_link goes through openLink, which does nothing for an empty string and
            // otherwise opens it with ACTION_VIEW.
            private void onUpdateClicked(String updatelink, MaterialDialog dialog, DialogAction which) {
                openLink(updatelink);
            }

            private void onExitClickedAfterInfo(MaterialDialog dialog, DialogAction which) {
                finish();
            }

            private void onUpdateClickedAfterInfo(String updatelink, MaterialDialog dialog, DialogAction which) {
                openLink(updatelink);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
        // Three more live listeners; each shows a notice only when its key has no entry in a
        // per-user bookkeeping node and then writes one.
        showPendingMessages();
        showUserAlerts();
        showUserWarnings();

        FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in user is required here: getCurrentUser returns null when nobody is signed in,
        // and getUid on it would throw before any listener is added.
        String user_uid = user_information.getUid();

        // Matches the banlist child whose key equals this uid; its value is the reason text, and
        // the empty string picks the generic bannedaccount message.
        Query banQuery = FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").orderByKey().equalTo(user_uid);
        liveListeners.add(banQuery, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot banEntry : dataSnapshot.getChildren()) {
                        // Only the first entry is handled; banChecked stays true, so even a
                        // changed reason shows no second dialog in this activity instance.
                        if (banChecked) {

                        } else {
                            banChecked = true;

                            // The cast assumes a string value; showUserWarnings writes a warning
                            // message here, so an automatic ban carries that message as its
                            // reason.
                            final String reason = (String) banEntry.getValue();

                            if (reason.equals("")) {
                                try {
                                    // Back and outside taps cannot close the ban dialog; ENTENDIDO
                                    // signs the user out, and appeal opens the support page while
                                    // the dialog stays up because autoDismiss is off.
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.disabled)
                                            .content(R.string.bannedaccount)
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .iconRes(R.drawable.account_alert)
                                            .limitIconToDefaultSize()
                                            .positiveText(R.string.ENTENDIDO)
                                            .onPositive((dialog, which) -> onBanDismissed(dialog, which)).neutralText(R.string.appeal)
                                            .onNeutral((dialog, which) -> onBanAppealClicked(dialog, which)).autoDismiss(false).show();
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    new MaterialDialog.Builder(map_list_general.this)
                                            .title(R.string.disabled)
                                            .content(getString(R.string.bannedaccountfor) + " " + reason)
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .iconRes(R.drawable.account_alert)
                                            .limitIconToDefaultSize()
                                            .positiveText(R.string.ENTENDIDO)
                                            .onPositive((dialog, which) -> onBanDismissedWithReason(dialog, which)).neutralText(R.string.appeal)
                                            .onNeutral((dialog, which) -> onBanAppealClickedWithReason(dialog, which)).autoDismiss(false)
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        }

                    }
                }
            }

            // signOut leaves this screen for sign_in, so the ban dialog closes with the activity.
            private void onBanDismissed(MaterialDialog dialog, DialogAction which) {
                signOut();
            }

            private void onBanAppealClicked(MaterialDialog dialog, DialogAction which) {
                openUrl("https://appsupport.example/help/");
            }

            private void onBanDismissedWithReason(MaterialDialog dialog, DialogAction which) {
                signOut();
            }

            private void onBanAppealClickedWithReason(MaterialDialog dialog, DialogAction which) {
                openUrl("https://appsupport.example/help/");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Public maps live under this node; the item click below searches it again to turn a
        // tapped row back into a map key.
        final DatabaseReference publicMaps = database.getReference().child("geoloot").child("maps").child("public");
        mapListView = (ListView) findViewById(R.id.map_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light));
        progressView.animate();

        // The progress view stands in as the empty view while the first load runs; after four
        // seconds the real empty view takes over and the progress view is hidden, whether or not
        // data has arrived.
        mapListView.setEmptyView(findViewById(R.id.map_list_progress2));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapListView.setEmptyView(findViewById(R.id.emptyView));
                progressView.setVisibility(View.GONE);
            }
        }, 4000);

        mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // MapRecord is built without the map key, so the tap is matched back through its
                // timestamp text; every public map with an equal timestamp is opened, one
                // startActivity each.
                MapRecord mapInfo = (MapRecord) parent.getItemAtPosition(position);

                String timestamp = mapInfo.getTimestamp();

                Query search = publicMaps.orderByChild("timestamp").equalTo(timestamp);
                search.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            String mapId = childSnapshot.getKey();
                            openMap(mapId);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                    }
                });

            }
        });

        // Set a toolbar to replace the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // White title, subtitle and navigation icon; the icon exists here because
        // setDisplayHomeAsUpEnabled(true) was called just before, otherwise getNavigationIcon
        // would return null.
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.color_cursor_white);


        searchView.setHint(getString(R.string.search));


        // Submitting runs loadMaps with the raw text and then stores it in searchQuery; returning
        // false leaves the submit to the search view's own handling. Text changes are consumed
        // without loading anything.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadMaps(query);
                searchQuery = query;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
            }
        });

    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns; the key
     * matches the one onCreate reads.
     */
    private void markTutorialShown() {
        SharedPreferences shared = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("tutorial_maplist2", true);
        editor.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_list, menu);

        // The search view can be bound to its menu item only after the menu is inflated, so it
        // happens here and not in onCreate.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Help replays the tutorial whether or not the flag is set; finishing it writes the flag
        // again.
        if (id == R.id.action_help) {
            showTutorial();
            return true;
        }

        // Filter opens the category dialog, whose accept button reloads the list.
        if (id == R.id.action_filter) {
            showCategoryDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Back first closes an open search; otherwise it finishes this activity and starts navigation
     * as a new activity instead of returning to whatever was below on the stack.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            Intent intent = new Intent(map_list_general.this, navigation.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * MapsPlayer receives the key under "mapID" together with "from" set to "public".
     */
    void openMap(final String mapId) {


        Intent intent = new Intent(map_list_general.this, MapsPlayer.class);
        intent.putExtra("mapID", mapId);
        intent.putExtra("from", "public");
        startActivity(intent);


    }



    GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationRequest locationRequest;

    /**
     * enableAutoManage ties the client to this activity's lifecycle with this activity as the
     * failure listener; the Location and ActivityRecognition APIs are added before build.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .enableAutoManage(this, this)
                .build();
        apiClient.connect();
    }

    /**
     * Asks for high-accuracy fixes about once a second and accepts them as often as every half
     * second; each fix only replaces lastLocation.
     */
    private void createLocationRequest() {
        // create new LocationRequest and set presets
        locationRequest = new LocationRequest()
                .setInterval(1000L) // set preferred interval
                .setFastestInterval(500L) // set fastest interval
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // set priority
    }

    /**
     * Runs after each successful connection: it reads the cached fix, starts updates, and then
     * does a full load with an empty query.
     */
    @Override
    public void onConnected(Bundle bundle) {
        updateLastLocation();
        startLocationUpdates();

        loadMaps("");

    }

    /**
     * Updates are requested when either fine or coarse permission is granted; with neither, the
     * method returns quietly and asks for no permission itself.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // do nothing
        } else {
            // request location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    private void updateLastLocation() {
        fetchLastLocation();
        if (lastLocation != null) {

        }
    }

    /**
     * getLastLocation can return null when no fix is cached, so lastLocation stays null until
     * onLocationChanged delivers one.
     */
    private void fetchLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // do nothing
        } else {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
    }

    /**
     * Called on each fix from the request set up in startLocationUpdates; the location is stored
     * and nothing else reads it in this class.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Each onScroll callback starts a full reload with an empty query, which clears the list and
     * detaches the adapter first.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadMaps("");
    }

    /**
     * With an empty query it takes the last 200 public maps by key; otherwise it takes up to 7
     * maps whose location sorts at or after the lowercased text and keeps those that contain it.
     * For example "par" fetches the first 7 locations from "par" onward, such as "paris", and a
     * location sorting before "par" is never fetched.
     */
    public void loadMaps(String searchQuery) {
        // Clearing the list and detaching the adapter before the query means a slow or failed
        // query leaves the list empty, and onCancelled does nothing to restore it.
        mapItems.clear();
        loadedMapIds.clear();
        mapListView.setAdapter(null);
        FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        String user_uid = user_information.getUid();
        FirebaseDatabase.getInstance();
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        Query dbref;
        if (searchQuery.equals("")) {
            dbref = rootRef.child("maps").child("public").orderByKey().limitToLast(200);
        } else {
            try {
                searchQuery = searchQuery.toLowerCase();
            } catch (Exception e) {

            }
            dbref = rootRef.child("maps").child("public").orderByChild("location").startAt(searchQuery).limitToFirst(7);
        }
        // The parameter is reassigned above, so an effectively final copy is needed for the
        // anonymous listener to read it.
        final String searchQueryToUse = searchQuery;
        dbref.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot mapSnapshot : dataSnapshot.getChildren()) {

                        final String mapId = mapSnapshot.getKey();
                        final Map<String, Object> map = (Map<String, Object>) mapSnapshot.getValue();
                        // A kept map must have icon, location, state, creator and timestamp keys,
                        // because toString on a missing value throws inside the callback and stops
                        // the rest of the result.
                        final String iconName = map.get("icon").toString();
                        // Maps whose icon is not in selectedCategories are skipped before anything
                        // else is read from them.
                        if (selectedCategories.contains(iconName)) {
                            String location_name = map.get("location").toString();
                            try {
                                // Upper-cases only the first character, so "lima" becomes "Lima";
                                // an empty location makes substring throw and the catch keeps the
                                // text unchanged.
                                location_name = location_name.substring(0, 1).toUpperCase() + location_name.substring(1);
                            } catch (Exception e) {

                            }
                            // Without a query every category match is added; with one, the
                            // case-insensitive contains test drops the startAt overshoot, so 7
                            // fetched maps may give fewer rows.
                            if (searchQueryToUse.equals("")) {
                                mapItems.add(new MapRecord(location_name, map.get("state").toString(), map.get("creator").toString(), map.get("icon").toString(), map.get("timestamp").toString()));
                            } else if (location_name.toLowerCase().contains(searchQueryToUse.toLowerCase())) {
                                mapItems.add(new MapRecord(location_name, map.get("state").toString(), map.get("creator").toString(), map.get("icon").toString(), map.get("timestamp").toString()));
                            }
                        }

                    }

                    // Results arrive in ascending order of key or location, so reversing puts the
                    // highest first; for the 200-key load that means the largest keys appear at
                    // the top.
                    Collections.reverse(mapItems);

                    MapItemAdapter mapSearchedAdapter = new MapItemAdapter(map_list_general.this, MapRecord.class, R.layout.map_list_own_v2, mapItems) {
                        @Override
                        protected void bindView(View view, MapRecord map, int position) {
                            ((TextView) view.findViewById(android.R.id.text1)).setText(map.getLocation());
                            ((TextView) view.findViewById(android.R.id.text2)).setText(map.getCreator());
                            String iconName = map.getIcon();
                            // getIdentifier returns 0 for an unknown name and getDrawable(0) would
                            // throw; the category filter above lets through only the eight icon
                            // names listed in onCreate.
                            int res = getResources().getIdentifier(iconName, "drawable", getPackageName());
                            Drawable drawable = getResources().getDrawable(res);
                            ImageView iconView = (ImageView) view.findViewById(R.id.map_list_icon);
                            iconView.setImageDrawable(drawable);
                        }

                        @Override
                        public long getItemId(int position) {
                            // Every row reports id 0, so the id passed to onItemClick is not used;
                            // the click handler reads the record by position instead.
                            return 0;
                        }
                    };
                    mapListView.setAdapter(mapSearchedAdapter);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public void onRefresh() {
        loadMaps("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 5000);

    }


    /**
     * sign_in is started and this activity finished before signing out, so the live listeners are
     * removed later in onDestroy rather than before the sign-out.
     */
    private void signOut() {
        startActivity(new Intent(this, sign_in.class));
        finish();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * For each entry under ha, it checks whether user_ha holds that key for this user; if not, it
     * looks up an optional link under hal with the same key, shows the message, and records the
     * key in user_ha.
     */
    private void showPendingMessages() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query messagesQuery = FirebaseDatabase.getInstance().getReference().child("geoloot").child("ha").orderByKey();
        liveListeners.add(messagesQuery, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                        // Entries under ha must be plain strings; the cast fails for any other
                        // value type.
                        final String message = (String) messageSnapshot.getValue();
                        final String key = messageSnapshot.getKey();
                        final DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("geoloot");
                        // One single-value lookup per message, so messages whose key is already in
                        // user_ha are skipped without reading hal.
                        root.child("user_ha").child(user_uid).orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot ds) {
                                if (ds.exists()) {
                                    for (DataSnapshot entry : ds.getChildren()) {
                                    }
                                } else {
                                    // A hal entry adds a MORE_INFO button that opens its link;
                                    // without one, the dialogs below have only ENTENDIDO.
                                    root.child("hal").orderByKey().equalTo(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot ds) {
                                            if (ds.exists()) {
                                                for (DataSnapshot entry : ds.getChildren()) {
                                                    final String link = (String) entry.getValue();

                                                    try {
                                                        // The prefix picks title and icon; replace removes
                                                        // every occurrence of the prefix text, not only the
                                                        // leading one, and text without a known prefix gets
                                                        // the generic ha dialog.
                                                        if (message.startsWith("give:")) {
                                                            new MaterialDialog.Builder(map_list_general.this)
                                                                    .title(R.string.give)
                                                                    .content(message.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                    .iconRes(R.drawable.gold48)
                                                                    .onNeutral((dialog, which) -> onGiveClicked(link, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else if (message.startsWith("ad:")) {
                                                            new MaterialDialog.Builder(map_list_general.this)
                                                                    .title(R.string.advertisement)
                                                                    .content(message.replace("ad:", ""))
                                                                    .iconRes(R.drawable.ad_48)
                                                                    .onNeutral((dialog, which) -> onAdClicked(link, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else if (message.startsWith("promo:")) {
                                                            new MaterialDialog.Builder(map_list_general.this)
                                                                    .title(R.string.promo)
                                                                    .content(message.replace("promo:", ""))
                                                                    .iconRes(R.drawable.promo_48)
                                                                    .onNeutral((dialog, which) -> onPromoClicked(link, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else {
                                                            new MaterialDialog.Builder(map_list_general.this)
                                                                    .title(R.string.ha)
                                                                    .content(message + "\n\n- El Equipo de Geoloot")
                                                                    .iconRes(R.drawable.message_alert_big)
                                                                    .limitIconToDefaultSize()
                                                                    .onNeutral((dialog, which) -> onMessageClicked(link, dialog, which))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }

                                                        // The key is recorded only after the dialog is
                                                        // built; if building throws, the catch skips this
                                                        // write and the message is offered again on the next
                                                        // change.
                                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(user_uid).child(key).setValue(true);
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            } else {
                                                // Same prefix rules as above, but with no MORE_INFO
                                                // button because hal holds no entry for this key.
                                                try {
                                                    if (message.startsWith("give:")) {
                                                        new MaterialDialog.Builder(map_list_general.this)
                                                                .title(R.string.give)
                                                                .content(message.replace("give:", "") + "\n\n- El Equipo de Geoloot")
                                                                .iconRes(R.drawable.gold48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else if (message.startsWith("ad:")) {
                                                        new MaterialDialog.Builder(map_list_general.this)
                                                                .title(R.string.advertisement)
                                                                .content(message.replace("ad:", ""))
                                                                .iconRes(R.drawable.ad_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else if (message.startsWith("promo:")) {
                                                        new MaterialDialog.Builder(map_list_general.this)
                                                                .title(R.string.promo)
                                                                .content(message.replace("promo:", ""))
                                                                .iconRes(R.drawable.promo_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else {
                                                        new MaterialDialog.Builder(map_list_general.this)
                                                                .title(R.string.ha)
                                                                .content(message + "\n\n- El Equipo de Geoloot")
                                                                .iconRes(R.drawable.message_alert_big)
                                                                .limitIconToDefaultSize()
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    }

                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(user_uid).child(key).setValue(true);
                                                } catch (Exception e) {

                                                }
                                            }


                                        }

                                        private void onGiveClicked(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void onAdClicked(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void onPromoClicked(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        private void onMessageClicked(String link, MaterialDialog dialog, DialogAction which) {
                                            openUrl(link);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError firebaseError) {
                                        }


                                    });

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {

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
     * An empty link returns without starting anything; any other text is opened with ACTION_VIEW,
     * which throws ActivityNotFoundException if no app can handle it.
     */
    private void openLink(String link) {
        if (link.equals("")) {
            // no link
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
        }
    }

    /**
     * Turns selectedCategories into the dialog's preselected indices in the fixed order 0 to 7,
     * which must match the order of R.array.categories. With only soccer and duck selected, the
     * count is 2 and the loop yields [2, 4].
     */
    void showCategoryDialog() {
        int selectedCategoriesCount = 0;
        if (selectedCategories.contains("fire_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("umbrella_outline_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("soccer_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("flower_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("duck_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("city_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("pine_tree_circleback")) {
            selectedCategoriesCount++;
        }
        if (selectedCategories.contains("anchor_circleback")) {
            selectedCategoriesCount++;
        }

        // The array is sized to the count of selected known icons, so each loop pass below fills
        // exactly one slot.
        Integer[] selectedCategoriesIntegerList = new Integer[selectedCategoriesCount];
        Set<Integer> selectedCategoriesIntegerSet = new HashSet<Integer>();

        // Each pass takes the lowest index whose icon is selected and not yet used; the set
        // records used indices, so the next pass moves on to the next category.
        for (int i = 0; i < selectedCategoriesIntegerList.length; i++) {
            if (selectedCategories.contains("fire_circleback") && !selectedCategoriesIntegerSet.contains(0)) {
                selectedCategoriesIntegerList[i] = 0;
                selectedCategoriesIntegerSet.add(0);
                continue;
            }
            if (selectedCategories.contains("umbrella_outline_circleback") && !selectedCategoriesIntegerSet.contains(1)) {
                selectedCategoriesIntegerList[i] = 1;
                selectedCategoriesIntegerSet.add(1);
                continue;
            }
            if (selectedCategories.contains("soccer_circleback") && !selectedCategoriesIntegerSet.contains(2)) {
                selectedCategoriesIntegerList[i] = 2;
                selectedCategoriesIntegerSet.add(2);
                continue;
            }
            if (selectedCategories.contains("flower_circleback") && !selectedCategoriesIntegerSet.contains(3)) {
                selectedCategoriesIntegerList[i] = 3;
                selectedCategoriesIntegerSet.add(3);
                continue;
            }
            if (selectedCategories.contains("duck_circleback") && !selectedCategoriesIntegerSet.contains(4)) {
                selectedCategoriesIntegerList[i] = 4;
                selectedCategoriesIntegerSet.add(4);
                continue;
            }
            if (selectedCategories.contains("city_circleback") && !selectedCategoriesIntegerSet.contains(5)) {
                selectedCategoriesIntegerList[i] = 5;
                selectedCategoriesIntegerSet.add(5);
                continue;
            }
            if (selectedCategories.contains("pine_tree_circleback") && !selectedCategoriesIntegerSet.contains(6)) {
                selectedCategoriesIntegerList[i] = 6;
                selectedCategoriesIntegerSet.add(6);
                continue;
            }
            if (selectedCategories.contains("anchor_circleback") && !selectedCategoriesIntegerSet.contains(7)) {
                selectedCategoriesIntegerList[i] = 7;
                selectedCategoriesIntegerSet.add(7);
                continue;
            }
        }

        // alwaysCallMultiChoiceCallback calls onCategoriesSelected on every toggle, and its return
        // value decides whether that toggle is allowed.
        new MaterialDialog.Builder(this)
                .title(R.string.categories)
                .items(R.array.categories)
                .itemsCallbackMultiChoice(selectedCategoriesIntegerList, (dialog, which, text) -> onCategoriesSelected(dialog, which, text))
                .positiveText(R.string.ACCEPT)
                .onPositive((dialog, which) -> onCategoriesAccepted(dialog, which))
                .alwaysCallMultiChoiceCallback().show();
    }

    /**
     * Returns false when the new selection is empty, so unticking the last category is refused
     * with a toast and selectedCategories keeps its previous content because it is cleared only on
     * a non-empty choice.
     */
    private boolean onCategoriesSelected(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        boolean allowSelectionChange;
        if (which.length >= 1) {
            allowSelectionChange = true;
        } else {
            allowSelectionChange = false;
        }
        if (allowSelectionChange) {
            selectedCategories.clear();
        }
        for (int i = 0; i < which.length; i++) {
            // Each checked label is compared with a single string resource, so the labels in
            // R.array.categories must equal those strings exactly; a label that matches none adds
            // nothing.
            if (text[i].equals(getString(R.string.entertaiment))) {
                selectedCategories.add("fire_circleback");
            }
            if (text[i].equals(getString(R.string.music))) {
                selectedCategories.add("umbrella_outline_circleback");
            }
            if (text[i].equals(getString(R.string.sports))) {
                selectedCategories.add("soccer_circleback");
            }
            if (text[i].equals(getString(R.string.videogames))) {
                selectedCategories.add("flower_circleback");
            }
            if (text[i].equals(getString(R.string.health))) {
                selectedCategories.add("duck_circleback");
            }
            if (text[i].equals(getString(R.string.books))) {
                selectedCategories.add("city_circleback");
            }
            if (text[i].equals(getString(R.string.science))) {
                selectedCategories.add("pine_tree_circleback");
            }
            if (text[i].equals(getString(R.string.historyy))) {
                selectedCategories.add("anchor_circleback");
            }
        }

        if (!allowSelectionChange) {
            Toast.makeText(this, R.string.selectone, Toast.LENGTH_LONG).show();
        }
        return allowSelectionChange;
    }

    /**
     * Accepting reloads with an empty query, so an earlier search result is replaced by the full
     * list for the new categories.
     */
    private void onCategoriesAccepted(MaterialDialog dialog, DialogAction which) {
        loadMaps("");
    }

    void enableWifi() {
        // The Wi-Fi service is taken from the application context; the isWifiEnabled result on the
        // next lines is not used.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        wifiManager.isWifiEnabled();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which the first test
     * turns into false before isConnected is called.
     */
    public boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager)
                con.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    void showNoConnectionDialog() {
        // The dialog is built already shown and, with cancelable and autoDismiss off, only the
        // connectivity loop closes it; the positive button only tries to turn Wi-Fi on.
        noConnectionDialog = new MaterialDialog.Builder(this)
                .title(R.string.noconex)
                .content(R.string.connectyou)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .iconRes(R.drawable.disconnect)
                .limitIconToDefaultSize()
                .positiveText(R.string.CONNECTWIFI).autoDismiss(false)
                .onPositive((dialog, which) -> onEnableWifiClicked(dialog, which))
                .show();

        if (isOnline(this)) {
            try {
                noConnectionDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // Reposts itself every second in both branches, so it runs until onDestroy clears the
        // handler; it shows the dialog while offline and dismisses it once back online.
        final Runnable connectionCheck = new Runnable() {
            @Override
            public void run() {
                if (!isOnline(map_list_general.this)) {
                    connectionHandler.postDelayed(this, 1000);
                    if (!noConnectionDialog.isShowing()) {
                        try {
                            noConnectionDialog.show();
                        } catch (Exception e) {

                        }
                    }
                } else {
                    connectionHandler.postDelayed(this, 1000);
                    if (noConnectionDialog.isShowing()) {
                        try {
                            noConnectionDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };
        connectionHandler.postDelayed(connectionCheck, 1000);

    }

    /**
     * Tapping CONNECTWIFI leaves the dialog up; the next loop pass dismisses it once isOnline
     * reports a connection.
     */
    private void onEnableWifiClicked(MaterialDialog dialog, DialogAction which) {
        enableWifi();
    }


    /**
     * Per-user alerts under useralerts; each one is shown once, and its key is recorded under
     * sended_useralerts so later firings skip it.
     */
    private void showUserAlerts() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(user_uid).orderByKey();
        liveListeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Alert values must be plain strings; the same give, ad and promo prefixes
                        // as the ha messages choose the dialog style.
                        final String message = (String) child.getValue();
                        final String key = child.getKey();

                        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(user_uid).orderByKey().equalTo(key);
                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                                    }
                                } else {
                                    try {
                                        if (message.startsWith("give:")) {
                                            new MaterialDialog.Builder(map_list_general.this)
                                                    .title(R.string.give)
                                                    .content(message.replace("give:", ""))
                                                    .iconRes(R.drawable.gold48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else if (message.startsWith("ad:")) {
                                            new MaterialDialog.Builder(map_list_general.this)
                                                    .title(R.string.advertisement)
                                                    .content(message.replace("ad:", ""))
                                                    .iconRes(R.drawable.ad_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else if (message.startsWith("promo:")) {
                                            new MaterialDialog.Builder(map_list_general.this)
                                                    .title(R.string.promo)
                                                    .content(message.replace("promo:", ""))
                                                    .iconRes(R.drawable.promo_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(map_list_general.this)
                                                    .title(R.string.messagefromgeoloot)
                                                    .content(message)
                                                    .iconRes(R.drawable.user_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        }
                                        // Written after the dialog is shown; if showing throws,
                                        // the catch skips this write and the alert is tried again
                                        // on the next change.
                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(user_uid).child(key).setValue(true);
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
     * Each unseen warning is shown once and recorded under sended_userwarnings; once the user has
     * three or more warnings, an unseen one is written to banlist as the ban reason instead of
     * being shown.
     */
    private void showUserWarnings() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(user_uid).orderByKey();
        liveListeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        final String message = (String) child.getValue();
                        final String key = child.getKey();
                        // Counts every warning under the user, seen or not. With two warnings each
                        // is shown once; when a third arrives, that unseen third goes to banlist
                        // and shows no dialog.
                        final long warningCount = dataSnapshot.getChildrenCount();

                        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_userwarnings").child(user_uid).orderByKey().equalTo(key);
                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot ds) {

                                if (ds.exists()) {
                                    for (DataSnapshot child : ds.getChildren()) {

                                    }
                                } else {
                                    try {
                                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                                        if (warningCount >= 3) {
                                            // This branch records nothing under
                                            // sended_userwarnings, and the write to banlist sets
                                            // off the live ban listener registered in onCreate,
                                            // which then shows the ban dialog.
                                            database.getReference().child("geoloot").child("banlist").child(user_uid).setValue(message);
                                        } else {
                                            new MaterialDialog.Builder(map_list_general.this)
                                                    .title(R.string.warningalert)
                                                    .content(message)
                                                    .iconRes(R.drawable.account_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();

                                            // Recorded only on the dialog path, after show; if
                                            // show throws, the warning stays unseen and is offered
                                            // again.
                                            database.getReference().child("geoloot").child("sended_userwarnings").child(user_uid).child(key).setValue(true);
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

    /**
     * Three showcase steps are chained, each started from the previous step's hide callback; the
     * flag is written only after the last one or when building throws, so leaving mid-chain shows
     * the tutorial again next time.
     */
    private void showTutorial() {
        try {
            ViewTarget target = new ViewTarget(R.id.map_list_general_view, this);

            new ShowcaseView.Builder(this, true)
                    .withMaterialShowcase()
                    .setTarget(target)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setContentText(R.string.tutorial_publiclist)
                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            ViewTarget target = new ViewTarget(R.id.action_search, map_list_general.this);

                            new ShowcaseView.Builder(map_list_general.this, true)
                                    .withMaterialShowcase()
                                    .setTarget(target)
                                    .setStyle(R.style.CustomShowcaseTheme2)
                                    .setContentText(R.string.tutorial_search)
                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                        @Override
                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                            ViewTarget target = new ViewTarget(R.id.action_filter, map_list_general.this);

                                            new ShowcaseView.Builder(map_list_general.this, true)
                                                    .withMaterialShowcase()
                                                    .setTarget(target)
                                                    .setStyle(R.style.CustomShowcaseTheme2)
                                                    .setContentText(R.string.tutorial_filter)
                                                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                                        @Override
                                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                                            markTutorialShown();
                                                        }
                                                    }).build().show();
                                        }
                                    }).build().show();
                        }
                    }).build().show();
        } catch (Exception e) {
            markTutorialShown();
        }
    }

    /**
     * If users holds no entry for this uid, default fields are written; otherwise rank and club
     * are copied into userRank and userClub. The listener is live, so these writes fire it again,
     * this time with data.
     */
    private void ensureUserProfile() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query userQuery = FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").orderByKey().equalTo(user_uid);
        liveListeners.add(userQuery, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {

                        final Map<String, Object> userinfo = (Map<String, Object>) userSnapshot.getValue();
                        userRank = String.valueOf(userinfo.get("rank"));
                        userClub = String.valueOf(userinfo.get("club"));
                        if (userRank.equals("admin")) {

                        } else {

                        }


                    }

                } else {
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    database.getReference().child("geoloot").child("users").child(user_uid).child("name").setValue(user_information.getDisplayName());
                    database.getReference().child("geoloot").child("users").child(user_uid).child("email_query").setValue(user_information.getEmail());
                    // email_query keeps the address as given and email stores it lowercased;
                    // getEmail must be non-null here, or toLowerCase throws before rank and club
                    // are written.
                    database.getReference().child("geoloot").child("users").child(user_uid).child("email").setValue(user_information.getEmail().toLowerCase());
                    database.getReference().child("geoloot").child("users").child(user_uid).child("rank").setValue("user");
                    database.getReference().child("geoloot").child("users").child(user_uid).child("club").setValue("false");
                    // Setting null removes the profession child; the Object cast picks the
                    // setValue overload.
                    database.getReference().child("geoloot").child("users").child(user_uid).child("profession").setValue((Object) null);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Per-user snackbars need a message; button and action are optional and read as "null" when
     * absent. Entries with action openWheel are left alone, and any other entry is shown once and
     * then deleted from usersnackbars.
     */
    private void showUserSnackbars() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(user_uid).orderByKey();
        liveListeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        final Map<String, Object> snackbarinfo = (Map<String, Object>) child.getValue();
                        final String key = child.getKey();
                        // The second test compares two literals, so only the presence of message
                        // decides here; the openWheel check happens below.
                        if (snackbarinfo.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(snackbarinfo.get("message"));
                            String button = "null";
                            if (snackbarinfo.containsKey("button")) {
                                button = String.valueOf(snackbarinfo.get("button"));
                            }
                            final String buttonText = button;
                            String action = "null";
                            if (snackbarinfo.containsKey("action")) {
                                action = String.valueOf(snackbarinfo.get("action"));
                            }
                            if (!action.equals("openWheel")) {

                                // sended_usersnackbars is only read, never written, in this class;
                                // a shown entry is handled by deleting it from usersnackbars
                                // instead.
                                Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_usersnackbars").child(user_uid).orderByKey().equalTo(key);
                                final String snackbarAction = action;
                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.exists()) {
                                            for (DataSnapshot child : dataSnapshot.getChildren()) {

                                            }
                                        } else {
                                            try {
                                                // LENGTH_INDEFINITE is replaced by setDuration, so
                                                // the snackbar stays for 13 seconds.
                                                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                snackbar.setDuration(13000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark));
                                                    snackbar.setAction(buttonText, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Only actions starting with "link:" do anything:
                                                            // substring(5) drops that five-character prefix, so
                                                            // "link:x" opens "x"; other actions just dismiss the
                                                            // snackbar.
                                                            if (snackbarAction.startsWith("link:")) {
                                                                String linkvalue = snackbarAction.substring(5);
                                                                openUrl(linkvalue);
                                                            }
                                                        }
                                                    });
                                                }
                                                snackbar.show();

                                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                // action was already checked against openWheel
                                                // above, so the removal always runs; deleting the
                                                // entry fires the live listener again without it.
                                                if (snackbarAction.equals("openWheel")) {
                                                } else {
                                                    database.getReference().child("geoloot").child("usersnackbars").child(user_uid).child(key).removeValue();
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

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same shape as the user snackbars, but read from globalsnackbars for all users, shown for 15
     * seconds, and recorded per user under sended_globalsnackbars rather than deleted.
     */
    private void showGlobalSnackbars() {
        final FirebaseUser user_information = FirebaseAuth.getInstance().getCurrentUser();
        final String user_uid = user_information.getUid();

        Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("globalsnackbars").orderByKey();
        liveListeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        final Map<String, Object> snackbarinfo = (Map<String, Object>) child.getValue();
                        final String key = child.getKey();
                        if (snackbarinfo.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(snackbarinfo.get("message"));
                            String button = "null";
                            if (snackbarinfo.containsKey("button")) {
                                button = String.valueOf(snackbarinfo.get("button"));
                            }
                            final String buttonText = button;
                            String action = "null";
                            if (snackbarinfo.containsKey("action")) {
                                action = String.valueOf(snackbarinfo.get("action"));
                            }
                            if (!action.equals("openWheel")) {

                                // The lookup is keyed by this uid and the snackbar key, so each
                                // user sees each global snackbar once.
                                Query query = FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_globalsnackbars").child(user_uid).orderByKey().equalTo(key);
                                final String snackbarAction = action;
                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.exists()) {
                                            for (DataSnapshot child : dataSnapshot.getChildren()) {

                                            }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                snackbar.setDuration(15000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark));
                                                    snackbar.setAction(buttonText, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (snackbarAction.startsWith("link:")) {
                                                                String linkvalue = snackbarAction.substring(5);
                                                                openUrl(linkvalue);
                                                            }
                                                        }
                                                    });
                                                }
                                                snackbar.show();

                                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                                if (snackbarAction.equals("openWheel")) {
                                                } else {
                                                    // Deleting a global entry would hide it from every
                                                    // user, so this writes a per-user record instead.
                                                    database.getReference().child("geoloot").child("sended_globalsnackbars").child(user_uid).child(key).setValue(true);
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

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.map_list_general");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.map_list_general");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message on the handler, which ends the connectivity loop before the
        // activity goes away.
        connectionHandler.removeCallbacksAndMessages(null);
        // Removes the live listeners registered in onCreate so they stop firing, and showing
        // dialogs, once this activity is destroyed.
        liveListeners.removeAll();
        super.onDestroy();
    }
}
