package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.m;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Map;
import java.util.Random;

/**
 * Activity for editing an existing map's settings. It loads the stored entry, opens a settings
 * dialog with an icon picker, a name field and a visibility spinner, and then saves the map or
 * deletes it across several database paths.
 */
public class MapsCreator extends android.support.v7.app.e implements com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e{

    public int markerCount2=0;
    public int correctValid=0;

    public int count=0;
    public String question="";
    public String correctAnswer="";
    public String incorrectAnswer2="";
    public String incorrectAnswer3="";

    public int zoomLevel=0;


    boolean isSaving=false;
    public boolean isPublic = false;


    public String mapName ="Mapa sin nombre";
    public String defaultVisibility="Público";
    public String defaultDescription="";
    public String iconName="fire_circleback";
    public String anonymousName="Anónimo";

    /**
     * There is one flag per icon in the settings dialog: editCount for soccer, flowerSelected for
     * flower, blue for umbrella, alpha for anchor, commentCount for duck, pinStyle for pine tree
     * and citySelected for city. After any icon click at most one of them is 1. anyIconSelected
     * becomes 1 when a click deselects the icon that was selected.
     */
    int editCount=0;
    int flowerSelected=0;
    int blue=0;
    int alpha=0;
    int commentCount=0;
    int pinStyle=0;
    int citySelected=0;
    int anyIconSelected=0;

    /**
     * This starts as the four-character string "null", not a null reference, until a load or a
     * save assigns it.
     */
    private String mapKey = "null";

    CircleImageView avatarView;

    private String circleBackground="fire_circleback";

    /**
     * deleteMap arms these two one-shot guards. Each counter is then decremented at most once per
     * delete, even if its listener delivers several children or fires again.
     */
    public boolean createdCountPending=false;
    public boolean mapSaved =false;

    boolean connected;
    String mapCode="";
    String role="user";

    private FloatingActionButton flowerButton;
    private FloatingActionButton umbrellaButton;
    private FloatingActionButton anchorButton;
    private FloatingActionButton duckButton;
    private FloatingActionButton pineTreeButton;
    private FloatingActionButton cityButton;
    private FloatingActionButton soccerButton;

    private FloatingActionMenu actionMenu;

    private View positiveButton;

