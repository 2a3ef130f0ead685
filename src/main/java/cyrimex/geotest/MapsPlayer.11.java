package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.util.Arrays;
import java.util.Random;

public class MapsPlayer extends AppCompatActivity implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        RewardedVideoAdListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener,
        GoogleMap.b_2, GoogleMap.c_3, GoogleMap.e,
        GoogleMap.f, GoogleMap.g, com.google.android.gms.maps.e {

    com.b.a.a.a.c_2 clusterManager;
    int markerCount2;
    private View positiveButton;
    private View hintButton;
    private View headerView;
    String currentMode;
    String lastMarkerId;
    String adsDisabled;
    int gameLevel;
    int itemCount;
    String pendingRewardType;
    String pendingRewardMapId;
    public boolean isLoggedIn2;
    public boolean dialogShown;
    public boolean banned;
    Double latitude;
    Double longitude;
    public String anonymousUid;
    public String question;
    public String correctAnswer;
    public String incorrectAnswer1;
    public String incorrectAnswer2;
    public String incorrectAnswer3;
    final Handler timerHandler;
    final Handler handlerMain;
    int maxRetries;
    String profession;
    boolean isRewardDue;
    boolean interstitialShown;
    boolean isConnected;
    boolean isAdLoaded;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key", -1);
        }
    }

    void showQuestion(String mapId, String label) {
        isAdLoaded = true;
        // Shuffle the answers by sorting four random keys
        int[] order = new int[4];
        int[] sortedIndex = new int[4];
        Random random = new Random();
        
        int[] values = new int[4];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt(10000) + 1; // avoid 0
        }
        System.arraycopy(values, 0, sortedIndex, 0, 4);
        Arrays.sort(sortedIndex);
        
        // Map original answers to sorted positions
        for (int i = 0; i < order.length; i++) {
            if (sortedIndex[i] == values[0]) order[i] = 0;
            if (sortedIndex[i] == values[1]) order[i] = 1;
            if (sortedIndex[i] == values[2]) order[i] = 2;
            if (sortedIndex[i] == values[3]) order[i] = 3;
        }

        String[] answerList = new String[4];
        answerList[order[0]] = correctAnswer;
        answerList[order[1]] = incorrectAnswer1;
        answerList[order[2]] = incorrectAnswer2;
        answerList[order[3]] = incorrectAnswer3;

        // This field is used as the countdown in seconds for the question, not as a retry count.
        // The neutral button shows the value and is only a display, so it stays disabled.
        maxRetries = 30;

        // Any adsDisabled value other than exactly "false" raises the countdown from 30 to 50
        // seconds.
        if (!adsDisabled.equals("false")) maxRetries = 50;

        // The question is recorded as "r" before it is shown. Only a correct answer later records
        // "g" for the same mapId.
        handleAnswer(mapId, "r");

        final MaterialDialog[] dialog = new MaterialDialog[1];

        // Professions are matched both against the localized resource string and against the plain
        // English key. Stored values in either form pick the same dialog.
        if (profession.equals(getString(R.string.inscription)) || profession.equals(getString(R.string.herbalism))
                || profession.equals("inscription") || profession.equals("herbalism")) {

            // Clue variant. The negative button opens a clue and shows itemCount in its label.
            dialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog1, itemView, position, text) ->
                            submitAnswer(mapId, dialog1, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog12, which) -> {
                        openReportDialog(mapId, dialog12, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .negativeText(getString(R.string.CLUE) + " (" + itemCount + ")")
                    .onNegative((dialog13, which) -> showReportInputSafe(answerList, mapId, dialog13, which))
                    .neutralText(String.valueOf(maxRetries))
                    .onNeutral((dialog14, which) -> reportWrongAnswerFourthOpen(dialog14, which))
                    .dismissListener(dialog15 -> cancelTimerOnDismiss(dialog15))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();

            headerView = dialog[0].getActionButton(DialogAction.NEUTRAL);
            headerView.setEnabled(false);

            // The clue button is enabled only while itemCount is above zero.
            if (itemCount>0) {
                hintButton = dialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(true);
            }
            else {
                hintButton = dialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(false);
            }



        } else if (profession.equals(getString(R.string.enchanting)) || profession.equals(getString(R.string.mining))
                || profession.equals(getString(R.string.tailoring)) || profession.equals(getString(R.string.blacksmithing))
                || profession.equals("enchanting") || profession.equals("mining")
                || profession.equals("tailoring") || profession.equals("blacksmithing")) {

            // Extra-time variant. The negative button adds time and shows itemCount in its label.
            dialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog1, itemView, position, text) ->
                            submitAnswerSecond(mapId, dialog1, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog12, which) -> {
                        openReportDialogSecond(mapId, dialog12, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .negativeText(getString(R.string.PLUSTIME) + " (" + itemCount + ")")
                    .onNegative((dialog13, which) -> openReportForm(dialog13, which))
                    .neutralText(String.valueOf(maxRetries))
                    .onNeutral((dialog14, which) -> cancelTimerSecond(dialog14, which))
                    .dismissListener(dialog15 -> cancelTimerOnDismissSecond(dialog15))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();

            headerView = dialog[0].getActionButton(DialogAction.NEUTRAL);
            headerView.setEnabled(false);

            // The extra-time button is enabled only while itemCount is above zero.
            if (itemCount>0) {
                hintButton = dialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(true);
            }
            else {
                hintButton = dialog[0].getActionButton(DialogAction.NEGATIVE);
                hintButton.setEnabled(false);
            }
        } else {

            // Every other profession gets no negative button, so there is no clue and no extra
            // time.
            dialog[0] = new MaterialDialog.Builder(this)
                    .title(question)
                    .items(answerList)
                    .itemsCallbackSingleChoice(-1, (dialog1, itemView, position, text) ->
                            submitAnswerThird(mapId, dialog1, itemView, position, text))
                    .positiveText(R.string.REPORT_QUESTION)
                    .onPositive((dialog12, which) -> {
                        openReportDialogThird(mapId, dialog12, which);
                    })
                    .alwaysCallSingleChoiceCallback()
                    .neutralText(String.valueOf(maxRetries))
                    .onNeutral((dialog14, which) -> onProfessionSelected(dialog14, which))
                    .dismissListener(dialog15 -> cancelTimerOnDismissThird(dialog15))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .show();
            headerView = dialog[0].getActionButton(DialogAction.NEUTRAL);
            headerView.setEnabled(false);

        }

        dialog[0].getActionButton(DialogAction.NEUTRAL).setEnabled(false);

        // Counts down once per second on the neutral button
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog[0].isShowing()) {
                    // Time is up. The dialog is closed, "r" is recorded again and a retry is
                    // offered. Accepting the retry sets an "incorrect" pending reward for this
                    // mapId.
                    if (maxRetries == 0) {
                        timerHandler.removeCallbacks(this);
                        try {
                            dialog[0].dismiss();
                        } catch (Exception ex) {
                        }
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                getString(R.string.timeisover), Snackbar.LENGTH_LONG).show();
                        handleAnswer(mapId, "r");
                        try {
                            new MaterialDialog.Builder(MapsPlayer.this)
                                    .content(R.string.NEW_OPPORTUNITY)
                                    .positiveText(R.string.ACCEPT)
                                    .negativeText(R.string.CANCEL)
                                    .onPositive((dialog25, which25) -> onRetryAccepted(mapId, dialog25, which25))
                                    .show();
                        } catch (Exception ex) {
                        }
                        // isAdLoaded is true only while a question is open. It is cleared here on
                        // timeout and at the end of each submit handler.
                        isAdLoaded = false;
                    } else {
                        // The next tick is scheduled before the counter is decremented. Starting
                        // from 30, the button reads 29 after the first second and reaches 0 thirty
                        // seconds after showing.
                        timerHandler.postDelayed(this, 1000);
                        maxRetries--;
                        dialog[0].setActionButton(DialogAction.NEUTRAL, String.valueOf(maxRetries));
                    }
                } else {
                    timerHandler.removeCallbacks(this);
                }
            }

            private void onRetryAccepted(String retryMapId, MaterialDialog retryDialog, DialogAction which) {
                setPendingReward("incorrect", retryMapId);
            }
        }, 1000);
    }

    /**
     * Handles a choice in the clue variant. The question dialog is closed first, because
     * autoDismiss is off. A null text counts the same as a wrong answer.
     */
    private boolean submitAnswer(String mapId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            // One draw decides several independent outcomes. afterAnswer runs for about 95% of
            // answers, right or wrong. On a correct answer, draws above 0.9 give the user bonus
            // and draws below 0.1 give the rare bonus, so both never happen together. Draws above
            // 0.7 give loot, so the user bonus always comes with loot.
            double random = Math.random();
            if (random > 0.05) {
                afterAnswer();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(mapId, "g");
                onCorrectAnswer();
                // A signed-in Firebase user is required here. getCurrentUser returns null when
                // nobody is signed in.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !anonymousUid.equals(uid)) {
                    grantUserBonus();
                }
                if (random < 0.1) {
                    grantRareBonus();
                }
                if (random > 0.7) {
                    addLoot((LatLng) null, 0);
                    // A second draw adds extra loot on top of the first item. Above 0.85 gives one
                    // more, above 0.9 two more and above 0.95 three more, so a single answer
                    // yields one to four items.
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.9) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.95) {
                        addLoot((LatLng) null, 0);
                    }
                }
                // Progress and the marker count are written only when the uid differs from
                // anonymousUid.
                if (!anonymousUid.equals(uid)) {
                    recordProgress("question");
                    // This writes an absolute value built from the local count, such as 12
                    // becoming 13, rather than incrementing on the server. markerCount2 must
                    // therefore hold the current count.
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(Integer.valueOf(markerCount2 + 1));
                }
            } else {
                handleAnswer(mapId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswer(mapId, retryDialog, which)).show();
            }
        } else {
            handleAnswer(mapId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswer(mapId, retryDialog, which)).show();
        }
        isAdLoaded = false;
        // Returning true lets MaterialDialog accept the selection.
        return true;
    }

    private void retryAfterWrongAnswer(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void retryAfterNoAnswer(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void openReportDialog(String mapId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, mapId);
    }

    private void showReportInputSafe(String[] answers, String mapId, MaterialDialog dialog, DialogAction which) {
        showClue(dialog, answers, mapId, timerHandler, correctAnswer);
    }

    private void reportWrongAnswerFourthOpen(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismiss(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * Same flow as submitAnswer, for the extra-time variant.
     */
    private boolean submitAnswerSecond(String mapId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            double random = Math.random();
            if (random > 0.05) {
                afterAnswer();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(mapId, "g");
                onCorrectAnswer();
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !anonymousUid.equals(uid)) {
                    grantUserBonus();
                }
                if (random < 0.1) {
                    grantRareBonus();
                }
                if (random > 0.7) {
                    addLoot((LatLng) null, 0);
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.9) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.95) {
                        addLoot((LatLng) null, 0);
                    }
                }
                if (!anonymousUid.equals(uid)) {
                    recordProgress("question");
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(Integer.valueOf(markerCount2 + 1));
                }
            } else {
                handleAnswer(mapId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswerSecond(mapId, retryDialog, which))
                        .show();
            }
        } else {
            handleAnswer(mapId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswerSecond(mapId, retryDialog, which)).show();
        }
        isAdLoaded = false;
        return true;
    }

    private void retryAfterWrongAnswerSecond(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void retryAfterNoAnswerSecond(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void openReportDialogSecond(String mapId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, mapId);
    }

    private void openReportForm(MaterialDialog dialog, DialogAction which) {
        addExtraTime(dialog);
    }

    private void cancelTimerSecond(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismissSecond(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * Same flow as submitAnswer, for the variant without a negative button.
     */
    private boolean submitAnswerThird(String mapId, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        if (text != null) {
            double random = Math.random();
            if (random > 0.05) {
                afterAnswer();
            }
            if (text.toString().equals(correctAnswer)) {
                handleAnswer(mapId, "g");
                onCorrectAnswer();
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                if (random > 0.9 && !anonymousUid.equals(uid)) {
                    grantUserBonus();
                }
                if (random < 0.1) {
                    grantRareBonus();
                }
                if (random > 0.7) {
                    addLoot((LatLng) null, 0);
                    double extraRandom = Math.random();
                    if (extraRandom > 0.85) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.9) {
                        addLoot((LatLng) null, 0);
                    }
                    if (extraRandom > 0.95) {
                        addLoot((LatLng) null, 0);
                    }
                }
                if (!anonymousUid.equals(uid)) {
                    recordProgress("question");
                    FirebaseDatabase.getInstance().getReference().child("geoloot").child("level").child(uid)
                            .child("markers").setValue(Integer.valueOf(markerCount2 + 1));
                }
            } else {
                handleAnswer(mapId, "r");
                new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                        .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                        .onPositive((retryDialog, which) -> retryAfterWrongAnswerThird(mapId, retryDialog, which))
                        .show();
            }
        } else {
            handleAnswer(mapId, "r");
            new MaterialDialog.Builder(this).content(R.string.NEW_OPPORTUNITY)
                    .positiveText(R.string.ACCEPT).negativeText(R.string.CANCEL)
                    .onPositive((retryDialog, which) -> retryAfterNoAnswerThird(mapId, retryDialog, which)).show();
        }
        isAdLoaded = false;
        return true;
    }

    private void retryAfterWrongAnswerThird(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void retryAfterNoAnswerThird(String mapId, MaterialDialog dialog, DialogAction which) {
        setPendingReward("incorrect", mapId);
    }

    private void openReportDialogThird(String mapId, MaterialDialog dialog, DialogAction which) {
        showReportCategoryDialog(dialog, mapId);
    }

    private void onProfessionSelected(MaterialDialog dialog, DialogAction which) {
        timerHandler.removeCallbacks(null);
    }

    private void cancelTimerOnDismissThird(DialogInterface dialogInterface) {
        timerHandler.removeCallbacks(null);
    }

    /**
     * The chosen category is kept in a one-element array so the selection callback can write it
     * and the confirm callback can read it. CONTINUE stays disabled until a category is picked.
     */
    private void showReportCategoryDialog(MaterialDialog questionDialog, String mapId) {
        // Holds the chosen category for the confirm callback
        String[] category = {""};
        // positiveButton is a field, so the selection callback enables whichever report dialog was
        // opened last.
        positiveButton = new MaterialDialog.Builder(this).title(R.string.reportquestion)
                .content(R.string.categoryreportexplanation).items(R.array.reportcategories)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) ->
                        onReportCategorySelected(category, dialog, itemView, position, text))
                .positiveText(R.string.CONTINUE)
                .onPositive((dialog, which) -> onReportCategoryConfirmed(questionDialog, mapId, category, dialog, which))
                .alwaysCallSingleChoiceCallback().show()
                .getActionButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);
    }

    /**
     * Selecting a category enables CONTINUE. This method is reached from
     * alwaysCallSingleChoiceCallback, and its return value of true keeps the selection.
     */
    private boolean onReportCategorySelected(String[] category, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        category[0] = text.toString();
        positiveButton.setEnabled(true);
        return true;
    }

    private void onReportCategoryConfirmed(MaterialDialog questionDialog, String mapId, String[] category,
            MaterialDialog dialog, DialogAction which) {
        showReportDetailsDialog(questionDialog, mapId, category[0]);
    }

    private void showReportDetailsDialog(MaterialDialog questionDialog, String mapId, String category) {
        // Input type 131073 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_MULTI_LINE. The
        // details must be 20 to 100 characters long and cannot be empty, and REPORT only sends
        // text within that range.
        new MaterialDialog.Builder(this).title(R.string.reportquestion)
                .content(R.string.reportcontentdialog2, true).positiveText(R.string.REPORT)
                .negativeText(R.string.CANCEL).inputType(131073).inputRange(20, 100)
                .input(R.string.givemoreinfo, R.string.emptystring, false,
                (dialog, text) -> onReportDetailsEntered(questionDialog, mapId, category, dialog, text)).show();
    }

    private void onReportDetailsEntered(MaterialDialog questionDialog, String mapId, String category,
            MaterialDialog dialog, CharSequence text) {
        // The report is sent with the question dialog, the entered text, the mapId and the
        // category chosen in the previous step.
        sendReport(questionDialog, text.toString(), mapId, category);
    }
}
