/*
 * Tests the player screen's game systems on map m1 for user u1, who is signed in before every
 * test. Most tests open the screen at a fixed location and drive it through buttons, list dialogs,
 * map listeners, reflective calls to private methods or the looper clock. They then read stored
 * values back through Screens.value. Helpers find list dialogs and pick rows by their text, locate
 * trap and question markers, and total the ten trap counts. Scores subclasses the screen to
 * capture the material gains it reports.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Marker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game systems of the player screen: traps, chest, wheel, random events, professions, wildcards, purchases. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGameTest {

    /**
     * These are the fix coordinates used by open, so anything seeded at exactly this point lies
     * under the player.
     */
    private static final double LAT = 51.5;
    private static final double LNG = -0.1;
    /**
     * These are the display names of the ten trap types, matched against the inventory dialog's
     * rows.
     */
    private static final String[] TRAPS = {"Oscuridad", "Sangre", "Hielo", "Luz", "Fuego", "Sombra", "Magia", "Salvaje", "Agua", "Electricidad"};

    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ann");
    }

    @Test
    public void theTrapInventoryListsTheTenTrapsAndPlacingOneSavesItAndTakesItFromTheInventory() {
        MapsPlayer screen = open();

        screen.findViewById(R.id.addpoint_0009).performClick();
        Screens.idle();
        MaterialDialog inventory = Screens.dialog();
        for (String trap : TRAPS) {
            // With nothing seeded, each trap is expected to show a count of 1.
            assertTrue(trap, rows(inventory).contains(trap + " (1)"));
        }
        pick(inventory, "Fuego (1)");

        // The placed trap's count is stored back as the number 0, one less than the 1 shown.
        assertEquals(0L, Screens.value("geoloot/inventory/u1/fire"));
        // The trap is stored under a key the test does not know, so it takes the only child and
        // checks owner, type and the fix's latitude.
        Map<?, ?> traps = (Map<?, ?>) Screens.value("geoloot/maps/traps/m1");
        assertEquals(1, traps.size());
        Map<?, ?> trap = (Map<?, ?>) traps.values().iterator().next();
        assertEquals("u1", trap.get("owner"));
        assertEquals("fire", trap.get("type"));
        assertEquals(LAT, (Double) ((Map<?, ?>) trap.get("location")).get("latitude"), 1e-6);
    }

    @Test
    public void theOwnTrapShowsAndItsDraggedLocationIsSaved() {
        // An own trap, owner u1, is placed 0.01 degrees of latitude away from the fix.
        Screens.db("geoloot/maps/traps/m1/t2").setValue(trap("u1", "ice", "t2", LAT + 0.01, LNG));
        MapsPlayer screen = open();

        Marker marker = trapMarker(screen, "t2");
        assertTrue(marker.isVisible());
        assertTrue(marker.isDraggable());
        marker.setPosition(new LatLng(LAT + 0.02, LNG + 0.01));
        // Only onMarkerDragEnd is called, and the stored location must follow the marker's new
        // position.
        Screens.map(screen).getOnMarkerDragListener().onMarkerDragEnd(marker);
        Screens.idle();

        assertEquals(LAT + 0.02, (Double) Screens.value("geoloot/maps/traps/m1/t2/location/latitude"), 1e-6);
        assertEquals(LNG + 0.01, (Double) Screens.value("geoloot/maps/traps/m1/t2/location/longitude"), 1e-6);
    }

    @Test
    public void anotherPlayersTrapSteppedOnIsRemovedActivatedAndItsEffectShows() {
        // Another player's trap is placed at exactly the fix, so the player stands on it.
        Screens.db("geoloot/maps/traps/m1/t1").setValue(trap("u2", "fire", "t1", LAT, LNG));
        MapsPlayer screen = open();

        // Traps can catch the player 20 s after the map has loaded; the scan looks every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));

        // Twenty-two seconds clears the 20 s delay plus a scan. By then the trap is gone, and
        // activated_traps records its type under the player.
        assertNull(Screens.value("geoloot/maps/traps/m1/t1"));
        assertEquals("fire", Screens.value("geoloot/maps/activated_traps/m1/u1"));
        MaterialDialog effect = Screens.dialog();
        String texts = Screens.texts(effect);
        assertTrue(texts, texts.contains("Fuego"));
        assertTrue(texts, texts.contains("Espera a que pase el efecto de la trampa."));
        // The marker stays on the map but is hidden; trapMarker is checked for null first.
        assertTrue(trapMarker(screen, "t1") != null && !trapMarker(screen, "t1").isVisible());
        effect.cancel();
        // A cancelled trap lets the next one catch the player 20 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // trapsArmed is read directly from the screen and must be true again after 21 s.
        assertTrue(screen.trapsArmed);
    }

    @Test
    public void theLocationLayerHidesWhileATrapHoldsThePlayerAndComesBackWhenItEnds() throws Exception {
        Screens.db("geoloot/maps/traps/m1/t1").setValue(trap("u2", "fire", "t1", LAT, LNG));
        MapsPlayer screen = open();
        assertTrue(Screens.map(screen).isMyLocationEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        MaterialDialog effect = Screens.dialog();
        // While the effect dialog is up, the my-location layer is off.
        assertTrue(!Screens.map(screen).isMyLocationEnabled());

        // The effect runs its course (its progress reaches the end, as after an ACCELERATE).
        effect.setProgress(effect.getMaxProgress() - 1);
        // Polls up to 200 times at 50 ms, about ten real seconds, because the dialog closes on its
        // own after the progress is set.
        for (int i = 0; i < 200 && effect.isShowing(); i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertTrue(!effect.isShowing());
        assertTrue(Screens.map(screen).isMyLocationEnabled());
    }

    @Test
    public void theTrapShopAsksBillingWhichAnswersUnpaidAndTheChestGivesOneToFourOfATrapAfterItsAd() {
        MapsPlayer screen = open();

        screen.findViewById(R.id.addpoint_0009).performClick();
        Screens.idle();
        pick(Screens.dialog(), "Comprar más");
        pick(Screens.dialog(), "Fuego x30");
        // No purchase is completed, so fire stays at the string 1.
        assertEquals("1", Screens.value("geoloot/inventory/u1/fire"));

        screen.findViewById(R.id.addpoint_0009).performClick();
        Screens.idle();
        pick(Screens.dialog(), "Cofre del tesoro");
        assertTrue(Screens.texts(Screens.dialog()).contains("Abre el cofre para conseguir trampas."));
        // Nothing is granted after the chest prompt's positive button until onRewarded runs.
        Screens.click(DialogAction.POSITIVE);
        // The ad stand-ins show nothing; the chest opens when an ad reports its reward.
        screen.onRewarded((RewardItem) null);
        Screens.idle();

        String got = Screens.texts(Screens.dialog());
        // Ten traps at 1 each give a baseline of 10, so a total of 13 means 3 gained. The text
        // must say trampa for 1 and trampas otherwise.
        int gained = trapTotal() - 10;
        assertTrue(got, gained >= 1 && gained <= 4);
        assertTrue(got, got.contains("Has conseguido " + gained + (gained == 1 ? " trampa de " : " trampas de ")));
    }

    @Test
    public void theLootWheelSpinsAndGrantsTwoOfAnElement() throws Exception {
        MapsPlayer screen = open();

        // A correct answer with a draw above 0.9 opens the wheel.
        call(screen, "showWheelDialog");
        // The wheel lives in the dialog's custom view. Turning it 40 degrees and idling 10 s lets
        // the spin finish and show its result.
        com.gallalio.wheelview.WheelView wheel = (com.gallalio.wheelview.WheelView) Screens.dialog().getCustomView().findViewById(R.id.wheelview);
        wheel.setAngle(wheel.getAngle() + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String got = Screens.texts(Screens.dialog());
        assertTrue(got, got.contains("Has conseguido 2 trampas de "));
        Screens.click(DialogAction.POSITIVE);

        // The expected total is the 10 at start plus the 2 granted.
        assertEquals(12, trapTotal());
    }

    @Test
    public void randomEventsGrantAWildcardAfterAnAnswerOrOpenTheChestAfterATrap() throws Exception {
        MapsPlayer screen = open();

        // A quarter of the draws after an answer find a wildcard; a fifth after a trap offer the chest.
        for (int i = 0; i < 80 && "20".equals(Screens.value("geoloot/inventory/u1/wildcard")); i++) {
            call(screen, "triggerRandomEvent", "question");
        }
        assertEquals(21L, Screens.value("geoloot/inventory/u1/wildcard"));
        // At one chance in five, 80 draws with no chest have odds near 2e-8.
        for (int i = 0; i < 80 && !shown().contains("Cofre del tesoro"); i++) {
            call(screen, "triggerRandomEvent", "trap");
            Screens.idle();
        }
        assertTrue(shown().contains("Cofre del tesoro"));
    }

    @Test
    public void choosingCraftingAndChangingAProfession() {
        MapsPlayer screen = open();

        screen.findViewById(R.id.addpoint_00010).performClick();
        Screens.idle();
        // Picking a profession first shows its description, and positive then saves it.
        pick(Screens.dialog(), "Alquimia");
        assertTrue(Screens.texts(Screens.dialog()).contains("Los alquimistas recogen viales en el mapa."));
        Screens.click(DialogAction.POSITIVE);
        assertEquals("alchemy", Screens.value("geoloot/users/u1/profession"));
        String stats = Screens.texts(Screens.dialog());
        assertTrue(stats, stats.contains("65 viales") && stats.contains("Fabricar viales (0)"));

        // Positive on the stats dialog crafts once. Stored materials drop to 45 from the 65 shown,
        // and items rise to 1.
        Screens.click(DialogAction.POSITIVE);
        assertEquals(45L, Screens.value("geoloot/professions/u1/materials"));
        assertEquals(1L, Screens.value("geoloot/professions/u1/items"));
        assertTrue(Screens.texts(Screens.dialog()).contains("Fabricar viales (1)"));

        // Neutral then positive changes profession. That clears it to an empty string, resets
        // materials to 0 and shows the profession list again.
        Screens.click(DialogAction.NEUTRAL);
        Screens.click(DialogAction.POSITIVE);
        assertEquals("", Screens.value("geoloot/users/u1/profession"));
        assertEquals(0L, Screens.value("geoloot/professions/u1/materials"));
        assertTrue(rows(Screens.dialog()).contains("Alquimia"));
    }

    @Test
    public void walkingOntoAMaterialMarkerAddsItsMaterials() {
        Map<String, Object> professions = new HashMap<>();
        professions.put("materials", 30L);
        professions.put("items", 0L);
        // The player is given alchemy with 30 materials, so a material marker counts toward them.
        Screens.db("geoloot/professions/u1").setValue(professions);
        Map<String, Object> user = new HashMap<>();
        user.put("profession", "alchemy");
        user.put("rank", "user");
        user.put("club", "false");
        Screens.db("geoloot/users/u1").setValue(user);
        // The material record reuses trap(), which leaves owner and type null. It is named by its
        // coordinates and placed at exactly the fix.
        Map<String, Object> material = trap(null, null, "51.5,-0.1", LAT, LNG);
        material.put("timestamp", "2024/01/01 00:00:00");
        Screens.db("geoloot/maps/materials/u1/x1").setValue(material);
        open();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(Screens.value("geoloot/maps/materials/u1/x1"));
        long materials = (Long) Screens.value("geoloot/professions/u1/materials");
        // 30 plus a gain of 3 to 27 gives the accepted range of 33 to 57.
        assertTrue(String.valueOf(materials), materials >= 33 && materials <= 57);
    }

    @Test
    public void materialsStoredBeforeTheScreenOpensAreNotReportedAsGainedAgain() {
        Map<String, Object> professions = new HashMap<>();
        professions.put("materials", 30L);
        professions.put("items", 0L);
        Screens.db("geoloot/professions/u1").setValue(professions);
        Screens.fix(LAT, LNG);
        Scores screen = Robolectric.buildActivity(Scores.class, new Intent().putExtra("mapID", "m1")).setup().get();
        Screens.idle();

        // The stored value changes from 30 to 45 after the screen opened. Only the difference, 15,
        // is to be reported, not 45.
        Screens.db("geoloot/professions/u1/materials").setValue(45L);
        Screens.idle();
        assertEquals("[15]", screen.materialsGained.toString());
    }

    @Test
    public void onACameHereMarkerBuyAsksBillingFreeWaitsForTheAdAndUseSpendsAWildcardToAnswerAgain() {
        PlayerTest.seedMap();
        MapsPlayer screen = open();
        // PlayerTest.seedMap provides the question marker, which is found here by its snippet.
        Marker question = cameHere(screen);

        screen.onInfoWindowClick(question);
        Screens.idle();
        assertTrue(shown().contains("Usar comodín (20)"));
        // Neutral starts the wildcard purchase, which is not completed here, so the count stays
        // the string 20.
        Screens.click(DialogAction.NEUTRAL);
        assertEquals("20", Screens.value("geoloot/inventory/u1/wildcard"));

        screen.onInfoWindowClick(question);
        Screens.idle();
        // Negative offers a free retry through a video.
        Screens.click(DialogAction.NEGATIVE);
        assertTrue(shown().contains("Mira un vídeo para tener otra oportunidad."));
        Screens.click(DialogAction.POSITIVE);
        // No ad is shown: the loading dialog closes when the video stand-in reports it closed, with no reward.
        assertEquals("", shown());
        // Without a reward, nothing is written for the question.
        assertNull(Screens.value("geoloot/maps/markers/m1/q1/userdata"));

        screen.onInfoWindowClick(question);
        Screens.idle();
        // Positive spends one wildcard, taking the count from 20 to 19, and records the player's
        // answer color as o.
        Screens.click(DialogAction.POSITIVE);
        assertEquals(19L, Screens.value("geoloot/inventory/u1/wildcard"));
        assertEquals("o", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
    }

    @Test
    public void aVideoRetriedAfterTheScreenIsGoneEndsQuietly() throws Exception {
        Screens.fix(LAT, LNG);
        ActivityController<MapsPlayer> controller = Robolectric.buildActivity(MapsPlayer.class,
                new Intent().putExtra("mapID", "m1")).setup();
        Screens.idle();
        // The controller runs pause, stop and destroy before the retry. The test passes only if
        // the reflective call below returns, because a thrown exception would arrive wrapped and
        // fail it.
        controller.pause().stop().destroy();
        // A failed video load is retried two seconds later, when the screen may be gone (e.g. turned).
        call(controller.get(), "showRewardedVideo");
    }

    @Test
    public void completedPurchasesAddWildcardsTrapsAndMaterials() {
        PlayerTest.seedMap();
        MapsPlayer screen = open();

        screen.onInfoWindowClick(cameHere(screen));
        Screens.idle();
        Screens.click(DialogAction.NEUTRAL);
        // completePurchaseForTest finishes the wildcard purchase that neutral started, and 20 plus
        // 20 gives 40.
        screen.billingProcessor.completePurchaseForTest("geoloot_wildcards");
        Screens.idle();
        assertEquals(40L, Screens.value("geoloot/inventory/u1/wildcard"));
        assertTrue(shown().contains("+20"));

        screen.findViewById(R.id.addpoint_0009).performClick();
        Screens.idle();
        pick(Screens.dialog(), "Comprar más");
        pick(Screens.dialog(), "Sangre x30");
        // A trap pack adds 30, taking blood from 1 to 31.
        screen.billingProcessor.completePurchaseForTest("geoloot_trap");
        Screens.idle();
        assertEquals(31L, Screens.value("geoloot/inventory/u1/blood"));
        assertTrue(shown().contains("Sangre +30"));

        // Alchemy is set directly in the database, so the profession button opens the dialog whose
        // negative button buys materials.
        Screens.db("geoloot/users/u1/profession").setValue("alchemy");
        Screens.idle();
        screen.findViewById(R.id.addpoint_00010).performClick();
        Screens.idle();
        Screens.click(DialogAction.NEGATIVE);
        screen.billingProcessor.completePurchaseForTest("geoloot_profession_materials");
        Screens.idle();
        assertEquals(665L, Screens.value("geoloot/professions/u1/materials"));
    }

    /** The screen, keeping the material gains it reports to the game services (which drop them). */
    public static class Scores extends MapsPlayer {
        /**
         * This list is filled only through submitScore, in call order.
         */
        final java.util.List<Integer> materialsGained = new java.util.ArrayList<>();

        @Override
        public void submitScore(String event, int score) {
            // Only the material-items event is kept, and other events are dropped.
            if (event.equals(getString(R.string.event_material_items_get__geoloot))) {
                materialsGained.add(score);
            }
        }
    }

    /** Opens map m1 for the signed-in player with a fix at (LAT, LNG). */
    private static MapsPlayer open() {
        // The fix is set before building, so the screen starts with the player at (LAT, LNG).
        Screens.fix(LAT, LNG);
        Intent intent = new Intent().putExtra("mapID", "m1");
        MapsPlayer screen = Robolectric.buildActivity(MapsPlayer.class, intent).setup().get();
        Screens.idle();
        return screen;
    }

    /** The first map marker whose tag names the given trap key. */
    private static Marker trapMarker(MapsPlayer screen, String key) {
        for (Marker marker : Screens.map(screen).getMarkers()) {
            // Markers without MarkerData tags are skipped. The key is matched against the tag's
            // title, the value seeded traps carry under title.
            if (marker.getTag() instanceof MarkerData && key.equals(((MarkerData) marker.getTag()).getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static Map<String, Object> trap(String owner, String type, String title, double lat, double lng) {
        // Builds a record with a nested latitude and longitude map. Owner and type may be null, as
        // for material records.
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", lat);
        location.put("longitude", lng);
        Map<String, Object> trap = new HashMap<>();
        trap.put("owner", owner);
        trap.put("type", type);
        trap.put("title", title);
        trap.put("location", location);
        return trap;
    }

    private static ListView list(View view) {
        // Searches depth-first and returns the first ListView met, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of a list dialog's rows, one per line. */
    private static String rows(MaterialDialog dialog) {
        ListView list = list(dialog.getWindow().getDecorView());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter without a recycled view, so rows not
            // laid out on screen are included. A dialog without a list throws
            // NullPointerException.
            out.append(Screens.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** Taps the row of a list dialog that shows the given text. */
    private static void pick(MaterialDialog dialog, String text) {
        ListView list = list(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The item click passes a null view and uses the position as the id, and only the
                // first matching row is tapped.
                list.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        // The failure message lists every row to show what was on offer.
        throw new AssertionError("no row " + text + " in " + rows(dialog));
    }

    /** The player's traps of all ten types together. */
    private static int trapTotal() {
        int total = 0;
        for (String type : new String[]{"blood", "darkness", "electricity", "fire", "ice", "light", "magic", "shadow", "water", "wild"}) {
            // String.valueOf reads counts stored as strings or as numbers. A missing count becomes
            // null, which fails to parse.
            total += Integer.parseInt(String.valueOf(Screens.value("geoloot/inventory/u1/" + type)));
        }
        return total;
    }

    /** Calls the screen's method that a random draw leads to. */
    private static void call(MapsPlayer screen, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Only methods declared on MapsPlayer itself with all-String parameters match, and
        // setAccessible lets private ones be called.
        java.lang.reflect.Method target = MapsPlayer.class.getDeclaredMethod(method, types);
        target.setAccessible(true);
        // Exceptions thrown by the method arrive wrapped in InvocationTargetException.
        target.invoke(screen, (Object[]) args);
        Screens.idle();
    }

    /** The texts of the open dialog, or "" when none is open. */
    private static String shown() {
        return Screens.dialog() == null ? "" : Screens.texts(Screens.dialog());
    }

    /** The question marker whose info window says the player must come closer to answer. */
    private static Marker cameHere(MapsPlayer screen) {
        for (Marker marker : Screens.map(screen).getMarkers()) {
            // Matches by info-window snippet and returns the first such marker.
            if ("Acércate para responder".equals(marker.getSnippet())) {
                return marker;
            }
        }
        throw new AssertionError("no question marker");
    }

}