    private EditText nameInput;
    private Spinner categorySpinner;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }


    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    private void markTutorialShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tutorial_mapedition2a", true);
        editor.commit();
    }

    /**
     * Opens the settings dialog for mapId. isPublic is reused as a one-shot flag: it is set here
     * and cleared when the dialog is built, so only the first matching snapshot opens a dialog.
     */
    private void loadMap(String mapId) {

        isPublic = true;
        final String mCurrentUserID = FirebaseAuth.getInstance().a().a();

        g_2 database = g_2.a();

        m mDatabase= database.b().a("geoloot").a("maps").a("users").a(mCurrentUserID).e()
                .d(mapId);


        // An admin who is not connected reads the map from the public path instead of their own
        // user path.
        if(role.equals("admin")&&!connected){

            mDatabase = database.b().a("geoloot").a("maps").a("public").e().d(mapId);
        }
        // A mod only sees the toast. Loading continues and the dialog still opens.
        if(role.equals("mod")){

            Toast.makeText(this, getString(R.string.nopermstoSettings), Toast.LENGTH_LONG).show();

        }
        mDatabase.b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if(dataSnapshot.a()){
                    for(com.google.firebase.a.b_2 singleSnapshot : dataSnapshot.f()) {

                        Map<String,Object> map = (Map<String,Object>) singleSnapshot.b();


                        mapKey = singleSnapshot.e();
                        // Stored keys differ from the field names: the name is under "location",
                        // visibility under "state" and description under "timestamp". A missing
                        // key becomes the string "null" through String.valueOf.
                        mapName = String.valueOf(map.get("location"));
                        defaultVisibility= String.valueOf(map.get("state"));
                        defaultDescription= String.valueOf(map.get("timestamp"));
                        iconName=String.valueOf(map.get("icon"));
                        anonymousName=String.valueOf(map.get("creator"));


                        // Mark the map's current icon as selected
                        if(iconName.equals("soccer_circleback")){
                            editCount=1;
                        }
                        if(iconName.equals("flower_circleback")){

                            flowerSelected=1;
                        }
                        if(iconName.equals("umbrella_circleback")){
                            blue=1;
                        }
                        if(iconName.equals("anchor_circleback")){
                            alpha=1;
                        }
                        if(iconName.equals("duck_circleback")){
                            commentCount=1;
                        }
                        if(iconName.equals("pine_tree_circleback")){
                            pinStyle=1;
                        }
                        if(iconName.equals("city_circleback")){
                            citySelected=1;
                        }
                        // Without this guard, a second child or a repeated data change would stack
                        // another dialog and rebind every field below.
                        if (isPublic) {
                            isPublic = false;
                            com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                    .a(R.string.editsettings)
                                    .b(R.layout.mapsettings, false)
                                    .i(R.string.SAVE)
                                    .m(R.string.CANCEL)
                                    .k(R.string.DELETE)
                                    .a((materialDialog, dialogAction) -> onSaveClicked(materialDialog, dialogAction))
                                    .c((materialDialog, dialogAction) -> onDeleteClicked(materialDialog, dialogAction))                                        .h();



                            // Captured before the listeners are attached, because the name watcher
                            // enables and disables this button.
                            positiveButton = dialog.a(com.afollestad.materialdialogs.b_2.POSITIVE);

                            actionMenu = (FloatingActionMenu) dialog.i().findViewById(R.id.menu_icon);
                            actionMenu.setClosedOnTouchOutside(true);
                            actionMenu.setIconAnimated(false);

                            soccerButton = (FloatingActionButton) dialog.i().findViewById(R.id.soccer);
                            flowerButton = (FloatingActionButton) dialog.i().findViewById(R.id.flower);
                            umbrellaButton = (FloatingActionButton) dialog.i().findViewById(R.id.umbrella);
                            anchorButton = (FloatingActionButton) dialog.i().findViewById(R.id.anchor);
                            duckButton = (FloatingActionButton) dialog.i().findViewById(R.id.duck);
                            pineTreeButton = (FloatingActionButton) dialog.i().findViewById(R.id.pine_tree);
                            cityButton = (FloatingActionButton) dialog.i().findViewById(R.id.city);

                            // Draws the buttons from the flags set from the loaded iconName,
                            // before any click.
                            updateCategoryButtons();

                            // Every icon button follows the same toggle. Clicking an unselected
                            // icon sets its own flag and clears the rest. Clicking the selected
                            // one clears all flags and sets anyIconSelected to 1.
                            // updateCategoryButtons runs after each change so the buttons match
                            // the flags.
                            soccerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    if (editCount == 0) {
                                        editCount++;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue = 0;
                                    } else {
                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);
                                    updateCategoryButtons();

                                }
                            });




                            flowerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (flowerSelected == 0) {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected++;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue = 0;
                                    } else {
                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);
                                    updateCategoryButtons();

                                }
                            });



                            umbrellaButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (blue == 0) {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue++;
                                    } else {
                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }


                                    actionMenu.c(true);
                                    updateCategoryButtons();
                                }
                            });


                            anchorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    if (alpha == 0) {

                                        editCount = 0;

                                        alpha++;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue = 0;
                                    } else {
                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);

                                    updateCategoryButtons();
                                }
                            });




                            duckButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (commentCount == 0) {
                                        editCount = 0;
                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount++;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue = 0;
                                    } else {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);
                                    updateCategoryButtons();

                                }
                            });


                            pineTreeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (pinStyle == 0) {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle++;
                                        blue = 0;
                                    } else {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);
                                    updateCategoryButtons();
                                }
                            });


                            cityButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if (citySelected == 0) {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected++;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 0;
                                        pinStyle = 0;
                                        blue = 0;
                                    } else {

                                        editCount = 0;

                                        alpha = 0;
                                        citySelected = 0;
                                        commentCount = 0;
                                        flowerSelected = 0;
                                        anyIconSelected = 1;
                                        pinStyle = 0;
                                        blue = 0;
                                    }

                                    actionMenu.c(true);

                                    updateCategoryButtons();
                                }
                            });


                            actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Fall back to the default icon when no icon is selected
                                    if (actionMenu.b()) {

                                        // This is only positive after an icon was deselected. In
                                        // that case the background falls back to fire_circleback,
                                        // every flag is cleared, and the counter keeps rising (1,
                                        // 2, 3...) on each further menu click.
                                        if(anyIconSelected>0){
                                            circleBackground = "fire_circleback";
                                            editCount = 0;

                                            alpha = 0;
                                            citySelected = 0;
                                            commentCount = 0;
                                            flowerSelected = 0;
                                            anyIconSelected++;
                                            pinStyle = 0;
                                            blue = 0;
                                        }

                                    }
                                    actionMenu.a(true);
                                }
                            });


                            nameInput = (EditText) dialog.i().findViewById(R.id.editText2);
                            // The text is set before the watcher is attached, so the loaded name
                            // is not validated until the user edits it.
                            nameInput.setText(mapName);
                            nameInput.addTextChangedListener(new TextWatcher() {
                                @Override

                                public void onTextChanged(CharSequence s, int start, int before, int count) {


                                    // Valid names are 3 to 50 characters inclusive, counted on the
                                    // untrimmed text. "ab" (2) and a 51-character name both fail,
                                    // while "abc" passes.
                                    if (nameInput.getText().toString().length() < 3 || nameInput.getText().toString().length() > 50) {
                                        nameInput.setError(getString(R.string.toolarge3));
                                        positiveButton.setEnabled(false);

                                    } else {
                                        // Inside the length range the button still needs non-blank
                                        // text. "   " (three spaces) has length 3 but trims to 0,
                                        // so Save stays disabled.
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



                            categorySpinner = (Spinner) dialog.i().findViewById(R.id.spinner_state);
                            // The stored state is compared with the localized public label. Any
                            // other value, including "null", selects position 1.
                            if (defaultVisibility.equals(getString(R.string.mpublic))) {

                                categorySpinner.setSelection(0);
                            } else {
                                categorySpinner.setSelection(1);
                            }



                            dialog.show();
                            // Save starts enabled whatever the loaded name is, so an unedited name
                            // is saved without the length check.
                            positiveButton.setEnabled(true);

                        }
                    }}
            }

            private void onSaveClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
                // The spinner's text is passed in the mapNameN slot, which saveMap compares with
                // "Público" or "Public" to decide visibility.
                saveMap(nameInput.getText().toString(),categorySpinner.getSelectedItem().toString(),defaultDescription,circleBackground,mapName, defaultVisibility,iconName);


            }



            private void onDeleteClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action){
                confirmDeleteMap();
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }


    /**
     * Deleting takes two steps: Delete in the settings dialog opens this confirmation, and only
     * Accept calls deleteMap.
     */
    private void confirmDeleteMap() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.deletemap)
                .a(R.string.deletingmap, true)
                .i(R.string.ACCEPT)
                .m(R.string.CANCEL)
                .a((materialDialog, dialogAction) -> onDeleteConfirmed(materialDialog, dialogAction))
                .i();
    }
    private void onDeleteConfirmed(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
        deleteMap();
    }

    /**
     * The calling dialog is dismissed first so only the confirmation is on screen. Accept hands
     * the tag to loadMarkers.
     */
    private void confirmDeleteMarker(String tag,com.afollestad.materialdialogs.f dialog) {
        dialog.dismiss();

        new com.afollestad.materialdialogs.f.a_2(this)
                .a(R.string.deletingmarker, true)
                .i(R.string.ACCEPT)
                .m(R.string.CANCEL)
                .a((materialDialog, dialogAction) -> onDeleteMarkerConfirmed(tag,materialDialog, dialogAction))
                .i();
    }
    private void onDeleteMarkerConfirmed(String tag,com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
        loadMarkers(tag);
    }



    /**
     * Removes the map identified by the "mapID" extra from every path listed below, then
     * decrements the owner's created count and the global map count.
     */
    private void deleteMap() {

        // These re-arm the one-shot guards checked in the two listeners at the end of this method.
        mapSaved = false;

        createdCountPending = true;

        final String mCurrentUserID = FirebaseAuth.getInstance().a().a();

        // The launching intent must carry extras. Otherwise getExtras() returns null and this line
        // throws before anything is removed.
        final String theKey = getIntent().getExtras().getString("mapID");

        final g_2 database = g_2.a();


        e_2 dbRef = database.b().a("geoloot").a("maps").a("public");

        e_2 dbRef2 = database.b().a("geoloot").a("maps").a("users").a(mCurrentUserID);

        e_2 dbRef3 = database.b().a("geoloot").a("top");

        e_2 dbRef4 = database.b().a("geoloot").a("reference");



        e_2 badge =  database.b().a("geoloot").a("coords");


        e_2 badge2 = database.b().a("geoloot").a("maps").a("location");


        // All six paths are keyed by the same mapID: public, the user's own list, top, reference,
        // coords and location.
        dbRef.a(theKey).b();

        dbRef2.a(theKey).b();

        dbRef3.a(theKey).b();

        dbRef4.a(theKey).b();

        badge.a(theKey).b();


        badge2.a(theKey).b();

        Intent intent = new Intent(this, navigation.class);
        // finish() only schedules the activity to close. The statements after it, including both
        // counter listeners, still run.
        finish();
        startActivity(intent);
        Toast.makeText(getApplicationContext(), String.valueOf("Mapa borrado"), Toast.LENGTH_SHORT).show();


        createdCountPending = true;

        g_2 database2= g_2.a();

        // Decrement the user's created-map counter once
        m mDatabase2 = database2.b().a("geoloot").a("maps").a("owned").e().d(mCurrentUserID);
        mDatabase2.b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if(dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 singleSnapshot : dataSnapshot.f()) {
                        Map<String, Object> map = (Map<String, Object>) singleSnapshot.b();


                        // "created" must hold an integer string, and parseInt throws otherwise.
                        // For example, 5 is written back as 4.
                        final int highestValue = Integer.parseInt(map.get("created").toString());

                        // The first child to reach this point clears the flag, so later children
                        // or repeated callbacks do not decrement again.
                        if (createdCountPending) {


                            createdCountPending = false;

                            database.b().a("geoloot").a("maps").a("owned").a(mCurrentUserID).a("created").a(Integer.valueOf(highestValue - 1));
                        }
                    }
                }

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });


        // Decrement the global map counter once
        database2.b().a("geoloot").a("info").e("total_maps").b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if(dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 singleSnapshot : dataSnapshot.f()) {
                        Map<String, Object> map = (Map<String, Object>) singleSnapshot.b();

                        // The value read from a child's "total_maps" is written, minus one, to
                        // geoloot/info/stats/total_maps. For example, 120 becomes 119.
                        int highestValue = Integer.parseInt(map.get("total_maps").toString());

                        // mapSaved was set false at the start of deleteMap. Here it serves as the
                        // one-shot guard for the global counter.
                        if (!mapSaved) {
                            mapSaved = true;

                            g_2.a().b().a("geoloot").a("info").a("stats").a("total_maps").a(Integer.valueOf(highestValue - 1));

                        }

                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }



    /**
     * Saves the dialog values for the map in the "mapID" extra. mapNameN carries the chosen
     * visibility and option_val the circle background.
     */
    private void saveMap(final String title_val,final String mapNameN,final String des_val,final String option_val,final String mapNameO,final String mapStateO,final String iconNameO) {

        final String theMarker = getIntent().getExtras().getString("mapID");

        com.google.firebase.f.a_2.a();
        r user = FirebaseAuth.getInstance().a();

        // With no signed-in user, nothing is written and no snackbar is shown.
        if (user != null) {

            user.a();

            Random rand = new Random();

            rand.nextInt(89999);


            final g_2 database = g_2.a();


            e_2 dbRef = database.b().a("geoloot").a("maps").a("public").a(theMarker);



            // Only these two literal labels count as public. Any other spinner text takes the else
            // branch, and no fields are written under the public path.
            if (mapNameN.equals("Público")||mapNameN.equals("Public")) {


                String userName=connected ? user.g() : anonymousName;//Or anonymous name when applicable

                addEventParams(dbRef,title_val,mapNameN, userName,option_val,des_val,mapKey);
                }else {

                database.b().a("geoloot").a("maps").a("public").a(theMarker).b();
            }

            if(connected){

                // Order matters here. The public write above used mapKey as set by loadMap, and
                // from this line on mapKey holds user.a(). That is the same call that supplies the
                // user id in loadMap and deleteMap, so the user-list write below lands under that
                // id.
                mapKey=user.a();
                //Add the map to authenticated users

                e_2 dbRef2 = database.b().a("geoloot").a("maps").a("users").a(mapKey);
                String userName=user.g();

                 addEventParams(dbRef2.a(theMarker),title_val,mapNameN, userName,option_val,des_val,mapKey);
            }

            Snackbar.a(getWindow().getDecorView().getRootView(),
                    getString(R.string.editedmap), Snackbar.LENGTH_LONG).a();
        }


    }



}
