// Stand-in for Play services Wallet: short name of Wallet (a_2: WalletOptions, a_3: its Builder).
package com.google.android.gms.g;

import com.google.android.gms.wallet.Wallet;

public class f extends Wallet {

    /** Short name of WalletOptions. */
    public static class a_2 extends Wallet.WalletOptions {

        /** Short name of WalletOptions.Builder. */
        public static class a_3 extends Wallet.WalletOptions.Builder {
        }
    }

    private f() {
    }
}
