/*
 * Drives sign_in as a user would. The terms gate depends on the tos flag in GTST_PREFS, which
 * accepting sets. With the flag set, sign_in either starts SignInScreen for a result or, when a
 * user is already signed in, goes straight to navigation. The sign-in test builds SignInScreen
 * from the intent that sign_in sent and hands the result back with receiveResult. Deep links are
 * resolved through the manifest, as the system would resolve them, before the activity is built.
 */
package cyrimex.geotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.firebase.ui.auth.SignInScreen;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry screen: terms gate, sign-in, greeting and map links. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // No user is signed in here, so each test starts signed out unless it calls
        // Screens.signIn.
        Screens.reset();
    }

    @Test
    public void firstStartAsksForTheTermsAndAcceptingOpensSignIn() {
        // The preferences are empty, so tos is false and the terms dialog opens during setup.
        sign_in screen = Robolectric.buildActivity(sign_in.class).setup().get();

        assertTrue(Screens.texts(Screens.dialog()).contains("Al continuar aceptas los términos de uso."));
        Screens.click(DialogAction.POSITIVE);

        // Accepting stores tos as true and starts SignInScreen.
        assertTrue(prefs().getBoolean("tos", false));
        assertEquals(SignInScreen.class.getName(), Screens.started(screen).getComponent().getClassName());
    }

    @Test
    public void termsMoreInfoOpensTheTermsLinkAndExitLeaves() {
        sign_in screen = Robolectric.buildActivity(sign_in.class).setup().get();

        // NEUTRAL opens the terms link but the dialog stays up, so the NEGATIVE click below still
        // finds it through Screens.dialog.
        Screens.click(DialogAction.NEUTRAL);
        Intent link = Screens.started(screen);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app.example/tos.html", link.getDataString());

        Screens.click(DialogAction.NEGATIVE);
        assertTrue(screen.isFinishing());
        // Exit both finishes the screen and sends a home intent, and tos stays false, so the gate
        // returns on the next start.
        assertTrue(Screens.started(screen).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!prefs().getBoolean("tos", false));
    }

    @Test
    public void signInScreenSignsTheUserInAndALaterStartGreetsThem() {
        prefs().edit().putBoolean("tos", true).commit();
        sign_in screen = Robolectric.buildActivity(sign_in.class).setup().get();
        // sign_in starts SignInScreen for a result; the same intent builds that activity and later
        // matches the result handed back.
        Intent signInIntent = shadowOf(screen).getNextStartedActivityForResult().intent;

        SignInScreen signIn = Robolectric.buildActivity(SignInScreen.class, signInIntent).setup().get();
        // The fields sit in the content frame's first child: the name at index 0, the email at 1
        // and the submit view at 2.
        ViewGroup fields = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Ana");
        ((EditText) fields.getChildAt(1)).setText("ana@mail.example");
        fields.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("Ana", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        // Delivers RESULT_OK to sign_in as if SignInScreen had returned it; idle then runs
        // whatever sign_in posted in reply.
        shadowOf(screen).receiveResult(signInIntent, Activity.RESULT_OK, null);
        Screens.idle();
        assertEquals(navigation.class.getName(), Screens.started(screen).getComponent().getClassName());

        // A new start with tos set and Ana signed in greets her with a toast and goes to
        // navigation without showing the sign-in screen.
        sign_in again = Robolectric.buildActivity(sign_in.class).setup().get();
        assertEquals("Has iniciado sesión como Ana", ShadowToast.getTextOfLatestToast());
        assertEquals(navigation.class.getName(), Screens.started(again).getComponent().getClassName());
    }

    @Test
    public void mapLinkOpensThePublicMapOrSaysItIsMissing() throws Exception {
        Screens.signIn("u1", "Ana");
        prefs().edit().putBoolean("tos", true).commit();

        // Link paths take the form map id, then _refer_, then referrer id, so M1_refer_u2 names
        // map M1 and referrer u2.
        sign_in missing = startWithLink("M1_refer_u2");
        assertTrue(Screens.texts(Screens.dialog()).contains("El mapa no existe o es privado"));
        // With nothing stored at maps/public/M1 the missing-map dialog shows, and OK leads to
        // navigation.
        Screens.click(DialogAction.POSITIVE);
        assertEquals(navigation.class.getName(), Screens.started(missing).getComponent().getClassName());

        Map<String, Object> map = new HashMap<>();
        map.put("location", "old town");
        map.put("state", "public");
        map.put("icon", "city_circleback");
        map.put("timestamp", "2020/01/02 10:00:00");
        Screens.db("geoloot/maps/public/M1").setValue(map);
        Intent play = Screens.started(startWithLink("M1_refer_u2"));
        assertEquals(MapsPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("M1", play.getStringExtra("mapID"));
        assertEquals("u2", play.getStringExtra("referrerID"));
        // referrerName carries Ana, the signed-in user's name, not a name looked up for u2.
        assertEquals("Ana", play.getStringExtra("referrerName"));
    }

    /** The deep link MapsPlayer's share puts into its dynamic link, opened as the system would. */
    private static sign_in startWithLink(String path) throws Exception {
        // CATEGORY_BROWSABLE is the category a browser adds, so only an activity whose link filter
        // accepts browsable intents resolves; the cast fails if the manifest picks anything other
        // than sign_in.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play-links.example/play843189489229/" + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        sign_in screen = (sign_in) Robolectric.buildActivity(Screens.resolve(link), link).setup().get();
        // Drains the looper so that work the screen posted has run before the caller looks at
        // dialogs or intents.
        Screens.idle();
        return screen;
    }

    private static android.content.SharedPreferences prefs() {
        // The same preferences file that the screen tests use for the tutorial flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
    }
}
