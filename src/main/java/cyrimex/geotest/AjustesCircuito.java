/*
 * Lets a signed-in user set up a new map by typing a name, picking a visibility in a spinner and
 * choosing an icon from a floating action menu, then starts the map editor for it. A Google API
 * client, built in onCreate, feeds fused location fixes into lastLocation, which the creation step
 * reads. Tapping create checks the name length and reads the user's created-map count from
 * Firebase once, then either shows the limit dialog or calls createMap. createMap writes the map
 * under the user's node, updates the counters, finds the new entry by its timestamp to get its
 * key, stores its coordinates, GeoFire entry and public copy, and opens MapsCreator with that key.
 * The icon counters, iconName, the per-tap flags and lastLocation are fields shared by these
 * listeners and callbacks.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Serves as its own Google API connection callback, connection-failure listener and fused location
 * listener, so every location fix arrives in onLocationChanged on this fragment.
 */
public class AjustesCircuito extends android.support.v4.app.Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    //icons:
    private FloatingActionMenu menu;

    /**
     * Seven icon choices. Each button has a matching counter below, and refreshMenuIcons redraws
     * the button and the menu button from that counter.
     */
    private FloatingActionButton soccerButton;
    private FloatingActionButton flowerButton;
    private FloatingActionButton umbrellaButton;
    private FloatingActionButton anchorButton;
    private FloatingActionButton duckButton;
    private FloatingActionButton pineTreeButton;
    private FloatingActionButton cityButton;


    /**
     * Name of the icon saved with the map. onCreateView sets it to fire_circleback, and
     * refreshMenuIcons replaces it with the selected icon's name.
     */
    private String iconName;

    //location:
    private GoogleApiClient apiClient;
    /**
     * Latest known fix. Null until getLastLocation returns a cached fix or the first update
     * arrives, and createMap only writes coordinates once it is non-null.
     */
    private Location lastLocation;
    private LocationRequest locationRequest;



    public boolean isCreating = false;
    /**
     * Overwritten in createMap with the spinner's selected text, which is then stored verbatim as
     * the map's state.
     */
    String state = "Público";
    String mapName = "Mapa sin nombre";
    /**
     * Value of the created field read from the owned node at the last tap. createMap writes it
     * back plus one, so it must be read before createMap runs.
     */
    int createdCount;
    /**
     * True only when the spinner text is exactly "Público" or "Public". It decides whether the
     * public copy of the map is written.
     */
    boolean isPublic;
    /**
     * limitReached and creationStarted are cleared on every tap of the create button. Within one
     * tap they let the limit dialog show at most once and at most one creation start.
     */
    boolean limitReached = false;
    boolean creationStarted = false;
    /**
     * Cleared at the start of each createMap and set by incrementTotalMaps, so the total_maps
     * listener, which can fire many times, writes the total once per creation.
     */
    boolean statsUpdated = false;

    String blueColor = "android.R.color.blue_dark";
    String pinkColor = "@android:color/pink_dark";
    String purpleColor = "@android:color/purple_light";
    String blueLightColor = "@android:color/holo_blue_light";
    String orangeColor = "@android:color/holo_orange_light";
    String redColor = "@android:color/holo_red_light";
    String grayColor = "@android:color/darker_gray";
    String fallbackRedColor = "@android:color/holo_red_light";

    private int primaryColor;


    Spinner stateSpinner;



    public  EditText nameField;


    /**
     * Selection counters are 0 or 1 after the click handlers run. refreshMenuIcons treats 1 as
     * selected, any value above 1 as a reset back to the fire icon, and 0 as unselected.
     */
    int soccerSelected = 0;
    int flowerSelected = 0;
    int umbrellaSelected = 0;
    int anchorSelected = 0;
    int duckSelected = 0;
    int pineTreeSelected = 0;
    int citySelected = 0;
    /**
     * Set to 1 by a deselecting click. The menu button listener checks it to restore the default
     * fire icon name.
     */
    int iconDeselected = 0;

    /**
     * UTC time of the current creation, formatted to the second. It is saved with the map and also
     * used as the query key that finds the pushed entry again.
     */
    String timestamp;

    /**
     * Main-thread handler for the location polling loop in createMap. Both the wait dialog's
     * cancel and onDestroy clear its queue.
     */
    final Handler handler = new Handler();

    String mapId;

    /**
     * Builds the API client and the location request before the view exists. Each step has its own
     * try, so a failure in one leaves only its own field unset and does not stop the other.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.AjustesCircuito");
        super.onCreate(savedInstanceState);
        try {
            // Needs getActivity to be non-null. That holds here because the fragment is attached
            // before onCreate.
            buildApiClient();
        }
        catch (Exception e){

        }

        try {
            createLocationRequest();
        }
        catch (Exception e){

        }

    }


    /**
     * Requires the host activity to be navigation, because of the cast used to set the action bar
     * title. Wires the icon menu, the selection listeners and the create button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.precrearcircuito, container, false);
    ((cyrimex.geotest.navigation) getActivity())
            .getSupportActionBar()
            .setTitle(getString(R.string.createmap));

        primaryColor = DialogUtils.resolveColor(getActivity(), R.attr.colorPrimary);

        stateSpinner = (Spinner) view.findViewById(R.id.spinner);

        menu = (FloatingActionMenu) view.findViewById(R.id.menu_icon);
        // Touching outside the open menu closes it, and the menu icon does not rotate, so the menu
        // button can show the chosen icon unchanged.
        menu.setClosedOnTouchOutside(true);
        menu.setIconAnimated(false);


        soccerButton = (FloatingActionButton) view.findViewById(R.id.soccer);
        flowerButton = (FloatingActionButton) view.findViewById(R.id.flower);
        umbrellaButton = (FloatingActionButton) view.findViewById(R.id.umbrella);
        anchorButton = (FloatingActionButton) view.findViewById(R.id.anchor);
        duckButton = (FloatingActionButton) view.findViewById(R.id.duck);
        pineTreeButton = (FloatingActionButton) view.findViewById(R.id.pine_tree);
        cityButton = (FloatingActionButton) view.findViewById(R.id.city);

        // Default icon saved when the user picks none.
        iconName = "fire_circleback";


        // All seven icon listeners share one pattern. The first click on an icon selects it and
        // clears the others; a second click clears every selection and sets iconDeselected to 1.
        // refreshMenuIcons then redraws the buttons from the counters.
        soccerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Closing the menu before redrawing shows the chosen icon on the menu button
                // straight away.
                menu.close(true);
                refreshMenuIcons();
            }
        });

        flowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });

        umbrellaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });

        anchorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });

        duckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });

        pineTreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                menu.close(true);
                refreshMenuIcons();
            }
        });


        // Resets only when the last icon click was a deselection, i.e. iconDeselected is above 0.
        // The saved icon then falls back to fire_circleback and every counter is cleared.
        menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset only happens when the menu is already open. A press on the closed menu
                // just opens it, so after a deselecting click iconName keeps the last chosen value
                // until the menu is opened and its button pressed again.
                if (menu.isOpened()) {
                    if (iconDeselected > 0) {
                        iconName = "fire_circleback";
                        soccerSelected = 0;
                        anchorSelected = 0;
                        citySelected = 0;
                        duckSelected = 0;
                        flowerSelected = 0;
                        // Incremented rather than cleared, so the value stays above 0 and later
                        // presses on the open menu repeat the reset.
                        iconDeselected++;
                        pineTreeSelected = 0;
                        umbrellaSelected = 0;
                    }
                }
                // Runs for every press, so the button always opens or closes the menu after any
                // reset.
                menu.toggle(true);

            }
        });

        // Shows the menu button with its animation when the view is created.
        menu.showMenu(true);

        Button createButton = (Button)  view.findViewById(R.id.create);
        Button colorButton = (Button) view.findViewById(R.id.color);

        nameField = (EditText) view.findViewById(R.id.editText2);




        createButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                com.google.firebase.f.a_2.a();

                limitReached = false;
                creationStarted = false;

                // A signed-out user gets no feedback, because the whole check is skipped when
                // getCurrentUser returns null.
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // User is signed in
                    final String uid = user.getUid();
                    Random rand = new Random();
                    int randomNumber = rand.nextInt(89999);

                    // Length is counted on the raw text, spaces included. For example "abc" (3)
                    // gets the error, "Park" (4) passes, and four spaces also pass and reach
                    // createMap.
                    if (nameField.getText().toString().length() >= 4) {
                        if (nameField.getText().toString().length() <= 50) { //para restringir longitud del nombre

                            final FirebaseDatabase database = FirebaseDatabase.getInstance();

                            // Reads geoloot/maps/owned once for the user's uid, so a later change
                            // of the count (a map created or deleted) starts nothing. The callback
                            // decides between the limit dialog and createMap.
                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("owned").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    // No child means the user has no owned record yet. That case
                                    // goes to the else branch, which starts the count at 1.
                                    if (dataSnapshot.exists()) {
                                        //ya tiene registros de creados, podemos jugar con ellos

                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                            // equalTo on the key yields at most the one child for
                                            // this uid. A created value that is not an integer
                                            // string makes parseInt throw inside this callback,
                                            // and nothing is created.
                                            Map map = (Map) ds.getValue();
                                            createdCount = Integer.parseInt(map.get("created").toString());

                                        }
                                        // Exactly 15 created maps shows the limit dialog instead
                                        // of calling createMap. limitReached keeps the dialog to
                                        // one per tap.
                                        if (createdCount == 15) { // limit of created maps
                                            if (!limitReached) {
                                                limitReached = true;
                                                showLimitDialog();
                                            }

                                        } else {
                                            // Any count other than 15 creates the map. For
                                            // example, 14 goes on to createMap, which then writes
                                            // 15.
                                            createMap();

                                        }


                                    } else {
                                        //no tiene registros de haber creado mapas, hay que crearlo en cero e incrementarlo en 1
                                        database.getReference().child("geoloot").child("maps").child("owned").child(uid).child("created").setValue(1);
                                        createMap();
                                    }


                                }

                                // A failed or denied read is ignored: no dialog, no error and no
                                // map.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {


                                }
                            });


                        } else {
                            // The same message is used for a name that is too long and for one
                            // that is too short.
                            nameField.setError(AjustesCircuito.this.getString(R.string.toolarge3));

                        }

                    } else {
                        nameField.setError(AjustesCircuito.this.getString(R.string.toolarge3));
                    }
                }
            }
        });




        return view;

    }


    /**
     * Runs at most once per create tap because of creationStarted. It starts several independent
     * Firebase writes and reads, and the editor is only opened from the timestamp lookup below
     * once a location is known.
     */
    private void createMap() { //HereIsWhereTheMapIsCreated!!!

        if (!creationStarted) {


            creationStarted = true;
            // Re-arms the single total_maps increment for this new creation.
            statsUpdated = false;
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The caller checked the user before the asynchronous read, so this assumes the user
            // is still signed in when the callback arrives.
            final String userId = user.getUid();
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference userMapsRef = database.getReference().child("geoloot").child("maps").child("users").child(userId);


            // Catches a blank name of up to four spaces. Only the four-space case gets past the
            // length check of 4, and it is saved under the writeherename string instead.
            if((nameField.getText().toString().equals(""))||(nameField.getText().toString().equals(" "))||(nameField.getText().toString().equals("  "))||(nameField.getText().toString().equals("   "))||(nameField.getText().toString().equals("    "))){
                mapName = getString(R.string.writeherename);
            }
            else{
                mapName = nameField.getText().toString();
            }






            // Second precision in UTC. For example, a map created at 14:03:07 UTC is stored as
            // yyyy/MM/dd 14:03:07, and the query at the timestamp lookup must match this exact
            // string.
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            timestamp = df.format(new Date());

            state = stateSpinner.getSelectedItem().toString();
            // The comparison is on display text, so a spinner entry with any other wording counts
            // as not public.
            if ((stateSpinner.getSelectedItem().toString().equals("Público")) || (stateSpinner.getSelectedItem().toString().equals("Public"))) {
                isPublic = true;
            } else isPublic = false;


            // push() makes a new child with a unique, time-ordered key under this user's maps.
            // That key becomes the mapId used for coords, GeoFire and the public copy.
            final DatabaseReference newMapRef = userMapsRef.push();

            new MapRecord(mapName, state, user.getDisplayName(), iconName, timestamp);
            // Fields are set one at a time on newMapRef, using the same field names as the
            // public copy written later.
            newMapRef.child("location").setValue(mapName);
            newMapRef.child("state").setValue(state);
            newMapRef.child("icon").setValue(iconName);
            newMapRef.child("creator").setValue(user.getDisplayName());

            newMapRef.child("timestamp").setValue(timestamp);


            //update created count
            database.getReference().child("geoloot").child("maps").child("owned").child(userId).child("created").setValue(createdCount + 1);


            //get mapId and pick last map created

            //update total_maps


            database.getReference().child("geoloot").child("info").orderByChild("total_maps").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            final Map map = (Map) ds.getValue();
                            int totalMaps = 0;
                            try {
                                totalMaps = Integer.parseInt(map.get("total_maps").toString());
                            } catch (Exception e) {

                            }

                            // The write in incrementTotalMaps changes info and fires this listener
                            // again, but statsUpdated is already true by then, so the count is not
                            // raised twice.
                            incrementTotalMaps(totalMaps);
                        }

                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            //updating maps data
            FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("users").child(userId)
                    .orderByChild("timestamp").equalTo(timestamp).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        //ya tiene registros de creados, podemos jugar con ellos

                        for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                            // With a fix already known, the map is completed at once. Otherwise
                            // the code waits, polling with the handler until onLocationChanged
                            // supplies one.
                            if (lastLocation != null) {
                                mapId = ds.getKey();


                                // Stored as "latitude,longitude" text built from the doubles, for
                                // example 40.4168 and -3.7038 give "40.4168,-3.7038".
                                database.getReference().child("geoloot").child("coords").child(mapId).setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));

                                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("location");
                                GeoFire geoFire = new GeoFire(ref);
                                // GeoFire indexes the map under maps/location by mapId, so
                                // location queries on that node can find it.
                                geoFire.setLocation(mapId, new GeoLocation(lastLocation.getLatitude(), lastLocation.getLongitude()));

                                if (isPublic) {
                                    DatabaseReference publicRef = database.getReference().child("geoloot").child("maps").child("public").child(mapId);
                                    new MapRecord(mapName, state, user.getDisplayName(), iconName, timestamp);

                                    // The public copy stores the name in lower case, for example
                                    // "Parque Norte" becomes "parque norte", while the user's own
                                    // copy keeps the original case.
                                    publicRef.child("location").setValue(mapName.toLowerCase());
                                    publicRef.child("state").setValue(state);
                                    publicRef.child("icon").setValue(iconName);
                                    publicRef.child("creator").setValue(user.getDisplayName());
                                    publicRef.child("timestamp").setValue(timestamp);


                                }

                                // mapID carries the pushed key and newMAP marks the editor session
                                // as a fresh map.
                                Intent mapCreator = new Intent(AjustesCircuito.this.getActivity(), MapsCreator.class);
                                mapCreator.putExtra("mapID", mapId);
                                mapCreator.putExtra("newMAP", true);
                                AjustesCircuito.this.startActivity(mapCreator);


                            } else {

                                //wait until a location is available
                                final MaterialDialog progressDialog = new MaterialDialog.Builder(AjustesCircuito.this.getActivity())
                                        .title(R.string.loadingmap)
                                        .content(R.string.please_wait_location)
                                        .progress(true, 0)
                                        .progressIndeterminateStyle(false)
                                        .canceledOnTouchOutside(false)
                                        .cancelListener(dialog -> handler.removeCallbacksAndMessages(null))
                                        .show();

                                // First check runs after 10 ms, then every 1000 ms while
                                // lastLocation is still null. The wait dialog is dismissed
                                // once a fix has arrived; cancelling it (back) ends the wait.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first check is 10 ms after the dialog appears, and
                                        // the check repeats every 1000 ms until a fix exists. With
                                        // no location permission no fix ever arrives, so the
                                        // dialog stays until it is cancelled.
                                        if (lastLocation == null) {
                                            handler.postDelayed(this, 1000);
                                        } else {
                                            progressDialog.dismiss();
                                            // ds is the loop's final variable captured by this
                                            // runnable, so the key is that of the entry being
                                            // handled when the wait began.
                                            mapId = ds.getKey();


                                            // Uses whichever fix arrived first during the wait,
                                            // read at the moment the check succeeds.
                                            database.getReference().child("geoloot").child("coords").child(mapId).setValue(String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));

                                            if (isPublic) {
                                                DatabaseReference publicRef = database.getReference().child("geoloot").child("maps").child("public").child(mapId);

                                                publicRef.child("location").setValue(mapName.toLowerCase());
                                                publicRef.child("state").setValue(state);
                                                publicRef.child("icon").setValue(iconName);
                                                publicRef.child("creator").setValue(user.getDisplayName());
                                                publicRef.child("timestamp").setValue(timestamp);


                                                // On this waiting path the GeoFire entry is written
                                                // only for public maps, unlike the immediate path,
                                                // which writes it in every case.
                                                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("location");
                                                GeoFire geoFire = new GeoFire(ref);
                                                geoFire.setLocation(mapId, new GeoLocation(lastLocation.getLatitude(), lastLocation.getLongitude()));
                                            }

                                            Intent mapCreator = new Intent(AjustesCircuito.this.getActivity(), MapsCreator.class);
                                            mapCreator.putExtra("mapID", mapId);
                                            mapCreator.putExtra("newMAP", true);
                                            AjustesCircuito.this.startActivity(mapCreator);
                                        }
                                    }
                                }, 10);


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

    /**
     * Writes totalMaps + 1 to info/stats/total_maps the first time it is called after createMap,
     * for example 41 becomes 42. Later calls return without writing until the next createMap
     * clears statsUpdated.
     */
    private void incrementTotalMaps(int totalMaps) {
        if (!statsUpdated) {
            statsUpdated = true;
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            database.getReference().child("geoloot").child("info").child("stats").child("total_maps").setValue(totalMaps + 1);
        }

    }


    /**
     * Ends the location wait, the location updates and the client's management with this screen,
     * so that a later create-map screen in the same activity can manage its own client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // removeLocationUpdates needs a connected client, so updates are only removed when the
        // connection is up.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.stopAutoManage(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Shown when the owned count is exactly 15. The text is fixed in Spanish and not taken from
     * resources, and the OK button only closes the dialog.
     */
    private void showLimitDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No puedes crear un nuevo mapa");
        builder.setMessage("Has alcanzado el límite de mapas que puedes crear");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void refreshMenuIcons(){
        if (soccerSelected ==1){
            iconName = "soccer_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.blue_dark));
            soccerButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.soccer);
            soccerButton.setImageResource(R.drawable.fire2);
        }
        if (soccerSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            soccerButton.setColorNormal(getResources().getColor(R.color.blue_dark));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            soccerButton.setImageResource(R.drawable.soccer);
            soccerSelected=0;

        }
        if (soccerSelected==0){
            soccerButton.setColorNormal(getResources().getColor(R.color.blue_dark));
            soccerButton.setImageResource(R.drawable.soccer);
        }


        if (flowerSelected ==1){
            iconName = "flower_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.pink_dark));
            flowerButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.flower);
            flowerButton.setImageResource(R.drawable.fire2);
        }
        if (flowerSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            flowerButton.setColorNormal(getResources().getColor(R.color.pink_dark));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            flowerButton.setImageResource(R.drawable.flower);
            flowerSelected=0;

        }
        if (flowerSelected==0){
            flowerButton.setColorNormal(getResources().getColor(R.color.pink_dark));
            flowerButton.setImageResource(R.drawable.flower);
        }

        if (umbrellaSelected ==1){
            iconName = "umbrella_outline_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.purple_light));
            umbrellaButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.umbrella_outline);
            umbrellaButton.setImageResource(R.drawable.fire2);
        }
        if (umbrellaSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            umbrellaButton.setColorNormal(getResources().getColor(R.color.purple_light));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
            umbrellaSelected=0;

        }
        if (umbrellaSelected==0){
            umbrellaButton.setColorNormal(getResources().getColor(R.color.purple_light));
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
        }

        if (anchorSelected ==1){
            iconName = "anchor_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            anchorButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.anchor);
            anchorButton.setImageResource(R.drawable.fire2);
        }
        if (anchorSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            anchorButton.setColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            anchorButton.setImageResource(R.drawable.anchor);
            anchorSelected=0;

        }
        if (anchorSelected==0){
            anchorButton.setColorNormal(getResources().getColor(R.color.nav_bar_blue_light));
            anchorButton.setImageResource(R.drawable.anchor);
        }

        if (duckSelected ==1){
            iconName = "duck_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.yellow));
            duckButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.duck);
            duckButton.setImageResource(R.drawable.fire2);
        }
        if (duckSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            duckButton.setColorNormal(getResources().getColor(R.color.yellow));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            duckButton.setImageResource(R.drawable.duck);
            duckSelected=0;

        }
        if (duckSelected==0){
            duckButton.setColorNormal(getResources().getColor(R.color.yellow));
            duckButton.setImageResource(R.drawable.duck);
        }

        if (pineTreeSelected ==1){
            iconName = "pine_tree_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.acccX_green1));
            pineTreeButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.pine_tree);
            pineTreeButton.setImageResource(R.drawable.fire2);
        }
        if (pineTreeSelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            pineTreeButton.setColorNormal(getResources().getColor(R.color.acccX_green1));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            pineTreeButton.setImageResource(R.drawable.pine_tree);
            pineTreeSelected=0;

        }
        if (pineTreeSelected==0){
            pineTreeButton.setColorNormal(getResources().getColor(R.color.acccX_green1));
            pineTreeButton.setImageResource(R.drawable.pine_tree);
        }

        if (citySelected ==1){
            iconName = "city_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(R.color.grey));
            cityButton.setColorNormal(getResources().getColor(android.R.color.holo_red_light));
            menu.getMenuIconView().setImageResource(R.drawable.city);
            cityButton.setImageResource(R.drawable.fire2);
        }
        if (citySelected>1){
            iconName = "fire_circleback";
            menu.setMenuButtonColorNormal(getResources().getColor(android.R.color.holo_red_light));
            cityButton.setColorNormal(getResources().getColor(R.color.grey));
            menu.getMenuIconView().setImageResource(R.drawable.fire2);
            cityButton.setImageResource(R.drawable.city);
            citySelected=0;

        }
        if (citySelected==0){
            cityButton.setColorNormal(getResources().getColor(R.color.grey));
            cityButton.setImageResource(R.drawable.city);
        }


    }

    /**
     * Requests the location and activity recognition APIs. enableAutoManage ties the connection to
     * the activity's lifecycle and sends unresolved connection failures to this fragment, which is
     * why onDestroy calls stopAutoManage.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .enableAutoManage(getActivity(), this)
                .build();
        apiClient.connect();
    }

    /**
     * Asks for high-accuracy fixes about every 1000 ms, and accepts them as often as every 500 ms
     * when another app triggers them.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest()
                .setInterval(1000L)
                .setFastestInterval(500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Reads the cached last location first, so lastLocation can be set before the first requested
     * update arrives, then starts the updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        updateLastLocation();
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        // Either fine or coarse permission is enough. With neither, the method returns and no
        // updates are requested, so lastLocation changes only through the cached read.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void updateLastLocation() {
        fetchLastLocation();
    }

    /**
     * Returns early without either location permission. Any exception from the read is swallowed,
     * leaving lastLocation as it was.
     */
    private void fetchLastLocation() {

        try {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastLocation may return null when the device has no cached fix. createMap then
            // takes the waiting path.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        catch (Exception err){

        }

    }




    /**
     * Each update replaces the previous fix. The polling runnable in createMap reads this field to
     * end its wait.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation=location;
    }

    /**
     * Left empty, so a failed connection produces no message and lastLocation keeps whatever was
     * last stored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
