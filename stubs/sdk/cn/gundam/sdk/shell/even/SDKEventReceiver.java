package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the game SDK's event receiver: subclasses get events through their
 * {@link Subscribe} methods.
 */
public abstract class SDKEventReceiver {
}
