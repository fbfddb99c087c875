/*
 * Checks that the app fetches its ad switches from the app server, caches them under AD_SWITCH,
 * and falls back to that cache when the server is unreachable or answers badly. restore() puts
 * back the response body and host that a test may change, since the server and the system
 * properties outlive a single test.
 */
package com.quavovik.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavovik.notepad.utils.SPHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotepadAppTest {

    @BeforeClass
    public static void servers() {
        TestServers.APP.getClass();
    }

    private final String apinfo = TestServers.APP.apinfo;

    @After
    public void restore() {
        TestServers.APP.apinfo = apinfo;
        System.setProperty("notepad.api.host", TestServers.APP.url());
    }

    private static NotepadApp startedApp() {
        // Waits, up to waitFor's 10 s, until the switches have been cached.
        NotepadApp app = NotepadApp.getInstane();
        TestServers.waitFor(() -> SPHelper.hasString(app, "AD_SWITCH"));
        return app;
    }

    @Test
    public void startFetchesAndCachesTheSwitches() {
        NotepadApp app = startedApp();
        assertTrue(app.switchBean.isTopBanner());
        assertEquals("2000000001", app.switchBean.getSplashId());
        assertTrue(SPHelper.readString(app, "AD_SWITCH").contains("\"topBanner\":true"));
        assertTrue(NotepadApp.hasGotToken);

        System.setProperty("notepad.api.host", "http://127.0.0.1:1");
        app.switchBean = null;
        app.onCreate();
        TestServers.idleFor(300);
        assertTrue(app.switchBean.isTopBanner());
        assertEquals("1110000000", app.switchBean.getAppId());
    }

    @Test
    public void aFalseStatusOrABodyThatIsNotJsonKeepsTheSwitches() {
        NotepadApp app = startedApp();
        for (String body : new String[]{"{\"status\":false,\"data\":{\"topBanner\":false}}", "<html>busy</html>"}) {
            TestServers.APP.apinfo = body;
            app.onCreate();
            // 500 ms gives each rerun's request time to finish before the test checks that neither
            // body replaced the switches or the cache.
            TestServers.idleFor(500);
            assertTrue(app.switchBean.isTopBanner());
            assertFalse(SPHelper.readString(app, "AD_SWITCH").contains("\"topBanner\":false"));
        }
    }
}
