/*
 * A load ends in either the ready or the load-failed callback, and a rewarded show sends the
 * rewarded callback before the closed one. Initialization failures arrive as InitializeFailure
 * JSON text.
 */
package com.garvito.oops.advertise;

/**
 * The ad callbacks that Unity hands in and AdvertisePartyPlugins calls.
 */
public interface UnityAdvertiseListener {
    void OnInitializedCallback();

    void OnInitializeFailedCallback(String failureJson);

    void OnInterstitialAdReadyCallback();

    void OnInterstitialAdLoadFailedCallback(String errorMessage);

    void OnInterstitialAdClosedCallback();

    void OnRewardedVideoAvailabilityCallback(boolean available);

    void OnRewardedVideoAdLoadFailedCallback(String errorMessage);

    void OnRewardedVideoAdRewardedCallback();

    void OnRewardedVideoAdClosedCallback();
}
