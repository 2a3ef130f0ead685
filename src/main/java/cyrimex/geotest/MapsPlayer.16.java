package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.Map;

public class MapsPlayer extends AppCompatActivity implements com.google.android.gms.maps.e,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g,
        com.google.android.gms.common.api.n<Status>, com.google.android.gms.common.api.f.b_2, com.google.android.gms.common.api.f.c_2, View.OnClickListener, com.google.android.gms.location.g, com.google.android.gms.ads.reward.c_2, com.b.a.a.a.c_2.b_2 {

    private EditText nameEditText;
    public String question;
    private EditText incorrect3Edit;
    public String incorrectAnswer3;
    private EditText correctEdit;
    public String correctAnswer;
    private EditText incorrect1Edit;
    public String incorrectAnswer1;
    public String incorrectAnswer2;
    public String bloodCount;
    String city;
    int gameLevel;

    boolean isRewardDue;
    public boolean dialogShown;
    /**
     * The five validity flags hold 0 or 1 and are summed to decide whether the create button is
     * enabled.
     */
    public int questionValid;
    public int correctValid;
    public int incorrect1Valid;
    public int incorrect2Valid;
    public int incorrect3Valid;
    String currentLngText;


    String displayName;


    com.b.a.a.a.c_2 clusterManager;
    public boolean banned;
    private View positiveButton;



    final Handler handler;

    Double latitude;
    Double longitude;

    String mapId2;
    String userRole;




    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must use the exact key "activites-key"; without it the default is -1.
            intent.getIntExtra("activites-key",-1);
        }
    }



    public void showAddQuestionDialog(LatLng latlng) {
        // Random offset of up to 0.01 degrees, with a random sign per axis
        double r1 = Math.random();
        r1 = r1/100.0;
        double r2 = Math.random();
        r2 = r2/100.0;
        double r3 = Math.random();
        r3 = r3/100.0;
        double r4 = Math.random();
        r4 = r4/100.0;
        // r2 lies in [0, 0.01), so the sign flips whenever r2 exceeds 0.0005, in about 95% of
        // draws. For example, r1 = 0.004 and r2 = 0.006 give an offset of -0.004.
        if (r2 > 0.0005){
            r1 = r1 * -1;
        }
        if (r4 > 0.0005){
            r3 = r3 * -1;
        }
        


        // Both latitude and longitude are boxed Doubles, so each must be set before this runs;
        // unboxing a null Double throws a NullPointerException. The offset on each axis lies in
        // (-0.01, 0.01) degrees.
        LatLng newLatLong = new LatLng(latitude + r1,longitude + r3);

        MapsPlayer activity = this;
        // Cancel closes the dialog through onDialogCancelled, and create passes the entered texts
        // on through onQuestionSubmitted.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .a(R.string.addquestion_answer)

                .b(R.layout.dialog_markerquestion_play,true)
                .i(R.string.CREATE)
                .m(R.string.CANCEL)
                .a((dialog1, which) -> activity.onQuestionSubmitted(dialog1, which))
                .b((dialog1, which) -> onDialogCancelled(dialog1, which))
                .c(false)
                .h();


        // Get references to views like editTexts, Buttons, ...
        this.positiveButton = dialog.getActionButton(DialogAction.POSITIVE);

        this.nameEditText = (EditText) dialog.i().findViewById(R.id.editText_question);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text as it was before the edit, and onTextChanged
                // sees it after. The question is valid only at 3 to 90 characters.
                if (nameEditText.getText().toString().length() >= 3 && nameEditText.getText().toString().length() <= 90) {
                    questionValid = 1;
                }
                else{
                    questionValid = 0;
                }
                // Each flag is 0 or 1, so the create button is enabled only when all five fields
                // pass their length checks.
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nameEditText.getText().toString().length() >= 3 && nameEditText.getText().toString().length() <= 90) {
                    questionValid = 1;
                }
                else{
                    // The error is shown only from onTextChanged, so it reflects the text after
                    // the edit.
                    nameEditText.setError(getString(R.string.toolarge2));
                    questionValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        this.correctEdit = (EditText) dialog.i().findViewById(R.id.editText_correct);
        correctEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An answer is valid at 1 to 70 characters, and the same rule applies to all four
                // answer fields.
                if (correctEdit.getText().toString().length() >= 1 && correctEdit.getText().toString().length() <= 70) {
                    correctValid = 1;
                }
                else{
                    correctValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (correctEdit.getText().toString().length() >= 1 && correctEdit.getText().toString().length() <= 70) {
                    correctValid = 1;
                }
                else{
                    correctEdit.setError(getString(R.string.toolarge));
                    correctValid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.incorrect1Edit = (EditText) dialog.i().findViewById(R.id.editText_incorrect1);
        incorrect1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (incorrect1Edit.getText().toString().length() >= 1 && incorrect1Edit.getText().toString().length() <= 70) {
                    incorrect1Valid = 1;
                }
                else{
                    incorrect1Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (incorrect1Edit.getText().toString().length() >= 1 && incorrect1Edit.getText().toString().length() <= 70) {
                    incorrect1Valid = 1;
                }
                else{
                    incorrect1Edit.setError(getString(R.string.toolarge));
                    incorrect1Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.codeEditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect2);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (codeEditText.getText().toString().length() >= 1 && codeEditText.getText().toString().length() <= 70) {
                    incorrect2Valid = 1;
                }
                else{
                    incorrect2Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeEditText.getText().toString().length() >= 1 && codeEditText.getText().toString().length() <= 70) {
                    incorrect2Valid = 1;
                }
                else{
                    codeEditText.setError(getString(R.string.toolarge));
                    incorrect2Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.incorrect3Edit = (EditText) dialog.i().findViewById(R.id.editText_incorrect3);
        incorrect3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (incorrect3Edit.getText().toString().length() >= 1 && incorrect3Edit.getText().toString().length() <= 70) {
                    incorrect3Valid = 1;
                }
                else{
                    incorrect3Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (incorrect3Edit.getText().toString().length() >= 1 && incorrect3Edit.getText().toString().length() <= 70) {
                    incorrect3Valid = 1;
                }
                else{
                    incorrect3Edit.setError(getString(R.string.toolarge));
                    incorrect3Valid = 0;
                }
                if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
                    positiveButton.setEnabled(true);
                }
                else{
                    positiveButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Check if valid at beginning
        if(nameEditText.getText().toString().equals("") || nameEditText.getText().toString().equals(" ") || nameEditText.getText().toString().equals("  ") || nameEditText.getText().toString().equals("   ")){
            // This starting check treats only empty text, or one to three spaces, as blank. The
            // length limits apply only once a watcher fires.
            questionValid = 0;
        }
        else{
            questionValid = 1;
        }
        if(correctEdit.getText().toString().equals("") || correctEdit.getText().toString().equals(" ") || correctEdit.getText().toString().equals("  ") || correctEdit.getText().toString().equals("   ")){
            correctValid = 0;
        }
        else{
            correctValid = 1;
        }
        if(incorrect1Edit.getText().toString().equals("") || incorrect1Edit.getText().toString().equals(" ") || incorrect1Edit.getText().toString().equals("  ") || incorrect1Edit.getText().toString().equals("   ")){
            incorrect1Valid = 0;
        }
        else{
            incorrect1Valid = 1;
        }
        if(codeEditText.getText().toString().equals("") || codeEditText.getText().toString().equals(" ") || codeEditText.getText().toString().equals("  ") || codeEditText.getText().toString().equals("   ")){
            incorrect2Valid = 0;
        }
        else{
            incorrect2Valid = 1;
        }
        if(incorrect3Edit.getText().toString().equals("") || incorrect3Edit.getText().toString().equals(" ") || incorrect3Edit.getText().toString().equals("  ") || incorrect3Edit.getText().toString().equals("   ")){
            incorrect3Valid = 0;
        }
        else{
            incorrect3Valid = 1;
        }

        if(questionValid + correctValid + incorrect1Valid + incorrect2Valid + incorrect3Valid == 5){
            positiveButton.setEnabled(true);
        }
        else{
            positiveButton.setEnabled(false);
        }

        dialog.show();
        // The flags are zeroed after the dialog is shown. The button keeps the state set above
        // until a watcher fires. Each watcher then recomputes only its own flag, so the sum
        // reaches 5 again only after every one of the five fields has fired its watcher.
        questionValid = 0;
        correctValid = 0;
        incorrect1Valid = 0;
        incorrect2Valid = 0;
        incorrect3Valid = 0;

    }


    /**
     * codeEditText holds the second incorrect answer (R.id.editText_incorrect2). No position is
     * passed on.
     */
    private void onQuestionSubmitted(MaterialDialog dialog, DialogAction which) {
        // Hand the entered question and answers on to be saved
        saveMarker(null ,nameEditText.getText().toString(), correctEdit.getText().toString(), incorrect1Edit.getText().toString(), codeEditText.getText().toString() , incorrect3Edit.getText().toString());

    }


    /**
     * This is static because it uses only the dialog it is given.
     */
    private static void onDialogCancelled(MaterialDialog dialog, DialogAction which) {
        // Close the dialog if the user presses "cancel"
        dialog.dismiss();
    }

    private EditText codeEditText;

    /**
     * The parameters shadow the fields of the same names. The fields are cleared first, but the
     * writes below use the parameter values, not the cleared fields.
     */
    private void saveQuestion(LatLng position, String question, String correctAnswer, String incorrectAnswer1, String incorrectAnswer2, String incorrectAnswer3, String s) {
        // Clear the stored texts and write the question and answers to firebase under the marker
        this.question = "";
        this.correctAnswer = "";
        this.incorrectAnswer1 = "";
        this.incorrectAnswer2 = "";
        this.incorrectAnswer3 = "";

        // Every write goes under geoloot/maps/markers/<mapID>/<displayName>/q&a. This needs a
        // "mapID" extra on the launching intent; getExtras() returns null when the intent has no
        // extras, and the call would then throw.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(displayName).child("q&a").child("question").setValue(question);
        // Each answer is stored one level deeper than the question, under a child with its own
        // name repeated, for example q&a/correct/correct.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(displayName).child("q&a").child("correct").child("correct").setValue(correctAnswer);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(displayName).child("q&a").child("incorrect1").child("incorrect1").setValue(incorrectAnswer1);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(displayName).child("q&a").child("incorrect2").child("incorrect2").setValue(incorrectAnswer2);
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("maps").child("markers").child((getIntent().getExtras().getString("mapID"))).child(displayName).child("q&a").child("incorrect3").child("incorrect3").setValue(incorrectAnswer3);

        // Each call passes 1 for every saved question, whatever total the achievement names.
        revealAchievement(getString(R.string.achievement_add_5_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_25_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_50_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_100_questions__geoloot), 1);
        revealAchievement(getString(R.string.achievement_add_300_questions__geoloot), 1);
        submitScore(getString(R.string.event_created_questions__geoloot),1);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.addedquestion), Snackbar.LENGTH_LONG)
                .show();

    }



    private void showBanUserDialog(String userId) {
        // Any exception raised while building the dialog is swallowed, so a failure shows nothing
        // to the user.
        try {
            MapsPlayer activity = this;
            new MaterialDialog.Builder(this)
                    .a(R.string.banuser)
                    .e(R.string.banuserdesc)
                    .p(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .i(R.string.SEND)

                    .a(R.string.hintlink, R.string.emptystring, false, (dialog1, message) -> {

                        // userId is captured when the dialog is built and passed on with the
                        // entered text.
                        activity.onBanInputSubmitted(userId, dialog1, message);
                    })
                    .i();
        }
        catch (Exception e){
        }

    }

    private void onBanInputSubmitted(String userId, MaterialDialog dialog1, CharSequence message) {
        banUser(userId, message.toString());
    }


    private void showSendMessageDialog(String userId) {
        // Exceptions here are swallowed in the same way as in the ban dialog.
        try {
            MapsPlayer activity = this;
            new MaterialDialog.Builder(this)
                    .a(R.string.sendmessage)
                    .e(R.string.usermessagedesc)
                    .p(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .i(R.string.SEND)

                    .a(R.string.hintlink, R.string.emptystring, false, (dialog1, message) -> {

                        activity.onMessageInputSubmitted(userId, dialog1, message);
                    })
                    .i();
        }
        catch (Exception e){
        }

    }

    private void onMessageInputSubmitted(String userId, MaterialDialog dialog1, CharSequence message) {
        sendUserAlert(userId, message.toString());
    }


    private void showWarnUserDialog(String userId) {
        // Exceptions here are swallowed in the same way as in the ban dialog.
        try {
            MapsPlayer activity = this;
            new MaterialDialog.Builder(this)
                    .a(R.string.sendwarning)
                    .e(R.string.userwarningdesc)
                    .p(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .i(R.string.SEND)

                    .a(R.string.hintlink, R.string.emptystring, false, (dialog1, message) -> {

                        activity.onWarningInputSubmitted(userId, dialog1, message);
                    })
                    .i();
        }
        catch (Exception e){
        }

    }

    private void onWarningInputSubmitted(String userId, MaterialDialog dialog1, CharSequence message) {
        sendUserWarning(userId, message.toString());
    }





    void banUser(String userId, String reason){
        // setValue replaces any earlier reason stored for the same user id. The snackbar appears
        // straight after the call, whatever the outcome of the write.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("banlist").child(userId).setValue(reason);
        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.userbanned), Snackbar.LENGTH_LONG)
                .show();
    }

    void enableAfterDelay(){
        // This local handler shadows the final field. new Handler() binds to the calling thread's
        // Looper and throws on a thread that has none.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            public void run(){

                dialogShown = true;
                handler.removeCallbacks(this);
            }};
        // dialogShown becomes true 20000 ms (20 s) after this call.
        handler.postDelayed(runnable, 20000);

    }



    private void showUserSnackbars() {
        String userMail = FirebaseAuth.getInstance().a().a();
        // The signed-in user's value is used directly as the child key for their pending messages.
        FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(userMail).e().a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.a()) {
                    for (DataSnapshot marker : snapshot.getChildren()) {
                        // Each child must be a map; any other value throws here, outside the try
                        // block below.
                        Map<String, Object> obj = (Map<String, Object>) marker.getValue();
                        final String getObjectId = marker.getKey();
                        if (obj.containsKey("message")) {
                            final String message = String.valueOf(obj.get("message"));
                            // The literal "null" marks an absent button or action. A stored button
                            // label that reads "null" is therefore never shown.
                            String buttonTemp = "null";
                            String actionTemp = "null";
                            if (obj.containsKey("button")) {
                                buttonTemp = String.valueOf(obj.get("button"));
                            }
                            if (obj.containsKey("action")) {
                                actionTemp = String.valueOf(obj.get("action"));
                            }
                            final String buttonText = buttonTemp;
                            final String action = actionTemp;

                            // check if already sent

                            FirebaseDatabase.getInstance().getReference().child("geoloot").child("sended_usersnackbars").child(userMail).e().d(getObjectId).a(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            if (snapshot.a()) {
                                                for (DataSnapshot marker : snapshot.getChildren()) {

                                                }
                                            } else {
                                                // was not sent before

                                                try {
                                                    // This branch runs only when the lookup under
                                                    // sended_usersnackbars for this entry finds nothing.
                                                    // The 13000 ms duration set next replaces
                                                    // LENGTH_INDEFINITE.
                                                    Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE);
                                                    snackbar.setDuration(13000);
                                                    if (!buttonText.equals("null")) {
                                                        snackbar.setActionTextColor(getResources().getColor(R.color.pink_dark)).setAction(buttonText, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                if (action.startsWith("link:")) {
                                                                    openUrl(action.substring(5));
                                                                }
                                                                if (action.equals("openWheel")) {
                                                                    showWheelDialog();
                                                                }

                                                            }
                                                        });
                                                    }
                                                    snackbar.show();

                                                    // The entry is removed only after show() returns; an
                                                    // exception before this point leaves it in place for
                                                    // the next run.
                                                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("usersnackbars").child(userMail).child(getObjectId).b(); // delete message
                                                }
                                                catch (Exception e){
                                                }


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
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


}
