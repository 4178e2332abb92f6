package cn.sirius.nga.properties;

/**
 * Stand-in for the ad SDK's rewarded video callbacks.
 */
public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
