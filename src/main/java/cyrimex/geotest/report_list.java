/*
 * Runs a moderator screen that lists reports of one type from the Firebase Realtime Database and
 * lets staff inspect and act on the marker question each report points to. onCreate starts the
 * live listeners (profile, ban, version info, broadcast messages, alerts, warnings, snackbars),
 * builds the list and search views, and connects Google Play services; onConnected then triggers
 * the first loadReports. Tapping a row finds the report key again, loadMarkerQuestions fills the
 * shared question and answer fields, and showAnswerChoices opens the dialog from which the state,
 * reporter, details, edit and category dialogs branch. Many steps hand data over through instance
 * fields rather than parameters (the report fields, markerKey, markerEditor, the answer strings,
 * positiveButton, dialogType), so each dialog assumes the step before it has already run.
 * onDestroy stops the connection poll and removes the live listeners.
 */
package cyrimex.geotest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Acts as its own listener for swipe refresh, Play services connection and location updates;
 * onCreate, buildApiClient and requestLocationUpdates register it by passing this.
 */
public class report_list extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    /**
     * The report fields, with reporter and reportId below, are copied from the tapped row in the
     * item-click callback so saveQuestion can call loadMarkerQuestions again after an edit without
     * the row at hand.
     */
    String reportTimestamp;
    String reportDescription;
    String reportCategory;
    /**
     * Key of the marker last matched in loadMarkerQuestions; saveQuestion builds every write path
     * from it, so an edit only makes sense after that lookup has run for the same report.
     */
    String markerKey;
    /**
     * The question and four answers of the marker being inspected, filled by the five reads in
     * loadMarkerQuestions, shown by showAnswerChoices, preloaded into the edit dialog, and set
     * back to empty by saveQuestion before it writes.
     */
    public String incorrectAnswer3 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer1 = "";
    public String correctAnswer = "";
    public String question = "";
    String reporter;
    String reportId;
    /**
     * Play services client for location and activity recognition, built and connected once from
     * onCreate.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    ListView listView;
    /**
     * Last submitted search text; refresh and filter changes reload with an empty search instead
     * of this value.
     */
    public String searchQuery = "";
    /**
     * Keeps one loadMarkerQuestions run from opening the answer dialog more than once;
     * loadMarkerQuestions clears it at the start of every run.
     */
    boolean actionDone = false;
    SwipeRefreshLayout swipeRefresh;
    private View progressView;
    private MaterialSearchView searchView;
    /**
     * Band goal for the profile shown by showUserLevel; it becomes the maximum of that dialog's
     * progress bar.
     */
    int levelGoal;
    /**
     * Editor id read from the matched marker; the reported-user action in showReporterActions
     * opens this user's profile.
     */
    String markerEditor;
    private Toolbar toolbar;
    /**
     * Marker count of the profile last read by showUserLevel; the progress dialogs' show listeners
     * read it, so a second profile read before the first dialog appears overwrites it.
     */
    int markerCount;
    /**
     * Makes the ban dialog appear at most once per activity, even though the ban listener fires
     * again on every change to the entry.
     */
    boolean banChecked = false;
    /**
     * Reset by each deleteQuestion call so that only the first marker it removes sends its editor
     * a warning.
     */
    boolean editorNotified = false;
    /**
     * Built once by checkConnection; the one-second poll then shows or hides this same instance
     * rather than building a new one.
     */
    MaterialDialog noConnectionDialog;
    /**
     * Text of the alert sent to the reporter when a report is marked solved; showStateDialog
     * resets it to the default string and showMessageInput may replace it.
     */
    String solvedMessage;
    /**
     * Text of the warning sent to the marker's editor when deleteQuestion removes the marker;
     * reset and replaced the same way as solvedMessage.
     */
    String invalidMessage;
    String reportState;

    /**
     * One flag per edit field, 1 when that field passes its check and 0 otherwise; the edit
     * dialog's positive button is enabled only when all five add up to 5.
     */
    public int questionValid = 0;
    public int correctValid = 0;
    public int incorrect1Valid = 0;
    public int incorrect2Valid = 0;
    public int incorrect3Valid = 0;

    private EditText questionField;
    private EditText correctField;
    private EditText incorrect1Field;
    private EditText incorrect2Field;
    private EditText incorrect3Field;
    /**
     * Shared by the question-edit dialog and the change-category dialog, so it always refers to
     * the button of whichever of the two was built last.
     */
    private View positiveButton;

    CircleImageView avatarView;
    String stateFilter = "all";
    /**
     * showQuestionDialog builds nothing unless this is true.
     */
    boolean canEdit = true;

    private Location lastLocation;
    /**
     * Runs the connection poll started in checkConnection; onDestroy clears every callback on it,
     * which is what ends the poll.
     */
    final Handler handler = new Handler();
    // The live listeners this screen adds; onDestroy removes them.
    final LiveListeners liveListeners = new LiveListeners();
    /**
     * Mirrors the delete-question checkbox in the state dialog; showStateDialog sets it back to
     * true so it matches the box, which starts checked.
     */
    private boolean deleteQuestionChecked = true;
    /**
     * Read from the user's profile by loadUserProfile's listener; until that data arrives rank
     * stays user, so admin-only branches behave as for a normal user.
     */
    String rank = "user";
    String club = "false";

    /**
     * Starts a view intent for the given address; unlike openLinkIfPresent it does not skip an
     * empty string.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Records this activity's start time with Firebase Performance before the framework's own
     * onStart, as onCreate and onResume do for their phases.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.report_list");
        super.onStart();

    }

    /**
     * Rows for the list adapter, cleared and rebuilt on every loadReports call.
     */
    ArrayList<ReportItem> reports = new ArrayList<>();
    final Set<String> seenKeys = new HashSet<>();
    final Set<Map> seenMaps = new HashSet<>();
    /**
     * Report states the list shows; onCreate seeds all three and the filter dialog rewrites it,
     * never leaving it empty.
     */
    final Set<String> selectedStates = new HashSet<>();

    /**
     * Sets up listeners, views and callbacks in one pass; the report list itself stays empty until
     * onConnected calls loadReports.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.report_list");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_list_general_copy2);
        progressView = findViewById(R.id.map_list_progress2);
        Button btn_N = (Button) findViewById(R.id.button_N);

        // Runs first so the no-connection dialog can cover the screen while the rest of the setup
        // continues.
        checkConnection();

        avatarView = (CircleImageView) findViewById(R.id.iv_avatar_menu);

        btn_N.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }

        });

        // Connecting here leads to onConnected, which loads the first page of reports; without a
        // connection the list fills only after a refresh, search or filter change.
        buildApiClient();
        createLocationRequest();
        // All three states start selected, so the first load shows every report regardless of its
        // state.
        selectedStates.add("open");
        selectedStates.add("solved");
        selectedStates.add("invalid");

        // Starts the live profile listener that fills rank and club, which the version dialog and
        // the profile dialogs read later.
        loadUserProfile();
        SharedPreferences prefs = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        boolean mapListTutorial = prefs.getBoolean("tutorial_maplist", false);

        showUserSnackbars();
        showGlobalSnackbars();

        // INFO ACTUALIZACIÓN
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("info").orderByChild("version_code"), new ValueEventListener() {
            // Fires on every change to the info node; each child that carries version_code is one
            // version record, checked first for maintenance mode and then for a newer build.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        Map updateInfoMap = (Map) postSnapshot.getValue();
                        if (!updateInfoMap.containsKey("version_code")) {
                            continue; // info also holds stats/total_maps, which is no version record
                        }
                        // All four fields are read with toString, so each record must hold
                        // version_name, version_code, update_link and maintenance.
                        String version_name = updateInfoMap.get("version_name").toString();
                        int version_code = Integer.valueOf(updateInfoMap.get("version_code").toString());
                        String update_link = updateInfoMap.get("update_link").toString();
                        String maintenance = updateInfoMap.get("maintenance").toString();

                        // Nothing happens when maintenance is false or the viewer is an admin; any
                        // other value puts up a dialog that cannot be cancelled or dismissed.
                        if(maintenance.equals("false") || rank.equals("admin")){

                        }else{
                            try{
                                // The value true shows the standard maintenance text alone; any
                                // other value is shown to the user as extra information after it.
                                if(maintenance.equals("true")) {
                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.maintenance)
                                            .content(getString(R.string.maintenancecontent))
                                            .onPositive((dialog, which) -> openEmptyLink(dialog, which))
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.drawable.worker)
                                            .limitIconToDefaultSize()
                                            .show();
                                }else{
                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.maintenance)
                                            .content(getString(R.string.maintenancecontent)+"\n\n"+getString(R.string.more_info)+": "+maintenance)
                                            .onPositive((dialog, which) -> openEmptyLinkInfo(dialog, which))
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.drawable.worker)
                                            .limitIconToDefaultSize()
                                            .show();
                                }
                            }

                            catch (Exception e) {

                            }
                        }

                        String update_info = updateInfoMap.get("update_info").toString();

                        // Compares this build's versionCode with the record's; only a lower
                        // installed code prompts. For example, installed 41 against a record of 42
                        // shows the dialog, while 42 against 42 shows nothing.
                        PackageInfo pInfo = null;
                        try {
                            pInfo = report_list.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                            int versionCode = pInfo.versionCode;

                            if(versionCode < version_code) {

                                // The literal text null marks a record without extra update
                                // information; any other value is appended under a
                                // more-information heading.
                                if(update_info.equals("null")){
                                    // Cannot be cancelled or dismissed; the user must either open
                                    // the update link or close this activity with the exit button.
                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.newversion)
                                            .content(R.string.mustupdate)
                                            .positiveText(R.string.UPDATE)
                                            .negativeText(R.string.EXIT)
                                            .onNegative((dialog, which) -> finishApp(dialog, which))
                                            .onPositive((dialog, which) -> openUpdateLink(update_link, dialog, which))
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.mipmap.ic_launcher)
                                            .show();

                                }else{

                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.newversion)
                                            .content(getString(R.string.mustupdate)+"\n\n"+getString(R.string.more_info)+": "+update_info)
                                            .positiveText(R.string.UPDATE)
                                            .negativeText(R.string.EXIT)
                                            .onNegative((dialog, which) -> finishAppFromUpdate(dialog, which))
                                            .onPositive((dialog, which) -> openUpdateLinkFromInfo(update_link, dialog, which))
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .autoDismiss(false)
                                            .iconRes(R.mipmap.ic_launcher)
                                            .show();
                                }
                            } else{
                                // SIN VERSION SUPERIOR
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }

            private void openUpdateLinkFromInfo(String update_link, MaterialDialog dialog, DialogAction which) {
                openLinkIfPresent(update_link);
            }

            private void finishAppFromUpdate(MaterialDialog dialog, DialogAction which) {
                finish();
            }

            // finish closes this activity only; other activities in the task remain.
            private void finishApp(MaterialDialog dialog, DialogAction which) {
                finish();
            }


            private void openEmptyLink(MaterialDialog dialog, DialogAction which) {
                openLinkIfPresent("");
            }

            private void openEmptyLinkInfo(MaterialDialog dialog, DialogAction which) {
                openLinkIfPresent("");
            }

            private void openUpdateLink(String update_link, MaterialDialog dialog, DialogAction which) {
                openLinkIfPresent(update_link);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each of these starts a live listener on its own node and records what it shows for this
        // user, so an item appears once even though its listener fires again.
        showHaMessages();
        showUserAlerts();
        showUserWarnings();

        // VERIFICA SI EL USUARIO ESTA BANEADO
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The query matches keys equal to the user id, so it returns at most this user's ban entry
        // and fires again whenever that entry is written.
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").orderByKey().equalTo(userId), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){

                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                        // The entry's value is the ban reason; an empty reason shows the
                        // permanent-ban text, anything else is quoted after the banned-for text.
                        String reason = (String) postSnapshot.getValue();

                        // Checked before any dialog is built so later firings of this listener do
                        // not stack a second ban dialog on the first.
                        if(!banChecked) {
                            banChecked = true;

                            boolean isPermanent = reason.equals("");

                            try {

                                if(isPermanent) {

                                    // Neither ban dialog can be dismissed; the positive button
                                    // signs out and opens the sign-in screen, and the neutral one
                                    // opens the help page for an appeal.
                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.disabled)
                                            .content(R.string.bannedaccount)
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .iconRes(R.drawable.account_alert)
                                            .limitIconToDefaultSize()
                                            .positiveText(R.string.ENTENDIDO)
                                            .onPositive((dialog, which) -> signOutAndOpenSignInBan(dialog, which))
                                            .neutralText(R.string.appeal)
                                            .onNeutral((dialog, which) -> openHelpBan(dialog, which))
                                            .autoDismiss(false)
                                            .show();


                                }else{
                                    new MaterialDialog.Builder(report_list.this)
                                            .title(R.string.disabled)
                                            .content(getString(R.string.bannedaccountfor) + " " + reason )
                                            .canceledOnTouchOutside(false)
                                            .cancelable(false)
                                            .iconRes(R.drawable.account_alert)
                                            .limitIconToDefaultSize()
                                            .positiveText(R.string.ENTENDIDO)
                                            .onPositive((dialog, which) -> signOutAndOpenSignInWithReason(dialog, which))
                                            .neutralText(R.string.appeal)
                                            .onNeutral((dialog, which) -> openHelpWithReason(dialog, which))
                                            .autoDismiss(false)
                                            .show();

                                }
                            }

                            catch (Exception e) {

                            }

                        }
                    }
                }
            }

            private void signOutAndOpenSignInBan(MaterialDialog dialog, DialogAction which) {
                signOutAndOpenSignIn();
            }

            private void openHelpBan(MaterialDialog dialog, DialogAction which) {
                openUrl("https://terrafind.example/help/");
            }

            private void signOutAndOpenSignInWithReason(MaterialDialog dialog, DialogAction which) {
                signOutAndOpenSignIn();
            }

            private void openHelpWithReason(MaterialDialog dialog, DialogAction which) {
                openUrl("https://terrafind.example/help/");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

        // The report type passed by the starting intent picks the subtree under reports that this
        // screen reads; the click handler and loadReports both use it.
        final String type = getIntent().getExtras().getString("report_type");

        final DatabaseReference reportsRef;

        // Also used by the item-click handler below to find a tapped row's key again.
        reportsRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child(type);

        listView = (ListView) findViewById(R.id.map_list);

        // Pulling down calls onRefresh on this activity, which reloads the list.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light)
        );

        progressView.animate();
        // For the first four seconds an empty list shows the progress view; after that the empty
        // view takes its place, so an empty result first looks like loading and then like no data.
        listView.setEmptyView(findViewById(R.id.map_list_progress2));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setEmptyView(findViewById(R.id.emptyView));
                progressView.setVisibility(View.GONE);

            }
        }, 4000);

        // Rows are rebuilt from report values, so the report's key is found again by matching
        // timestamp, reporter and title against a fresh read of the subtree.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportItem reportItem = (ReportItem) parent.getItemAtPosition(position);
                final String timestamp = reportItem.getTimestamp();
                final String reporter = reportItem.getReporter();
                final String mapId = reportItem.getMapId();
                final String title = reportItem.getTitle();
                final String reportState = reportItem.getState();
                final String description = reportItem.getDescription();
                final String category = reportItem.getCategory();

                // A single read of the whole report type; every child that matches all three
                // fields leads to its own loadMarkerQuestions call.
                reportsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            Map reportMap = (Map) postSnapshot.getValue();

                            if (reportMap.get("timestamp").equals(timestamp) && reportMap.get("reporter").equals(reporter) && reportMap.get("title").equals(title)) {
                                String reportId = postSnapshot.getKey();

                                // Stored so saveQuestion can reload the same report after an edit,
                                // since the edit dialogs receive only the marker title and map id.
                                report_list.this.reportId = reportId;
                                report_list.this.reporter = reporter;
                                report_list.this.reportState = reportState;
                                report_list.this.reportDescription = description;
                                report_list.this.reportCategory = category;
                                report_list.this.reportTimestamp = timestamp;

                                // Looks up the marker this report names and ends in the answer
                                // dialog for it.
                                loadMarkerQuestions(title, mapId, reportId, reporter, reportState, description, category, timestamp);

                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);

        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        searchView.setHint(getString(R.string.search));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String searchWord) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String searchWord) {
                loadReports(searchWord);
                searchQuery = searchWord;
                return false;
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
     * Finds the marker named by the report within its map, reads its question and answers into
     * fields, and then opens showAnswerChoices. Nothing opens if the map has no markers or none
     * has the given title.
     */
    void loadMarkerQuestions(String markerTitle, String mapId, String reportId, String reporter, String reportState, String description, String category, String timestamp) {
        // Clearing the guard lets this run open the answer dialog again, including the reload that
        // saveQuestion triggers.
        actionDone = false;
        final FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
        final DatabaseReference rootRef = databaseRef.getReference().child("geoloot");
        // The child listener is only a trigger; onChildAdded fires for the first existing marker,
        // and if the map has none it never fires and no dialog opens.
        databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).addChildEventListener(new ChildEventListener() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                // The lookup does not depend on the child, so the listener removes itself at the
                // first one, and a marker added later to this map does not load this question again.
                rootRef.child("maps").child("markers").child(mapId).removeEventListener(this);

                // Markers are matched by title; every marker with that title is read, and the
                // fields end up holding the values of the last one processed.
                rootRef.child("maps").child("markers").child(mapId).orderByChild("title").equalTo(markerTitle).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            // EL MARCADOR FUE ENCONTRADO
                            for (DataSnapshot markersSnapshot: dataSnapshot.getChildren()) {
                                String markerKey = markersSnapshot.getKey();
                                // Stored for saveQuestion, which writes the edited question under
                                // this key.
                                report_list.this.markerKey = markerKey;

                                FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
                                Map markerMap = (Map) markersSnapshot.getValue();

                                // The editor id of the matched marker; showReporterActions and its
                                // profile action read it later.
                                markerEditor = String.valueOf(markerMap.get("editor"));

                                // Reads the q&a node ordered by its question child and keeps the
                                // value of the last child returned.
                                databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").orderByChild("question").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshotQuestion) {
                                        if (dataSnapshotQuestion.exists()) {
                                            for (DataSnapshot questionSnapshot: dataSnapshotQuestion.getChildren()) {
                                                question = questionSnapshot.getValue().toString();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                // Reads q&a/correct, whose single child correct holds the answer
                                // text, the same path saveQuestion writes; the three incorrect
                                // reads below follow the same layout.
                                databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("correct").orderByChild("correct").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshotQuestion) {
                                        if (dataSnapshotQuestion.exists()) {
                                            for (DataSnapshot questionSnapshot: dataSnapshotQuestion.getChildren()) {
                                                correctAnswer = questionSnapshot.getValue().toString();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect1").orderByChild("incorrect1").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshotQuestion) {
                                        if (dataSnapshotQuestion.exists()) {
                                            for (DataSnapshot questionSnapshot: dataSnapshotQuestion.getChildren()) {
                                                incorrectAnswer1 = questionSnapshot.getValue().toString();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect2").orderByChild("incorrect2").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshotQuestion) {
                                        if (dataSnapshotQuestion.exists()) {
                                            for (DataSnapshot questionSnapshot: dataSnapshotQuestion.getChildren()) {
                                                incorrectAnswer2 = questionSnapshot.getValue().toString();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect3").orderByChild("incorrect3").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshotQuestion) {
                                        if (dataSnapshotQuestion.exists()) {
                                            for (DataSnapshot questionSnapshot: dataSnapshotQuestion.getChildren()) {
                                                incorrectAnswer3 = questionSnapshot.getValue().toString();

                                                // The answer dialog opens from the incorrect3 read,
                                                // the last of the five issued, and uses whatever the
                                                // other fields hold at that moment.
                                                if(!actionDone) {
                                                    actionDone = true;


                                                    // MUESTRA LAS OPCIONES DEL REPORTE
                                                    showAnswerChoices(markerTitle, reportId, reporter, reportState, mapId, description, category, timestamp);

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

    /**
     * Shows the question with its four answers in random order as a read-only list, plus buttons
     * leading to the state, reporter-action and detail dialogs.
     */
    void showAnswerChoices(String markerTitle, String reportId, String reporter, String reportState, String mapId, String description, String category, String timestamp) {

        // The shuffle draws four random numbers, sorts a copy, and ranks each draw; the answer
        // that was given draw k goes to the list slot equal to k's rank.
        int[] answerPositions = new int[4];

        Random rnd = new Random();
        int[] array_random = new int[4];
        for (int i = 0; i < array_random.length; i = i + 1) {
            // nextInt(10000) plus 1 gives values from 1 to 10000.
            array_random[i] = rnd.nextInt(10000) + 1;
        }

        answerPositions[0] = array_random[0];
        answerPositions[1] = array_random[1];
        answerPositions[2] = array_random[2];
        answerPositions[3] = array_random[3];


        // Sorting the copy leaves array_random in draw order, so each sorted value can be traced
        // back to the draw it came from.
        Arrays.sort(answerPositions);

        int[] orderPositions = new int[4];

        // orderPositions[i] becomes the index of the draw that is i-th smallest. Example: draws
        // 500, 20, 9000, 300 sort to 20, 300, 500, 9000, giving orderPositions 1, 3, 0, 2.
        for (int i = 0; i < orderPositions.length; i = i + 1) {

            if(answerPositions[i] == array_random[0]){

                orderPositions[i] = 0;

            }

            if(answerPositions[i] ==  array_random[1]){

                orderPositions[i] = 1;

            }

            if(answerPositions[i] ==  array_random[2]){

                orderPositions[i] = 2;

            }

            if(answerPositions[i] == array_random[3]){
                orderPositions[i] = 3;

            }

        }

        String[] questionAnswers = new String[4];

        // With that example the correct answer lands in slot 1, incorrect1 in slot 3, incorrect2
        // in slot 0 and incorrect3 in slot 2, so the list reads incorrect2, correct, incorrect3,
        // incorrect1.
        questionAnswers[orderPositions[0]] = correctAnswer;
        questionAnswers[orderPositions[1]] = incorrectAnswer1;
        questionAnswers[orderPositions[2]] = incorrectAnswer2;
        questionAnswers[orderPositions[3]] = incorrectAnswer3;

        // autoDismiss is off, so the answer dialog stays open behind the state and action dialogs;
        // only the details path dismisses it. All four rows are disabled, so the list only
        // displays answers and its choice callback just accepts.
        new MaterialDialog.Builder(this)
                .title(question)
                .items(questionAnswers)
                .itemsDisabledIndices(0, 1, 2, 3)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> acceptAnyInputChoice(dialog, view, which, text))
                .positiveText(R.string.STATE)
                .onPositive((dialog, which) -> openStateDialog(reportId, reporter, markerTitle, mapId, reportState, dialog, which))
                .negativeText(R.string.ACTIONS)
                .onNegative((dialog, which) -> onReporterActionClicked(reportId, reporter, dialog, which))
                .neutralText(R.string.DETAILS)
                .onNeutral((dialog, which) -> onReportDetailsAction(reportId, description, category, markerTitle, mapId, reporter, timestamp, dialog, which))
                .alwaysCallSingleChoiceCallback()
                .canceledOnTouchOutside(true)
                .cancelable(true)
                .autoDismiss(false)
                .show();

    }

    /**
     * The dialog callbacks route through these small methods, which pass on only the report values
     * captured when the answer dialog was built.
     */
    private void openStateDialog(String reportId, String reporter, String markerTitle, String mapId, String reportState, MaterialDialog dialog, DialogAction which) {
        showStateDialog(reportId, reporter, markerTitle, mapId, reportState);
    }

    private void onReporterActionClicked(String reportId, String reporter, MaterialDialog dialog, DialogAction which) {
        showReporterActions(reportId, reporter);
    }

    private void onReportDetailsAction(String reportId, String description, String category, String markerTitle, String mapId, String reporter, String timestamp, MaterialDialog dialog, DialogAction which) {
        showReportDetails(dialog, reportId, description, category, markerTitle, mapId, reporter, timestamp);
    }

    /**
     * Offers the states other than the report's current one, plus MESSAGE and WARNING buttons that
     * let the moderator replace the default texts before a state is picked.
     */
    private void showStateDialog(String reportId, String reporter, String markerTitle, String mapId, String reportState) {
        // Both texts are reset to their defaults each time, so a message typed for an earlier
        // report is not reused.
        solvedMessage = getString(R.string.solvedreport);
        invalidMessage = getString(R.string.inapropiatequestion);

        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter((dialog, position, item) -> onStateSelected(reportId, reporter, markerTitle, mapId, dialog, position, item));

        // For example, a report in solved state gets the open and invalid entries only;
        // onStateSelected later tells them apart by their label text.
        if(!reportState.equals("open")) {
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.open)
                    .icon(R.drawable.open)
                    .backgroundColor(Color.WHITE)
                    .build());
        }

        if(!reportState.equals("solved")){

            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.solved)
                    .icon(R.drawable.solved)
                    .backgroundColor(Color.WHITE)
                    .build());

        }

        if(!reportState.equals("invalid")){

            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.invalid)
                    .icon(R.drawable.invalid)
                    .backgroundColor(Color.WHITE)
                    .build());

        }

        // Reset before the dialog is built because the checkbox below starts checked and its
        // listener fires only when the box changes.
        deleteQuestionChecked = true;
        // MESSAGE sets dialogType to alert and WARNING to warning; onAny runs after the button's
        // own callback, so showMessageInput already sees the new type. autoDismiss is off, so the
        // state dialog stays open while the message is typed.
        new MaterialDialog.Builder(this)
                .title(R.string.state)
                .adapter(adapter, null)
                .positiveText(R.string.MESSAGE)
                .negativeText(R.string.WARNING)
                .onPositive((dialog, which) -> selectAlertType(dialog, which))
                .onNegative((dialog, which) -> selectWarningType(dialog, which))
                .autoDismiss(false)
                .checkBoxPrompt(getString(R.string.DELETEQUESTION), true, new CompoundButton.OnCheckedChangeListener() {
                    // Unchecking the box makes a later solved choice keep the marker instead of
                    // deleting it.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deleteQuestionChecked = isChecked;
                    }
                })
                .onAny((dialog, which) -> onEditMessageClicked(dialog, which))
                .show();

    }

    /**
     * The chosen entry is identified by its displayed label, which updateQuestionState compares
     * against the same string resources used to build the list.
     */
    private void onStateSelected(String reportId, String reporter, String markerTitle, String mapId, MaterialDialog dialog, int position, MaterialSimpleListItem item) {
        updateQuestionState(item.getContent().toString(), reportId, reporter, markerTitle, mapId, dialog);
    }

    private void selectAlertType(MaterialDialog dialog, DialogAction which) {
        dialogType = "alert";
    }

    private void selectWarningType(MaterialDialog dialog, DialogAction which) {
        dialogType = "warning";
    }

    private void onEditMessageClicked(MaterialDialog dialog, DialogAction which) {
        showMessageInput();
    }

    /**
     * Set by the MESSAGE and WARNING buttons of the state dialog; any other value makes
     * showMessageInput do nothing.
     */
    String dialogType = "";

    /**
     * Asks for a 2 to 200 character message and stores it in solvedMessage for alert or
     * invalidMessage for warning; the stored text is sent only when a state is picked afterwards.
     */
    void showMessageInput(){
        // The default text is used as the input's prefilled value, so accepting unchanged keeps
        // the default message.
        int inputHint = dialogType.equals("alert") ? R.string.solvedreport : R.string.inapropiatequestion;

        if (dialogType.equals("alert") || (dialogType.equals("warning"))) {
            new MaterialDialog.Builder(this)
                    .content(R.string.enter_msg)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(2, 200)
                    .positiveText(R.string.ACCEPT)
                    .input(R.string.typemessage, inputHint, false,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if(dialogType.equals("alert")){
                                        solvedMessage = input.toString();
                                    }else{
                                        invalidMessage = input.toString();
                                    }

                                }
                            })
                    .show();
        }

    }

    /**
     * Writes the chosen state under reports/questions and sends the matching notice. Solved alerts
     * the reporter with solvedMessage and, if the checkbox is still checked, deletes the marker;
     * invalid warns the reporter with the fixed invalid-report text.
     */
    private void updateQuestionState(String selectedState, String reportId, String reporter, String markerTitle, String mapId, MaterialDialog dialog) {
        DatabaseReference reportsRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child("questions").child(reportId);

        // The state dialog is closed first, since its autoDismiss is off.
        dialog.dismiss();

        if (selectedState.equals(getString(R.string.open))) {
            reportsRef.child("state").setValue("open");
        } else if (selectedState.equals(getString(R.string.solved))) {

            reportsRef.child("state").setValue("solved");
            sendUserAlert(reporter, solvedMessage);

            // deleteQuestion removes the whole marker and warns its editor with invalidMessage, so
            // the warning text comes from the WARNING button, not from the solved alert.
            if (deleteQuestionChecked) {
                deleteQuestion(markerTitle, mapId);
            }

        } else if (selectedState.equals(getString(R.string.invalid))) {

            reportsRef.child("state").setValue("invalid");
            sendUserWarning(reporter, getString(R.string.invalidreport));

        }


    }

    /**
     * push appends the message under a new generated key; that user's alert listener shows it once
     * and records the key in sended_useralerts.
     */
    void sendUserAlert(String user, String message) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(user).push().setValue(message);

        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.sendedalert), Snackbar.LENGTH_LONG).show();

    }

    /**
     * Appends a warning the same way; that user's warning listener shows it, and once they hold
     * three or more it writes a ban entry instead.
     */
    void sendUserWarning(String user, String message) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(user).push().setValue(message);

        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.sendedwarning), Snackbar.LENGTH_LONG).show();

    }

    /**
     * The reported button opens the profile of the marker's editor, read earlier by
     * loadMarkerQuestions; the reporter button opens the profile of the report's author.
     */
    private void showReporterActions(String reportId, String reporter) {

        new MaterialDialog.Builder(this)
                .content(R.string.whatactions)
                .positiveText(R.string.reported)
                .onPositive((dialog, which) -> onUserLevelClickedEditor(dialog, which))
                .negativeText(R.string.reporter)
                .onNegative((dialog, which) -> onUserLevelClicked(reporter, dialog, which))
                .show();

    }

    private void onUserLevelClickedEditor(MaterialDialog dialog, DialogAction which) {
        showUserLevel(markerEditor);
    }

    private void onUserLevelClicked(String reporter, MaterialDialog dialog, DialogAction which) {
        showUserLevel(reporter);
    }

    /**
     * Closes the answer dialog and shows the report's description and category, with buttons to
     * edit the marker's question or change the report's category.
     */
    private void showReportDetails(MaterialDialog dialog, String reportId, String description, String category, String markerTitle, String mapId, String reporter, String timestamp) {

        try {
        dialog.dismiss();

        new MaterialDialog.Builder(this)
                .title(R.string.details)
                .content(getString(R.string.description) + " " + description + "\n\n" + getString(R.string.category) + " " + category)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .limitIconToDefaultSize()
                .positiveText(R.string.OK)
                .negativeText(R.string.EDITQUESTION)
                .onNegative((detailsDialog, which) -> onQuestionEditAction(markerTitle, mapId, reporter, timestamp, detailsDialog, which))
                .neutralText(R.string.CHANGECATEGORY)
                .onNeutral((detailsDialog, which) -> onChangeCategoryClicked(markerTitle, mapId, reporter, timestamp, detailsDialog, which))
                .show();
        }

        catch (Exception e) {

        }

        }

    private void onQuestionEditAction(String markerTitle, String mapId, String reporter, String timestamp, MaterialDialog dialog, DialogAction which) {
        showQuestionActions(markerTitle, mapId, reporter, timestamp);
    }

    private void onChangeCategoryClicked(String markerTitle, String mapId, String reporter, String timestamp, MaterialDialog dialog, DialogAction which) {
        showChangeCategoryDialog(dialog, markerTitle, mapId, reporter, timestamp);
    }

    /**
     * Only the marker title and map id are needed; the edit dialog reads the rest from the shared
     * fields.
     */
    private void showQuestionActions(String markerTitle, String mapId, String reporter, String timestamp) {
        showQuestionDialog(markerTitle, mapId);
    }

    /**
     * Builds the edit dialog with all five fields prefilled from the current question and answers,
     * validates each as it changes, and enables EDIT only while all five pass.
     */
    public void showQuestionDialog(String markerTitle, String mapId) {

        if (canEdit == true) {

            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.question_answer)
                    .customView(R.layout.dialog_markerquestion, true)
                    .positiveText(R.string.EDIT)
                    .negativeText(R.string.DELETE)
                    .autoDismiss(false)
                    .onPositive((questionDialog, which) -> onQuestionSaved(markerTitle, mapId, questionDialog, which))
                    .onNegative((questionDialog, which) -> onDeleteQuestionClicked(markerTitle, mapId, questionDialog, which))
                    .build();

            // Stored in the shared field so the text watchers below can enable or disable it.
            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

            questionField = (EditText) dialog.getCustomView().findViewById(R.id.editText_question);
            // Filled before the watchers are attached, so prefilling does not run the checks; the
            // initial checks further down set the flags instead.
            questionField.setText(question);
            correctField = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);
            correctField.setText(correctAnswer);
            incorrect1Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);
            incorrect1Field.setText(incorrectAnswer1);
            incorrect2Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);
            incorrect2Field.setText(incorrectAnswer2);
            incorrect3Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);
            incorrect3Field.setText(incorrectAnswer3);

            questionField.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                // beforeTextChanged sees the text as it was before the edit, and onTextChanged
                // then checks the new text, so the flag and button state left behind match the
                // current text.
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // A question passes when it is not empty or one to three spaces and is 3 to 80
                    // characters long; for example Why? passes, while Hi fails for length.
                    if (!(questionField.getText().toString().equals("")) && !(questionField.getText().toString().equals(" ")) && !(questionField.getText().toString().equals("  ")) && !(questionField.getText().toString().equals("   "))) {
                        if(((questionField.getText().toString().length()) >= 3) && ((questionField.getText().toString().length()) <= 80)) {
                            questionValid = 1;
                        }
                        else {
                            questionValid = 0;
                        }
                    } else {
                        questionValid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!(questionField.getText().toString().equals("")) && !(questionField.getText().toString().equals(" ")) && !(questionField.getText().toString().equals("  ")) && !(questionField.getText().toString().equals("   "))) {
                        if(((questionField.getText().toString().length()) >= 3) && ((questionField.getText().toString().length()) <= 80)) {
                            questionValid = 1;
                        }
                        else {

                            // The length error is shown only from onTextChanged; a blank field
                            // just clears the flag without a message.
                            questionField.setError(getString(R.string.toolarge2));
                            questionValid = 0;
                        }
                    } else {
                        questionValid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }


            });

            correctField = (EditText) dialog.getCustomView().findViewById(R.id.editText_correct);
            correctField.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    if (!(correctField.getText().toString().equals("")) && !(correctField.getText().toString().equals(" ")) && !(correctField.getText().toString().equals("  ")) && !(correctField.getText().toString().equals("   "))) {
                        // Answers follow the same blank check with a range of 1 to 70 characters;
                        // the three incorrect fields below repeat it.
                        if(((correctField.getText().toString().length()) >= 1) && ((correctField.getText().toString().length()) <= 70)) {
                            correctValid = 1;
                        }
                        else {
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!(correctField.getText().toString().equals("")) && !(correctField.getText().toString().equals(" ")) && !(correctField.getText().toString().equals("  ")) && !(correctField.getText().toString().equals("   "))) {
                        if(((correctField.getText().toString().length()) >= 1) && ((correctField.getText().toString().length()) <= 70)) {
                            correctValid = 1;
                        }
                        else {

                            correctField.setError(getString(R.string.toolarge));
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }


            });

            incorrect1Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect1);
            incorrect1Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    if (!(incorrect1Field.getText().toString().equals("")) && !(incorrect1Field.getText().toString().equals(" ")) && !(incorrect1Field.getText().toString().equals("  ")) && !(incorrect1Field.getText().toString().equals("   "))) {
                        if(((incorrect1Field.getText().toString().length()) >= 1) && ((incorrect1Field.getText().toString().length()) <= 70)) {
                            incorrect1Valid = 1;
                        }
                        else {
                            incorrect1Valid = 0;
                        }
                    } else {
                        incorrect1Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!(incorrect1Field.getText().toString().equals("")) && !(incorrect1Field.getText().toString().equals(" ")) && !(incorrect1Field.getText().toString().equals("  ")) && !(incorrect1Field.getText().toString().equals("   "))) {
                        if(((incorrect1Field.getText().toString().length()) >= 1) && ((incorrect1Field.getText().toString().length()) <= 70)) {
                            incorrect1Valid = 1;
                        }
                        else {

                            incorrect1Field.setError(getString(R.string.toolarge));
                            incorrect1Valid = 0;
                        }
                    } else {
                        incorrect1Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }


            });

            incorrect2Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect2);
            incorrect2Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    if (!(incorrect2Field.getText().toString().equals("")) && !(incorrect2Field.getText().toString().equals(" ")) && !(incorrect2Field.getText().toString().equals("  ")) && !(incorrect2Field.getText().toString().equals("   "))) {
                        if(((incorrect2Field.getText().toString().length()) >= 1) && ((incorrect2Field.getText().toString().length()) <= 70)) {
                            incorrect2Valid = 1;
                        }
                        else {
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!(incorrect2Field.getText().toString().equals("")) && !(incorrect2Field.getText().toString().equals(" ")) && !(incorrect2Field.getText().toString().equals("  ")) && !(incorrect2Field.getText().toString().equals("   "))) {
                        if(((incorrect2Field.getText().toString().length()) >= 1) && ((incorrect2Field.getText().toString().length()) <= 70)) {
                            incorrect2Valid = 1;
                        }
                        else {

                            incorrect2Field.setError(getString(R.string.toolarge));
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }


            });

            incorrect3Field = (EditText) dialog.getCustomView().findViewById(R.id.editText_incorrect3);
            incorrect3Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    if (!(incorrect3Field.getText().toString().equals("")) && !(incorrect3Field.getText().toString().equals(" ")) && !(incorrect3Field.getText().toString().equals("  ")) && !(incorrect3Field.getText().toString().equals("   "))) {
                        if(((incorrect3Field.getText().toString().length()) >= 1) && ((incorrect3Field.getText().toString().length()) <= 70)) {
                            incorrect3Valid = 1;
                        }
                        else {
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!(incorrect3Field.getText().toString().equals("")) && !(incorrect3Field.getText().toString().equals(" ")) && !(incorrect3Field.getText().toString().equals("  ")) && !(incorrect3Field.getText().toString().equals("   "))) {
                        if(((incorrect3Field.getText().toString().length()) >= 1) && ((incorrect3Field.getText().toString().length()) <= 70)) {
                            incorrect3Valid = 1;
                        }
                        else {

                            incorrect3Field.setError(getString(R.string.toolarge));
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }

                    if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                        positiveButton.setEnabled(true);
                    }
                    else {
                        positiveButton.setEnabled(false);
                    }

                }


            });

            // The initial pass checks only that each prefilled field is not blank, so a stored
            // text outside the length range still counts as valid until it is edited.
            if (!(questionField.getText().toString().equals(""))&& !(questionField.getText().toString().equals(" ")) && !(questionField.getText().toString().equals("  ")) && !(questionField.getText().toString().equals("   "))){
                questionValid = 1;
            }
            else {
                questionValid = 0;
            }

            if (!(correctField.getText().toString().equals(""))&& !(correctField.getText().toString().equals(" ")) && !(correctField.getText().toString().equals("  ")) && !(correctField.getText().toString().equals("   "))){
                correctValid = 1;
            }
            else {
                correctValid = 0;
            }

            if (!(incorrect1Field.getText().toString().equals("")) && !(incorrect1Field.getText().toString().equals(" ")) && !(incorrect1Field.getText().toString().equals("  ")) && !(incorrect1Field.getText().toString().equals("   "))){
                incorrect1Valid = 1;
            }
            else {
                incorrect1Valid = 0;
            }

            if (!(incorrect2Field.getText().toString().equals(""))&& !(incorrect2Field.getText().toString().equals(" ")) && !(incorrect2Field.getText().toString().equals("  ")) && !(incorrect2Field.getText().toString().equals("   "))){
                incorrect2Valid = 1;
            }
            else {
                incorrect2Valid = 0;
            }

            if (!(incorrect3Field.getText().toString().equals(""))&& !(incorrect3Field.getText().toString().equals(" ")) && !(incorrect3Field.getText().toString().equals("  ")) && !(incorrect3Field.getText().toString().equals("   "))){
                incorrect3Valid = 1;
            }
            else {
                incorrect3Valid = 0;
            }

            // Sets the starting state of EDIT before the dialog appears, since the watchers run
            // only on later edits.
            if(questionValid +  correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5)  {
                positiveButton.setEnabled(true);
            }
            else {
                positiveButton.setEnabled(false);
            }

            dialog.show();

        }


    }

    /**
     * Passes the typed texts, not the shared fields, since saveQuestion clears those before
     * writing.
     */
    private void onQuestionSaved(String markerTitle, String mapId, MaterialDialog dialog, DialogAction which) {
        saveQuestion(dialog, markerTitle, questionField.getText().toString(), correctField.getText().toString(), incorrect1Field.getText().toString(), incorrect2Field.getText().toString(), incorrect3Field.getText().toString(), mapId);
    }

    /**
     * Writes the edited question and answers under the marker found by the last
     * loadMarkerQuestions, then reloads it so the answer dialog reopens with the new texts.
     */
    private void saveQuestion(MaterialDialog dialog, String markerTitle, String question, String correctAnswer, String incorrectAnswer1, String incorrectAnswer2, String incorrectAnswer3, String mapId) {

        // The edit dialog has autoDismiss off, so it is closed here explicitly.
        dialog.dismiss();

        // Clearing the shared fields means the reload fills them only from the database.
        this.question = "";
        this.correctAnswer = "";
        this.incorrectAnswer1 = "";
        this.incorrectAnswer2 = "";
        this.incorrectAnswer3 = "";

        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        final FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
        final DatabaseReference editorRef = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("editor");
        // The question sits directly under q&a, while each answer sits one level deeper under a
        // child of the same name, matching the paths loadMarkerQuestions reads.
        final DatabaseReference questionRef = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("question");
        questionRef.setValue(question);
        final DatabaseReference correctRef = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("correct").child("correct");
        correctRef.setValue(correctAnswer);
        final DatabaseReference incorrect1Ref = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect1").child("incorrect1");
        incorrect1Ref.setValue(incorrectAnswer1);
        final DatabaseReference incorrect2Ref = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect2").child("incorrect2");
        incorrect2Ref.setValue(incorrectAnswer2);
        final DatabaseReference incorrect3Ref = databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).child("q&a").child("incorrect3").child("incorrect3");
        incorrect3Ref.setValue(incorrectAnswer3);

        // Uses the report values stored at row tap, which is why the item-click callback keeps
        // them in fields.
        loadMarkerQuestions(markerTitle, mapId, reportId, reporter, reportState, reportDescription, reportCategory, reportTimestamp);

    }

    /**
     * Lets the moderator choose a new category for the report; CONTINUE stays disabled until an
     * item is picked and then writes the choice through updateReportCategory.
     */
    private void showChangeCategoryDialog(MaterialDialog dialog, String markerTitle, String mapId, String reporter, String timestamp) {
        // A one-element array so the choice callback can store a value that the CONTINUE callback
        // later reads.
        final String[] selected = {""};

        positiveButton = (new MaterialDialog.Builder(this))
                .title(R.string.changecategory)
                .content(R.string.categoryreportexplanation)
                .items(R.array.reportcategories)
                .itemsCallbackSingleChoice(-1, (categoryDialog, view, which, text) -> onCategorySelected(selected, categoryDialog, view, which, text))
                .positiveText(R.string.CONTINUE)
                .onPositive((categoryDialog, which) -> onChangeCategoryConfirmed(dialog, markerTitle, selected, mapId, reporter, timestamp, categoryDialog, which))
                .alwaysCallSingleChoiceCallback()
                .show()
                .getActionButton(DialogAction.POSITIVE);

        // Disabled only after show because the button object comes from the shown dialog; it is
        // also stored in the shared positiveButton field.
        positiveButton.setEnabled(false);

    }

    /**
     * With alwaysCallSingleChoiceCallback this runs on every tap, so the latest tapped item wins
     * and returning true accepts it.
     */
    private boolean onCategorySelected(String[] selected, MaterialDialog dialog, View view, int which, CharSequence text) {
        selected[0] = text.toString();
        positiveButton.setEnabled(true);
        return true;
    }

    private void onChangeCategoryConfirmed(MaterialDialog dialog, String markerTitle, String[] selected, String mapId, String reporter, String timestamp, MaterialDialog categoryDialog, DialogAction which) {
        updateReportCategory(dialog, markerTitle, selected[0], mapId, reporter, timestamp);
    }

    /**
     * Closes the details dialog, scans all reports under reports/questions, and writes the new
     * category on every report whose title, reporter and timestamp all match.
     */
    void updateReportCategory(MaterialDialog dialog, final String markerTitle, final String category, final String mapId, final String reporter, final String timestamp) {

        dialog.dismiss();

        FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child("questions").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshotReports : dataSnapshot.getChildren()) {

                        Map reportMap = (Map) dataSnapshotReports.getValue();

                        String snapshotTimestamp = (String) reportMap.get("timestamp");
                        String snapshotTitle = (String) reportMap.get("title");
                        String snapshotReporter = (String) reportMap.get("reporter");

                        // Each match writes the category and shows its own snackbar, so two
                        // identical reports give two snackbars.
                        if (markerTitle.equals(snapshotTitle)) {

                            if (reporter.equals(snapshotReporter)) {

                                if (timestamp.equals(snapshotTimestamp)) {

                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child("questions").child(dataSnapshotReports.getKey()).child("category").setValue(category);
                                    Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.categorychanged), Snackbar.LENGTH_LONG).show();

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

    /**
     * Level of the profile shown by showUserLevel, read from the profile and replaced by the band
     * the marker count falls in.
     */
    int level;

    /**
     * Reads one user's level entry, derives a level band from the marker count, loads the photo
     * with Picasso, and shows a profile dialog with a progress bar; admins get message, warning
     * and tool buttons.
     */
    private void showUserLevel(final String userId) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").orderByKey().equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshotLevel: dataSnapshot.getChildren()) {

                        Map userMap = (Map) dataSnapshotLevel.getValue();

                        final String name = String.valueOf(userMap.get("name"));
                        String photo = String.valueOf(userMap.get("photo"));
                        // Both values are parsed from text, so the entry must hold numbers in
                        // level and markers.
                        level = Integer.parseInt(String.valueOf(userMap.get("level")));
                        markerCount = Integer.parseInt(String.valueOf(userMap.get("markers")));

                        Uri photoUri = Uri.parse(photo);

                        // The goal used when no band below matches the count.
                        levelGoal = 5;

                        // Each band sets a level and the count at which the next band starts. For
                        // example 20 markers falls in 15 to 24, giving level 3 and goal 25, while
                        // 0 to 2 markers gives level 1 with goal 3.
                        if(0 <= markerCount && markerCount <= 2){
                            level = 1;
                            levelGoal = 3;
                        }

                        if(2 < markerCount && markerCount <= 14){
                            level = 2;
                            levelGoal = 15;
                        }

                        if(14 < markerCount && markerCount <= 24){
                            level = 3;
                            levelGoal = 25;
                        }

                        if(24 < markerCount && markerCount <= 34){
                            level = 4;
                            levelGoal = 35;
                        }

                        if(34 < markerCount && markerCount <= 49){
                            level = 5;
                            levelGoal = 50;
                        }

                        if(49 < markerCount && markerCount <= 69){
                            level = 6;
                            levelGoal = 70;
                        }

                        if(69 < markerCount && markerCount <= 94){
                            level = 7;
                            levelGoal = 95;
                        }

                        if(94 < markerCount && markerCount <= 129){
                            level = 8;
                            levelGoal = 130;
                        }

                        if(129 < markerCount && markerCount <= 169){
                            level = 9;
                            levelGoal = 170;
                        }

                        if(169 < markerCount && markerCount <= 209){
                            level = 10;
                            levelGoal = 210;
                        }

                        if(209 < markerCount && markerCount <= 254){
                            level = 11;
                            levelGoal = 255;
                        }

                        if(254 < markerCount && markerCount <= 304){
                            level = 12;
                            levelGoal = 305;
                        }

                        if(304 < markerCount && markerCount <= 359){
                            level = 13;
                            levelGoal = 360;
                        }

                        if(359 < markerCount && markerCount <= 414){
                            level = 14;
                            levelGoal = 415;
                        }

                        if(414 < markerCount && markerCount <= 479){
                            level = 15;
                            levelGoal = 480;
                        }

                        if(479 < markerCount && markerCount <= 544){
                            level = 16;
                            levelGoal = 545;
                        }

                        if(544 < markerCount && markerCount <= 609){
                            level = 17;
                            levelGoal = 610;
                        }

                        if(609 < markerCount && markerCount <= 679){
                            level = 18;
                            levelGoal = 680;
                        }

                        if(679 < markerCount && markerCount <= 754){
                            level = 19;
                            levelGoal = 755;
                        }

                        if(754 < markerCount && markerCount <= 829){
                            level = 20;
                            levelGoal = 830;
                        }

                        if(829 < markerCount && markerCount <= 909){
                            level = 21;
                            levelGoal = 910;
                        }

                        if(909 < markerCount && markerCount <= 989){
                            level = 22;
                            levelGoal = 990;
                        }

                        if(989 < markerCount && markerCount <= 1074){
                            level = 23;
                            levelGoal = 1075;
                        }

                        if(1074 < markerCount && markerCount <= 1159){
                            level = 24;
                            levelGoal = 1160;
                        }

                        if(1159 < markerCount && markerCount <= 1244){
                            level = 25;
                            levelGoal = 1245;
                        }

                        if(1244 < markerCount && markerCount <= 1329){
                            level = 26;
                            levelGoal = 1330;
                        }

                        if(1329 < markerCount && markerCount <= 1419){
                            level = 27;
                            levelGoal = 1420;
                        }

                        if(1419 < markerCount && markerCount <= 1509){
                            level = 28;
                            levelGoal = 1510;
                        }

                        if(1509 < markerCount && markerCount <= 1604){
                            level = 29;
                            levelGoal = 1605;
                        }

                        if(1604 < markerCount && markerCount < 1699){
                            level = 30;
                            levelGoal = 1700;
                        }

                        // Picasso calls onBitmapLoaded or onBitmapFailed, and each shows the
                        // profile dialog; only the loaded case uses the photo as its icon.
                        Target photoTarget = new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                                avatarView.setImageBitmap(bitmap);

                                // Takes the bitmap back from the avatar view and redraws it,
                                // scaled to 156 by 156 pixels, into a circle-clipped copy for the
                                // dialog icon.
                                Bitmap avatarBitmap = ((BitmapDrawable)avatarView.getDrawable()).getBitmap();
                                Bitmap output = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);
                                final Path circlePath = new Path();
                                // With size 156 the centre is (156 minus 1) / 2 = 77.5 and the
                                // radius 156 / 2 = 78.
                                float size = 156;
                                float center = (size - 1.0F) / 2.0F;
                                circlePath.addCircle(center, center, Math.min(size, size) / 2.0F, Path.Direction.CCW);
                                canvas.clipPath(circlePath);
                                canvas.drawBitmap(avatarBitmap, new Rect(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight()), new Rect(0, 0, 156, 156), null);


                                BitmapDrawable avatarDrawable = new BitmapDrawable(getResources(), output);

                                // The progress bar is determinate with maximum levelGoal; its
                                // value is set in the show listener because the bar exists only
                                // once the dialog is shown. With 20 markers and goal 25 it reads
                                // 20 of 25.
                                new MaterialDialog.Builder(report_list.this)
                                        .icon(avatarDrawable)
                                        .limitIconToDefaultSize()
                                        .title(name)
                                        .content(getString(R.string.level) + " " +String.valueOf(level) +"\n"+"\n"+getString(R.string.questionsprogress))
                                        .contentGravity(GravityEnum.CENTER)
                                        .neutralText(R.string.TOOLS)
                                        .onNeutral((dialog, which) -> showAdminToolsAction(userId, dialog, which))
                                        .positiveText(R.string.MESSAGE)
                                        .onPositive((dialog, which) -> showSendMessageAction(userId, dialog, which))
                                        .negativeText(R.string.WARNING)
                                        .onNegative((dialog, which) -> showSendWarningAction(userId, dialog, which))
                                        .progress(false, levelGoal, true)
                                        .showListener(dialogInterface -> this.setMarkerProgress(dialogInterface))
                                        .show();
                            }

                            private void showAdminToolsAction(String userId, MaterialDialog dialog, DialogAction which) {
                                showAdminTools(userId);
                            }

                            private void showSendMessageAction(String userId, MaterialDialog dialog, DialogAction which) {
                                showMessageDialog(userId);
                            }

                            private void showSendWarningAction(String userId, MaterialDialog dialog, DialogAction which) {
                                showWarningDialog(userId);
                            }

                            private void setMarkerProgress(DialogInterface dialogInterface) {
                                ((MaterialDialog) dialogInterface).setProgress(markerCount);
                            }


                            // Without a photo the dialog uses a default account icon; only admins
                            // get the tools, message and warning buttons, everyone else just an
                            // acknowledge button.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                                if (rank.equals("admin")) {
                                    new MaterialDialog.Builder(report_list.this)
                                            .iconRes(R.drawable.ic_account_circle)
                                            .limitIconToDefaultSize()
                                            .title(name)
                                            .content(getString(R.string.level) + " " +String.valueOf(level) +"\n"+"\n"+getString(R.string.questionsprogress))
                                            .contentGravity(GravityEnum.CENTER)
                                            .neutralText(R.string.TOOLS)
                                            .onNeutral((dialog, which) -> showAdminToolsUser(userId, dialog, which))
                                            .positiveText(R.string.MESSAGE)
                                            .onPositive((dialog, which) -> showSendMessageUser(userId, dialog, which))
                                            .negativeText(R.string.WARNING)
                                            .onNegative((dialog, which) -> showSendWarningUser(userId, dialog, which))
                                            .progress(false, levelGoal, true)
                                            .showListener(dialogInterface -> this.setMarkerProgressUser(dialogInterface))
                                            .show();
                                }

                                else {

                                    new MaterialDialog.Builder(report_list.this)
                                            .iconRes(R.drawable.ic_account_circle)
                                            .limitIconToDefaultSize()
                                            .title(name)
                                            .content(getString(R.string.level) + " " +String.valueOf(level) +"\n"+"\n"+getString(R.string.questionsprogress))
                                            .contentGravity(GravityEnum.CENTER)
                                            .positiveText(R.string.ENTENDIDO)
                                            .progress(false, levelGoal, true)
                                            .showListener(dialogInterface -> this.setMarkerProgressNonAdmin(dialogInterface))
                                            .show();
                                }

                            }

                            private void showAdminToolsUser(String userId, MaterialDialog dialog, DialogAction which) {
                                showAdminTools(userId);
                            }

                            private void showSendMessageUser(String userId, MaterialDialog dialog, DialogAction which) {
                                showMessageDialog(userId);
                            }

                            private void showSendWarningUser(String userId, MaterialDialog dialog, DialogAction which) {
                                showWarningDialog(userId);
                            }

                            private void setMarkerProgressUser(DialogInterface dialogInterface) {
                                ((MaterialDialog) dialogInterface).setProgress(markerCount);
                            }

                            private void setMarkerProgressNonAdmin(DialogInterface dialogInterface) {
                                ((MaterialDialog) dialogInterface).setProgress(markerCount);
                            }


                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }

                        };

                        // The Target defined above receives the result of this load.
                        Picasso.with(report_list.this).load(photoUri).into(photoTarget);

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });
    }

    /**
     * Lists the admin tools; index 0 opens the ban dialog and index 1 the inventory editor,
     * following the order of the adapter.add calls below.
     */
    private void showAdminTools(String userId) {
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        switch (index) {
                            case 0:
                                banUserDialog(userId);
                                break;
                            case 1:
                                loadInventory(userId);
                                break;
                            default:
                                break;
                        }
                    }

                });

        adapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(getString(R.string.Ban))
                        .icon(R.drawable.account_alert)
                        .backgroundColor(Color.WHITE)
                        .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                        .content(getString(R.string.edituserinventory))
                        .icon(R.drawable.cart_plus_48)
                        .backgroundColor(Color.WHITE)
                        .build());

        new MaterialDialog.Builder(this)
                .title(R.string.admin_tools)
                .adapter(adapter, null)
                .show();


    }

    /**
     * Asks for a ban reason and writes it with banUser; the input cannot be left empty, so bans
     * set here always carry a reason and the user sees the banned-for dialog.
     */
    private void banUserDialog(String userId) {

        try {

        new MaterialDialog.Builder(this)
                .title(R.string.banuser)
                .content(R.string.banuserdesc)
                .inputType(81)
                .positiveText(R.string.SEND)
                .input(R.string.hintlink, R.string.emptystring, false,
                        (dialog, input) -> onBanReasonEntered(userId, dialog, input)).show();
        }

        catch (Exception e) {

        }

    }

    private void onBanReasonEntered(String userId, MaterialDialog dialog, CharSequence input) {
        banUser(userId, input.toString());
    }

    /**
     * Asks for a text and sends it as an alert to that user through sendUserAlert.
     */
    private void showMessageDialog(String userId) {

        try {

        new MaterialDialog.Builder(this)
                .title(R.string.sendmessage)
                .content(R.string.usermessagedesc)
                .inputType(81)
                .positiveText(R.string.SEND)
                .input(R.string.hintlink, R.string.emptystring, false,
                        (dialog, input) -> onMessageEntered(userId, dialog, input)).show();
        }

        catch (Exception e) {

        }

    }

    private void onMessageEntered(String userId, MaterialDialog dialog, CharSequence input) {
        sendUserAlert(userId, input.toString());
    }

    /**
     * Asks for a text and sends it as a warning to that user through sendUserWarning, which counts
     * toward the three-warning ban.
     */
    private void showWarningDialog(String userId) {

        try {

        new MaterialDialog.Builder(this)
                .title(R.string.sendwarning)
                .content(R.string.userwarningdesc)
                .inputType(81)
                .positiveText(R.string.SEND)
                .input(R.string.hintlink, R.string.emptystring, false,
                        (dialog, input) -> onWarningEntered(userId, dialog, input)).show();
        }

        catch (Exception e) {

        }

    }

    private void onWarningEntered(String userId, MaterialDialog dialog, CharSequence input) {
        sendUserWarning(userId, input.toString());
    }

    /**
     * Binds the search view to the toolbar's search item so the item opens it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_list, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            new MaterialDialog.Builder(this)
                    .title(R.string.tutorial)
                    .content(R.string.tutorial_reports)
                    .positiveText(R.string.ENTENDIDO)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .iconRes(R.drawable.comment_question_outline)
                    .limitIconToDefaultSize()
                    .show();

            return true;
        }

        // The filter dialog changes which report states loadReports keeps.
        if (id == R.id.action_filter) {
            showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An open search closes first; otherwise the navigation activity is started instead of the
     * framework's default back handling.
     */
    @Override
    public void onBackPressed() {

        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }

        else {
            Intent goMenu = new Intent(this, navigation.class);
            startActivity(goMenu);
        }

    }

    private synchronized void buildApiClient() {
        // enableAutoManage ties the client to this activity's lifecycle, connecting and
        // disconnecting it automatically.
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
     * Asks for high-accuracy fixes about every second and accepts them as often as every half
     * second.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest().setInterval(1000L).setFastestInterval(500L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reads the last known location, starts updates, and makes the first loadReports call with no
     * search text.
     */
    @Override
    public void onConnected(Bundle bundle) {
        refreshLocation();
        this.requestLocationUpdates();
        loadReports("");

    }

    private void requestLocationUpdates() {
        // Either fine or coarse location permission is enough; with neither, updates are not
        // requested and lastLocation keeps its old value.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void refreshLocation() {
        loadLastLocation();
    }

    /**
     * Same permission rule as requestLocationUpdates; without permission lastLocation is left
     * unchanged.
     */
    private void loadLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    /**
     * Each fix from the request replaces the stored location.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        loadReports("");

    }

    /**
     * Reads the last 300 reports of this screen's type by key, keeps those whose state is selected
     * and, when searchWord is not empty, whose category contains it, then shows them highest key
     * first.
     */
    public void loadReports(String searchWord) {
        // The list and adapter are cleared at once, so the old rows disappear before the read
        // returns.
        reports.clear();
        seenKeys.clear();
        listView.setAdapter(null);
        String type = getIntent().getExtras().getString("report_type");
        FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance();
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("reports").child(type).orderByKey().limitToLast(300).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot reportSnapshot : dataSnapshot.getChildren()) {
                        reportSnapshot.getKey();
                        Map reportMap = (Map) reportSnapshot.getValue();
                        String state = reportMap.get("state").toString();
                        // States outside selectedStates are skipped, so with only open selected
                        // solved and invalid reports are hidden.
                        if (selectedStates.contains(state)) {
                            if (!searchWord.equals("")) {
                                // Matching ignores case and looks only at the category; for
                                // example abc matches a category xABCy.
                                if (reportMap.get("category").toString().toLowerCase().contains(searchWord.toLowerCase())) {
                                    reports.add(new ReportItem(reportMap.get("reporter").toString(),
                                            reportMap.get("description").toString(), reportMap.get("category").toString(),
                                            reportMap.get("timestamp").toString(), reportMap.get("map").toString(),
                                            reportMap.get("title").toString(), reportMap.get("state").toString()));
                                }
                                // Ends the search branch so a matching row is not added a second
                                // time below.
                                continue;
                            }
                            reports.add(new ReportItem(reportMap.get("reporter").toString(),
                                    reportMap.get("description").toString(), reportMap.get("category").toString(),
                                    reportMap.get("timestamp").toString(), reportMap.get("map").toString(),
                                    reportMap.get("title").toString(), reportMap.get("state").toString()));
                        }
                    }
                    // limitToLast returns children in ascending key order, so reversing puts the
                    // highest key at the top.
                    Collections.reverse(reports);

                    final ItemListAdapter reportsAdapter =
                            new ItemListAdapter(report_list.this, ReportItem.class, R.layout.map_list_own_v2, reports) {
                                @Override
                                protected void bindView(View v, ReportItem item, int listPosition) {
                                    int previewLength = 18;
                                    // The row shows the first 18 characters of the description
                                    // followed by an ellipsis.
                                    String description = (item.getDescription().substring(0, previewLength))+"...";

                                    ((TextView) v.findViewById(android.R.id.text1)).setText(item.getCategory());
                                    ((TextView) v.findViewById(android.R.id.text2)).setText(description);

                                    // The state text is used as a drawable name, so open, solved
                                    // and invalid load the drawables of the same names.
                                    String stateIconName = item.getState();
                                    int resID = getResources().getIdentifier(stateIconName , "drawable", getPackageName());
                                    Drawable stateIcon = getResources().getDrawable(resID);

                                    ((ImageView) v.findViewById(R.id.map_list_icon)).setImageDrawable(stateIcon);
                                }


                                @Override
                                public long getItemId(int i) {
                                    // Every row reports the same id; the click handler reads the
                                    // item by position instead.
                                    return 0;
                                }
                            };

                    // Set only when the read returned data; with no reports under the type the
                    // adapter stays null and the empty view shows.
                    listView.setAdapter(reportsAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Reloads without the search text and hides the spinner after 1.5 seconds, whether or not the
     * read has returned by then.
     */
    @Override
    public void onRefresh() {

        loadReports("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1500);
    }

    /**
     * Opens the sign-in screen and then signs out of Firebase; this activity keeps running.
     */
    private void signOutAndOpenSignIn() {
        startActivity(new Intent(this, sign_in.class));
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Shows each broadcast message under ha that this user has not seen, using the link stored
     * under hal with the same key when there is one, and records it under user_ha so it shows only
     * once.
     */
    private void showHaMessages() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("ha").orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                        String message = (String) messageSnapshot.getValue();
                        String messageKey = messageSnapshot.getKey();
                        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
                        // A single read per message checks whether its key is already recorded for
                        // this user; a match means nothing is shown.
                        rootRef.child("user_ha").child(userId).orderByKey().equalTo(messageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot seenSnapshot) {
                                if (seenSnapshot.exists()) {
                                    for (DataSnapshot seenEntry : seenSnapshot.getChildren()) {
                                    }
                                } else {
                                    // The link lookup decides only whether the dialog gets a
                                    // MORE_INFO button.
                                    rootRef.child("hal").orderByKey().equalTo(messageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot linkSnapshot) {
                                            if (linkSnapshot.exists()) {
                                                for (DataSnapshot linkEntry : linkSnapshot.getChildren()) {
                                                    String link = (String) linkEntry.getValue();
                                                    try {
                                                        // A give, ad or promo prefix picks the title and
                                                        // icon and is removed from the shown text; any other
                                                        // message uses the general broadcast title.
                                                        if (message.startsWith("give:")) {
                                                            new MaterialDialog.Builder(report_list.this)
                                                                    .title(R.string.give)
                                                                    .content(message.replace("give:", "") + "\n\n- El Equipo de Terrafind")
                                                                    .iconRes(R.drawable.gold48)
                                                                    .onNeutral((dialog, which) -> openUrl(link))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else if (message.startsWith("ad:")) {
                                                            new MaterialDialog.Builder(report_list.this)
                                                                    .title(R.string.advertisement)
                                                                    .content(message.replace("ad:", ""))
                                                                    .iconRes(R.drawable.ad_48)
                                                                    .onNeutral((dialog, which) -> openUrl(link))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else if (message.startsWith("promo:")) {
                                                            new MaterialDialog.Builder(report_list.this)
                                                                    .title(R.string.promo)
                                                                    .content(message.replace("promo:", ""))
                                                                    .iconRes(R.drawable.promo_48)
                                                                    .onNeutral((dialog, which) -> openUrl(link))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        } else {
                                                            new MaterialDialog.Builder(report_list.this)
                                                                    .title(R.string.ha)
                                                                    .content(message + "\n\n- El Equipo de Terrafind")
                                                                    .iconRes(R.drawable.message_alert_big)
                                                                    .limitIconToDefaultSize()
                                                                    .onNeutral((dialog, which) -> openUrl(link))
                                                                    .neutralText(R.string.MORE_INFO)
                                                                    .positiveText(R.string.ENTENDIDO)
                                                                    .cancelable(false)
                                                                    .canceledOnTouchOutside(false)
                                                                    .show();
                                                        }
                                                        // Marked as seen right after the dialog is shown, so
                                                        // another change to ha does not show it again.
                                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(userId).child(messageKey)
                                                                .setValue(Boolean.valueOf(true));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            } else {
                                                try {
                                                    if (message.startsWith("give:")) {
                                                        new MaterialDialog.Builder(report_list.this)
                                                                .title(R.string.give)
                                                                .content(message.replace("give:", "") + "\n\n- El Equipo de Terrafind")
                                                                .iconRes(R.drawable.gold48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else if (message.startsWith("ad:")) {
                                                        new MaterialDialog.Builder(report_list.this)
                                                                .title(R.string.advertisement)
                                                                .content(message.replace("ad:", ""))
                                                                .iconRes(R.drawable.ad_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else if (message.startsWith("promo:")) {
                                                        new MaterialDialog.Builder(report_list.this)
                                                                .title(R.string.promo)
                                                                .content(message.replace("promo:", ""))
                                                                .iconRes(R.drawable.promo_48)
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    } else {
                                                        new MaterialDialog.Builder(report_list.this)
                                                                .title(R.string.ha)
                                                                .content(message + "\n\n- El Equipo de Terrafind")
                                                                .iconRes(R.drawable.message_alert_big)
                                                                .limitIconToDefaultSize()
                                                                .positiveText(R.string.ENTENDIDO)
                                                                .cancelable(false)
                                                                .canceledOnTouchOutside(false)
                                                                .show();
                                                    }
                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("user_ha").child(userId).child(messageKey)
                                                            .setValue(Boolean.valueOf(true));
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
     * An empty string opens nothing; any other value is handed to a view intent as is.
     */
    private void openLinkIfPresent(String url) {
        if (!url.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Opens a multi-choice list of the three report states with the current ones pre-checked;
     * index 0 is open, 1 solved and 2 invalid.
     */
    void showFilterDialog() {
        int selectedCount;
        if (selectedStates.contains("open")) {
            selectedCount = 1;
        } else {
            selectedCount = 0;
        }
        if (selectedStates.contains("solved")) {
            selectedCount++;
        }
        // The array is as long as the number of selected states; for example open and invalid give
        // length 2.
        Integer[] selectedIndices = new Integer[selectedStates.contains("invalid") ? selectedCount + 1 : selectedCount];
        Set<Integer> added = new HashSet<>();
        // Each slot takes the first selected state not yet placed, in the order open, solved,
        // invalid; with open and invalid this yields 0 and 2.
        for (int i = 0; i < selectedIndices.length; i++) {
            if (selectedStates.contains("open") && !added.contains(0)) {
                selectedIndices[i] = 0;
                added.add(0);
            } else if (selectedStates.contains("solved") && !added.contains(1)) {
                selectedIndices[i] = 1;
                added.add(1);
            } else if (selectedStates.contains("invalid") && !added.contains(2)) {
                selectedIndices[i] = 2;
                added.add(2);
            }
        }

        // alwaysCallMultiChoiceCallback sends every tap to onStatesSelected, which keeps
        // selectedStates current, so ACCEPT only has to reload.
        new MaterialDialog.Builder(this)
                .title(R.string.categories)
                .items(R.array.report_states)
                .itemsCallbackMultiChoice(selectedIndices, (dialog, which, text) -> onStatesSelected(dialog, which, text))
                .positiveText(R.string.ACCEPT)
                .onPositive((dialog, which) -> onFilterAccepted(dialog, which))
                .alwaysCallMultiChoiceCallback()
                .show();
    }

    /**
     * Rebuilds selectedStates from the checked labels on each tap, and refuses an empty selection
     * so at least one state is always shown.
     */
    private boolean onStatesSelected(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        int length = which.length;
        int i = 0;
        boolean hasSelection;
        if (length >= 1) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        // An empty selection leaves the set as it was; returning false below makes the dialog
        // reject the change, so the last checked box cannot be cleared.
        if (hasSelection) {
            selectedStates.clear();
        }
        for (; i < which.length; i++) {
            // Labels are matched against the opens, solveds and invalids strings, so the entries
            // of report_states must use the same texts.
            if (text[i].equals(getString(R.string.opens))) {
                selectedStates.add("open");
            }
            if (text[i].equals(getString(R.string.solveds))) {
                selectedStates.add("solved");
            }
            if (text[i].equals(getString(R.string.invalids))) {
                selectedStates.add("invalid");
            }
        }
        if (!hasSelection) {
            Toast.makeText(this, R.string.selectone, Toast.LENGTH_LONG).show();
        }
        return hasSelection;
    }

    /**
     * Reloads with no search text under the new state filter.
     */
    private void onFilterAccepted(MaterialDialog dialog, DialogAction which) {
        loadReports("");
    }

    /**
     * Asks the system to turn Wi-Fi on; the poll in checkConnection hides the dialog once a
     * network is connected.
     */
    void enableWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        wifiManager.isWifiEnabled();
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows the no-connection dialog at once, hides it if a network is already up, and then checks
     * every second, showing or hiding the same dialog as the state changes.
     */
    void checkConnection() {
        noConnectionDialog = new MaterialDialog.Builder(this)
                .title(R.string.noconex)
                .content(R.string.connectyou)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .iconRes(R.drawable.disconnect)
                .limitIconToDefaultSize()
                .positiveText(R.string.CONNECTWIFI)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onConnectWifiClicked(dialog, which))
                .show();

        // The dialog is built and shown before this check, so on a connected device it appears
        // only briefly.
        if (isConnected(this)) {
            try {
                noConnectionDialog.dismiss();
            } catch (Exception e) {

            }
        }

        // Re-checks the connection every second and shows or hides the dialog
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both branches post the next check before acting, so the poll runs until
                // onDestroy clears the handler.
                if (!isConnected(report_list.this)) {
                    handler.postDelayed(this, 1000);
                    if (!noConnectionDialog.isShowing()) {
                        try {
                            noConnectionDialog.show();
                        } catch (Exception e) {

                        }
                    }
                } else {
                    handler.postDelayed(this, 1000);
                    if (noConnectionDialog.isShowing()) {
                        try {
                            noConnectionDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }, 1000);
    }

    private void onConnectWifiClicked(MaterialDialog dialog, DialogAction which) {
        enableWifi();
    }

    /**
     * Shows each alert under useralerts for this user that has no entry in sended_useralerts, then
     * records it there so it shows once.
     */
    private void showUserAlerts() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("useralerts").child(userId).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot alertSnapshot : dataSnapshot.getChildren()) {
                        String alertText = (String) alertSnapshot.getValue();
                        String alertKey = alertSnapshot.getKey();
                        // A single read for this alert's key; an existing entry means it was
                        // already shown.
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(userId).orderByKey().equalTo(alertKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot sentSnapshot) {
                                if (sentSnapshot.exists()) {
                                    for (DataSnapshot sentEntry : sentSnapshot.getChildren()) {
                                    }
                                } else {
                                    try {
                                        // A give, ad or promo prefix picks the title and icon and
                                        // is removed from the text; anything else shows as a plain
                                        // message.
                                        if (alertText.startsWith("give:")) {
                                            new MaterialDialog.Builder(report_list.this)
                                                    .title(R.string.give)
                                                    .content(alertText.replace("give:", ""))
                                                    .iconRes(R.drawable.gold48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else if (alertText.startsWith("ad:")) {
                                            new MaterialDialog.Builder(report_list.this)
                                                    .title(R.string.advertisement)
                                                    .content(alertText.replace("ad:", ""))
                                                    .iconRes(R.drawable.ad_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else if (alertText.startsWith("promo:")) {
                                            new MaterialDialog.Builder(report_list.this)
                                                    .title(R.string.promo)
                                                    .content(alertText.replace("promo:", ""))
                                                    .iconRes(R.drawable.promo_48)
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(report_list.this)
                                                    .title(R.string.messagefromgeoloot)
                                                    .content(alertText)
                                                    .iconRes(R.drawable.user_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                        }
                                        // Recorded after showing, so later firings of the alerts
                                        // listener skip it.
                                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_useralerts").child(userId).child(alertKey)
                                                .setValue(Boolean.valueOf(true));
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
     * Shows each new warning once and, when the user holds three or more warnings in total, writes
     * a ban entry instead of showing the warning.
     */
    private void showUserWarnings() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("userwarnings").child(userId).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot warningSnapshot : dataSnapshot.getChildren()) {
                        String warningText = (String) warningSnapshot.getValue();
                        String warningKey = warningSnapshot.getKey();
                        // The count covers every warning the user has, shown or not; for example a
                        // third warning arriving makes it 3 and leads to the ban branch.
                        long warningCount = dataSnapshot.getChildrenCount();
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_userwarnings").child(userId).orderByKey().equalTo(warningKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot sentSnapshot) {
                                if (sentSnapshot.exists()) {
                                    for (DataSnapshot sentEntry : sentSnapshot.getChildren()) {
                                    }
                                } else {
                                    try {
                                        FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
                                        // Three or more warnings get the user banned
                                        if (warningCount >= 3L) {
                                            // Writing the ban entry fires the ban listener in
                                            // onCreate, which shows the banned-for dialog with
                                            // this warning's text as the reason.
                                            databaseRef.getReference().child("geoloot").child("banlist").child(userId).setValue(warningText);
                                        } else {
                                            new MaterialDialog.Builder(report_list.this)
                                                    .title(R.string.warningalert)
                                                    .content(warningText)
                                                    .iconRes(R.drawable.account_alert)
                                                    .limitIconToDefaultSize()
                                                    .positiveText(R.string.ENTENDIDO)
                                                    .cancelable(false)
                                                    .canceledOnTouchOutside(false)
                                                    .show();
                                            // Recorded only after the dialog is shown, so a
                                            // warning is shown to the user at most once.
                                            databaseRef.getReference().child("geoloot").child("sended_userwarnings").child(userId).child(warningKey)
                                                    .setValue(Boolean.valueOf(true));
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
     * Writes the reason as this user's ban entry; that user's ban listener reacts to it.
     */
    void banUser(String userId, String reason) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").child(userId).setValue(reason);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.userbanned), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Keeps rank and club in step with the user's profile and creates a default profile when none
     * exists.
     */
    void loadUserProfile() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String userId = currentUser.getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").orderByKey().equalTo(userId), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        Map userMap = (Map) userSnapshot.getValue();
                        rank = String.valueOf(userMap.get("rank"));
                        club = String.valueOf(userMap.get("club"));
                        // The comparison result is not kept; the branches that need it call
                        // rank.equals themselves.
                        rank.equals("admin");
                    }
                } else {
                    // Writing the new profile fires this listener again, which then finds the
                    // entry and sets rank to user and club to false.
                    FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("name").setValue(currentUser.getDisplayName());
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("email_query").setValue(currentUser.getEmail());
                    // email_query keeps the address as given, while email holds it in lower case.
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("email").setValue(currentUser.getEmail().toLowerCase());
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("rank").setValue("user");
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("club").setValue("false");
                    // Writing null removes any profession child.
                    databaseRef.getReference().child("geoloot").child("users").child(userId).child("profession").setValue((Object) null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes every marker in the map whose title matches, and warns the editor of the first one
     * removed with invalidMessage.
     */
    void deleteQuestion(String markerTitle, String mapId) {
        // Reset here so each call notifies one editor.
        editorNotified = false;
        FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
        DatabaseReference rootRef = databaseRef.getReference().child("geoloot");
        databaseRef.getReference().child("geoloot").child("maps").child("markers").child(mapId).addChildEventListener(new ChildEventListener() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                // As in loadMarkerQuestions, one lookup is enough.
                rootRef.child("maps").child("markers").child(mapId).removeEventListener(this);
                // Matching is by title only, so markers sharing that title in the same map are all
                // removed.
                rootRef.child("maps").child("markers").child(mapId).orderByChild("title").equalTo(markerTitle).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot markersSnapshot : dataSnapshot.getChildren()) {
                                String markerKey = markersSnapshot.getKey();
                                Map markerMap = (Map) markersSnapshot.getValue();
                                // Removes the whole marker node, not only its question.
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child(mapId).child(markerKey).removeValue();
                                if (!editorNotified) {
                                    editorNotified = true;
                                    sendUserWarning(markerMap.get("editor").toString(), invalidMessage);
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
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }
        });
    }

    /**
     * Shows each queued snackbar for this user for 13 seconds, with an optional button that opens
     * a link, then deletes the entry from usersnackbars.
     */
    private void showUserSnackbars() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(userId).orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snackbarSnapshot : dataSnapshot.getChildren()) {
                        Map snackbarMap = (Map) snackbarSnapshot.getValue();
                        String snackbarKey = snackbarSnapshot.getKey();
                        // The text null is the marker for no button; it stays when the entry has
                        // no button child.
                        String button = "null";
                        if (snackbarMap.containsKey("message") && !"null".equals("openWheel")) {
                            String message = String.valueOf(snackbarMap.get("message"));
                            if (snackbarMap.containsKey("button")) {
                                button = String.valueOf(snackbarMap.get("button"));
                            }
                            String buttonText = button;
                            String action;
                            // The action defaults to the text null; entries whose action is
                            // openWheel are not shown here.
                            if (snackbarMap.containsKey("action")) {
                                action = String.valueOf(snackbarMap.get("action"));
                            } else {
                                action = "null";
                            }
                            if (!action.equals("openWheel")) {
                                // Entries already listed in sended_usersnackbars are skipped.
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_usersnackbars").child(userId).orderByKey().equalTo(snackbarKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.exists()) {
                                            for (DataSnapshot sentEntry : sentSnapshot.getChildren()) {
                                            }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                // setDuration replaces the indefinite length with a
                                                // custom 13 seconds.
                                                snackbar.setDuration(13000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark))
                                                            .setAction(buttonText, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // An action starting with link: opens the rest of
                                                            // the text; substring(5) drops the five characters
                                                            // of that prefix. Other actions give a button that
                                                            // does nothing.
                                                            if (action.startsWith("link:")) {
                                                                openUrl(action.substring(5));
                                                            }
                                                        }
                                                    });
                                                }
                                                snackbar.show();
                                                FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
                                                if (!action.equals("openWheel")) {
                                                    // Per-user entries are deleted once shown, so they
                                                    // are not shown again.
                                                    databaseRef.getReference().child("geoloot").child("usersnackbars").child(userId).child(snackbarKey).removeValue();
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
     * Works like showUserSnackbars for globalsnackbars, but shows each one for 15 seconds and
     * records it under sended_globalsnackbars for this user, since the global entry is shared by
     * all users.
     */
    private void showGlobalSnackbars() {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        liveListeners.add(FirebaseDatabase.getInstance().getReference().child("geoloot").child("globalsnackbars").orderByKey(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snackbarSnapshot : dataSnapshot.getChildren()) {
                        Map snackbarMap = (Map) snackbarSnapshot.getValue();
                        String snackbarKey = snackbarSnapshot.getKey();
                        String button = "null";
                        if (snackbarMap.containsKey("message") && !"null".equals("openWheel")) {
                            String message = String.valueOf(snackbarMap.get("message"));
                            if (snackbarMap.containsKey("button")) {
                                button = String.valueOf(snackbarMap.get("button"));
                            }
                            String buttonText = button;
                            String action;
                            if (snackbarMap.containsKey("action")) {
                                action = String.valueOf(snackbarMap.get("action"));
                            } else {
                                action = "null";
                            }
                            if (!action.equals("openWheel")) {
                                FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_globalsnackbars").child(userId).orderByKey().equalTo(snackbarKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.exists()) {
                                            for (DataSnapshot sentEntry : sentSnapshot.getChildren()) {
                                            }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                snackbar.setDuration(15000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark))
                                                            .setAction(buttonText, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (action.startsWith("link:")) {
                                                                openUrl(action.substring(5));
                                                            }
                                                        }
                                                    });
                                                }
                                                snackbar.show();
                                                FirebaseDatabase databaseRef = FirebaseDatabase.getInstance();
                                                if (!action.equals("openWheel")) {
                                                    // Global entries are marked per user instead of
                                                    // deleted, so other users still see them.
                                                    databaseRef.getReference().child("geoloot").child("sended_globalsnackbars").child(userId).child(snackbarKey)
                                                            .setValue(Boolean.valueOf(true));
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
     * Reads the user's inventory entry and hands the result to ReportInventoryDialogListener with
     * this activity and the user id.
     */
    private void loadInventory(String userId) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(userId).addListenerForSingleValueEvent(new ReportInventoryDialogListener(this, userId));
    }

    /**
     * Stores amount under the inventory item chosen by itemIndex and then reopens the inventory
     * dialog.
     */
    final void setInventoryItem(com.afollestad.materialdialogs.MaterialDialog dialog, String userId, String amount, int itemIndex, String wildcard, String darkness,
            String blood, String ice, String light, String fire, String shadow, String magic, String wild, String water, String electricity) {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("geoloot");
        // Parsing serves as a check: a non-numeric amount throws here, before the dialog is closed
        // or anything is written, and the amount is then stored as text.
        Integer.valueOf(amount).intValue();
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
        // Indices 0 to 10 map to wildcard, darkness, blood, ice, light, fire, shadow, magic, wild,
        // water and electricity; any other index writes nothing but still reloads.
        switch (itemIndex) {
            case 0:
                rootRef.child("inventory").child(userId).child("wildcard").setValue(amount);
                break;
            case 1:
                rootRef.child("inventory").child(userId).child("darkness").setValue(amount);
                break;
            case 2:
                rootRef.child("inventory").child(userId).child("blood").setValue(amount);
                break;
            case 3:
                rootRef.child("inventory").child(userId).child("ice").setValue(amount);
                break;
            case 4:
                rootRef.child("inventory").child(userId).child("light").setValue(amount);
                break;
            case 5:
                rootRef.child("inventory").child(userId).child("fire").setValue(amount);
                break;
            case 6:
                rootRef.child("inventory").child(userId).child("shadow").setValue(amount);
                break;
            case 7:
                rootRef.child("inventory").child(userId).child("magic").setValue(amount);
                break;
            case 8:
                rootRef.child("inventory").child(userId).child("wild").setValue(amount);
                break;
            case 9:
                rootRef.child("inventory").child(userId).child("water").setValue(amount);
                break;
            case 10:
                rootRef.child("inventory").child(userId).child("electricity").setValue(amount);
                break;
            default:
                break;
        }
        // Reopens the inventory dialog with a fresh read so the new value shows.
        loadInventory(userId);
    }

    /**
     * The answer list is display-only, so every tap is simply accepted.
     */
    private static boolean acceptAnyInputChoice(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }

    /**
     * Deletes the marker the edit dialog belongs to and closes that dialog, whose autoDismiss is
     * off.
     */
    private void onDeleteQuestionClicked(String markerTitle, String mapId, MaterialDialog dialog, DialogAction which) {
        deleteQuestion(markerTitle, mapId);
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.report_list");
        super.onResume();
    }

    /**
     * Stops the connection poll and removes the live listeners before the activity goes away, so
     * none of their callbacks opens dialogs on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // one-second connection check.
        handler.removeCallbacksAndMessages(null);
        liveListeners.removeAll();
        super.onDestroy();
    }

}
