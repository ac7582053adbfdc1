// Stand-in for Play Billing (com.android.billingclient), which no registry here serves: no store
// is reached, products come back for the ids asked, and no purchase is ever made or found.

package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }
}
