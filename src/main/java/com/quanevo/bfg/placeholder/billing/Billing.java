package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;

import com.quanevo.bfg.placeholder.GameActivity;

/**
 * Determines the actual billing facility of the current build.
 */
public abstract class Billing extends ActivityObserver {

    /**
     * These are the values compared against the result code passed to nativeBillingPurchase. Codes
     * 2 and 9 to 11 are not defined here.
     */
    public class IInAppBillingResponceCode
    {
        /**
         * Success
         */
        public static final int RESULT_OK = 0;

        /**
         * User pressed back or canceled a dialog
         */
        public static final int RESULT_USER_CANCELED = 1;

        /**
         * This version of the API is not supported for the requested type
         */
        public static final int RESULT_BILLING_UNAVAILABLE = 3;

        /**
         * Requested product is not available for purchase
         */
        public static final int RESULT_ITEM_UNAVAILABLE = 4;

        /**
         * Invalid arguments provided to the API
         */
        public static final int RESULT_DEVELOPER_ERROR = 5;

        /**
         * Fatal error during the API action
         */
        public static final int RESULT_ERROR = 6;

        /**
         * Failure to purchase since item is already owned
         */
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;

        /**
         * Failure to consume since item is not owned
         */
        public static final int RESULT_ITEM_NOT_OWNED = 8;

        public static final int RESULT_ITEM_RESTORED = 12;
    }

    /**
     * Request code used to match billing activity results. It must differ from any other request
     * code the activity uses.
     */
    public static final int BILLING_REQUEST_CODE = 1001;

    public abstract String getName();

    public abstract String getCurrency();

    /**
     * Defaults are no-ops or fixed answers. Each store subclass overrides only what it supports.
     */
    public boolean doExternalExitChannel() { return false; }

    public void redeemCode(String coupon) { }
    public void requestDetails(String[] productIds) { }
    public void showInterstitialAds() { }
    public void showVideoAds() { }
    public void rateGame() { }
    public boolean isGameRated() { return false; }
    public boolean shouldRateGame() { return true; } // default=true, means should rate app
    public void startPurchaseItem(String orderId , String productType , String productId , String payload){}
    public boolean isLogined(){ return false; }
    public void purchase(String productId, String payload) { }
    public void getPurchases() { }
    public void consume(String purchaseToken) { }
    public void onMainMenuCreated() {}
    public void logAnalyticsEvent(String eventName) {}
    public void login(){}

    public static Billing create(Activity initActivity)
    {
        // Amazon billing when installed from the Amazon Appstore, Google billing otherwise.
        final String installer = initActivity.getPackageManager().getInstallerPackageName(initActivity.getPackageName());
        // A null installer, as with a sideloaded install, also selects Google billing.
        if ("com.amazon.venezia".equals(installer))
            return new BillingAmazon();
        else
            return new BillingGoogle();
    }

    /**
     * A null product id reaches the native side as a null array. Otherwise it becomes a
     * one-element array. The request code and payload are not passed on.
     */
    public static void nativeBillingPurchase(int _requestCode, int _resultCode, String _productId, String _developerPayload)
    {
        String[] billingInfo = null;
        if (_productId != null)
        {
            billingInfo = new String[]{_productId};
        }

        GameActivity.getGameActivity().nativeCheckPurchase(_resultCode, billingInfo);
    }

} // class Billing
