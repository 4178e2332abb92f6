package cn.sirius.nga.properties;

import android.app.Activity;

import cn.sirius.nga.NGASDK;

/**
 * Stand-in for the ad SDK's ad request: loading it reports the request, then an error when the
 * ad code is blank or there is no network, else a ready controller.
 */
public abstract class NGAProperties {

    private final Activity activity;
    private final String adCode;
    NGAdListener listener;

    NGAProperties(Activity activity, String appId, String adCode) {
        this.activity = activity;
        this.adCode = adCode;
    }

    abstract NGAdController newController();

    /**
     * Called by NGASDK.loadAd.
     */
    public void load() {
        NGASDK.postToMain(() -> {
            listener.onRequestAd();
            if (adCode == null || adCode.trim().isEmpty()) {
                listener.onErrorAd(40001, "ad code is blank");
            } else if (!NGASDK.isOnline(activity)) {
                listener.onErrorAd(40002, "no active network");
            } else {
                listener.onReadyAd(newController());
            }
        });
    }
}
