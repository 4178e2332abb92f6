/*
 * Bridges a game SDK's login, logout and exit flow to a Unity-side auth listener. initialization
 * builds an annotated event receiver, initializes the SDK in landscape with the configured game
 * ID, and registers the receiver. After that, SDK events arrive on the receiver's subscribed
 * methods. A login success sends the session ID to a server check over HTTP. Only a reply with
 * code 1000 marks the user logged in and passes the user ID and nickname on as JSON. The static
 * isLoginUser flag is set true in one place and cleared on logout or any login failure, and
 * isLogin returns it.
 */
package com.garvito.oops.auth.party;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.garvito.oops.auth.UnityAuthListener;
import com.garvito.system.DTConstants;
import com.garvito.utils.ConfigValueHandler;
import com.garvito.utils.JSONParser;
import com.garvito.utils.LogDebug;
import com.garvito.utils.ToastUtils;
import com.garvito.utils.request.RequestUtils;
import com.garvito.utils.request.listener.RequestListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthPartyPlugins {

    /**
     * True only after the server check succeeds; cleared by logout success, by a logout exception
     * and by any login failure.
     */
    private static boolean isLoginUser;
    private static Activity m_Activity;
    private static UnityAuthListener m_Listener;

    private static SDKEventReceiver eventReceiverSdk;

    public AuthPartyPlugins() {
    }

    public static void initialization(Activity activity, UnityAuthListener listener) {
        m_Activity = activity;
        m_Listener = listener;

        // Any exception here, including a non-numeric game ID from config, is only logged; no
        // failure callback reaches Unity.
        try {
            // The receiver must exist before it is registered below, so it is built first.
            setAuthListener();
            int gameID = Integer.parseInt(ConfigValueHandler.getJYGameID(m_Activity));
            ParamInfo param = new ParamInfo();
            param.setGameId(gameID);// 必选项，请填写正确的游戏ID
            param.setOrientation(UCOrientation.LANDSCAPE);
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("gameParams", param);
            sdkParams.put("game_had_request_permission", true);
            UCGameSdk.defaultSdk().initSdk(m_Activity, sdkParams);
            // Registration comes after initSdk; if initSdk or the ID parse throws, the receiver is
            // never registered and no events arrive.
            UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiverSdk);
        } catch (Exception e) {
            LogDebug.d("initialization auth failed: " + e.getMessage());
        }
    }

    private static void setAuthListener() {
        // SDK event ids: init, login, logout and exit results
        eventReceiverSdk = new SDKEventReceiver() {
            // These private methods are found through the Subscribe annotation by event number
            // rather than called directly; init results are only logged.
            @Subscribe(event = 1)
            private void onInitSucc() {
                LogDebug.d("Initialization Success");
            }

            @Subscribe(event = 2)
            private void onInitFailed(String message) {
                LogDebug.e("auth initialization to failed " + message);
            }

            @Subscribe(event = 4)
            private void onLoginSuccess(String sid) {
                LogDebug.d("Login Success");
                // The session ID goes to the server for checking, and success is reported only
                // after that reply.
                checkLoginToken(sid);
            }

            @Subscribe(event = 5)
            private void onLoginFailed(String message) {
                loginFailed(message);
            }

            @Subscribe(event = 13)
            private void onLogoutSucc() {
                isLoginUser = false;
                // Passes false to the logout callback, the same value sent when logout throws.
                m_Listener.OnLogOutCallback(false);
            }

            @Subscribe(event = 14)
            private void onLogoutFailed() {
                LogDebug.d("Logout failed");
            }

            @Subscribe(event = 15)
            private void onExit(String result) {
                // Ends the process as soon as the SDK reports exit; the result string is ignored.
                System.exit(0);
            }

            @Subscribe(event = 16)
            private void onExitCanceled(String result) {
                LogDebug.d("ExitGame failed");
            }
        };
    }

    public static void login() {
        // Login runs on the UI thread. The two caught SDK exceptions, for a missing activity or an
        // uninitialized SDK, become login failures.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(m_Activity, null);
                } catch (AliLackActivityException e) {
                    loginFailed("login failed to aliLack exception: " + e.getMessage());
                } catch (AliNotInitException e) {
                    loginFailed("login failed to aliNot exception: " + e.getMessage());
                }
            }
        });
    }

    public static void logOut() {
        // If logout throws, the user is treated as logged out locally and Unity is told so, as on
        // the success event.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(m_Activity, null);
                } catch (Exception e) {
                    LogDebug.d("logout failed to exception: " + e.getMessage());
                    isLoginUser = false;
                    m_Listener.OnLogOutCallback(false);
                }
            }
        });
    }

    public static boolean isLogin() {
        return isLoginUser;
    }

    /**
     * Always returns true, whether the SDK exit call succeeds or throws; the process exit itself
     * happens later in the exit event handler.
     */
    public static boolean exit() {
        try {
            UCGameSdk.defaultSdk().exit(m_Activity, null);
        } catch (Exception e) {
            LogDebug.d("exit failed to exception: " + e.getMessage());
        }
        return true;
    }

    private static void checkLoginToken(String sid) {
        Map<String, String> params = buildParams(m_Activity, sid);
        // The request carries sid and game_id; the reply is parsed as JSON with code, error and
        // data fields.
        RequestUtils.request(m_Activity, "https://api.example/src/9game/check9gameAuthorize.php", params, new RequestListener() {
            @Override
            public void onSuccess(String requestResult) {
                try {
                    if (requestResult != null) {
                        JSONObject jsonObject = JSONParser.buildJSON(requestResult);
                        int code = JSONParser.getIntValueFromJSONObject(jsonObject, "code", 0);
                        String error = JSONParser.getValueFromJSONObject(jsonObject, "error");
                        // Only code 1000 counts as success. For example, a missing code defaults
                        // to 0 and fails with "auth party plugins failed code: 0," plus the error
                        // text.
                        if (code == 1000) {
                            // userId and nickName are read from the data object; any parse
                            // exception falls to the catch below and becomes a login failure.
                            JSONObject dataJSONObject = JSONParser.getJSONObjectFromJSONObject(jsonObject, "data");
                            String userId = JSONParser.getValueFromJSONObject(dataJSONObject, "userId");
                            String nickname = JSONParser.getValueFromJSONObject(dataJSONObject, "nickName");
                            sendLoginSuccess(userId, nickname);
                        } else {
                            loginFailed("auth party plugins failed code: " + code + "," + error);
                        }
                    } else {
                        loginFailed("auth party plugins failed response is null");
                    }
                } catch (Exception e) {
                    loginFailed("auth party plugins parse response failed: " + e.getMessage());
                }
            }

            @Override
            public void onFail(int statusCode, String errorMessage) {
                // A request failure carries its status code and message into the login failure
                // text.
                loginFailed("auth party plugins failed: " + statusCode + "," + errorMessage);
            }
        });
    }

    private static Map<String, String> buildParams(Activity activity, String sid) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        // game_id comes from getGameID, a different config lookup from the getJYGameID used at
        // initialization.
        params.put("game_id", ConfigValueHandler.getGameID(activity));
        return params;
    }

    private static void loginFailed(String errorMessage) {
        LogDebug.d(errorMessage);
        isLoginUser = false;
        // Every failure path shows the same toast asking the user to log in again, then passes the
        // detailed message to Unity.
        ToastUtils.showToast(m_Activity, "登录异常，请重新登录。");
        m_Listener.OnLoginFailedCallback(errorMessage);
    }

    private static void sendLoginSuccess(String userId, String nickName) {
        LogDebug.d("login success: " + userId + "," + nickName);
        isLoginUser = true;
        Gson gson = new Gson();
        AuthSuccess authSuccess = new AuthSuccess();
        // Also stores the user ID in the static DTConstants.USER_ID, which is visible outside this
        // class.
        DTConstants.USER_ID = userId;
        authSuccess.userId = userId;
        authSuccess.nickName = nickName;
        // Unity receives userId and nickName together as one JSON string.
        String result = gson.toJson(authSuccess);
        m_Listener.OnLoginSuccessCallback(result);
    }

}
