package cn.sirius.nga.properties;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's rewarded video request.
 */
public class NGAVideoProperties extends NGAProperties {

    /**
     * The app id is dropped; loads never check it.
     */
    public NGAVideoProperties(Activity activity, String appId, String adCode) {
        super(activity, appId, adCode);
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    @Override
    NGAdController newController() {
        return new NGAVideoController(listener);
    }
}
