/*
 * Drives the create-map fragment through navigation's menu under Robolectric. Screens and
 * NavigationTest seed the database, location fixes and sign-in, then read back the writes and the
 * started intents. The cases cover the name length, a complete public-map write, waiting for a
 * first fix, cancelling that wait, and the 15-map limit.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create map (AjustesCircuito), reached from navigation's menu. */
@RunWith(RobolectricTestRunner.class)
public class CreateMapTest {

    /**
     * Every test starts from fresh state with user u1 named Ana. "Ana" is the value the creator
     * field must later hold.
     */
    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ana");
    }

    /**
     * Picking nav_createmap makes navigation show AjustesCircuito in its container.
     */
    private static navigation openCreateMap() {
        navigation activity = NavigationTest.open();
        NavigationTest.pick(activity, R.id.nav_createmap);
        return activity;
    }

    /**
     * Types the name, taps create, then calls Screens.idle() so that the checks that follow see
     * its effects.
     */
    private static void create(navigation activity, String name) {
        ((EditText) activity.findViewById(R.id.editText2)).setText(name);
        activity.findViewById(R.id.create).performClick();
        Screens.idle();
    }

    @Test
    public void aNameOfFewerThanFourOrMoreThanFiftyCharactersShowsTheError() {
        navigation activity = openCreateMap();
        EditText name = (EditText) activity.findViewById(R.id.editText2);

        // 3 and 51 sit just outside the accepted 4 to 50 range. Clearing the error in between
        // makes the second check prove that a new error was set.
        create(activity, "abc");
        assertEquals(activity.getString(R.string.toolarge3), String.valueOf(name.getError()));
        name.setError(null);
        create(activity, "a".repeat(51));
        assertEquals(activity.getString(R.string.toolarge3), String.valueOf(name.getError()));
        // Neither attempt wrote a map or opened the editor.
        assertNull(NavigationTest.read("geoloot/maps").getValue());
        assertNull(Screens.started(activity));
    }

    @Test
    public void aValidPublicMapIsWrittenEverywhereAndOpensInTheEditor() {
        Screens.db("geoloot/info/version/version_code").setValue(1L);
        Screens.fix(40.5, -3.5);
        navigation activity = openCreateMap();
        // Tapping duck selects it: duck turns red, city turns grey, and the map icon later reads
        // duck_circleback.
        activity.findViewById(R.id.duck).performClick();
        assertEquals(activity.getColor(android.R.color.holo_red_light), ((FloatingActionButton) activity.findViewById(R.id.duck)).getColorNormal());
        assertEquals(activity.getColor(R.color.grey), ((FloatingActionButton) activity.findViewById(R.id.city)).getColorNormal());
        create(activity, "Parque Norte");

        Intent editor = Screens.started(activity);
        assertEquals(MapsCreator.class.getName(), editor.getComponent().getClassName());
        String mapId = editor.getStringExtra("mapID");
        assertTrue(editor.getBooleanExtra("newMAP", false));

        // The user's copy keeps the typed case and the Público state, while the public copy below
        // is lower-cased. Both copies share one timestamp.
        Map<?, ?> own = (Map<?, ?>) NavigationTest.read("geoloot/maps/users/u1/" + mapId).getValue();
        assertEquals("Parque Norte", own.get("location"));
        assertEquals("Público", own.get("state"));
        assertEquals("duck_circleback", own.get("icon"));
        assertEquals("Ana", own.get("creator"));
        Map<?, ?> pub = (Map<?, ?>) NavigationTest.read("geoloot/maps/public/" + mapId).getValue();
        assertEquals("parque norte", pub.get("location"));
        assertEquals(own.get("timestamp"), pub.get("timestamp"));
        // After the first map, both the user's created counter and the total counter read 1.
        assertEquals(1L, NavigationTest.read("geoloot/maps/owned/u1/created").getValue());
        assertEquals(1L, NavigationTest.read("geoloot/info/stats/total_maps").getValue());
        // coords holds "lat,lng" as text, while maps/location/<id>/l holds the two numbers at
        // indexes 0 and 1.
        assertEquals("40.5,-3.5", NavigationTest.read("geoloot/coords/" + mapId).getValue());
        assertEquals(40.5, NavigationTest.read("geoloot/maps/location/" + mapId + "/l/0").getValue());
        assertEquals(-3.5, NavigationTest.read("geoloot/maps/location/" + mapId + "/l/1").getValue());
    }

    @Test
    public void withoutAFixItWaitsUnderAProgressDialogAndSavesTheMapOnceAFixArrives() {
        // The permission is granted but no fix is set, so the screen has to wait for one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        navigation activity = openCreateMap();
        create(activity, "Parque Norte");
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Cargando mapa\n"));
        assertNull(Screens.started(activity));

        Screens.fix(40.5, -3.5);
        // Running the main looper for one second lets the fix arrive and the save finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Screens.dialog());
        String mapId = Screens.started(activity).getStringExtra("mapID");
        assertEquals("parque norte", NavigationTest.read("geoloot/maps/public/" + mapId + "/location").getValue());
        assertEquals("40.5,-3.5", NavigationTest.read("geoloot/coords/" + mapId).getValue());
    }

    @Test
    public void backOnTheWaitEndsItAndLeavingTheScreenEndsItsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        navigation activity = openCreateMap();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Opening the screen registers one GPS request before any create tap.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        create(activity, "Parque Norte");
        // Back on the progress dialog ends the wait, so the later fix starts nothing.
        Screens.dialog().onBackPressed();
        assertNull(Screens.dialog());

        Screens.fix(40.5, -3.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Screens.started(activity));
        // Switching to My Maps replaces the fragment. After that, no GPS request remains.
        NavigationTest.pick(activity, R.id.nav_mymaps);
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void atFifteenMapsTheLimitDialogShowsAndNothingIsWritten() {
        Screens.fix(40.5, -3.5);
        // With 15 maps already owned, create is refused before anything is written.
        Screens.db("geoloot/maps/owned/u1/created").setValue(15L);
        navigation activity = openCreateMap();
        create(activity, "Parque Norte");

        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals("Has alcanzado el límite de mapas que puedes crear",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        assertNull(NavigationTest.read("geoloot/maps/users").getValue());
        assertNull(Screens.started(activity));

        // A map deleted later (MapsCreator lowers the count) creates none without a tap.
        Screens.db("geoloot/maps/owned/u1/created").setValue(14L);
        Screens.idle();
        assertNull(NavigationTest.read("geoloot/maps/users").getValue());
        assertNull(Screens.started(activity));
    }

    @Test
    public void theFifteenthMapOpensInTheEditorWithoutTheLimitDialog() {
        Screens.fix(40.5, -3.5);
        // 14 existing maps is one under the limit, so this create goes through and raises the
        // count to 15.
        Screens.db("geoloot/maps/owned/u1/created").setValue(14L);
        navigation activity = openCreateMap();
        create(activity, "Parque Norte");

        assertEquals(MapsCreator.class.getName(), Screens.started(activity).getComponent().getClassName());
        assertEquals(15L, NavigationTest.read("geoloot/maps/owned/u1/created").getValue());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
