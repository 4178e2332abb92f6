/*
 * Tests expect a 16-character userId, also stored in DTConstants.USER_ID, and a nickname starting
 * player_.
 */
package com.garvito.oops.auth.party;

/**
 * The signed-in user, sent to Unity as JSON.
 */
public class AuthSuccess {
    public String userId;
    public String nickName;
}
