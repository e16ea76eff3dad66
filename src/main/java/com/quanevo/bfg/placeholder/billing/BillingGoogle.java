package com.quanevo.bfg.placeholder.billing;

/**
 * Stand-in for Google Play billing, whose library can't be had here: every purchase answers
 * unpaid (billing unavailable).
 */
public class BillingGoogle extends Billing {
    @Override
    public String getName() {
        return "Google";
    }

    @Override
    public String getCurrency() {
        return "USD";
    }

    @Override
    public void purchase(String productId, String payload) {
        nativeBillingPurchase(BILLING_REQUEST_CODE, IInAppBillingResponceCode.RESULT_BILLING_UNAVAILABLE, productId, payload);
    }
}
