/*
 * Drives the public map list screen under Robolectric, using maps written under
 * geoloot/maps/public and shared preferences under GTST_PREFS. Each test seeds maps with addMap,
 * starts the screen with open, and then acts through the screen's own callbacks: menu items, list
 * clicks, touch events and back presses. It checks the rendered rows with Screens.texts and checks
 * the next screen with Screens.started. The tutorial flag tutorial_maplist2 persists between opens
 * within a test, so whether the tutorial overlay appears depends on the order of calls as well as
 * the argument given to open.
 */
package cyrimex.geotest;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.database.DatabaseReference;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The public map list: listing, filtering, refreshing, opening a map, search, back and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MapListTest {

    /**
     * Screens state is cleared before each test, and u1 is signed in before any screen starts.
     */
    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ann");
    }

    @Test
    public void listsPublicMapsNewestFirstRefreshesAndOpensTheTappedOne() {
        // The expected lists put the last-added map first. This ordering cannot come from the
        // timestamp values, because addMap gives "lake walk" a later second than "old town".
        addMap("lake walk", "fire_circleback");
        String newer = addMap("old town", "city_circleback");
        map_list_general screen = open(true);
        // Each row renders two lines: the location with its first letter capitalised, then the
        // creator.
        assertEquals("Old town\nann@mail\nLake walk\nann@mail\n", Screens.texts(screen.mapListView));

        addMap("harbour", "anchor_circleback");
        // A map added after the screen opened appears only once the pull-to-refresh gesture has
        // reloaded the list.
        swipeDown(screen.swipeRefresh);
        assertEquals("Harbour\nann@mail\nOld town\nann@mail\nLake walk\nann@mail\n", Screens.texts(screen.mapListView));

        // After the refresh, position 0 holds Harbour, so position 1 is the "old town" map whose
        // push key is stored in newer.
        screen.mapListView.performItemClick(screen.mapListView.getChildAt(1), 1, 0);
        Screens.idle();
        Intent intent = Screens.started(screen);
        assertEquals(MapsPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer, intent.getStringExtra("mapID"));
        assertEquals("public", intent.getStringExtra("from"));
    }

    @Test
    public void categoryFilterKeepsTheLastCategoryWhenAllAreUnchecked() {
        addMap("lake walk", "fire_circleback");
        addMap("old town", "city_circleback");
        map_list_general screen = open(true);

        // The filter dialog has eight category rows. Every row except 5 is clicked off; then row
        // 5, the last one still checked, is clicked as well.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ListView rows = listOf(Screens.dialog().getWindow().getDecorView());
        for (int i = 0; i < 8; i++) {
            if (i != 5) {
                rows.performItemClick(rows.getChildAt(i), i, 0);
            }
        }
        rows.performItemClick(rows.getChildAt(5), 5, 0);
        // Unchecking the final category is refused: a toast asks the user to select one, and row 5
        // stays checked.
        assertEquals(screen.getString(R.string.selectone), ShadowToast.getTextOfLatestToast());
        assertTrue(rows.isItemChecked(5));
        Screens.click(DialogAction.POSITIVE);
        // Only the city_circleback map survives, which shows that row 5 is the category for that
        // icon.
        assertEquals("Old town\nann@mail\n", Screens.texts(screen.mapListView));
    }

    @Test
    public void searchListsMatchingMapsAndBackClosesItThenLeaves() {
        addMap("lake walk", "fire_circleback");
        addMap("old town", "city_circleback");
        addMap("lakeside", "duck_circleback");
        map_list_general screen = open(true);
        MaterialSearchView search = screen.findViewById(R.id.search_view);

        // Searching "Lak" matches both "lake walk" and "lakeside" without regard to case, and "old
        // town" is excluded. The matches are listed with the last-added first.
        openSearch(screen);
        EditText field = fieldOf(search);
        field.setText("Lak");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        assertEquals("Lakeside\nann@mail\nLake walk\nann@mail\n", Screens.texts(screen.mapListView));

        openSearch(screen);
        // The first back press only closes the open search view. The second one finishes the
        // screen and starts navigation.
        screen.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(navigation.class.getName(), Screens.started(screen).getComponent().getClassName());
    }

    @Test
    public void tutorialStepsShowOnceAndHelpShowsThemAgain() {
        map_list_general screen = open(false);
        // The three tutorial steps appear in this order. Each shows its text and an OK button, and
        // clicking the overlay advances to the next step.
        for (int text : new int[]{R.string.tutorial_publiclist, R.string.tutorial_search, R.string.tutorial_filter}) {
            ShowcaseView showcase = showcaseOf(screen);
            assertEquals(screen.getString(text) + "\n" + screen.getString(android.R.string.ok) + "\n", Screens.texts(showcase));
            showcase.performClick();
        }
        assertNull(showcaseOf(screen));
        // The flag is written only after the last step is dismissed.
        assertTrue(prefs().getBoolean("tutorial_maplist2", false));

        // open(false) writes nothing to preferences, so the true flag saved by the first run still
        // holds and no tutorial appears.
        map_list_general again = open(false);
        assertNull(showcaseOf(again));
        // The help item restarts the tutorial from its first step, regardless of the saved flag.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(screen.getString(R.string.tutorial_publiclist) + "\n" + screen.getString(android.R.string.ok) + "\n",
                Screens.texts(showcaseOf(again)));
    }

    /**
     * The screen reads the tutorial_maplist2 flag from this same preferences file.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
    }

    /** Starts the list; tutorialSeen stands for a user who has been through the tutorial before. */
    private static map_list_general open(boolean tutorialSeen) {
        // commit() writes synchronously, so the flag is already stored when the activity reads it
        // during setup().
        if (tutorialSeen) {
            prefs().edit().putBoolean("tutorial_maplist2", true).commit();
        }
        map_list_general screen = Robolectric.buildActivity(map_list_general.class).setup().get();
        Screens.idle();
        return screen;
    }

    /**
     * Each call pushes a new public map by the fixed creator and returns its generated key. The
     * timestamp seconds digit is the location's length: for example, "lake walk" (9 chars) gives
     * 10:00:09 and "old town" gives 10:00:08.
     */
    private static String addMap(String location, String icon) {
        Map<String, Object> map = new HashMap<>();
        map.put("location", location);
        map.put("state", "public");
        map.put("creator", "ann@mail");
        map.put("icon", icon);
        map.put("timestamp", "2020/01/01 10:00:0" + location.length());
        // push() creates a new child key under the public node; that key is later compared with
        // the tapped map's mapID extra.
        DatabaseReference ref = Screens.db("geoloot/maps/public").push(); // push
        ref.setValue(map);
        return ref.getKey();
    }

    /** A finger pulling the list down from its top. */
    private static void swipeDown(View view) {
        // A down event at y 20, a move to y 400 and an up event there make a 380-pixel pull from
        // near the list's top. Screens.idle() then lets the refresh finish.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
        Screens.idle();
    }

    /**
     * onCreateOptionsMenu fills a fresh RoboMenu, so the search item can be clicked even though no
     * real action bar exists.
     */
    private static void openSearch(map_list_general screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.action_search)).click();
    }

    /**
     * Only the last child of the content view is checked, because a showcase overlay sits on top
     * of the screen's layout. Any other last child yields null.
     */
    private static ShowcaseView showcaseOf(map_list_general screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ShowcaseView ? (ShowcaseView) last : null;
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if the tree has none.
     * Here it finds the category rows of the filter dialog.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search as listOf, here used to find the text field inside the search
     * view.
     */
    private static EditText fieldOf(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = fieldOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
