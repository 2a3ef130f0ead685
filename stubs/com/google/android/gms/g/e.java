// Stand-in for Play services Wallet: short name of PaymentsClient.
package com.google.android.gms.g;

import com.google.android.gms.wallet.PaymentsClient;

public class e extends PaymentsClient {
    public e() {
    }
}
