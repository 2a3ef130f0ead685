package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e
{
    com.b.a.a.a.c_2 billingProcessor;
    String titleLatitude;
    String titleLongitude;
    com.afollestad.materialdialogs.f loadingDialog;
    String timestamp;
    com.afollestad.materialdialogs.f currentDialog;
    private com.google.android.gms.maps.c_2 googleMap;
    private FABToolbarLayout fabToolbar;
    private Location lastLocation;
    LatLng lastLatLng;
    String mapName;
    String mapOwner;
    int mapMode;
    String pendingKey;
    String pendingValue;
    public boolean isLoaded;
    public boolean isRefreshing;
    public boolean isPaused;
    Double distance;
    public String mapOwnerId;
    public String mapTitle;
    private int previousTrapTotal;
    private int currentTrapTotal;
    public String bloodCount;
    public String darknessCount;
    public String electricityCount;
    public String fireCount;
    public String iceCount;
    public String lightCount;
    public String magicCount;
    public String shadowCount;
    public String waterCount;
    public String wildCount;
    private int wildcardCount_int;
    public String wildcardCount;
    public int gameLevel;
    final Handler locationHandler;
    String lastMessage;
    String lastAction;
    boolean trapsLoaded;
    boolean materialsLoaded;
    public boolean monstersLoaded;
    HashSet<com.google.android.gms.maps.model.d> nearbyMarkers;
    HashSet<com.google.android.gms.maps.model.d> markerSet;
    HashSet<com.google.android.gms.maps.model.d> trapMarkers;
    boolean mapLoaded;
    private int loadWaitCount;

    public class ActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
          {
            intent.getIntExtra("activites-key", -1);
          }
    }

    void loadInventory(String uid)
    {
        g_2.a().b().a("geoloot").a("inventory").e().d(uid).a(new p()
        {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot)
              {
                if (dataSnapshot.a())
                  {
                    for (com.google.firebase.a.b_2 child : dataSnapshot.f())
                      {
                        Map<String, Object> map = (Map<String, Object>) child.b();
                        int wildcardsInvalid = 1;
                        int totalsInvalid;
                        // total trap count before the update
                        try
                          {
                            // If the counts held before this snapshot do not all parse, for
                            // instance before any inventory has been read, totalsInvalid stays 1
                            // and no gain event can fire. Only a snapshot compared against a fully
                            // parsed earlier one can report a gain.
                            previousTrapTotal = Integer.valueOf(bloodCount).intValue()
                                    + Integer.valueOf(darknessCount).intValue()
                                    + Integer.valueOf(electricityCount).intValue()
                                    + Integer.valueOf(fireCount).intValue()
                                    + Integer.valueOf(iceCount).intValue()
                                    + Integer.valueOf(lightCount).intValue()
                                    + Integer.valueOf(magicCount).intValue()
                                    + Integer.valueOf(shadowCount).intValue()
                                    + Integer.valueOf(waterCount).intValue()
                                    + Integer.valueOf(wildCount).intValue();
                            totalsInvalid = 0;
                          }
                        catch (Exception e)
                          {
                            previousTrapTotal = 0;
                            totalsInvalid = 1;
                          }
                        try
                          {
                            // String.valueOf turns a missing key into the text "null". That fails
                            // the parse below and marks the totals invalid rather than counting as
                            // zero.
                            bloodCount = String.valueOf(map.get("blood"));
                            darknessCount = String.valueOf(map.get("darkness"));
                            electricityCount = String.valueOf(map.get("electricity"));
                            fireCount = String.valueOf(map.get("fire"));
                            iceCount = String.valueOf(map.get("ice"));
                            lightCount = String.valueOf(map.get("light"));
                            magicCount = String.valueOf(map.get("magic"));
                            shadowCount = String.valueOf(map.get("shadow"));
                            waterCount = String.valueOf(map.get("water"));
                            wildCount = String.valueOf(map.get("wild"));
                          }
                        catch (Exception e)
                          {
                          }
                        // total trap count after the update
                        try
                          {
                            // A failure here also sets totalsInvalid, so a partly unreadable
                            // inventory never raises an event.
                            currentTrapTotal = Integer.valueOf(bloodCount).intValue()
                                    + Integer.valueOf(darknessCount).intValue()
                                    + Integer.valueOf(electricityCount).intValue()
                                    + Integer.valueOf(fireCount).intValue()
                                    + Integer.valueOf(iceCount).intValue()
                                    + Integer.valueOf(lightCount).intValue()
                                    + Integer.valueOf(magicCount).intValue()
                                    + Integer.valueOf(shadowCount).intValue()
                                    + Integer.valueOf(waterCount).intValue()
                                    + Integer.valueOf(wildCount).intValue();
                          }
                        catch (Exception e)
                          {
                            currentTrapTotal = 0;
                            totalsInvalid = 1;
                          }
                        try
                          {
                            // The event amount is the net increase across all ten types; for
                            // example, 10 before and 13 after adds 3. A drop, such as after
                            // placing a trap, raises nothing here.
                            if (previousTrapTotal < currentTrapTotal && totalsInvalid == 0)
                              {
                                incrementEvent(getString(R.string.event_traps_get__geoloot),
                                        currentTrapTotal - previousTrapTotal);
                              }
                          }
                        catch (Exception e)
                          {
                          }
                        try
                          {
                            // wildcardsInvalid starts at 1 and only drops to 0 when the previous
                            // wildcard count parses. Until then a snapshot just sets the baseline
                            // without an event.
                            wildcardCount_int = Integer.valueOf(wildcardCount);
                            wildcardsInvalid = 0;
                          }
                        catch (Exception e)
                          {
                            wildcardCount_int = 0;
                          }
                        try
                          {
                            wildcardCount = String.valueOf(map.get("wildcard"));
                            // A gain raises the wildcard event and a loss raises the consume
                            // event, each with the difference; for example, 20 to 17 consumes 3.
                            // Equal counts raise nothing. If the new value fails to parse,
                            // wildcardCount becomes "0" and the next snapshot compares against 0.
                            if (wildcardCount_int < Integer.valueOf(wildcardCount).intValue() && wildcardsInvalid == 0)
                              {
                                incrementEvent(getString(R.string.event_wildcards__geoloot),
                                        Integer.valueOf(wildcardCount).intValue() - wildcardCount_int);
                                continue;
                              }
                            if (wildcardCount_int > Integer.valueOf(wildcardCount).intValue() && wildcardsInvalid == 0)
                              {
                                incrementEvent(getString(R.string.event_wildcards_consume__geoloot),
                                        wildcardCount_int - Integer.valueOf(wildcardCount).intValue());
                              }
                          }
                        catch (Exception e)
                          {
                            wildcardCount = "0";
                          }
                      }
                  }
              }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 firebaseError)
              {
              }
        });
    }

    void createDefaultInventory()
    {
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b().a("geoloot").a("inventory").a(uid).b(new p()
        {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot)
              {
                // Defaults are written only when the inventory node has no data; an existing
                // inventory, even a partial one, is left as is. Values are stored as strings here
                // while saveTrap writes an Integer, and loadInventory reads both through
                // String.valueOf.
                if (dataSnapshot.a())
                  {
                    for (com.google.firebase.a.b_2 child : dataSnapshot.f())
                      {
                      }
                  }
                else
                  {
                    // new player: start with one trap of each type and 20 wildcards
                    g_2 database = g_2.a();
                    database.b().a("geoloot").a("inventory").a(uid).a("blood").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("darkness").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("electricity").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("fire").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("ice").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("light").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("magic").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("shadow").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("water").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("wild").a((Object) "1");
                    database.b().a("geoloot").a("inventory").a(uid).a("wildcard").a((Object) "20");
                  }
              }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 firebaseError)
              {
              }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_playing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_add)
          {
            // The add action is consumed here so it does not reach the superclass handler.
            return true;
          }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void b(com.google.android.gms.maps.model.d marker)
    {
        String uid = FirebaseAuth.getInstance().a().a();
        // Markers without a tag are ignored. A trap type takes priority over an object key, and a
        // tag with neither shows the marker info.
        if (marker.i() != null)
          {
            MarkerData markerData = (MarkerData) marker.i();
            if (markerData.getTrapType() != null)
              {
                showInventory(uid, (LatLng) null);
              }
            else if (markerData.getObjectKey() != null)
              {
                openMarker(markerData.getObjectKey());
              }
            else
              {
                showMarkerInfo(false);
              }
          }
    }

    @Override
    public void a(com.google.android.gms.maps.c_2 googleMap)
    {
        this.googleMap = googleMap;
        this.googleMap.b().b(false);
        googleMap.a((com.google.android.gms.maps.c_2.f) this);
        googleMap.a((com.google.android.gms.maps.c_2.g) this);
        googleMap.a((com.google.android.gms.maps.c_2.b_2) this);
        googleMap.a((com.google.android.gms.maps.c_2.c_3) this);
        googleMap.a((com.google.android.gms.maps.c_2.e) this);
        this.googleMap.a(new com.google.android.gms.maps.c_2.d()
        {
            @Override
            public void a(LatLng latLng)
              {
                // While the toolbar is open, a map tap only closes it and nothing else runs.
                if (fabToolbar.c())
                  {
                    fabToolbar.b();
                  }
                else
                  {
                    // Every marker in the three sets that passes g() gets f() and marks the tap as
                    // handled. The inventory opens only when none matched.
                    int markerClicked = 0;
                    for (com.google.android.gms.maps.model.d marker : nearbyMarkers)
                      {
                        if (marker.g())
                          {
                            marker.f();
                            markerClicked = 1;
                          }
                      }
                    for (com.google.android.gms.maps.model.d marker : trapMarkers)
                      {
                        if (marker.g())
                          {
                            marker.f();
                            markerClicked = 1;
                          }
                      }
                    for (com.google.android.gms.maps.model.d marker : markerSet)
                      {
                        if (marker.g())
                          {
                            marker.f();
                            markerClicked = 1;
                          }
                      }
                    // a tap on empty map space opens the inventory at that point
                    if (markerClicked == 0)
                      {
                        String uid = FirebaseAuth.getInstance().a().a();
                        showInventory(uid, latLng);
                      }
                  }
              }
        });
        this.googleMap.a(com.google.android.gms.maps.model.c_2.a(this, R.raw.def));
        MarkerInfoAdapter adapter = new MarkerInfoAdapter(this);
        this.googleMap.a(adapter);
        // If a location arrived before the map, centre on it at zoom 14 and remember it in
        // lastLatLng.
        if (lastLocation != null)
          {
            LatLng latLng = lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            this.googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
            this.googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
          }
    }

    @Override
    public void a(Bundle bundle)
    {
        prepareLocation();
        startLocationTracking();
        checkLocationSettings();
        // With a location already known, everything loads at once. Otherwise a dialog shows and
        // the same sequence runs from the poll below.
        if (lastLocation != null)
          {
            showPlayerMarker();
            googleMap.a();
            loadMapObjects();
            loadTraps();
            loadMonsters();
            loadMaterials();
            loadPlayers();
            loadItems();
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
            googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
            if (canTrackLocation())
              {
                // 0 is PackageManager.PERMISSION_GRANTED, so this returns only when neither fine
                // nor coarse location is granted; either one suffices. Returning here also skips
                // the wait dialog and the game-services start below.
                if (android.support.v4.app.a_2.a((Context) this, "android.permission.ACCESS_FINE_LOCATION") != 0
                        && android.support.v4.app.a_2.a((Context) this, "android.permission.ACCESS_COARSE_LOCATION")
                        != 0)
                  {
                    return;
                  }
                LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                googleMap.a(com.google.android.gms.maps.b_2.a(currentLatLng));
                googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                Map<String, Object> map = new HashMap<>();
                map.put("timestamp", timestamp);
                Map<String, Object> locationMap = new HashMap<>();
                locationMap.put("latitude", lastLocation.getLatitude());
                locationMap.put("longitude", lastLocation.getLongitude());
                map.put("location", locationMap);
                getIntent().getExtras().getString("mapID");
                g_2.a();
              }
            else
              {
                requestLocationAccess();
              }
          }
        else
          {
            loadingDialog = new com.afollestad.materialdialogs.f.a_2(this).a(R.string.loadingmap)
                    .e(R.string.please_wait_location).a(true, 0).a(false).c(false).b(false)
                    .k(R.string.GOBACK).d(false).c(new com.afollestad.materialdialogs.f.j()
                    {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.f dialog,
                                com.afollestad.materialdialogs.b_2 which)
                          {
                            finish();
                            onBackPressed();
                          }
                    }).i();
            // poll every second until a location is known
            locationHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                  {
                    // There is no upper limit: the check reschedules itself every second for as
                    // long as no location arrives. Only the dialog's button leaves, through
                    // finish.
                    if (lastLocation == null)
                      {
                        locationHandler.postDelayed(this, 1000L);
                      }
                    else
                      {
                        try
                          {
                            // The dialog may already be gone; a failure to dismiss is ignored so
                            // loading still proceeds.
                            loadingDialog.dismiss();
                          }
                        catch (Exception e)
                          {
                          }
                        showPlayerMarker();
                        googleMap.a();
                        loadMapObjects();
                        loadTraps();
                        loadMonsters();
                        loadMaterials();
                        loadPlayers();
                        loadItems();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        googleMap.a(com.google.android.gms.maps.b_2.a(latLng));
                        googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                        if (canTrackLocation())
                          {
                            if (android.support.v4.app.a_2.a((Context) MapsPlayer.this,
                                    "android.permission.ACCESS_FINE_LOCATION") != 0
                                    && android.support.v4.app.a_2.a((Context) MapsPlayer.this,
                                    "android.permission.ACCESS_COARSE_LOCATION") != 0)
                              {
                                // This return only ends the current run; the rest of a(Bundle)
                                // finished long before.
                                return;
                              }
                            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude());
                            googleMap.a(com.google.android.gms.maps.b_2.a(currentLatLng));
                            googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
                            Map<String, Object> map = new HashMap<>();
                            map.put("timestamp", timestamp);
                            Map<String, Object> locationMap = new HashMap<>();
                            locationMap.put("latitude", lastLocation.getLatitude());
                            locationMap.put("longitude", lastLocation.getLongitude());
                            map.put("location", locationMap);
                            getIntent().getExtras().getString("mapID");
                            g_2.a();
                          }
                        else
                          {
                            requestLocationAccess();
                          }
                      }
                  }
            }, 1000L);
          }
        // This runs only when a location was known on entry; otherwise the first dialog covers the
        // wait.
        if (!mapLoaded && lastLocation != null)
          {
            final com.afollestad.materialdialogs.f waitDialog = new com.afollestad.materialdialogs.f.a_2(this)
                    .a(R.string.loadingmap).e(R.string.please_wait_location).a(true, 0)
                    .a(false).c(false).b(false).k(R.string.GOBACK).d(false)
                    .c(new com.afollestad.materialdialogs.f.j()
                    {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.f dialog,
                                com.afollestad.materialdialogs.b_2 which)
                          {
                            finish();
                            onBackPressed();
                          }
                    }).i();
            final Handler waitHandler = new Handler();
            // keep the dialog up until the map is loaded, for at most ten seconds
            waitHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                  {
                    // loadWaitCount is a field and is not reset here, so the ten retries are
                    // shared across calls. Once they are used up, the dialog is dismissed whether
                    // or not the map has loaded.
                    if (!mapLoaded && loadWaitCount < 10)
                      {
                        try
                          {
                            waitHandler.postDelayed(this, 1000L);
                            loadWaitCount++;
                          }
                        catch (Exception e)
                          {
                          }
                      }
                    else
                      {
                        try
                          {
                            waitDialog.dismiss();
                          }
                        catch (Exception e)
                          {
                          }
                      }
                  }
            }, 1000L);
          }
        try
          {
            // A signed-in player starts game services now; otherwise they are tried once after
            // five seconds, with no further retry.
            if (isSignedIn())
              {
                startGameServices();
              }
            else
              {
                final Handler startHandler = new Handler();
                startHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                      {
                        startGameServices();
                        startHandler.removeCallbacks(this);
                      }
                }, 5000L);
              }
          }
        catch (Exception e)
          {
          }
    }

    private void placeTrap(String type, LatLng latLng)
    {
        // A null point means the player's last known location, so saveTrap always receives a point
        // from this path.
        saveTrap(type, latLng == null ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : latLng,
                FirebaseAuth.getInstance().a().a());
    }

    private void saveTrap(String type, LatLng latLng, String uid)
    {
        String mapId = getIntent().getExtras().getString("mapID");
        Map<String, Object> map = new HashMap<>();
        map.put("owner", uid);
        map.put("type", type);
        Map<String, Object> locationMap = new HashMap<>();
        if (latLng == null)
          {
            locationMap.put("latitude", lastLocation.getLatitude());
            locationMap.put("longitude", lastLocation.getLongitude());
            map.put("location", locationMap);
            // floor(x * 1E07) / 1E07 cuts the value to seven decimals, rounding toward negative
            // infinity. For example, 52.123456789 gives 52.1234567 and -0.12345678 gives
            // -0.1234568.
            titleLatitude = String.valueOf(Math.floor(lastLocation.getLatitude() * 1E07) / 1E07);
            titleLongitude = String.valueOf(Math.floor(lastLocation.getLongitude() * 1E07) / 1E07);
            map.put("title", titleLatitude + "," + titleLongitude);
          }
        else
          {
            locationMap.put("latitude", latLng.a);
            locationMap.put("longitude", latLng.b);
            map.put("location", locationMap);
            titleLatitude = String.valueOf(Math.floor(latLng.a * 1E07) / 1E07);
            titleLongitude = String.valueOf(Math.floor(latLng.b * 1E07) / 1E07);
            map.put("title", titleLatitude + "," + titleLongitude);
          }
        g_2 database = g_2.a();
        com.google.firebase.a.e_2 trapsRef = database.b().a("geoloot").a("maps").a("traps").a(mapId);
        String trapKey = trapsRef.a().d();
        // The coordinate title put above is replaced by the generated key before the write, so the
        // stored trap's title is its key.
        map.put("title", trapKey);
        trapsRef.a(trapKey).a(map);
        g_2.a().b().a("geoloot");
        // Each ternary passes the previous result along unless its own type matches, so after the
        // chain currentCount holds only the count for the given type. For type "fire" with
        // fireCount "3", the fire line yields 3, every later line keeps it, and the inventory
        // entry is written as 2.
        int blood = type.equals("blood") ? Integer.valueOf(bloodCount).intValue() : 0;
        int darkness = type.equals("darkness") ? Integer.valueOf(darknessCount).intValue() : blood;
        int electricity = type.equals("electricity") ? Integer.valueOf(electricityCount).intValue() : darkness;
        int fire = type.equals("fire") ? Integer.valueOf(fireCount).intValue() : electricity;
        int ice = type.equals("ice") ? Integer.valueOf(iceCount).intValue() : fire;
        int light = type.equals("light") ? Integer.valueOf(lightCount).intValue() : ice;
        int magic = type.equals("magic") ? Integer.valueOf(magicCount).intValue() : light;
        int shadow = type.equals("shadow") ? Integer.valueOf(shadowCount).intValue() : magic;
        int water = type.equals("water") ? Integer.valueOf(waterCount).intValue() : shadow;
        int currentCount = type.equals("wild") ? Integer.valueOf(wildCount).intValue() : water;
        // one trap of this type is used up
        database.b().a("geoloot").a("inventory").a(uid).a(type).a(Integer.valueOf(currentCount - 1));
        incrementAchievement(getString(R.string.achievement_place_10_traps__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_place_50_traps__geoloot), 1);
        incrementAchievement(getString(R.string.achievement_place_200_traps__geoloot), 1);
        incrementEvent(getString(R.string.event_added_traps__geoloot), 1);
    }

    private void spawnMaterial(LatLng latLng, int force)
    {
        r user = FirebaseAuth.getInstance().a();
        String uid = user.a();
        // && binds tighter than ||, so this reads (not the map owner and force 0) or force 1.
        // Force 1 always spawns, force 0 spawns only for players other than the map owner, and any
        // other force value spawns nothing.
        if (!mapOwnerId.equals(uid) && force == 0 || force == 1)
          {
            Map<String, Object> map = new HashMap<>();
            map.put("timestamp", timestamp);
            Map<String, Object> locationMap = new HashMap<>();
            // random offset of up to 0.001 degrees in each direction
            double latitudeOffset = Math.random() / 1000.0;
            // A second draw in the same range decides the sign. It exceeds 0.0005 about half the
            // time, and then the offset is negated.
            double latitudeSign = Math.random() / 1000.0;
            double longitudeOffset = Math.random() / 1000.0;
            double longitudeSign = Math.random() / 1000.0;
            if (latitudeSign > 0.0005)
              {
                latitudeOffset *= -1.0;
              }
            if (longitudeSign > 0.0005)
              {
                longitudeOffset *= -1.0;
              }
            // Offsets apply only when no point is given; a passed point is stored exactly as
            // given.
            if (latLng == null)
              {
                locationMap.put("latitude", lastLocation.getLatitude() + latitudeOffset);
                locationMap.put("longitude", lastLocation.getLongitude() + longitudeOffset);
                map.put("location", locationMap);
                // The random offset is added before truncating, so the title matches the stored,
                // offset location to seven decimals.
                titleLatitude = String.valueOf(Math.floor((lastLocation.getLatitude() + latitudeOffset) * 1E07) / 1E07);
                titleLongitude = String.valueOf(Math.floor((lastLocation.getLongitude() + longitudeOffset) * 1E07) / 1E07);
                map.put("title", titleLatitude + "," + titleLongitude);
              }
            else
              {
                locationMap.put("latitude", latLng.a);
                locationMap.put("longitude", latLng.b);
                map.put("location", locationMap);
                titleLatitude = String.valueOf(Math.floor(latLng.a * 1E07) / 1E07);
                titleLongitude = String.valueOf(Math.floor(latLng.b * 1E07) / 1E07);
                map.put("title", titleLatitude + "," + titleLongitude);
              }
            if (user != null)
              {
                getIntent().getExtras().getString("mapID");
                g_2.a().b().a("geoloot").a("maps").a("materials").a(uid).a().a(map);
                g_2.a().b().a("geoloot");
                if (!getSharedPreferences("GTST_PREFS", 0).getBoolean("tutorial_professionmaterials", false))
                  {
                    try
                      {
                        // The camera centres on the truncated title coordinates rather than the
                        // exact stored location, at zoom 17, closer than the 14 used elsewhere. A
                        // parse failure inside the try only skips the tutorial.
                        googleMap.a(com.google.android.gms.maps.b_2.a(new LatLng(Double.valueOf(titleLatitude).doubleValue(),
                                Double.valueOf(titleLongitude).doubleValue())));
                        googleMap.a(com.google.android.gms.maps.b_2.a(17.0F));
                        showMaterialTutorial();
                      }
                    catch (Exception e)
                      {
                      }
                  }
              }
          }
    }
}
