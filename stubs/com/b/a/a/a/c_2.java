// Stand-in for the anjlab in-app billing library: short name of BillingProcessor (b_2: IBillingHandler).
package com.b.a.a.a;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Unlike the library's IBillingHandler, whose four callbacks are abstract, b_2 gives each a
 * default that forwards to a short-named method, casting details to h.
 */
public class c_2 extends BillingProcessor {

    /** Short name of IBillingHandler. */
    public interface b_2 extends BillingProcessor.IBillingHandler {
        /** onProductPurchased */
        void a(String productId, h details);

        /** onBillingError */
        void a(int errorCode, Throwable error);

        /** onPurchaseHistoryRestored */
        void G_();

        /** onBillingInitialized */
        void H_();

        @Override
        default void onProductPurchased(String productId, TransactionDetails details) {
            a(productId, (h) details);
        }

        @Override
        default void onBillingError(int errorCode, Throwable error) {
            a(errorCode, error);
        }

        @Override
        default void onPurchaseHistoryRestored() {
            G_();
        }

        @Override
        default void onBillingInitialized() {
            H_();
        }
    }

    public c_2(Context context, String licenseKey, String merchantId, BillingProcessor.IBillingHandler handler) {
        super(context, licenseKey, merchantId, handler);
    }
}
