/*
 * Robolectric tests that drive the report_list activity with report_type "questions" against
 * database paths seeded through the Screens helpers. Each test starts from a reset store with an
 * admin signed in, writes a question marker under map1 and pushes reports under
 * geoloot/reports/questions, then opens the screen. It then taps rows and MaterialDialog buttons
 * in the order a user would, calling dialog() after each click to reach the dialog that click
 * opened. Assertions read either the text that views and adapters render or the values written
 * back to the database. The private helpers build rows through the adapters, so every row is
 * checked and not only those that would be on screen.
 */
package cyrimex.geotest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static cyrimex.geotest.Screens.click;
import static cyrimex.geotest.Screens.db;
import static cyrimex.geotest.Screens.dialog;
import static cyrimex.geotest.Screens.idle;
import static cyrimex.geotest.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admins' moderation screen: list, review, state, edit and people jobs of a question report. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    @Before
    public void setUp() {
        // Reset comes first so that database values, dialogs and the signed-in user from an
        // earlier test cannot leak into this one.
        Screens.reset();
        Screens.signIn("admin1", "Ada");
        // Stores the signed-in user's own record under the same id given to signIn, with rank
        // admin, before any screen is opened.
        db("geoloot/users/admin1").setValue(map("name", "Ada", "rank", "admin", "club", "false"));
    }

    @Test
    public void listsReportsNewestFirstFilteredByStateAndWord() {
        // Three reports pushed in this order get ascending push keys, one report for each of the
        // three states.
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        report("rep2", "Typo in the river name", "Ortografía", "River", "solved");
        report("rep3", "Insulting words in the question", "Ofensiva", "Mountain", "invalid");
        report_list screen = open();

        // Each row renders the category, then the description cut after 18 characters with "..."
        // added, then the entry name of its state icon. "The answer marked " is exactly 18
        // characters. rep3 was pushed last, so it is listed first.
        assertEquals("Ofensiva\nInsulting words in...\ninvalid\n"
                + "Ortografía\nTypo in the river ...\nsolved\n"
                + "Respuesta incorrecta\nThe answer marked ...\nopen\n", rows(screen));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // Index 0 of the filter list is the open state, so only rep1 drops out once the choice is
        // confirmed.
        list(dialog()).performItemClick(null, 0, 0); // unticks "Abiertos"
        click(DialogAction.POSITIVE);
        assertEquals("Ofensiva\nInsulting words in...\ninvalid\nOrtografía\nTypo in the river ...\nsolved\n", rows(screen));

        MaterialSearchView search = screen.findViewById(R.id.search_view);
        search.showSearch();
        EditText field = Screens.find(search, EditText.class);
        // The lowercase query "ofens" still finds the category "Ofensiva", and the state filter
        // chosen above stays applied to the result.
        field.setText("ofens");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets the search callbacks posted to the main looper run before the rows are read.
        idle();
        assertEquals("Ofensiva\nInsulting words in...\ninvalid\n", rows(screen));
    }

    @Test
    public void filterRefusesToUntickTheLastStateAndKeepsIt() {
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        report("rep3", "Insulting words in the question", "Ofensiva", "Mountain", "invalid");
        report_list screen = open();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ListView states = list(dialog());
        states.performItemClick(null, 0, 0); // unticks "Abiertos"
        states.performItemClick(null, 1, 0); // unticks "Resueltos"
        // Only "Inválidos" is still ticked at this point, so this click must be refused and the
        // box stays checked.
        states.performItemClick(null, 2, 0); // "Inválidos" is the last one: refused
        assertTrue(states.isItemChecked(2));
        assertEquals("Elige al menos una", ShadowToast.getTextOfLatestToast());
        click(DialogAction.POSITIVE);
        // Even with a single open report hidden, the kept state still matches the invalid report.
        assertEquals("Ofensiva\nInsulting words in...\ninvalid\n", rows(screen));
    }

    @Test
    public void rowTapShowsTheQuestionWithItsAnswersAndActions() {
        question();
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        report_list screen = open();

        tapRow(screen, 0);

        // The answers dialog shows the question as its title, then the four answers, then the
        // three buttons. Later tests use them as NEUTRAL for DETAILS, NEGATIVE for ACTIONS and
        // POSITIVE for STATE.
        MaterialDialog answers = dialog();
        String shown = texts(answers);
        assertTrue(shown, shown.startsWith("Capital of France?\n"));
        for (String text : new String[] {"Paris", "Rome", "Madrid", "Berlin", "DETAILS", "ACTIONS", "STATE"}) {
            assertTrue(shown, shown.contains(text + "\n"));
        }
    }

    @Test
    public void solvedStateIsWrittenAndSentAndTheCheckedBoxDeletesTheQuestion() {
        question();
        report("rep0", "The question has two right answers", "Respuesta incorrecta", "Capital", "open");
        // The later push, id, is newest and so sits at row 0. The rep0 report on the same question
        // sits at row 1.
        String id = report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        report_list screen = open();
        tapRow(screen, 0);
        click(DialogAction.POSITIVE); // STATE
        // Unticking the state dialog's checkbox is what keeps the question when the report is
        // solved.
        Screens.find(dialog().getWindow().getDecorView(), CheckBox.class).setChecked(false);
        list(dialog()).performItemClick(null, 0, 0); // Resuelto, the question kept
        idle();
        // The marker is still there after the first solve, because the box was unticked.
        assertEquals("Capital", Screens.value("geoloot/maps/markers/map1/mk1/title"));

        // Row 1 is the earlier rep0 report on the same marker.
        tapRow(screen, 1);
        click(DialogAction.POSITIVE); // STATE
        String shown = texts(dialog());
        // The state choices list only Resuelto and Inválido, with no Abierto option.
        assertTrue(shown, shown.contains("Resuelto\nInválido\n") && !shown.contains("Abierto"));
        // The checkbox is ticked again when the dialog reopens, so this solve deletes the
        // question.
        assertTrue(Screens.find(dialog().getWindow().getDecorView(), CheckBox.class).isChecked());
        list(dialog()).performItemClick(null, 0, 0); // Resuelto
        idle();

        assertEquals("solved", Screens.value("geoloot/reports/questions/" + id + "/state"));
        // One element in the printed list means exactly one alert was pushed to rep1. It came from
        // the first solve.
        assertEquals("[Tu denuncia se ha resuelto. Gracias.]", children("geoloot/useralerts/rep1"));
        // The second solve, with the box ticked, removed the whole marker and pushed one warning
        // to the question's editor, ed1.
        assertNull(Screens.value("geoloot/maps/markers/map1/mk1"));
        assertEquals("[Tu pregunta era inapropiada y se ha revisado.]", children("geoloot/userwarnings/ed1"));
    }

    @Test
    public void detailsShowTheReportAndEditTheQuestionAndTheCategory() {
        question();
        String id = report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        tapRow(open(), 0);

        click(DialogAction.NEUTRAL); // DETAILS
        assertTrue(texts(dialog()).contains("Descripción: The answer marked as correct is wrong\n\n"
                + "Categoría: Respuesta incorrecta\n"));
        // Inside the details dialog, NEGATIVE opens the question editor, filled from the marker's
        // q&a node.
        click(DialogAction.NEGATIVE); // EDIT QUESTION
        MaterialDialog edit = dialog();
        EditText questionField = edit.findViewById(R.id.editText_question);
        assertEquals("Capital of France?", questionField.getText().toString());
        questionField.setText("Hi");
        // A two-letter question keeps the EDIT button disabled. A full question with a filled
        // correct answer enables it below.
        assertFalse(edit.getActionButton(DialogAction.POSITIVE).isEnabled());
        questionField.setText("Which city is the capital of France?");
        ((EditText) edit.findViewById(R.id.editText_correct)).setText("Paris city");
        assertTrue(edit.getActionButton(DialogAction.POSITIVE).isEnabled());
        click(DialogAction.POSITIVE); // EDIT

        assertEquals("Which city is the capital of France?", Screens.value("geoloot/maps/markers/map1/mk1/q&a/question"));
        // Each answer is stored under a node whose child repeats the node's name, so the path
        // reads correct/correct.
        assertEquals("Paris city", Screens.value("geoloot/maps/markers/map1/mk1/q&a/correct/correct"));
        // Fields the user did not touch are written back unchanged.
        assertEquals("Rome", Screens.value("geoloot/maps/markers/map1/mk1/q&a/incorrect1/incorrect1"));
        // After saving, the answers dialog is shown again with the new question as its title.
        assertTrue(texts(dialog()).startsWith("Which city is the capital of France?\n"));

        click(DialogAction.NEUTRAL); // DETAILS
        click(DialogAction.NEUTRAL); // CHANGE CATEGORY
        // CONTINUE stays disabled until a category is picked.
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        list(dialog()).performItemClick(null, 2, 0);
        click(DialogAction.POSITIVE); // CONTINUE
        // Index 2 of the category list is stored as "Faltas de ortografía".
        assertEquals("Faltas de ortografía", Screens.value("geoloot/reports/questions/" + id + "/category"));
    }

    @Test
    public void aSecondCategoryChangeIsWrittenOnceAndStays() {
        question();
        String id = report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        report_list screen = open();
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Changes the category twice, picking index 2 and then index 3, on the same report from
        // the same open screen.
        for (int category = 2; category <= 3; category++) {
            tapRow(screen, 0);
            click(DialogAction.NEUTRAL); // DETAILS
            click(DialogAction.NEUTRAL); // CHANGE CATEGORY
            list(dialog()).performItemClick(null, category, 0);
            // Pressed without the click helper, so the pending tasks are run only by the bounded
            // loop below.
            dialog().getActionButton(DialogAction.POSITIVE).performClick(); // CONTINUE
            // If each category write kept setting off another write, the looper would never go
            // idle. The cap of 100 tasks ends the loop, and the assertion then fails instead of
            // the test hanging.
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
        assertTrue("the category keeps changing", looper.isIdle());
        // The last choice, index 3, is the value that stays stored.
        assertEquals("Otro motivo", Screens.value("geoloot/reports/questions/" + id + "/category"));
    }

    @Test
    public void aNewMarkerOnAnEarlierReportsMapLeavesTheOpenReportsQuestion() {
        question();
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        db("geoloot/maps/markers/map2/mk2").setValue(map("title", "River", "editor", "ed2",
                "q&a", map("question", "Longest river?", "correct", map("correct", "Nile"),
                        "incorrect1", map("incorrect1", "Ebro"), "incorrect2", map("incorrect2", "Tajo"),
                        "incorrect3", map("incorrect3", "Duero"))));
        // The River report is pushed later, so it becomes row 0 and the Capital report becomes row
        // 1.
        db("geoloot/reports/questions").push().setValue(map("reporter", "rep2", "description", "Two rivers are just as long",
                "category", "Otro motivo", "timestamp", "2024/05/02 10:00:00", "map", "map2", "title", "River", "state", "open"));
        report_list screen = open();
        // The Capital report is opened first, so its map, map1, has been looked at before the
        // River report is opened.
        tapRow(screen, 1); // Capital
        dialog().dismiss();
        tapRow(screen, 0); // River
        // A change under map1 after the River report is open must not replace the question the
        // editor loads.
        db("geoloot/maps/markers/map1/mk3").setValue(map("title", "mk3", "editor", "ed1")); // map1's editor adds a marker
        idle();

        click(DialogAction.NEUTRAL); // DETAILS
        click(DialogAction.NEGATIVE); // EDIT QUESTION
        // The editor still loads the question of the report opened last.
        assertEquals("Longest river?", ((EditText) dialog().findViewById(R.id.editText_question)).getText().toString());
    }

    @Test
    public void deleteInTheQuestionEditorRemovesTheQuestionAndClosesTheEditor() {
        question();
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        tapRow(open(), 0);
        click(DialogAction.NEUTRAL); // DETAILS
        click(DialogAction.NEGATIVE); // EDIT QUESTION
        MaterialDialog edit = dialog();
        // In the question editor, NEGATIVE is DELETE.
        click(DialogAction.NEGATIVE); // DELETE
        assertNull(Screens.value("geoloot/maps/markers/map1/mk1"));
        // The editor dialog is dismissed as soon as the marker is removed.
        assertFalse(edit.isShowing());
    }

    @Test
    public void actionsOpenLevelCardsWhoseToolsMessageWarnBanAndEditInventory() {
        question();
        report("rep1", "The answer marked as correct is wrong", "Respuesta incorrecta", "Capital", "open");
        db("geoloot/level/rep1").setValue(map("name", "Rita", "level", 2L, "markers", 7L));
        db("geoloot/level/ed1").setValue(map("name", "Eddie", "level", 3L, "markers", 20L));
        // One count for each of the eleven inventory keys, 1 through 11, so each row's number
        // shows which key it comes from.
        db("geoloot/inventory/rep1").setValue(map("wildcard", 1L, "darkness", 2L, "blood", 3L, "ice", 4L,
                "light", 5L, "fire", 6L, "shadow", 7L, "magic", 8L, "wild", 9L, "water", 10L, "electricity", 11L));
        tapRow(open(), 0);
        MaterialDialog answers = dialog();

        // On the ACTIONS chooser, NEGATIVE opens the reporter's card and POSITIVE opens the
        // editor's card.
        MaterialDialog card = card(answers, DialogAction.NEGATIVE); // reporter
        // The card shows the name, the level and the stored markers count over a fixed total. Its
        // buttons are NEUTRAL for TOOLS, NEGATIVE for WARNING and POSITIVE for MESSAGE.
        assertEquals("Rita\nNivel 2\n\npreguntas respondidas\n7/15\nTOOLS\nWARNING\nMESSAGE\n", texts(card));
        ImageView photo = Screens.find(card.getWindow().getDecorView(), ImageView.class);
        assertEquals(156, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the round avatar
        click(DialogAction.POSITIVE); // MESSAGE
        send("Thanks for the report");
        // A message is pushed under useralerts for the card's user.
        assertEquals("[Thanks for the report]", children("geoloot/useralerts/rep1"));

        card = card(answers, DialogAction.POSITIVE); // editor
        assertTrue(texts(card).startsWith("Eddie\nNivel 3\n"));
        click(DialogAction.NEGATIVE); // WARNING
        send("Check your questions");
        // A warning is pushed under userwarnings for the card's user.
        assertEquals("[Check your questions]", children("geoloot/userwarnings/ed1"));

        card(answers, DialogAction.NEGATIVE);
        click(DialogAction.NEUTRAL); // TOOLS
        MaterialDialog tools = dialog();
        // Index 0 of the tools list is the ban. The text typed in is stored as the value under
        // banlist for that user.
        list(tools).performItemClick(null, 0, 0); // Ban
        send("Spam");
        assertEquals("Spam", Screens.value("geoloot/banlist/rep1"));

        list(tools).performItemClick(null, 1, 0); // Edit inventory
        idle();
        assertTrue(texts(dialog()).startsWith("Editar inventario\n"));
        // The inventory rows follow a fixed key order, wildcard first and electricity last, each
        // with its stored count.
        assertEquals("Comodines (1)\nOscuridad (2)\nSangre (3)\nHielo (4)\nLuz (5)\nFuego (6)\n"
                + "Sombra (7)\nMagia (8)\nSalvaje (9)\nAgua (10)\nElectricidad (11)\n", rows(list(dialog())));
        // Index 2 is the blood key. The number typed in replaces its stored count.
        list(dialog()).performItemClick(null, 2, 0); // Sangre
        send("12");
        assertEquals("12", Screens.value("geoloot/inventory/rep1/blood"));
        // The list is redrawn with the new count.
        assertTrue(rows(list(dialog())).contains("Sangre (12)\n"));
    }

    /** Opens ACTIONS on the answers dialog and picks the editor (positive) or the reporter (negative). */
    private static MaterialDialog card(MaterialDialog answers, DialogAction who) {
        // NEGATIVE on the answers dialog is ACTIONS. Waiting for idle lets the chooser dialog
        // appear before the caller's button is clicked.
        answers.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        click(who);
        return dialog();
    }

    /** Types into the open input dialog and presses its positive button. */
    private static void send(String text) {
        Screens.find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        click(DialogAction.POSITIVE);
    }

    /** The values of a node's children (pushed messages). */
    private static String children(String path) {
        Object node = Screens.value(path);
        // Pushed children sit under generated keys, so only their values are compared. A missing
        // node prints "null", and a leaf prints its own value.
        return node instanceof Map ? String.valueOf(((Map<?, ?>) node).values()) : String.valueOf(node);
    }

    @Test
    public void aClosedScreenStopsWatchingTheConnectionAndLeavesLaterSnackbarsForTheNextOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), report_list.class)
                .putExtra("report_type", "questions");
        ActivityController<report_list> controller = Robolectric.buildActivity(report_list.class, intent).setup();
        idle();
        // The activity is taken through its full teardown before the connection and snackbar
        // changes happen.
        controller.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report that it has no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        db("geoloot/usersnackbars/admin1/s1").setValue(map("message", "Welcome back"));
        // Two seconds of main-looper time allows any delayed checks or listeners to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(controller.get().noConnectionDialog.isShowing());
        // The snackbar record is left in place, so the next screen that opens can still show it.
        assertEquals(map("message", "Welcome back"), Screens.value("geoloot/usersnackbars/admin1/s1"));
    }

    private static report_list open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), report_list.class)
                .putExtra("report_type", "questions");
        // setup() runs the activity through create, start and resume. The idle call after it
        // delivers the first database callbacks that fill the list.
        report_list screen = Robolectric.buildActivity(report_list.class, intent).setup().get();
        idle();
        return screen;
    }

    /** A question "Capital" by ed1 on map1, as the map editor writes it. */
    private static void question() {
        db("geoloot/maps/markers/map1/mk1").setValue(map("title", "Capital", "editor", "ed1",
                "q&a", map("question", "Capital of France?",
                        "correct", map("correct", "Paris"),
                        "incorrect1", map("incorrect1", "Rome"),
                        "incorrect2", map("incorrect2", "Madrid"),
                        "incorrect3", map("incorrect3", "Berlin"))));
    }

    /** A report on question title of map1, as the player screen writes it. */
    private static String report(String reporter, String description, String category, String title, String state) {
        // Push keys sort in creation order, which is the order the list's newest-first display
        // relies on.
        DatabaseReference ref = db("geoloot/reports/questions").push(); // push
        ref.setValue(map("reporter", reporter, "description", description, "category", category,
                "timestamp", "2024/05/01 10:00:00", "map", "map1", "title", title, "state", state));
        // Tests use the returned key to read the report's own state and category paths.
        return ref.getKey();
    }

    private static void tapRow(report_list screen, int position) {
        ListView list = screen.findViewById(R.id.map_list);
        // The list is never laid out in these tests, so a row view is built from the adapter and
        // passed to the click handler.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Category, description and the name of the state icon of each report row. */
    private static String rows(report_list screen) {
        ListView list = screen.findViewById(R.id.map_list);
        StringBuilder out = new StringBuilder();
        // An adapter that has not been set yet, before the data arrives, gives an empty result
        // instead of an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The drawable's source resource id, turned into its entry name below, stands for the
            // report's state, for example "open".
            int icon = shadowOf(((ImageView) row.findViewById(R.id.map_list_icon)).getDrawable()).getCreatedFromResId();
            out.append(texts(row)).append(screen.getResources().getResourceEntryName(icon)).append('\n');
        }
        return out.toString();
    }

    /** The texts of every row of a list, as its adapter draws them (not only the rows on screen). */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list)));
        }
        return out.toString();
    }

    private static ListView list(MaterialDialog dialog) {
        return Screens.find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments alternate key and value, so map("state", "open") gives {state=open}. An
            // odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String
            // throws ClassCastException.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
