package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.e.b.ac;
import com.e.b.t;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Map;

/**
 * Player map screen. It shows the ranking, a user's level dialog and the inventory counters,
 * reading and writing under the "geoloot" key, and its callbacks update activity fields and views
 * directly.
 */
public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        RewardedVideoAdListener, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, ResultCallback<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    CircleImageView avatar;

    int gameLevel;
    Double latitude;
    Double longitude;
    int level;
    int markerCount;
    /**
     * Despite its name, loadLevel stores here the marker count that ends the current level (for
     * example 25 for level 3), not a map zoom.
     */
    int cameraZoomLevel;
    String userRole;
    String anonymousUid;
    String mapId2;
    String language;
    public String question;
    public String iceCount;
    public boolean dialogShown;
    boolean tutorialShown;
    public boolean banned;
    public String lastMarkerId;
    String city;
    final Handler handler;
    com.b.a.a.a.c_2 clusterManager;

    public class ActivityReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }

    }

    /**
     * commit() writes before returning, unlike apply(). Any reader must use the same "GTST_PREFS"
     * file and the same key.
     */
    private void markTutorialShown() {
        SharedPreferences settings = getSharedPreferences("GTST_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tutorial_professionmaterials2", true);
        editor.commit();
    }



    /**
     * Builds the ranking list for the map named by the "mapID" extra. The adapter is local, so
     * with showDialog false the rows are filled but never shown.
     */
    private void loadRanking(final boolean showDialog) {

        // Create adapter
        final com.afollestad.materialdialogs.b.a_2 titleListAdapter = new com.afollestad.materialdialogs.b.a_2(
                (dialog, index, item) -> MapsPlayer.this.onLevelChosen(dialog, index, item));


        FirebaseAuth.getInstance().a().a();

        Bundle extras = getIntent().getExtras();
        // Needs the "mapID" extra on the launching intent. With no extras at all, getExtras()
        // returns null and this line throws.
        String statusMap = extras.getString("mapID");

        e_2 globalRef7 = g_2.a().b().a("geoloot");
        globalRef7.a("top").a(statusMap).e("number").a(20).b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {


                    // Rows are appended from the image callbacks, not in this loop, so row order
                    // follows the order those callbacks run in. The dialog below can be built
                    // before every row is in.
                    for (com.google.firebase.a.b_2 nextUser : dataSnapshot.f()) {
                        // Each child must be a map with "name" and a string "photo"; otherwise the
                        // casts throw ClassCastException.
                        Map<String, Object> newUser = (Map<String, Object>) nextUser.b();
                        String name = (String) newUser.get("name");
                        Object photo = newUser.get("photo");
                        final String userid = nextUser.e();
                        Uri imageUri = Uri.parse((String) photo);
                        Object questionValue3 = newUser.get("number");
                        final String questionValueString3 = questionValue3.toString();
                        // Every minus sign is removed for display, so a stored -12 shows as
                        // "(12)". "number" must be present, or toString throws
                        // NullPointerException.
                        final String questionValueString4 = questionValueString3.replace("-", "");

                        ac target = new ac() {
                            // A row is added only from the other two callbacks, so when this one
                            // receives errorDrawable that user gets no row in the ranking.
                            @Override
                            public void b(Drawable errorDrawable) {
                            }

                            @Override
                            public void a(Bitmap bitmap, t.d from) {
                                // The loaded bitmap is first set on the avatar view and then read
                                // back, so every row's load also replaces the avatar's image. The
                                // cast needs the view to hold a BitmapDrawable after
                                // setImageBitmap, or it throws ClassCastException.
                                avatar.setImageBitmap(bitmap);
                                Bitmap theBitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();

                                // Crops to a 156×156 circle: the centre is (156 − 1) / 2 = 77.5
                                // and the radius is 156 / 2 = 78. The whole source bitmap is
                                // scaled into that square whatever its aspect ratio.
                                final Bitmap _roundedBitmap = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                final Canvas _canvas = new Canvas(_roundedBitmap);// set clip path
                                final Path _path = new Path();
                                float positionX, positionY, radius;
                                positionX = positionY = (156 - 1) / 2.0f;
                                radius = Math.min(156, 156) / 2.0f;
                                _path.addCircle(positionX - 0, positionY - 0, radius, Path.Direction.CCW);
                                _canvas.clipPath(_path);
                                _canvas.drawBitmap(theBitmap, new Rect(0, 0, theBitmap.getWidth(), theBitmap.getHeight()),
                                        new Rect(0, 0, 156, 156), null);

                                final BitmapDrawable d = new BitmapDrawable(MapsPlayer.this.getResources(), _roundedBitmap);

                                // the item's tag holds the user id
                                titleListAdapter.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this)
                                        .a(name + " (" + questionValueString4 + ")").a(d)
                                        .c(-1).a((Object) userid).a());
                            }

                            @Override
                            public void a(Drawable placeHolderDrawable) {
                                titleListAdapter.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsPlayer.this)
                                        .a(name + " (" + questionValueString4 + ")").a(R.drawable.ic_account_circle)
                                        .c(-1).a((Object) userid).a());
                            }
                        };
                        t.a(MapsPlayer.this)
                                .a(imageUri)
                                .a(target);


                    }


                    if (showDialog) {

                        // Any exception from building or showing the dialog is swallowed, so the
                        // ranking just does not appear.
                        try {

                            new f.a_2(MapsPlayer.this)
                                    .a(R.string.ranking)
                                    .d(R.drawable.trophy_outline)
                                    .a(titleListAdapter, null)
                                    .i(R.string.MORE_LEADERBOARDS)
                                    .a((dialog, action) -> onLeaderboardSelected(dialog, action))
                                    .k(R.string.ACHIEVEMENTS)
                                    .c((dialog, action) -> onAchievementsSelected(dialog, action))
                                    .i();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            private void onLeaderboardSelected(f dialog, b_2 action) {
                signIn(getString(R.string.leaderboard_questions_answered_correctly__geoloot));
            }

            private void onAchievementsSelected(f dialog, b_2 action) {
                signInWithGoogle();
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }
        });
    }

    /**
     * Hands the chosen row's e() value, as text, to loadLevel as levelId.
     */
    private void onLevelChosen(f dialog, int position, com.afollestad.materialdialogs.b.b_2 item) {
        loadLevel(item.e().toString());
    }

    /**
     * Shows the photo, name, level and marker progress of the child under "level" matching
     * levelId, with extra tool buttons for admins.
     */
    private void loadLevel(final String levelId) {
        Bundle extras3 = getIntent().getExtras();
        extras3.getString("mapID");
        final e_2 globalRef = g_2.a().b().a("geoloot");
        globalRef.a("level").e().d(levelId).b(new p() {
            @Override
            public void onDataChange(final com.google.firebase.a.b_2 dataSnapshot) {
                // When nothing matches, no dialog opens, and read failures are ignored in
                // onCancelled.
                if (dataSnapshot.a()) {

                    // If the query yields several children, each one overwrites level and
                    // markerCount and starts its own image load and dialog.
                    for (com.google.firebase.a.b_2 nextUser : dataSnapshot.f()) {
                        final Map<String, Object> newUser = (Map<String, Object>) nextUser.b();
                        final String name = String.valueOf(newUser.get("name"));
                        String photo = String.valueOf(newUser.get("photo"));
                        Object levelValue = newUser.get("level");
                        // level is first taken from the stored "level" field, and it survives only
                        // when markerCount falls outside every range below. Both fields must hold
                        // integer text: a missing value becomes "null" through String.valueOf, and
                        // parseInt then throws NumberFormatException.
                        level = Integer.parseInt(String.valueOf(levelValue));
                        Object markerValue = newUser.get("markers");
                        markerCount = Integer.parseInt(String.valueOf(markerValue));

                        Uri imageUri = Uri.parse(photo);

                        // Level for the marker count and the count that ends that level (progress maximum)
                        cameraZoomLevel = 5;

                        // The ranges run 0–2, 3–14, 15–24 and on up to 1605–1699 with no gaps or
                        // overlaps, so exactly one branch matches for any count from 0 to 1699.
                        // For example, 20 markers give level 3 and 25, 2 give level 1 and 3, and
                        // 1699 give level 30 and 1700. A negative count or one above 1699 matches
                        // no branch, so level keeps the stored "level" value and cameraZoomLevel
                        // stays 5.
                        if (markerCount >= 0 && markerCount <= 2) {
                            level = 1;
                            cameraZoomLevel = 3;
                        }
                        if (2 < markerCount && markerCount <= 14) {
                            level = 2;
                            cameraZoomLevel = 15;
                        }
                        if (14 < markerCount && markerCount <= 24) {
                            level = 3;
                            cameraZoomLevel = 25;
                        }
                        if (24 < markerCount && markerCount <= 34) {
                            level = 4;
                            cameraZoomLevel = 35;
                        }
                        if (34 < markerCount && markerCount <= 49) {
                            level = 5;
                            cameraZoomLevel = 50;
                        }
                        if (49 < markerCount && markerCount <= 69) {
                            level = 6;
                            cameraZoomLevel = 70;
                        }
                        if (69 < markerCount && markerCount <= 94) {
                            level = 7;
                            cameraZoomLevel = 95;
                        }
                        if (94 < markerCount && markerCount <= 129) {
                            level = 8;
                            cameraZoomLevel = 130;
                        }
                        if (129 < markerCount && markerCount <= 169) {
                            level = 9;
                            cameraZoomLevel = 170;
                        }
                        if (169 < markerCount && markerCount <= 209) {
                            level = 10;
                            cameraZoomLevel = 210;
                        }
                        if (209 < markerCount && markerCount <= 254) {
                            level = 11;
                            cameraZoomLevel = 255;
                        }
                        if (254 < markerCount && markerCount <= 304) {
                            level = 12;
                            cameraZoomLevel = 305;
                        }
                        if (304 < markerCount && markerCount <= 359) {
                            level = 13;
                            cameraZoomLevel = 360;
                        }
                        if (359 < markerCount && markerCount <= 414) {
                            level = 14;
                            cameraZoomLevel = 415;
                        }
                        if (414 < markerCount && markerCount <= 479) {
                            level = 15;
                            cameraZoomLevel = 480;
                        }
                        if (479 < markerCount && markerCount <= 544) {
                            level = 16;
                            cameraZoomLevel = 545;
                        }
                        if (544 < markerCount && markerCount <= 609) {
                            level = 17;
                            cameraZoomLevel = 610;
                        }
                        if (609 < markerCount && markerCount <= 679) {
                            level = 18;
                            cameraZoomLevel = 680;
                        }
                        if (679 < markerCount && markerCount <= 754) {
                            level = 19;
                            cameraZoomLevel = 755;
                        }
                        if (754 < markerCount && markerCount <= 829) {
                            level = 20;
                            cameraZoomLevel = 830;
                        }
                        if (829 < markerCount && markerCount <= 909) {
                            level = 21;
                            cameraZoomLevel = 910;
                        }
                        if (909 < markerCount && markerCount <= 989) {
                            level = 22;
                            cameraZoomLevel = 990;
                        }
                        if (989 < markerCount && markerCount <= 1074) {
                            level = 23;
                            cameraZoomLevel = 1075;
                        }
                        if (1074 < markerCount && markerCount <= 1159) {
                            level = 24;
                            cameraZoomLevel = 1160;
                        }
                        if (1159 < markerCount && markerCount <= 1244) {
                            level = 25;
                            cameraZoomLevel = 1245;
                        }
                        if (1244 < markerCount && markerCount <= 1329) {
                            level = 26;
                            cameraZoomLevel = 1330;
                        }
                        if (1329 < markerCount && markerCount <= 1419) {
                            level = 27;
                            cameraZoomLevel = 1420;
                        }
                        if (1419 < markerCount && markerCount <= 1509) {
                            level = 28;
                            cameraZoomLevel = 1510;
                        }
                        if (1509 < markerCount && markerCount <= 1604) {
                            level = 29;
                            cameraZoomLevel = 1605;
                        }
                        if (1604 < markerCount && markerCount <= 1699) {
                            level = 30;
                            cameraZoomLevel = 1700;
                        }


                        ac target = new ac() {
                            @Override
                            public void b(Drawable errorDrawable) {
                            }

                            @Override
                            public void a(Bitmap bitmap, t.d from) {
                                avatar.setImageBitmap(bitmap);
                                Bitmap theBitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();

                                final Bitmap _roundedBitmap = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                final Canvas _canvas = new Canvas(_roundedBitmap);// set clip path
                                final Path _path = new Path();
                                float positionX, positionY, radius;
                                positionX = positionY = (156 - 1) / 2.0f;
                                radius = Math.min(156, 156) / 2.0f;
                                _path.addCircle(positionX - 0, positionY - 0, radius, Path.Direction.CCW);
                                _canvas.clipPath(_path);
                                _canvas.drawBitmap(theBitmap, new Rect(0, 0, theBitmap.getWidth(), theBitmap.getHeight()),
                                        new Rect(0, 0, 156, 156), null);

                                final BitmapDrawable d = new BitmapDrawable(MapsPlayer.this.getResources(), _roundedBitmap);

                                //Admin Tools
                                if (userRole.equals("admin")) {
                                    new f.a_2(MapsPlayer.this)
                                            .a(d)
                                            .f()
                                            .a(name)

                                            .b(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))

                                            .b(com.afollestad.materialdialogs.e.CENTER)
                                            .k(R.string.TOOLS)
                                            .c((dialog, action) -> onAdminToolsChosen(levelId, dialog, action))
                                            .i(R.string.MESSAGE)
                                            .a((dialog, action) -> onSendMessageChosen(levelId, dialog, action))
                                            .m(R.string.WARNING)
                                            .b((dialog, action) -> onWarnUserChosen(levelId, dialog, action))
                                            .a(false, cameraZoomLevel, true)
                                            .a((DialogInterface.OnShowListener) dialog -> onMarkerCountShown(dialog))
                                            .i();
                                } else {

                                    new f.a_2(MapsPlayer.this)
                                            .a(d)
                                            .f()
                                            .a(name)
                                            .b(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .b(com.afollestad.materialdialogs.e.CENTER)
                                            .i(R.string.ENTENDIDO)
                                            .a(false, cameraZoomLevel, true)
                                            .a((DialogInterface.OnShowListener) dialog -> onMarkerCountShownClose(dialog))
                                            .i();

                                }

                            }

                            private void onAdminToolsChosen(String id, f dialog, b_2 action) {
                                showAdminTools(id);
                            }

                            private void onSendMessageChosen(String id, f dialog, b_2 action) {
                                showSendMessageDialog(id);
                            }

                            private void onWarnUserChosen(String id, f dialog, b_2 action) {
                                showWarnUserDialog(id);
                            }

                            // markerCount is read from the activity field when the dialog shows,
                            // not captured when the data was loaded. A later loadLevel that
                            // finishes first changes the value shown here.
                            private void onMarkerCountShown(DialogInterface dialog) {

                                ((f) dialog).b(markerCount);
                            }

                            private void onMarkerCountShownClose(DialogInterface dialog) {

                                ((f) dialog).b(markerCount);
                            }

                            // Same dialogs as the bitmap case, with the default account icon in
                            // place of the cropped photo.
                            @Override
                            public void a(Drawable placeHolderDrawable) {

                                if (userRole.equals("admin")) {
                                    //Admin Tools
                                    new f.a_2(MapsPlayer.this)
                                            .d(R.drawable.ic_account_circle)
                                            .f()
                                            .a(name)

                                            .b(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .b(com.afollestad.materialdialogs.e.CENTER)
                                            .k(R.string.TOOLS)
                                            .c((dialog, action) -> onAdminToolsSelected(levelId, dialog, action))
                                            .i(R.string.MESSAGE)
                                            .a((dialog, action) -> onSendMessageSelected(levelId, dialog, action))
                                            .m(R.string.WARNING)
                                            .b((dialog, action) -> onWarnUserSelected(levelId, dialog, action))
                                            .a(false, cameraZoomLevel, true)
                                            .a((DialogInterface.OnShowListener) dialog -> onMarkerCountDismissed(dialog))
                                            .i();
                                } else {

                                    new f.a_2(MapsPlayer.this)
                                            .d(R.drawable.ic_account_circle)
                                            .f()
                                            .a(name)
                                            .b(getString(R.string.level) + " " + String.valueOf(level) + "\n" +
                                                    "\n" +
                                                    getString(R.string.questionsprogress))
                                            .b(com.afollestad.materialdialogs.e.CENTER)
                                            .i(R.string.ENTENDIDO)
                                            .a(false, cameraZoomLevel, true)
                                            .a((DialogInterface.OnShowListener) dialog -> onMarkerCountDismissedAlt(dialog))
                                            .i();

                                }
                            }

                            private void onAdminToolsSelected(String id, f dialog, b_2 action) {
                                showAdminTools(id);
                            }

                            private void onSendMessageSelected(String id, f dialog, b_2 action) {
                                showSendMessageDialog(id);
                            }

                            private void onWarnUserSelected(String id, f dialog, b_2 action) {
                                showWarnUserDialog(id);
                            }

                            private void onMarkerCountDismissed(DialogInterface dialog) {

                                ((f) dialog).b(markerCount);
                            }

                            private void onMarkerCountDismissedAlt(DialogInterface dialog) {
                                ((f) dialog).b(markerCount);
                            }
                        };
                        t.a(MapsPlayer.this)
                                .a(imageUri)
                                .a(target);

                    }
                }

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }

    /**
     * Reads "inventory" for uid and shows each item count next to its bubble.
     */
    private void loadInventory (String uid){
        e_2 globalRef = g_2.a().b().a("geoloot");
        globalRef.a("inventory").e().d(uid).b(new p() {


            @Override
            public void onDataChange(final com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 nextUser : dataSnapshot.f()) {
                        final Map<String, Object> newUser = (Map<String, Object>) nextUser.b();
                        final Object key = nextUser.e();
                        final Object ice = newUser.get("ice");
                        final Object darkness = newUser.get("darkness");
                        final Object wildcard = newUser.get("wildcard");
                        final Object blood = newUser.get("blood");
                        final Object light = newUser.get("light");
                        final Object fire = newUser.get("fire");
                        final Object shadow = newUser.get("shadow");
                        final Object magic  = newUser.get("magic");
                        final Object wild = newUser.get("wild");
                        final Object water = newUser.get("water");
                        final Object electricity  = newUser.get("electricity");
                        TextView temp;

                        // Only the child whose key equals uid updates the views; all other
                        // children are read and dropped.
                        if (key.equals(uid)) {

                            // All eleven items follow one rule. A null value leaves its views
                            // untouched. A value of 0 or more hides the bubble and shows the
                            // count. A negative value writes "0" and hides both views. A
                            // non-integer value makes Integer.valueOf throw NumberFormatException,
                            // and the items after it are not shown.
                            if (ice != null) {
                                if (ice != null && Integer.valueOf(String.valueOf(ice)) >= 0) {

                                    findViewById(R.id.bubble_ice).setVisibility(View.GONE);
                                    // iceCount is reused for every item, so afterwards it holds
                                    // the last non-null item in this order (electricity if
                                    // present), not necessarily ice.
                                    iceCount = String.valueOf(ice);
                                    findViewById(R.id.fice).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fice));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_ice).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fice));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fice).setVisibility(View.GONE);
                                }
                            }

                            if (darkness != null) {
                                if (darkness != null && Integer.valueOf(String.valueOf(darkness)) >= 0) {

                                    findViewById(R.id.bubble_darkness).setVisibility(View.GONE);
                                    iceCount = String.valueOf(darkness);
                                    findViewById(R.id.fdarkness).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fdarkness));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_darkness).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fdarkness));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fdarkness).setVisibility(View.GONE);
                                }
                            }

                            if (wildcard != null) {
                                if (wildcard != null && Integer.valueOf(String.valueOf(wildcard)) >= 0) {

                                    findViewById(R.id.bubble_wildcard).setVisibility(View.GONE);
                                    iceCount = String.valueOf(wildcard);
                                    findViewById(R.id.fwildcard).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fwildcard));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_wildcard).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fwildcard));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwildcard).setVisibility(View.GONE);
                                }
                            }

                            if (blood != null) {
                                if (blood != null && Integer.valueOf(String.valueOf(blood)) >= 0) {

                                    findViewById(R.id.bubble_blood).setVisibility(View.GONE);
                                    iceCount = String.valueOf(blood);
                                    findViewById(R.id.fblood).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fblood));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_blood).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fblood));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fblood).setVisibility(View.GONE);
                                }
                            }

                            if (light != null) {
                                if (light != null && Integer.valueOf(String.valueOf(light)) >= 0) {

                                    findViewById(R.id.bubble_light).setVisibility(View.GONE);
                                    iceCount = String.valueOf(light);
                                    findViewById(R.id.flight).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.flight));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_light).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.flight));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.flight).setVisibility(View.GONE);
                                }
                            }

                            if (fire != null) {
                                if (fire != null && Integer.valueOf(String.valueOf(fire)) >= 0) {

                                    findViewById(R.id.bubble_fire).setVisibility(View.GONE);
                                    iceCount = String.valueOf(fire);
                                    findViewById(R.id.ffire).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.ffire));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_fire).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.ffire));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.ffire).setVisibility(View.GONE);
                                }
                            }

                            if (shadow != null) {
                                if (shadow != null && Integer.valueOf(String.valueOf(shadow)) >= 0) {

                                    findViewById(R.id.bubble_shadow).setVisibility(View.GONE);
                                    iceCount = String.valueOf(shadow);
                                    findViewById(R.id.fshadow).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fshadow));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_shadow).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fshadow));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fshadow).setVisibility(View.GONE);
                                }
                            }

                            if (magic != null) {
                                if (magic != null && Integer.valueOf(String.valueOf(magic)) >= 0) {

                                    findViewById(R.id.bubble_magic).setVisibility(View.GONE);
                                    iceCount = String.valueOf(magic);
                                    findViewById(R.id.fmagic).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fmagic));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_magic).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fmagic));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fmagic).setVisibility(View.GONE);
                                }
                            }

                            if (wild != null) {
                                if (wild != null && Integer.valueOf(String.valueOf(wild)) >= 0) {

                                    findViewById(R.id.bubble_wild).setVisibility(View.GONE);
                                    iceCount = String.valueOf(wild);
                                    findViewById(R.id.fwild).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fwild));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_wild).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fwild));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwild).setVisibility(View.GONE);
                                }
                            }

                            if (water != null) {
                                if (water != null && Integer.valueOf(String.valueOf(water)) >= 0) {

                                    findViewById(R.id.bubble_water).setVisibility(View.GONE);
                                    iceCount = String.valueOf(water);
                                    findViewById(R.id.fwater).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.fwater));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_water).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.fwater));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.fwater).setVisibility(View.GONE);
                                }
                            }

                            if (electricity != null) {
                                if (electricity != null && Integer.valueOf(String.valueOf(electricity)) >= 0) {

                                    findViewById(R.id.bubble_electricity).setVisibility(View.GONE);
                                    iceCount = String.valueOf(electricity);
                                    findViewById(R.id.felectricity).setVisibility(View.VISIBLE);
                                    temp = ((TextView) findViewById(R.id.felectricity));
                                    temp.setText(String.valueOf(iceCount));

                                } else {
                                    findViewById(R.id.bubble_electricity).setVisibility(View.GONE);
                                    temp = ((TextView) findViewById(R.id.felectricity));
                                    iceCount = "0";
                                    temp.setText(String.valueOf(iceCount));
                                    findViewById(R.id.felectricity).setVisibility(View.GONE);
                                }
                            }
                        }

                    }

                } else {
                    // Only iceCount is reset when the query is empty; the counters on screen keep
                    // their previous values.
                    iceCount = "0";
                }

            }


            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }

    /**
     * Writes one inventory counter for mapId2 (this parameter hides the field of the same name)
     * and then re-reads the inventory. i selects the key: 0 wildcard, 1 darkness, 2 blood, 3 ice,
     * 4 light, 5 fire, 6 shadow, 7 magic, 8 wild, 9 water, 10 electricity. Any other i writes
     * nothing.
     */
    final void addInventoryItem (final f dialog, String mapId2, String item, int i, String key1, String key2
            , String key3, String key4, String key5, String key6, String key7, String key8, String key9, String key10, String key11) {

        final e_2 globalRef2 = g_2.a().b().a("geoloot");

        // throws on a non-numeric amount before anything is written
        int itemInt = Integer.valueOf(item);

        // The dialog is dismissed before the write, even when i matches no key, and a failure to
        // dismiss is ignored.
        try {

            dialog.dismiss();
        } catch (Exception e) {

        }
        switch (i) {
            case 0:
                // The amount is stored as the original string, not as itemInt. loadInventory
                // accepts either form, so "07" passes its check as 7 but is displayed as "07".
                globalRef2.a("inventory").a(mapId2).a("wildcard").a((Object) item);
                break;

            case 1:
                globalRef2.a("inventory").a(mapId2).a("darkness").a((Object) item);
                break;

            case 2:
                globalRef2.a("inventory").a(mapId2).a("blood").a((Object) item);
                break;

            case 3:
                globalRef2.a("inventory").a(mapId2).a("ice").a((Object) item);
                break;

            case 4:
                globalRef2.a("inventory").a(mapId2).a("light").a((Object) item);
                break;

            case 5:
                globalRef2.a("inventory").a(mapId2).a("fire").a((Object) item);
                break;

            case 6:
                globalRef2.a("inventory").a(mapId2).a("shadow").a((Object) item);
                break;

            case 7:
                globalRef2.a("inventory").a(mapId2).a("magic").a((Object) item);
                break;

            case 8:
                globalRef2.a("inventory").a(mapId2).a("wild").a((Object) item);
                break;

            case 9:
                globalRef2.a("inventory").a(mapId2).a("water").a((Object) item);
                break;

            case 10:
                globalRef2.a("inventory").a(mapId2).a("electricity").a((Object) item);
                break;

            default:
                break;
        }
        // Re-reads the same id that was just written, so the counters are refreshed from the
        // stored data.
        loadInventory (mapId2);


    }



}
