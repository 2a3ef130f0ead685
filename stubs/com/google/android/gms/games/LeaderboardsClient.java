// Stand-in for Play Games' LeaderboardsClient: calls do nothing; the UI intent is a plain Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        // The leaderboard id is not put in the intent.
        return new Task<>(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"), null);
    }

    public void submitScore(String leaderboardId, long score) {
    }
}
