// Stand-in for a store billing client (Play Billing): no store here, so every purchase answers unpaid.
package com.android.billingclient.api;

public class BillingClient {
    /**
     * Only tests set this; no app code, setting or start does.
     */
    public static boolean paid;

    /**
     * Answers at once whether the purchase of sku was paid.
     */
    public static void launchBillingFlow(String sku, PurchasesUpdatedListener listener) {
        listener.onPurchasesUpdated(paid);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(boolean paid);
    }
}
