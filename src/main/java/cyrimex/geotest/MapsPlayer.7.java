package cyrimex.geotest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import com.crashlytics.android.Crashlytics;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.r;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Player map screen: it loads markers and traps for the "mapID" extra from the geoloot tree and
 * polls the current location against them.
 */
public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    Double maxLngBound;
    Double maxLatBound;
    String mapId2;
    int gameLevel;

    public float markerRotation;


    boolean isAdLoaded = false;
    String initialUpgraded;

    private FABToolbarLayout fabToolbar;
    Double referenceLatitude;
    private HashMap<String, Map> markerQuestions;
    private HashMap<String, String> markerEditors;
    public boolean cameraCentered = false;
    final Handler uiHandler = new Handler();
    String levelKey;

    boolean isDrawing;
    String actionType;
    @Override
    public void f(com.google.android.gms.maps.model.d marker) {
        Map coordinatesMap = new HashMap();
        // Math.floor truncates toward negative infinity at 7 decimals: 40.12345678 becomes
        // 40.1234567, while -3.12345678 becomes -3.1234568.
        coordinatesMap.put("latitude", Math.floor(marker.b().a * 10_000_000) / 10_000_000);
        coordinatesMap.put("longitude", Math.floor(marker.b().b * 10_000_000) / 10_000_000);
        String mapId = getIntent().getExtras().getString("mapID");

        g_2 database_delete = g_2.a();

        // Finds the trap with the title marker.c(), limited to one result, and puts coordinatesMap
        // under each match's location child.
        database_delete.b().a("geoloot").a("maps").a("traps").a(mapId).e("title").d(marker.c()).a(1).b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                        database_delete.b().a("geoloot").a("maps").a("traps").a(mapId).a(child.e()).a("location").a(coordinatesMap);

                        String markerLatitude = String.valueOf(Math.floor(marker.b().a * 10_000_000) / 10_000_000);
                        String markerLongitude = String.valueOf(Math.floor(marker.b().b * 10_000_000) / 10_000_000);

                        marker.b("Borrar marcador");
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }
    Double lastLatitude;
    public String question;
    public String darknessCount;

    String coordsKey;
    String currentLatText;
    String currentLngText;
    /**
     * Map origin parsed from the coords node; markers are offset relative to it.
     */
    Double latitude;
    Double longitude;





    Double minLatBound;
    Double minLngBound;

    String userRole;

    com.b.a.a.a.c_2 clusterManager;

    public String anonymousUid;
    private com.google.android.gms.maps.c_2 googleMap;



    private Location lastLocation;

    /**
     * Professions and markers are requested first. The coords, reference, markers and level reads
     * then run nested, each one using fields set by the one before.
     */
    private void loadMapData() {
        loadProfessionData();
        loadMarkers();

        try {

            final Handler loadmappingHandler = new Handler();
            loadmappingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms with no limit until isDrawing is true.
                    if (!isDrawing) {
                        // Not ready yet, check again shortly.
                        loadmappingHandler.postDelayed(this, 100);
                    } else {
                        // The else branch does not re-post, so the loading chain below starts at
                        // most once per loadMapData call.
                        loadmappingHandler.removeCallbacks(this);

                        final String uid = FirebaseAuth.getInstance().a().a();
                        final String mapId = getIntent().getExtras().getString("mapID");

                        final g_2 mDatabase2 = g_2.a();

                        final com.google.firebase.a.e_2 mDatabase = mDatabase2.b().a("geoloot");

                        mDatabase.a("coords").e().d(mapId).b(new com.google.firebase.a.p() {
                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                if (dataSnapshot.a()) {

                                    for (com.google.firebase.a.b_2 postSnapshot2 : dataSnapshot.f()) {
                                        String value = (String) postSnapshot2.b();
                                        // Only the last two comma pieces are used, so
                                        // "abc,40.1,-3.7" gives latitude 40.1 and longitude -3.7.
                                        // A value with fewer than two pieces throws
                                        // ArrayIndexOutOfBoundsException. With several children,
                                        // the last one wins.
                                        String[] latitudeLongitudePieces = value.split(",");
                                        String latitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 2];
                                        String longitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 1];

                                        MapsPlayer.this.latitude = Double.parseDouble(latitudePiece);
                                        MapsPlayer.this.longitude = Double.parseDouble(longitudePiece);

                                    }

                                    // This read is nested inside the coords callback so that
                                    // latitude and longitude (the map origin) are set before any
                                    // marker is offset.
                                    mDatabase.a("reference").a(mapId).e().d(uid).b(new com.google.firebase.a.p() {
                                        @Override
                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                            if (dataSnapshot.a()) {

                                                for (com.google.firebase.a.b_2 postSnapshot2 : dataSnapshot.f()) {

                                                    String value = (String) postSnapshot2.b();
                                                    String[] latitudeLongitudePieces = value.split(",");
                                                    String latitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 2];
                                                    String longitudePiece = latitudeLongitudePieces[latitudeLongitudePieces.length - 1];

                                                    MapsPlayer.this.referenceLatitude = Double.parseDouble(latitudePiece);
                                                    // lastLatitude holds the reference longitude, not a
                                                    // latitude; the offset step below reads it that way.
                                                    MapsPlayer.this.lastLatitude = Double.parseDouble(longitudePiece);

                                                }
                                            } else {
                                                if (!isNearby) {
                                                    // With no stored reference, the current location
                                                    // becomes the reference, written as "lat,lng" so the
                                                    // parse above reads it back on the next load.
                                                    // lastLocation must already be set here.
                                                    mDatabase2.b().a("geoloot").a("reference").a(mapId).a(uid).a((Object) (String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude())));
                                                    Double latitude = lastLocation.getLatitude();
                                                    Double longitude = lastLocation.getLongitude();
                                                    referenceLatitude = latitude;
                                                    lastLatitude = longitude;
                                                }
                                            }

                                            com.google.firebase.a.e_2 mDatabase;
                                            mDatabase = g_2.a().b().a("geoloot");

                                            String markersMapId = getIntent().getExtras().getString("mapID");

                                            // The marker read is nested after the reference read
                                            // so that referenceLatitude and lastLatitude are set
                                            // before the offset uses them.
                                            mDatabase.a("maps").a("markers").a(markersMapId).e().b(
                                                    new com.google.firebase.a.p() {
                                                        @Override
                                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                                            if (dataSnapshot.a()) {
                                                                for (com.google.firebase.a.b_2 postSnapshot : dataSnapshot.f()) {

                                                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.b();

                                                                    String markerETitle = (String) map.get("title");
                                                                    String mapOwner = String.valueOf(map.get("editor"));


                                                                    // Questions and editors are keyed by the marker's
                                                                    // child key.
                                                                    markerQuestions.put(postSnapshot.e(), (Map) map.get("q&a"));
                                                                    markerEditors.put(postSnapshot.e(), mapOwner);

                                                                    Map responses = null;

                                                                    if (map.containsKey("userdata")) {
                                                                        responses = (Map) map.get("userdata");
                                                                    }

                                                                    HashMap di = (HashMap) map.get("location");

                                                                    double mapMarkerLatitude = (Double) di.get("latitude");
                                                                    double mapMarkerLongitude = (Double) di.get("longitude");

                                                                    // Move the marker by its offset from the map origin onto the player's reference point
                                                                    if (!isNearby) {
                                                                        Double diffLatitude = ((Double) di.get("latitude") - MapsPlayer.this.latitude);
                                                                        Double diffLongitude = ((Double) di.get("longitude") - MapsPlayer.this.longitude);

                                                                        // Shifts the marker by its offset from the map
                                                                        // origin onto the player's reference point, adding
                                                                        // plain degrees with no distance scaling. Example:
                                                                        // origin (40.0, -3.0), marker (40.001, -3.002) and
                                                                        // reference (51.5, -0.1) give (51.501, -0.102).
                                                                        Double valueToAddToReferenceLatitude = MapsPlayer.this.referenceLatitude + diffLatitude;
                                                                        Double valueToAddToReferenceLongitude = MapsPlayer.this.lastLatitude + diffLongitude;

                                                                        mapMarkerLatitude = valueToAddToReferenceLatitude;
                                                                        mapMarkerLongitude = valueToAddToReferenceLongitude;

                                                                        // Overwritten for each marker; after the loop it
                                                                        // holds the last marker's shifted coordinates.
                                                                        MapsPlayer.this.coordsKey = String.valueOf(valueToAddToReferenceLatitude) + "," + String.valueOf(valueToAddToReferenceLongitude);
                                                                    }

                                                                    final LatLng e = new LatLng(mapMarkerLatitude, mapMarkerLongitude);

                                                                    // Only the first marker placed centres the camera at
                                                                    // zoom 14. cameraCentered is a field, so later loads
                                                                    // keep the current camera.
                                                                    if (!cameraCentered) {
                                                                        cameraCentered = true;
                                                                        googleMap.a(com.google.android.gms.maps.b_2.a(e));

                                                                        googleMap.a(com.google.android.gms.maps.b_2.a(14f));
                                                                    }

                                                                    String mapID = getIntent().getExtras().getString("mapID");
                                                                    final g_2 mDatabase3 = g_2.a();

                                                                    final MarkerData mab = new MarkerData();
                                                                    com.google.android.gms.maps.model.e markerOptions = new com.google.android.gms.maps.model.e()
                                                                            .a(e).a(markerETitle).a(markerRotation).a(false);


                                                                    // colorFloat stays 270 with the infowindowcame text
                                                                    // unless this user's stored color is g, o or r. An
                                                                    // unknown code keeps both defaults.
                                                                    float colorFloat = 270.0F;
                                                                    if (responses != null) {
                                                                        if (responses.containsKey(uid)) {
                                                                            String markerIW = getString(R.string.infowindowcame);
                                                                            String uAColor = ((Map) responses.get(uid)).get("color").toString();
                                                                            if (uAColor.equals("g")) {
                                                                                colorFloat = 120.0F;
                                                                                markerIW = getString(R.string.correctanswer);

                                                                                // Detail is read back by startCoordinateScan, where
                                                                                // g and r stop further automatic answers.
                                                                                mab.setDetail("g");
                                                                            }
                                                                            if (uAColor.equals("o")) {
                                                                                colorFloat = 30.0F;
                                                                                markerIW = getString(R.string.infowindowresponder);

                                                                                mab.setDetail("o");
                                                                            }
                                                                            if (uAColor.equals("r")) {
                                                                                colorFloat = 0.0F;
                                                                                markerIW = getString(R.string.infowindowincorrect);

                                                                                mab.setDetail("r");
                                                                            }

                                                                            markerOptions.b(markerIW);
                                                                            markerOptions.a(com.google.android.gms.maps.model.b_2.a(colorFloat));
                                                                        } else {
                                                                            markerOptions.b(getString(R.string.infowindowcame));
                                                                            markerOptions.a(com.google.android.gms.maps.model.b_2.a(270.0F));
                                                                        }
                                                                    } else {
                                                                        markerOptions.b(getString(R.string.infowindowcame));
                                                                        markerOptions.a(com.google.android.gms.maps.model.b_2.a(270.0F));
                                                                    }

                                                                    com.google.firebase.a.e_2 mDatabase;
                                                                    mDatabase = mDatabase3.b().a("geoloot").a("level");

                                                                    // The marker is added to the map only when
                                                                    // dataSnapshot.a() holds for the editor's level
                                                                    // lookup. A marker whose editor has no level entry
                                                                    // never appears and never joins nearbyMarkers.
                                                                    mDatabase.e().d(mapOwner).b(
                                                                            new com.google.firebase.a.p() {
                                                                                @Override
                                                                                public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                                                                    if (dataSnapshot.a()) {
                                                                                        for (com.google.firebase.a.b_2 levelSnapshot : dataSnapshot.f()) {

                                                                                            Map<String, Object> map = (Map<String, Object>) levelSnapshot.b();

                                                                                            String level = (String) map.get("name");
                                                                                            String photo = (String) map.get("photo");

                                                                                            // Overwritten per level child; the last child wins.
                                                                                            levelKey = levelSnapshot.e();

                                                                                            Uri photoUri = Uri.parse(photo);

                                                                                            map.get("level").toString();

                                                                                            mab.setSnippet(photo);
                                                                                            mab.setOwner(level);
                                                                                            mab.setTitle(postSnapshot.e());
                                                                                            mab.setState(mapOwner);
                                                                                            mab.setPosition(e);

                                                                                        }

                                                                                        // One map marker per level lookup, added after the
                                                                                        // loop, so mab carries the values of the last level
                                                                                        // child.
                                                                                        com.google.android.gms.maps.model.d m = googleMap.a(markerOptions);

                                                                                        m.a(mab);

                                                                                        nearbyMarkers.add(m);

                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                                                                                }
                                                                            }
                                                                    );
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                                                        }
                                                    });

                                        }

                                        @Override
                                        public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                            }
                        });
                    }
                }
            }, 100);

        } catch (Exception ex) {
            // Covers only scheduling; exceptions thrown later inside run() or the listeners are
            // not caught here.
            Crashlytics.logException(ex);
        }
    }



    /**
     * Filled by the level lookup in loadMapData and scanned by startCoordinateScan.
     */
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers = new HashSet<>();
    HashSet<com.google.android.gms.maps.model.d> trapMarkers = new HashSet<>();

    void loadTraps() {
        final String uid = FirebaseAuth.getInstance().a().a();
        String mapId = getIntent().getExtras().getString("mapID");

        final g_2 mDatabase = g_2.a();

        try {

            g_2.a().b().a("geoloot").a("maps").a("traps").a(mapId).e().b(
                    new com.google.firebase.a.p() {
                        @Override
                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                            if (dataSnapshot.a()) {
                                for (com.google.firebase.a.b_2 postSnapshot : dataSnapshot.f()) {


                                    final String key = postSnapshot.e();
                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.b();

                                    String timestamp = (String) map.get("timestamp");
                                    String markerRTitle = (String) map.get("title");
                                    String isTap = (String) map.get("type");
                                    String markerOwner = "";
                                    if (map.containsKey("owner")) {
                                        markerOwner = (String) map.get("owner");
                                    }

                                    // A present but null owner becomes "", so the later
                                    // owner.equals(uid) never sees null.
                                    if (markerOwner == null) {
                                        markerOwner = "";
                                    }

                                    final String owner = markerOwner;

                                    BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.water);
                                    // Null type gives the wild image and wild text. "wild" gives
                                    // the wild image and keeps wild text. Any other type gets
                                    // typeText, with the water image kept when no branch matches.
                                    int notificationText = R.string.wild;
                                    if (isTap != null) {
                                        // Unknown trap types fall back to the water text
                                        int typeText;
                                        if (isTap.equals("blood")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.blood);
                                            typeText = R.string.blood;
                                        } else {
                                            typeText = R.string.water;
                                        }
                                        // These checks are not chained with else, so each later
                                        // match overrides typeText and bd set before it.
                                        if (isTap.equals("death")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.skull);
                                            typeText = R.string.death;
                                        }
                                        if (isTap.equals("darkness")) {
                                            // darkness shares the skull image with death but keeps
                                            // its own text.
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.skull);
                                            typeText = R.string.darkness;
                                        }

                                        if (isTap.equals("electricity")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.electricity);
                                            typeText = R.string.electricity;
                                        }
                                        if (isTap.equals("fire")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.fire);
                                            typeText = R.string.fire;
                                        }
                                        if (isTap.equals("ice")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ice);
                                            typeText = R.string.ice;
                                        }
                                        if (isTap.equals("light")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.light);
                                            typeText = R.string.light;
                                        }
                                        if (isTap.equals("magic")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.magic);
                                            typeText = R.string.magic;
                                        }
                                        if (isTap.equals("shadow")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ghost);
                                            typeText = R.string.shadow;
                                        }

                                        if (isTap.equals("water")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.water);
                                            typeText = R.string.water;
                                        }
                                        if (isTap.equals("wild")) {
                                            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.wild);
                                        } else {
                                            notificationText = typeText;
                                        }
                                    } else {
                                        bd = (BitmapDrawable) getResources().getDrawable(R.drawable.wild);
                                    }


                                    bd.setLevel(1234);
                                    Drawable d = bd.getCurrent();
                                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                                    // Scales to 126 % with integer division: 100 x 80 becomes 126
                                    // x 100, since 80 * 126 / 100 = 100.8.
                                    Bitmap bhalfsize = Bitmap.createScaledBitmap(b, b.getWidth() * 126 / 100, b.getHeight() * 126 / 100, false);

                                    // These defaults stay when location is missing or not a
                                    // Double, because the catch below swallows the error.
                                    double latitude = -97.0;
                                    double longitude = 38.0;

                                    try {
                                        HashMap di = (HashMap) map.get("location");

                                        latitude = (Double) di.get("latitude");
                                        longitude = (Double) di.get("longitude");
                                    } catch (Exception ex) {
                                    }

                                    final LatLng el = new LatLng(latitude, longitude);
                                    String mapID = getIntent().getExtras().getString("mapID");


                                    final MarkerData mab = new MarkerData();

                                    mab.setTitle(key);
                                    mab.setDrawable(d);
                                    mab.setIcon(getString(notificationText));
                                    mab.setLocation(isTap);
                                    mab.setState(owner);

                                    com.google.android.gms.maps.model.e markerOptions = new com.google.android.gms.maps.model.e()
                                            .a(el)

                                            .a(0.5f)

                                            .a(markerRTitle)
                                            .b(getString(notificationText))
                                            .a(false)
                                            .a(com.google.android.gms.maps.model.b_2.a(bhalfsize))

                                            .b(false);

                                    com.google.android.gms.maps.model.d m = googleMap.a(markerOptions);

                                    m.a(mab);

                                    // Only the current user's own traps get both flags set to
                                    // true.
                                    if (owner.equals(uid)) {

                                        m.b(true);

                                        m.a(true);

                                    }

                                    // startTrapScan checks every marker collected here.
                                    trapMarkers.add(m);

                                }
                            }
                        }

                        @Override
                        public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                        }
                    }
            );

        } catch (Exception ex) {
        }

    }

    @Override
    public void d(com.google.android.gms.maps.model.d marker) {

        fabToolbar.b();

        Map coordinatesMap = new HashMap();
        coordinatesMap.put("latitude", Math.floor(marker.b().a * 10_000_000) / 10_000_000);
        coordinatesMap.put("longitude", Math.floor(marker.b().b * 10_000_000) / 10_000_000);
    }

    public boolean dialogShown;

    /**
     * Reschedules itself every 1000 ms for the life of the handler. Markers are checked only while
     * dialogShown is true, and lastLocation must be set before the first check.
     */
    void startTrapScan() {
        final String mapId = getIntent().getExtras().getString("mapID");

        final Handler trapHandler = new Handler();
        trapHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogShown) {

                    for (final com.google.android.gms.maps.model.d marker : trapMarkers) {

                        if (dialogShown) {

                            currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10_000_000) / 10_000_000);
                            currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10_000_000) / 10_000_000);

                            // Window of 0.00015 degrees each way, about 17 m of latitude. Example:
                            // 40.1234567 gives 40.1233067 to 40.1236067. Both bounds and marker
                            // coordinates are compared as absolute values, so signs are ignored.
                            minLatBound = Math.abs(Double.parseDouble(currentLatText)) - 0.00015;
                            minLngBound = Math.abs(Double.parseDouble(currentLngText)) - 0.00015;

                            maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + 0.00015;
                            maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + 0.00015;

                            Double markerLatitude = marker.b().a;
                            Double markerLongitude = marker.b().b;

                            // The trap lies within about 0.00015 degrees of the current location
                            if (Math.abs(minLatBound) <= Math.abs(markerLatitude) && Math.abs(markerLatitude) <= Math.abs(maxLatBound)
                                    && Math.abs(minLngBound) <= Math.abs(markerLongitude) && Math.abs(markerLongitude) <= Math.abs(maxLngBound)
                            ) {
                                if (marker.c().equals("activated")) {
                                    // Already triggered.
                                } else {

                                    final g_2 mDatabase = g_2.a();

                                    // Looks up the trap whose title matches marker.c(), limited to
                                    // one result, as f() does.
                                    mDatabase.b().a("geoloot").a("maps").a("traps").a(mapId).e("title").d(marker.c()).a(1).b(new p() {
                                        @Override
                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                            if (dataSnapshot.a()) {
                                                for (com.google.firebase.a.b_2 postSnapshot : dataSnapshot.f()) {

                                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.b();

                                                    String timestamp = (String) map.get("timestamp");
                                                    String markerRTitle = (String) map.get("title");

                                                    HashMap di = (HashMap) map.get("location");
                                                    double latitude = (Double) di.get("latitude");
                                                    double longitude = (Double) di.get("longitude");
                                                    LatLng l = new LatLng(latitude, longitude);

                                                    String isTap = (String) map.get("type");
                                                    String markerOwner = (String) map.get("owner");

                                                    r firebaseUser = FirebaseAuth.getInstance().a();

                                                    String uid2;

                                                    if (firebaseUser != null) {
                                                        uid2 = firebaseUser.a();

                                                        if (markerOwner != null) {
                                                            if (markerOwner.equals(uid2)) {
                                                                // Own traps are not triggered.
                                                            } else {
                                                                // Set only when another user's trap is hit; the
                                                                // owner's own traps leave it unchanged.
                                                                isLoggedIn2 = true;
                                                                // Checked again because dialogShown may change
                                                                // between the query and this callback.
                                                                if (dialogShown) {
                                                                    marker.a("activated");

                                                                    // Remove trap from trap node
                                                                    mDatabase.b().a("geoloot").a("maps").a("traps").a(mapId).a(postSnapshot.e()).b();

                                                                    // Record the trap type under this map's activated traps for the user.
                                                                    mDatabase.b().a("geoloot").a("maps").a("activated_traps").a(mapId).a(uid2).a((Object) isTap);
                                                                }

                                                            }
                                                        }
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
                        }
                    }
                }
                trapHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public boolean isLoggedIn2;

    /**
     * When true, markers keep their stored coordinates and no reference point is written.
     */
    boolean isNearby;

    /**
     * Reschedules itself every 1000 ms and checks every marker in nearbyMarkers. lastLocation must
     * be set before the first tick.
     */
    void startCoordinateScan() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (final com.google.android.gms.maps.model.d marker : nearbyMarkers) {

                    currentLatText = String.valueOf(Math.floor(lastLocation.getLatitude() * 10_000_000) / 10_000_000);
                    currentLngText = String.valueOf(Math.floor(lastLocation.getLongitude() * 10_000_000) / 10_000_000);

                    minLatBound = Math.abs(Double.parseDouble(currentLatText)) - 0.00015;
                    minLngBound = Math.abs(Double.parseDouble(currentLngText)) - 0.00015;

                    maxLatBound = Math.abs(Double.parseDouble(currentLatText)) + 0.00015;
                    maxLngBound = Math.abs(Double.parseDouble(currentLngText)) + 0.00015;

                    Double markerLatitude = marker.b().a;
                    Double markerLongitude = marker.b().b;

                    // The marker lies within about 0.00015 degrees of the current location
                    if (Math.abs(minLatBound) <= Math.abs(markerLatitude) && Math.abs(markerLatitude) <= Math.abs(maxLatBound)
                            && Math.abs(minLngBound) <= Math.abs(markerLongitude) && Math.abs(markerLongitude) <= Math.abs(maxLngBound)
                    ) {
                        final MarkerData markerData = (MarkerData) marker.i();
                        if (markerData != null) {
                            final String snippet = markerData.getDetail();
                            // Runs again on every tick while the player stays in range, until the
                            // marker's detail becomes g or r or isAdLoaded is set.
                            if (!snippet.equals("g") && !snippet.equals("r") && !isAdLoaded) {
                                // Check again after a short delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // snippet is a captured final string, so only isAdLoaded
                                        // can change between the first check and this one.
                                        if (!snippet.equals("g") && !snippet.equals("r") && !isAdLoaded) {
                                            handleAnswer(marker.c(), "o");
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    String lastMarkerId;

}
