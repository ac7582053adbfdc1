// Stand-in for Play Billing (com.android.billingclient), which no registry here serves: no store
// is reached, products come back for the ids asked, and no purchase is ever made or found.

package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder setProductType(String productType) { return this; }

        public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
    }
}
