package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.e.b.ac;
import com.e.b.t;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.f.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashSet;
import java.util.Map;

/**
 * Map editing screen. When the map is ready it registers itself as five kinds of map listener. It
 * also holds the per-category selection counters that updateCategoryButtons reads.
 */
public class MapsCreator extends android.support.v7.app.e implements
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        n<Status>,
        com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g,
        com.google.android.gms.maps.e {
    private com.google.android.gms.maps.c_2 googleMap;
    private FABToolbarLayout fabToolbar;
    private FloatingActionMenu actionMenu;
    private com.google.android.gms.location.i locationApi;
    private Location lastLocation;
    private FloatingActionButton soccerButton;
    private FloatingActionButton flowerButton;
    private FloatingActionButton umbrellaButton;
    private FloatingActionButton anchorButton;
    private FloatingActionButton duckButton;
    private FloatingActionButton pineTreeButton;
    private FloatingActionButton cityButton;
    private FirebaseAnalytics analytics;
    public int markerCount2 = 0;
    public int correctValid = 0;
    public int count = 0;
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer = "";
    public int zoomLevel = 0;
    boolean isLoading = false;
    boolean isSaving = false;
    public boolean isPublic = false;
    public String mapName = "Mapa sin nombre";
    int editCount = 0;
    /**
     * The category counters (editCount, flowerSelected, blue, alpha, commentCount, pinStyle,
     * citySelected) each mean 0 = unselected and 1 = selected. Any value above 1 is taken as a
     * deselect, and updateCategoryButtons resets it to 0.
     */
    int flowerSelected = 0;
    int blue = 0;
    int alpha = 0;
    int commentCount = 0;
    int pinStyle = 0;
    int citySelected = 0;
    int anyIconSelected = 0;
    /**
     * Name of the circle background for the current category. It falls back to "fire_circleback"
     * whenever a category is deselected.
     */
    private String circleBackground = "fire_circleback";
    CircleImageView avatarView;
    /**
     * Markers checked on every map click to decide whether the tap belongs to a marker or should
     * open a new question.
     */
    HashSet<com.google.android.gms.maps.model.d> markers = new HashSet<>();
    String pendingValue = "";

    /**
     * Broadcast receiver that reads the activity extra without using it.
     **/

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The value is read and discarded. -1 is what an intent without this extra would
            // yield.
            intent.getIntExtra("activites-key", -1);
        }
    }

    /**
     * Writes the given values as children of the database reference.
     **/

    private void addEventParams(e_2 reference, String location, String state, String creator, String icon, String timestamp, String unused) {
        // Only location is lowercased, using the device's default locale; the other values are
        // stored as given. A null location throws here before anything is written. The last
        // parameter is never read.
        reference.a("location").a((Object) location.toLowerCase());
        reference.a("state").a((Object) state);
        reference.a("icon").a((Object) icon);
        reference.a("creator").a((Object) creator);
        reference.a("timestamp").a((Object) timestamp);

    }

    /**
     * updates the visuals of the category buttons based on which ones are selected.
     **/
    public void updateCategoryButtons() {

        // SOCCER BUTTON
        if (editCount == 1) {
            circleBackground = "soccer_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.blue_dark);
            soccerButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.soccer);
            soccerButton.setImageResource(R.drawable.fire2);
        }

        // A value above 1 restores the default look and resets the counter to 0. The following ==
        // 0 block then also runs in the same call.
        if (editCount > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            soccerButton.setColorNormal(R.color.blue_dark);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            soccerButton.setImageResource(R.drawable.soccer);
            editCount = 0;
        }
        if (editCount == 0) {
            soccerButton.setColorNormal(R.color.blue_dark);
            soccerButton.setImageResource(R.drawable.soccer);
        }

        // FLOWER BUTTON
        if (flowerSelected == 1) {
            circleBackground = "flower_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.pink_dark);
            flowerButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.flower);
            flowerButton.setImageResource(R.drawable.fire2);
        }

        if (flowerSelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            flowerButton.setColorNormal(R.color.pink_dark);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            flowerButton.setImageResource(R.drawable.flower);
            flowerSelected = 0;
        }
        if (flowerSelected == 0) {
            flowerButton.setColorNormal(R.color.pink_dark);
            flowerButton.setImageResource(R.drawable.flower);
        }

        // UMBRELLA BUTTON
        if (blue == 1) {
            circleBackground = "umbrella_outline_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.purple_light);
            umbrellaButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.umbrella_outline);
            umbrellaButton.setImageResource(R.drawable.fire2);
        }

        if (blue > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            umbrellaButton.setColorNormal(R.color.purple_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
            blue = 0;
        }
        if (blue == 0) {
            umbrellaButton.setColorNormal(R.color.purple_light);
            umbrellaButton.setImageResource(R.drawable.umbrella_outline);
        }

        // ANCHOR BUTTON
        if (alpha == 1) {
            circleBackground = "anchor_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.nav_bar_blue_light);
            anchorButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.anchor);
            anchorButton.setImageResource(R.drawable.fire2);
        }

        if (alpha > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            anchorButton.setColorNormal(R.color.nav_bar_blue_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            anchorButton.setImageResource(R.drawable.anchor);
            alpha = 0;
        }
        if (alpha == 0) {
            anchorButton.setColorNormal(R.color.nav_bar_blue_light);
            anchorButton.setImageResource(R.drawable.anchor);
        }

        //DUCK BUTTON
        if (commentCount == 1) {
            circleBackground = "duck_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.yellow);
            duckButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.duck);
            duckButton.setImageResource(R.drawable.fire2);
        }

        if (commentCount > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            duckButton.setColorNormal(R.color.yellow);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            duckButton.setImageResource(R.drawable.duck);
            commentCount = 0;
        }
        if (commentCount == 0) {
            duckButton.setColorNormal(R.color.yellow);
            duckButton.setImageResource(R.drawable.duck);
        }

        //PINE TREE
        if (pinStyle == 1) {
            circleBackground = "pine_tree_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.acccX_green1);
            pineTreeButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.pine_tree);
            pineTreeButton.setImageResource(R.drawable.fire2);
        }

        if (pinStyle > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            pineTreeButton.setColorNormal(R.color.acccX_green1);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            pineTreeButton.setImageResource(R.drawable.pine_tree);
            pinStyle = 0;
        }
        if (pinStyle == 0) {
            pineTreeButton.setColorNormal(R.color.acccX_green1);
            pineTreeButton.setImageResource(R.drawable.pine_tree);
        }

        //CITY
        if (citySelected == 1) {
            circleBackground = "city_circleback";
            actionMenu.setMenuButtonColorNormal(R.color.grey);
            cityButton.setColorNormal(android.R.color.holo_red_light);
            actionMenu.getMenuIconView().setImageResource(R.drawable.city);
            cityButton.setImageResource(R.drawable.fire2);
        }

        if (citySelected > 1) {
            circleBackground = "fire_circleback";
            actionMenu.setMenuButtonColorNormal(android.R.color.holo_red_light);
            cityButton.setColorNormal(R.color.grey);
            actionMenu.getMenuIconView().setImageResource(R.drawable.fire2);
            cityButton.setImageResource(R.drawable.city);
            citySelected = 0;
        }
        if (citySelected == 0) {
            cityButton.setColorNormal(R.color.grey);
            cityButton.setImageResource(R.drawable.city);
        }
    }

    /**
     * Loads the top players of this map and, if asked to, shows them in a ranking dialog.
     **/

    private void loadLeaderboard(final boolean showDialog) {
        // Items are added to this adapter from the image callbacks below. They appear in the order
        // the avatars finish loading, not in query order.
        final com.afollestad.materialdialogs.b.a_2 builder = new com.afollestad.materialdialogs.b.a_2(
                (dialog, index, action) -> onDialogItemSelected(dialog, index, action));

        // The returned value is not used.
        FirebaseAuth.getInstance().a().a();
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with a "mapID" extra.
        final String mapID = getIntent().getExtras().getString("mapID");

        // Reads children of geoloot/top/<mapID>, with "number" and 20 passed to the query.
        g_2.a().b()
                .a("geoloot")
                .a("top")
                .a(mapID)
                .e("number")
                .a(20)
                .b(new p() {
            @Override
            public void onDataChange(com.google.firebase.a.b_2 snapshot) {
                if (snapshot.a()) {
                    for (com.google.firebase.a.b_2 postSnapshot : snapshot.f()) {
                        Map<String, Object> retrieved_user = (Map<String, Object>) postSnapshot.b();
                        String displayName = (String) retrieved_user.get("name");
                        String photoUrl = (String) retrieved_user.get("photo");
                        final String nameID = postSnapshot.e();
                        Uri uri = Uri.parse(photoUrl);
                        // Every entry must have "number", or toString() throws. A minus sign is
                        // stripped for display, so "-12" shows as "12".
                        final String win_count_string = (retrieved_user.get("number").toString()).replace("-", "");

                        final ac target = new ac() {
                            @Override
                            public void a(Bitmap bitmap, t.d from) {

                                // avatarView is shared by all entries. Its bitmap is only used as
                                // a source here and is overwritten by each avatar that loads.
                                avatarView.setImageBitmap(bitmap);
                                // This cast requires the drawable just set to be a BitmapDrawable.
                                Bitmap myImg = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();

                                Bitmap output = Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);

                                Rect rect = new Rect(0, 0, 156, 156);

                                // clip the avatar to a circle of the output size
                                Path path = new Path();
                                // Circle centred at (155 / 2, 155 / 2) = (77.5, 77.5) with radius
                                // 156 / 2 = 78, clipping the 156×156 output.
                                path.addCircle((156f - 1) / 2, (156f - 1) / 2, (Math.min(156f, 156f) / 2), Path.Direction.CCW);

                                canvas.clipPath(path);
                                // The whole source is scaled into 156×156 whatever its aspect
                                // ratio, so non-square avatars are stretched.
                                canvas.drawBitmap(myImg, new Rect(0, 0, myImg.getWidth(), myImg.getHeight()), rect, null);

                                Resources resources = getResources();
                                BitmapDrawable bd = new BitmapDrawable(resources, output);

                                // Label reads "name (count)", for example "Player (12)". nameID is
                                // attached to the item.
                                builder.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsCreator.this).a(displayName + " (" + win_count_string + ")").a(bd).c(-1).a((Object) nameID).a());
                            }

                            @Override
                            public void a(Drawable errorDrawable) {
                                // If the avatar fails to load, the entry is still added, with the
                                // default account icon.
                                builder.a(new com.afollestad.materialdialogs.b.b_2.a_2(MapsCreator.this).a(displayName + " (" + win_count_string + ")").a(R.drawable.ic_account_circle).c(-1).a((Object) nameID).a());
                            }

                            @Override
                            public void b(Drawable placeHolderDrawable) {
                            }
                        };

                        t.a(MapsCreator.this)
                                .a(uri)
                                .a(target);
                    }
                    // Avatar loads are asynchronous, so this dialog can be built before some or
                    // all entries have been added.
                    if (showDialog) {
                        // Any exception while showing the dialog is swallowed and nothing is
                        // shown.
                        try {
                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                    .a(R.string.ranking)
                                    .d(R.drawable.trophy_outline)
                                    .a(builder, null)
                                    .i(R.string.MORE_LEADERBOARDS)
                                    .a((dialog, which) -> onMoreLeaderboardsClicked(dialog, which))
                                    .k(R.string.ACHIEVEMENTS)
                                    .c((dialog, which) -> onAchievementsClicked(dialog, which))
                                    .i();
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    // Shown when the map has no leaderboard data. It offers to share the map
                    // instead.
                    try {
                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this)
                                .a(R.string.ranking)
                                .e(R.string.nobodyplayedyet)
                                .d(R.drawable.trophy_outline)
                                .f()
                                .c((dialog, which) -> onInviteClicked(dialog, which))
                                .k(R.string.INVITE)
                                .i(R.string.ENTENDIDO).i();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 firebaseError) {
            }

            private void onMoreLeaderboardsClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
                requestGamesAccess(getString(R.string.leaderboard_questions_answered_correctly__geoloot));
            }

            private void onAchievementsClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
                showAchievements();
            }

            private void onInviteClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 action) {
                shareMap();
            }
        });
    }

    /**
     * When leaderboard dialog list item is selected
     **/

    private void onDialogItemSelected(com.afollestad.materialdialogs.f dialog, int index, com.afollestad.materialdialogs.b.b_2 action) {
        // Opens the level for the selected leaderboard entry.
        loadLevel(action.e().toString());
    }

    /**
     * Builds a dynamic link to this map and opens a share chooser with it.
     **/

    private void shareMap() {
        // Same precondition as the leaderboard: the intent must carry a "mapID" extra.
        String mapID = getIntent().getExtras().getString("mapID");
        // The link joins mapID, "_refer_" and the value from FirebaseAuth, so the map and the
        // sharer both travel in one path segment.
        Uri incentivizedLink = Uri.parse("https://maps-share.example/play843189489229/" + mapID + "_refer_" + FirebaseAuth.getInstance().a().a());

        Bundle params = new Bundle();
        // The same string is sent as item id, item name and content type.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "share_geoloot_editing");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_geoloot_editing");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_geoloot_editing");
        analytics.a(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        com.google.firebase.dynamiclinks.b_2.a().b()
                .a(incentivizedLink)
                .a("https://share-links.example")
                .a(new com.google.firebase.dynamiclinks.a_2.a_3.a_4("cyrimex.geotest")
                        .a(Uri.parse("market://details?id=cyrimex.geotest"))
                        .a())
                .a(new com.google.firebase.dynamiclinks.a_2.c_2.a_3("cyrimex.geotest")
                        .a(Uri.parse("https://play.google.com/store/apps/details?id=cyrimex.geotest"))
                        .a())
                .a(new com.google.firebase.dynamiclinks.a_2.d.a_3()
                        .a("Geoloot")
                        .b(getString(R.string.linkdesc))
                        .a(Uri.parse("https://lh3.googleusercontent.com/XE18vjtL4xMB5wPiggs7HOjAZQeX4sh335h7L1puBsGLEYw2dpP3k2nqpyIevZadATI=s180"))
                        .a())
                .a().a(this, new com.google.android.gms.f.e<com.google.firebase.dynamiclinks.c_2>() {
            @Override
            public void onComplete(k<com.google.firebase.dynamiclinks.c_2> task) {
                // On failure nothing is shown and no error is reported.
                if (task.b()) {
                    Uri shortLink = task.d().a();
                    // This second result is read and discarded.
                    task.d().b();
                    Intent myIntent = new Intent();
                    String shareBody = getString(R.string.linkmsg) + " " + shortLink;
                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    myIntent.setType("text/plain");
                    startActivity(Intent.createChooser(myIntent, getString(R.string.linktitle)));
                }
            }
        });

        // Runs as soon as the link request is started, so it counts even if the link fails or the
        // chooser is cancelled.
        incrementAchievement(getString(R.string.event_maps_sharings__geoloot), 1);
    }

    /**
     * Adds overflow menu options
     **/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_creating, menu);

        return true;
    }

    /**
     * Handles action bar item clicks.
     **/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only action_add is handled here; every other item goes to the superclass.
        if (id == R.id.action_add) {
            sendInvite();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the map once it is ready.
     **/

    @Override
    public void a(com.google.android.gms.maps.c_2 googleMap) {
        // The field must be set before the listeners below fire, because the click handler and
        // other callbacks use it.
        this.googleMap = googleMap;
        this.googleMap.b().b(false);
        googleMap.a((com.google.android.gms.maps.c_2.f) this);
        googleMap.a((com.google.android.gms.maps.c_2.g) this);
        googleMap.a((com.google.android.gms.maps.c_2.b_2) this);
        googleMap.a((com.google.android.gms.maps.c_2.c_3) this);
        googleMap.a((com.google.android.gms.maps.c_2.e) this);
        this.googleMap.a(new com.google.android.gms.maps.c_2.d() {
            @Override
            public void a(LatLng latLng) {
                // close the toolbar if it is opened
                if (fabToolbar.c()) {
                    fabToolbar.b();
                } else {
                    boolean isClickedMarker = false;
                    // Every marker for which g() is true gets f(). If any matched, the tap is
                    // treated as a marker tap and no question is asked.
                    for (com.google.android.gms.maps.model.d m : markers) {
                        if (m.g()) {
                            isClickedMarker = true;
                            m.f();
                        }
                    }
                    //prompt for question!
                    if (!isClickedMarker) {
                        showQuestionDialog(latLng);
                    }

                }
            }
        });
        // Map style comes from the raw resource def.
        this.googleMap.a(com.google.android.gms.maps.model.c_2.a(this, R.raw.def));
        MarkerInfoAdapter markerInfoAdapter = new MarkerInfoAdapter(this);
        this.googleMap.a(markerInfoAdapter);
        // The camera moves only if a location was already known when the map became ready.
        // Position and zoom 14 are applied as two separate updates.
        if (lastLocation != null) {
            LatLng currentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            this.googleMap.a(com.google.android.gms.maps.b_2.a(currentPosition));
            this.googleMap.a(com.google.android.gms.maps.b_2.a(14.0F));
        }
    }

}
