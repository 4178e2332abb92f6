package cn.sirius.nga.properties;

/**
 * Stand-in for the ad SDK's interstitial callbacks.
 */
public interface NGAInsertListener extends NGAdListener {
}
