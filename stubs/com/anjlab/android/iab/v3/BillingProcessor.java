// Stand-in for the anjlab in-app billing library's BillingProcessor: answers unpaid. Nothing is
// ever bought unless a test calls completePurchaseForTest itself.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final Set<String> owned = new HashSet<>();
    private boolean released;

    /** As the library does once bound to the billing service, onBillingInitialized is posted. */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        MAIN.post(() -> {
            if (!released && this.handler != null) {
                this.handler.onBillingInitialized();
            }
        });
    }

    /** Starts nothing: no purchase flow exists here. */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    /** No purchase flow was started, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** True only for a product completed by completePurchaseForTest and not consumed since. */
    public boolean consumePurchase(String productId) {
        return owned.remove(productId);
    }

    public void release() {
        released = true;
    }

    /**
     * Not part of the library: the only way a purchase completes. A test calls it itself; the
     * handler hears onProductPurchased for productId.
     */
    public void completePurchaseForTest(String productId) {
        owned.add(productId);
        if (handler != null) {
            handler.onProductPurchased(productId, new com.b.a.a.a.h());
        }
    }

    /** purchase */
    public boolean a(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    /** handleActivityResult */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    /** consumePurchase */
    public boolean c(String productId) {
        return consumePurchase(productId);
    }

    /** release */
    public void c() {
        release();
    }
}
