// Stand-in for the anjlab in-app billing library's TransactionDetails: the product bought.
package com.anjlab.android.iab.v3;

/** Made only by BillingProcessor.completePurchaseForTest, as the short type com.b.a.a.a.h. */
public class TransactionDetails {
    public final String productId;

    protected TransactionDetails(String productId) {
        this.productId = productId;
    }
}
