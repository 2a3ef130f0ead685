// Stand-in for Play services Wallet's Wallet: hands out a plain PaymentsClient.
package com.google.android.gms.wallet;

import android.app.Activity;

public class Wallet {
    protected Wallet() {
    }

    public static com.google.android.gms.g.e getPaymentsClient(Activity activity, WalletOptions options) {
        return new com.google.android.gms.g.e();
    }

    /** getPaymentsClient */
    public static com.google.android.gms.g.e a(Activity activity, WalletOptions options) {
        return getPaymentsClient(activity, options);
    }

    /** Made by Builder.build, always as the short type g.f.a_2. */
    public static class WalletOptions {

        public static class Builder {
            /**
             * Ignored in this stub; the library's options keep the environment.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public com.google.android.gms.g.f.a_2 build() {
                return new com.google.android.gms.g.f.a_2();
            }

            /** setEnvironment */
            public Builder a(int environment) {
                return setEnvironment(environment);
            }

            /** build */
            public com.google.android.gms.g.f.a_2 a() {
                return build();
            }
        }
    }
}
