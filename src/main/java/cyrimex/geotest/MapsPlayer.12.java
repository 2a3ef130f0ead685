package cyrimex.geotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.gallalio.wheelview.WheelView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Map screen where the player answers marker questions against a countdown, spends hint items for
 * extra time and can win loot from a spinning wheel.
 */
public class MapsPlayer extends android.support.v7.app.e implements View.OnClickListener, com.b.a.a.a.c_2.b_2,
        com.google.android.gms.ads.reward.c_2, com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, n<Status>, com.google.android.gms.location.g,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.c_2.g, com.google.android.gms.maps.e {
    com.b.a.a.a.c_2 billingHelper;
    Double latitude;
    Double longitude;
    String markerKey;
    public boolean banChecked;
    public String anonymousUid;
    public String question, correctAnswer, incorrectAnswer1, incorrectAnswer2, incorrectAnswer3;
    public String magicCount;
    String userRole;
    public boolean banned;
    final Handler uiHandler;
    /**
     * Keyed by marker id. Each value holds "question", "correct" and "incorrect1" to "incorrect3".
     */
    private HashMap<String, Map> markerQuestions;
    /**
     * Marker id to the uid of the marker's editor.
     */
    private HashMap<String, String> markerEditors;
    boolean dialogShown, interstitialShown;
    boolean hasMapUser;
    String userRank;
    String currentMode;
    private View hintButton;
    private View headerView;
    int itemCount;
    int gameLevel;
    int lootType;
    /**
     * Absolute wheel angle at which a spin stops.
     */
    int spinTarget;
    /**
     * Current wheel angle while a spin runs.
     */
    int retryCount;
    boolean isAdLoaded,isRefreshing,isEnabled,isSignedIn,isBusy,isRewardDue;
    /**
     * Seconds left on the question countdown.
     */
    int maxRetries;
    int markerCount2;

    public class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("activites-key",-1);
        }
    }

    private void showWheelDialog(){
        final f wheelDialog;
        isEnabled=true;
        // && binds tighter than ||, so an admin always gets the wheel, while any other role gets
        // it only when hasMapUser is false and isBusy is true. userRole must not be null here.
        if (!hasMapUser && isBusy||userRole.equals("admin")) {
            // Cleared so the first item-selected event starts a spin. It is set true at the start
            // of the spin, so later selections are ignored.
            isSignedIn=false;
            wheelDialog = new f.a_2(MapsPlayer.this)
                    .a(R.string.wheel1)
                    .b(R.layout.trapwheel, true)
                    .c(false)
                    .b(false)
                    .h();
            // The trapwheel layout must contain a view with id wheelview.
            final WheelView view = (WheelView) wheelDialog.i().findViewById(R.id.wheelview);

            // This order matches the lootType cases below, with skull as 1 and electricity as 10.
            // Keep both lists aligned when adding an element. The awarded element is drawn at
            // random and is not read from where the wheel stops.
            final ArrayList<Drawable> drawables = new ArrayList<>();
            drawables.add(getResources().getDrawable(R.drawable.skull));
            drawables.add(getResources().getDrawable(R.drawable.blood));
            drawables.add(getResources().getDrawable(R.drawable.ice));
            drawables.add(getResources().getDrawable(R.drawable.light));
            drawables.add(getResources().getDrawable(R.drawable.fire));
            drawables.add(getResources().getDrawable(R.drawable.ghost));
            drawables.add(getResources().getDrawable(R.drawable.magic));
            drawables.add(getResources().getDrawable(R.drawable.wild));
            drawables.add(getResources().getDrawable(R.drawable.water));
            drawables.add(getResources().getDrawable(R.drawable.electricity));

            view.setAdapter(new com.gallalio.wheelview.a.a_2() {
                @Override
                public Drawable a(int position) {
                    return drawables.get(position);
                }

                @Override
                public int a() {
                    return drawables.size();
                }
            });

            view.setOnWheelAngleChangeListener(new WheelView.c_2() {
                @Override
                public void a(float angle) {
                }
            });

            view.setOnWheelItemSelectedListener(new WheelView.e() {
                @Override
                public void a(WheelView parent, Drawable d, int position) {
                    if (!isSignedIn) {
                        isSignedIn = true;
                        final Random random = new Random();
                        // The target is 360 to 899 degrees past the current angle, so between one
                        // and almost two and a half turns. For example, angle 30 and a draw of 100
                        // give a target of 490.
                        spinTarget = random.nextInt(540) + 360 + (int) view.getAngle();
                        retryCount = (int) view.getAngle();
                        view.setAngle(retryCount);
                        final Handler handler = new Handler();
                        // Spin the wheel step by step until the target angle is passed, then award the loot
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick adds 7 degrees every 50 ms. A 360-degree spin takes
                                // about 52 ticks (about 2.6 s) and an 899-degree spin about 129
                                // ticks (about 6.4 s). Because the test is <=, the wheel stops up
                                // to 7 degrees past the target.
                                if (retryCount <= spinTarget) {
                                    handler.postDelayed(this, 50);
                                    view.setAngle(retryCount + 7);
                                    retryCount = retryCount + 7;
                                } else {
                                    // isEnabled is set true when the dialog opens, so after the
                                    // target is passed there is one extra 200 ms pause before the
                                    // loot is drawn.
                                    if (isEnabled) {
                                        isEnabled = false;
                                        handler.postDelayed(this, 200);
                                    } else {
                                        handler.removeCallbacks(this);
                                        // lootType is 1..10 and selects both the message and the
                                        // inventory key.
                                        lootType = random.nextInt(10) + 1;
                                        final int count = random.nextInt(3 - 2) + 2;
                                        int icon = R.drawable.skull;
                                        // These defaults are never shown, because lootType is
                                        // always 1..10.
                                        String name = getString(R.string.wwild);
                                        final String uid = FirebaseAuth.getInstance().a().a();
                                        switch (lootType) {
                                            case 1:
                                                name = getString(R.string.wdarkness);
                                                icon = R.drawable.skull;
                                                break;
                                            case 2:
                                                name = getString(R.string.wblood);
                                                icon = R.drawable.blood;
                                                break;
                                            case 3:
                                                name = getString(R.string.wice);
                                                icon = R.drawable.ice;
                                                break;
                                            case 4:
                                                name = getString(R.string.wlight);
                                                icon = R.drawable.light;
                                                break;
                                            case 5:
                                                name = getString(R.string.wfire);
                                                icon = R.drawable.fire;
                                                break;
                                            case 6:
                                                name = getString(R.string.wshadow);
                                                icon = R.drawable.ghost;
                                                break;
                                            case 7:
                                                name = getString(R.string.wmagic);
                                                icon = R.drawable.magic;
                                                break;
                                            case 8:
                                                name = getString(R.string.wwild);
                                                icon = R.drawable.wild;
                                                break;
                                            case 9:
                                                name = getString(R.string.wwater);
                                                icon = R.drawable.water;
                                                break;
                                            case 10:
                                                name = getString(R.string.welectricity);
                                                icon = R.drawable.electricity;
                                                break;
                                        }
                                        // If building or showing the result dialog throws, the
                                        // exception is dropped and nothing is added, since the
                                        // award runs only in the button handler.
                                        try {
                                            new f.a_2(MapsPlayer.this)
                                                    .a(R.string.messagefromgeoloot)
                                                    .b(getString(R.string.got) + " " + count + " " + getString(R.string.tsof) + " " + name)
                                                    .d(icon)
                                                    .f()
                                                    .i(R.string.ENTENDIDO)
                                                    .b(false)
                                                    .c(false)
                                                    .a(new f.j() {
                                                        @Override
                                                        public void onClick(f dialog, b_2 which) {
                                                            // Dismissing may throw if the wheel dialog is
                                                            // already gone. It is ignored so the ad and the
                                                            // award still run.
                                                            try {
                                                                wheelDialog.dismiss();
                                                            } catch (Exception e_1) {

                                                            }
                                                            showInterstitial();
                                                            // These names are the stored inventory keys. Case 1
                                                            // is "darkness" although its icon is skull, and case
                                                            // 6 is "shadow" although its icon is ghost.
                                                            switch (lootType) {
                                                                case 1:
                                                                    addInventoryItem(uid, "darkness", count);
                                                                    break;
                                                                case 2:
                                                                    addInventoryItem(uid, "blood", count);
                                                                    break;
                                                                case 3:
                                                                    addInventoryItem(uid, "ice", count);
                                                                    break;
                                                                case 4:
                                                                    addInventoryItem(uid, "light", count);
                                                                    break;
                                                                case 5:
                                                                    addInventoryItem(uid, "fire", count);
                                                                    break;
                                                                case 6:
                                                                    addInventoryItem(uid, "shadow", count);
                                                                    break;
                                                                case 7:
                                                                    addInventoryItem(uid, "magic", count);
                                                                    break;
                                                                case 8:
                                                                    addInventoryItem(uid, "wild", count);
                                                                    break;
                                                                case 9:
                                                                    addInventoryItem(uid, "water", count);
                                                                    break;
                                                                case 10:
                                                                    addInventoryItem(uid, "electricity", count);
                                                                    break;
                                                            }

                                                        }
                                                    })
                                                    .i();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }, 50);
                    }}
            });
            wheelDialog.show();

        }
    }

    /**
     * Shows the question for markerId with a countdown of maxRetries seconds, which the caller
     * sets beforehand. Every call spends one item from itemCount before any answer. items needs at
     * least four entries, and at least one of the first four must differ from answer, or the loop
     * below never ends.
     */
    private void showQuestionDialog(final f questionDialog, final String[] items, final String markerId, final Handler handler, final String answer) {
        questionDialog.dismiss();
        handler.removeCallbacks(null);
        itemCount--;
        final String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b()
                .a("geoloot").a("professions").a(uid).a("items").a(itemCount);
        int correctAnswerPosition;

        // Pick a random option index that does not hold the correct answer
        int x = (int) (Math.random() * 4);
        while (String.valueOf(items[x]).equals(answer)) {
            x = (int) (Math.random() * 4);
            if (!String.valueOf(items[x]).equals(answer)) {
                break;
            }
        }
        // The index kept here never holds answer.
        correctAnswerPosition = x;
        final f.a_2 builder = new f.a_2(MapsPlayer.this)
                .a(question)
                .a(items)
                .a(-1, (dialog, itemView, which, text) -> onAnswerSelected(answer, markerId, uid, dialog, itemView, which, text))
                .i(R.string.REPORT_QUESTION)
                .a(new f.j() {
                    @Override
                    public void onClick(f dialog, b_2 which) {
                        onReportQuestion(markerId, dialog, which);
                    }
                })
                .d()
                .d(String.valueOf(maxRetries))
                .d(new f.j() {
                    @Override
                    public void onClick(f dialog, b_2 which) {
                        stopTimerOnClick(handler, dialog, which);
                    }
                })
                .a(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopTimerOnDismiss(handler, dialog);
                    }
                })

                .c(false)
                .b(false)
                .a(new Integer[]{correctAnswerPosition});
        // The hint label shows the item count after this call's decrement.
        builder.e(getString(R.string.CLUE) + " (" + itemCount + ")");
        builder.d(false);
        final f questionDialog2 = builder.i();
        // The neutral button serves only as the countdown display, so it is disabled.
        headerView = questionDialog2.a(b_2.NEUTRAL);
        headerView.setEnabled(false);
        hintButton = questionDialog2.a(b_2.NEGATIVE);
        hintButton.setEnabled(false);
        // Countdown shown on the neutral button; when it reaches zero the answer counts as wrong
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer stops itself once the dialog is no longer showing.
                if (questionDialog2.isShowing()) {
                    // Running out of time counts the same as a wrong answer ("r") and offers a new
                    // opportunity.
                    if (maxRetries == 0) {
                        handler.removeCallbacks(this);
                        try {
                            questionDialog2.dismiss();
                        } catch (Exception e) {

                        }
                        Snackbar.a(getWindow()
                                .getDecorView().getRootView(), getString(R.string.timeisover), Snackbar.LENGTH_LONG).a();
                        handleAnswer(markerId, "r");
                        new f.a_2(MapsPlayer.this)
                                .e(R.string.NEW_OPPORTUNITY)
                                .i(R.string.ACCEPT)
                                .m(R.string.CANCEL)
                                .a(new f.j() {
                                    @Override
                                    public void onClick(f dialog, b_2 which) {
                                        onRetryTimeout(markerId, dialog, which);
                                    }
                                })
                                .i();
                        isAdLoaded = false;
                    } else {
                        // Each tick reposts itself, then decrements and relabels the neutral
                        // button. With maxRetries at 30, the label runs 29 down to 0 over 30 s,
                        // and the tick at about 31 s takes the timeout branch.
                        handler.postDelayed(this, 1000);
                        maxRetries--;
                        questionDialog2.a(b_2.NEUTRAL, String.valueOf(maxRetries));
                    }
                } else {
                    handler.removeCallbacks(this);
                }

            }

            private void onRetryTimeout(String markerId, f dialog, b_2 which) {
                setPendingReward("incorrect", markerId);
            }
        }, 1000);
    }

    private boolean onAnswerSelected(String answer, final String markerId, String uid, f dialog, View itemView, int which,
            CharSequence text) {
        dialog.dismiss();
        // A null text is treated as a wrong answer.
        if (text != null) {
            // One draw decides both the ad and the bonuses. An ad shows when x > 0.05, about 95%
            // of answers. On a correct answer the wheel needs x > 0.9, materials need x < 0.1 and
            // extra placements need x > 0.7, so a wheel spin always comes with placements.
            double x = Math.random();
            if (x > 0.05) {
                showInterstitial();
            }
            if (text.toString().equals(answer)) {
                handleAnswer(markerId, "g");
                refreshTopRank();
                // Bonuses and level progress are skipped when the marker's editor is the player
                // answering.
                if (x > 0.9 && !anonymousUid.equals(uid)) {
                    showWheelDialog();
                }
                if (x < 0.1) {
                    awardProfessionMaterials();
                }
                if (x > 0.7) {
                    placeMaterial(null, 0);
                    // The second draw is independent and its thresholds nest, so 0.96 adds three
                    // more placements, four in total, while 0.86 adds one, two in total.
                    x = Math.random();
                    if (x > 0.85) {
                        placeMaterial(null, 0);
                    }
                    if (x > 0.9) {
                        placeMaterial(null, 0);
                    }
                    if (x > 0.95) {
                        placeMaterial(null, 0);
                    }
                }
                if (!anonymousUid.equals(uid)) {
                    updateMarkerStatus("question");
                    g_2.a().b()
                            .a("geoloot").a("level").a(uid).a("markers").a(markerCount2 + 1);
                }
            } else {
                handleAnswer(markerId, "r");
                new f.a_2(MapsPlayer.this)
                        .e(R.string.NEW_OPPORTUNITY)
                        .i(R.string.ACCEPT)
                        .m(R.string.CANCEL)
                        .a(new f.j() {
                            @Override
                            public void onClick(f retryDialog, b_2 action) {
                                onRetryWrongAnswer(markerId, retryDialog, action);
                            }
                        })
                        .i();
            }
        } else {
            handleAnswer(markerId, "r");
            new f.a_2(MapsPlayer.this)
                    .e(R.string.NEW_OPPORTUNITY)
                    .i(R.string.ACCEPT)
                    .m(R.string.CANCEL)
                    .a(new f.j() {
                        @Override
                        public void onClick(f retryDialog, b_2 action) {
                            onRetryNoAnswer(markerId, retryDialog, action);
                        }
                    })
                    .i();
        }
        // Every branch returns true.
        isAdLoaded = false;
        return true;
    }

    private void onRetryWrongAnswer(String markerId, f dialog, b_2 which) {
        setPendingReward("incorrect", markerId);
    }

    private void onRetryNoAnswer(String markerId, f dialog, b_2 which) {
        setPendingReward("incorrect", markerId);
    }

    private void onReportQuestion(String markerId, f dialog, b_2 which) {
        showReportDialog(dialog, markerId);
    }

    private static void stopTimerOnClick(Handler handler, f dialog, b_2 which) {
        handler.removeCallbacks(null);
    }

    private static void stopTimerOnDismiss(Handler handler, DialogInterface dialog) {
        handler.removeCallbacks(null);
    }

    // Spends one hint item to add 20 seconds to the question timer
    private void extendTimer(final f questionDialogExtend) {
        itemCount--;
        String uid = FirebaseAuth.getInstance().a().a();
        g_2.a().b()
                .a("geoloot").a("professions").a(uid).a("items").a(itemCount);
        // The timer in showQuestionDialog reads maxRetries on each tick, so the 20 seconds apply
        // from the next tick.
        maxRetries = maxRetries + 20;
        hintButton = questionDialogExtend.a(b_2.NEGATIVE);
        // The hint button is disabled after one use in this dialog.
        hintButton.setEnabled(false);
    }

    /**
     * Uses the cached question when markerQuestions has markerId, and falls back to the database
     * when the map is null or lacks the key. isRefreshing is cleared first so one showQuestion can
     * follow.
     */
    void loadQuestion(final String markerId) {
        isRefreshing = false;
        if (markerQuestions != null) {
            if (markerQuestions.containsKey(markerId)) {
                this.markerKey = markerId;
                final Map o = markerQuestions.get(markerId);
                // markerEditors must be non-null whenever markerQuestions holds the key.
                // String.valueOf turns a missing editor into the text "null".
                anonymousUid = String.valueOf(markerEditors.get(markerId));
                question = o.get("question").toString();
                // Each answer is a nested map keyed by its own name, for example correct ->
                // {correct: text}. A missing field throws.
                correctAnswer = ((Map)o.get("correct")).get("correct").toString();
                incorrectAnswer1 =((Map)o.get("incorrect1")).get("incorrect1").toString();
                incorrectAnswer2 = ((Map)o.get("incorrect2")).get("incorrect2").toString();
                incorrectAnswer3 = ((Map)o.get("incorrect3")).get("incorrect3").toString();
                if (!isRefreshing) {
                    isRefreshing = true;
                    showQuestion(markerId,this.markerKey);
                }
            } else {
                fetchQuestionFromDb(markerId);
            }
        } else {
            fetchQuestionFromDb(markerId);
        }
    }

    /**
     * Requires a "mapID" extra on the launching intent.
     */
    void fetchQuestionFromDb(final String markerId){
        final String mapId = getIntent().getExtras().getString("mapID");
        final g_2 referenceDatabase = g_2.a();
        final com.google.firebase.a.e_2 _rootReference = referenceDatabase.b()
                .a("geoloot");
        final com.google.firebase.a.e_2 mapRef = referenceDatabase.b().a("geoloot").
                a("maps").a("markers").a(mapId);
        mapRef.a( new com.google.firebase.a.a_2() {
            LatLngBounds.a_2 builder = new LatLngBounds.a_2();

            @Override
            public void onChildAdded(final com.google.firebase.a.b_2 marker, String s) {
                // A lookup for markerId runs for every child reported under maps/markers/<mapId>,
                // so the same match can arrive many times. isRefreshing lets only the first one
                // reach showQuestion.
                _rootReference.a(
                        "maps").a("markers").a(mapId).e("title").d(markerId).a(1).b(new p() {
                    @Override
                    public void onDataChange(com.google.firebase.a.b_2 snapshot) {
                        if (snapshot.a()) {
                            for (com.google.firebase.a.b_2 postSnapshot : snapshot.f()) {
                                final String key = postSnapshot.e();
                                // markerKey takes the key of the matched record and is passed as
                                // the second argument to showQuestion, while markerId stays the
                                // first.
                                markerKey = key;
                                Map o = (Map) postSnapshot.b();
                                // In stored records the question fields sit under "q&a" and the
                                // editor sits beside it. In the cached map they sit at the top
                                // level.
                                Map data = (Map) o.get("q&a");
                                anonymousUid = String.valueOf(o.get("editor"));
                                question = data.get("question").toString();
                                correctAnswer = ((Map)data.get("correct")).get("correct").toString();
                                incorrectAnswer1 =((Map)data.get("incorrect1")).get("incorrect1").toString();
                                incorrectAnswer2 = ((Map)data.get("incorrect2")).get("incorrect2").toString();
                                incorrectAnswer3 = ((Map)data.get("incorrect3")).get("incorrect3").toString();
                                if (!isRefreshing) {
                                    isRefreshing = true;
                                    showQuestion(markerId,markerKey);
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
            public void onChildChanged(com.google.firebase.a.b_2 snapshot, String s) {

            }

            @Override
            public void onChildRemoved(com.google.firebase.a.b_2 snapshot) {

            }

            @Override
            public void onChildMoved(com.google.firebase.a.b_2 snapshot, String s) {

            }

            @Override
            public void onCancelled(com.google.firebase.a.c_2 databaseError) {
            }
        });
    }

    public void maybeShowSignInPrompt() {
        // About 30% of calls go on to check the flag.
        if (Math.random() > 0.7) {
            final SharedPreferences prefs = MapsPlayer.this.getSharedPreferences("GTST_PREFS", Context.MODE_PRIVATE);
            boolean hasSignedIn = prefs.getBoolean("playgamesSignin_v2", false);
            if (hasSignedIn == false) {
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is stored before the attempt, so once set, later calls never try silent
                // sign-in again. commit writes synchronously.
                editor.putBoolean("playgamesSignin_v2", true);
                editor.commit();
                signInSilently();
            }
        }
    }
}
