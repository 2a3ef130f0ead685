/*
 * The user's rank drives the menu. rank starts as "user", a single read of the signed-in user's
 * rank replaces it, and invalidateOptionsMenu rebuilds the menu so that onCreateOptionsMenu can
 * show the admin items. A menu pick replaces the fragment in navigation_container, starts another
 * screen, or opens the inventory dialog. addInventoryItem writes one element and then reloads that
 * dialog.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;

/**
 * Home screen. Shows IndexMenu first and switches between the fragments from its menu. The
 * fragments set their titles through getSupportActionBar(), so the toolbar is made the action bar
 * before any fragment is added. Reports and inventory editing are shown to admins only.
 */
public class navigation extends AppCompatActivity {

    // Element written for each row index of the inventory list (InventoryDialogListener order).
    private static final String[] INVENTORY_ELEMENTS = {"wildcard", "darkness", "blood", "ice",
            "light", "fire", "shadow", "magic", "wild", "water", "electricity"};

    /**
     * Any stored value other than "admin" keeps the admin items hidden, including a missing one,
     * which String.valueOf turns into "null".
     */
    String rank = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // On recreation the fragment manager restores the current fragment, so IndexMenu is added
        // only on the first creation.
        if (savedInstanceState == null) {
            showFragment(new IndexMenu());
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            loadRank(user.getUid());
        }
    }

    /**
     * replace removes whatever fragment is in the container, so only one fragment is shown at a
     * time.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_container, fragment).commit();
    }

    private void loadRank(String userId) {
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("users").child(userId).child("rank").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rank = String.valueOf(dataSnapshot.getValue());
                invalidateOptionsMenu();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        boolean admin = rank.equals("admin");
        menu.findItem(R.id.nav_reports).setVisible(admin);
        menu.findItem(R.id.nav_editinventory).setVisible(admin);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_mymaps) {
            showFragment(new MyMaps());
        } else if (id == R.id.nav_history) {
            showFragment(new MapHistoryFragment());
        } else if (id == R.id.nav_createmap) {
            showFragment(new AjustesCircuito());
        } else if (id == R.id.nav_publicmaps) {
            startActivity(new Intent(this, map_list_general.class));
        } else if (id == R.id.nav_reports) {
            Intent reports = new Intent(this, report_list.class);
            reports.putExtra("report_type", "questions");
            startActivity(reports);
        } else if (id == R.id.nav_editinventory) {
            // Needs a signed-in user. The item becomes visible only after an admin rank was read
            // for the user signed in at onCreate.
            loadInventory(FirebaseAuth.getInstance().getCurrentUser().getUid());
        } else if (id == R.id.nav_signout) {
            FirebaseAuth.getInstance().signOut();
            startActivity(new Intent(this, sign_in.class));
            // finish removes this screen, so Back from sign_in does not return to it.
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void loadInventory(String userId) {
        // orderByKey().equalTo(userId) gives a snapshot whose only possible child is keyed userId,
        // and the snapshot is read once.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").orderByKey().equalTo(userId).addListenerForSingleValueEvent(new InventoryDialogListener(this, userId));
    }

    /**
     * Writes the typed amount for the element of row index to inventory/key, then shows the list
     * again with the new values. The eleven current counts come in alphabetical order.
     */
    void addInventoryItem(MaterialDialog dialog, String key, String amount, int index, String blood,
            String darkness, String electricity, String fire, String ice, String light, String magic,
            String shadow, String water, String wild, String wildcard) {
        dialog.dismiss();
        // Example: index 2 writes the typed text, as a String, to geoloot/inventory/<key>/blood.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("inventory").child(key).child(INVENTORY_ELEMENTS[index]).setValue(amount);
        // key is used as the user id for the new read, so the dialog reopens with the updated
        // count.
        loadInventory(key);
    }
}
