package com.quavovik.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bc.stub.CloverServer;
import com.calvotro.api.CloverApi2;
import com.quavovik.notepad.stub.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The stand-in servers, started once for the whole run, and the settings that point the app at
 * them (read when the Application starts).
 */
public final class TestServers {

    public static final AppServer APP;
    public static final CloverServer CLOVER;

    static {
        try {
            APP = new AppServer();
            CLOVER = new CloverServer(Constants.APP_KEY);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("notepad.api.host", APP.url());
        System.setProperty("clover.server", CLOVER.url());
        System.setProperty("notepad.asr.url", APP.asrUrl());
    }

    private TestServers() {
    }

    /**
     * The ad SDK started in this test's Application, as NotepadApp starts it in the first test's.
     */
    public static CloverApi2 startSdk() {
        Map<String, Object> params = new HashMap<>();
        params.put("appContext", RuntimeEnvironment.getApplication());
        params.put("appId", Constants.APP_ID);
        params.put("appKey", Constants.APP_KEY);
        CloverApi2 api = new CloverApi2();
        api.init(params);
        return api;
    }

    /**
     * Runs the main looper until the condition holds, failing after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper for the given time, so that what is posted meanwhile is delivered.
     */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
