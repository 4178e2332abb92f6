package cn.sirius.nga.properties;

import cn.sirius.nga.NGASDK;

/**
 * Stand-in for a loaded ad: it stays cached until shown or dropped. Showing plays it to a viewer
 * who closes it at once.
 */
public abstract class NGAdController {

    final NGAdListener listener;
    boolean cached = true;

    NGAdController(NGAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if (!cached) {
            return;
        }
        cached = false;
        NGASDK.postToMain(() -> {
            listener.onShowAd();
            onPlayed();
            listener.onCloseAd();
        });
    }

    void onPlayed() {
    }
}
