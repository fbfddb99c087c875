/*
 * Robolectric tests of the app details page that a clicked download ad opens. The page is filled
 * from the details server, and falls back to the ad's own fields when the package is unknown or
 * the server stays silent for about 3 s. It must survive being closed while a request hangs. Tests
 * also cover downloading the apk on Wi-Fi or after a prompt on mobile data, installing it through
 * the file provider, and reporting the install.
 */
package com.bc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.activities.details.AppDetailsActivity;
import com.bc.activities.details.widget.progressButton.ProgressButton;
import com.bc.aidl.AppDetailInterfaceRegister;
import com.bc.aidl.AppDetails;
import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.loader.AdInfo;
import com.bc.loader.ClickInfo;
import com.bc.loader.R;
import com.bc.report.cache.InstalledReportCache;
import com.bc.service.AppDetailService;
import com.bc.service.InstallApkService;
import com.bc.stub.CloverServer;
import com.quavovik.notepad.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DetailsPageTest {

    /**
     * A package the test server has details for; pages built for it show the server's name,
     * developer and size.
     */
    private static final String WEATHER = "org.example.weather";

    /**
     * A fresh value for each test instance, put into the ad id, download URL and report path. This
     * keeps downloads and install reports from one test from matching another's.
     */
    private final String uuid = UUID.randomUUID().toString();
    /**
     * The place where the download is expected to land. It is deleted in setUp so that a file left
     * by an earlier test cannot pass the byte comparison.
     */
    private final File apk = new File(AdCacheFileDownloadManager.getApkDir(), "app.apk");

    @BeforeClass
    public static void servers() {
        TestServers.CLOVER.getClass();
    }

    @Before
    public void setUp() {
        // its install receiver, in this test's Application
        TestServers.startSdk();
        apk.delete();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // The locale goes back to US because one test switches it to CHINA. The property goes back
        // to the test server after tests that point it at a silent socket.
        Locale.setDefault(Locale.US);
        System.setProperty("clover.server", TestServers.CLOVER.url());
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected active network of the given type. setUp uses Wi-Fi so that downloads
        // start without the mobile-data prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A download ad for the package, clicked: the intent of its details page. */
    private Intent clickedAdPage(String packageName) {
        // These fields make a download ad whose click opens the details page. btnurl is the apk
        // URL and installed_urls_2 is the list of install report URLs.
        Map<String, Object> fields = new HashMap<>();
        fields.put("ad_uuid", uuid);
        fields.put("packageName", packageName);
        fields.put("app_name", "广告里的名字");
        fields.put("isOpenAppDetailPage", true);
        fields.put("btnurl", TestServers.CLOVER.url() + "/app.apk?ad=" + uuid);
        fields.put("installed_urls_2", Collections.singletonList(TestServers.CLOVER.url() + "/report/" + uuid + "/installed"));
        AdInfo ad = new AdInfo();
        ad.parseParams(fields);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The click runs in a plain activity. The page it asks to open is read back from the
        // activity's shadow instead of being started.
        ad.onAdClicked(screen, null, new ClickInfo(), new ClickInfo());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    /** The details page of a clicked download ad, once the details are shown. */
    private AppDetailsActivity clickedAd(String packageName) {
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, clickedAdPage(packageName)).setup().get();
        TestServers.waitFor(() -> details.findViewById(R.id.scroll_view_app_details).getVisibility() == View.VISIBLE);
        return details;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsFromTheServerFillThePage() {
        // The expected size and download-count text assume the Chinese locale.
        Locale.setDefault(Locale.CHINA);
        AppDetailsActivity page = clickedAd(WEATHER);
        assertEquals("天气预报", text(page, R.id.details_app_name));
        assertEquals("每天的天气，一眼看清", text(page, R.id.details_app_one_word));
        assertEquals("示例天气工作室", text(page, R.id.text_developer_content));
        assertEquals("5MB · 12万次下载", text(page, R.id.app_active));
        // The horizontal strip holds two children. The summary starts folded at 2 lines, and the
        // unfold control raises the limit to 50.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.horizontal_ll)).getChildCount());
        assertEquals(2, ((TextView) page.findViewById(R.id.text_summary_content)).getMaxLines());
        page.findViewById(R.id.unfold_fold_summary).performClick();
        assertEquals(50, ((TextView) page.findViewById(R.id.text_summary_content)).getMaxLines());
        assertEquals("收起", text(page, R.id.text_unfold_fold));
    }

    @Test
    public void leavingThePageBeforeTheTimeoutCrashesNothing() throws Exception {
        // Port 0 picks a free port. Nothing ever accepts on this socket, so requests connect but
        // get no reply until it closes at the end of the block.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("clover.server", "http://127.0.0.1:" + silent.getLocalPort());
            // Before the page is built, its details extra also gets a screenshot on the live test
            // server. The page is then created and torn down at once.
            Intent page = clickedAdPage(WEATHER);
            ((AppDetails) page.getParcelableExtra("intent_app_details")).getScreenshotList().add(TestServers.CLOVER.url() + "/splash.png");
            Robolectric.buildActivity(AppDetailsActivity.class, page).setup().pause().stop().destroy();
            // Running the main looper for 3100 ms passes the point where the page gives up on the
            // silent server, which the next test places between 2900 and 3100 ms. The test passes
            // if nothing throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
    }

    @Test
    public void anUnknownPackageOrASilentServerStillShowsTheAdsOwnDetails() throws Exception {
        // With a package the server doesn't know, the name comes from the ad's app_name.
        AppDetailsActivity page = clickedAd("org.example.unknown");
        assertEquals("广告里的名字", text(page, R.id.details_app_name));

        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("clover.server", "http://127.0.0.1:" + silent.getLocalPort());
            Map<String, Object> fields = new HashMap<>();
            fields.put("ad_uuid", uuid);
            fields.put("packageName", WEATHER);
            fields.put("app_name", "广告里的名字");
            fields.put("isOpenAppDetailPage", true);
            AdInfo ad = new AdInfo();
            ad.parseParams(fields);
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            ad.onAdClicked(screen, null, new ClickInfo(), new ClickInfo());
            AppDetailsActivity waiting = Robolectric.buildActivity(AppDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // At 2900 ms the details are still hidden, and by 3100 ms they show the ad's own name.
            // This places the wait on the silent server between those two marks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(View.INVISIBLE, waiting.findViewById(R.id.scroll_view_app_details).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(View.VISIBLE, waiting.findViewById(R.id.scroll_view_app_details).getVisibility());
            assertEquals("广告里的名字", text(waiting, R.id.details_app_name));
        }
    }

    @Test
    public void theButtonDownloadsInstallsThroughTheProviderAndTheReportCacheFollowsTheInstall() throws Exception {
        AppDetailsActivity page = clickedAd(WEATHER);
        ProgressButton button = page.findViewById(R.id.details_app_download_progress);
        assertEquals(ProgressButton.STATE_NORMAL, button.getState());
        button.performClick();
        TestServers.waitFor(() -> button.getState() == ProgressButton.STATE_DOWNLOADED);
        // The saved file must match the server's apk byte for byte. The install report cache
        // already has an entry for the package once the download ends.
        assertArrayEquals(Files.readAllBytes(new File(CloverServer.DIR, "app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertNotNull(InstalledReportCache.getInstance(page).getInstalled(WEATHER));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallApkService.class.getName(), start.getComponent().getClassName());
        // The service is built by hand and given the recorded start intent, because the shadow
        // only records service starts.
        InstallApkService installer = Robolectric.setupService(InstallApkService.class);
        installer.onStartCommand(start, 0, 1);
        TestServers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer opens the apk through the provider's content URI under
        // external_files/torch/apk, not through a file URI.
        assertEquals(Uri.parse("content://com.quavovik.notepad.provider.CloverFileProvider/external_files/torch/apk/app.apk"), install.getData());

        // A package-added broadcast for the package must send the installed report to the server
        // and then clear the cache entry.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WEATHER)));
        TestServers.waitFor(() -> TestServers.CLOVER.reports.contains("/report/" + uuid + "/installed"));
        TestServers.waitFor(() -> InstalledReportCache.getInstance(page).getInstalled(WEATHER) == null);
    }

    @Test
    public void onAMobileNetworkTheButtonAsksFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        AppDetailsActivity page = clickedAd(WEATHER);
        ProgressButton button = page.findViewById(R.id.details_app_download_progress);
        button.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt quotes the 5 MB size, and the button stays in its normal state until confirm
        // is clicked.
        assertEquals("当前为移动网络，下载将消耗5MB流量，是否继续？", ((TextView) prompt.findViewById(R.id.dialog_normal_content)).getText().toString());
        assertEquals(ProgressButton.STATE_NORMAL, button.getState());
        prompt.findViewById(R.id.dialog_normal_confirm).performClick();
        TestServers.waitFor(() -> button.getState() == ProgressButton.STATE_DOWNLOADED);
    }

    @Test
    public void theDetailServiceBinds() {
        // The details service binds to the register singleton, the install service returns null
        // from onBind, and the singleton's binder is alive.
        assertSame(AppDetailInterfaceRegister.getInstance(), Robolectric.setupService(AppDetailService.class).onBind(new Intent()));
        assertNull(Robolectric.setupService(InstallApkService.class).onBind(new Intent()));
        assertTrue(AppDetailInterfaceRegister.getInstance().isBinderAlive());
    }
}
