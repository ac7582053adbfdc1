// Stand-in for Play Billing (com.android.billingclient), which no registry here serves: no store
// is reached, products come back for the ids asked, and no purchase is ever made or found.

package com.android.billingclient.api;

/**
 * A product as the store lists it. The stand-in knows no titles or prices, so the title is made
 * from the id and the price says that none is to be had.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) { this.productId = productId; }

    public String getProductId() { return productId; }

    public String getTitle() { return productId.replace("_", " "); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return new OneTimePurchaseOfferDetails(); }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() { return "unavailable"; }
    }
}
