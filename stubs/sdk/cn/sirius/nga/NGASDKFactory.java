package cn.sirius.nga;

/**
 * Stand-in for the ad SDK's entry point: one NGASDK for the process.
 */
public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
