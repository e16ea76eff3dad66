package com.quanevo.bfg.placeholder.billing;

/**
 * Stand-in for the Amazon Appstore billing, whose library can't be had here: every purchase answers
 * unpaid (billing unavailable).
 */
public class BillingAmazon extends Billing {
    @Override
    public String getName() {
        return "Amazon";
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
