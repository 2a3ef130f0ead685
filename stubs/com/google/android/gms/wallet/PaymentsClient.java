// Stand-in for Play services Wallet's PaymentsClient: the app only keeps one.
package com.google.android.gms.wallet;

public class PaymentsClient {
    protected PaymentsClient() {
    }
}
