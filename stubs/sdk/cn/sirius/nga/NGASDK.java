package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAProperties;

import java.util.Map;

/**
 * Stand-in for the ad SDK, which no registry serves: init and ad loads succeed when the app id
 * and ad code are not blank and the device has an active network. Callbacks come on the main
 * thread.
 */
public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    NGASDK() {
    }

    public void init(Activity activity, Map<String, Object> params, InitCallback callback) {
        Object appId = params.get("appId");
        if (appId == null || appId.toString().trim().isEmpty()) {
            postToMain(() -> callback.fail(new IllegalArgumentException("appId is blank")));
        } else if (!isOnline(activity)) {
            postToMain(() -> callback.fail(new IllegalStateException("no active network")));
        } else {
            postToMain(callback::success);
        }
    }

    public void loadAd(NGAProperties properties) {
        properties.load();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
