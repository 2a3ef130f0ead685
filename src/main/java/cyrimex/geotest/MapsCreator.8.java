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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.e.b.ac;
import com.e.b.t;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Map;

/**
 * Activity for building a map quiz. It keeps the quiz and map state in fields, and three Firebase
 * reads fill in the rest: the level dialog, the user alerts and the user record. Each read reports
 * back through its own listener.
 */
public class MapsCreator extends android.support.v7.app.e implements com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    private com.google.android.gms.location.i locationApi;

    public int markerCount2 =0;

    public int correctValid =0;

    public int count= 0;

    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";

    public int zoomLevel = 0;

    boolean isLoading = false;
    boolean isSaving = false;
    public boolean isPublic = false;

    public String mapName ="Mapa sin nombre";
    public String defaultDescription = "";

    public String iconName = "fire_circleback";

    public boolean cameraCentered = false;
    public boolean createdCountPending = false;

    CircleImageView avatarView;

    int pendingCount;
    int markerCount;
    int level;


    String extraText="";
    /**
     * These defaults match what ensureUserRecord writes for a new user ("user", "false"). Until
     * that read returns, every role check below takes the non-admin path.
     */
    String role = "user";
    String adminFlag = "false";



    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int ActiveFragments = intent.getIntExtra("activites-key",-1);

        }
    }



    /**
     * Shows the level dialog for each record matching key. It reads name, photo, level and
     * markers, works out the level and the next threshold from the marker count, then builds the
     * dialog once the photo load reports back.
     */
    private void loadLevel(String key){

        String mapkey = getIntent().getExtras().getString("mapID");

        FirebaseDatabase.a().b().a("geoloot").a("level").e().d(key).b(new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.a()){
                            // level, markerCount and pendingCount are fields, not locals. Every
                            // pass of this loop overwrites them, and the dialogs built later read
                            // them when they run.
                            for(DataSnapshot i : dataSnapshot.f())
                            {

                                Map<String, Object> values = (Map<String, Object>) i.b();
                                final String name = String.valueOf(values.get("name"));
                                final String photo = String.valueOf(values.get("photo"));

                                // A missing "level" or "markers" value becomes the text "null"
                                // through String.valueOf, and Integer.parseInt rejects it with
                                // NumberFormatException. The stored level only survives when the
                                // marker count falls outside every range below.
                                level =Integer.parseInt(String.valueOf(values.get("level")));
                                markerCount =Integer.parseInt(String.valueOf(values.get("markers")));

                                Uri photoUri = Uri.parse(photo);



                                // Level and marker count needed for the next level, from the current marker count
                                pendingCount = 5;

                                // The ranges do not overlap. Each upper bound is inclusive and
                                // each lower bound is the previous upper bound, exclusive, so
                                // plain ifs pick at most one band. pendingCount is always the
                                // upper bound plus one, the first count of the next level. For
                                // example, 20 markers falls in 14 < 20 <= 24, giving level 3 and
                                // pendingCount 25. A new or moved band must keep both bounds
                                // joined to its neighbours.
                                if(0 <= markerCount && markerCount <=2){
                                    level = 1;
                                    pendingCount = 3;
                                }

                                 if(2 < markerCount && markerCount <=14){
                                    level = 2;
                                    pendingCount = 15;
                                }


                                if(14 < markerCount && markerCount <=24){
                                    level = 3;
                                    pendingCount = 25;
                                }

                                if(24 < markerCount && markerCount <=34){
                                    level = 4;
                                    pendingCount = 35;
                                }

                                if(34 < markerCount && markerCount <=49){
                                    level = 5;
                                    pendingCount = 50;
                                }

                                if(49 < markerCount && markerCount <=69){
                                    level = 6;
                                    pendingCount = 70;
                                }

                                if(69 < markerCount && markerCount <=94){
                                    level = 7;
                                    pendingCount = 95;
                                }

                                if(94 < markerCount && markerCount <=129){
                                    level = 8;
                                    pendingCount = 130;
                                }

                                if(129 < markerCount && markerCount <=169){
                                    level = 9;
                                    pendingCount = 170;
                                }

                                if(169 < markerCount && markerCount <=209){
                                    level = 10;
                                    pendingCount = 210;
                                }

                                if(209 < markerCount && markerCount <=254){
                                    level = 11;
                                    pendingCount = 255;
                                }

                                if(254 < markerCount && markerCount <=304){
                                    level = 12;
                                    pendingCount = 305;
                                }

                                if(304 < markerCount && markerCount <=359){
                                    level = 13;
                                    pendingCount = 360;
                                }

                                if(359 < markerCount && markerCount <=414){
                                    level = 14;
                                    pendingCount = 415;
                                }

                                if(414 < markerCount && markerCount <=479){
                                    level = 15;
                                    pendingCount = 480;
                                }

                                if(479 < markerCount && markerCount <=544){
                                    level = 16;
                                    pendingCount = 545;
                                }

                                if(544 < markerCount && markerCount <=609){
                                    level = 17;
                                    pendingCount = 610;
                                }

                                if(609 < markerCount && markerCount <=679){
                                    level = 18;
                                    pendingCount = 680;
                                }

                                if(679 < markerCount && markerCount <=754){
                                    level = 19;
                                    pendingCount = 755;
                                }

                                if(754 < markerCount && markerCount <=829){
                                    level = 20;
                                    pendingCount = 830;
                                }

                                if(829 < markerCount && markerCount <=909){
                                    level = 21;
                                    pendingCount = 910;
                                }

                                if(909 < markerCount && markerCount <=989){
                                    level = 22;
                                    pendingCount = 990;
                                }

                                if(989 < markerCount && markerCount <=1074){
                                    level = 23;
                                    pendingCount = 1075;
                                }

                                if(1074 < markerCount && markerCount <=1159){
                                    level = 24;
                                    pendingCount = 1160;
                                }

                                if(1159 < markerCount && markerCount <=1244){
                                    level = 25;
                                    pendingCount = 1245;
                                }

                                if(1244 < markerCount && markerCount <=1329){
                                    level = 26;
                                    pendingCount = 1330;
                                }

                                if(1329 < markerCount && markerCount <=1419){
                                    level = 27;
                                    pendingCount = 1420;
                                }

                                if(1419 < markerCount && markerCount <=1509){
                                    level = 28;
                                    pendingCount = 1510;
                                }

                                if(1509 < markerCount && markerCount <=1604){
                                    level = 29;
                                    pendingCount = 1605;
                                }

                                if(1604 < markerCount && markerCount < 1699){
                                    level = 30;
                                    pendingCount = 1700;
                                }


                                // The level dialog is built only inside these callbacks, so it
                                // waits on the photo load below. A loaded bitmap becomes a
                                // circular icon. The error callback builds the same dialogs with
                                // the stock account icon instead.
                                ac avatarTarget = new ac(){
                                    @Override
                                    public void a(Bitmap bitmap, t.d from) {
                                        avatarView.setImageBitmap(bitmap);

                                        // setImageBitmap wraps the bitmap in a BitmapDrawable,
                                        // which is what lets this cast hold.
                                        Bitmap neededBitmap = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
                                        Bitmap overlay = Bitmap.createBitmap(156,156, Bitmap.Config.ARGB_8888);

                                        Canvas canvas = new Canvas(overlay);
                                        Path path = new Path();

                                        // Centre is (156 - 1) / 2 = 77.5 and the clip radius is
                                        // 156 / 2 = 78, so the circle fills the 156 x 156 overlay.
                                        float radius = (156 - 1) / 2f;

                                        path.addCircle(radius, radius, (Math.min(156, 156) / 2f), Path.Direction.CCW);
                                        canvas.clipPath(path);


                                        // The whole source bitmap is scaled into 156 x 156. A
                                        // non-square photo is stretched rather than cropped.
                                        canvas.drawBitmap(neededBitmap, new Rect(0,0,neededBitmap.getWidth(), neededBitmap.getHeight()), new Rect(0,0,156,156), null);

                                        Drawable circleDrawable = new BitmapDrawable(getResources(), overlay);

                                        // role holds whatever ensureUserRecord last stored. Admins
                                        // get three buttons, each wired to a tool, message or
                                        // warning dialog for the same key. Everyone else gets a
                                        // single ENTENDIDO button.
                                        if(role.equals("admin")){
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .a(circleDrawable)
                                                    .f()
                                                    .a(name)
                                                    .b(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .b(GravityEnum.CENTER)
                                                    .k(R.string.TOOLS)

                                                    .c((dialog, which) -> showAdminTools(key))
                                                    .i(R.string.MESSAGE)
                                                    .a((dialog, which) -> showMessageDialog(key))
                                                    .m(R.string.WARNING)
                                                    .b((dialog, which) -> showWarningDialog(key))
                                                    .a(false, pendingCount, true)
                                                    .a(new DialogInterface.OnShowListener(){
                                                           // markerCount is handed to the dialog once it is
                                                           // showing, alongside the pendingCount given to the
                                                           // builder. With 20 markers that pairs 20 with 25.
                                                           @Override
                                                           public void onShow(DialogInterface dialog) {
                                                               ((MaterialDialog)dialog).b(markerCount);
                                                           }
                                                       }

                                                    )
                                                    .i();

                                        } else {

                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .a(circleDrawable)
                                                    .f()
                                                    .a(name)
                                                    .b(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .b(GravityEnum.CENTER)
                                                    .i(R.string.ENTENDIDO)
                                                    .a(false, pendingCount, true)
                                                    .a(new DialogInterface.OnShowListener(){
                                                               @Override
                                                               public void onShow(DialogInterface dialog) {
                                                                   ((MaterialDialog)dialog).b(markerCount);
                                                               }
                                                           }

                                                    )
                                                    .i();


                                        }
                                    }

                                    // Same two dialogs as above, but with the stock account icon
                                    // because the photo did not load. The admin and non-admin
                                    // variants must stay in step with the bitmap branch.
                                    @Override
                                    public void a(Drawable errorDrawable) {

                                        if(role.equals("admin")){
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .d(R.drawable.ic_account_circle)
                                                    .f()
                                                    .a(name)
                                                    .b(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .b(GravityEnum.CENTER)
                                                    .k(R.string.TOOLS)

                                                    .c((dialog, which) -> showAdminTools(key))
                                                    .i(R.string.MESSAGE)
                                                    .a((dialog, which) -> showMessageDialog(key))
                                                    .m(R.string.WARNING)
                                                    .b((dialog, which) -> showWarningDialog(key))
                                                    .a(false, pendingCount, true)
                                                    .a(new DialogInterface.OnShowListener(){
                                                               @Override
                                                               public void onShow(DialogInterface dialog) {
                                                                   ((MaterialDialog)dialog).b(markerCount);
                                                               }
                                                           }

                                                    )
                                                    .i();

                                        } else {
                                            new MaterialDialog.Builder(MapsCreator.this)
                                                    .d(R.drawable.ic_account_circle)
                                                    .f()
                                                    .a(name)
                                                    .b(getString(R.string.level)+" "+String.valueOf(level)+"\n\n"+getString(R.string.questionsprogress))
                                                    .b(GravityEnum.CENTER)
                                                    .i(R.string.ENTENDIDO)
                                                    .a(false, pendingCount, true)
                                                    .a(new DialogInterface.OnShowListener() {
                                                           @Override
                                                           public void onShow(DialogInterface dialog) {
                                                               ((MaterialDialog)dialog).b(markerCount);
                                                           }
                                                       }

                                                    )
                                                    .i();
                                        }
                                    }
                                    @Override
                                    public void b(Drawable placeHolderDrawable) {

                                    }
                                };
                                // The photo text is parsed as given. Every dialog above depends on
                                // this load reporting back to avatarTarget.
                                t.a(MapsCreator.this).a(photoUri).a(avatarTarget);





                            }
                        }
                    }
                    // A cancelled read shows no dialog and reports nothing.
                    @Override public void onCancelled(DatabaseError dbError) {}

                });
        return;

    }

    /**
     * Referral notice. The handler passed here stores the "addquestion1" flag through
     * onInviteConfirmed.
     */
    void showReferralDialog() {
        new MaterialDialog.Builder(this)
                .a(R.string.invitefriends)
                .e(R.string.inforeferral)
                .d(R.drawable.account_multiple)
                .i(R.string.ENTENDIDO)
                .a((dialog, which) -> onInviteConfirmed(dialog, which))
                .f()
                .c(false)
                .b(false)
                .i();
    }

    private void onInviteConfirmed(MaterialDialog dialog, DialogAction which) {
        saveAddQuestionPref();
    }

    /**
     * Writes to the "GTST_PREFS" file in private mode. commit writes on the calling thread before
     * returning.
     */
    private void saveAddQuestionPref() {
        SharedPreferences sharedPref = getSharedPreferences("GTST_PREFS",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("addquestion1",true);
        editor.commit();
    }


    /**
     * Shows each of the current user's pending alerts at most once. An alert counts as shown once
     * sended_useralerts holds an entry under the same key. The entry is written only after the
     * dialog is built.
     */
    private void checkUserAlerts(){
        final String userUID = FirebaseAuth.getInstance().a().a();

        FirebaseDatabase.a().b().a("geoloot").a("useralerts").a(userUID).e()
                .a(new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.a()){
                            for(DataSnapshot i : dataSnapshot.f())
                            {
                                // The cast sits outside the try below. A non-string alert value
                                // throws ClassCastException and ends this pass over the remaining
                                // alerts.
                                final String alertMessage = (String) i.b();

                                final String key = i.e();

                                FirebaseDatabase.a().b().a("geoloot").a("sended_useralerts").a(userUID).e()
                                        .d(key)
                                        .a(new ValueEventListener(){
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot2) {
                                                // An existing entry means this alert was already
                                                // shown, so nothing is done for it.
                                                if(dataSnapshot2.a()){
                                                    for(DataSnapshot i2 : dataSnapshot2.f())
                                                    {

                                                    }
                                                }

                                                else {
                                                    // Any exception while building the dialog skips the
                                                    // write below. That alert will be offered again on
                                                    // the next check.
                                                    try {
                                                        // The prefix picks the title and icon. replace
                                                        // removes every occurrence of the prefix, not just
                                                        // the leading one, so "give:5 give:" shows as "5 ".
                                                        // The prefixes share no start, so the order of these
                                                        // checks does not matter.
                                                        if(alertMessage.startsWith("give:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .a(R.string.give)
                                                                    .b(alertMessage.replace("give:",""))
                                                                    .d(R.drawable.gold48)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();
                                                        }

                                                        else if(alertMessage.startsWith("ad:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .a(R.string.advertisement)
                                                                    .b(alertMessage.replace("ad:",""))
                                                                    .d(R.drawable.ad_48)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();
                                                        }

                                                        else if(alertMessage.startsWith("promo:")){
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .a(R.string.promo)
                                                                    .b(alertMessage.replace("promo:",""))
                                                                    .d(R.drawable.promo_48)
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();
                                                        }

                                                        else {
                                                            // Text with none of the known prefixes is shown
                                                            // whole under the general message title.
                                                            new MaterialDialog.Builder(MapsCreator.this)
                                                                    .a(R.string.messagefromgeoloot)
                                                                    .b(alertMessage)
                                                                    .d(R.drawable.user_alert)
                                                                    .f()
                                                                    .i(R.string.ENTENDIDO)
                                                                    .b(false)
                                                                    .c(false)
                                                                    .i();

                                                        }




                                                        // This marker is what stops the alert from showing
                                                        // again. It must stay after the dialog so a failed
                                                        // dialog is not recorded as shown.
                                                        FirebaseDatabase.a().b().a("geoloot").a("sended_useralerts").a(userUID).a(key)
                                                                .a(Boolean.valueOf(true));

                                                    } catch (Exception ex) {

                                                    }

                                                }
                                            }
                                            @Override public void onCancelled(DatabaseError dbError) {}
                                        });


                            }
                        }
                    }
                    @Override public void onCancelled(DatabaseError dbError) {}

                });
        return;




    }

    /**
     * Loads rank into role and club into adminFlag for the signed-in user, or creates the record
     * when none matches the UID.
     */
    void ensureUserRecord() {
        final FirebaseUser user = FirebaseAuth.getInstance().a();
        final String UID =user.a();
        FirebaseDatabase.a().b().a("geoloot").a("users").e()
                .d(UID)
                .a(new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.a()){
                            for(DataSnapshot i : dataSnapshot.f())
                            {
                                Map<String, Object> values = (Map<String, Object>) i.b();
                                // A missing "rank" becomes the text "null", which never equals
                                // "admin".
                                role = String.valueOf(values.get("rank"));
                                adminFlag = String.valueOf(values.get("club"));

                                if(role.equals("admin")){

                                } else {

                                }
                            }
                        }
                        // userRef does not exist, create it
                        else {

                            // Six separate writes, not one. A reader between them can see a partly
                            // created record. "email_query" keeps the address as given, while
                            // "email" stores it lowercased.
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("name").a((Object) user.g());
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("email_query").a((Object) user.i());
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("email").a((Object) user.i().toLowerCase());
                            // These defaults match the field values role and adminFlag start with.
                            // The in-memory fields are not updated here, so they keep those
                            // defaults.
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("rank").a((Object) "user");
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("club").a((Object) "false");
                            FirebaseDatabase.a().b().a("geoloot").a("users").a(UID).a("profession").a((Object) null);
                        }
                    }
                    // A cancelled read leaves role and adminFlag at their current values.
                    @Override public void onCancelled(DatabaseError dbError) {}
                });

    }


}
