package com.quavovik.notepad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.loader.R;
import com.bc.loader.listener.SplashViewListener;
import com.bc.loader.view.AdViewCreator;
import com.bc.loader.view.SplashView;
import com.bc.stub.CloverServer;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.ui.activity.MainActivity;
import com.quavovik.notepad.ui.activity.SsqySplashActivity;
import com.quavovik.notepad.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final String ads = TestServers.CLOVER.ads;

    @BeforeClass
    public static void servers() {
        TestServers.CLOVER.getClass();
    }

    @Before
    public void setUp() {
        TestServers.waitFor(() -> SPHelper.hasString(NotepadApp.getInstane(), "AD_SWITCH"));
        Screens.grantPermissions();
    }

    @After
    public void tearDown() {
        TestServers.CLOVER.ads = ads;
        System.setProperty("clover.server", TestServers.CLOVER.url());
    }

    private static SsqySplashActivity splash() {
        return Robolectric.buildActivity(SsqySplashActivity.class).setup().get();
    }

    private static boolean mainStarted(SsqySplashActivity splash) {
        for (Intent next; (next = Screens.nextStarted(splash)) != null; ) {
            if (MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static ViewGroup shownAd(SsqySplashActivity splash) {
        ViewGroup container = splash.findViewById(com.quavovik.notepad.R.id.splash_container);
        TestServers.waitFor(() -> container.getChildCount() == 1
                && container.findViewById(R.id.id_skip_text).getVisibility() == android.view.View.VISIBLE);
        return container;
    }

    private static long events(String event) {
        return TestServers.CLOVER.events.stream().filter(e -> event.equals(e.getString("event"))
                && e.getJSONObject("params") != null && "ad-531-1".equals(e.getJSONObject("params").getString("ad_uuid"))).count();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theAdShowsIsReportedAndTheCountdownEndsInTheMainScreen() {
        long shows = events("0");
        SsqySplashActivity splash = splash();
        ViewGroup container = shownAd(splash);
        assertEquals("跳过", ((TextView) container.findViewById(R.id.id_skip_text)).getText().toString());
        assertEquals("广告", ((TextView) container.findViewById(R.id.id_ad_flag_text)).getText().toString());
        idle(300);
        TestServers.waitFor(() -> events("0") == shows + 1);
        idle(4000);
        assertTrue(!mainStarted(splash));
        idle(2000);
        assertTrue(mainStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipGoesToTheMainScreenAtOnceAndASecondTapWithinTwoSecondsDoesNothing() {
        SsqySplashActivity splash = splash();
        ViewGroup container = shownAd(splash);
        container.findViewById(R.id.id_skip_text).performClick();
        assertTrue(mainStarted(splash));
        container.findViewById(R.id.id_skip_text).performClick();
        assertNull(Screens.nextStarted(splash));
    }

    @Test
    public void aClickOnTheShownAdIsReportedAndGoesToTheMainScreen() {
        long clicks = events("1");
        SsqySplashActivity splash = splash();
        ViewGroup container = shownAd(splash);
        container.getChildAt(0).performClick();
        assertTrue(mainStarted(splash));
        idle(300);
        TestServers.waitFor(() -> events("1") == clicks + 1);
    }

    @Test
    public void anUnknownPositionOrASilentServerStillReachesTheMainScreenAfterAtLeastOneAndAHalfSeconds() throws Exception {
        TestServers.CLOVER.ads = "{}";
        int requests = TestServers.CLOVER.adRequests.get();
        SsqySplashActivity splash = splash();
        TestServers.waitFor(() -> TestServers.CLOVER.adRequests.get() > requests);
        TestServers.idleFor(300);
        assertTrue(!mainStarted(splash));
        idle(1500);
        assertTrue(mainStarted(splash));

        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("clover.server", "http://127.0.0.1:" + silent.getLocalPort());
            splash = splash();
            idle(5900);
            assertTrue(!mainStarted(splash));
            idle(1600);
            assertTrue(mainStarted(splash));
        }
    }

    @Test
    public void aVideoAdWhoseCoverShowsBeforeThePlayerIsPreparedCountsDownOnce() throws Exception {
        TestServers.CLOVER.ads = "{\"531\": [{\"ad_uuid\": \"ad-531-2\", \"ad_action_type\": \"1\", \"ad_duration\": 5,"
                + " \"video_url\": \"{server}/splash.mp4\", \"video_img_url\": \"{server}/splash.png\"}]}";
        SsqySplashActivity splash = splash();
        ViewGroup container = shownAd(splash);
        VideoView video = container.findViewById(R.id.id_video_player);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("splash.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("splash.mp4");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        idle(6000);
        assertTrue(mainStarted(splash));
        assertTrue(!mainStarted(splash));
    }

    @Test
    public void withoutASetTimeoutAnEmptyAnswerFailsAfterTheDefaultTimeout() {
        TestServers.CLOVER.ads = "{\"531\": []}";
        int requests = TestServers.CLOVER.adRequests.get();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        SplashView.Builder builder = AdViewCreator.getInstance(host).createSplashViewBuilder();
        builder.setActivity(host);
        builder.setPosId("531");
        builder.setContainer(container);
        int[] failed = new int[1];
        builder.setListener(new SplashViewListener() {
            public void onAdClick() {
            }

            public void onAdDismiss(int dismissReason) {
            }

            public void onAdFailed(int errorCode, String errorMsg) {
                failed[0] = errorCode;
            }

            public void onAdShow() {
            }
        });
        builder.build().create();
        TestServers.waitFor(() -> TestServers.CLOVER.adRequests.get() > requests);
        TestServers.idleFor(300);
        idle(SplashView.DEFAULT_REQUEST_TIME);
        assertEquals(1001, failed[0]);
    }

    @Test
    public void withTheSplashOrTheAdsOffTheMainScreenOpensAtOnce() {
        NotepadApp.getInstane().switchBean.setSplash(false);
        assertTrue(mainStarted(splash()));
        NotepadApp.getInstane().switchBean.setSplash(true);
        NotepadApp.getInstane().switchBean.setAdMainSwitch(false);
        assertTrue(mainStarted(splash()));
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettingsAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SsqySplashActivity splash = splash();
        splash.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = Screens.nextStarted(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quavovik.notepad", settings.getDataString());
        assertTrue(splash.isFinishing());
    }
}
