/*
 * Login success carries AuthSuccess JSON; logout carries the login state, which is false once
 * logged out.
 */
package com.garvito.oops.auth;

/**
 * The sign-in callbacks that Unity hands in and AuthPartyPlugins calls.
 */
public interface UnityAuthListener {
    void OnLoginSuccessCallback(String authSuccessJson);

    void OnLoginFailedCallback(String errorMessage);

    void OnLogOutCallback(boolean isLogin);
}
