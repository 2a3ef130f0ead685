// Stand-in for the anjlab in-app billing library's TransactionDetails: what a purchase hands to the callback.
package com.anjlab.android.iab.v3;

/** Made only by BillingProcessor.completePurchaseForTest, as the short type com.b.a.a.a.h. */
public class TransactionDetails {
}
