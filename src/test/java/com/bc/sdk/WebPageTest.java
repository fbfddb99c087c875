/*
 * Drives an ad's landing page under Robolectric. clickedAd() builds an ad carrying this test's
 * uuid and a btnurl on the tracker server, clicks it, and builds the AdWebActivity the click
 * started. Tests then call the page's WebViewClient, WebChromeClient and download listener
 * directly, as a WebView would. They check the views, the started intents and the action events
 * that actions() counts for this uuid on the tracker server. The last test drives a
 * WeakWebView.PageListener alone, without a WebView.
 */
package com.bc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bc.aidl.IWebViewListener;
import com.bc.loader.AdInfo;
import com.bc.loader.ClickInfo;
import com.bc.loader.R;
import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.service.InstallApkService;
import com.bc.stub.CloverServer;
import com.bc.webview.AdWebActivity;
import com.bc.webview.WeakWebView;
import com.quavovik.notepad.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private final String uuid = UUID.randomUUID().toString();

    @BeforeClass
    public static void servers() {
        // Reading CLOVER runs TestServers' static setup, so the tracker server is up before any ad
        // is clicked.
        TestServers.CLOVER.getClass();
    }

    /** The landing page of an ad clicked on the given screen. */
    private AdWebActivity clickedAd(Activity screen) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ad_uuid", uuid);
        fields.put("btnurl", TestServers.CLOVER.url() + "/landing.html");
        AdInfo ad = new AdInfo();
        ad.parseParams(fields);
        ad.onAdClicked(screen, null, new ClickInfo(), new ClickInfo());
        // The click must have started AdWebActivity from the given screen; getNextStartedActivity
        // also removes that intent from the queue.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), page.getComponent().getClassName());
        // setup() takes the page through create, start and resume with the click's own intent.
        return Robolectric.buildActivity(AdWebActivity.class, page).setup().get();
    }

    /**
     * Counts this uuid's events with the given event code in the server's shared list; events
     * arrive asynchronously, so callers wait before relying on the count.
     */
    private long actions(String action) {
        return TestServers.CLOVER.events.stream().filter(e -> action.equals(e.getString("event"))
                && e.getJSONObject("params") != null && uuid.equals(e.getJSONObject("params").getString("ad_uuid"))).count();
    }

    @Test
    public void aClickedAdOpensItsLandingPageAndReportsStartAndFinishOnce() {
        AdWebActivity page = clickedAd(Robolectric.buildActivity(Activity.class).setup().get());
        WebView web = page.findViewById(R.id.web_view);
        String url = TestServers.CLOVER.url() + "/landing.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each callback is called twice to check that a repeated start or finish still yields
        // exactly one 38 and one 39 event.
        client.onPageStarted(web, url, null);
        client.onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "记事本");
        client.onPageFinished(web, url);
        client.onPageFinished(web, url);
        assertEquals("记事本", ((TextView) page.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.id_progress_bar).getVisibility());
        TestServers.waitFor(() -> actions("38") == 1 && actions("39") == 1);
        // After the wait, 300 ms more gives any duplicate report time to arrive before the counts
        // are checked again.
        TestServers.idleFor(300);
        assertEquals(1, actions("38"));
        assertEquals(1, actions("39"));
    }

    @Test
    public void aNetworkErrorShowsTheErrorAreaAndRetryReloads() {
        AdWebActivity page = clickedAd(Robolectric.buildActivity(Activity.class).setup().get());
        WebView web = page.findViewById(R.id.web_view);
        String url = TestServers.CLOVER.url() + "/landing.html";
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // An error after the page started must show the error area with the bad-network reason;
        // clicking that area hides it and reloads the WebView exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        View error = page.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(page.getString(R.string.bcad_tips_error_bad_net), ((TextView) page.findViewById(R.id.txtReason)).getText().toString());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void anApkLinkAsksTheDownloaderAndATelLinkLeavesForTheDialer() throws Exception {
        AdWebActivity page = clickedAd(Robolectric.buildActivity(Activity.class).setup().get());
        WebView web = page.findViewById(R.id.web_view);
        // The page handles a tel: link itself: it returns true and starts an ACTION_VIEW for the
        // same URI through the application.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        File apk = new File(AdCacheFileDownloadManager.getApkDir(), "app.apk");
        // Removing an earlier copy makes the byte comparison below prove that this download wrote
        // the file.
        apk.delete();
        shadowOf(web).getDownloadListener().onDownloadStart(TestServers.CLOVER.url() + "/app.apk", "", "", "application/vnd.android.package-archive", 60);
        // The install service starts asynchronously after the download, so the test waits for it
        // instead of reading it at once.
        TestServers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallApkService.class.getName(), install.getComponent().getClassName());
        assertEquals(apk.getPath(), install.getStringExtra("file_path"));
        // The saved APK must match, byte for byte, the file the tracker server serves from
        // CloverServer.DIR.
        assertArrayEquals(Files.readAllBytes(new File(CloverServer.DIR, "app.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aFailedPageFinishesOnceAsFailedAndTheNextPageStartsAnew() {
        List<String> seen = new ArrayList<>();
        // Records start, error and finish as strings, and ignores progress and titles.
        WeakWebView.PageListener pages = new WeakWebView.PageListener(RuntimeEnvironment.getApplication()) {
            public void onPageStart() {
                seen.add("start");
            }

            public void onProgress(int percentage) {
            }

            public void onError(int errorCode, String description) {
                seen.add("error");
            }

            public void onTitle(String title) {
            }

            public void onFinish(boolean success) {
                seen.add("finish " + success);
            }
        };
        pages.setListener(new IWebViewListener.Stub() {
            public void action(int action, Map extra) {
            }

            public void requestDownload(String url) {
            }
        });
        WebViewClient client = pages.getPageClient();
        String url = TestServers.CLOVER.url() + "/landing.html";
        // The view is null throughout, so these callbacks must work without touching a WebView.
        client.onPageStarted(null, url, null);
        client.onReceivedError(null, WebViewClient.ERROR_CONNECT, "refused", url);
        // A second error, for a sub-resource of the same page, adds no entry, and the repeated
        // finish is reported once as failed. A start for a new URL then begins a fresh page.
        client.onReceivedError(null, WebViewClient.ERROR_CONNECT, "refused", url + ".css");
        client.onPageFinished(null, url);
        client.onPageFinished(null, url);
        client.onPageStarted(null, url + "?next", null);
        assertEquals(Arrays.asList("start", "error", "finish false", "start"), seen);
    }
}
