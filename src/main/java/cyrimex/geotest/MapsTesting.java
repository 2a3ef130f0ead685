/*
 * Activity that displays a map fragment and, once the map is ready, places one marker at latitude
 * -34, longitude 151 and centers the camera on it. Each lifecycle callback first records its time
 * with Firebase Performance's AppStartTrace under this activity's class name, then calls super.
 */
package cyrimex.geotest;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MapsTesting extends FragmentActivity implements
         OnMapReadyCallback {

    /**
     * Null until onMapReady runs and assigned only there.
     */
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapsTesting");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_testing2);
        // Obtenemos el fragment del mapa.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later, through onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // Añadimos un marcador en Sydney y movemos la camara.
        LatLng sydney = new LatLng(-34, 151);
        // The marker gets only a title and keeps the library's default icon.
        map.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapsTesting");
        super.onStart();

    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapsTesting");
        super.onResume();

    }
}
