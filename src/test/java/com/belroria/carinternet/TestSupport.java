package com.belroria.carinternet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the job tests share: the stand-in server, and waiting for the app's background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend and device stand-in, started once per test run. */
    public static StubServer server() {
        return StubServer.get();
    }

    /**
     * Runs the main looper until the condition holds: the app's HTTP calls run on other threads and
     * post their answers back to it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
