/*
 * Test helper that stands in for Unity's listeners and waits for their callbacks. listener builds
 * a dynamic proxy that appends every call to the shared calls list. await and awaitDelayedTask
 * drain the main looper in a loop, sleeping 10 ms between rounds, so results posted from
 * background threads get delivered. pause fails the test once the 20-second deadline passes.
 */
package com.garvito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a listener that Unity hands in: records each callback as "Name" or "Name argument",
 * printing it too when given a stream, and runs the main looper until callbacks come.
 */
public class CallbackRecorder {

    private static final long WAIT_MILLIS = 20000;

    /**
     * Copy-on-write, so a loop over it sees a fixed snapshot even if a callback is added
     * meanwhile.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final PrintStream echo;

    public CallbackRecorder() {
        this(null);
    }

    public CallbackRecorder(PrintStream echo) {
        this.echo = echo;
    }

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Keeps only the first argument, which covers every listener method here;
            // OnLogOutCallback(false) is recorded as "OnLogOutCallback false".
            String call = method.getName() + (args == null ? "" : " " + args[0]);
            calls.add(call);
            if (echo != null) {
                echo.println(type.getSimpleName() + ": " + call);
            }
            // null suits the void callbacks these interfaces declare.
            return null;
        }));
    }

    /**
     * Runs the main looper, letting background requests answer in real time, until a callback of
     * this name comes; returns it.
     */
    public String await(String name) {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // Runs every task due now, delivering callbacks that background threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                // Searches every call since the recorder was made, so an earlier match also
                // satisfies a later await; the space stops prefix matches, so "OnLogin" never
                // matches "OnLoginSuccessCallback".
                if (call.equals(name) || call.startsWith(name + " ")) {
                    return call;
                }
            }
            pause(deadline, "no " + name + " in " + calls);
        }
    }

    /**
     * Runs the main looper until a delayed task waits on it, such as the next order check once
     * the background request before it has answered.
     */
    public static void awaitDelayedTask() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            looper.idle();
            // A next task time later than now means idle has run everything due and only delayed
            // work remains.
            if (looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()) {
                return;
            }
            pause(deadline, "no delayed task on the main looper");
        }
    }

    private static void pause(long deadline, String failure) {
        // Checked before sleeping, so each loop makes at least one full round before it can fail.
        if (System.currentTimeMillis() > deadline) {
            fail(failure);
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Turns the interrupt into an unchecked exception so the looping callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
