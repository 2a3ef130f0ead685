// Stand-in for Play Games' AchievementsClient: calls do nothing; the UI intent is a plain Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
    }

    public void unlock(String id) {
    }

    public void increment(String id, int numSteps) {
    }
}
