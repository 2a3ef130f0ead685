package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Map;

public class MapsCreator extends android.support.v7.app.e
        implements com.google.android.gms.common.api.f.b_2, com.google.android.gms.common.api.f.c_2,
        n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    CircleImageView avatarView;
    private View positiveButton;

    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }
    /**
     * Each of these five ints is a 0/1 flag for one dialog field. In order they cover the
     * question, the correct answer and the incorrect answers 1 to 3, with count holding
     * incorrect1. The positive button is enabled only when their sum is exactly 5. For example, an
     * empty question with four valid answers sums to 0+1+1+1+1 = 4, so the button stays disabled.
     */
    public int markerCount2 = 0;
    public int correctValid = 0;
    public int count = 0;
    public int incorrect2Valid = 0;
    public int incorrect3Valid = 0;
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer1 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    /**
     * These belong to the dialog last built by showQuestionDialog. saveQuestionFromDialog reads
     * them, so they must be set before any dialog action runs.
     */
    private EditText questionEditText;
    private EditText correctEditText;
    private EditText incorrect1EditText;
    private EditText incorrect2EditText;
    private EditText incorrect3EditText;
    /**
     * showQuestionDialog builds a dialog only while this is true and resets it to false first. One
     * setting of the flag yields at most one dialog.
     */
    boolean isSaving = false;
    public String mapName = "Mapa sin nombre";
    String defaultText = "";


    /**
     * Finds the markers of the current map whose title equals title, copies the stored question
     * and four answers into the public fields, then opens the edit dialog for that title. title
     * must not be null, since equals is called on it.
     */
    void loadQuestionByTitle(String title) {
        // The launching intent must carry a "mapID" extra. The same ID is captured by every
        // listener below.
        String mapID = getIntent().getExtras().getString("mapID");
        final FirebaseDatabase basei = FirebaseDatabase.getInstance();
        basei.b().a("geoloot");

        // onChildAdded fires once for every child already present and again for each child added
        // later. Every marker whose title matches therefore starts its own five reads.
        basei.b().a("geoloot").a("maps").a("markers").a(mapID).a(
                new ChildEventListener() {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot.a()) {
                            // Every child must hold a map with a non-null "title". Matching
                            // against title is exact and case-sensitive.
                            String childTitle = ((Map)dataSnapshot.b()).get("title").toString();
                            if (title.equals(childTitle)){
                                String childID = dataSnapshot.getKey();
                                FirebaseDatabase baseID = FirebaseDatabase.getInstance();
                                baseID.b().a("geoloot").a("maps").a("markers").a(mapID)
                                        .a(childID).a("q&a").e("question").b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot1) {
                                        if (dataSnapshot1.a()) {
                                            for(DataSnapshot da : dataSnapshot1
                                                    .getChildren()){
                                                // With several children the last one wins. With
                                                // none, the field is not cleared, so it keeps the
                                                // text left by an earlier load. The other four reads
                                                // behave the same way.
                                                question = da.b().toString();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                baseID.b().a("geoloot").a("maps").a("markers").a(mapID)
                                        .a(childID).a("q&a").a("correct").e("correct").b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot1) {
                                        if (dataSnapshot1.a()) {
                                            for(DataSnapshot da : dataSnapshot1
                                                    .getChildren()){
                                                correctAnswer = da.b().toString();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                baseID.b().a("geoloot").a("maps").a("markers").a(mapID)
                                        .a(childID).a("q&a").a("incorrect1").e("incorrect1").b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot1) {
                                        if (dataSnapshot1.a()) {
                                            for(DataSnapshot da : dataSnapshot1
                                                    .getChildren()){
                                                incorrectAnswer1 = da.b().toString();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                baseID.b().a("geoloot").a("maps").a("markers").a(mapID)
                                        .a(childID).a("q&a").a("incorrect2").e("incorrect2").b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot1) {
                                        if (dataSnapshot1.a()) {
                                            for(DataSnapshot da : dataSnapshot1
                                                    .getChildren()){
                                                incorrectAnswer2 = da.b().toString();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                // The dialog is opened from this listener alone, so it shows
                                // whatever the other four fields hold when this one fires. Nothing
                                // here waits for the other four reads to finish.
                                baseID.b().a("geoloot").a("maps").a("markers").a(mapID)
                                        .a(childID).a("q&a").a("incorrect3").e("incorrect3")
                                        .b(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot1) {
                                        if (dataSnapshot1.a()) {
                                            for(DataSnapshot da : dataSnapshot1
                                                    .getChildren()){
                                                incorrectAnswer3 = da.b().toString();
                                                // This runs once for each child of the incorrect3
                                                // read. Only the first call made while isSaving is
                                                // true opens a dialog, because showQuestionDialog
                                                // clears the flag before building it.
                                                showQuestionDialog(title);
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
                    // Only additions are handled. A marker renamed or removed after the listener
                    // is attached causes no reload.
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }
                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
    /**
     * Builds the question dialog for markerTitle, fills it from the five loaded fields and
     * attaches validation to every input. Does nothing unless isSaving is set.
     */
    public void showQuestionDialog(String markerTitle) {
        // this MUST happen to avoid cathing this dialog twice
        if(isSaving){
            isSaving = false;
            MapsCreator creator = this;

            // Each action lambda captures markerTitle, so save, delete and ignore act on the
            // marker this dialog was opened for.
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .a(R.string.question_answer)
                    .b(R.layout.dialog_markerquestion, true)
                    .i(R.string.EDIT)
                    .m(R.string.DELETE)
                    .d(false)
                    .a((dialog1, action) -> creator.saveQuestionFromDialog(markerTitle, dialog1, action))
                    .b((dialog12, action) -> creator.deleteQuestion(markerTitle, dialog12, action))
                    .d((dialog13, action) -> creator.ignoreDialog(dialog13, action))
                    .h();
            // Kept in a field because every watcher below enables or disables it. The watchers
            // read the field, not a local copy, so they act on the button of the most recently
            // built dialog.
            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
            questionEditText = (EditText) dialog.i().findViewById(R.id.editText_question);
            questionEditText.setText(question);
            correctEditText = (EditText) dialog.i().findViewById(R.id.editText_correct);
            correctEditText.setText(correctAnswer);
            incorrect1EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect1);
            incorrect1EditText.setText(incorrectAnswer1);
            incorrect2EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect2);
            incorrect2EditText.setText(incorrectAnswer2);
            incorrect3EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect3);
            incorrect3EditText.setText(incorrectAnswer3);

            // The fields were filled before this watcher and the others are attached, so the
            // prefill triggers no watcher. The starting state of the five flags comes from the
            // blank checks after the last watcher instead.
            questionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    // beforeTextChanged sees the text as it was before the edit. The flag set here
                    // is always overwritten by onTextChanged, which sees the new text and follows
                    // every beforeTextChanged call. Only onTextChanged shows an error.
                    if (!questionEditText.getText().toString().equals("") &&
                            !questionEditText.getText().toString().equals(" ") &&
                            !questionEditText.getText().toString().equals("  ") &&
                            !questionEditText.getText().toString().equals("   ")) {
                        if (questionEditText.getText().toString().length() >= 3
                                && questionEditText.getText().toString().length() <= 80){
                            markerCount2 = 1;
                        } else {
                            markerCount2 =  0;
                        }
                    } else {
                        markerCount2 = 0;
                    }
                    // Every watcher recomputes this same sum, so a change in any one field can
                    // enable or disable the button for the whole dialog.
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    // Only the exact strings of zero to three spaces count as blank. Four spaces
                    // or a tab pass this test and are then judged by length alone, so "    "
                    // (length 4) is accepted as a question.
                    if (!questionEditText.getText().toString().equals("") &&
                            !questionEditText.getText().toString().equals(" ") &&
                            !questionEditText.getText().toString().equals("  ") &&
                            !questionEditText.getText().toString().equals("   ")) {
                        // The question must be 3 to 80 characters long. A 2-character and an
                        // 81-character question both get the same toolarge2 error and clear
                        // markerCount2. Blank text clears the flag without showing an error.
                        if (questionEditText.getText().toString().length() >= 3
                            && questionEditText.getText().toString().length() <= 80){

                            markerCount2 = 1;
                        } else {
                            questionEditText.setError(getString(R.string.toolarge2));
                            markerCount2 = 0;
                        }
                    } else {
                        markerCount2 = 0;
                    }

                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            correctEditText = (EditText) dialog.i().findViewById(R.id.editText_correct);
            correctEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!correctEditText.getText().toString().equals("") &&
                            !correctEditText.getText().toString().equals(" ") &&
                            !correctEditText.getText().toString().equals("  ") &&
                            !correctEditText.getText().toString().equals("   ")) {
                        if (correctEditText.getText().toString().length() >= 1
                            && correctEditText.getText().toString().length() <= 70) {
                            correctValid = 1;
                        } else {
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {


                    if (!correctEditText.getText().toString().equals("") &&
                            !correctEditText.getText().toString().equals(" ") &&
                            !correctEditText.getText().toString().equals("  ") &&
                            !correctEditText.getText().toString().equals("   ")) {
                        // Blank text is already excluded above, so the lower bound of 1 always
                        // holds here and only the 70-character cap can fail. For example, a
                        // 71-character answer sets the error and clears the flag. The three
                        // incorrect answers follow the same rule.
                        if (correctEditText.getText().toString().length() >= 1
                                && correctEditText.getText().toString().length() <= 70) {
                            correctValid = 1;
                        } else {
                            correctEditText.setError(getString(R.string.toolarge));
                            correctValid = 0;
                        }
                    } else {
                        correctValid = 0;
                    }

                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect1EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect1);
            incorrect1EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect1EditText.getText().toString().equals("") &&
                            !incorrect1EditText.getText().toString().equals(" ") &&
                            !incorrect1EditText.getText().toString().equals("  ") &&
                            !incorrect1EditText.getText().toString().equals("   ")) {
                        if (incorrect1EditText.getText().toString().length() >= 1
                                && incorrect1EditText.getText().toString().length() <= 70){
                            count = 1;
                        } else {
                            count = 0;
                        }
                    } else {
                        count = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect1EditText.getText().toString().equals("") &&
                            !incorrect1EditText.getText().toString().equals(" ") &&
                            !incorrect1EditText.getText().toString().equals("  ") &&
                            !incorrect1EditText.getText().toString().equals("   ")) {
                        if (incorrect1EditText.getText().toString().length() >= 1
                                && incorrect1EditText.getText().toString().length() <= 70){
                            count = 1;
                        } else {
                            incorrect1EditText.setError(getString(R.string.toolarge));
                            count = 0;
                        }
                    } else {
                        count = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect2EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect2);
            incorrect2EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect2EditText.getText().toString().equals("") &&
                            !incorrect2EditText.getText().toString().equals(" ") &&
                            !incorrect2EditText.getText().toString().equals("  ") &&
                            !incorrect2EditText.getText().toString().equals("   ")) {
                        if (incorrect2EditText.getText().toString().length() >= 1
                                && incorrect2EditText.getText().toString().length() <= 70){
                            incorrect2Valid = 1;
                        } else {
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect2EditText.getText().toString().equals("") &&
                            !incorrect2EditText.getText().toString().equals(" ") &&
                            !incorrect2EditText.getText().toString().equals("  ") &&
                            !incorrect2EditText.getText().toString().equals("   ")) {
                        if (incorrect2EditText.getText().toString().length() >= 1
                                && incorrect2EditText.getText().toString().length() <= 70){
                            incorrect2Valid = 1;
                        } else {
                            incorrect2EditText.setError(getString(R.string.toolarge));
                            incorrect2Valid = 0;
                        }
                    } else {
                        incorrect2Valid = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            incorrect3EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect3);
            incorrect3EditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int changedCount, int after) {
                    if (!incorrect3EditText.getText().toString().equals("") &&
                            !incorrect3EditText.getText().toString().equals(" ") &&
                            !incorrect3EditText.getText().toString().equals("  ") &&
                            !incorrect3EditText.getText().toString().equals("   ")) {
                        if (incorrect3EditText.getText().toString().length() >= 1
                                && incorrect3EditText.getText().toString().length() <= 70){
                            incorrect3Valid = 1;
                        } else {
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int addedCount) {

                    if (!incorrect3EditText.getText().toString().equals("") &&
                            !incorrect3EditText.getText().toString().equals(" ") &&
                            !incorrect3EditText.getText().toString().equals("  ") &&
                            !incorrect3EditText.getText().toString().equals("   ")) {
                        if (incorrect3EditText.getText().toString().length() >= 1
                                && incorrect3EditText.getText().toString().length() <= 70){
                            incorrect3Valid = 1;
                        } else {
                            incorrect3EditText.setError(getString(R.string.toolarge));
                            incorrect3Valid = 0;
                        }
                    } else {
                        incorrect3Valid = 0;
                    }
                    if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Enable the positive button only when all fields are filled
            if (!questionEditText.getText().toString().equals("") &&
                    !questionEditText.getText().toString().equals(" ") &&
                    !questionEditText.getText().toString().equals("  ") &&
                    !questionEditText.getText().toString().equals("   ")) {
                // This initial pass checks only for blank text, not length. A loaded question
                // shorter than 3 or longer than 80 characters, or an answer over 70, counts as
                // valid until that field is edited.
                markerCount2 = 1;
            } else {
                markerCount2 = 0;
            }
            if (!correctEditText.getText().toString().equals("") &&
                    !correctEditText.getText().toString().equals(" ") &&
                    !correctEditText.getText().toString().equals("  ") &&
                    !correctEditText.getText().toString().equals("   ")) {
                correctValid = 1;
            } else {
                correctValid = 0;
            }
            if (!incorrect1EditText.getText().toString().equals("") &&
                    !incorrect1EditText.getText().toString().equals(" ") &&
                    !incorrect1EditText.getText().toString().equals("  ") &&
                    !incorrect1EditText.getText().toString().equals("   ")) {
                count = 1;
            } else {
                count = 0;
            }
            if (!incorrect2EditText.getText().toString().equals("") &&
                    !incorrect2EditText.getText().toString().equals(" ") &&
                    !incorrect2EditText.getText().toString().equals("  ") &&
                    !incorrect2EditText.getText().toString().equals("   ")) {
                incorrect2Valid = 1;
            } else {
                incorrect2Valid = 0;
            }
            if (!incorrect3EditText.getText().toString().equals("") &&
                    !incorrect3EditText.getText().toString().equals(" ") &&
                    !incorrect3EditText.getText().toString().equals("  ") &&
                    !incorrect3EditText.getText().toString().equals("   ")) {
                incorrect3Valid = 1;
            } else {
                incorrect3Valid = 0;
            }

            // When all five loaded values are non-blank, the dialog opens with the button already
            // enabled.
            if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5){
                positiveButton.setEnabled(true);
            } else {
                positiveButton.setEnabled(false);
            }


            dialog.show();
        }
    }
    /**
     * Reads the current text of the five EditTexts rather than the loaded String fields, so the
     * edits made in the dialog are what gets passed on.
     */
    private void saveQuestionFromDialog(String markerTitle, MaterialDialog dialog, DialogAction action) {
        saveQuestion(dialog, markerTitle, questionEditText.getText().toString(),
                correctEditText.getText().toString(), incorrect1EditText.getText().toString(),
                incorrect2EditText.getText().toString(), incorrect3EditText.getText().toString());

    }
    /**
     * Hands the marker title and the open dialog to confirmDeleteMarker. The action argument is
     * not consulted.
     */
    private void deleteQuestion(String markerTitle, MaterialDialog dialog,
                                DialogAction action) {
        confirmDeleteMarker(markerTitle, dialog);
    }
}
