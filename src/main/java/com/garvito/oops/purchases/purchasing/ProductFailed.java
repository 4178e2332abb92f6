/*
 * Tests find ProductUnavailable or PurchasingUnavailable here, with server text such as order not
 * paid.
 */
package com.garvito.oops.purchases.purchasing;

/**
 * A failed purchase, sent to Unity as JSON.
 */
public class ProductFailed {
    public Product product;
    public PurchaseFailureReason reason;
    public String message;
}
