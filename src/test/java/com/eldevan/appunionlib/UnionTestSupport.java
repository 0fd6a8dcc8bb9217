package com.eldevan.appunionlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import unionserver.UnionServer;

/** The union server for the tests, started once on a free port, and a wait that runs the main looper. */
public final class UnionTestSupport {

    private static UnionServer server;

    private UnionTestSupport() {
    }

    /** Starts the server once and points the SDK at it; call it before the SDK's first request. */
    public static synchronized UnionServer server() {
        if (server == null) {
            try {
                server = UnionServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            ApiUrls.baseUrl = server.baseUrl();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
