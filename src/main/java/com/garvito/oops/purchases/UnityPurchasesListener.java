/*
 * Processed and failed purchases arrive as Product and ProductFailed JSON, and initialization
 * failures as InitializeFailure JSON.
 */
package com.garvito.oops.purchases;

/**
 * The payment callbacks that Unity hands in and PurchasesPartyPlugins calls.
 */
public interface UnityPurchasesListener {
    void OnInitializedCallback();

    void OnInitializeFailedCallback(String failureJson);

    void OnProcessPurchaseCallback(String productJson);

    void OnPurchaseFailedCallback(String productFailedJson);
}
