package com.quavovik.notepad.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.retrofit.Constant;
import com.quavovik.notepad.service.SsqyDownloadService;
import com.quavovik.notepad.stub.AppServer;
import com.quavovik.notepad.ui.activity.MainActivity;
import com.quavovik.notepad.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final String appupdate = TestServers.APP.appupdate;
    private final File apk = new File(FileUtils.SAVE_FILE_PATH + Constant.DOWNLOAD, "notepad-update.apk");

    @BeforeClass
    public static void servers() {
        TestServers.APP.getClass();
    }

    @Before
    public void bindTheDownloadService() {
        apk.delete();
        Screens.grantPermissions();
        SsqyDownloadService service = Robolectric.setupService(SsqyDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SsqyDownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        TestServers.APP.appupdate = appupdate;
    }

    @Test
    public void aNewerVersionBringsTheDialogWhoseButtonDownloadsAndInstalls() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 修复已知问题\n2. 录音更稳定", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(AppServer.DIR, "notepad-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theSameVersionShowsNoDialog() {
        TestServers.APP.appupdate = appupdate.replace("\"version_code\": 7", "\"version_code\": 6");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServers.idleFor(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndStartsNothing() {
        SsqyDownloadService.DownBinder binder = (SsqyDownloadService.DownBinder) Robolectric.setupService(SsqyDownloadService.class).onBind(null);
        binder.startDownload(TestServers.APP.url() + "/download/notepad-update.apk-missing");
        TestServers.idleFor(500);
        assertNull(Screens.nextStarted());
        assertEquals(0, new File(FileUtils.SAVE_FILE_PATH + Constant.DOWNLOAD).list().length);
        assertFalse(apk.exists());
    }
}
