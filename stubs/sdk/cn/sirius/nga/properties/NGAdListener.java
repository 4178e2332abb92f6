package cn.sirius.nga.properties;

/**
 * Stand-in for the ad SDK's callbacks shared by every ad kind.
 */
public interface NGAdListener {
    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);
}
