/*
 * Wraps an ad SDK for interstitial and rewarded-video ads and forwards its events to a Unity-side
 * listener. initialization stores the activity and listener, then starts the SDK. Only the success
 * callback builds the two ad listeners and reports completion; a failure is sent as a JSON
 * InitializeFailure. Each load call builds fresh properties from config IDs and passes them to the
 * SDK. onReadyAd stores the returned controller in static state, which the ready checks read and
 * the show calls consume once on the UI thread. All state is static, so initialization must run
 * before any load, show or destroy call.
 */
package com.garvito.oops.advertise.party;

import android.app.Activity;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.garvito.oops.InitializeFailure;
import com.garvito.oops.InitializeFailureType;
import com.garvito.oops.advertise.UnityAdvertiseListener;
import com.garvito.utils.ConfigValueHandler;
import com.garvito.utils.LogDebug;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AdvertisePartyPlugins {

    /**
     * Shared by every static method. It is set in initialization and used for config lookups, SDK
     * calls and UI-thread posting.
     */
    private static Activity m_Activity;
    private static UnityAdvertiseListener m_Listener;

    /**
     * 插屏广告
     */
    private static NGAInsertListener ngaInsertListener;
    /**
     * Rebuilt on every loadInterstitialAds call, with the stored listener attached.
     */
    private static NGAInsertProperties ngaInsertProperties;
    /**
     * Non-null only between an onReadyAd callback and the next show or destroy; interstitialReady
     * reports exactly this.
     */
    private static NGAInsertController ngaInsertController;
    /**
     * 视频广告
     */
    private static NGAVideoListener ngaVideoListener;
    private static NGAVideoProperties ngaVideoProperties;
    /**
     * Set by onReadyAd and cleared by showRewardedVideoAds; readiness also depends on the SDK's
     * own cache check.
     */
    private static NGAVideoController ngaVideoController;

    /**
     * 广告 SDK
     */
    private static NGASDK ngasdk;

    public AdvertisePartyPlugins() {
    }

    public static void initialization(Activity activity, UnityAdvertiseListener listener) {
        m_Activity = activity;
        m_Listener = listener;
        setInitializationAds();
    }

    /**
     * Reads the app ID from config and passes it to the SDK init with debug logging off. Load
     * calls attach whatever listener is stored when they run, so they should follow the success
     * callback, which is where the listeners are built.
     */
    private static void setInitializationAds() {
        String appID = ConfigValueHandler.getJYAdsAppID(m_Activity);
        ngasdk = NGASDKFactory.getNGASDK();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appID);
        //开启调试日志，发布时关闭
        params.put("debugMode", false);
        ngasdk.init(m_Activity, params, new NGASDK.InitCallback() {
            @Override
            public void success() {
                setInterstitialListener();
                setRewardedVideoListener();
                m_Listener.OnInitializedCallback();
            }

            @Override
            public void fail(Throwable e) {
                // Reports the failure through sendInitializeFailure as JSON with reason
                // DataUnavailable; the ad listeners stay unset.
                sendInitializeFailure("advertise initialization ngasdk to failed " + e.getMessage(), InitializeFailureType.DataUnavailable);
            }
        });
    }

    private static void setInterstitialListener() {
        ngaInsertListener = new NGAInsertListener() {
            @Override
            public void onShowAd() {
                LogDebug.d("interstitial ads show");
            }

            @Override
            public void onClickAd() {
                LogDebug.d("interstitial ads to click");
            }

            @Override
            public void onCloseAd() {
                LogDebug.d("interstitial ads to close");
                // Only close, error and ready reach the Unity listener; show, click and request
                // are only logged.
                m_Listener.OnInterstitialAdClosedCallback();
            }

            @Override
            public void onErrorAd(int code, String message) {
                String errorMessage = "interstitial ads show failed: " + code + "," + message;
                LogDebug.d(errorMessage);
                // The text says show failed but goes to the load-failed callback. For example,
                // code 5 with "timeout" gives "interstitial ads show failed: 5,timeout".
                m_Listener.OnInterstitialAdLoadFailedCallback(errorMessage);
            }

            @Override
            public void onRequestAd() {
                LogDebug.d("interstitial ads request");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                LogDebug.d("interstitial ads on readyAd");
                // The SDK hands back a generic controller. The cast relies on this listener being
                // attached only to insert properties in loadInterstitialAds.
                ngaInsertController = (NGAInsertController) controller;
                m_Listener.OnInterstitialAdReadyCallback();
            }
        };
    }

    private static void setRewardedVideoListener() {
        ngaVideoListener = new NGAVideoListener() {

            @Override
            public void onCompletedAd() {
                LogDebug.d("reward video ads complete");
                // Completion is what grants the reward; closing alone sends only the closed
                // callback.
                m_Listener.OnRewardedVideoAdRewardedCallback();
            }

            @Override
            public void onShowAd() {
                LogDebug.d("reward video ads show");
            }

            @Override
            public void onClickAd() {
                LogDebug.d("reward video ads click");
            }

            @Override
            public void onCloseAd() {
                LogDebug.d("reward video ads to close");
                m_Listener.OnRewardedVideoAdClosedCallback();
            }

            @Override
            public void onErrorAd(int code, String message) {
                String errorMessage = "reward video ads show failed: " + code + "," + message;
                LogDebug.d(errorMessage);
                m_Listener.OnRewardedVideoAdLoadFailedCallback(errorMessage);
            }

            @Override
            public void onRequestAd() {
                LogDebug.d("reward video ads request");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                LogDebug.d("reward video ads on readyAd");
                ngaVideoController = (NGAVideoController) controller;
                // Always reports true here; an unavailable video is signalled through the
                // load-failed callback instead.
                m_Listener.OnRewardedVideoAvailabilityCallback(true);
            }
        };
    }

    public static boolean interstitialReady() {
        // Ready means a controller arrived and has not yet been shown or destroyed; unlike the
        // video check, it does not query the SDK cache.
        return ngaInsertController != null;
    }

    public static void loadInterstitialAds() {
        String appID = ConfigValueHandler.getJYAdsAppID(m_Activity);
        String adCode = ConfigValueHandler.getJYAdsInterCode(m_Activity);
        // Builds new properties on every call from the app ID and interstitial ad code in config,
        // passing the trailing null as is.
        ngaInsertProperties = new NGAInsertProperties(m_Activity, appID, adCode, null);
        ngaInsertProperties.setListener(ngaInsertListener);
        ngasdk.loadAd(ngaInsertProperties);
    }

    public static void showInterstitialAds() {
        // Showing is posted to the UI thread, so the controller is read and cleared there. A call
        // with no ready ad does nothing. The controller is dropped after one show, so the next
        // show needs a new load and onReadyAd.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ngaInsertController != null) {
                    ngaInsertController.showAd();
                    ngaInsertController = null;
                }
            }
        });
    }

    public static boolean readyRewardedVideoAds() {
        // Needs both a stored controller and a true hasCacheAd; a controller alone is not enough.
        return ngaVideoController != null && ngaVideoController.hasCacheAd();
    }

    public static void loadRewardedVideoAds() {
        String appID = ConfigValueHandler.getJYAdsAppID(m_Activity);
        String adCode = ConfigValueHandler.getJYAdsRVCode(m_Activity);
        // Uses the rewarded-video ad code from config rather than the interstitial one, and
        // attaches the video listener built at init success.
        ngaVideoProperties = new NGAVideoProperties(m_Activity, appID, adCode);
        ngaVideoProperties.setListener(ngaVideoListener);
        ngasdk.loadAd(ngaVideoProperties);
    }

    public static void showRewardedVideoAds() {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ngaVideoController != null) {
                    ngaVideoController.showAd();
                    ngaVideoController = null;
                }
            }
        });
    }

    /**
     * Lifecycle hooks left empty; the SDK gets no pause or resume call from here.
     */
    public static void pause() {

    }

    public static void resume() {

    }

    /**
     * Does nothing unless initialization has set the activity. The interstitial is cancelled, then
     * closed, then cleared; the video controller is destroyed through destroyAd.
     */
    public static void destroy() {
        if (m_Activity != null) {
            if (ngaInsertController != null) {
                ngaInsertController.cancelAd();
                ngaInsertController.closeAd();
                ngaInsertController = null;
            }
            if (ngaVideoController != null) {
                ngaVideoController.destroyAd();
            }
        }
    }

    private static void sendInitializeFailure(String message, InitializeFailureType reason) {
        // Serializes the message and reason into JSON so the Unity listener receives a single
        // string.
        Gson gson = new Gson();
        InitializeFailure failure = new InitializeFailure();
        failure.message = message;
        failure.reason = reason;
        m_Listener.OnInitializeFailedCallback(gson.toJson(failure));
    }

}
