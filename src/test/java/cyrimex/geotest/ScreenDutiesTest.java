/*
 * Each test seeds records under geoloot in the database, builds map_list_general, and then drains
 * the main looper so that the screen's reads and the dialogs they raise have all run before the
 * asserts. Results are read back three ways: from showing dialogs, flattened to one visible text
 * per line by Screens.texts; from the intents the screen started; and from the values the screen
 * wrote, read with Screens.value. A test that opens the screen twice calls ShadowDialog.reset in
 * between, so only the second screen's dialogs are searched, while the database keeps what the
 * first visit wrote.
 */
package cyrimex.geotest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The duties every main screen runs on open (version and ban gates, messages, profile record,
 * connection watchdog), tested once on the public map list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDutiesTest {

    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ann");
        // commit writes synchronously, so tutorial_maplist2 is already true in GTST_PREFS before
        // any test builds the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE)
                .edit().putBoolean("tutorial_maplist2", true).commit();
    }

    @Test
    public void newerVersionAsksToUpdateBesideTheMapCount() {
        // Version code 2 is above the app's own and maintenance is off, so the update dialog is
        // the only gate expected.
        info("false");
        Screens.db("geoloot/info/stats/total_maps").setValue(3L);
        map_list_general screen = open();

        MaterialDialog dialog = Screens.dialog();
        // Screens.texts yields every visible non-empty text in view order, one per line, so this
        // pins the title, the message and both button labels, and shows that the dialog holds
        // nothing else.
        assertEquals("Nueva versión\nActualiza la aplicación para seguir jugando\nEXIT\nUPDATE\n", Screens.texts(dialog));
        // POSITIVE starts a view intent for the stored update_link; NEGATIVE then finishes the
        // screen.
        Screens.click(DialogAction.POSITIVE);
        Intent update = Screens.started(screen);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://store.example/app", update.getDataString());
        Screens.click(DialogAction.NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void maintenanceBlocksUsersButNotAdmins() {
        // The maintenance flag is stored as the text "true", not as a boolean.
        info("true");
        map_list_general screen = open();
        assertTrue(Screens.texts(dialogTitled("Mantenimiento")).contains("Estamos en mantenimiento."));
        // A dialog that is not cancelable cannot be dismissed with the back key.
        assertFalse(shadowOf(dialogTitled("Mantenimiento")).isCancelable());

        // Clears Robolectric's dialog list so that the first screen's maintenance dialog, which is
        // still showing, is not found again below; the first activity itself is never closed.
        ShadowDialog.reset();
        // The second open reads this rank, and an admin is expected to pass the maintenance gate.
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        open();
        assertNull(dialogTitled("Mantenimiento"));
    }

    @Test
    public void bannedUserSeesTheReasonAndIsSignedOut() {
        Screens.db("geoloot/banlist/u1").setValue("cheating");
        map_list_general screen = open();

        // The reason stored under banlist/u1 is quoted in the message; startsWith leaves the
        // button labels that follow unchecked.
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Cuenta desactivada\nTu cuenta está desactivada por: cheating\n"));
        Screens.click(DialogAction.POSITIVE);
        // Accepting leads back to sign_in, and by then the user is signed out.
        assertEquals(sign_in.class.getName(), Screens.started(screen).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void messagesAndSnackbarsShowOnceAndAreMarkedSent() {
        // ha and hal share the key h1: one holds the message, the other the link that its NEUTRAL
        // button opens.
        Screens.db("geoloot/ha/h1").setValue("Hello players");
        Screens.db("geoloot/hal/h1").setValue("https://news.example/1");
        Screens.db("geoloot/useralerts/u1/a1").setValue("Your map was approved");
        Screens.db("geoloot/userwarnings/u1/w1").setValue("Be nice");
        // Snackbar records are maps with a message key, built by snackbar().
        Screens.db("geoloot/usersnackbars/u1/s1").setValue(snackbar("Welcome back"));
        Screens.db("geoloot/globalsnackbars/g1").setValue(snackbar("New maps"));
        map_list_general screen = open();

        // The whole shown text doubles as the failure message, so a failing assert prints what did
        // show.
        String shown = shownTexts();
        assertTrue(shown, shown.contains("Hello players"));
        assertTrue(shown, shown.contains("Your map was approved"));
        assertTrue(shown, shown.contains("Aviso\nBe nice\n"));
        // Snackbars are views added to the screen's own window, not dialogs, so they are searched
        // in its decor view.
        String page = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(page, page.contains("Welcome back") && page.contains("New maps"));
        dialogContaining("Hello players").getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("https://news.example/1", Screens.started(screen).getDataString());
        // Each kind leaves a different trace: the global message is marked per user under user_ha,
        // alerts and warnings are marked under sended_ paths, the user's own snackbar is deleted,
        // and the shared global snackbar is marked for u1 rather than removed.
        assertEquals(true, Screens.value("geoloot/user_ha/u1/h1"));
        assertEquals(true, Screens.value("geoloot/sended_useralerts/u1/a1"));
        assertEquals(true, Screens.value("geoloot/sended_userwarnings/u1/w1"));
        assertNull(Screens.value("geoloot/usersnackbars/u1/s1"));
        assertEquals(true, Screens.value("geoloot/sended_globalsnackbars/u1/g1"));

        // The second screen opens over the same records; the markers written above are what should
        // keep it from showing any dialog or snackbar.
        ShadowDialog.reset();
        map_list_general again = open();
        // The empty string means no newly shown dialog is still up, since the reset above emptied
        // the list.
        assertEquals("", shownTexts());
        page = Screens.texts(again.getWindow().getDecorView());
        assertFalse(page, page.contains("Welcome back") || page.contains("New maps"));
    }

    @Test
    public void thirdWarningBansTheUser() {
        Screens.db("geoloot/userwarnings/u1/w1").setValue("Spam");
        Screens.db("geoloot/userwarnings/u1/w2").setValue("Spam again");
        Screens.db("geoloot/userwarnings/u1/w3").setValue("Insults");
        open();

        assertEquals("Insults", Screens.value("geoloot/banlist/u1"));
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Cuenta desactivada\n"));
    }

    @Test
    public void firstVisitWritesTheProfileAndLaterVisitsReadRankAndClub() {
        // On a first visit with no user record, the screen writes the whole profile: the name
        // comes from the signed-in user, both email fields come from the same address, and rank
        // and club are stored as the strings user and false.
        open();
        Map<String, Object> expected = new HashMap<>();
        expected.put("name", "Ann");
        expected.put("email_query", "u1@mail.example");
        expected.put("email", "u1@mail.example");
        expected.put("rank", "user");
        expected.put("club", "false");
        assertEquals(expected, Screens.value("geoloot/users/u1"));

        // Rank and club changed in the database are read into userRank and userClub on the next
        // open, and the stored name stays as it was.
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        Screens.db("geoloot/users/u1/club").setValue("true");
        map_list_general again = open();
        assertEquals("admin", again.userRank);
        assertEquals("true", again.userClub);
        assertEquals("Ann", Screens.value("geoloot/users/u1/name"));
    }

    @Test
    public void withoutNetworkTheDialogOffersToTurnWifiOn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The screen starts with no active network and with Wi-Fi switched off.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wifi.setWifiEnabled(false);
        open();

        MaterialDialog dialog = dialogTitled("Sin conexión");
        assertEquals("Sin conexión\nConéctate a internet para jugar\nCONNECT WIFI\n", Screens.texts(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(wifi.isWifiEnabled());

        // Once a connected Wi-Fi network is reported, one second of looper time is enough for the
        // screen's delayed check to find it and close the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClosedScreenStopsWatchingTheConnectionAndLeavesLaterMessagesForTheNextOpen() {
        // Built by hand rather than with open(), to keep the controller and drive the screen
        // through pause, stop and destroy.
        ActivityController<map_list_general> controller = Robolectric.buildActivity(map_list_general.class).setup();
        Screens.idle();
        controller.pause().stop().destroy();

        // After destroy, the connection drops and new alert and snackbar records appear; two
        // seconds of looper time let any check or listener that is still registered fire.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.db("geoloot/useralerts/u1/a1").setValue("Your map was approved");
        Screens.db("geoloot/usersnackbars/u1/s1").setValue(snackbar("Welcome back"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The destroyed screen's dialog stays hidden, the new alert is not marked sent and the
        // snackbar is not deleted, so these records wait for the next open.
        assertFalse(controller.get().noConnectionDialog.isShowing());
        assertNull(Screens.value("geoloot/sended_useralerts/u1/a1"));
        assertEquals(snackbar("Welcome back"), Screens.value("geoloot/usersnackbars/u1/s1"));
    }

    /**
     * setup runs create, start, resume and visible; idle then drains whatever the screen posted,
     * so the asserts see a settled screen.
     */
    private static map_list_general open() {
        map_list_general screen = Robolectric.buildActivity(map_list_general.class).setup().get();
        Screens.idle();
        return screen;
    }

    /** The version record an admin keeps under info (the app itself is version 1). */
    private static void info(String maintenance) {
        Map<String, Object> version = new HashMap<>();
        version.put("version_name", "2.0");
        version.put("version_code", 2L);
        version.put("update_link", "https://store.example/app");
        version.put("update_info", "null");
        // maintenance is passed in as text, "true" or "false"; every other field is the same in
        // all tests.
        version.put("maintenance", maintenance);
        Screens.db("geoloot/info/version").setValue(version);
    }

    /**
     * Maps compare by content, so the last test can assertEquals a fresh snackbar() map against
     * the stored one.
     */
    private static Map<String, Object> snackbar(String message) {
        Map<String, Object> snackbar = new HashMap<>();
        snackbar.put("message", message);
        return snackbar;
    }

    /**
     * Robolectric keeps dismissed dialogs in this list too, which is why every helper below checks
     * isShowing.
     */
    private static List<Dialog> shown() {
        return ShadowDialog.getShownDialogs();
    }

    private static String shownTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : shown()) {
            if (dialog.isShowing()) {
                out.append(Screens.texts(dialog));
            }
        }
        return out.toString();
    }

    /**
     * Returns the first showing material dialog, in show order, whose text contains the given
     * part, or null when none does.
     */
    private static MaterialDialog dialogContaining(String text) {
        for (Dialog dialog : shown()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog && Screens.texts(dialog).contains(text)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    private static MaterialDialog dialogTitled(String title) {
        for (Dialog dialog : shown()) {
            // Matching the title plus a newline pins the whole first line, so a longer title that
            // merely starts with the given one does not match.
            if (dialog.isShowing() && dialog instanceof MaterialDialog && Screens.texts(dialog).startsWith(title + "\n")) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }
}
