/*
 * Manages in-app billing through the Play Billing Library for one non-consumable "premium" product
 * and eight consumable donation tiers. A single shared instance connects on construction, and only
 * a successful connection loads the donation details and queries existing purchases, which in turn
 * may load premium details. Premium state is held in two flags, owned and acknowledged, mirrored
 * into preferences through Constants. hasPremium() folds them into 0, 1 or 2, and donate() and
 * purchase() use that value for button text and toasts. New results arrive in onPurchasesUpdated:
 * premium is acknowledged or, when pending, checked against purchase history, while any other
 * product is consumed.
 */
package com.galnolor.ledmeknow.util;

import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.ColorDialog;
import com.galnolor.ledmeknow.object.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Registered as the billing client's purchase listener in the constructor, so every billing flow
 * launched here reports back through onPurchasesUpdated.
 */
public class DonateHelper implements PurchasesUpdatedListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Lazily created shared instance; only the first getInstance call's arguments are used, and
     * the stored activity is later replaced only by donate().
     */
    private static DonateHelper instance;
    private MainActivity mainActivity;
    private final BillingClient billingClient;
    private final Constants constants;
    /**
     * Insertion-ordered, so the order of puts in setupDonate fixes both the query list and the
     * radio button order in the donate dialog; values stay null until details arrive.
     */
    private final Map<String, ProductDetails> consumableProductMapToDetails = new LinkedHashMap<>(); //key SKU
    /**
     * Seeded from preferences in the constructor so hasPremium() can answer before the billing
     * connection is ready, and written back to preferences whenever they change.
     */
    private boolean hasPremium, premiumAcknowledged;
    private final String SKU_PREMIUM = "premium";
    /**
     * Product ID of the last checked donation radio button; it starts empty, which the Donate
     * button treats as no choice yet.
     */
    private String selectedSKU = "";
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private ConsumeResponseListener consumeResponseListener;
    private ColorDialog colorDialog;
    private AlertDialog alertDialog;
    /**
     * Filled by the premium details query in queryPurchases; purchase() refuses to launch the flow
     * while it is null.
     */
    private ProductDetails premiumDetails;
    /**
     * The premium purchase currently held, set by queryPurchases or onPurchasesUpdated and cleared
     * when consumed; hasPremium() and the consume button pass it on even when null.
     */
    private Purchase premiumPurchase;

    public static DonateHelper getInstance(final MainActivity mainActivity, Constants constants) {
        // Only the first call constructs; later calls return the same object regardless of the
        // activity or constants passed.
        if (instance == null) instance = new DonateHelper(mainActivity, constants);
        return instance;
    }

    private DonateHelper(final MainActivity mainActivity, Constants constants) {
        this.mainActivity = mainActivity;
        this.constants = constants;
        hasPremium = constants.getPrefBoolean(constants.PREMIUM, false);
        premiumAcknowledged = constants.getPrefBoolean(constants.PREMIUM_ACKNOWLEDGED, false);
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(mainActivity);
        // The library requires pending purchases to be enabled before build(); it also lets
        // purchases come back in the PENDING state handled below.
        billingClientBuilder.enablePendingPurchases();
        billingClient = billingClientBuilder.setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup runs only on a successful connection; on failure the donation map stays
                // empty and no purchases are queried, so the donate dialog shows no tiers.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    setupDonate();
                    // Order matters: setupPurchase installs the acknowledgement listener before
                    // its purchase query can call acknowledgePurchase, which passes that listener
                    // to the client.
                    setupPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a successful reconnect reruns setupDonate
                // and setupPurchase and re-queries everything.
                billingClient.startConnection(this);
            }
        });
    }

    private void setupDonate() {
        // Keys are put with null values first so the map fixes which products are queried and
        // their order even if some details never arrive; on a rerun this also resets existing
        // details to null until the new query returns.
        consumableProductMapToDetails.put("tiny_donation", null);
        consumableProductMapToDetails.put("small_donation", null);
        consumableProductMapToDetails.put("medium_donation", null);
        consumableProductMapToDetails.put("large_donation", null);
        consumableProductMapToDetails.put("huge_donation", null);
        consumableProductMapToDetails.put("gigantic_donation", null);
        consumableProductMapToDetails.put("enormous_donation", null);
        consumableProductMapToDetails.put("ridiculous_donation", null);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String string : consumableProductMapToDetails.keySet()) products.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(string).setProductType(BillingClient.ProductType.INAPP)
                .build());
        // Details arrive asynchronously and replace the null placeholders by product ID; products
        // the store does not return keep null and get no radio button in donate().
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty())
                for (ProductDetails productDetails : productDetailsList)
                    consumableProductMapToDetails.put(productDetails.getProductId(), productDetails);
        });
        // Shared by every consumeAsync call in consumePurchase; it logs only successful
        // consumptions.
        consumeResponseListener = (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                Log.d(TAG, "consumed donation: " + outToken);
        };
    }

    /**
     * Queries owned in-app purchases, records the first one that includes premium, then
     * acknowledges it when PURCHASED or checks its age when PENDING. With retrieveDetails true and
     * no premium held, it then loads premium details and calls itself once with false, giving a
     * second purchase query; false stops the recursion and is the only pass that shows a failure
     * toast.
     */
    private void queryPurchases(final boolean retrieveDetails) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult12, queryPurchasesResult) -> {
            if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase1 : queryPurchasesResult)
                    if (purchase1.getProducts().contains(SKU_PREMIUM)) {
                        hasPremium = true;
                        premiumPurchase = purchase1;
                        constants.updateBoolean(constants.PREMIUM, true, mainActivity);
                        if (purchase1.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            acknowledgePurchase(purchase1);
                        else if (purchase1.getPurchaseState() == Purchase.PurchaseState.PENDING)
                            checkHistory(purchase1);
                        // Only the first premium purchase in the result is handled; remaining
                        // purchases are left alone here.
                        break;
                    }
            } else {
                // Callbacks may run off the UI thread, so the toast is posted to it; the initial
                // pass from setupPurchase fails silently.
                if (!retrieveDetails) mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_failed), Toast.LENGTH_LONG).show());
            }
            // hasPremium may already be true from preferences, in which case premium details are
            // not loaded even when this query found nothing.
            if (retrieveDetails && !hasPremium) {
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.INAPP).setProductId(SKU_PREMIUM).build())).build(), (billingResult1, productDetailsList1) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails productDetails : productDetailsList1) if (productDetails.getProductId().equals(SKU_PREMIUM)) {
                            premiumDetails = productDetails;
                            Log.d(TAG, "got purchase details: " + premiumDetails);
                        }
                        // Reached only when the details query succeeds; the false flag means this
                        // second purchase query neither reloads details nor recurses.
                        queryPurchases(false);
                    }
                });
            }
        });
    }

    private void setupPurchase() {
        // On a successful acknowledgement, marks premium as owned and acknowledged, persists both,
        // and refreshes the activity and any ColorDialog that was passed to purchase(cd).
        acknowledgePurchaseResponseListener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_available), Toast.LENGTH_SHORT).show());
                hasPremium = true;
                premiumAcknowledged = true;
                constants.updateBoolean(constants.PREMIUM, hasPremium, mainActivity);
                constants.updateBoolean(constants.PREMIUM_ACKNOWLEDGED, premiumAcknowledged, mainActivity);
                mainActivity.updatePremium();
                if (colorDialog != null) colorDialog.updatePremium();
            }
        };
        // Each call starts a new purchase query, so every hasPremium() call made while premium is
        // not owned triggers another billing round trip.
        queryPurchases(true);
    }

    /**
     * Returns 2 when the acknowledged flag is set, otherwise 1 when owned and 0 when not; for
     * example, owned with acknowledgement still outstanding gives 1. Calls first start a re-query
     * when not owned and an acknowledgement retry when not acknowledged; both are asynchronous, so
     * their effect only shows on a later call.
     */
    public int hasPremium() {
        if (!hasPremium) setupPurchase();
        if (!premiumAcknowledged) acknowledgePurchase(premiumPurchase);
        int value = hasPremium ? 1 : 0;
        return premiumAcknowledged ? 2 : value;
    }

    public boolean hasPremiumSimple() {
        // Only the acknowledged state counts, so a pending or unacknowledged premium purchase
        // returns false; the side effects of hasPremium() still run.
        return hasPremium() == 2;
    }

    /**
     * For a pending premium purchase, finds the first premium record in purchase history; a record
     * older than three days has the pending purchase consumed, which also clears premium state,
     * otherwise the user is told it is still pending.
     */
    private void checkHistory(final Purchase purchase) {
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchaseHistoryRecordList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        for (PurchaseHistoryRecord purchase1 : purchaseHistoryRecordList)
                            if (purchase1.getProducts().contains(SKU_PREMIUM)) {
                                Date date3Day = new Date();
                                // 60000 ms × 60 × 24 × 3 = 259,200,000 ms, three days, which still
                                // fits in an int before being subtracted from the long timestamp.
                                date3Day.setTime(date3Day.getTime() - (60000 * 60 * 24 * 3)); //minus 3 days
                                // A purchase time earlier than the cutoff means the record is more
                                // than three days old.
                                if (purchase1.getPurchaseTime() < date3Day.getTime()) consumePurchase(purchase);
                                else mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity,
                                        constants.getResourceString(R.string.premium_pending), Toast.LENGTH_LONG).show());
                                break;
                            }
                    }
                });
    }

    /**
     * Builds and shows the donate dialog unless one is already showing; the passed activity
     * replaces the stored one, so later callbacks, flows and toasts use it.
     */
    public void donate(MainActivity donateActivity) {
        mainActivity = donateActivity;
        if (alertDialog == null || !alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            View purchaseView = LayoutInflater.from(mainActivity).inflate(R.layout.donate_alert, null);
            TextView purchaseTextView = purchaseView.findViewById(R.id.title);
            purchaseTextView.setText(String.format(constants.getResourceString(R.string.thank_you_supporting), constants.getAppName()));
            Button purchaseButton = purchaseView.findViewById(R.id.purchaseButton);
            // Button state follows hasPremium(): 2 is disabled as purchased, 1 is disabled as
            // pending, and 0 is enabled to start the premium flow.
            int premium = hasPremium();
            if (premium == 2) {
                purchaseButton.setText(constants.getResourceString(R.string.purchased));
                purchaseButton.setEnabled(false);
            }
            else if (premium == 1) {
                purchaseButton.setText(constants.getResourceString(R.string.purchase_pending));
                purchaseButton.setEnabled(false);
            }
            else {
                purchaseButton.setText(constants.getResourceString(R.string.purchase));
                purchaseButton.setEnabled(true);
            }
            // Consumes the currently held premium purchase and resets premium state;
            // consumePurchase does nothing when none is held.
            purchaseView.findViewById(R.id.consume).setOnClickListener(v -> consumePurchase(premiumPurchase));
            RadioGroup radioGroup = purchaseView.findViewById(R.id.donateRadioGroup);
            // One radio button per donation tier in map order, with the product ID kept in the
            // content description for the checked-change listener below.
            for (String sku : consumableProductMapToDetails.keySet()) {
                RadioButton radioButton = new RadioButton(mainActivity);
                radioButton.setContentDescription(sku);
                ProductDetails item = consumableProductMapToDetails.get(sku);
                String title = null;
                String price = null;
                if (item != null) {
                    title = item.getTitle();
                    // requireNonNull throws if a loaded product has no one-time offer details.
                    price = Objects.requireNonNull(item.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                }
                // Keeps only the text before the first " (", e.g. "Tiny donation (App)" becomes
                // "Tiny donation"; tiers without loaded details have a null title and are not
                // added.
                if (title != null) title = title.split(" \\(")[0];
                if (title != null) {
                    radioButton.setText(title + ": " + price);
                    radioGroup.addView(radioButton);
                }
            }
            // Finds the checked child by ID and reads its product ID back from the content
            // description.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton child = (RadioButton) group.getChildAt(i);
                    if (child.getId() == checkedId) {
                        selectedSKU = child.getContentDescription().toString();
                        break;
                    }
                }
            });
            builder.setView(purchaseView);
            builder.setNegativeButton(constants.getResourceString(R.string.cancel), (dialog, which) -> alertDialog.dismiss());
            // A null listener here plus the real click handler set in the show listener keeps the
            // dialog open when no tier is selected, so the user sees a toast instead.
            builder.setPositiveButton(constants.getResourceString(R.string.donate), null);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(dialog -> {
                AlertDialog a = (AlertDialog) dialog;
                Button b = a.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(v -> {
                    if (selectedSKU != null && !selectedSKU.isEmpty()) {
                        // Requires the selected tier's details to be present in the map;
                        // requireNonNull throws otherwise.
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(Objects.requireNonNull(consumableProductMapToDetails.get(selectedSKU))).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                        billingClient.launchBillingFlow(mainActivity, billingFlowParams);
                        dialog.dismiss();
                    } else
                        Toast.makeText(mainActivity, mainActivity.getConstants().getResourceString(R.string.select_donation), Toast.LENGTH_LONG).show();
                });
            });

            // Closes the donate dialog before starting the premium purchase flow.
            purchaseButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                purchase();
            });
            // Any exception from show() is caught and reported by toast and log instead of
            // propagating.
            try {
                alertDialog.show();
            } catch (Exception e) {
                Toast.makeText(donateActivity, constants.getResourceString(R.string.premium_failed), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "donate error: " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    public void killDialog() {
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    public void purchase() {
        purchase(null);
    }

    /**
     * Starts the premium billing flow only when hasPremium() returns 0 and premium details have
     * loaded with a non-empty title and a one-time offer; otherwise it toasts owned, pending or
     * failed. A non-null ColorDialog is kept so a later acknowledgement can refresh it.
     */
    public void purchase(ColorDialog cd) {
        int premium = hasPremium();
        if (premium == 2) Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_owned), Toast.LENGTH_LONG).show();
        else if (premium == 1) {
            Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_pending), Toast.LENGTH_LONG).show();
        } else {
            if (cd != null) colorDialog = cd;
            if (premiumDetails != null && !premiumDetails.getTitle().isEmpty() && premiumDetails.getOneTimePurchaseOfferDetails() != null) {
                Log.d(TAG, "title, price: " + premiumDetails.getTitle() + ", " + premiumDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(premiumDetails).build());
                BillingFlowParams billingFlowParamsObject = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                billingClient.launchBillingFlow(mainActivity, billingFlowParamsObject);
            } else if (mainActivity != null) Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Null is ignored, since hasPremium() and the consume button may pass a premiumPurchase
        // that was never set.
        if (purchase != null) {
            // Already acknowledged purchases only update the local and persisted flag; others are
            // sent for acknowledgement and the listener from setupPurchase updates state on
            // success.
            if (purchase.isAcknowledged()) {
                premiumAcknowledged = true;
                constants.updateBoolean(constants.PREMIUM_ACKNOWLEDGED, true, mainActivity);
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Consumes the purchase by token; for premium, local and persisted premium state is cleared at
     * once, before the consume result arrives.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase != null) {
            Log.d(TAG, "consume purchase: " + purchase);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
            if (purchase.getProducts().contains(SKU_PREMIUM)) {
                premiumPurchase = null;
                hasPremium = false;
                premiumAcknowledged = false;
                constants.updateBoolean(constants.PREMIUM, false, mainActivity);
                constants.updateBoolean(constants.PREMIUM_ACKNOWLEDGED, false, mainActivity);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // Each premium purchase is recorded and then acknowledged or history-checked as in
        // queryPurchases; every other product is treated as a donation and consumed so it can be
        // bought again. One thank-you toast covers any number of donations in a single update.
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            boolean donationMade = false;
            for (Purchase purchase : purchaseList) {
                Log.d(TAG, "Donation/purchase made: " + purchase);
                if (purchase.getProducts().contains(SKU_PREMIUM)) {
                    Toast.makeText(mainActivity, constants.getResourceString(R.string.thank_you_purchase), Toast.LENGTH_LONG).show();
                    premiumPurchase = purchase;
                    hasPremium = true;
                    constants.updateBoolean(constants.PREMIUM, true, mainActivity);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        acknowledgePurchase(purchase);
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                        checkHistory(purchase);
                } else {
                    consumePurchase(purchase);
                    donationMade = true;
                }
            }
            if (donationMade) Toast.makeText(mainActivity, constants.getResourceString(R.string.thank_you_donation), Toast.LENGTH_LONG).show();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED)
            Log.d(TAG, "User Canceled: " + code);
        else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store reports the item as owned, so the user is told premium is already owned;
            // local flags are not changed here.
            Log.d(TAG, "item already owned!");
            Toast.makeText(mainActivity, constants.getResourceString(R.string.premium_owned), Toast.LENGTH_LONG).show();
        }
        else Log.d(TAG, "Other code: " + code);
    }
}
