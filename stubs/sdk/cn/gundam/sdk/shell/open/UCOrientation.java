package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the game SDK's screen orientation.
 */
public enum UCOrientation {
    LANDSCAPE
}
