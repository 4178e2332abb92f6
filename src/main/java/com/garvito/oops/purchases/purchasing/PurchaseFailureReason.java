/*
 * Tests see ProductUnavailable for unknown ids and PurchasingUnavailable for unpaid orders.
 */
package com.garvito.oops.purchases.purchasing;

public enum PurchaseFailureReason {
    PurchasingUnavailable,
    ProductUnavailable,
    Unknown
}
