package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.f.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.a.g_2;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Activity that places markers on a map and attaches to each one a question with one correct and
 * three incorrect answers.
 */
public class MapsCreator extends android.support.v7.app.e implements com.google.android.gms.common.api.f.b_2, com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g, com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {

    boolean enabledState;
    int currentMode;
    CircleImageView avatarView;
    // Validity flags (0 or 1) of the five question dialog fields
    public int markerCount2 = 0;
    public int correctValid = 0;
    /**
     * Despite its name, this is the validity flag of the first incorrect answer, not a counter.
     */
    public int count = 0;
    public int incorrect2Valid = 0;
    public int incorrect3Valid = 0;
    public String question = "";
    public String correctAnswer = "";
    public String incorrectAnswer1 = "";
    public String incorrectAnswer2 = "";
    public String incorrectAnswer3 = "";
    public int zoomLevel = 0;
    boolean isSaving = false;
    public boolean isPublic = false;
    int pendingValue = 0;
    String lastMessage = "";
    String secondaryText = "";
    public class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    private EditText questionEditText;
    private EditText correctEditText;
    private EditText incorrect1EditText;
    private EditText incorrect2EditText;
    private EditText incorrect3EditText;
    private View positiveButton;

    /**
     * Builds the question dialog for the marker at lng. CREATE is enabled only while all five
     * field flags are 1. The EditText fields and positiveButton are activity members, so opening a
     * second dialog replaces them.
     */
    public void showQuestionDialog(final LatLng lng) {
        final f dialog = new f.a_2(MapsCreator.this)
                .a(R.string.addquestion_answer)
                .b(R.layout.dialog_markerquestion, true)
                .i(R.string.CREATE)
                .m(R.string.CANCEL)
                .a((dialog1, which) -> submitQuestionFromDialog(lng, dialog1, which))
                .b((dialog12, which) -> dismissDialog(dialog12, which))
                .c(false)
                .h();
        // This button is kept so every watcher can enable or disable it after each edit.
        positiveButton = dialog.a(b_2.POSITIVE);


        questionEditText = (EditText) dialog.i().findViewById(R.id.editText_question);

        questionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only "" and strings of one to three spaces count as blank here. Any other text,
                // including four or more spaces, goes on to the length check.
                if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
                    // A question must be 3 to 80 characters long. For example, "Hi" (2) fails, and
                    // a text of 80 characters passes.
                    if (questionEditText.getText().toString().length() >= 3 && questionEditText.getText().toString().length() <= 80) {
                        markerCount2 = 1;
                    } else {
                        markerCount2 = 0;
                    }
                } else {
                    markerCount2 = 0;
                }
                // The sum is 5 only when all five flags are 1. With four valid fields the sum is 4
                // and CREATE stays disabled.
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
                    if (questionEditText.getText().toString().length() >= 3 && questionEditText.getText().toString().length() <= 80) {
                        markerCount2 = 1;
                    } else {
                        // The error is shown only for a length outside the range. Blank text
                        // clears the flag without showing any message.
                        questionEditText.setError(getString(R.string.toolarge2));
                        markerCount2 = 0;
                    }
                } else {
                    markerCount2 = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        correctEditText = (EditText) dialog.i().findViewById(R.id.editText_correct);

        correctEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
                    // Answers may be 1 to 70 characters long. The lower bound always holds here
                    // because "" was already excluded, so only the 70-character limit can fail.
                    if (correctEditText.getText().toString().length() >= 1 && correctEditText.getText().toString().length() <= 70) {
                        correctValid = 1;
                    } else {
                        correctValid = 0;
                    }
                } else {
                    correctValid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
                    if (correctEditText.getText().toString().length() >= 1 && correctEditText.getText().toString().length() <= 70) {
                        correctValid = 1;
                    } else {
                        correctEditText.setError(getString(R.string.toolarge));
                        correctValid = 0;
                    }
                } else {
                    correctValid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        incorrect1EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect1);

        incorrect1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
                    if (incorrect1EditText.getText().toString().length() >= 1 && incorrect1EditText.getText().toString().length() <= 70) {
                        count = 1;
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
                    if (incorrect1EditText.getText().toString().length() >= 1 && incorrect1EditText.getText().toString().length() <= 70) {
                        count = 1;
                    } else {
                        incorrect1EditText.setError(getString(R.string.toolarge));
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        incorrect2EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect2);

        incorrect2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
                    if (incorrect2EditText.getText().toString().length() >= 1 && incorrect2EditText.getText().toString().length() <= 70) {
                        incorrect2Valid = 1;
                    } else {
                        incorrect2Valid = 0;
                    }
                } else {
                    incorrect2Valid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
                    if (incorrect2EditText.getText().toString().length() >= 1 && incorrect2EditText.getText().toString().length() <= 70) {
                        incorrect2Valid = 1;
                    } else {
                        incorrect2EditText.setError(getString(R.string.toolarge));
                        incorrect2Valid = 0;
                    }
                } else {
                    incorrect2Valid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        incorrect3EditText = (EditText) dialog.i().findViewById(R.id.editText_incorrect3);

        incorrect3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
                    if (incorrect3EditText.getText().toString().length() >= 1 && incorrect3EditText.getText().toString().length() <= 70) {
                        incorrect3Valid = 1;
                    } else {
                        incorrect3Valid = 0;
                    }
                } else {
                    incorrect3Valid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
                    if (incorrect3EditText.getText().toString().length() >= 1 && incorrect3EditText.getText().toString().length() <= 70) {
                        incorrect3Valid = 1;
                    } else {
                        incorrect3EditText.setError(getString(R.string.toolarge));
                        incorrect3Valid = 0;
                    }
                } else {
                    incorrect3Valid = 0;
                }
                if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This initial pass checks for blank text only, not length. Prefilled text that is too
        // long therefore counts as valid until its field is edited.
        if (!questionEditText.getText().toString().equals("") && !questionEditText.getText().toString().equals(" ") && !questionEditText.getText().toString().equals("  ") && !questionEditText.getText().toString().equals("   ")) {
            markerCount2 = 1;
        } else {
            markerCount2 = 0;
        }


        if (!correctEditText.getText().toString().equals("") && !correctEditText.getText().toString().equals(" ") && !correctEditText.getText().toString().equals("  ") && !correctEditText.getText().toString().equals("   ")) {
            correctValid = 1;
        } else {
            correctValid = 0;
        }
        if (!incorrect1EditText.getText().toString().equals("") && !incorrect1EditText.getText().toString().equals(" ") && !incorrect1EditText.getText().toString().equals("  ") && !incorrect1EditText.getText().toString().equals("   ")) {
            count = 1;
        } else {
            count = 0;
        }
        if (!incorrect2EditText.getText().toString().equals("") && !incorrect2EditText.getText().toString().equals(" ") && !incorrect2EditText.getText().toString().equals("  ") && !incorrect2EditText.getText().toString().equals("   ")) {
            incorrect2Valid = 1;
        } else {
            incorrect2Valid = 0;
        }
        if (!incorrect3EditText.getText().toString().equals("") && !incorrect3EditText.getText().toString().equals(" ") && !incorrect3EditText.getText().toString().equals("  ") && !incorrect3EditText.getText().toString().equals("   ")) {
            incorrect3Valid = 1;
        } else {
            incorrect3Valid = 0;
        }
        // This sets the button state before the dialog first appears, because no watcher has fired
        // yet.
        if (markerCount2 + correctValid + count + incorrect2Valid + incorrect3Valid == 5) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }

        dialog.show();
        // The flags are zeroed once the dialog is showing. From then on, a field's flag becomes 1
        // again only when that field's own watcher runs.
        markerCount2 = 0;
        correctValid = 0;
        count = 0;
        incorrect2Valid = 0;
        incorrect3Valid = 0;

    }

    /**
     * The five texts are read from the fields at the moment CREATE is pressed, not when the dialog
     * was built.
     */
    private void submitQuestionFromDialog(LatLng lng, f dialog1, b_2 which) {
        saveQuestion(lng, questionEditText.getText().toString(), correctEditText.getText().toString(), incorrect1EditText.getText().toString(), incorrect2EditText.getText().toString(), incorrect3EditText.getText().toString());
    }

    /**
     * Static because it touches only the dialog it is given.
     */
    private static void dismissDialog(f dialog12, b_2 which) {
        dialog12.dismiss();
    }

    /**
     * Saves the marker and then writes the question and answers under it. It also updates
     * achievements and shows a confirmation.
     */
    private void saveQuestion(LatLng lng, String questionValue, String correctValue, String incorrect1Value, String incorrect2Value, String incorrect3Value) {

        // These members are cleared here. The values written below come only from the parameters.
        question = "";
        correctAnswer = "";
        incorrectAnswer1 = "";
        incorrectAnswer2 = "";
        incorrectAnswer3 = "";

        // The writes below use the key held in lastMessage at this point, so saveMarker runs
        // before them.
        saveMarker(lng);

        g_2 mDatabase;
        mDatabase = g_2.a();
        // The launching intent must carry extras. getExtras() returns null otherwise, and this
        // line throws.
        String mapID = getIntent().getExtras().getString("mapID");

        // The question goes at geoloot/maps/markers/<mapID>/<lastMessage>/q&a/question.
        mDatabase.b().a("geoloot").a("maps").a("markers").a(mapID).a(lastMessage).a("q&a").a("question").a((Object) questionValue);
        // Each answer is nested one level deeper than the question, for example
        // q&a/correct/correct. Readers of this data must use the same shape.
        mDatabase.b().a("geoloot").a("maps").a("markers").a(mapID).a(lastMessage).a("q&a").a("correct").a("correct").a((Object) correctValue);
        mDatabase.b().a("geoloot").a("maps").a("markers").a(mapID).a(lastMessage).a("q&a").a("incorrect1").a("incorrect1").a((Object) incorrect1Value);
        mDatabase.b().a("geoloot").a("maps").a("markers").a(mapID).a(lastMessage).a("q&a").a("incorrect2").a("incorrect2").a((Object) incorrect2Value);
        mDatabase.b().a("geoloot").a("maps").a("markers").a(mapID).a(lastMessage).a("q&a").a("incorrect3").a("incorrect3").a((Object) incorrect3Value);

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pref = getSharedPreferences("GTST_PREFS", 0);
        Boolean addQuestion = pref.getBoolean("addquestion1", false);
        // The referral dialog appears on every save while "addquestion1" is false or absent.
        if (!addQuestion) {
            showReferralDialog();
        }

        // Each of these five calls adds 1 step per saved question. Each call also runs
        // showGpsPopup, so one question triggers it five times.
        incrementAchievementChecked(getString(R.string.achievement_add_5_questions__geoloot), 1);
        incrementAchievementChecked(getString(R.string.achievement_add_25_questions__geoloot), 1);
        incrementAchievementChecked(getString(R.string.achievement_add_50_questions__geoloot), 1);
        incrementAchievementChecked(getString(R.string.achievement_add_100_questions__geoloot), 1);
        incrementAchievementChecked(getString(R.string.achievement_add_300_questions__geoloot), 1);
        // This event goes through incrementAchievement, which does not call showGpsPopup.
        incrementAchievement(getString(R.string.event_created_questions__geoloot), 1);

        Snackbar.a(getWindow().getDecorView().getRootView(),getString(R.string.addedquestion), Snackbar.LENGTH_LONG).a();
    }
    /**
     * Adds steps to the event eventId. It does nothing when not signed in to Play Games, and any
     * exception is swallowed, so the steps are simply lost.
     */
    public void incrementAchievement(String eventId, int steps) {
        try {
            if (isPlayGamesSignedIn()) {
                com.google.android.gms.games.e_2.b(this, com.google.android.gms.auth.api.signin.a_2.a(this)).a(eventId, steps);
            }
        } catch (Exception x) {

    }}

    /**
     * Only the positive button has a callback. Cancel just closes the dialog.
     */
    void showPlayGamesRequiredDialog() {
        new f.a_2(this)
                .e(R.string.mustplaygames)
                .i(R.string.ACCESS)
                .m(R.string.CANCEL)
                .a((dialog, which) -> onSignInConfirmed(dialog, which))
                .i();
    }

    private void onSignInConfirmed(f dialog, b_2 which) {
        signInToPlayGames();
    }

    /**
     * Opens the achievements screen when signed in. Whether the player is signed out, the task
     * fails, or a call throws, the same sign-in prompt dialog is shown.
     */
    private void showAchievements() {
        try {
            if (isPlayGamesSignedIn()) {

                com.google.android.gms.games.e_2.a(this, com.google.android.gms.auth.api.signin.a_2.a(this))
                        .a().a(new com.google.android.gms.f.g() {
                    @Override
                    public void onSuccess(Object o) {
                        // The success result is cast to Intent, so the task must yield one.
                        startSignInIntent((Intent) o);
                    }
                        public void startSignInIntent(Intent intent) {
                            // The result comes back to onActivityResult with request code 9003.
                            startActivityForResult(intent, 9003);
                        }
                }).a(new com.google.android.gms.f.f() {
                    @Override
                    public void onFailure(Exception e) {
                        showPlayGamesRequiredDialog();
                    }
                });
            } else {
                showPlayGamesRequiredDialog();
            }
        } catch (Exception e) {
            showPlayGamesRequiredDialog();
        }
    }


    /**
     * Returns true only when a_2.a(this) is non-null and the check against e_2.c passes. In every
     * other case it returns false.
     */
    private boolean isPlayGamesSignedIn() {
        if (com.google.android.gms.auth.api.signin.a_2.a(this) != null) {
            if (com.google.android.gms.auth.api.signin.a_2.a(com.google.android.gms.auth.api.signin.a_2.a(this), com.google.android.gms.games.e_2.c)) {
                return true;
                }
        }
        return false;
    }

    /**
     * Adds steps to the achievement achievementId when signed in. Any exception is swallowed.
     */
    void incrementAchievementChecked(String achievementId, int steps) {
        // This runs on every call, before the sign-in check, so it runs even when no steps are
        // recorded.
        showGpsPopup();
        try {
            if (isPlayGamesSignedIn()) {
                com.google.android.gms.games.e_2.a(this, com.google.android.gms.auth.api.signin.a_2.a(this)).a(achievementId, steps);
            }
        } catch (Exception e) {

        }
    }

    GoogleSignInAccount signInAccount;
    /**
     * A successful task stores its account in signInAccount. A failed task starts the client's
     * intent instead. Any exception thrown while setting this up is ignored.
     */
    private void signInToPlayGames() {
        try {
            com.google.android.gms.auth.api.signin.c_2 client = com.google.android.gms.auth.api.signin.a_2.a(this, new GoogleSignInOptions.a_2(GoogleSignInOptions.f).a(com.google.android.gms.games.e_2.c).b().d());

            client.b().a(this, new com.google.android.gms.f.e<GoogleSignInAccount>() {
            @Override
            public void onComplete(k<GoogleSignInAccount> task) {
                if (task.b()) {
                    GoogleSignInAccount account = task.d();
                    setSignedInAccount(account);
                } else {
                    // The result of this intent comes back with request code 11, which
                    // onActivityResult must handle.
                    Intent intent = client.a();
                    startActivityForResult(intent, 11);                }
            }
        }); } catch (Exception e) {}
    }
    private void setSignedInAccount(GoogleSignInAccount account) {
            try {
                signInAccount = account;
            } catch (Exception e) {}
    }
}
