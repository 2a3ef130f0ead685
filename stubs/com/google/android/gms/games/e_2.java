// Stand-in for Play Games: short name of Games.
package com.google.android.gms.games;

public class e_2 extends Games {
    private e_2() {
    }
}
