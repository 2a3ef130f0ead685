// Stand-in for Play Games' GamesClient: calls do nothing.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}
