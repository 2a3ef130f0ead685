/*
 * Lists the signed-in user's maps, read once from the database path geoloot/maps/users/uid, and
 * opens MapsCreator for a clicked map. onCreateView inflates the view and starts a four-second
 * timer that swaps the progress indicator for the empty view. If no user is signed in, it starts
 * sign_in instead of loading. The single read fills mapItems and only then puts a MapItemAdapter
 * on the list. A row click runs a second query on the same reference, matching on timestamp, to
 * find the map's key.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Map;

public class MyMaps extends android.support.v4.app.Fragment {

    /**
     * The field outlives each onCreateView call, so it is cleared before every load so that
     * reopening the view does not duplicate rows.
     */
    ArrayList<MapRecord> mapItems = new ArrayList<MapRecord>();
    private View progressView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_my_maps, container, false);
        ((navigation) this.getActivity()).getSupportActionBar().setTitle(this.getString(R.string.mymaps));

        progressView = rootView.findViewById(R.id.map_list_progress);
        Button publicMapsButton = (Button) rootView.findViewById(R.id.button_new);
        final ListView mapList = (ListView) rootView.findViewById(R.id.map_list);
        progressView.animate();
        // Until the timer below fires, an empty or adapterless list shows the progress view.
        mapList.setEmptyView(rootView.findViewById(R.id.map_list_progress));

        // After 4000 ms the empty view changes to R.id.emptyView and progress is hidden, whether
        // or not the read has finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mapList.setEmptyView(rootView.findViewById(R.id.emptyView));
                progressView.setVisibility(View.GONE);
            }
        }, 4000);

        publicMapsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), map_list_general.class));
            }
        });


        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null){

            String uid = currentUser.getUid();

            FirebaseDatabase database = FirebaseDatabase.getInstance();

            mapItems.clear();
            // With no adapter set, the list shows its empty view while the read is pending.
            mapList.setAdapter(null);

            // mapdata is final so the click listener below can capture it.
            final DatabaseReference mapdata = database.getReference().child("geoloot").child("maps").child("users").child(uid);

            // orderByValue sorts the children by value, and a single-value listener reads them
            // once without staying attached.
            mapdata.orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When the user has no maps, no adapter is set and the list keeps showing its
                    // empty view.
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot entry : dataSnapshot.getChildren()) {
                            entry.getKey();
                            Map<String, Object> map = (Map<String, Object>)entry.getValue();
                            // Inserting at index 0 reverses the snapshot order, so the last child
                            // is listed first. Each child must hold location, state, creator, icon
                            // and timestamp, because toString is called on each value.
                            mapItems.add(0, new MapRecord(map.get("location").toString(), map.get("state").toString(), map.get("creator").toString(), map.get("icon").toString(), map.get("timestamp").toString()));
                        }

                        MapItemAdapter mapAdapter = new MapItemAdapter(getActivity(), MapRecord.class, R.layout.map_list_own_v2, mapItems) {
                            @Override
                            protected void bindView(View view, MapRecord item, int pos) {

                                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getLocation());
                                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getState());
                                int resourceId;
                                String resource;
                                Drawable resourceDrawable;
                                resource = item.getIcon();
                                String status = item.getState();
                                // The stored icon string is treated as a drawable resource name in
                                // this app's package.
                                resourceId = getResources().getIdentifier(resource, "drawable", getActivity().getPackageName());
                                resourceDrawable = getResources().getDrawable(resourceId);
                                ImageView iconView = (ImageView) view.findViewById(R.id.map_list_icon);
                                iconView.setImageDrawable(resourceDrawable);
                            }

                            // Every row reports id 0, so the click handler finds the record by
                            // position, not by id.
                            public long getItemId(int position) {
                                return 0;
                            }
                        };
                        mapList.setAdapter(mapAdapter);

                    }
                }


                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The record is read back from the adapter at the clicked position, so it
                    // matches the row that was shown.
                    MapRecord mapRecord = (MapRecord) parent.getItemAtPosition(position);
                    String mapTimestamp = mapRecord.getTimestamp();
                    String creator = mapRecord.getCreator();

                    mapdata.orderByChild("timestamp").equalTo(mapTimestamp);
                    // Matches children whose timestamp child equals the clicked record's, and each
                    // matching key is passed to openMap.
                    mapdata.orderByChild("timestamp").equalTo(mapTimestamp).addListenerForSingleValueEvent(new ValueEventListener() {


                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            for (DataSnapshot entry : dataSnapshot.getChildren()) {
                                String mapID = entry.getKey();
                                openMap(mapID);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });


                }
            });

        } else {
            // Without a signed-in user, no read or click handler is set up, yet the inflated view
            // is still returned.
            startActivity(new Intent(getActivity(), sign_in.class));
        }
        return rootView;
    }

    void openMap(String mapID){
        Intent intent = new Intent(getActivity(), MapsCreator.class);
        // The key travels under the extra name mapID, so a receiver has to read it by that name.
        intent.putExtra("mapID", mapID);
        startActivity(intent);
    }

}
