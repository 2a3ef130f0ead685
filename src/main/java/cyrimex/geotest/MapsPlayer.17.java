package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        RewardedVideoAdListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        LocationListener,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g,
        OnMapReadyCallback {

    com.b.a.a.a.c_2 billingProcessor;
    /**
     * lastLatitude holds the longitude of the user's reference point, the partner of
     * referenceLatitude; latitude and longitude hold the map's reference point. All four are
     * shared by every pending callback, so a translation uses whatever values were written last.
     */
    Double lastLatitude;
    String coordsKey;
    Double referenceLatitude;
    private com.google.android.gms.maps.c_2 googleMap;
    private Location lastLocation;
    String materialKey;
    String walletKey;
    int healthPoints;
    public boolean canWalk;
    Double latitude;
    Double longitude;
    public String displayName;
    public float markerRotation;
    /**
     * Question data of each quiz marker, keyed by the marker's node key; filled on every add or
     * change and not cleared here.
     */
    private HashMap<String, Map> markerQuestions;
    /**
     * Editor (level ID) of each quiz marker, keyed by the same node key as markerQuestions.
     */
    private HashMap<String, String> markerEditors;
    /**
     * Set by the first marker placed; later markers leave the camera alone.
     */
    public boolean cameraCentered;
    final Handler handler;
    String levelKey;
    String profession;
    boolean isNearby;
    /**
     * nearbyMarkers holds quiz markers, visibleMarkers the player's material markers, trapMarkers
     * the map's traps. Handlers find a marker by scanning its set and comparing the MarkerData
     * title with the child key.
     */
    HashSet<Marker> nearbyMarkers;
    HashSet<Marker> visibleMarkers;
    HashSet<Marker> trapMarkers;

    public class ActivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the intent carries no "activites-key" extra.
            int activityType = intent.getIntExtra("activites-key", -1);

        }

    }

    /**
     * Subscribes to three database lists: quiz markers and traps of the map named by the "mapID"
     * intent extra, and the current user's materials. Each list keeps its own marker set, and
     * markers are matched back to child keys through their MarkerData title.
     */
    void loadMarkers(){

        final String gameId = getIntent().getExtras().getString("mapID");

        // Each child under geoloot/maps/markers/<mapID> is a marker record carrying title and
        // editor.
        final DatabaseReference myRef = FirebaseDatabase.a().b().a("geoloot").a("maps").a("markers").a(gameId);

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildKey) {
                // Only the registration of the coords query runs inside this try. The nested
                // onDataChange bodies run later, outside it, so an exception thrown there is not
                // caught here.
                try {
                    final String userId = FirebaseAuth.getInstance().a().a();

                    //after a marker was added, we load our reference coordinates for alignment
                    final String mapId = getIntent().getExtras().getString("mapID");
                    final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.a();
                    // The queries run strictly nested: map reference coords, then the user's
                    // reference point, then every marker sharing this title, then its level. Each
                    // step reads fields written by the one before. Nothing past the coords step
                    // runs unless coordsSnapshot.a() holds, so without map reference coords this
                    // path places no quiz markers.
                    final DatabaseReference myFirebaseRef = mFirebaseDatabase.b().a("geoloot");

                    //get our reference coords
                    myFirebaseRef.a("coords").e().d(mapId).b(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot coordsSnapshot) {
                            if(coordsSnapshot.a()){
                                for (DataSnapshot ds : coordsSnapshot.f()) {
                                    String coords = (String) ds.b();
                                    // Only the last two comma-separated fields are read, so
                                    // "48.1,11.2" and a longer string ending in those two numbers
                                    // parse alike; a string with fewer than two fields throws. If
                                    // several children are returned, the last one's values stay.
                                    String[] refCoords = coords.split(",");
                                    String latFull = refCoords[refCoords.length - 2];
                                    String longFull = refCoords[refCoords.length - 1];
                                    latitude = Double.parseDouble(latFull);
                                    longitude = Double.parseDouble(longFull);
                                }
                                //get our coord data
                                final DatabaseReference myRefReference = myFirebaseRef.a("reference");
                                // The user's own reference point for this map. When one is stored
                                // it is used as is; when none is stored and isNearby is false, the
                                // current device location becomes the reference and is written
                                // back.
                                myRefReference.a(mapId).e().d(userId).b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot referenceSnapshot) {
                                        if(referenceSnapshot.a()){
                                            for (DataSnapshot ds : referenceSnapshot.f()) {
                                                String coords = (String) ds.b();
                                                String[] refCoords = coords.split(",");
                                                String latFull = refCoords[refCoords.length - 2];
                                                String longFull = refCoords[refCoords.length - 1];
                                                referenceLatitude = Double.parseDouble(latFull);
                                                lastLatitude = Double.parseDouble(longFull);
                                            }
                                        }else{
                                            // When isNearby is true and no reference is stored,
                                            // referenceLatitude and lastLatitude keep their
                                            // earlier values; the translation below is skipped in
                                            // that case as well.
                                            if(!isNearby){
                                                //if there is no reference coordinate for user yet ... save it
                                                mFirebaseDatabase.b().a("geoloot").a("reference").a(mapId).a(userId).a((Object) (String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude())));
                                                // Written as "lat,long" so the parser above reads it
                                                // back under the last-two-fields rule. lastLocation
                                                // must already hold a fix when this branch runs.
                                                referenceLatitude = lastLocation.getLatitude();
                                                lastLatitude = lastLocation.getLongitude();
                                            }
                                        }
                                        // dataSnapshot is the child that fired onChildAdded. Its
                                        // title selects which marker nodes are loaded below, and
                                        // its editor is applied to all of them.
                                        Map newPostMap = (Map) dataSnapshot.b();

                                        final Object timestamp = newPostMap.get("timestamp");
                                        coordsKey = String.valueOf(newPostMap.get("title"));
                                        final String editor = String.valueOf(newPostMap.get("editor"));

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        //get the child markers with this title
                                        DatabaseReference myFirebaseRef = FirebaseDatabase.a().b().a("geoloot");
                                        String gameId = getIntent().getExtras().getString("mapID");
                                        // coordsKey is read at call time, before the loop below
                                        // overwrites it with translated coordinates.
                                        myFirebaseRef.a("maps").a("markers").a(gameId).e("title").d(coordsKey).b(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot markersSnapshot) {
                                                if(markersSnapshot.a()){
                                                    for (final DataSnapshot markerSnapshot : markersSnapshot.f()) {
                                                        Map map = (Map) markerSnapshot.b();
                                                        String markerTitle = (String) map.get("title");

                                                        // q&a may be absent; null is stored for that key
                                                        // then.
                                                        Map m = (Map) map.get("q&a");

                                                        //add node name as ID
                                                        markerQuestions.put(markerSnapshot.e(), m);
                                                        markerEditors.put(markerSnapshot.e(), editor);

                                                        //used to record data which the player has already been to
                                                        Map userdata = null;
                                                        if(map.containsKey("userdata")) {
                                                            userdata = (Map) map.get("userdata");

                                                        }

                                                        Map m2 = (HashMap) map.get("location");

                                                        // These casts need the stored values to arrive as
                                                        // Double; a value arriving as Long throws
                                                        // ClassCastException. The stored position is used
                                                        // unchanged only when isNearby is true.
                                                        double destlat = (double) m2.get("latitude");
                                                        double destlon = (double) m2.get("longitude");

                                                        //check if we have any nearby coordinates saved. coordinate translation code follows here:
                                                        if(!isNearby){
                                                            //get distance to reference
                                                            Double latOffset = (Double) m2.get("latitude") - latitude;
                                                            // Translation keeps each marker's offset from the
                                                            // map's reference point and applies it to the user's
                                                            // own reference point. Example: map reference
                                                            // 48.000,11.000, user reference 52.000,13.000,
                                                            // marker stored at 48.001,11.002 gives
                                                            // 52.001,13.002. The offset is in degrees, not
                                                            // metres, so the same offset covers a different
                                                            // ground distance when the user's reference lies at
                                                            // another latitude.
                                                            Double lonOffset = (Double) m2.get("longitude") - longitude;

                                                            //and add it to the last reference coordinate
                                                            double miniLat = latOffset;
                                                            double miniLong = lonOffset;

                                                            destlat = referenceLatitude + miniLat;
                                                            destlon = lastLatitude + miniLong;

                                                            // coordsKey ends up holding the translated position
                                                            // of the last marker processed.
                                                            coordsKey = String.valueOf(destlat) + "," + String.valueOf(destlon);
                                                        }

                                                        final LatLng dest = new LatLng(destlat, destlon);

                                                        //center camera to first coordinate
                                                        if(!cameraCentered){
                                                            // The flag is set before the camera moves, so only
                                                            // the first marker from any callback centres the
                                                            // map; zoom level 14 follows.
                                                            cameraCentered = true;
                                                            googleMap.a(CameraUpdateFactory.a(dest));
                                                            googleMap.a(CameraUpdateFactory.a(14.0F));
                                                        }

                                                        String mapId = getIntent().getExtras().getString("mapID");
                                                        final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.a();
                                                        // A fresh MarkerData per marker; the level callback
                                                        // fills it before the marker is created.
                                                        final MarkerData markerData = new MarkerData();

                                                        //check if userdata is present & get color
                                                        final MarkerOptions markerOptions = new MarkerOptions()
                                                                .a(dest)
                                                                .a(markerTitle)
                                                                .a(markerRotation)
                                                                .a(false);

                                                        // Value handed to BitmapDescriptorFactory.a: 270 by
                                                        // default, 120 for tag "g", 30 for "o", 0 for "r". A
                                                        // user entry with any other tag keeps 270 and the
                                                        // infowindowcame text.
                                                        float markerBlue = 270f;

                                                        final float markerOrange = 30f;
                                                        final float markerRed = 0f;
                                                        final float markerGreen = 120f;
                                                        // userdata maps user IDs to entries carrying a
                                                        // "color" tag; an entry without one makes
                                                        // tag.toString() throw.
                                                        if(userdata != null){
                                                            if(userdata.containsKey(userId)){
                                                                String info = getString(R.string.infowindowcame);
                                                                Map color = (Map) userdata.get(userId);
                                                                Object tag = color.get("color");
                                                                String tagUserData = tag.toString();

                                                                if(tagUserData.equals("g")){markerBlue = markerGreen; info = getString(R.string.correctanswer);
                                                                    markerData.setDetail("g");
                                                                }
                                                                if(tagUserData.equals("o")){markerBlue = markerOrange; info = getString(R.string.infowindowresponder);
                                                                    markerData.setDetail("o");
                                                                }
                                                                if(tagUserData.equals("r")){markerBlue = markerRed; info = getString(R.string.infowindowincorrect);
                                                                    markerData.setDetail("r");
                                                                }
                                                                markerOptions.b(info);
                                                                markerOptions.a(BitmapDescriptorFactory.a(markerBlue));
                                                            }else{
                                                                markerOptions.b(getString(R.string.infowindowcame));
                                                                markerOptions.a(BitmapDescriptorFactory.a(markerBlue));
                                                            }

                                                        }else{
                                                            markerOptions.b(getString(R.string.infowindowcame));
                                                            markerOptions.a(BitmapDescriptorFactory.a(markerBlue));
                                                        }


                                                        //use editor (level ID) data so we can get the level info from the database
                                                        mFirebaseDatabase.b().a("geoloot").a("level").e().d(editor).b(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot levelsSnapshot) {
                                                                // The marker is only created inside this branch,
                                                                // after the level data is read, so no marker appears
                                                                // for an editor whose level query fails this check.
                                                                // With several matching levels, the last one's data
                                                                // fills markerData.
                                                                if(levelsSnapshot.a()){
                                                                    for (DataSnapshot levelSnapshot : levelsSnapshot.f()) {
                                                                        Map map = (Map) levelSnapshot.b();
                                                                        String levelName = (String) map.get("name");
                                                                        String photo = (String) map.get("photo");

                                                                        // levelKey is a shared field and ends up with the
                                                                        // key of the last level read by any marker.
                                                                        levelKey = levelSnapshot.e();

                                                                        Uri.parse(photo);
                                                                        String valueText = map.get("level").toString();
                                                                        //fill the level data into the marker data
                                                                        markerData.setSnippet(photo);
                                                                        markerData.setOwner(levelName);
                                                                        // The title stored here is the marker's node key,
                                                                        // not its display title; the change and remove
                                                                        // handlers compare it with the child key.
                                                                        markerData.setTitle(markerSnapshot.e());
                                                                        markerData.setState(editor);
                                                                        markerData.setPosition(dest);

                                                                    }

                                                                    Marker m =  googleMap.a(markerOptions);
                                                                    m.a(markerData);

                                                                    // Only markers in nearbyMarkers are reached by the
                                                                    // change and remove handlers.
                                                                    nearbyMarkers.add(m);
                                                                }

                                                            }
                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });

                                                    }
                                                }}
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {}
                                        });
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
                }catch(Exception e){
                }
            }
            // Rebuilds a changed marker through the same query chain as onChildAdded, but only
            // updates markers already in nearbyMarkers; a changed child with no existing marker
            // gets none.
            @Override
            public void onChildChanged(final DataSnapshot dataSnapshot, String previousChildKey) {
                //marker is being changed
                try {
                    final String userId = FirebaseAuth.getInstance().a().a();

                    final String mapId = getIntent().getExtras().getString("mapID");

                    final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.a();

                    final DatabaseReference myFirebaseRef = mFirebaseDatabase.b().a("geoloot");

                    //get reference coordinates first
                    myFirebaseRef.a("coords").e().d(mapId).b(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot coordsSnapshot) {
                            if(coordsSnapshot.a()){
                                for (DataSnapshot ds : coordsSnapshot.f()) {
                                    String coords = (String) ds.b();
                                    String[] refCoords = coords.split(",");
                                    String latFull = refCoords[refCoords.length - 2];
                                    String longFull = refCoords[refCoords.length - 1];
                                    latitude = Double.parseDouble(latFull);
                                    longitude = Double.parseDouble(longFull);
                                }

                                //get the coordinate data
                                DatabaseReference myRefReference = myFirebaseRef.a("reference");
                                myRefReference.a(mapId).e().d(userId).b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot referenceSnapshot) {
                                        if(referenceSnapshot.a()){
                                            for (DataSnapshot ds : referenceSnapshot.f()) {
                                                String coords = (String) ds.b();
                                                String[] refCoords = coords.split(",");
                                                String latFull = refCoords[refCoords.length - 2];
                                                String longFull = refCoords[refCoords.length - 1];
                                                referenceLatitude = Double.parseDouble(latFull);
                                                lastLatitude = Double.parseDouble(longFull);
                                            }
                                        }else{
                                            if(!isNearby){
                                                //if there is no reference coordinate for user yet ... save it
                                                mFirebaseDatabase.b().a("geoloot").a("reference").a(mapId).a(userId).a((Object) (String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude())));
                                                referenceLatitude = lastLocation.getLatitude();
                                                lastLatitude = lastLocation.getLongitude();
                                            }
                                        }
                                        Map newPostMap = (Map) dataSnapshot.b();
                                        final Object timestamp = newPostMap.get("timestamp");
                                        coordsKey = String.valueOf(newPostMap.get("title"));
                                        final String editor = String.valueOf(newPostMap.get("editor"));

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        //get the child markers with this title
                                        DatabaseReference myFirebaseRef = FirebaseDatabase.a().b().a("geoloot");
                                        String gameId = getIntent().getExtras().getString("mapID");
                                        myFirebaseRef.a("maps").a("markers").a(gameId).e("title").d(coordsKey).b(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot markersSnapshot) {
                                                if(markersSnapshot.a()){
                                                    for (final DataSnapshot markerSnapshot : markersSnapshot.f()) {
                                                        Map map = (Map) markerSnapshot.b();
                                                        String markerTitle = (String) map.get("title");

                                                        Map m = (Map) map.get("q&a");

                                                        //add node name as ID
                                                        markerQuestions.put(markerSnapshot.e(), m);
                                                        markerEditors.put(markerSnapshot.e(), editor);

                                                        //used to record data which the player has already been to
                                                        Map userdata = null;
                                                        if(map.containsKey("userdata")) {
                                                            userdata = (Map) map.get("userdata");

                                                        }



                                                        Map m2 = (HashMap) map.get("location");

                                                        double destlat = (double) m2.get("latitude");
                                                        double destlon = (double) m2.get("longitude");

                                                        //check if we have any nearby coordinates saved. coordinate translation code follows here:
                                                        if(!isNearby){
                                                            //get distance to reference
                                                            Double latOffset = (Double) m2.get("latitude") - latitude;
                                                            Double lonOffset = (Double) m2.get("longitude") - longitude;

                                                            //and add it to the last reference coordinate
                                                            double miniLat = latOffset;
                                                            double miniLong = lonOffset;

                                                            destlat = referenceLatitude + miniLat;
                                                            destlon = lastLatitude + miniLong;

                                                            coordsKey = String.valueOf(destlat) + "," + String.valueOf(destlon);
                                                        }



                                                        LatLng dest = new LatLng(destlat, destlon);

                                                        if(!cameraCentered){
                                                            cameraCentered = true;
                                                            googleMap.a(CameraUpdateFactory.a(dest));
                                                            googleMap.a(CameraUpdateFactory.a(14.0F));
                                                        }

                                                        String mapId = getIntent().getExtras().getString("mapID");
                                                        final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.a();
                                                        final MarkerData markerData = new MarkerData();
                                                        float markerBlue = 270f;
                                                        BitmapDescriptorFactory.a(markerBlue);
                                                        getString(R.string.infowindowcame);

                                                        //check if userdata is present & get color
                                                        final MarkerOptions markerOptions = new MarkerOptions()
                                                                .a(dest)
                                                                .a(markerTitle)
                                                                .a(markerRotation)
                                                                .a(false);

                                                        BitmapDescriptor markerIcon;
                                                        final float markerOrange = 30f;
                                                        final float markerRed = 0f;
                                                        final float markerGreen = 120f;
                                                        String info;
                                                        if(userdata != null){
                                                            if(userdata.containsKey(userId)){
                                                                info = getString(R.string.infowindowcame);
                                                                Map color = (Map) userdata.get(userId);
                                                                Object tag = color.get("color");
                                                                String tagUserData = tag.toString();

                                                                if(tagUserData.equals("g")){
                                                                    markerBlue = markerGreen;
                                                                    info = getString(R.string.correctanswer);
                                                                    markerData.setDetail("g");
                                                                }
                                                                if(tagUserData.equals("o")){
                                                                    markerBlue = markerOrange;
                                                                    info = getString(R.string.infowindowresponder);
                                                                    markerData.setDetail("o");
                                                                }
                                                                if(tagUserData.equals("r")){
                                                                    markerBlue = markerRed;
                                                                    info = getString(R.string.infowindowincorrect);
                                                                    markerData.setDetail("r");
                                                                }
                                                                markerOptions.b(info);
                                                                markerIcon = BitmapDescriptorFactory.a(markerBlue);
                                                                markerOptions.a(markerIcon);
                                                            }else{
                                                                info = getString(R.string.infowindowcame);
                                                                markerOptions.b(info);
                                                                markerIcon = BitmapDescriptorFactory.a(markerBlue);
                                                                markerOptions.a(markerIcon);
                                                            }
                                                        }else{
                                                            info = getString(R.string.infowindowcame);
                                                            markerOptions.b(info);
                                                            markerIcon = BitmapDescriptorFactory.a(markerBlue);
                                                            markerOptions.a(markerIcon);
                                                        }
                                                        // Copied into final locals so the anonymous level
                                                        // callback can read them.
                                                        final String markerInfo = info;
                                                        final String markerTitle2 = markerTitle;

                                                        final BitmapDescriptor markerIcon2 = markerIcon;
                                                        final LatLng markerPos = dest;
                                                        //use editor (level ID) data so we can get the level info from the database
                                                        mFirebaseDatabase.b().a("geoloot").a("level").e().d(editor).b(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot levelsSnapshot) {
                                                                if(levelsSnapshot.a()){
                                                                    for (DataSnapshot levelSnapshot : levelsSnapshot.f()) {
                                                                        Map map = (Map) levelSnapshot.b();
                                                                        String levelName = (String) map.get("name");
                                                                        String photo = (String) map.get("photo");

                                                                        levelKey = levelSnapshot.e();

                                                                        Uri.parse(photo);
                                                                        String valueText = map.get("level").toString();
                                                                        //fill the level data into the marker data
                                                                        markerData.setSnippet(photo);
                                                                        markerData.setOwner(levelName);
                                                                        markerData.setTitle(markerSnapshot.e());
                                                                        markerData.setState(editor);
                                                                        markerData.setPosition(markerPos);

                                                                    }
                                                                    //update the existing marker with the same key
                                                                    for (Marker m : nearbyMarkers) {
                                                                        // A null MarkerData or title raises
                                                                        // NullPointerException; the catch skips that marker
                                                                        // and the loop goes on.
                                                                        MarkerData existingData = (MarkerData) m.i();
                                                                        try {
                                                                            // Every marker with this node key is updated, not
                                                                            // only the first.
                                                                            if (existingData.getTitle().equals(markerSnapshot.e())) {
                                                                                m.a(markerData);
                                                                                m.a(markerPos);
                                                                                m.a(markerTitle2);
                                                                                m.a(markerIcon2);
                                                                                m.b(markerInfo);

                                                                                if (m.g()) {
                                                                                    m.e();
                                                                                }
                                                                            }
                                                                        } catch (NullPointerException e) {
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });

                                                    }
                                                }}
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {}
                                        });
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

                }catch(Exception e){
                }
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // Matching relies on the MarkerData title set in the level callback; a marker
                    // without MarkerData is skipped by the catch.
                    for (Marker m : nearbyMarkers) {
                        MarkerData markerData = (MarkerData) m.i();
                        try {
                            if (dataSnapshot.e().equals(markerData.getTitle())) {
                                m.a();
                            }
                        }catch (NullPointerException e) {
                        }
                    }
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The quiz listener is attached first, but its callbacks and those of the traps and
        // materials listeners arrive independently.
        myRef.a(childEventListener);
        final String userId = FirebaseAuth.getInstance().a().a();

        //trap markers of this map
        DatabaseReference myRef4 = FirebaseDatabase.a().b().a("geoloot");
        // Trap records of this map; each trap's node key becomes its MarkerData title.
        myRef4.a("maps").a("traps").a(gameId).a(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                // A trap with missing fields or a location that is not a Double throws and is
                // skipped without logging, unlike onChildChanged.
                try{
                    String trapKey = dataSnapshot.e();
                    Map map = (Map) dataSnapshot.b();
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");
                    String type = (String) map.get("type");

                    String owner;

                    // A missing or null owner becomes "", so owner.equals below does not throw.
                    if(map.containsKey("owner")){
                        owner = (String) map.get("owner");
                    }else{
                        owner = "";
                    }

                    if(owner == null){
                        owner = "";
                    }

                    BitmapDrawable b=(BitmapDrawable)getResources().getDrawable(R.drawable.water);
                    String trapTypeStr = getString(R.string.wild);

                    if(type != null){
                        //unknown types fall back to water
                        trapTypeStr = getString(R.string.water);
                        if(type.equals("blood")){
                            trapTypeStr = getString(R.string.blood);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.blood);}
                        if(type.equals("death")){
                            trapTypeStr = getString(R.string.death);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(type.equals("darkness")){
                            trapTypeStr = getString(R.string.darkness);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(type.equals("electricity")){
                            trapTypeStr = getString(R.string.electricity);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.electricity);}
                        if(type.equals("fire")){
                            trapTypeStr = getString(R.string.fire);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.fire);}
                        if(type.equals("ice")){
                            trapTypeStr = getString(R.string.ice);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.ice);}
                        if(type.equals("light")){
                            trapTypeStr = getString(R.string.light);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.light);}
                        if(type.equals("magic")){
                            trapTypeStr = getString(R.string.magic);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.magic);}
                        if(type.equals("shadow")){
                            trapTypeStr = getString(R.string.shadow);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.ghost);}
                        if(type.equals("water")){
                            trapTypeStr = getString(R.string.water);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.water);}
                        if(type.equals("wild")){
                            trapTypeStr = getString(R.string.wild);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);}
                    }else{
                        // A null type gets the wild drawable with the wild label set above; the
                        // water drawable is the default only for non-null types that match none of
                        // the names.
                        b=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);
                    }


                    b.setLevel(1234);
                    Bitmap ic = ((BitmapDrawable)b.getCurrent()).getBitmap();
                    int factor = 126;
                    // Width and height are multiplied before dividing by 100, so integer division
                    // only truncates the result: 33 px becomes 33*126/100 = 41 px, 100 px becomes
                    // 126 px.
                    Bitmap bSc = Bitmap.createScaledBitmap(ic,ic.getWidth()*factor/100,ic.getHeight()*factor/100,false);

                    Map m2 = (HashMap) map.get("location");

                    double destlat = (double) m2.get("latitude");
                    double destlon = (double) m2.get("longitude");

                    LatLng dest = new LatLng(destlat, destlon);


                    String gameId = getIntent().getExtras().getString("mapID");
                    final MarkerData markerData = new MarkerData();

                    // The title is the trap's node key, which onChildChanged and onChildRemoved
                    // compare with the child key to find this marker.
                    markerData.setTitle(trapKey);
                    markerData.setDrawable(b.getCurrent());
                    markerData.setIcon(trapTypeStr);
                    markerData.setLocation(type);
                    markerData.setState(owner);

                    // Creating marker options object
                    MarkerOptions markerOptions = new MarkerOptions()
                            .a(dest)
                            .a(0.5f)
                            .a(title)
                            .b(trapTypeStr)
                            .a(false)
                            .a(BitmapDescriptorFactory.a(bSc))
                            .b(false);

                    Marker m =  googleMap.a(markerOptions);
                    m.a(markerData);

                    // Only traps owned by the current user get the two true calls.
                    if(owner.equals(userId)){
                        m.b(true);
                        m.a(true);
                    }

                    trapMarkers.add(m);
            }catch(Exception e){

                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Map map = (Map) dataSnapshot.b();
                try{
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");
                    Map m2 = (HashMap) map.get("location");

                    double destlat = (double) m2.get("latitude");
                    double destlon = (double) m2.get("longitude");


                    LatLng dest = new LatLng(destlat, destlon);

                    DatabaseReference myFirebaseRef = FirebaseDatabase.a().b().a("geoloot");
                    String gameId = getIntent().getExtras().getString("mapID");
                    final String trapKey = dataSnapshot.e();

                    final String trapMarkerType = (String) map.get("type");
                    // Unlike onChildAdded, owner is not defaulted to "" here and may be null.
                    String owner = (String) map.get("owner");

                    BitmapDrawable b=(BitmapDrawable)getResources().getDrawable(R.drawable.water);
                    String trapTypeStr = getString(R.string.wild);

                    if(trapMarkerType != null){
                        //unknown types fall back to water
                        trapTypeStr = getString(R.string.water);
                        if(trapMarkerType.equals("blood")){
                            trapTypeStr = getString(R.string.blood);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.blood);}
                        if(trapMarkerType.equals("death")){
                            trapTypeStr = getString(R.string.death);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(trapMarkerType.equals("darkness")){
                            trapTypeStr = getString(R.string.darkness);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.skull);}
                        if(trapMarkerType.equals("electricity")){
                            trapTypeStr = getString(R.string.electricity);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.electricity);}
                        if(trapMarkerType.equals("fire")){
                            trapTypeStr = getString(R.string.fire);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.fire);}
                        if(trapMarkerType.equals("ice")){
                            trapTypeStr = getString(R.string.ice);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.ice);}
                        if(trapMarkerType.equals("light")){
                            trapTypeStr = getString(R.string.light);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.light);}
                        if(trapMarkerType.equals("magic")){
                            trapTypeStr = getString(R.string.magic);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.magic);}
                        if(trapMarkerType.equals("shadow")){
                            trapTypeStr = getString(R.string.shadow);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.ghost);}
                        if(trapMarkerType.equals("water")){
                            trapTypeStr = getString(R.string.water);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.water);}
                        if(trapMarkerType.equals("wild")){
                            trapTypeStr = getString(R.string.wild);
                            b=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);}
                    }else{
                        b=(BitmapDrawable)getResources().getDrawable(R.drawable.wild);
                    }



                    b.setLevel(1234);
                    Bitmap ic = ((BitmapDrawable)b.getCurrent()).getBitmap();
                    int factor = 126;
                    Bitmap bSc = Bitmap.createScaledBitmap(ic,ic.getWidth()*factor/100,ic.getHeight()*factor/100,false);

                    final String markerTitle2 = title;

                    final LatLng markerPos = dest;

                    for (final Marker m : trapMarkers) {
                        MarkerData markerData = (MarkerData) m.i();
                        try{
                            if(markerData.getTitle().equals(trapKey)) {
                                //update object - title = key
                                markerData.setDrawable(b.getCurrent());
                                markerData.setIcon(trapTypeStr);
                                markerData.setState(owner);
                                // With a null owner this equals throws after setDrawable, setIcon
                                // and setState have already run; the catch skips the rest, so the
                                // marker keeps its old position, title and icon.
                                if(owner.equals(userId)){
                                    m.b(true);
                                }else{
                                    m.b(false);
                                }
                                m.a(markerData);
                                m.a(markerPos);
                                m.a(markerTitle2);
                                m.b(trapTypeStr);
                                m.a(BitmapDescriptorFactory.a(bSc));

                                // m.e() runs only when both m.g() and m.h() hold; the quiz and
                                // material handlers check m.g() alone.
                                if (m.g() && m.h()) {
                                    m.e();
                                }
                            }

                        } catch(NullPointerException e) {
                        }
                    }

                    String key = dataSnapshot.e();
                }catch(Exception e){
                    // Failures while updating a trap are logged rather than dropped.
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                    //item has been removed get info
                    for (Marker m : trapMarkers) {
                        MarkerData markerData = (MarkerData) m.i();

                        try{
                            // A removed trap is not taken off the map: its MarkerData is flagged
                            // pickable and m.b(false) is called. The loop stops at the first
                            // marker with this key.
                            if(markerData.getTitle().equals(dataSnapshot.e())) {

                                markerData.setPickable(true);
                                m.a(markerData);
                                m.b(false);
                                break;

                            }
                        }catch (NullPointerException e){
                        }
                    }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //local player resources
        DatabaseReference myRef5 = FirebaseDatabase.a().b().a("geoloot");
        // Materials are keyed by userId and the path has no map ID, so this list is the same on
        // every map.
        myRef5.a("maps").a("materials").a(userId).a(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try{

                    String trapKey = dataSnapshot.e();
                    Map map = (Map) dataSnapshot.b();
                    final String timestamp = (String) map.get("timestamp");
                    final String title = (String) map.get("title");

                    BitmapDrawable b=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                    Drawable iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);
                    String trapTypeStr = getString(R.string.vial);

                    // Profession is matched against both the localized resource string and the
                    // plain English key. A null or unmatched profession keeps the alchemy
                    // drawables with the vial label; alchemy itself also keeps the vial label.
                    if(profession != null){
                        if(profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")){b=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);  iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);}
                        else if(profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")){ trapTypeStr = getString(R.string.enchant); b=(BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini); iconDrawable = getResources().getDrawable(R.drawable.enchanting_icon);}
                        else if(profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")){ trapTypeStr = getString(R.string.iron); b=(BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini); iconDrawable = getResources().getDrawable(R.drawable.blacksmithing_icon);}
                        else if(profession.equals(getString(R.string.inscription)) || profession.equals("inscription")){ trapTypeStr = getString(R.string.ink); b=(BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini); iconDrawable = getResources().getDrawable(R.drawable.inscription_icon);}
                        else if(profession.equals(getString(R.string.mining)) || profession.equals("mining")){ trapTypeStr = getString(R.string.ore);b=(BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini); iconDrawable = getResources().getDrawable(R.drawable.mining_icon);}
                        else if(profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")){ trapTypeStr = getString(R.string.jewel);b=(BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini); iconDrawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);}
                        else if(profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")){ trapTypeStr = getString(R.string.herb);b=(BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini); iconDrawable = getResources().getDrawable(R.drawable.herbalism_icon);}
                        else if(profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")){ trapTypeStr = getString(R.string.tail);b=(BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini); iconDrawable = getResources().getDrawable(R.drawable.tailoring_icon);}
                    }


                    b.setLevel(1234);
                    Bitmap ic = ((BitmapDrawable)b.getCurrent()).getBitmap();
                    // 280 percent scale: a 40 px drawable becomes 40*280/100 = 112 px.
                    int factor = 280;
                    Bitmap bSc = Bitmap.createScaledBitmap(ic,ic.getWidth()*factor/100,ic.getHeight()*factor/100,false);

                    Map m2 = (HashMap) map.get("location");

                    double destlat = (double) m2.get("latitude");
                    double destlon = (double) m2.get("longitude");

                    LatLng dest = new LatLng(destlat, destlon);


                    String gameId = getIntent().getExtras().getString("mapID");
                    final MarkerData markerData = new MarkerData();

                    markerData.setTitle(trapKey);
                    markerData.setDrawable(iconDrawable.getCurrent());
                    // setTimestamp receives trapTypeStr; onChildChanged writes the same value into
                    // it.
                    markerData.setTimestamp(trapTypeStr);

                    // Creating marker options object
                    MarkerOptions markerOptions = new MarkerOptions()
                            .a(dest)
                            .a(0.6f)
                            .a(title)
                            .b(trapTypeStr)
                            .a(false)
                            .a(BitmapDescriptorFactory.a(bSc));

                    Marker m =  googleMap.a(markerOptions);
                    m.a(markerData);

                    // Material markers go into visibleMarkers, the set the change and remove
                    // handlers scan.
                    visibleMarkers.add(m);

                }catch(Exception e){
                    Crashlytics.logException(e);
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try{
                    // A null profession throws here and is logged; an empty one skips the update.
                    // A material change only updates an existing marker and never adds one.
                    if(!profession.equals("")){
                        Map map = (Map) dataSnapshot.b();
                        final String timestamp = (String) map.get("timestamp");
                        final String title = (String) map.get("title");
                        Map m2 = (HashMap) map.get("location");

                        double destlat = (double) m2.get("latitude");
                        double destlon = (double) m2.get("longitude");


                        LatLng dest = new LatLng(destlat, destlon);

                        DatabaseReference myFirebaseRef = FirebaseDatabase.a().b().a("geoloot");
                        String gameId = getIntent().getExtras().getString("mapID");
                        final String trapKey = dataSnapshot.e();

                        BitmapDrawable b=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);
                        Drawable iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);
                        String trapTypeStr = getString(R.string.vial);

                        if(profession != null){
                            if(profession.equals(getString(R.string.alchemy)) || profession.equals("alchemy")){b=(BitmapDrawable)getResources().getDrawable(R.drawable.alchemy_mini);  iconDrawable = getResources().getDrawable(R.drawable.alchemy_icon);}
                            else if(profession.equals(getString(R.string.enchanting)) || profession.equals("enchanting")){ trapTypeStr = getString(R.string.enchant); b=(BitmapDrawable)getResources().getDrawable(R.drawable.enchanting_mini); iconDrawable = getResources().getDrawable(R.drawable.enchanting_icon);}
                            else if(profession.equals(getString(R.string.blacksmithing)) || profession.equals("blacksmithing")){ trapTypeStr = getString(R.string.iron); b=(BitmapDrawable)getResources().getDrawable(R.drawable.blacksmithing_mini); iconDrawable = getResources().getDrawable(R.drawable.blacksmithing_icon);}
                            else if(profession.equals(getString(R.string.inscription)) || profession.equals("inscription")){ trapTypeStr = getString(R.string.ink); b=(BitmapDrawable)getResources().getDrawable(R.drawable.inscription_mini); iconDrawable = getResources().getDrawable(R.drawable.inscription_icon);}
                            else if(profession.equals(getString(R.string.mining)) || profession.equals("mining")){ trapTypeStr = getString(R.string.ore);b=(BitmapDrawable)getResources().getDrawable(R.drawable.mining_mini); iconDrawable = getResources().getDrawable(R.drawable.mining_icon);}
                            else if(profession.equals(getString(R.string.jewelcrafting)) || profession.equals("jewelcrafting")){ trapTypeStr = getString(R.string.jewel);b=(BitmapDrawable)getResources().getDrawable(R.drawable.jewelcrafting_mini); iconDrawable = getResources().getDrawable(R.drawable.jewelcrafting_icon);}
                            else if(profession.equals(getString(R.string.herbalism)) || profession.equals("herbalism")){ trapTypeStr = getString(R.string.herb);b=(BitmapDrawable)getResources().getDrawable(R.drawable.herbalism_mini); iconDrawable = getResources().getDrawable(R.drawable.herbalism_icon);}
                            else if(profession.equals(getString(R.string.tailoring)) || profession.equals("tailoring")){ trapTypeStr = getString(R.string.tail);b=(BitmapDrawable)getResources().getDrawable(R.drawable.tailoring_mini); iconDrawable = getResources().getDrawable(R.drawable.tailoring_icon);}
                        }


                        final String markerTitle2 = title;

                        final LatLng markerPos = dest;

                        b.setLevel(1234);
                        Bitmap ic = ((BitmapDrawable)b.getCurrent()).getBitmap();
                        int factor = 280;
                        Bitmap bSc = Bitmap.createScaledBitmap(ic,ic.getWidth()*factor/100,ic.getHeight()*factor/100,false);

                        // This loop has no inner catch: a marker without MarkerData ends the whole
                        // loop through the outer catch, leaving later markers unchanged.
                        for (final Marker m : visibleMarkers) {
                            MarkerData markerData = (MarkerData) m.i();

                            if(markerData.getTitle().equals(dataSnapshot.e())) {
                                //update object - title = key
                                markerData.setDrawable(iconDrawable.getCurrent());
                                markerData.setTimestamp(trapTypeStr);
                                m.a(markerPos);
                                m.a(markerTitle2);
                                m.b(trapTypeStr);
                                m.a(BitmapDescriptorFactory.a(bSc));
                                m.a(markerData);
                                if (m.g()) {

                                    m.e();
                                }
                            }

                        }
                        String key2 = dataSnapshot.e();
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                //item has been removed get info
                for (Marker m : visibleMarkers) {
                    // Matching material markers get m.a(); a marker without MarkerData or title is
                    // skipped by the catch.
                    MarkerData markerData = (MarkerData) m.i();
                    try{
                        if(markerData.getTitle().equals(dataSnapshot.e())) {
                           m.a();
                        }
                    }catch (NullPointerException e){
                    }
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
