/*
 * Opens the map test screen, waits for its SupportMapFragment to deliver the map, and checks that
 * exactly one titled marker sits at (-34, 151) with the camera targeting it.
 */
package cyrimex.geotest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The map test screen: one sample marker with the camera on it. */
@RunWith(RobolectricTestRunner.class)
public class MapsTestingTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void showsTheSampleMarkerWithTheCameraOnIt() {
        MapsTesting screen = Robolectric.buildActivity(MapsTesting.class).setup().get();
        Screens.idle();
        // getMapAsync answers through a callback, so the map is captured in a one-element array
        // and read only after the second idle.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        Screens.idle();

        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Marker in Sydney", marker.getTitle());
        assertEquals(new LatLng(-34, 151), marker.getPosition());
        assertEquals(marker.getPosition(), map[0].getCameraPosition().target);
    }
}
