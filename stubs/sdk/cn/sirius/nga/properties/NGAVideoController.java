package cn.sirius.nga.properties;

/**
 * Stand-in for a loaded rewarded video: it plays to the end before it closes.
 */
public class NGAVideoController extends NGAdController {

    NGAVideoController(NGAdListener listener) {
        super(listener);
    }

    public boolean hasCacheAd() {
        return cached;
    }

    public void destroyAd() {
        cached = false;
    }

    @Override
    void onPlayed() {
        ((NGAVideoListener) listener).onCompletedAd();
    }
}
