package cyrimex.geotest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: a clean database and user, the main looper, dialogs, texts, a location fix. */
final class Screens {

    private Screens() {
    }

    /** Empties the database and signs out (both live for the whole process, as in the app). */
    static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().e();
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signIn(uid, name, uid + "@mail.example");
    }

    /** The reference at a slash-separated path under the database root. */
    static DatabaseReference db(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String part : path.split("/")) {
            ref = ref.child(part);
        }
        return ref;
    }

    /** Runs what is posted to the main looper, including delayed work that is due by now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** Clicks a button of the open material dialog as a user would. */
    static void click(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /** The texts of a view tree's visible views, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The activity the given one started last, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Grants location and gives the GPS provider a fix (the fused location stand-in reads it). */
    static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        idle();
    }
}
