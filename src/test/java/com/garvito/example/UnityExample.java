/*
 * Command-line driver that runs the bridges inside Robolectric and prints every Unity callback.
 * main passes its arguments through a system property to the nested Run test, which JUnit runs
 * once. play carries out one command after another, and after each one settle waits until that
 * command's callback is recorded or its time runs out, which keeps the output in command order.
 * For example, ads.init ads.video.load prints each command after > with the listener lines beneath
 * it.
 */
package com.garvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.garvito.CallbackRecorder;
import com.garvito.oops.advertise.UnityAdvertiseListener;
import com.garvito.oops.advertise.party.AdvertisePartyPlugins;
import com.garvito.oops.auth.UnityAuthListener;
import com.garvito.oops.auth.party.AuthPartyPlugins;
import com.garvito.oops.purchases.UnityPurchasesListener;
import com.garvito.oops.purchases.party.PurchasesPartyPlugins;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Plays Unity's part, with Robolectric as the Android host: calls the bridges in the order of
 * the command line and prints every callback. Not a test: it asserts nothing. Commands:
 * ads.init, ads.interstitial.load, ads.interstitial.show, ads.video.load, ads.video.show,
 * ads.destroy, auth.init, auth.login, auth.logout, purchases.init=FILE, purchases.price=ID,
 * purchases.buy=ID, purchases.testbuy=ID, purchases.unavailable=ID, auth.exit (confirmed).
 */
public class UnityExample {

    public static void main(String[] args) {
        // The Robolectric-run class has its own copy of this class, so the commands go by property.
        System.setProperty("example.commands", String.join(" ", args));
        // JUnitCore honours @RunWith, so Run gets a Robolectric environment without a build tool.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 only when play finished without an exception or failed assertion, so
        // scripts can check the code.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Public and static so JUnit can create it without an outer instance.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        /**
         * Prints lines such as "UnityAuthListener: OnLogOutCallback false" between the > command
         * lines.
         */
        private final CallbackRecorder unity = new CallbackRecorder(System.out);

        @Test
        public void play() throws Exception {
            // One activity serves the whole run and is handed to every bridge as its context.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Splitting on single spaces breaks a file path containing a space into two commands;
            // with no arguments there is one empty command, which prints unknown command.
            for (String command : System.getProperty("example.commands").split(" ")) {
                // Limit 2 keeps any later = inside the argument, so purchases.init=a=b.json reads
                // the file a=b.json.
                String[] parts = command.split("=", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                System.out.println("> " + command);
                // Counted before the call, so settle treats any growth past this number as the
                // answer.
                int callbacks = unity.calls.size();
                // Set to false for commands that send no callback, which cuts settle's wait from
                // 30 seconds to 200 ms.
                boolean answers = true;
                switch (parts[0]) {
                    case "ads.init":
                        // Each listener command makes a fresh proxy, but all of them feed the same
                        // recorder.
                        AdvertisePartyPlugins.initialization(activity, unity.listener(UnityAdvertiseListener.class));
                        break;
                    case "ads.interstitial.load":
                        AdvertisePartyPlugins.loadInterstitialAds();
                        break;
                    case "ads.interstitial.show":
                        AdvertisePartyPlugins.showInterstitialAds();
                        break;
                    case "ads.video.load":
                        AdvertisePartyPlugins.loadRewardedVideoAds();
                        break;
                    case "ads.video.show":
                        AdvertisePartyPlugins.showRewardedVideoAds();
                        break;
                    case "ads.destroy":
                        AdvertisePartyPlugins.destroy();
                        answers = false;
                        break;
                    case "auth.init":
                        AuthPartyPlugins.initialization(activity, unity.listener(UnityAuthListener.class));
                        answers = false;
                        break;
                    case "auth.login":
                        AuthPartyPlugins.login();
                        break;
                    case "auth.logout":
                        AuthPartyPlugins.logOut();
                        break;
                    case "auth.exit":
                        // Prints what exit returns, then confirms the dialog it showed with the
                        // positive button, as a player would.
                        System.out.println("exit returned " + AuthPartyPlugins.exit() + "; the player confirms");
                        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        break;
                    case "purchases.init":
                        // Reads the whole file as UTF-8 and passes it on unchanged; a missing file
                        // throws, ending the run as a failure with exit code 1.
                        String products = new String(Files.readAllBytes(Paths.get(arg)), StandardCharsets.UTF_8);
                        PurchasesPartyPlugins.initialization(activity, products, unity.listener(UnityPurchasesListener.class));
                        break;
                    case "purchases.price":
                        // Prints the price string, the numeric price and the currency code, for
                        // example ¥6.00, 600, CNY for the test catalogue's gem_60.
                        System.out.println(PurchasesPartyPlugins.priceForProductId(arg) + ", "
                                + PurchasesPartyPlugins.decimalPriceForProductId(arg) + ", "
                                + PurchasesPartyPlugins.currencyCodeForProductId(arg));
                        answers = false;
                        break;
                    case "purchases.buy":
                    case "purchases.testbuy":
                        // Both commands share this call, and the flag is true only for testbuy.
                        PurchasesPartyPlugins.purchasing(arg, parts[0].equals("purchases.testbuy"));
                        break;
                    case "purchases.unavailable":
                        // Answers with a purchase-failed callback, so answers stays true.
                        PurchasesPartyPlugins.showProductUnavailable(arg);
                        break;
                    default:
                        System.out.println("unknown command");
                        // Still settles for 200 ms, so anything already posted is delivered before
                        // the next command.
                        answers = false;
                }
                settle(callbacks, answers);
            }
        }

        /**
         * Runs the main looper, advancing its clock for delayed order checks, until a callback
         * comes (for a call that answers) or for a moment of real time.
         */
        private void settle(int callbacks, boolean answers) throws InterruptedException {
            // 30 seconds is the longest a command can take; an early callback ends the loop
            // sooner.
            long deadline = System.currentTimeMillis() + (answers ? 30000 : 200);
            while (unity.calls.size() == callbacks && System.currentTimeMillis() < deadline) {
                // Advancing the looper clock by one second per round lets delayed tasks such as
                // order checks fire without real waiting, while the 20 ms sleep gives background
                // threads real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(20);
            }
            // A last idle delivers callbacks posted just as the loop ended, such as a second
            // callback from the same command.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
