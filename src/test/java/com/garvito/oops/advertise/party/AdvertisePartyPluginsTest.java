/*
 * Checks the advertising bridge's load, show and destroy cycle against a recorder that plays
 * Unity. Each test starts from a fresh activity and a completed initialization, then waits on the
 * recorder for a callback before checking the readiness flags that AdvertisePartyPlugins reports,
 * so every assertion follows a delivered callback.
 */
package com.garvito.oops.advertise.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.garvito.CallbackRecorder;
import com.garvito.oops.advertise.UnityAdvertiseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvertisePartyPluginsTest {

    private final CallbackRecorder recorder = new CallbackRecorder();
    private Activity activity;

    @Before
    public void initialize() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertisePartyPlugins.initialization(activity, recorder.listener(UnityAdvertiseListener.class));
        // Because every test starts only after this call, OnInitializedCallback is always the
        // first recorded call.
        recorder.await("OnInitializedCallback");
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        AdvertisePartyPlugins.loadInterstitialAds();
        recorder.await("OnInterstitialAdReadyCallback");
        assertTrue(AdvertisePartyPlugins.interstitialReady());

        AdvertisePartyPlugins.showInterstitialAds();
        recorder.await("OnInterstitialAdClosedCallback");
        // Showing uses up the loaded interstitial, so it must be loaded again before the next
        // show.
        assertFalse(AdvertisePartyPlugins.interstitialReady());
    }

    @Test
    public void rewardedVideoRewardsBeforeClosing() {
        AdvertisePartyPlugins.loadRewardedVideoAds();
        // The recorded call carries the boolean, so this also checks that availability is true
        // rather than false.
        assertEquals("OnRewardedVideoAvailabilityCallback true", recorder.await("OnRewardedVideoAvailabilityCallback"));
        assertTrue(AdvertisePartyPlugins.readyRewardedVideoAds());

        AdvertisePartyPlugins.showRewardedVideoAds();
        recorder.await("OnRewardedVideoAdClosedCallback");
        // Indexes 2 and 3 follow OnInitializedCallback at 0 and the availability callback at 1,
        // which pins the reward before the close.
        assertEquals(Arrays.asList("OnRewardedVideoAdRewardedCallback", "OnRewardedVideoAdClosedCallback"),
                recorder.calls.subList(2, 4));
        assertFalse(AdvertisePartyPlugins.readyRewardedVideoAds());
    }

    @Test
    public void destroyDropsTheLoadedAds() {
        AdvertisePartyPlugins.loadInterstitialAds();
        AdvertisePartyPlugins.loadRewardedVideoAds();
        // Both loads run at once; awaiting them in turn works because await searches the whole
        // call list.
        recorder.await("OnInterstitialAdReadyCallback");
        recorder.await("OnRewardedVideoAvailabilityCallback");

        // No callback is awaited, since destroy sends none.
        AdvertisePartyPlugins.destroy();

        assertFalse(AdvertisePartyPlugins.interstitialReady());
        assertFalse(AdvertisePartyPlugins.readyRewardedVideoAds());
    }

    @Test
    public void withoutANetworkLoadsAndInitializationFail() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric then reports no active network to anything that asks ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AdvertisePartyPlugins.loadInterstitialAds();
        recorder.await("OnInterstitialAdLoadFailedCallback");
        AdvertisePartyPlugins.loadRewardedVideoAds();
        recorder.await("OnRewardedVideoAdLoadFailedCallback");

        // Initializing again while offline; the setup's own initialization ran with a network.
        AdvertisePartyPlugins.initialization(activity, recorder.listener(UnityAdvertiseListener.class));
        String failure = recorder.await("OnInitializeFailedCallback");
        // Strips the callback name and its space, leaving the InitializeFailure JSON.
        JSONObject json = new JSONObject(failure.substring("OnInitializeFailedCallback ".length()));
        assertEquals("DataUnavailable", json.getString("reason"));
    }
}
