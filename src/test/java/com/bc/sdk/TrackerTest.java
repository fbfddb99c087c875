/*
 * Checks what the ad SDK sends to the tracker server and which report URLs it calls. Each test
 * instance gets a random uuid, and event() puts it in every event's ad_uuid and report path.
 * ours(), arrived(), paramsOf() and reported() filter the server's shared, ever-growing lists by
 * that uuid, so events left by other tests never count. setUp starts the SDK on the test's
 * Application. tearDown undoes the interceptApk and realtime switches that some tests flip, since
 * the StatAgent singleton would otherwise carry them into the next test.
 */
package com.bc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bc.tracker.StatAgent;
import com.bc.tracker.Tracker;
import com.calvotro.api.CloverApi2;
import com.quavovik.notepad.Constants;
import com.quavovik.notepad.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private CloverApi2 api;
    private final String uuid = UUID.randomUUID().toString();

    /**
     * Reading CLOVER runs TestServers' static setup, which starts both servers and sets their
     * system properties before any test uses them.
     */
    @BeforeClass
    public static void servers() {
        TestServers.CLOVER.getClass();
    }

    @Before
    public void setUp() {
        api = TestServers.startSdk();
    }

    @After
    public void tearDown() {
        api.interceptApk(false);
        StatAgent.getInstance().setRealtime(true);
    }

    /**
     * Builds onEvent's map for the given code; the code is an Object so a test can pass the string
     * "0" as well as integers. report_urls maps the code's text to one URL under
     * /report/<uuid>/<code> on the tracker server, which reported() later matches: code 8 gives
     * .../report/<uuid>/8.
     */
    private Map<String, Object> event(Object code) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", code);
        params.put("ad_uuid", uuid);
        params.put("ad_posid", Constants.AD_ID);
        Map<String, Object> urls = new HashMap<>();
        urls.put(String.valueOf(code), Collections.singletonList(TestServers.CLOVER.url() + "/report/" + uuid + "/" + code));
        params.put("report_urls", urls);
        return params;
    }

    /**
     * Events without a params object are skipped, so uploads such as the package list never match.
     */
    private Stream<JSONObject> ours() {
        return TestServers.CLOVER.events.stream()
                .filter(e -> e.getJSONObject("params") != null && uuid.equals(e.getJSONObject("params").getString("ad_uuid")));
    }

    /** The ids of this test's events that reached the tracker server, in arrival order. */
    private List<String> arrived() {
        return ours().map(e -> e.getString("event")).collect(Collectors.toList());
    }

    /**
     * findFirst().get() throws NoSuchElementException when no such event has arrived, so call it
     * only after waiting.
     */
    private JSONObject paramsOf(String event) {
        return ours().filter(e -> event.equals(e.getString("event"))).findFirst().get().getJSONObject("params");
    }

    private List<String> reported() {
        return TestServers.CLOVER.reports.stream().filter(r -> r.contains(uuid)).collect(Collectors.toList());
    }

    @Test
    public void aRealtimeEventArrivesWithTheCommonAndAdFields() {
        api.onEvent(event(0));
        TestServers.waitFor(() -> arrived().size() == 1 && reported().size() == 1);
        JSONObject params = paramsOf("0");
        assertEquals("1", params.getString("ad_sdk_v"));
        assertEquals("false", params.getString("test_mode"));
        assertEquals("com.quavovik.notepad", params.getString("app_pkg"));
        assertEquals(Constants.AD_ID, params.getString("ad_posid"));
        assertEquals(Constants.APP_ID, params.getString("ad_appid"));
        assertEquals("0", params.getString("event_code"));
    }

    @Test
    public void anAdUseEventWithoutAContextIsDropped() {
        // There is no assertion: the test passes as long as the call with a null context returns
        // without throwing.
        Tracker.getInstance().trackAdUse(null, null, 11, 0, 100);
    }

    @Test
    public void onEventTakesTheShowClickAndOtherPathsAndIgnoresANonIntegerEvent() {
        api.onEvent(event(1));
        Map<String, Object> untracked = event(7);
        untracked.put("is_track", false);
        api.onEvent(untracked);
        api.onEvent(event("0"));
        api.onEvent(event(8));
        // Codes 1, 7 and 8 arrive, but only 1 and 8 hit their report URLs, since 7 has is_track
        // false; the string "0" produces nothing. The extra 300 ms lets a late event show up and
        // fail the counts. Results are sorted because arrival order isn't fixed.
        TestServers.waitFor(() -> arrived().size() == 3 && reported().size() == 2);
        TestServers.idleFor(300);
        assertEquals(Arrays.asList("1", "7", "8"), arrived().stream().sorted().collect(Collectors.toList()));
        assertEquals(Constants.AD_ID, paramsOf("7").getString("ad_posid"));
        assertEquals(Arrays.asList("/report/" + uuid + "/1", "/report/" + uuid + "/8"),
                reported().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void eventsWaitWhileNotRealtimeUntilSwitchedBackOrTenSecondsPass() {
        StatAgent.getInstance().setRealtime(false);
        api.onEvent(event(3));
        TestServers.idleFor(300);
        assertTrue(arrived().isEmpty());
        StatAgent.getInstance().setRealtime(true);
        TestServers.waitFor(() -> arrived().size() == 1);

        StatAgent.getInstance().setRealtime(false);
        api.onEvent(event(4));
        // This advances the main looper's clock by 9 s, not wall time, and event 4 must still be
        // held; the next second reaches 10 s and releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        TestServers.idleFor(300);
        assertEquals(1, arrived().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServers.waitFor(() -> arrived().size() == 2);
    }

    @Test
    public void appEventsWaitForInterceptApk() {
        api.onAppEvent(event(5));
        TestServers.idleFor(300);
        assertTrue(arrived().isEmpty());
        // Only the event sent after interceptApk(true) is waited for; the earlier one must not
        // have arrived within 300 ms.
        api.interceptApk(true);
        api.onAppEvent(event(5));
        TestServers.waitFor(() -> arrived().size() == 1);
    }

    @Test
    public void eventsWithCallbackHearWhetherTheReportUrlsAnswered() {
        // An array lets the lambdas record results. The first callback only needs to run; the
        // second must report failure, because nothing listens on port 1 of 127.0.0.1.
        boolean[] results = new boolean[2];
        api.onEventWithCallback(event(6), success -> results[0] = true);
        Map<String, Object> broken = event(6);
        broken.put("report_urls", Collections.singletonMap("6", Collections.singletonList("http://127.0.0.1:1/x")));
        api.onEventWithCallback(broken, success -> results[1] = !success);
        TestServers.waitFor(() -> results[0] && results[1]);
    }

    @Test
    public void thePackageListIsUploadedAtMostOnceADay() {
        api.onEvent(event(2));
        TestServers.waitFor(() -> arrived().size() == 1);
        TestServers.idleFor(300);
        List<JSONObject> lists = TestServers.CLOVER.events.stream().filter(e -> e.containsKey("tpkg")).collect(Collectors.toList());
        assertTrue(lists.get(0).getJSONArray("tpkg").contains("com.quavovik.notepad"));
        api.onEvent(event(9));
        TestServers.waitFor(() -> arrived().size() == 2);
        TestServers.idleFor(300);
        // The number of package-list uploads must not grow after a second event within the run.
        assertEquals(lists.size(), TestServers.CLOVER.events.stream().filter(e -> e.containsKey("tpkg")).count());
    }
}
