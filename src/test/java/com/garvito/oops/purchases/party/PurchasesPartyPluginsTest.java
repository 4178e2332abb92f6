/*
 * Exercises the payment bridge end to end against a local GameServer. Each test loads the
 * one-product catalogue PRODUCTS and waits for initialization. Order tests first sign in through
 * AuthPartyPlugins so that a user id exists, place an order, then drive the bridge's delayed order
 * checks by advancing the main looper clock in CHECK_DELAY steps. A paid order needs the test
 * itself to send the payment notice to the server, as a payment channel would, before the next
 * check.
 */
package com.garvito.oops.purchases.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garvito.CallbackRecorder;
import com.garvito.oops.auth.UnityAuthListener;
import com.garvito.oops.auth.party.AuthPartyPlugins;
import com.garvito.oops.purchases.UnityPurchasesListener;
import com.garvito.system.DTConstants;
import com.garvito.utils.request.RequestUtils;
import com.garvito.utils.request.listener.RequestListener;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchasesPartyPluginsTest {

    /**
     * Price 600 and priceString ¥6.00 are reported back exactly as given, with no conversion
     * between them.
     */
    private static final String PRODUCTS = "[{\"id\":\"gem_60\",\"title\":\"60 Gems\",\"description\":\"A pouch of gems\","
            + "\"price\":600,\"priceString\":\"¥6.00\",\"currencyCode\":\"CNY\"}]";
    /**
     * Each idleFor by this amount moves the main clock to the next order check the bridge has
     * scheduled.
     */
    private static final Duration CHECK_DELAY = Duration.ofSeconds(5);

    private static GameServer server;
    private final CallbackRecorder recorder = new CallbackRecorder();
    private Activity activity;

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds gem_60 to PurchasingInfo's static map, which lasts beyond each test.
        PurchasesPartyPlugins.initialization(activity, PRODUCTS, recorder.listener(UnityPurchasesListener.class));
        recorder.await("OnInitializedCallback");
    }

    private void login() {
        // A separate recorder keeps the auth callbacks out of recorder.calls, which the unpaid
        // test compares in full.
        CallbackRecorder auth = new CallbackRecorder();
        AuthPartyPlugins.initialization(activity, auth.listener(UnityAuthListener.class));
        AuthPartyPlugins.login();
        auth.await("OnLoginSuccessCallback");
    }

    @Test
    public void initializationRejectsInputThatIsNoArray() throws Exception {
        CallbackRecorder failed = new CallbackRecorder();
        // Sends a JSON object where an array is expected; the failure must reach this new
        // listener.
        PurchasesPartyPlugins.initialization(activity, "{\"id\":\"gem_60\"}", failed.listener(UnityPurchasesListener.class));

        String failure = failed.await("OnInitializeFailedCallback");
        JSONObject json = new JSONObject(failure.substring("OnInitializeFailedCallback ".length()));
        assertEquals("DataUnavailable", json.getString("reason"));
    }

    @Test
    public void catalogueAnswersForKnownAndUnknownProducts() throws Exception {
        assertEquals("¥6.00", PurchasesPartyPlugins.priceForProductId("gem_60"));
        assertEquals(600, PurchasesPartyPlugins.decimalPriceForProductId("gem_60"));
        assertEquals("CNY", PurchasesPartyPlugins.currencyCodeForProductId("gem_60"));
        // Unknown ids give empty strings and 0 rather than an error.
        assertEquals("", PurchasesPartyPlugins.priceForProductId("unknown"));
        assertEquals(0, PurchasesPartyPlugins.decimalPriceForProductId("unknown"));
        assertEquals("", PurchasesPartyPlugins.currencyCodeForProductId("unknown"));

        // The failure carries the product's catalogue entry, so its id can be read back.
        PurchasesPartyPlugins.showProductUnavailable("gem_60");
        JSONObject failed = failedJson();
        assertEquals("ProductUnavailable", failed.getString("reason"));
        assertEquals("gem_60", failed.getJSONObject("product").getJSONObject("definition").getString("id"));
    }

    @Test
    public void paidOrderIsProcessed() throws Exception {
        login();
        PurchasesPartyPlugins.purchasing("gem_60", true);
        // Waits until the order request has answered and the first check is scheduled, by which
        // point the server has a trade number.
        CallbackRecorder.awaitDelayedTask();

        CallbackRecorder channel = new CallbackRecorder();
        // Plays the payment channel by posting the trade number to the server's notify path, so
        // the order counts as paid.
        RequestUtils.request(activity, "https://api.shop-backend.example" + GameServer.NOTIFY_PATH,
                Collections.singletonMap("trade_no", server.lastTradeNo), channel.listener(RequestListener.class));
        channel.await("onSuccess");
        // Moves the clock to the next check, which now finds the order paid.
        shadowOf(Looper.getMainLooper()).idleFor(CHECK_DELAY);

        String processed = recorder.await("OnProcessPurchaseCallback");
        assertTrue(processed, processed.contains("\"id\":\"gem_60\""));
    }

    @Test
    public void unpaidOrderFailsAfterTheThirdCheck() throws Exception {
        login();
        PurchasesPartyPlugins.purchasing("gem_60", false);
        CallbackRecorder.awaitDelayedTask();

        // The first two checks find no payment and only schedule another, so nothing beyond
        // initialization may be recorded.
        for (int check = 1; check <= 2; check++) {
            shadowOf(Looper.getMainLooper()).idleFor(CHECK_DELAY);
            CallbackRecorder.awaitDelayedTask();
            assertEquals("[OnInitializedCallback]", recorder.calls.toString());
        }
        // The third check gives up and reports the order as failed.
        shadowOf(Looper.getMainLooper()).idleFor(CHECK_DELAY);

        JSONObject failed = failedJson();
        assertEquals("PurchasingUnavailable", failed.getString("reason"));
        assertTrue(failed.getString("message"), failed.getString("message").contains("order not paid"));
    }

    @Test
    public void orderBeforeLoginIsRefused() throws Exception {
        // Clears any id left by an earlier test's login in the shared static.
        DTConstants.USER_ID = "";
        PurchasesPartyPlugins.purchasing("gem_60", false);

        JSONObject failed = failedJson();
        assertTrue(failed.getString("message"), failed.getString("message").contains("user_id is required"));
    }

    @Test
    public void purchasingAnUnknownProductFails() throws Exception {
        PurchasesPartyPlugins.purchasing("gem_999", false);

        assertEquals("ProductUnavailable", failedJson().getString("reason"));
    }

    private JSONObject failedJson() throws Exception {
        // Strips the callback name and its space, leaving the ProductFailed JSON.
        return new JSONObject(recorder.await("OnPurchaseFailedCallback").substring("OnPurchaseFailedCallback ".length()));
    }
}
