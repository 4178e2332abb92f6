package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game channel's SDK, which no registry serves. It signs the player in at once
 * with a new session id and never takes money: pay only reports that the player left the pay
 * centre. Events reach the registered receivers on the main thread.
 */
public class UCGameSdk {

    private static final UCGameSdk SDK = new UCGameSdk();

    private static final String[] PAY_PARAMS = {"cpOrderId", "amount", "accountId", "notifyUrl", "signType", "sign"};

    /**
     * One receiver per class: registering again replaces the earlier one.
     */
    private final Map<Class<?>, SDKEventReceiver> receivers = new LinkedHashMap<>();
    private boolean initialized;
    private boolean loggedIn;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.put(receiver.getClass(), receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object gameParams = params.get("gameParams");
        // Init succeeds only for a ParamInfo with a game id above zero; no other param is checked.
        initialized = gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0;
        if (initialized) {
            send(1);
        } else {
            send(2, "gameParams with a game id is required");
        }
    }

    public void login(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        loggedIn = true;
        send(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        send(loggedIn ? 13 : 14);
        loggedIn = false;
    }

    public void exit(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Leave the game?")
                .setPositiveButton("Exit", (dialog, which) -> send(15, "exit"))
                .setNegativeButton("Cancel", (dialog, which) -> send(16, "cancel"))
                .show());
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        // Only the presence of these six is checked; no value, the sign included, is verified.
        for (String name : PAY_PARAMS) {
            Object value = params.get(name);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException(name + " is missing");
            }
        }
        OrderInfo order = new OrderInfo();
        send(7, order);
        send(8, order);
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException("initSdk has not succeeded");
        }
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void send(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers.values()) {
                // getDeclaredMethods skips inherited methods, so a Subscribe method in a
                // receiver's superclass gets no events.
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event && method.getParameterCount() == args.length) {
                        invoke(receiver, method, args);
                    }
                }
            }
        });
    }

    private static void invoke(SDKEventReceiver receiver, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A receiver's exception is rethrown from the posted task on the main thread.
            throw new RuntimeException(e.getCause());
        }
    }
}
