// Stand-in for Play Billing (com.android.billingclient), which no registry here serves: no store
// is reached, products come back for the ids asked, and no purchase is ever made or found.

package com.android.billingclient.api;

import java.util.List;

/**
 * A purchase; the stand-in never makes one.
 */
public abstract class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    Purchase() {  }

    public abstract List<String> getProducts();

    public abstract int getPurchaseState();

    public abstract boolean isAcknowledged();

    public abstract String getPurchaseToken();
}
