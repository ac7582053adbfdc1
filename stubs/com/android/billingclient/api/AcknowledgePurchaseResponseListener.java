// Stand-in for Play Billing (com.android.billingclient), which no registry here serves: no store
// is reached, products come back for the ids asked, and no purchase is ever made or found.

package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
