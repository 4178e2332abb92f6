package cn.sirius.nga.properties;

/**
 * Stand-in for a loaded interstitial.
 */
public class NGAInsertController extends NGAdController {

    NGAInsertController(NGAdListener listener) {
        super(listener);
    }

    public void cancelAd() {
        cached = false;
    }

    /**
     * A shown ad is closed by its viewer at once, so none is left open to close.
     */
    public void closeAd() {
    }
}
