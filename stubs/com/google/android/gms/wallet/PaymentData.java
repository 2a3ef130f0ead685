// Stand-in for Play services Wallet's PaymentData: empty payment data.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    private final PaymentMethodToken token = new PaymentMethodToken();

    protected PaymentData() {
    }

    /** An empty PaymentData whatever the intent holds: no payment is ever made. */
    public static com.google.android.gms.g.b_2 getFromIntent(Intent intent) {
        return new com.google.android.gms.g.b_2();
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return token;
    }

    /** getFromIntent */
    public static com.google.android.gms.g.b_2 a(Intent intent) {
        return getFromIntent(intent);
    }

    /** getPaymentMethodToken */
    public PaymentMethodToken a() {
        return getPaymentMethodToken();
    }
}
