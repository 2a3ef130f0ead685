/*
 * Drives the map editor screen under Robolectric. Each test sets a location fix or a permission
 * state, builds the activity and idles through Screens. It then acts through views, map listeners
 * or the recognition service. Finally it checks markers, dialog texts, permission requests or a
 * local broadcast. Screens.reset runs before every test, so no fix or dialog carries over between
 * tests.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The marker editor: add a point at the fix, drag it, and hear activity recognition. */
@RunWith(RobolectricTestRunner.class)
public class MapsEditorTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void addPointDropsADraggableMarkerAtTheFixThatADragRetitles() {
        // The fix is set before the activity is built, so setup already has a location, and the
        // added marker must sit at exactly these coordinates.
        Screens.fix(40.4168, -3.7038);
        MapsEditor screen = Robolectric.buildActivity(MapsEditor.class).setup().get();
        Screens.idle();

        screen.findViewById(R.id.addpoint_0009).performClick();
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("Punto añadido"));
        GoogleMap map = Screens.map(screen);
        List<? extends Marker> markers = map.getMarkers();
        // The new point is taken as the last marker, because the map may hold others added before
        // the click.
        Marker point = markers.get(markers.size() - 1);
        assertEquals(new LatLng(40.4168, -3.7038), point.getPosition());
        assertTrue(point.isDraggable());

        GoogleMap.OnMarkerDragListener drag = map.getOnMarkerDragListener();
        drag.onMarkerDragStart(point);
        point.setPosition(new LatLng(40.5, -3.6));
        drag.onMarkerDrag(point);
        drag.onMarkerDragEnd(point);
        // The expected title is formatted with the same default locale, so a comma-decimal locale
        // still matches. In an English locale it reads Lat: 40.50000, Lng: -3.60000.
        assertEquals(String.format(Locale.getDefault(), "Lat: %1$.5f, Lng: %2$.5f", 40.5, -3.6), point.getTitle());

        ((GoogleMap.OnInfoWindowClickListener) Screens.field(GoogleMap.class, "onInfoWindowClickListener", map, null)).onInfoWindowClick(point);
        // The list fetched before the drag is checked again, so the test relies on that list
        // reflecting the removal made by the info-window click.
        assertTrue(!markers.contains(point));
    }

    @Test
    public void addPointWaitsForTheMapAfterARecreationWithASavedFix() {
        Bundle saved = new Bundle();
        Location fix = new Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        saved.putParcelable("location-key", fix);
        // Only create runs, with the fix saved under the key the screen restores it from. The
        // first click therefore comes before the map is ready and must not fail.
        MapsEditor screen = Robolectric.buildActivity(MapsEditor.class).create(saved).get();
        screen.findViewById(R.id.addpoint_0009).performClick();
        Screens.idle();
        screen.findViewById(R.id.addpoint_0009).performClick();
        // Reading index 1 needs at least two markers after the two clicks, and the one checked
        // must carry the restored fix.
        assertEquals(new LatLng(40.4168, -3.7038), Screens.map(screen).getMarkers().get(1).getPosition());
    }

    @Test
    public void aDeniedPermissionShowsWhyAndItsButtonAsksAgain() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With the rationale flag set, the screen is expected to explain itself first and not
        // request the permission at start.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MapsEditor screen = Robolectric.buildActivity(MapsEditor.class).setup().get();
        Screens.idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("Se necesita tu ubicación para añadir puntos"));
        clickText(screen.getWindow().getDecorView(), "OK");
        // A request exists only after OK is tapped, and its first permission must be fine
        // location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Clicks the first visible view whose text is the given one. */
    static boolean clickText(View view, String text) {
        // A match needs the exact text and the view's own visibility; the visibility of its
        // ancestors is not checked. If performClick returns false, the parent's loop goes on to
        // later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void activityRecognitionIsBroadcastToTheScreensActionThroughTheService() {
        Screens.fix(40.4168, -3.7038);
        MapsEditor screen = Robolectric.buildActivity(MapsEditor.class).setup().get();
        Screens.idle();
        // The array starts at -1, so a missing broadcast or a missing extra both fail the WALKING
        // check.
        final int[] received = {-1};
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getIntExtra("activites-key", -1);
            }
        }, new IntentFilter("broadcast-action"));
        Intent toService = new Intent(screen, DetectedActivitiesIntentService.class);
        // With FLAG_NO_CREATE this is non-null only if the screen already made a matching service
        // PendingIntent with request code 0. The extras added next do not take part in that match.
        assertNotNull(PendingIntent.getService(screen, 0, toService, PendingIntent.FLAG_NO_CREATE));

        toService.putExtra(ActivityRecognitionResult.EXTRA_RESULT, new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.STILL, 20), new DetectedActivity(DetectedActivity.WALKING, 70)), 0L, 0L));
        // onHandleIntent is called directly on the created service. WALKING at 70 outranks STILL
        // at 20, so the broadcast is expected to carry WALKING.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, toService).create().get()
                .onHandleIntent(toService);
        Screens.idle();
        assertEquals(DetectedActivity.WALKING, received[0]);
    }

}
