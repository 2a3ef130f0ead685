/*
 * Static helpers that the Robolectric screen tests build on. db turns a slash path into a
 * reference, and value reads that reference back through a one-shot listener, draining the main
 * looper with idle so that writes made by a screen are visible to the asserts. dialog and click
 * act on the latest showing material dialog, and click idles afterwards; texts flattens a window
 * or a dialog to its visible labels. The reflective field helper serves reset, which swaps
 * Picasso's static instance, and map, which reads the map fragment's private map.
 */
package cyrimex.geotest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: a clean database and user, the main looper, dialogs, texts, a location fix. */
final class Screens {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Screens() {
    }

    /**
     * Empties the database and signs out (both live for the whole process, as in the app), and
     * makes the app's Picasso one whose memory cache holds an avatar for every address, so that
     * avatars load at once and nothing is fetched.
     */
    static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        // The LruCache size is 1 << 20, or 1,048,576 bytes, but get is overridden below so every
        // lookup hits, whatever the key.
        Picasso offline = new Picasso.Builder(RuntimeEnvironment.getApplication()).memoryCache(new LruCache(1 << 20) {
            @Override
            public Bitmap get(String key) {
                // Returns a new 8 by 8 ARGB bitmap on each call; nothing is ever stored, so the
                // size limit is never reached.
                return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            }
        }).build();
        // The null owner targets Picasso's static singleton field, which Picasso's shared-instance
        // getter returns once it is set.
        field(Picasso.class, "singleton", null, offline);
    }

    /** The map that the screen's map fragment handed over. */
    static GoogleMap map(FragmentActivity screen) {
        // A null value makes this a pure read; the fragment with id map_creator_fragment is the
        // one whose private map field is read.
        return (GoogleMap) field(SupportMapFragment.class, "map",
                screen.getSupportFragmentManager().findFragmentById(R.id.map_creator_fragment), null);
    }

    /** Reads a private field, or sets it when value is not null. */
    static Object field(Class<?> type, String name, Object owner, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null value cannot be written through this helper, because null means read; the
            // value returned is the field's value after any write.
            if (value != null) {
                field.set(owner, value);
            }
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field or an access failure is wrapped in an AssertionError, so the calling
            // test fails with the reflective cause attached.
            throw new AssertionError(e);
        }
    }

    /** The value stored at a path, read through the database's own listener. */
    static Object value(String path) {
        // A one-slot array is used because the anonymous listener can only capture effectively
        // final locals, yet it must hand its value back.
        Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // idle runs the main looper so that a callback posted there has run before value[0] is
        // read; a cancelled or undelivered read leaves null, the same result as an empty path.
        idle();
        return value[0];
    }

    /** The first view of the given type in a view tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, parent before children, so the first match in layout order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signIn(uid, name, uid + "@mail.example");
    }

    /** The reference at a slash-separated path under the database root. */
    static DatabaseReference db(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Each segment becomes one child step: geoloot/users/u1 walks geoloot, then users, then
        // u1.
        for (String part : path.split("/")) {
            ref = ref.child(part);
        }
        return ref;
    }

    /** Runs what is posted to the main looper, including delayed work that is due by now. */
    static void idle() {
        // Runs only tasks that are already due; the clock does not move, so later delayed work
        // needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a material dialog or is no longer showing; an
        // older material dialog that is still open is not returned.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** Clicks a button of the open material dialog as a user would. */
    static void click(DialogAction action) {
        dialog().getActionButton(action).performClick();
        // Drains the looper so that work the button posted has run before the caller asserts.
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
        // A view that is not VISIBLE hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line, and each text ends with a newline, so a title A and a button OK
        // give "A\nOK\n".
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
        // Robolectric removes the intent it returns, so a second call gives a different started
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity the package manager picks for an implicit intent, as the system does for a tapped link. */
    static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        // MATCH_DEFAULT_ONLY keeps only filters that have the default category, as startActivity
        // does for implicit intents.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Loads the manifest activity's name as a class, ready for Robolectric.buildActivity.
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** Grants location and gives the GPS provider a fix (the fused location stand-in reads it). */
    static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so a permission check for either one succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy is set to 5 metres and the time to the current wall-clock time, so the fix
        // carries both fields rather than their defaults.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // The shadow location manager receives the fix, and idle then runs whatever that posted to
        // the main looper.
        shadowOf(manager).simulateLocation(location);
        idle();
    }
}
