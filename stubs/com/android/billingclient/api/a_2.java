package com.android.billingclient.api;

import java.util.List;
import unnamed.PurchaseResult;

/**
 * Stand-in for the billing library's client (not served). It answers unpaid: an OK status and no
 * purchases, unless a test's own call to setPurchases set some first.
 */
public final class a_2 {
    private List<String> purchases;

    public void setPurchases(final List<String> purchases) {
        this.purchases = purchases;
    }

    public static PurchaseResult k0(final a_2 client, final String productType, final int n) {
        return new PurchaseResult(0, client.purchases);
    }
}
