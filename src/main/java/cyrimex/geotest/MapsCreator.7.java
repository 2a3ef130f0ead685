package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

public class MapsCreator extends android.support.v7.app.e implements com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    public int markerCount2 = 0;

    public int correctValid = 0;
    public int count = 0;
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer1 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    public int zoomLevel = 0;
    public boolean isPublic = false;
    public String mapName = "Mapa sin nombre";
    public String iconName = "fire_circleback";
    int markerCount;
    int level;
    boolean firstLaunch = true;
    com.afollestad.materialdialogs.f activeDialog;
    String emptyText = "";
    /**
     * The handler is created with the activity, so the polling runnables run on the thread that
     * created it.
     */
    final Handler handler = new Handler();
    CircleImageView avatarView;

    private void saveQuestion(com.afollestad.materialdialogs.f dialog, String title, final String question, final String correct, final String incorrect1, final String incorrect2, final String incorrect3) {
        dialog.dismiss();
        // The pending question fields are cleared before the asynchronous write. The final
        // parameters keep their own copies of the strings, so the callback still writes the values
        // passed in.
        this.question = "";
        this.correctAnswer = "";
        this.incorrectAnswer1 = "";
        this.incorrectAnswer2 = "";
        this.incorrectAnswer3 = "";
        final String uid = FirebaseAuth.getInstance().a().a();
        // Requires the launching intent to carry extras. getExtras() returns null when there are
        // none, which throws here.
        final String mapID = getIntent().getExtras().getString("mapID");
        g_2 bd = g_2.a();
        final e_2 ref = bd.b().a("geoloot");
        bd.b().a("geoloot").a("maps").a("markers").a(mapID);
        // Matches markers of this map by their "title" child. Every match gets the same editor and
        // q&a, so markers sharing a title are all overwritten together.
        ref.a("maps").a("markers").a(mapID).e("title").d(title).b(new p() {

            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                        String rTitle = child.e();
                        g_2 bd = g_2.a();
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("editor").a((Object) uid);
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("q&a").a("question").a((Object) question);
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("q&a").a("correct").a("correct").a((Object) correct);
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("q&a").a("incorrect1").a("incorrect1").a((Object) incorrect1);
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("q&a").a("incorrect2").a("incorrect2").a((Object) incorrect2);
                        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).a("q&a").a("incorrect3").a("incorrect3").a((Object) incorrect3);
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }

        });
    }

    void loadMarkers(final String markerTitle) {
        // Reset on every call and cleared by the first matching child, so it only tells whether a
        // match was seen since the last call.
        firstLaunch = true;
        final String mapID = getIntent().getExtras().getString("mapID");
        g_2 bd = g_2.a();
        final e_2 ref = bd.b().a("geoloot");
        bd.b().a("geoloot").a("maps").a("markers").a(mapID).a(new com.google.firebase.a.a_2() {
            LatLngBounds.a_2 boundsBuilder = new LatLngBounds.a_2();

            @Override
            public void onChildAdded(com.google.firebase.a.b_2 dataSnapshot, String s) {

                // This query runs once for every child-added event, so a map with N markers runs
                // it N times when the listener attaches, and again for each later addition.
                ref.a("maps").a("markers").a(mapID).e("title").d(markerTitle).b(new p() {

                    @Override
                    public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                        if (dataSnapshot.a()) {
                            for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                                String rTitle = child.e();
                                g_2.a().b().a("geoloot").a("maps").a("markers").a(mapID).a(rTitle).b();
                                if (firstLaunch) {
                                    firstLaunch = false;
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                    }

                });
            }


            @Override
            public void onChildChanged(com.google.firebase.a.b_2 dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(com.google.firebase.a.b_2 dataSnapshot) {
            }

            @Override
            public void onChildMoved(com.google.firebase.a.b_2 dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }

    private void signOut() {
        // The sign-in screen is started before this activity finishes.
        startActivity(new Intent(this, sign_in.class));
        finish();
        FirebaseAuth.getInstance().e();
    }

    private void openUrl(String r) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(r));
        startActivity(i);
    }

    // Shows each team announcement the user has not seen yet, then marks it as seen.
    private void ensureUserRecord() {
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b().a("geoloot").a("ha").e().a(new p() {

            @Override
            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                if (dataSnapshot.a()) {
                    for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                        // The value is cast straight to String, and this cast sits outside any try
                        // block.
                        final String message = (String) child.b();
                        final String pushId = child.e();
                        final e_2 ref = g_2.a().b().a("geoloot");
                        ref.a("user_ha").a(uid).e().d(pushId).a(new p() {

                            @Override
                            public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                if (dataSnapshot.a()) {
                                    for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                                    }
                                } else {
                                    // Runs only when "user_ha" under this user has no entry keyed
                                    // by the announcement's push id. The link for the MORE_INFO
                                    // button is looked up under "hal" by that same id.
                                    ref.a("hal").e().d(pushId).a(new p() {

                                        @Override
                                        public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                            if (dataSnapshot.a()) {
                                                for (com.google.firebase.a.b_2 child : dataSnapshot.f()) {
                                                    final String link = (String) child.b();
                                                    try {
                                                        // Prefixes are tested in order and the first match
                                                        // wins. replace strips every occurrence, not just
                                                        // the leading one, so "ad:a:ad:b" shows as "a:b". A
                                                        // message with no known prefix gets the generic
                                                        // heading and the team signature.
                                                        if (message.startsWith("give:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.give).b(message.replace("give:", "") + "\n\n- El Equipo de Geoloot").d(R.drawable.gold48).c((dialog, which) -> openGiveUrl(link, dialog, which)).k(R.string.MORE_INFO).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                        } else if (message.startsWith("ad:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.advertisement).b(message.replace("ad:", "")).d(R.drawable.ad_48).c((dialog, which) -> openAdUrl(link, dialog, which)).k(R.string.MORE_INFO).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                        } else if (message.startsWith("promo:")) {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.promo).b(message.replace("promo:", "")).d(R.drawable.promo_48).c((dialog, which) -> openPromoUrl(link, dialog, which)).k(R.string.MORE_INFO).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                        } else {
                                                            new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.ha).b(message + "\n\n- El Equipo de Geoloot").d(R.drawable.message_alert_big).f().c((dialog, which) -> openHaUrl(link, dialog, which)).k(R.string.MORE_INFO).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                        }
                                                        // The announcement is marked as seen only after its
                                                        // dialog was built without throwing; if building
                                                        // fails, the mark is skipped and the announcement
                                                        // comes back on the next run. Each matching "hal"
                                                        // child gives its own dialog and rewrites the same
                                                        // mark.
                                                        g_2.a().b().a("geoloot").a("user_ha").a(uid).a(pushId).a(Boolean.valueOf(true));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            } else {
                                                // With no "hal" entry for this announcement, the
                                                // same dialogs are shown without the MORE_INFO
                                                // button, since there is no link to open.
                                                try {
                                                    if (message.startsWith("give:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.give).b(message.replace("give:", "") + "\n\n- El Equipo de Geoloot").d(R.drawable.gold48).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                    } else if (message.startsWith("ad:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.advertisement).b(message.replace("ad:", "")).d(R.drawable.ad_48).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                    } else if (message.startsWith("promo:")) {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.promo).b(message.replace("promo:", "")).d(R.drawable.promo_48).i(R.string.ENTENDIDO).b(false).c(false).i();
                                                    } else {
                                                        new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.ha).b(message + "\n\n- El Equipo de Geoloot").d(R.drawable.message_alert_big).f().i(R.string.ENTENDIDO).b(false).c(false).i();
                                                    }
                                                    g_2.a().b().a("geoloot").a("user_ha").a(uid).a(pushId).a(Boolean.valueOf(true));
                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        private void openGiveUrl(String link, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                                            openUrl(link);
                                        }

                                        private void openAdUrl(String link, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                                            openUrl(link);
                                        }

                                        private void openPromoUrl(String link, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                                            openUrl(link);
                                        }

                                        private void openHaUrl(String link, com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                                            openUrl(link);
                                        }

                                        @Override
                                        public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                            }
                        });
                    }
                }

            }


            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {

            }

        });
    }

    /**
     * An empty link is ignored. openUrl has no such check and always fires the intent.
     */
    private void openLink(String link) {
        if (!link.equals("")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    void enableWifi() {
        WifiManager wifi;
        wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        wifi.isWifiEnabled();
    }

    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    public boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as disconnected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    void showNoConnectionDialog() {
        activeDialog = new com.afollestad.materialdialogs.f.a_2(MapsCreator.this).a(R.string.noconex).e(R.string.connectyou).c(false).b(false).d(R.drawable.disconnect).f().i(R.string.CONNECTWIFI).d(false).a((dialog, which) -> onRetryClicked(dialog, which)).i();

        // The dialog is built before connectivity is checked, so when already online it is
        // dismissed at once and only the polling loop brings it back after a drop.
        if (isNetworkConnected(MapsCreator.this)) {
            try {
                activeDialog.dismiss();
            } catch (Exception e) {

            }
        }

        // Both branches re-post this runnable, so once started it polls every 1000 ms for as long
        // as the handler lives, and calling this method again starts a second loop. The re-post
        // comes before show or dismiss, so an exception there is swallowed without stopping the
        // polling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isNetworkConnected(MapsCreator.this)) {
                        handler.postDelayed(this, 1000);
                        if (!activeDialog.isShowing()) {
                            activeDialog.show();
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                        if (activeDialog.isShowing()) {
                            activeDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    private void onRetryClicked(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
        // Tapping the CONNECTWIFI button only asks the system to turn Wi-Fi on. The polling loop
        // dismisses the dialog once a connection is reported.
        enableWifi();
    }

}
