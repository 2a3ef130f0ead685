// Stand-in for Play services Wallet's PaymentMethodToken: no token.
package com.google.android.gms.wallet;

public class PaymentMethodToken {
    PaymentMethodToken() {
    }

    /** Always null: no payment is ever made. */
    public String getToken() {
        return null;
    }

    /** getToken */
    public String a() {
        return getToken();
    }
}
