// Stand-in for Play Games' Games: hands out plain clients whose calls do nothing.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    /** SCOPE_GAMES */
    public static final Scope c = SCOPE_GAMES;

    Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** getAchievementsClient */
    public static AchievementsClient a(Context context, GoogleSignInAccount account) {
        return getAchievementsClient(context, account);
    }

    /** getEventsClient */
    public static EventsClient b(Context context, GoogleSignInAccount account) {
        return getEventsClient(context, account);
    }

    /** getLeaderboardsClient */
    public static LeaderboardsClient c(Context context, GoogleSignInAccount account) {
        return getLeaderboardsClient(context, account);
    }

    /** getGamesClient */
    public static GamesClient d(Context context, GoogleSignInAccount account) {
        return getGamesClient(context, account);
    }
}
