/*
 * Robolectric tests drive the MapsPlayer activity against database state written through
 * Screens.db and read back through Screens.value. Each test starts from a reset with u1 signed in.
 * It seeds map m1 with seedMap and addQuestion, then opens the screen with open(), which marks
 * terms and tutorial as done, sets a fix and runs one second of main-looper time. The test then
 * moves simulated time or the fix forward so the screen's timed checks and database listeners run,
 * and asserts on map markers, dialogs and stored values. The private helpers find, read and click
 * MaterialDialog list rows so every test drives dialogs the same way.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen (MapsPlayer): the map, questions, answers, levels, ranking, sharing, location. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Runs before every test: reset comes first so one test's database, sign-in and fix cannot
     * leak into the next, then u1 is signed in as the player.
     */
    @Before
    public void setUp() {
        Screens.reset();
        Screens.signIn("u1", "Ann");
    }

    @Test
    public void opensTheMapWithItsQuestionsPlacedAtThePlayersReference() {
        // Seeding comes before open() so the screen's first load of m1 already contains q1.
        seedMap();
        // q2 sits 0.002° north and 0.0005° east of the map origin (40, -3), so it lands at a
        // different spot from q1 once moved to the player's reference.
        addQuestion("q2", "River", 40.002, -2.9995);
        // Marks q2 as answered right ("g") for u1 before the screen opens, so its first snippet
        // already shows the answered state.
        Screens.db("geoloot/maps/markers/m1/q2/userdata/u1/color").setValue("g");
        MapsPlayer screen = open();
        // Drawing the avatar view into a 32x32 ARGB bitmap makes it render once; the test only
        // needs this to finish without throwing.
        screen.findViewById(R.id.iv_avatar_menu).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888))); // the round avatar draws

        // Offsets from the map's origin (40, -3) are applied to the player's fix, which becomes the reference.
        assertEquals("51.5,-0.1", Screens.value("geoloot/reference/m1/u1"));
        // Worked example: Capital is stored at (40.001, -2.999), which is (+0.001, +0.001) from
        // the origin (40, -3); added to the reference (51.5, -0.1) that gives (51.501, -0.099),
        // checked to 1e-9.
        Map<String, Marker> questions = questions(screen);
        assertEquals(51.501, questions.get("Capital").getPosition().latitude, 1e-9);
        assertEquals(-0.099, questions.get("Capital").getPosition().longitude, 1e-9);
        // The player stands at the reference and is not at the question, so its snippet asks them
        // to come closer instead of offering an answer.
        assertEquals("Acércate para responder", questions.get("Capital").getSnippet());
        assertEquals("Respuesta correcta", questions.get("River").getSnippet());
        // The info window of an answered question shows the editor's name together with the
        // answered-correct text; Screens.texts flattens the view's texts into one string.
        String window = Screens.texts(new MarkerInfoAdapter(screen).getInfoContents(questions.get("River")));
        assertTrue(window, window.contains("Ed") && window.contains(screen.getString(R.string.answeredcorrect)));
        window = Screens.texts(new MarkerInfoAdapter(screen).getInfoContents(questions.get("Capital")));
        assertTrue(window, window.contains(screen.getString(R.string.infowindowcame)));
        // Only checks that some history entry exists for u1 on m1 once the map opens; its contents
        // are not checked.
        assertNotNull(Screens.value("geoloot/history/u1/m1"));

        // The following changes arrive while the screen is open: one question is added, q1 turns
        // red and q2 is deleted, and idle() delivers those database events to the screen.
        addQuestion("q3", "Bridge", 40.0005, -3.001);
        Screens.db("geoloot/maps/markers/m1/q1/userdata/u1/color").setValue("r");
        Screens.db("geoloot/maps/markers/m1/q2").setValue(null);
        Screens.idle();
        questions = questions(screen);
        // A TreeSet sorts the titles, so the comparison does not depend on HashMap order.
        assertEquals("[Bridge, Capital]", new java.util.TreeSet<>(questions.keySet()).toString());
        // The red colour written above for q1 now shows as the wrong-answer snippet.
        assertEquals("Respuesta incorrecta", questions.get("Capital").getSnippet());
    }

    @Test
    public void aQuestionsInfoWindowIsShownAgainWhenItsEditorsPhotoArrives() throws Exception {
        // No seeding is needed: the marker below is built by hand and never goes through the map.
        MapsPlayer screen = open();
        // A photo that is not in memory yet: Picasso reads it from a file on its own thread.
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Screens.field is given a Picasso built on this screen for Picasso's static "singleton"
        // field, so the adapter's photo requests go through this instance.
        Screens.field(com.squareup.picasso.Picasso.class, "singleton", null,
                new com.squareup.picasso.Picasso.Builder(screen).build());
        MarkerData data = new MarkerData();
        data.setPhotoUrl(Uri.fromFile(photo).toString());
        // A one-element array lets the anonymous Marker subclass count calls, because a local
        // variable captured by it must be effectively final.
        int[] shown = {0};
        // Every showInfoWindow call is counted: the test's own call makes 1, so a count of 2 means
        // the adapter showed the window again once the photo arrived.
        Marker marker = new Marker(
                new com.google.android.gms.maps.model.MarkerOptions(), new java.util.ArrayList<>()) {
            @Override
            public void showInfoWindow() {
                shown[0]++;
                super.showInfoWindow();
            }
        };
        marker.setTag(data);
        marker.showInfoWindow();
        // Picasso holds its target weakly; the adapter holds it, and the map would hold the adapter.
        MarkerInfoAdapter adapter = new MarkerInfoAdapter(screen);
        adapter.getInfoContents(marker);
        // Polls at most 200 times. Each pass sleeps 50 ms of real time, so Picasso's worker can
        // decode, then runs 250 ms of main-looper time so its callback is delivered. The loop ends
        // as soon as the count reaches 2, and gives up after about 10 seconds of real time.
        for (int i = 0; i < 200 && shown[0] < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Keeps the adapter strongly reachable until the wait is over; without it the garbage
        // collector could clear the weakly held Picasso target and the callback would never come.
        java.lang.ref.Reference.reachabilityFence(adapter);
        assertEquals(2, shown[0]);
    }

    @Test
    public void aLongPressOnAQuestionsInfoWindowOpensTheQuestion() {
        seedMap();
        MapsPlayer screen = open();
        // The long click alone opens the question dialog, without the player having walked to the
        // question first.
        screen.onInfoWindowLongClick(questions(screen).get("Capital"));
        Screens.idle();
        // The dialog's texts begin with the question, followed by a newline.
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Capital of Spain?\n"));
    }

    @Test
    public void reachingAQuestionOpensItAndTheRightAnswerCountsTowardTheLevel() {
        seedMap();
        MapsPlayer screen = open();
        // reachAndOpenCapital moves the fix onto the question, waits for the nearby scan to set
        // "o" and returns the open question dialog.
        MaterialDialog question = reachAndOpenCapital(screen);
        String shown = Screens.texts(question);
        assertTrue(shown, shown.startsWith("Capital of Spain?\n") && shown.contains("Madrid\n")
                && shown.contains("Paris\n") && shown.contains("Rome\n") && shown.contains("Lisbon\n"));
        // One second of looper time lets the countdown on the NEUTRAL button tick once: 30 becomes
        // 29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("29", question.getActionButton(DialogAction.NEUTRAL).getText().toString());

        // Picking the right answer stores "g" for u1 and raises u1's answered count from none to
        // 1.
        pick(question, "Madrid");
        assertEquals("g", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
        assertEquals(1L, Screens.value("geoloot/level/u1/markers"));
        assertEquals("Respuesta correcta", questions(screen).get("Capital").getSnippet());
    }

    @Test
    public void openingAQuestionLeavesNoDatabaseListenerOfItsOwn() throws Exception {
        seedMap();
        MapsPlayer screen = open();
        // The map's own live list of questions is the only child listener on it.
        assertEquals(1, childListeners("geoloot/maps/markers/m1"));
        // The colour is set back to "o" after dismissing, so the question can be opened a second
        // time through onInfoWindowClick.
        reachAndOpenCapital(screen).dismiss();
        Screens.db("geoloot/maps/markers/m1/q1/userdata/u1/color").setValue("o");
        Screens.idle();
        screen.onInfoWindowClick(questions(screen).get("Capital"));
        Screens.idle();
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Capital of Spain?\n"));
        // After two openings the count is still 1, so opening a question adds no listener that
        // outlives it.
        assertEquals(1, childListeners("geoloot/maps/markers/m1"));
    }

    @Test
    public void aWrongAnswerOrTheTimeoutRecordsRedAndOffersANewChance() {
        seedMap();
        MapsPlayer screen = open();
        // "Paris" is one of the wrong answers, so the colour becomes "r" and the answered count
        // stays at 0.
        pick(reachAndOpenCapital(screen), "Paris");
        assertEquals("r", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
        assertEquals(0L, Screens.value("geoloot/level/u1/markers"));
        // Screens.texts ends every text with a newline: the message, then the CANCEL and ACCEPT
        // button labels.
        assertEquals(screen.getString(R.string.NEW_OPPORTUNITY) + "\n" + screen.getString(R.string.CANCEL) + "\n"
                + screen.getString(R.string.ACCEPT) + "\n", Screens.texts(Screens.dialog()));
        // Declines the new chance, so the colour stays "r" until the test writes "o" again.
        Screens.click(DialogAction.NEGATIVE);

        Screens.db("geoloot/maps/markers/m1/q1/userdata/u1/color").setValue("o");
        Screens.idle();
        screen.onInfoWindowClick(questions(screen).get("Capital"));
        Screens.idle();
        // 31 seconds passes the 30-second countdown, so the timeout alone records "r" and offers a
        // new chance again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("r", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
        assertTrue(Screens.texts(Screens.dialog()).startsWith(screen.getString(R.string.NEW_OPPORTUNITY)));
    }

    @Test
    public void helpsByProfessionDisableAWrongAnswerOrAddTwentySecondsForOneItem() {
        seedMap();
        Map<String, Object> player = new HashMap<>();
        player.put("name", "Ann");
        player.put("rank", "user");
        player.put("club", "false");
        // The "inscription" profession gives the CLUE help; the two items are how many times it
        // can be used.
        player.put("profession", "inscription");
        Screens.db("geoloot/users/u1").setValue(player);
        Map<String, Object> items = new HashMap<>();
        items.put("materials", 10L);
        items.put("items", 2L);
        Screens.db("geoloot/professions/u1").setValue(items);
        MapsPlayer screen = open();

        MaterialDialog question = reachAndOpenCapital(screen);
        // The NEGATIVE button shows the help's name with the remaining item count from
        // professions/u1/items.
        assertEquals("CLUE (2)", question.getActionButton(DialogAction.NEGATIVE).getText().toString());
        question.getActionButton(DialogAction.NEGATIVE).performClick();
        Screens.idle();
        MaterialDialog clued = Screens.dialog();
        // Using the clue opens a second question dialog whose answer list has one row disabled.
        ListView list = Screens.find(clued.getWindow().getDecorView(), ListView.class);
        int disabled = 0;
        // Checks all four answer rows: exactly one may be disabled, and never the right answer.
        for (int i = 0; i < 4; i++) {
            if (!list.getAdapter().isEnabled(i)) {
                disabled++;
                assertTrue(!"Madrid".equals(list.getAdapter().getItem(i)));
            }
        }
        assertEquals(1, disabled);
        assertEquals("CLUE (1)", clued.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // One use takes one item: 2 becomes 1, and the button label follows.
        assertEquals(1L, Screens.value("geoloot/professions/u1/items"));
        pick(clued, "Madrid");

        // Switching to "mining" gives the PLUS TIME help instead. Writing "o" again lets the
        // answered question open once more.
        Screens.db("geoloot/users/u1/profession").setValue("mining");
        Screens.db("geoloot/maps/markers/m1/q1/userdata/u1/color").setValue("o");
        Screens.idle();
        screen.onInfoWindowClick(questions(screen).get("Capital"));
        Screens.idle();
        question = Screens.dialog();
        assertEquals("PLUS TIME (1)", question.getActionButton(DialogAction.NEGATIVE).getText().toString());
        question.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Worked example: the 30-second countdown plus 20 seconds is 50, and one tick makes it 49;
        // the last item is spent, 1 to 0.
        assertEquals("49", question.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertEquals(0L, Screens.value("geoloot/professions/u1/items"));
    }

    @Test
    public void reportingAQuestionTakesACategoryAndTwentyToAHundredCharacters() {
        seedMap();
        MapsPlayer screen = open();
        reachAndOpenCapital(screen);
        // POSITIVE on the question dialog starts a report; its category list keeps POSITIVE
        // disabled until a row is picked.
        Screens.click(DialogAction.POSITIVE);
        MaterialDialog categories = Screens.dialog();
        assertTrue(!categories.getActionButton(DialogAction.POSITIVE).isEnabled());
        String category = screen.getResources().getStringArray(R.array.reportcategories)[0];
        pick(categories, category);
        Screens.click(DialogAction.POSITIVE);
        MaterialDialog details = Screens.dialog();
        EditText input = Screens.find(details.getWindow().getDecorView(), EditText.class);
        // "too short" has 9 characters, below the 20-character minimum, so sending stays disabled;
        // the next description has 34 characters and is accepted.
        input.setText("too short");
        assertTrue(!details.getActionButton(DialogAction.POSITIVE).isEnabled());
        input.setText("The answer given as right is wrong");
        Screens.click(DialogAction.POSITIVE);

        // The report is stored under a generated key, so the only child is taken from the map's
        // values.
        Map<String, Object> reports = (Map<String, Object>) Screens.value("geoloot/reports/questions");
        assertEquals(1, reports.size());
        Map<String, Object> report = (Map<String, Object>) reports.values().iterator().next();
        assertEquals("u1", report.get("reporter"));
        assertEquals(category, report.get("category"));
        assertEquals("The answer given as right is wrong", report.get("description"));
        assertEquals("m1", report.get("map"));
        assertEquals("Capital", report.get("title"));
        assertEquals("open", report.get("state"));
    }

    @Test
    public void aPlayerWhoDoesNotOwnTheMapAddsAQuestionNearHimThroughTheEditorButton() {
        seedMap();
        MapsPlayer screen = open();
        // For a player who does not own m1, the "tres" button opens the add-question form instead
        // of the creator screen.
        screen.findViewById(R.id.tres).performClick();
        Screens.idle();
        MaterialDialog add = Screens.dialog();
        View form = add.getCustomView();
        ((EditText) form.findViewById(R.id.editText_question)).setText("Hi");
        ((EditText) form.findViewById(R.id.editText_correct)).setText("Big Ben");
        ((EditText) form.findViewById(R.id.editText_incorrect1)).setText("Eiffel");
        ((EditText) form.findViewById(R.id.editText_incorrect2)).setText("Pisa");
        ((EditText) form.findViewById(R.id.editText_incorrect3)).setText("Giralda");
        // With "Hi" as the question, ACCEPT stays disabled even though all four answers are
        // filled; the longer question below enables it.
        assertTrue(!add.getActionButton(DialogAction.POSITIVE).isEnabled());
        ((EditText) form.findViewById(R.id.editText_question)).setText("Clock tower?");
        Screens.click(DialogAction.POSITIVE);

        Map<String, Object> markers = (Map<String, Object>) Screens.value("geoloot/maps/markers/m1");
        // Removing the seeded q1 leaves only the question the form saved, whatever key it was
        // given.
        markers.remove("q1");
        assertEquals(1, markers.size());
        Map<String, Object> added = (Map<String, Object>) markers.values().iterator().next();
        assertEquals("u1", added.get("editor"));
        assertEquals("Clock tower?", ((Map<String, Object>) added.get("q&a")).get("question"));
        Map<String, Object> where = (Map<String, Object>) added.get("location");
        // Saved in the map's own frame: within 0.01° of its origin, as the player stands at his reference.
        assertEquals(40.0, ((Number) where.get("latitude")).doubleValue(), 0.01);
        assertEquals(-3.0, ((Number) where.get("longitude")).doubleValue(), 0.01);
    }

    @Test
    public void aQuestionAddedInTheEditorByACreatorWhoNeverPlayedShowsOnTheGameScreen() {
        // m1 has an origin but no questions, and ed has never opened it as a player, so no
        // reference exists for ed.
        Screens.db("geoloot/coords/m1").setValue("40.0,-3.0");
        Screens.signIn("ed", "Ed");
        // Marks the creator's tutorial steps as seen so no overlay covers the add-point button.
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tutorial_mapedition2a", true).putBoolean("addquestion1", true).commit();
        // The creator's fix is near the origin, so the question is placed in the map's own frame.
        Screens.fix(40.001, -2.999);
        MapsCreator creator = Robolectric.buildActivity(MapsCreator.class, new Intent().putExtra("mapID", "m1")).setup().get();
        Screens.idle();
        creator.findViewById(R.id.addpoint_0009).performClick();
        View form = Screens.dialog().getCustomView();
        // The question field is listed again at the end, so its text is set last, after all four
        // answers are filled; every field gets "Answer " plus its view id.
        for (int id : new int[] {R.id.editText_question, R.id.editText_correct, R.id.editText_incorrect1,
                R.id.editText_incorrect2, R.id.editText_incorrect3, R.id.editText_question}) {
            ((EditText) form.findViewById(id)).setText("Answer " + id);
        }
        Screens.click(DialogAction.POSITIVE);

        // Switching to u1 and opening the game shows exactly the one question the creator saved.
        Screens.signIn("u1", "Ann");
        assertEquals(1, questions(open()).size());
    }

    @Test
    public void aLevelUpGrantsWildcardsOnceAndAReferralCreditsTheReferrer() {
        seedMap();
        Map<String, Object> level = new HashMap<>();
        level.put("name", "Ann");
        level.put("photo", "https://img.example/ann.png");
        // Level 2 with 14 answered: the level-2 card target is 15, so one more right answer
        // reaches level 3.
        level.put("level", 2L);
        level.put("markers", 14L);
        Screens.db("geoloot/level/u1").setValue(level);
        // r1 starts with 3 wildcards, so any credit to the referrer shows as a change from 3.
        Screens.db("geoloot/inventory/r1/wildcard").setValue(3L);
        MapsPlayer screen = open(new Intent().putExtra("mapID", "m1").putExtra("referrerID", "r1")
                .putExtra("referrerName", "Rita"));

        // Accepting the welcome dialog that names the referrer stores r1 as u1's referrer and
        // sends r1 one alert.
        showing(screen.getString(R.string.welcometogtst) + ", Rita.").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("r1", Screens.value("geoloot/referrer/u1"));
        assertEquals(1, ((Map<String, Object>) Screens.value("geoloot/useralerts/r1")).size());

        pick(reachAndOpenCapital(screen), "Madrid");
        // Worked example: 14 + 1 = 15 answered, which moves the level from 2 to 3 and shows the
        // level-up dialog.
        assertEquals(15L, Screens.value("geoloot/level/u1/markers"));
        assertEquals(3L, Screens.value("geoloot/level/u1/level"));
        assertNotNull(showing(screen.getString(R.string.yourlevelup) + " 3 "));
        // 20 + 5 for the level; a correct answer may add one more (a 25 % draw).
        Object wildcards = Screens.value("geoloot/inventory/u1/wildcard");
        assertTrue(String.valueOf(wildcards), wildcards.equals(25L) || wildcards.equals(26L));
        // The referrer gets 10 wildcards on the referred player's level-up (3 to 13) and a second
        // alert.
        assertEquals(13L, Screens.value("geoloot/inventory/r1/wildcard"));
        assertEquals(2, ((Map<String, Object>) Screens.value("geoloot/useralerts/r1")).size());
        // Changing the level record fires its listener again; the unchanged wildcard count shows
        // the level-up grant is not paid twice.
        Screens.db("geoloot/level/u1/name").setValue("Ann B");
        Screens.idle();
        assertEquals(wildcards, Screens.value("geoloot/inventory/u1/wildcard"));
    }

    @Test
    public void theRankingOpensALevelCardWhereAnAdminMessagesWarnsBansAndEditsAnInventory() {
        seedMap();
        Map<String, Object> admin = new HashMap<>();
        admin.put("name", "Ann");
        // The admin rank is what adds the message, warning and tools buttons to another player's
        // level card.
        admin.put("rank", "admin");
        admin.put("club", "true");
        Screens.db("geoloot/users/u1").setValue(admin);
        Map<String, Object> top = new HashMap<>();
        top.put("name", "Bob");
        top.put("photo", "https://img.example/bob.png");
        // p2's stored ranking number is -7 and shows as 7. Its row comes before u1's 0, so a lower
        // stored number ranks higher.
        top.put("number", -7L);
        Screens.db("geoloot/top/m1/p2").setValue(top);
        Map<String, Object> level = new HashMap<>();
        level.put("name", "Bob");
        level.put("photo", "https://img.example/bob.png");
        level.put("level", 2L);
        level.put("markers", 5L);
        Screens.db("geoloot/level/p2").setValue(level);
        // The wildcard count is stored as the string "3", and the inventory row shows it as "(3)".
        Screens.db("geoloot/inventory/p2/wildcard").setValue("3");
        MapsPlayer screen = open();

        screen.findViewById(R.id.uno).performClick();
        Screens.idle();
        MaterialDialog ranking = Screens.dialog();
        assertTrue(Screens.texts(ranking).startsWith(screen.getString(R.string.ranking)));
        assertEquals("[Bob (7), Ann (0)]", rows(ranking).toString());
        pick(ranking, "Bob (7)");
        String card = Screens.texts(Screens.dialog());
        // The card lists name, level, a blank line, the label and answered/target, here 5 of 15.
        assertTrue(card, card.startsWith("Bob\nNivel 2\n\npreguntas respondidas\n5/15\n"));

        // POSITIVE sends a message, NEGATIVE a warning and NEUTRAL opens the admin tools. The card
        // closes after each action, so the row is picked again each time.
        Screens.click(DialogAction.POSITIVE);
        type("Well played");
        // values() prints the children in key order, in braces, so a single pushed message reads
        // "{Well played}".
        assertEquals("{Well played}", values("geoloot/useralerts/p2"));
        pick(ranking, "Bob (7)");
        Screens.click(DialogAction.NEGATIVE);
        type("Be kind");
        assertEquals("{Be kind}", values("geoloot/userwarnings/p2"));
        pick(ranking, "Bob (7)");
        Screens.click(DialogAction.NEUTRAL);
        MaterialDialog tools = Screens.dialog();
        pick(tools, screen.getString(R.string.Ban));
        type("Cheating");
        assertEquals("Cheating", Screens.value("geoloot/banlist/p2"));
        pick(tools, screen.getString(R.string.edituserinventory));
        pick(Screens.dialog(), screen.getString(R.string.wildcards) + " (3)");
        type("50");
        assertEquals("50", Screens.value("geoloot/inventory/p2/wildcard"));

        // "cuatro" opens u1's own card; with no level record u1 is shown at level 1.
        screen.findViewById(R.id.cuatro).performClick();
        Screens.idle();
        assertTrue(Screens.texts(Screens.dialog()).startsWith("Ann\nNivel 1\n"));
    }

    @Test
    public void shareSendsTheMapsReferralLinkAndTheEditorOpensTheCreatorForTheOwnerOrAnAdmin() {
        seedMap();
        // A name under maps/users/u1/m1 makes u1 the owner of m1.
        Screens.db("geoloot/maps/users/u1/m1/name").setValue("Park");
        MapsPlayer screen = open();

        // "dos" shares the map: a chooser wraps a plain-text send intent.
        screen.findViewById(R.id.dos).performClick();
        Screens.idle();
        Intent chooser = Screens.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.linktitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link parameter inside the shared URL carries the map id and the sharer's id, joined
        // by "_refer_".
        assertTrue(text, text.startsWith(screen.getString(R.string.linkmsg) + " https://links.example/")
                && Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link")
                .equals("https://play-links.example/play843189489229/m1_refer_u1"));

        // For the owner, "tres" starts MapsCreator with the same mapID and finishes this screen.
        screen.findViewById(R.id.tres).performClick();
        Screens.idle();
        Intent editor = Screens.started(screen);
        assertEquals(MapsCreator.class.getName(), editor.getComponent().getClassName());
        assertEquals("m1", editor.getStringExtra("mapID"));
        assertTrue(screen.isFinishing());

        // Not the owner any more, but an admin: the editor opens too, with a notice.
        Screens.db("geoloot/maps/users/u1").setValue(null);
        Screens.db("geoloot/users/u1/rank").setValue("admin");
        Screens.idle();
        screen.findViewById(R.id.tres).performClick();
        Screens.idle();
        assertEquals(MapsCreator.class.getName(), Screens.started(screen).getComponent().getClassName());
        assertEquals("Editando mapa de usuario como administrador", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenAsksForLocationWaitsForAFixAndKeepsANearbyMapsQuestionsInPlace() {
        seedMap();
        Map<String, Object> place = new HashMap<>();
        // The map's location record holds a hash under "g" and the coordinates under "l", a point
        // near the origin.
        place.put("g", "ezjmgtw");
        place.put("l", java.util.Arrays.asList(40.0005, -2.9995));
        Screens.db("geoloot/maps/location/m1").setValue(place);
        // Terms and tutorial are marked as done, but no fix is set before building, so the screen
        // has to ask for location and wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tos", true).putBoolean("tutorial_mapplay2a", true).commit();
        MapsPlayer screen = Robolectric.buildActivity(MapsPlayer.class, new Intent().putExtra("mapID", "m1")).setup().get();
        Screens.idle();
        // The fine-location request uses request code 1 and asks for that one permission only.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals("[" + Manifest.permission.ACCESS_FINE_LOCATION + "]",
                java.util.Arrays.toString(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // Until a fix arrives, a waiting dialog shows the loading and waiting-for-location texts.
        MaterialDialog waiting = Screens.dialog();
        assertTrue(Screens.texts(waiting).startsWith(screen.getString(R.string.loadingmap) + "\n"
                + screen.getString(R.string.please_wait_location)));

        // Granted: updates start; the first fix, at the map, ends the wait and loads it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Screens.map(screen).isMyLocationEnabled());
        // The first fix, about 100 m from the map, closes the wait within one second and zooms the
        // camera to 14.
        Screens.fix(40.0012, -2.9991);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!waiting.isShowing());
        assertEquals(14f, Screens.map(screen).getCameraPosition().zoom, 0f);
        // Within distanceToNear (100 km by default) of the map: its questions stay where they were set,
        // and no reference point of the player's is stored.
        Marker capital = questions(screen).get("Capital");
        // Near the map the question keeps its stored coordinates (40.001, -2.999) and no reference
        // is written.
        assertEquals(40.001, capital.getPosition().latitude, 1e-9);
        assertEquals(-2.999, capital.getPosition().longitude, 1e-9);
        assertEquals(null, Screens.value("geoloot/reference/m1/u1"));
    }

    @Test
    public void aLocationRefusalWithNeverAskAgainIsNotAskedAgain() {
        seedMap();
        MapsPlayer screen = open();
        // Denied while shouldShowRequestPermissionRationale is false, which is the never-ask-again
        // case: no new request is made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        screen.onRequestPermissionsResult(123, fine, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());

        // A plain refusal is asked again.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], true);
        screen.onRequestPermissionsResult(123, fine, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void firstPlayShowsTheTutorialTheTermsAndTheEmailCheckUntilEachIsDone() {
        seedMap();
        // The address is unverified, and reset has cleared the terms and tutorial flags, so every
        // first-play step shows.
        FirebaseAuth.getInstance().signInUnverified("u1", "Ann", "u1@mail.example");
        Screens.fix(51.5, -0.1);
        MapsPlayer screen = Robolectric.buildActivity(MapsPlayer.class, new Intent().putExtra("mapID", "m1")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A new player's first materials bring their own tutorial, on top of the first step.
        java.util.List<String> steps = new java.util.ArrayList<>();
        // Clicks the top overlay until none is left, keeping the first line of each; the materials
        // step comes first, on top of the answer step.
        for (View overlay = showcase(screen); overlay != null; overlay = showcase(screen)) {
            steps.add(Screens.texts(overlay).split("\n")[0]);
            overlay.performClick();
        }
        assertEquals(java.util.Arrays.asList(screen.getString(R.string.tutorial_professionmaterials),
                screen.getString(R.string.tutorial_answer), screen.getString(R.string.tutorial_professions),
                screen.getString(R.string.tutorial_traps), screen.getString(R.string.tutorial_more)), steps);
        assertEquals(null, Screens.find(screen.findViewById(android.R.id.content), ShowcaseView.class));

        // NEUTRAL opens the terms page in a browser; POSITIVE accepts and closes the terms dialog.
        showing(screen.getString(R.string.registerTOS)).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("https://app.example/tos.html", Screens.started(screen).getDataString());
        showing(screen.getString(R.string.registerTOS)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(null, showing(screen.getString(R.string.registerTOS)));
        SharedPreferences prefs = screen.getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
        // Accepting stores the terms flag, and the finished tutorial stores its two step flags.
        assertTrue(prefs.getBoolean("tos", false) && prefs.getBoolean("tutorial_mapplay2a", false)
                && prefs.getBoolean("tutorial_professionmaterials", false));

        // VERIFIED asks again until the address is verified.
        showing(screen.getString(R.string.verifyemailcontent)).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.signIn("u1", "Ann");
        showing(screen.getString(R.string.verifyemailcontent)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(null, showing(screen.getString(R.string.verifyemailcontent)));

        // A second screen reads the stored flags and shows neither the tutorial nor the terms.
        MapsPlayer again = Robolectric.buildActivity(MapsPlayer.class, new Intent().putExtra("mapID", "m1")).setup().get();
        Screens.idle();
        assertEquals(null, Screens.find(again.findViewById(android.R.id.content), ShowcaseView.class));
        assertEquals(null, showing(screen.getString(R.string.registerTOS)));
    }

    @Test
    public void backClosesTheToolbarThenAnInfoWindowThenLeavesForNavigationOrThePreviousScreen() {
        seedMap();
        MapsPlayer screen = open();
        FABToolbarLayout toolbar = screen.findViewById(R.id.fabtoolbar);
        // The FAB opens the toolbar. Back first closes the toolbar, then an open info window, and
        // only then leaves.
        screen.findViewById(R.id.fabtoolbar_fab).performClick();
        assertTrue(toolbar.isToolbar());
        screen.onBackPressed();
        assertTrue(!toolbar.isToolbar());
        Marker capital = questions(screen).get("Capital");
        capital.showInfoWindow();
        screen.onBackPressed();
        assertTrue(!capital.isInfoWindowShown());
        assertTrue(!screen.isFinishing());
        assertEquals(null, Screens.started(screen));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Without a "from" extra, leaving starts the navigation screen.
        assertEquals(navigation.class.getName(), Screens.started(screen).getComponent().getClassName());

        // With "from" set to "list", back finishes the screen and starts nothing.
        MapsPlayer fromList = open(new Intent().putExtra("mapID", "m1").putExtra("from", "list"));
        fromList.onBackPressed();
        assertTrue(fromList.isFinishing());
        assertEquals(null, Screens.started(fromList));
    }

    @Test
    public void closedScreensLeaveNoCheckRunningAndTheirMapsTakeNoMoreQuestionsOrMessages() {
        seedMap();
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tos", true).putBoolean("tutorial_mapplay2a", true).commit();
        Intent intent = new Intent().putExtra("mapID", "m1");
        // No fix ever comes: the player leaves the wait through GO BACK.
        ActivityController<MapsPlayer> waiting = Robolectric.buildActivity(MapsPlayer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        showing(waiting.get().getString(R.string.please_wait_location)).getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(waiting.get().isFinishing());
        // Driving the lifecycle through destroy is what should stop the screen's timers and
        // listeners.
        waiting.pause().stop().destroy();
        // With a fix the map loads and its scans start.
        Screens.fix(51.5, -0.1);
        ActivityController<MapsPlayer> played = Robolectric.buildActivity(MapsPlayer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, questions(played.get()).size());
        com.google.android.gms.maps.GoogleMap map = Screens.map(played.get());
        // The marker count is taken before the screen is destroyed, so later growth would show a
        // listener still running.
        int markers = map.getMarkers().size();
        played.pause().stop().destroy();

        addQuestion("q2", "River", 40.002, -2.9995);
        Map<String, Object> snackbar = new HashMap<>();
        snackbar.put("message", "Welcome back");
        Screens.db("geoloot/useralerts/u1/a1").setValue("Your map was approved");
        Screens.db("geoloot/usersnackbars/u1/s1").setValue(snackbar);
        // After two minutes no task is left scheduled on the main looper, and the new question,
        // alert and snackbar reach no destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(markers, map.getMarkers().size());
        // The alert and the snackbar wait for the next open: not marked as sent, not deleted.
        assertEquals(null, Screens.value("geoloot/sended_useralerts/u1/a1"));
        assertEquals(snackbar, Screens.value("geoloot/usersnackbars/u1/s1"));
    }

    @Test
    public void playGamesCallsWithoutAGamesAccountAskToSignInAndPlayGoesOn() {
        seedMap();
        MapsPlayer screen = open();
        // Five seconds in, the silent sign-in fails and the sign-in screen is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(11, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // The ranking's MORE LEADERBOARDS and ACHIEVEMENTS.
        for (DialogAction games : new DialogAction[] {DialogAction.POSITIVE, DialogAction.NEUTRAL}) {
            screen.findViewById(R.id.uno).performClick();
            Screens.idle();
            Screens.click(games);
            assertEquals(screen.getString(R.string.mustplaygames) + "\n" + screen.getString(R.string.CANCEL) + "\n"
                    + screen.getString(R.string.ACCESS) + "\n", Screens.texts(Screens.dialog()));
            Screens.click(DialogAction.POSITIVE);
            assertEquals(11, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        }
        // Achievements and events on a right answer go through and the answer is kept.
        pick(reachAndOpenCapital(screen), "Madrid");
        assertEquals("g", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
    }

    /** How many child listeners the database holds on a path. */
    private static int childListeners(String path) throws Exception {
        // Reads the registration list from the static field of the database's Store class. A
        // registration counts when its childListener is set and its query path, joined with "/",
        // equals the given path.
        Class<?> registration = Class.forName("com.google.firebase.database.Store$Registration");
        int count = 0;
        for (Object each : (java.util.List<?>) Screens.field(Class.forName("com.google.firebase.database.Store"),
                "registrations", null, null)) {
            Object query = Screens.field(registration, "query", each, null);
            if (Screens.field(registration, "childListener", each, null) != null && path.equals(String.join("/",
                    (java.util.List<String>) Screens.field(com.google.firebase.database.Query.class, "path", query, null)))) {
                count++;
            }
        }
        return count;
    }

    /** The view on top of the screen's content. */
    /** The showcase step shown last (on top of the others), or null. */
    private static View showcase(MapsPlayer screen) {
        // Children added last are drawn on top, so the search goes from the last child down.
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** Types into the open dialog's input and sends it. */
    private static void type(String text) {
        Screens.find(Screens.dialog().getWindow().getDecorView(), EditText.class).setText(text);
        Screens.click(DialogAction.POSITIVE);
    }

    /** The values of the children stored under a path, in key order. */
    private static String values(String path) {
        // A TreeMap sorts the children by key; the list's brackets become braces to match the
        // expected strings.
        return new java.util.TreeMap<>((Map<String, Object>) Screens.value(path)).values().toString()
                .replace('[', '{').replace(']', '}');
    }

    /** The texts of a dialog's list rows. */
    private static java.util.List<String> rows(MaterialDialog dialog) {
        ListView list = Screens.find(dialog.getWindow().getDecorView(), ListView.class);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row; trim drops the padding and
            // the final newline added by Screens.texts.
            rows.add(Screens.texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * Walks the player to the Capital question (the nearby scan records "o"), then clicks its info
     * window: the question dialog.
     */
    private static MaterialDialog reachAndOpenCapital(MapsPlayer screen) {
        // (51.501, -0.099) is exactly where Capital is placed for the reference (51.5, -0.1). Two
        // seconds give the nearby scan time to store "o" and change the snippet.
        Screens.fix(51.501, -0.099);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("o", Screens.value("geoloot/maps/markers/m1/q1/userdata/u1/color"));
        Marker marker = questions(screen).get("Capital");
        assertEquals("Toca para responder", marker.getSnippet());
        screen.onInfoWindowClick(marker);
        Screens.idle();
        return Screens.dialog();
    }

    /** The open dialog whose texts contain the given text, or null. */
    private static MaterialDialog showing(String text) {
        // getShownDialogs also returns dialogs already dismissed, so isShowing is checked before
        // the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing() && Screens.texts(dialog).contains(text)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /** Clicks the row of a dialog's list that shows the given text. */
    private static void pick(MaterialDialog dialog, String text) {
        ListView list = Screens.find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches either by its adapter item or by its rendered text, since some lists,
            // such as the ranking, show text that is not their item. rows() is rebuilt on every
            // pass.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i))) || text.equals(rows(dialog).get(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.idle();
                return;
            }
        }
        // A missing row throws AssertionError, so the calling test fails right here.
        throw new AssertionError("no row " + text);
    }

    /** The question markers on the screen's map (those made by the editor "ed"), by title. */
    private static Map<String, Marker> questions(MapsPlayer screen) {
        Map<String, Marker> questions = new HashMap<>();
        for (Marker marker : Screens.map(screen).getMarkers()) {
            // Keeping only markers tagged with MarkerData and owned by "ed" leaves out any other
            // marker on the map.
            if (marker.getTag() instanceof MarkerData && "ed".equals(((MarkerData) marker.getTag()).getOwnerId())) {
                questions.put(marker.getTitle(), marker);
            }
        }
        return questions;
    }

    /** Map m1 made at (40.0, -3.0) by "ed", with one question 0.001° north-east of its origin. */
    static void seedMap() {
        // The origin is stored as one "latitude,longitude" string.
        Screens.db("geoloot/coords/m1").setValue("40.0,-3.0");
        Map<String, Object> editor = new HashMap<>();
        editor.put("name", "Ed");
        editor.put("photo", "https://img.example/ed.png");
        editor.put("level", 2L);
        editor.put("markers", 5L);
        Screens.db("geoloot/level/ed").setValue(editor);
        addQuestion("q1", "Capital", 40.001, -2.999);
    }

    private static void addQuestion(String key, String title, double lat, double lng) {
        Map<String, Object> qa = new HashMap<>();
        // Every seeded question has the same text and answers whatever its title, so "Madrid" is
        // always the right one.
        qa.put("question", "Capital of Spain?");
        qa.put("correct", answer("correct", "Madrid"));
        qa.put("incorrect1", answer("incorrect1", "Paris"));
        qa.put("incorrect2", answer("incorrect2", "Rome"));
        qa.put("incorrect3", answer("incorrect3", "Lisbon"));
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", lat);
        location.put("longitude", lng);
        Map<String, Object> marker = new HashMap<>();
        marker.put("title", title);
        marker.put("editor", "ed");
        marker.put("q&a", qa);
        marker.put("location", location);
        Screens.db("geoloot/maps/markers/m1/" + key).setValue(marker);
    }

    /**
     * Each answer is a one-entry map keyed by its own slot name, such as "correct" or
     * "incorrect1".
     */
    private static Map<String, Object> answer(String name, String text) {
        Map<String, Object> answer = new HashMap<>();
        answer.put(name, text);
        return answer;
    }

    /** Opens map m1 for the signed-in player with a fix at (51.5, -0.1), past the tutorial and terms. */
    private static MapsPlayer open() {
        return open(new Intent().putExtra("mapID", "m1"));
    }

    /**
     * Writes the terms and tutorial flags and sets the fix before building, because the screen
     * reads both while it starts. setup() runs create, start and resume.
     */
    private static MapsPlayer open(Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("tos", true).putBoolean("tutorial_mapplay2a", true).commit();
        Screens.fix(51.5, -0.1);
        MapsPlayer screen = Robolectric.buildActivity(MapsPlayer.class, intent).setup().get();
        // The "loading map" wait closes on the first second's check after the map has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }
}
