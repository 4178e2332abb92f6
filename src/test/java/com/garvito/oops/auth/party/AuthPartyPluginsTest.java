/*
 * Runs the sign-in bridge against a local GameServer that is started once for the class on port
 * 443 with a keystore from the stubs folder. Each test initializes AuthPartyPlugins with a new
 * activity and recorder, and login results arrive through the recorder. The server-down test stops
 * the server and restarts it afterward so that later tests still find it.
 */
package com.garvito.oops.auth.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.garvito.CallbackRecorder;
import com.garvito.oops.auth.UnityAuthListener;
import com.garvito.system.DTConstants;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthPartyPluginsTest {

    private static GameServer server;
    private final CallbackRecorder recorder = new CallbackRecorder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer("stubs/server/keystore.jks", 443);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initialize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPartyPlugins.initialization(activity, recorder.listener(UnityAuthListener.class));
    }

    @Test
    public void loginChecksTheSessionWithTheServer() throws Exception {
        AuthPartyPlugins.login();

        String success = recorder.await("OnLoginSuccessCallback");
        JSONObject user = new JSONObject(success.substring("OnLoginSuccessCallback ".length()));
        assertEquals(16, user.getString("userId").length());
        // The bridge also stores the id in the shared DTConstants.USER_ID, where other bridges can
        // read the signed-in user.
        assertEquals(user.getString("userId"), DTConstants.USER_ID);
        assertTrue(user.getString("nickName").startsWith("player_"));
        assertTrue(AuthPartyPlugins.isLogin());
    }

    @Test
    public void loginFailsWhenTheServerIsDown() throws Exception {
        // Stopped so the login request fails; the finally block restarts it even when an assertion
        // fails.
        server.stop();
        try {
            AuthPartyPlugins.login();

            recorder.await("OnLoginFailedCallback");
            // The bridge also shows this toast, which means "Login error, please log in again."
            assertEquals("登录异常，请重新登录。", ShadowToast.getTextOfLatestToast());
            assertFalse(AuthPartyPlugins.isLogin());
        } finally {
            // Builds a new GameServer to replace the stopped one, and stopServer later stops that
            // new one.
            startServer();
        }
    }

    @Test
    public void logOutEndsTheLogin() {
        AuthPartyPlugins.login();
        recorder.await("OnLoginSuccessCallback");

        AuthPartyPlugins.logOut();

        // false is the login state after logout, carried as the callback's argument.
        assertEquals("OnLogOutCallback false", recorder.await("OnLogOutCallback"));
        assertFalse(AuthPartyPlugins.isLogin());
    }

    @Test
    public void exitAsksThePlayerAndCancelGoesOn() {
        // exit returns true at once; the player decides later through the dialog it shows.
        assertTrue(AuthPartyPlugins.exit());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismissal is posted to the main looper, so the looper is drained before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }
}
