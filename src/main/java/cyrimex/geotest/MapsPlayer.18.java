package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.games.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import java.util.Map;

//Maps GPS; karta för spelaren med GPS aktiverad
public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    public String anonymousUid;
    public String lightCount;
    String userRole;
    String lastSavedTimestamp;
    int gameLevel;
    String globalSnackbarKey;
    String gamesPopupKey;
    com.b.a.a.a.c_2 clusterManager;
    String mapId2;
    public boolean dialogShown;
    Double latitude;
    Double longitude;
    boolean isRewardDue;
    com.afollestad.materialdialogs.f connectionDialog;
    final Handler handler;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void G_() {

    }

    @Override
    public void H_() {

    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(int i1) {

    }

    @Override
    public void a(int i1, Throwable e1) {

    }

    @Override
    public void a(com.google.android.gms.common.b_2 result) {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void e(com.google.android.gms.maps.model.d marker) {

    }

    @Override
    public void f() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Shows each global snackbar that this user has not yet been shown, using the message, button
     * and action fields of each child.
     */
    private void showGlobalSnackbars() {
        // The uid is read once here and used later for the per-user shown-marker path.
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b()
                .a("geoloot")
                .a("globalsnackbars")
                .e()
                .a(new p() {
                          @Override
                          public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                              if (dataSnapshot.a()) {
                                  for (com.google.firebase.a.b_2 subSnapshot : dataSnapshot.f()) {
                                      // Each child under globalsnackbars must be stored as a map
                                      // of fields, since it is cast to Map.
                                      Map<String,Object> snackbarData = (Map) subSnapshot.b();

                                      String key = subSnapshot.e();

                                      // Children without a message field are skipped entirely and
                                      // get no shown-marker.
                                      if (snackbarData.containsKey("message")) {

                                          final String message = String.valueOf(snackbarData.get("message"));

                                          String smallString = "null";
                                          if (snackbarData.containsKey("button")) {
                                              smallString = String.valueOf(snackbarData.get("button"));
                                          }
                                          // These copies are final so the listener and click
                                          // handler below can capture them.
                                          final String smallString2 = smallString;

                                          String smallString3 = "null";
                                          if (snackbarData.containsKey("action")) {
                                              smallString3 = String.valueOf(snackbarData.get("action"));
                                          }

                                          final String action = smallString3;

                                          // key shows the id of the specific snackbar
                                          g_2.a().b()
                                                  .a("geoloot")
                                                  .a("sended_globalsnackbars")
                                                  .a(uid)
                                                  .e()
                                                  .d(key)
                                                  .a(new p() {
                                                      @Override
                                                      public void onDataChange(com.google.firebase.a.b_2 dataSnapshot) {
                                                          // A record under sended_globalsnackbars for this uid
                                                          // and key means this snackbar was already shown, so
                                                          // nothing happens. Otherwise it is shown and then
                                                          // recorded, so each message appears at most once per
                                                          // user.
                                                          if (dataSnapshot.a()) {
                                                              for (com.google.firebase.a.b_2 subSnapshot : dataSnapshot.f()) {

                                                              }
                                                          } else {
                                                              try {

                                                                  // -2: shown until dismissed
                                                                  Snackbar snackbar_1 = Snackbar.a(getWindow().getDecorView().getRootView(), message, -2);
                                                                  snackbar_1.a(15000);
                                                                  // A missing button field leaves the text "null", so
                                                                  // no button is added. A stored button text of
                                                                  // exactly "null" also gets no button.
                                                                  if (!smallString2.equals("null")) {
                                                                      // sets the button-color and invokes the rest of the actions.
                                                                      snackbar_1.e(getResources().getColor(R.color.pink_dark)).a(smallString2, new android.view.View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              // The two action checks are independent. Any action
                                                                              // other than a "link:" prefix or "openWheel" gives a
                                                                              // button that does nothing.
                                                                              if (action.startsWith("link:")) {
                                                                                  // Five is the length of "link:", so "link:abc" opens
                                                                                  // "abc".
                                                                                  String link = action.substring(5);
                                                                                  openUrl(link);
                                                                              }
                                                                              if (action.equals("openWheel")) {
                                                                                  showWheelDialog();
                                                                              }
                                                                          }
                                                                          });
                                                                  }
                                                                  snackbar_1.a();
                                                                  // The shown-marker is written only after the
                                                                  // snackbar is shown. If anything above throws, the
                                                                  // catch skips this write, and the message is tried
                                                                  // again on the next load.
                                                                  g_2.a().b()
                                                                          .a("geoloot")
                                                                          .a("sended_globalsnackbars")
                                                                          .a(uid)
                                                                          .a(key)
                                                                          .a(true);

                                                              } catch (Exception dont) {

                                                              }

                                                          }

                                                      }

                                                      @Override
                                                      public void onCancelled(com.google.firebase.a.c_2 databaseError) {
                                                      }

                                                  });

                                      }

                                  }

                              }

                          }

                          @Override
                          public void onCancelled(com.google.firebase.a.c_2 databaseError) {

                          }
                      }
                );

    }

    private void onSignInSuccess() {
    }
    private void onSignInFailure() {

    }
    /**
     * Opens the intent returned for the given achievement. If the user is not Google-signed-in,
     * the request fails, or anything throws, the user is told sign-in is required instead.
     */
    private void signIn(String achievement) {
        try {
            if (isGoogleSignedIn()) {
                e_2.c(this,
                        com.google.android.gms.auth.api.signin.a_2.a(this))
                        .a(achievement)
                        .a(new com.google.android.gms.f.g<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // Request code 9004 identifies this result when it returns to the
                                // activity.
                                startActivityForResult(
                                        intent,
                                        9004);
                            }
                        })     .a(new com.google.android.gms.f.f() {
                    @Override
                    public void onFailure(Exception e) {
                        showSignInRequired();
                    }
                });


            } else {
                showSignInRequired();

            }
        } catch (Exception e) {
            showSignInRequired();

        }
    }

    /**
     * Runs only for Google-signed-in users. Any exception is ignored, so failing to show the popup
     * never interrupts the map.
     */
    private void showGamesPopup() {
        try {
            if (isGoogleSignedIn()) {
                e_2.d(this,
                        com.google.android.gms.auth.api.signin.a_2.a(this))
                        .a(findViewById(R.id.gps_popup1));
            }
        } catch (Exception e) {

        }
    }

}
