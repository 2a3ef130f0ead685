/*
 * Exercises the map editor screen for map m1 owned by u1, with data held at paths under geoloot
 * and the device fix set to (40.5, -3.5). Each test seeds the database, opens the screen through
 * controller, and then acts through the editor's own views, its dialogs, and the map listeners it
 * registers. Those listeners are read from the map by reflection and called as if the user had
 * tapped, dragged or opened an info window. Assertions read back database values with
 * Screens.value, the markers on the map, the dialogs shown, and the intents started. Tutorial and
 * first-use flags go into GTST_PREFS before the activity starts, so the order of calls inside
 * controller matters.
 */
package cyrimex.geotest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map editor (MapsCreator): its questions as markers, question dialogs, settings, ranking, sharing, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MapsCreatorTest {

    /**
     * u1 gets a level entry before each test; the add-question test removes it to simulate a
     * creator with no level record.
     */
    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ann");
        Map<String, Object> level = new HashMap<>();
        level.put("name", "Ann");
        level.put("photo", "");
        level.put("level", 1L);
        level.put("markers", 1L);
        Screens.db("geoloot/level/u1").setValue(level);
    }

    /**
     * newMap is true here. The markers list read once is checked again after database changes, so
     * the screen must update that same list and the existing marker objects.
     */
    @Test
    public void opensTheMapsQuestionsAsDraggableMarkersAndFollowsTheirChanges() {
        question("k1", 40.001, -3.001);
        MapsCreator screen = open(true, true);
        List<Marker> markers = Screens.map(screen).getMarkers();
        assertEquals(1, markers.size());
        assertTrue(markers.get(0).isDraggable());
        assertEquals(40.001, markers.get(0).getPosition().latitude, 1e-9);

        question("k2", 40.002, -3.002);
        // Changing only the latitude child of k1 must move the existing marker rather than add a
        // new one.
        Screens.db("geoloot/maps/markers/m1/k1/location/latitude").setValue(40.005);
        Screens.idle();
        assertEquals(2, markers.size());
        assertEquals(40.005, markers.get(0).getPosition().latitude, 1e-9);
        // Writing null removes k2. The marker list then drops back to one, and the remaining
        // marker is titled k1.
        Screens.db("geoloot/maps/markers/m1/k2").setValue(null);
        Screens.idle();
        assertEquals(1, markers.size());
        assertEquals("k1", markers.get(0).getTitle());
    }

    /**
     * The dialog's create button tracks field validity as the user types; a valid create saves one
     * new question under m1.
     */
    @Test
    public void addPointOpensTheQuestionDialogWhoseCreateSavesTheQuestionAtTheUsersPosition() {
        Screens.db("geoloot/level/u1").setValue(null); // a creator who has never played
        MapsCreator screen = open(false, true);
        screen.findViewById(R.id.addpoint_0009).performClick();
        MaterialDialog dialog = Screens.dialog();
        View create = dialog.getActionButton(DialogAction.POSITIVE);
        type(dialog, R.id.editText_question, "Hi");
        type(dialog, R.id.editText_correct, "Madrid");
        type(dialog, R.id.editText_incorrect1, "Paris");
        type(dialog, R.id.editText_incorrect2, "Rome");
        type(dialog, R.id.editText_incorrect3, "Lisbon");
        // All five fields are filled, but a two-character question keeps create disabled; the
        // 17-character question on the next line enables it.
        assertFalse(create.isEnabled());
        type(dialog, R.id.editText_question, "Capital of Spain?");
        assertTrue(create.isEnabled());
        // A 71-character wrong answer disables create again, while "Lisbon" is accepted.
        type(dialog, R.id.editText_incorrect3, repeat('x', 71));
        assertFalse(create.isEnabled());
        type(dialog, R.id.editText_incorrect3, "Lisbon");
        Screens.click(DialogAction.POSITIVE);

        // The question is saved under a generated key, so only() checks that m1 has exactly one
        // child and returns it.
        Map<String, Object> saved = only(Screens.value("geoloot/maps/markers/m1"));
        assertEquals("u1", saved.get("editor"));
        // The saved location is the device fix set in controller, not a point picked on the map.
        assertEquals(40.5, ((Map<?, ?>) saved.get("location")).get("latitude"));
        assertEquals(-3.5, ((Map<?, ?>) saved.get("location")).get("longitude"));
        Map<?, ?> qa = (Map<?, ?>) saved.get("q&a");
        assertEquals("Capital of Spain?", qa.get("question"));
        assertEquals("Madrid", ((Map<?, ?>) qa.get("correct")).get("correct"));
        assertEquals("Lisbon", ((Map<?, ?>) qa.get("incorrect3")).get("incorrect3"));
        assertEquals(1, Screens.map(screen).getMarkers().size());

        // Tapping empty map also opens the add-question dialog, identified here by its answer hint
        // text.
        this.<GoogleMap.OnMapClickListener>listener(Screens.map(screen), "onMapClickListener").onMapClick(new LatLng(41.0, 2.0));
        assertTrue(Screens.texts(Screens.dialog()).contains(getString(R.string.addquestion_answer)));
    }

    /**
     * The info-window dialog is prefilled from the stored question. Positive saves the edits back
     * to the same key, and negative asks for confirmation before deleting.
     */
    @Test
    public void tappingAQuestionsInfoWindowOpensItFilledInToEditOrDelete() {
        question("k1", 40.001, -3.001);
        MapsCreator screen = open(false, true);
        GoogleMap map = Screens.map(screen);
        Marker marker = map.getMarkers().get(0);
        this.<GoogleMap.OnInfoWindowClickListener>listener(map, "onInfoWindowClickListener").onInfoWindowClick(marker);
        Screens.idle();
        MaterialDialog dialog = Screens.dialog();
        assertEquals("Capital of Spain?", text(dialog, R.id.editText_question));
        assertEquals("Lisbon", text(dialog, R.id.editText_incorrect3));
        type(dialog, R.id.editText_question, "Capital of France?");
        type(dialog, R.id.editText_correct, "Paris");
        Screens.click(DialogAction.POSITIVE);
        assertEquals("Capital of France?", Screens.value("geoloot/maps/markers/m1/k1/q&a/question"));
        assertEquals("Paris", Screens.value("geoloot/maps/markers/m1/k1/q&a/correct/correct"));

        this.<GoogleMap.OnInfoWindowClickListener>listener(map, "onInfoWindowClickListener").onInfoWindowClick(marker);
        Screens.idle();
        Screens.click(DialogAction.NEGATIVE);
        // Delete needs a second, confirming dialog; only its positive button removes the database
        // node and the marker.
        assertTrue(Screens.texts(Screens.dialog()).contains(getString(R.string.deletingmarker)));
        Screens.click(DialogAction.POSITIVE);
        assertNull(Screens.value("geoloot/maps/markers/m1/k1"));
        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * Drag start, drag and drag end are called in the order the map would use, and only the end
     * saves.
     */
    @Test
    public void draggingAQuestionSavesItsNewLocation() {
        question("k1", 40.001, -3.001);
        MapsCreator screen = open(false, true);
        GoogleMap map = Screens.map(screen);
        Marker marker = map.getMarkers().get(0);
        GoogleMap.OnMarkerDragListener drag = listener(map, "onMarkerDragListener");
        drag.onMarkerDragStart(marker);
        marker.setPosition(new LatLng(40.0123456789, -3.25));
        drag.onMarkerDrag(marker);
        drag.onMarkerDragEnd(marker);
        Screens.idle();
        // 40.0123456789 is stored as 40.0123456: seven decimals kept and the rest cut off.
        // Rounding would have given 40.0123457.
        assertEquals(40.0123456, Screens.value("geoloot/maps/markers/m1/k1/location/latitude"));
        assertEquals(-3.25, Screens.value("geoloot/maps/markers/m1/k1/location/longitude"));
    }

    /**
     * One settings dialog saves the name, icon and visibility, and its neutral button leads to
     * deleting the map. The counters seeded here let the test check that deleting decrements them.
     */
    @Test
    public void mapSettingsSaveNameIconAndVisibilityAndDeleteMapRemovesItsData() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("version_name", "1.0");
        stats.put("version_code", 0L);
        stats.put("update_link", "");
        stats.put("maintenance", "false");
        stats.put("update_info", "null");
        stats.put("total_maps", 10L);
        Screens.db("geoloot/info/stats").setValue(stats);
        Screens.db("geoloot/maps/owned/u1/created").setValue(3L);
        // A ranking entry and a coordinate entry for m1 exist so the test can check that deleting
        // the map removes both.
        Screens.db("geoloot/top/m1/u2/number").setValue(-4L);
        Screens.db("geoloot/coords/m1").setValue("40.5,-3.5");
        MapsCreator screen = open(false, true);

        settings(screen);
        MaterialDialog dialog = Screens.dialog();
        // The dialog opens with the location stored by controller.
        assertEquals("park", text(dialog, R.id.editText2));
        type(dialog, R.id.editText2, "ab");
        // A two-character name disables save.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        type(dialog, R.id.editText2, "City Walk");
        dialog.findViewById(R.id.umbrella).performClick();
        // The chosen icon button turns red while the other icon buttons keep the blue_dark colour.
        assertEquals(screen.getColor(android.R.color.holo_red_light), ((FloatingActionButton) dialog.findViewById(R.id.umbrella)).getColorNormal());
        assertEquals(screen.getColor(R.color.blue_dark), ((FloatingActionButton) dialog.findViewById(R.id.soccer)).getColorNormal());
        ((Spinner) dialog.findViewById(R.id.spinner_state)).setSelection(0);
        Screens.click(DialogAction.POSITIVE);
        // The name is stored lower-cased. Choosing state 0 writes a public entry with the icon and
        // the signed-in user's display name as creator.
        assertEquals("city walk", Screens.value("geoloot/maps/public/m1/location"));
        assertEquals("umbrella_outline_circleback", Screens.value("geoloot/maps/public/m1/icon"));
        assertEquals("Ann", Screens.value("geoloot/maps/public/m1/creator"));
        assertEquals("Público", Screens.value("geoloot/maps/users/u1/m1/state"));

        settings(screen);
        ((Spinner) Screens.dialog().findViewById(R.id.spinner_state)).setSelection(1);
        Screens.click(DialogAction.POSITIVE);
        // Switching to state 1 removes the public entry, while the user's own entry keeps its
        // state and icon.
        assertNull(Screens.value("geoloot/maps/public/m1"));
        assertEquals("Privado", Screens.value("geoloot/maps/users/u1/m1/state"));
        assertEquals("umbrella_outline_circleback", Screens.value("geoloot/maps/users/u1/m1/icon"));

        settings(screen);
        Screens.click(DialogAction.NEUTRAL);
        Screens.click(DialogAction.POSITIVE);
        assertNull(Screens.value("geoloot/maps/users/u1/m1"));
        assertNull(Screens.value("geoloot/top/m1"));
        assertNull(Screens.value("geoloot/coords/m1"));
        // Deleting decrements the user's created count (3 to 2) and the global total_maps (10 to
        // 9). It then returns to navigation and finishes.
        assertEquals(2L, Screens.value("geoloot/maps/owned/u1/created"));
        assertEquals(9L, Screens.value("geoloot/info/stats/total_maps"));
        assertEquals(navigation.class.getName(), Screens.started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * The FAB opens the toolbar, whose buttons dos and tres share and play the map; the invite
     * menu item starts the app-invite action.
     */
    @Test
    public void shareOpensTheChooserWithTheMapsLinkInviteOpensTheInviteAndPlayOpensThePlayer() {
        MapsCreator screen = open(false, true);
        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.findViewById(R.id.dos).performClick();
        Screens.idle();
        Intent chooser = Screens.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last space-separated word of the shared text. Its link query parameter
        // must carry the map id m1 and the sharer u1 in the asserted form.
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals("https://maps-share.example/play843189489229/m1_refer_u1", Uri.parse(link).getQueryParameter("link"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", Screens.started(screen).getAction());

        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.findViewById(R.id.tres).performClick();
        Intent play = Screens.started(screen);
        assertEquals(MapsPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("m1", play.getStringExtra("mapID"));
        // The player is told it was opened from the editor, and the editor finishes itself.
        assertEquals("editor", play.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    /**
     * With the tutorial unseen, opening shows two steps and saves tutorial_mapedition2a. The cinco
     * toolbar button replays the steps.
     */
    @Test
    public void tutorialShowsOnFirstOpenAndFromTheToolbarAndBackClosesToolbarThenInfoWindowsThenScreen() {
        question("k1", 40.001, -3.001);
        MapsCreator screen = open(false, false);
        assertTrue(screenTexts(screen).contains(getString(R.string.tutorial_addquestions)));
        showcase(screen).performClick();
        assertTrue(screenTexts(screen).contains(getString(R.string.tutorial_more2)));
        showcase(screen).performClick();
        assertNull(showcase(screen));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE)
                .getBoolean("tutorial_mapedition2a", false));

        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.findViewById(R.id.cinco).performClick();
        assertTrue(screenTexts(screen).contains(getString(R.string.tutorial_addquestions)));
        showcase(screen).performClick();
        showcase(screen).performClick();

        // Back presses close things in order: first the open toolbar, which brings back its FAB,
        // then a shown info window, and only then the screen.
        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabtoolbar_fab).getVisibility());
        Marker marker = Screens.map(screen).getMarkers().get(0);
        marker.showInfoWindow();
        screen.onBackPressed();
        assertFalse(marker.isInfoWindowShown());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * u1 is an admin. Ranking numbers are stored negated, so -4 and -2 show as scores 4 and 2,
     * with the higher score listed first.
     */
    @Test
    public void leaderboardListsTopPlayersWhoseLevelCardGivesAnAdminItsTools() {
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        player("u2", "Bob", -4L);
        player("u3", "Cy", -2L);
        Screens.db("geoloot/inventory/u2/fire").setValue("1");
        MapsCreator screen = open(false, true);
        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.findViewById(R.id.uno).performClick();
        Screens.idle();
        MaterialDialog leaderboard = Screens.dialog();
        ListView rows = find(leaderboard, ListView.class);
        assertEquals("Bob (4)", ((MaterialSimpleListItem) rows.getItemAtPosition(0)).getContent().toString());
        assertEquals("Cy (2)", ((MaterialSimpleListItem) rows.getItemAtPosition(1)).getContent().toString());
        // The row icon is loaded from the player's photo entry.
        assertNotNull(((MaterialSimpleListItem) rows.getItemAtPosition(0)).getIcon());

        pick(leaderboard, 0);
        // The level card shows level 2 for a stored level of 1.
        assertTrue(Screens.texts(Screens.dialog()).contains("Bob\n" + getString(R.string.level) + " 2"));
        // For an admin, the card's neutral button opens a tools list: item 0 asks for a ban
        // reason, stored at banlist keyed by the player.
        Screens.click(DialogAction.NEUTRAL);
        pick(Screens.dialog(), 0);
        typeAndSend("spam");
        assertEquals("spam", Screens.value("geoloot/banlist/u2"));

        // Positive sends an alert and negative sends a warning. Each is pushed under a generated
        // key, hence the one-child check.
        pick(leaderboard, 0);
        Screens.click(DialogAction.POSITIVE);
        typeAndSend("hello");
        assertEquals("hello", only(Screens.value("geoloot/useralerts/u2")));
        pick(leaderboard, 0);
        Screens.click(DialogAction.NEGATIVE);
        typeAndSend("careful");
        assertEquals("careful", only(Screens.value("geoloot/userwarnings/u2")));

        pick(leaderboard, 0);
        Screens.click(DialogAction.NEUTRAL);
        // Tools item 1 lists the player's inventory with counts. Row 5 is the fire row, whose
        // count is replaced with the typed text.
        pick(Screens.dialog(), 1);
        MaterialDialog inventory = Screens.dialog();
        assertTrue(Screens.texts(inventory).contains(getString(R.string.fire) + " (1)"));
        pick(inventory, 5);
        typeAndSend("7");
        assertEquals("7", Screens.value("geoloot/inventory/u2/fire"));
    }

    /**
     * controller is kept so that the activity can be paused, stopped and destroyed explicitly.
     */
    @Test
    public void theToolbarIsTheActionBarAndClosingTheScreenEndsItsPollingAndLiveListeners() {
        ActivityController<MapsCreator> controller = controller(false, true);
        MapsCreator screen = controller.get();
        assertEquals(screen.getTitle(), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

        // After destroy, new alerts and snackbars for u1 must go untouched: nothing appears under
        // sended_useralerts, and the snackbar stays stored.
        controller.pause().stop().destroy();
        Screens.db("geoloot/useralerts/u1/a1").setValue("hello");
        Screens.db("geoloot/usersnackbars/u1/s1").setValue(Collections.singletonMap("message", "Welcome back"));
        // Running the looper 30 seconds ahead shows that no repeating task survives the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(Screens.value("geoloot/sended_useralerts/u1"));
        assertEquals(Collections.singletonMap("message", "Welcome back"), Screens.value("geoloot/usersnackbars/u1/s1"));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * When Android says a rationale should be shown, the screen explains first instead of
     * requesting the permission; the explanation's OK button makes the request.
     */
    @Test
    public void aDeniedPermissionShowsWhyAndItsButtonAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tutorial_mapedition2a", true).commit();
        // The screen is built directly rather than through controller, so no fix or map location
        // is seeded; only the tutorial flag is set, keeping the overlay away from the OK button.
        MapsCreator screen = Robolectric.buildActivity(MapsCreator.class, new Intent().putExtra("mapID", "m1")).setup().get();
        Screens.idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(MapsEditorTest.clickText(screen.getWindow().getDecorView(), "OK"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A question of u1 on map m1 at the given place. */
    private static void question(String key, double lat, double lng) {
        // Writes a complete question for m1 under the given key: editor u1, a fixed timestamp, the
        // location, and one right and three wrong answers, each nested under its own name.
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", lat);
        location.put("longitude", lng);
        Map<String, Object> marker = new HashMap<>();
        marker.put("timestamp", "2024/01/01 10:00:00");
        marker.put("title", key);
        marker.put("editor", "u1");
        marker.put("location", location);
        Map<String, Object> qa = new HashMap<>();
        qa.put("question", "Capital of Spain?");
        qa.put("correct", Collections.singletonMap("correct", "Madrid"));
        qa.put("incorrect1", Collections.singletonMap("incorrect1", "Paris"));
        qa.put("incorrect2", Collections.singletonMap("incorrect2", "Rome"));
        qa.put("incorrect3", Collections.singletonMap("incorrect3", "Lisbon"));
        marker.put("q&a", qa);
        Screens.db("geoloot/maps/markers/m1/" + key).setValue(marker);
    }

    /** Opens map m1 for u1 (who owns it) with a fix at (40.5, -3.5); tutorialSeen skips the first-open tutorial. */
    private static MapsCreator open(boolean newMap, boolean tutorialSeen) {
        // Returns only the activity and discards its controller.
        return controller(newMap, tutorialSeen).get();
    }

    /**
     * Preferences, the map's stored location and the device fix are all written before setup(),
     * because the screen reads them while starting. addquestion1 is always set to true.
     */
    private static ActivityController<MapsCreator> controller(boolean newMap, boolean tutorialSeen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tutorial_mapedition2a", tutorialSeen).putBoolean("addquestion1", true).commit();
        // "park" becomes the name that the settings dialog shows.
        Screens.db("geoloot/maps/users/u1/m1/location").setValue("park");
        Screens.fix(40.5, -3.5);
        Intent intent = new Intent().putExtra("mapID", "m1");
        if (newMap) {
            // The newMAP extra is added only for new maps and is otherwise absent.
            intent.putExtra("newMAP", true);
        }
        ActivityController<MapsCreator> controller = Robolectric.buildActivity(MapsCreator.class, intent).setup();
        Screens.idle();
        return controller;
    }

    /** Opens the map settings from the toolbar. */
    private static void settings(MapsCreator screen) {
        // The FAB must be clicked first so the toolbar's cuatro button is visible to click.
        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        screen.findViewById(R.id.cuatro).performClick();
        Screens.idle();
    }

    /** A player of map m1's ranking with a level entry; numbers are stored negated. */
    private static void player(String uid, String name, long number) {
        // Writes a ranking entry and a level entry with the same name and photo, so the
        // leaderboard row and the level card agree.
        Map<String, Object> top = new HashMap<>();
        top.put("name", name);
        top.put("photo", "file:///avatars/" + uid + ".png");
        top.put("number", number);
        Screens.db("geoloot/top/m1/" + uid).setValue(top);
        Map<String, Object> level = new HashMap<>();
        level.put("name", name);
        level.put("photo", "file:///avatars/" + uid + ".png");
        level.put("level", 1L);
        level.put("markers", 5L);
        Screens.db("geoloot/level/" + uid).setValue(level);
    }

    /** Picks a row of a dialog's list as a user would. */
    private static void pick(MaterialDialog dialog, int position) {
        // The row view comes from the adapter, not from getChildAt, so a view exists for the
        // position whether or not the list has laid out its children.
        ListView list = find(dialog, ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** Types into the open input dialog and presses its positive button. */
    private static void typeAndSend(String text) {
        // Finds the first EditText in the current dialog, fills it, and presses positive.
        find(Screens.dialog(), EditText.class).setText(text);
        Screens.click(DialogAction.POSITIVE);
    }

    /**
     * Fails the test at once if the dialog has no view of that type.
     */
    private static <T extends View> T find(MaterialDialog dialog, Class<T> type) {
        T found = Screens.find(dialog.getWindow().getDecorView(), type);
        assertNotNull(found);
        return found;
    }

    /**
     * Collects the texts of every view in the window, including tutorial overlays.
     */
    private static String screenTexts(MapsCreator screen) {
        return Screens.texts(screen.getWindow().getDecorView());
    }

    /** The tutorial overlay on the screen's content, or null. */
    private static View showcase(MapsCreator screen) {
        // Scans every child of the content view, unlike MapListTest, which checks only the last
        // child; returns the first overlay found, or null.
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads resources from the application rather than the screen, so tests can use it without an
     * activity.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * new char[n] is filled with '\0', and each '\0' is replaced with c; for example, n 71 gives
     * 71 copies of c.
     */
    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    /** Types into a field of a dialog's custom view as a user would (replacing its text). */
    private static void type(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Reads a dialog field's current text, for checking prefilled values.
     */
    private static String text(MaterialDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    /** The value of the one child of a node. */
    @SuppressWarnings("unchecked")
    private static <T> T only(Object node) {
        // Fails unless the node has exactly one child, then returns that child's value cast to
        // whatever the caller expects.
        Map<String, Object> children = (Map<String, Object>) node;
        assertEquals(1, children.size());
        return (T) children.values().iterator().next();
    }

    /** A listener the stand-in map keeps (the map calls it when the user acts on the map). */
    @SuppressWarnings("unchecked")
    private <T> T listener(GoogleMap map, String name) {
        // Reads a private field of GoogleMap by name. A missing or inaccessible field becomes an
        // AssertionError, so the test fails rather than erroring.
        try {
            Field field = GoogleMap.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
