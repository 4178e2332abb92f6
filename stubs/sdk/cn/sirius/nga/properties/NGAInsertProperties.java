package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's interstitial request.
 */
public class NGAInsertProperties extends NGAProperties {

    /**
     * Container and app id are ignored; no ad view is added.
     */
    public NGAInsertProperties(Activity activity, String appId, String adCode, ViewGroup container) {
        super(activity, appId, adCode);
    }

    public void setListener(NGAInsertListener listener) {
        this.listener = listener;
    }

    @Override
    NGAdController newController() {
        return new NGAInsertController(listener);
    }
}
