/*
 * Lists the signed-in user's recently visited maps and opens one when tapped. loadHistory reads
 * the user's history node once, deletes entries beyond the last ten in value order, then looks up
 * each remaining key among the public maps and prepends a MapRecord for every match to
 * historyItems, which backs the list adapter. A row tap queries the public maps by the row's
 * timestamp and starts MapsPlayer for each matching key. The Google API callbacks keep
 * lastLocation current once a client connects, and a timer swaps the loading indicator for the
 * empty view after 2.5 seconds.
 */
package cyrimex.geotest;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapHistoryFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private View progressView;
    public String query = "";
    boolean loaded = false;
    ListView mapList;
    String filter = "all";
    /**
     * Reset to zero by each loadHistory call and incremented per history child to decide which
     * children are deleted.
     */
    private int itemCount = 0;
    /**
     * Backing list handed to the adapter; cleared on each reload and filled asynchronously by the
     * per-map lookups.
     */
    ArrayList<MapRecord> historyItems = new ArrayList<>();


    final Set<String> seenKeys = new HashSet<>();
    final Set<Map> seenMaps = new HashSet<>();
    final Set<String> seenIds = new HashSet<>();


    public MapHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_history, container, false);
        ((navigation) getActivity()).getSupportActionBar().setTitle(getString(R.string.history));
        progressView = rootView.findViewById(R.id.map_list_progress2);
        Button btn = (Button) rootView.findViewById(R.id.button_N);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), map_list_general.class));
            }
        });

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null when no one is signed in, so this view requires a
        // signed-in user.
        final String uid = auth.getCurrentUser().getUid();
        final DatabaseReference publicMapsRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("public");

        mapList = (ListView) rootView.findViewById(R.id.map_list);
        progressView.animate();
        // For the first 2500 ms an empty list shows the progress view; the delayed task then
        // switches to the real empty view and hides the progress view whether or not loading has
        // finished.
        mapList.setEmptyView(rootView.findViewById(R.id.map_list_progress2));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapList.setEmptyView(rootView.findViewById(R.id.emptyView));
                progressView.setVisibility(View.GONE);

            }
        }, 2500);
        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                /*
                 * Obtenemos la clave de los datos almacenados en la lista de resultados
                 */
                final MapRecord selectedMap = (MapRecord) parent.getItemAtPosition(position);
                // The record is matched back to a database key through its timestamp.
                final String mapTimestamp = selectedMap.getTimestamp();

                final String creator = selectedMap.getCreator();


                publicMapsRef.orderByChild("timestamp").equalTo(mapTimestamp);

                // Every public map whose timestamp equals this one is opened, so two maps sharing
                // a timestamp start two activities; no match opens nothing.
                publicMapsRef.orderByChild("timestamp").equalTo(mapTimestamp)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                    String db_key = data.getKey();

                                    openMap(db_key);

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

            }
        });
        // Runs after mapList is assigned, which loadHistory needs because it clears the adapter
        // first.
        loadHistory("");
        return rootView;
    }

    /**
     * MapsPlayer receives the key as "mapID" and "history" as its "from" extra.
     */
    void openMap(String mapKey)
    {
        Intent intent = new Intent(this.getActivity(), MapsPlayer.class);
        intent.putExtra("mapID", mapKey);
        intent.putExtra("from", "history");
        startActivity(intent);
    }



    @Override
    public void onConnected(Bundle connectionHint) {

        // The last known fix is read before updates are requested, so lastLocation has a value
        // before the first update arrives when the provider has one.
        refreshLocation();
        requestLocationUpdates();

    }

    private void requestLocationUpdates() {

            // Without fine or coarse location permission the method returns silently; it does not
            // ask for permission.
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,locationRequest,
                     this);

    }

    private void refreshLocation() {
        fetchLastLocation();

    }

    private void fetchLastLocation() {
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // getLastLocation may return null when no fix is known, leaving lastLocation null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

    }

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


    public void loadHistory(final String query) {
        /*
         * Limpiamos la lista de resultados
         */
        historyItems.clear();
        seenKeys.clear();
        // Removing the adapter first clears stale rows at once; if the history node is absent no
        // new adapter is set and the list keeps showing its empty view.
        mapList.setAdapter(null);

        /*
         * Reseteamos el contador de resultados
         */
        itemCount = 0;


        FirebaseAuth auth = FirebaseAuth.getInstance();

        final String uid = auth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance();
        // Each child key under this node is a map id, ordered below by its value.
        final DatabaseReference historyRef = FirebaseDatabase.getInstance().getReference().child("geoloot").child("history").child(uid);

        // orderByValue sorts ascending and limitToLast(100) keeps the 100 highest values; the
        // listener fires once rather than staying attached.
        historyRef.orderByValue().limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot history : dataSnapshot.getChildren()) {
                        // Children are counted in the order they are iterated (oldest first), and
                        // only the last ten are looked up. For example, 14 children give 10
                        // lookups, and the 4 oldest take the discard branch.
                        itemCount++;
                        String mapID = history.getKey();

                        /*
                         * Limitamos los resultados a 10; las entradas sobrantes se descartan
                         */
                        if (itemCount <= dataSnapshot.getChildrenCount() - 10) {
                            // This deletes the entry from the database, not just from the list;
                            // with ten or fewer children the bound is zero or less, so nothing is
                            // deleted.
                            history.getRef().removeValue();

                            continue;
                        }


                        // Keys are unique, so this lookup matches at most one public map; an id no
                        // longer under public adds no row.
                        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("public").orderByKey().equalTo(mapID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot mapsSnapshot) {



                                if(mapsSnapshot.exists())
                                    for(DataSnapshot mapSnapshot: mapsSnapshot.getChildren()) {


                                        String mapKey = mapSnapshot.getKey();
                                        Map mapData = (Map) mapSnapshot.getValue();
                                        // Every one of the five fields must be present, since
                                        // toString on a missing one throws; inserting at 0 puts
                                        // each arriving result first, so rows appear in reverse
                                        // order of callback arrival.
                                        historyItems.add(0,new MapRecord( mapData.get("location").toString(), mapData.get("state").toString(), mapData.get("creator").toString(), mapData.get("icon").toString(), mapData.get("timestamp").toString()));

                                    }
                                // The adapter was set before this lookup returned; tell it the rows changed.
                                ((MapItemAdapter) mapList.getAdapter()).notifyDataSetChanged();

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    // The adapter wraps historyItems itself, so rows added by later callbacks
                    // appear once notifyDataSetChanged is called.
                    final MapItemAdapter mapAdapter = new MapItemAdapter(getActivity(),
                            MapRecord.class, R.layout.map_list_own_v2,
                            historyItems) {
                        @Override
                        protected void bindView(final View v, final MapRecord item, final int position) {

                            final TextView locationView;

                            locationView = (TextView) v.findViewById(android.R.id.text1);
                            locationView.setText(item.getLocation());
                            TextView creatorView = (TextView) v.findViewById(android.R.id.text2);
                            creatorView.setText(item.getCreator());
                            String iconString = item.getIcon();
                            String state = item.getState();
                            // getIdentifier returns 0 when no drawable has the stored icon name,
                            // and getDrawable then throws, so each map's icon must name a drawable
                            // in this package.
                            int mapIcon = getResources().getIdentifier(iconString, "drawable", getActivity().getPackageName());
                            Drawable mapIconDrawable = getResources().getDrawable(mapIcon);

                            ImageView iconView = (ImageView) v.findViewById(R.id.map_list_icon);

                            iconView.setImageDrawable(mapIconDrawable);

                        }

                        @Override
                        public long getItemId(int position) {
                            // Every row reports id 0; taps read the row through getItemAtPosition
                            // instead.
                            return 0;
                        }
                    };
                    mapList.setAdapter(mapAdapter);

                }
            }

            // A failed history read is ignored; the list stays empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

}
