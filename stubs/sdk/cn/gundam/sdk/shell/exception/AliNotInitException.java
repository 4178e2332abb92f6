package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the game SDK's error for a call before initSdk succeeded.
 */
public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
