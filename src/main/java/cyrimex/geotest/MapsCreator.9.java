package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashSet;
import java.util.Map;

public class MapsCreator extends AppCompatActivity
        implements
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        ResultCallback<Status>,
        com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g,
        com.google.android.gms.maps.e {

    boolean connected;
    boolean isLoading = false;
    boolean isSaving = false;
    boolean isCameraMoving = false;
    public String mapName = "Mapa sin nombre";
    String lastMessage = "";
    CircleImageView avatarView;
    private FABToolbarLayout fabToolbar;
    public int pointCount = 0;
    public int questionCount = 0;
    public int mapCategory = 0;
    public String mapId = "";
    public String mapDescription = "";
    public String mapAuthor = "";
    public String mapThumbnail = "";
    public int mapType = 0;
    public boolean isEditing = false;
    int selectedPoint = 0;
    public boolean isAdmin = false;
    boolean isMapReady = false;
    boolean isPublished = false;
    /**
     * Shared by back handling and marker polling, which both scan every marker for one whose info
     * window is open.
     */
    HashSet<Marker> markers = new HashSet<>();


    String statusText = "";


    /**
     * Runs once per user warning that has not been marked as sent: it either shows the warning or,
     * at three or more, bans the user. Database errors are ignored.
     */
    private void checkUserWarnings() {
        final String uid = FirebaseAuth.getInstance().a().a();
        FirebaseDatabase.a().b().a("geoloot").a("userwarnings").a(uid).e().a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.a()) {
                    for (DataSnapshot child : snapshot.f()) {
                        // Each child under the user's warnings must hold a plain string, because
                        // the cast happens outside any try.
                        final String message = (String) child.b();
                        final String key = child.e();
                        // warningCount comes from the parent snapshot, not from this child, so
                        // every warning in one pass is compared against the same number.
                        final long warningCount = snapshot.c();
                        FirebaseDatabase.a().b().a("geoloot").a("sended_userwarnings").a(uid).e().d(key).a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot sentSnapshot) {
                                if (sentSnapshot.a()) {
                                    for (DataSnapshot sent : sentSnapshot.f()) { }
                                } else {
                                    try {
                                        FirebaseDatabase database = FirebaseDatabase.a();
                                        // Three or more warnings ban the user instead of showing another one
                                        if (warningCount >= 3L) {
                                            // The warning message becomes the ban reason. This
                                            // branch stores no entry under sended_userwarnings.
                                            database.b().a("geoloot").a("banlist").a(uid).a((Object) message);
                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .a(R.string.warningalert)
                                                    .b(message)
                                                    .d(R.drawable.account_alert)
                                                    .f()
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .i();
                                            // The key is marked under sended_userwarnings right
                                            // after the dialog is shown, so the check above skips
                                            // it next time and each warning appears once.
                                            database.b().a("geoloot").a("sended_userwarnings").a(uid).a(key)
                                                    .a(Boolean.TRUE);
                                        }
                                    } catch (Exception e) { }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showCreatorTutorial() {
        try {
            ViewTarget addPointTarget = new ViewTarget(R.id.addpoint_0009, this);
            new ShowcaseView.Builder(this)
                    .b()
                    .a(addPointTarget)
                    .b(R.style.CustomShowcaseTheme2)
                    .a(R.string.tutorial_addquestions)
                    .a(new SimpleShowcaseEventListener() {
                        @Override
                        public void b(ShowcaseView showcaseView) {
                            // The second step is built only from the first step's callback, so the
                            // two show in order, and continueTutorial runs after both.
                            ViewTarget fabTarget = new ViewTarget(R.id.fabtoolbar_fab, MapsCreator.this);
                            new ShowcaseView.Builder(MapsCreator.this)
                                    .b()
                                    .a(fabTarget)
                                    .b(R.style.CustomShowcaseTheme2)
                                    .a(R.string.tutorial_more2)
                                    .a(new SimpleShowcaseEventListener() {
                                        @Override
                                        public void b(ShowcaseView showcaseView) {
                                            continueTutorial();
                                        }
                                    })
                                    .a()
                                    .c();
                        }
                    })
                    .a()
                    .c();
        } catch (Exception e) { }
    }

    private void showBanDialog(String userid) {
        try {
            new MaterialDialog.Builder(this)
                    .a(R.string.banuser)
                    .e(R.string.banuserdesc)
                    .p(81)
                    .i(R.string.SEND)
                    .a(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onBanInput(userid, dialog, input))
                    .i();
        } catch (Exception e) { }
    }

    private void onBanInput(String userid, MaterialDialog dialog, CharSequence input) {
        banUser(userid, input.toString());
    }

    private void showMessageDialog(String userid) {
        try {
            new MaterialDialog.Builder(this)
                    .a(R.string.sendmessage)
                    .e(R.string.usermessagedesc)
                    .p(81)
                    .i(R.string.SEND)
                    .a(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onMessageInput(userid, dialog, input))
                    .i();
        } catch (Exception e) { }
    }

    private void onMessageInput(String userid, MaterialDialog dialog, CharSequence input) {
        sendUserAlert(userid, input.toString());
    }

    private void showWarningDialog(String userid) {
        try {
            new MaterialDialog.Builder(this)
                    .a(R.string.sendwarning)
                    .e(R.string.userwarningdesc)
                    .p(81)
                    .i(R.string.SEND)
                    .a(R.string.hintlink, R.string.emptystring, false,
                            (dialog, input) -> onWarningInput(userid, dialog, input))
                    .i();
        } catch (Exception e) { }
    }

    private void onWarningInput(String userid, MaterialDialog dialog, CharSequence input) {
        sendUserWarning(userid, input.toString());
    }

    void banUser(String userid, String reason) {
        // banlist under the user id is the same place checkUserWarnings uses when a user reaches
        // three warnings. A later ban replaces the earlier reason.
        FirebaseDatabase.a().b().a("geoloot").a("banlist").a(userid).a((Object) reason);
        Snackbar.a(getWindow().getDecorView().getRootView(), getString(R.string.userbanned), 0).a();
    }

    void sendUserAlert(String userid, String message) {
        FirebaseDatabase.a().b().a("geoloot").a("useralerts").a(userid).a().a((Object) message);
    }

    /**
     * Entries stored here are the ones checkUserWarnings reads for that user, and each one counts
     * toward the three-warning ban.
     */
    void sendUserWarning(String userid, String message) {
        FirebaseDatabase.a().b().a("geoloot").a("userwarnings").a(userid).a().a((Object) message);
    }

    /**
     * Entries are maps with a required "message" and optional "button" and "action". A button with
     * an action of the form "link:<url>" opens that link when tapped.
     */
    private void checkUserSnackbars() {
        final String uid = FirebaseAuth.getInstance().a().a();
        FirebaseDatabase.a().b().a("geoloot").a("usersnackbars").a(uid).e().a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.a()) {
                    for (DataSnapshot child : snapshot.f()) {
                        Map map = (Map) child.b();
                        final String key = child.e();
                        // The literal "null" stands for a missing button or action. An entry whose
                        // real button label is "null" therefore shows no button.
                        String button = "null";
                        if (map.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(map.get("message"));
                            if (map.containsKey("button")) {
                                button = String.valueOf(map.get("button"));
                            }
                            final String buttonText = button;
                            String action;
                            if (map.containsKey("action")) {
                                action = String.valueOf(map.get("action"));
                            } else {
                                action = "null";
                            }
                            // Entries whose action is "openWheel" are skipped here and never
                            // marked, so they stay for other code to handle.
                            if (!action.equals("openWheel")) {
                                final String snackbarAction = action;
                                FirebaseDatabase.a().b().a("geoloot").a("sended_usersnackbars").a(uid).e().d(key).a(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.a()) {
                                            for (DataSnapshot sent : sentSnapshot.f()) { }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.a(MapsCreator.this.getWindow()
                                                        .getDecorView().getRootView(), message, -2);
                                                snackbar.a(13000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.e(MapsCreator.this.getResources()
                                                            .getColor(R.color.pink_dark))
                                                            .a(buttonText, new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Actions of the form "link:<url>" open the given link
                                                                    if (snackbarAction.startsWith("link:")) {
                                                                        // 5 is the length of "link:", so only the text after
                                                                        // the prefix is passed on.
                                                                        openLink(snackbarAction.substring(5));
                                                                    }
                                                                }
                                                            });
                                                }
                                                snackbar.a();
                                                FirebaseDatabase database = FirebaseDatabase.a();
                                                if (!snackbarAction.equals("openWheel")) {
                                                    // Unlike the global variant, nothing is stored under
                                                    // sended_usersnackbars. The call goes to this user's
                                                    // own entry under usersnackbars, keyed by the same
                                                    // key.
                                                    database.b().a("geoloot").a("usersnackbars").a(uid).a(key).b();
                                                }
                                            } catch (Exception e) { }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same entry format as checkUserSnackbars, but read from one list shared by all users and
     * shown for longer.
     */
    private void checkGlobalSnackbars() {
        final String uid = FirebaseAuth.getInstance().a().a();
        FirebaseDatabase.a().b().a("geoloot").a("globalsnackbars").e().a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.a()) {
                    for (DataSnapshot child : snapshot.f()) {
                        Map map = (Map) child.b();
                        final String key = child.e();
                        String button = "null";
                        if (map.containsKey("message") && !"null".equals("openWheel")) {
                            final String message = String.valueOf(map.get("message"));
                            if (map.containsKey("button")) {
                                button = String.valueOf(map.get("button"));
                            }
                            final String buttonText = button;
                            String action;
                            if (map.containsKey("action")) {
                                action = String.valueOf(map.get("action"));
                            } else {
                                action = "null";
                            }
                            if (!action.equals("openWheel")) {
                                final String snackbarAction = action;
                                FirebaseDatabase.a().b().a("geoloot").a("sended_globalsnackbars").a(uid).e().d(key).a(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot sentSnapshot) {
                                        if (sentSnapshot.a()) {
                                            for (DataSnapshot sent : sentSnapshot.f()) { }
                                        } else {
                                            try {
                                                Snackbar snackbar = Snackbar.a(MapsCreator.this.getWindow()
                                                        .getDecorView().getRootView(), message, -2);
                                                snackbar.a(15000);
                                                if (!buttonText.equals("null")) {
                                                    snackbar.e(MapsCreator.this.getResources()
                                                            .getColor(R.color.pink_dark))
                                                            .a(buttonText, new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Actions of the form "link:<url>" open the given link
                                                                    if (snackbarAction.startsWith("link:")) {
                                                                        openLink(snackbarAction.substring(5));
                                                                    }
                                                                }
                                                            });
                                                }
                                                snackbar.a();
                                                FirebaseDatabase database = FirebaseDatabase.a();
                                                if (!snackbarAction.equals("openWheel")) {
                                                    // Global entries are shared by every user, so the
                                                    // sent flag is kept per uid and per key. Each user
                                                    // then sees each global snackbar once.
                                                    database.b().a("geoloot").a("sended_globalsnackbars").a(uid).a(key)
                                                            .a(Boolean.TRUE);
                                                }
                                            } catch (Exception e) { }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the toolbar check passes, back goes to the toolbar only and never reaches the info
        // windows or the activity.
        if (fabToolbar.c()) {
            fabToolbar.b();
        } else {
            // Back first closes any open info window before leaving the screen
            boolean closedInfoWindow = false;
            // The loop does not break, so one back press handles every matching marker, not just
            // the first.
            for (Marker marker : markers) {
                if (marker.g()) {
                    closedInfoWindow = true;
                    marker.f();
                }
            }
            if (!closedInfoWindow) {
                super.onBackPressed();
            }
        }
    }


    final void addInventoryItem(MaterialDialog dialog, final String userid, String text, int itemID, String items1, String items2, String items3, String items4, String items5, String items6, String items7, String items8, String items9, String itemsFire, String itemsWild) {
        DatabaseReference db = FirebaseDatabase.a().b().a("geoloot");
        // parseInt's result is discarded, so it only checks the input. Text that is not a whole
        // number ("", "1.5", "abc") throws NumberFormatException before the dialog is dismissed or
        // anything is stored, while "12" passes. The stored value is still the text, not the
        // parsed int.
        Integer.parseInt(text);
        try {
            dialog.dismiss();
        }catch (Exception mdw){}
        // An itemID outside 0 to 10 matches no case. Nothing is stored, but the inventory is still
        // reopened below.
        switch(itemID) {
            case 0:
                db.a("inventory").a(userid).a("wildcard").a((Object) text);
                break;
            case 1:
                db.a("inventory").a(userid).a("darkness").a((Object) text);
                break;
            case 2:
                db.a("inventory").a(userid).a("blood").a((Object) text);
                break;
            case 3:
                db.a("inventory").a(userid).a("ice").a((Object) text);
                break;
            case 4:
                db.a("inventory").a(userid).a("light").a((Object) text);
                break;
            case 5:
                db.a("inventory").a(userid).a("fire").a((Object) text);
                break;
            case 6:
                db.a("inventory").a(userid).a("shadow").a((Object) text);
                break;
            case 7:
                db.a("inventory").a(userid).a("magic").a((Object) text);
                break;
            case 8:
                db.a("inventory").a(userid).a("wild").a((Object) text);
                break;
            case 9:
                db.a("inventory").a(userid).a("water").a((Object) text);
                break;
            case 10:
                db.a("inventory").a(userid).a("electricity").a((Object) text);
                break;
        }

        // Reopening builds a fresh dialog from the stored values, so the admin sees the result of
        // the edit.
        openInventory(userid);
    }

    /**
     * Admin menu for one user: ban with a typed reason, or edit that user's inventory.
     */
    private void showAdminTools(final String userid) {

        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                // These indexes follow the order in which items are added to the adapter below: 0
                // is the ban entry, 1 is the inventory entry. Reordering the items requires
                // changing the cases too.
                switch (index) {
                    case 0:
                        showBanDialog(userid);
                        break;
                    case 1:
                        openInventory(userid);
                        break;
                }
            }
        });

        adapter.a(
                new MaterialSimpleListItem.Builder(this)
                        .a(getString(R.string.Ban))
                        .a(R.drawable.account_alert)
                        .c(Color.WHITE)
                        .a());
        adapter.a(
                new MaterialSimpleListItem.Builder(this)
                        .a(getString(R.string.edituserinventory))
                        .a(R.drawable.cart_plus_48)
                        .c(Color.WHITE)
                        .a());
        new MaterialDialog.Builder(this)
                .a(R.string.admin_tools)
                .a(adapter, null)
                .i();
    }

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            // -1 is the fallback when the intent carries no "activites-key" extra.
            int value = i.getIntExtra("activites-key", -1);
        }

    }
    private static void ignoreDialog(MaterialDialog dialog, DialogAction action) { }


    /**
     * Loads the user's inventory into an editable bottom dialog. The dialog cannot be dismissed by
     * outside taps or back, only by its buttons.
     */
    private void openInventory(final String userid) {
        DatabaseReference db = FirebaseDatabase.a().b().a("geoloot");
        Query info = db.a("inventory").e().d(userid);

        ValueEventListener infoListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new view is inflated on every callback, so each dialog gets its own set of
                // fields.
                View view = getLayoutInflater().inflate(R.layout.dialog_inventory, null);

                final EditText wildcard = view.findViewById(R.id.wildcard);
                final EditText shadow = view.findViewById(R.id.shadow);
                final EditText magic = view.findViewById(R.id.magic);
                final EditText wild = view.findViewById(R.id.wild);
                final EditText darkness = view.findViewById(R.id.darkness);
                final EditText fire = view.findViewById(R.id.fire);
                final EditText light = view.findViewById(R.id.light);
                final EditText blood = view.findViewById(R.id.blood);
                final EditText ice = view.findViewById(R.id.ice);
                final EditText water = view.findViewById(R.id.water);
                final EditText electricity = view.findViewById(R.id.electricity);


                // Each field is read in its own try, so one failing field does not leave the rest
                // empty. A null value becomes the text "null" through String.valueOf.
                try {
                    wildcard.setText((String.valueOf(dataSnapshot.e("wildcard").b())));
                }catch (Exception e) { }
                try {
                    shadow.setText((String.valueOf(dataSnapshot.e("shadow").b())));
                }catch (Exception e) { }
                try {
                    magic.setText((String.valueOf(dataSnapshot.e("magic").b())));
                }catch (Exception e) { }
                try {
                    wild.setText((String.valueOf(dataSnapshot.e("wild").b())));
                }catch (Exception e) { }
                try {
                    darkness.setText((String.valueOf(dataSnapshot.e("darkness").b())));
                }catch (Exception e) { }
                try {
                    fire.setText((String.valueOf(dataSnapshot.e("fire").b())));
                }catch (Exception e) { }
                try {
                    light.setText((String.valueOf(dataSnapshot.e("light").b())));
                }catch (Exception e) { }
                try {
                    blood.setText((String.valueOf(dataSnapshot.e("blood").b())));
                }catch (Exception e) { }
                try {
                    ice.setText((String.valueOf(dataSnapshot.e("ice").b())));
                }catch (Exception e) { }
                try {
                    water.setText((String.valueOf(dataSnapshot.e("water").b())));
                }catch (Exception e) { }
                try {
                    electricity.setText((String.valueOf(dataSnapshot.e("electricity").b())));
                }catch (Exception e) { }

                new MaterialDialog.Builder(MapsCreator.this)
                        .p(Gravity.BOTTOM)
                        .a(view, true)
                        .k()
                        .b(false)
                        .c(false)
                        .a(R.string.post_submit, R.string.action_cancel, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The dialog always passes itemID 0 with the wildcard text, so
                                // from here only the wildcard field is stored. The other field
                                // texts are passed along as well.
                                addInventoryItem(dialog, userid, String.valueOf(wildcard.getText()), 0, String.valueOf(wildcard.getText()), String.valueOf(shadow.getText()), String.valueOf(magic.getText()), String.valueOf(wild.getText()), String.valueOf(darkness.getText()), String.valueOf(fire.getText()), String.valueOf(light.getText()), String.valueOf(blood.getText()), String.valueOf(ice.getText()), String.valueOf(water.getText()), String.valueOf(electricity.getText()));
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e){}
                            }
                        }).i();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        
        info.b(infoListener);
    }

    private void startMarkerPolling() {
        // new Handler() binds to the looper of the calling thread, so this must be called from a
        // thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                // Re-shows the first open info window so its contents stay current
                try {
                    // markers is a HashSet, so which marker counts as first is not fixed when more
                    // than one matches.
                    for (Marker marker : markers) {
                        if (marker.g()) {
                            marker.e();
                            break;
                        }
                    }
                } catch (Exception e) {  }
                // The repost sits outside the try, so an exception while scanning markers does not
                // end the polling. Nothing in this class stops the loop, so it repeats every 500
                // ms for as long as the Handler's looper runs.
                handler.postDelayed(this, 500);
            }

        }, 500);
    }

    private void showLeaderboard(String leaderboardId) {
        try {
            // Every failure path falls back to startSignIn: no sign-in, a failed task, or an
            // exception thrown while building the request.
            if (isSignedIn()) {
                Games.c(this, GoogleSignIn.a(this)).a(leaderboardId)
                        .a(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // The result for this leaderboard screen arrives in
                                // onActivityResult with request code 9004.
                                startActivityForResult(intent, 9004);
                            }
                        })
                        .a(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                startSignIn();
                            }
                        });
            } else {
                startSignIn();
            }
        } catch (Exception e) {
            startSignIn();
        }
    }

    private static void ignoreButton(MaterialDialog dialog, DialogAction action) { }

    private void emptyAction() { }

    private void emptyCallback() { }

    @Override
    public void e(Marker marker) { }

    @Override
    protected void onStart() {
        // The class name is recorded before super.onStart, so the trace time comes before the
        // activity's own start work.
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapsCreator");
        super.onStart();
    }

}
