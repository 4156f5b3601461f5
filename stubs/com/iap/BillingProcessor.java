package com.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the in-app billing library (the store's billing can't be had). It answers unpaid:
 * nothing is owned and a purchase never goes through. Only a test may record a purchase, with
 * {@link #completePurchase(String)}.
 */
public class BillingProcessor {

    public interface BillingListener {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();

        void onPurchaseHistoryRestored();
    }

    private static final Set<String> ownedProducts = new LinkedHashSet<>();
    private static BillingListener lastListener;

    public BillingProcessor(Context context, String licenseKey, String merchantId, final BillingListener listener) {
        lastListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** Starts no purchase: there is no store. */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests only: records a purchase and tells the last processor's listener. */
    public static void completePurchase(String productId) {
        ownedProducts.add(productId);
        if (lastListener != null) {
            lastListener.onProductPurchased(productId, new TransactionDetails(productId));
        }
    }
}
