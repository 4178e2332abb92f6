package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the order that the game SDK's pay events carry.
 */
public class OrderInfo {
}
