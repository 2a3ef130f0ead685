// Stand-in for Play services Wallet: short name of PaymentData.
package com.google.android.gms.g;

import com.google.android.gms.wallet.PaymentData;

public class b_2 extends PaymentData {
    public b_2() {
    }
}
