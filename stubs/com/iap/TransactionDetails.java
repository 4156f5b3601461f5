package com.iap;

/**
 * Stand-in for the billing library's purchase details (the store's billing can't be had).
 */
public class TransactionDetails {

    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
