/*
 * Exercises the home activity, navigation, together with the lists and dialogs its menu reaches,
 * against seeded database paths and a signed-in user. Each test seeds data through Screens, opens
 * the screen with open and selects items with pick. It then checks the action bar title, the last
 * started Intent, list texts, or stored values read back with read. The last test steps two
 * activities through stop and start and watches the database connection flag by reflection.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen: navigation and its menu. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    static navigation open() {
        // setup carries the activity through create, start and resume, and the idle afterwards
        // lets the test see the screen once pending work has run.
        navigation activity = Robolectric.buildActivity(navigation.class).setup().get();
        Screens.idle();
        return activity;
    }

    static void pick(navigation activity, int itemId) {
        // The item goes straight to onOptionsItemSelected and no menu is inflated, so visibility
        // rules do not apply here.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        Screens.idle();
    }

    static String title(navigation activity) {
        // String.valueOf turns a null title into the text null instead of throwing.
        return String.valueOf(activity.getActionBar().getTitle());
    }

    @Test
    public void homeShowsIndexMenuAndItsMenuSwitchesScreensOpensListsAndSignsOut() {
        Screens.signIn("u1", "Ana");
        // The admin rank is seeded before opening, so the reports item is visible in the menu
        // built later.
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        navigation activity = open();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.navigation_container) instanceof IndexMenu);
        assertEquals("GeoTest", title(activity));

        pick(activity, R.id.nav_mymaps);
        assertEquals(activity.getString(R.string.mymaps), title(activity));
        pick(activity, R.id.nav_history);
        assertEquals(activity.getString(R.string.history), title(activity));
        pick(activity, R.id.nav_createmap);
        assertEquals(activity.getString(R.string.createmap), title(activity));

        pick(activity, R.id.nav_publicmaps);
        // Public maps does not swap a fragment; it starts map_list_general, read from the last
        // started Intent.
        assertEquals(map_list_general.class.getName(), Screens.started(activity).getComponent().getClassName());

        Menu menu = new RoboMenu(activity);
        // A fresh RoboMenu is filled only to check visibility, since pick bypasses the menu.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.nav_reports).isVisible());
        pick(activity, R.id.nav_reports);
        Intent reports = Screens.started(activity);
        assertEquals(report_list.class.getName(), reports.getComponent().getClassName());
        assertEquals("questions", reports.getStringExtra("report_type"));

        pick(activity, R.id.nav_signout);
        assertEquals(sign_in.class.getName(), Screens.started(activity).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myMapsListsTheUsersMapsAndOpensOneInTheEditor() {
        Screens.signIn("u1", "Ana");
        Screens.db("geoloot/maps/users/u1/m1").setValue(map("Parque", "Público", "Ana", "duck_circleback", "2024/01/01 10:00:00"));
        Screens.db("geoloot/maps/users/u1/m2").setValue(map("Museo", "Privado", "Ana", "city_circleback", "2024/01/02 10:00:00"));
        navigation activity = open();
        pick(activity, R.id.nav_mymaps);

        ListView list = (ListView) activity.findViewById(R.id.map_list);
        // m2 has the later timestamp and is listed first, each row giving location then state, so
        // row 1 is m1.
        assertEquals("Museo\nPrivado\nParque\nPúblico\n", Screens.texts(list));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Screens.idle();
        Intent editor = Screens.started(activity);
        assertEquals(MapsCreator.class.getName(), editor.getComponent().getClassName());
        // The editor receives the map key, not its location text.
        assertEquals("m1", editor.getStringExtra("mapID"));

        activity.findViewById(R.id.button_new).performClick();
        assertEquals(map_list_general.class.getName(), Screens.started(activity).getComponent().getClassName());

        FirebaseAuth.getInstance().signOut();
        pick(activity, R.id.nav_mymaps);
        // After sign-out, the same menu item leads to sign_in instead of listing maps.
        assertEquals(sign_in.class.getName(), Screens.started(activity).getComponent().getClassName());
    }

    @Test
    public void historyListsOpenedPublicMapsKeepsTenEntriesAndOpensOneInThePlayer() {
        Screens.signIn("u1", "Ana");
        // Seeds eleven history entries, h10 to h20, each valued with a timestamp on a different
        // day, which is one more than the screen keeps.
        for (int i = 10; i <= 20; i++) {
            Screens.db("geoloot/history/u1/h" + i).setValue("2024/01/" + i + " 10:00:00");
        }
        Screens.db("geoloot/maps/public/h14").setValue(map("parque", "Público", "Eva", "duck_circleback", "2024/01/01 10:00:00"));
        Screens.db("geoloot/maps/public/h15").setValue(map("museo", "Público", "Luis", "city_circleback", "2024/01/02 10:00:00"));
        navigation activity = open();
        pick(activity, R.id.nav_history);

        // Eleven seeded and ten left, so opening history removes one entry.
        assertEquals(10L, count("geoloot/history/u1"));
        assertEquals("2024/01/20 10:00:00", Screens.value("geoloot/history/u1/h20")); // the newest is kept
        ListView list = (ListView) activity.findViewById(R.id.map_list);
        // Only h14 and h15 have a public map, so just two rows show, h15 first. Each row gives
        // location then creator.
        assertEquals("museo\nLuis\nparque\nEva\n", Screens.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        Intent player = Screens.started(activity);
        assertEquals(MapsPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("h15", player.getStringExtra("mapID"));
        // The player learns through the from extra that the map was opened from history.
        assertEquals("history", player.getStringExtra("from"));
    }

    @Test
    public void anAdminEditsAnInventoryCountFromTheMenuAndSeesTheListAgain() {
        Screens.signIn("u1", "Ana");
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        String[] elements = {"wildcard", "darkness", "blood", "ice", "light", "fire", "shadow", "magic", "wild", "water", "electricity"};
        for (int i = 0; i < elements.length; i++) {
            // Counts are stored as strings, from 1 for wildcard up to 11 for electricity, so each
            // row's number gives its position.
            Screens.db("geoloot/inventory/u1/" + elements[i]).setValue(String.valueOf(i + 1));
        }
        navigation activity = open();
        pick(activity, R.id.nav_editinventory);

        MaterialDialog list = Screens.dialog();
        assertTrue(Screens.texts(list).startsWith("Editar inventario\nComodines (1)\nOscuridad (2)\nSangre (3)\n"));
        ListView rows = Screens.find(list.getWindow().getDecorView(), ListView.class);
        assertEquals(11, rows.getCount());
        // Row 2 is blood, shown as Sangre (3).
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Screens.idle();

        MaterialDialog quantity = Screens.dialog();
        Screens.find(quantity.getWindow().getDecorView(), EditText.class).setText("7");
        Screens.click(DialogAction.POSITIVE);

        assertEquals("7", read("geoloot/inventory/u1/blood").getValue());
        // darkness keeps 2, so only the chosen element is written.
        assertEquals("2", read("geoloot/inventory/u1/darkness").getValue());
        assertFalse(list.isShowing());
        // The first list is closed, and a new list dialog shows the updated count.
        assertTrue(Screens.texts(Screens.dialog()).contains("Sangre (7)\n"));
    }

    @Test
    public void theDatabaseGoesOfflineWhenTheAppsLastActivityStopsAndOnlineWhenOneStarts() throws Exception {
        // The connection checks below rely on the running application being MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Screens.signIn("u1", "Ana");
        ActivityController<navigation> home = Robolectric.buildActivity(navigation.class).setup();
        ActivityController<navigation> second = Robolectric.buildActivity(navigation.class).setup();
        assertTrue(online());

        home.pause().stop();
        assertTrue(online());
        second.pause().stop();
        // Stopping one of two started activities keeps the connection. Stopping the last one turns
        // it off, and starting one again turns it back on.
        assertFalse(online());
        second.start();
        assertTrue(online());
    }

    /** The database stand-in's connection flag, which it keeps without a getter (as the library does). */
    private static boolean online() throws Exception {
        // The class and field are looked up by name, so a rename there throws here. The field is
        // static, hence null as the instance.
        Field flag = Class.forName("com.google.firebase.database.Store").getDeclaredField("online");
        flag.setAccessible(true);
        return flag.getBoolean(null);
    }

    @SuppressWarnings("unchecked")

    static Map<String, Object> map(String location, String state, String creator, String icon, String timestamp) {
        // Builds the five fields a map entry shows in the lists, storing each value as given.
        Map<String, Object> map = new HashMap<>();
        map.put("location", location);
        map.put("state", state);
        map.put("creator", creator);
        map.put("icon", icon);
        map.put("timestamp", timestamp);
        return map;
    }

    static DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand the snapshot back.
        DataSnapshot[] result = new DataSnapshot[1];
        Screens.db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // If the listener has not fired by the time idle returns, or the read is cancelled, the
        // result is null.
        Screens.idle();
        return result[0];
    }

    static long count(String path) {
        // A null snapshot from read makes this throw NullPointerException.
        return read(path).getChildrenCount();
    }
}
