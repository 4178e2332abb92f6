package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/**
 * Stand-in for the game SDK's named call parameters.
 */
public class SDKParams extends HashMap<String, Object> {
}
