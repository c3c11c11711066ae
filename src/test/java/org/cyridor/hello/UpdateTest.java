package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.UpdateEndpoints;

import org.cyridor.commonlibrary.JMCLLog;
import org.cyridor.update.MtUpdateService;
import org.cyridor.update.ServiceDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(BackendRunner.class)
public class UpdateTest {
    private Application app;
    private int installed;

    @Before
    public void storageMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** Runs the update check the app started last (at sign-in or at a signed-in start). */
    private ServiceController<MtUpdateService> runCheck() {
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(MtUpdateService.class.getName(), check.getComponent().getClassName());
        return Robolectric.buildService(MtUpdateService.class, check).create();
    }

    private static Dialog awaitOffer() throws InterruptedException {
        return StartRun.await(() -> ShadowDialog.getLatestDialog() instanceof ServiceDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void newerVersionIsDownloadedOfferedAndHandedToTheInstaller() throws Exception {
        UpdateEndpoints.offer(installed + 1, "2.0.0", "蓝牙按键更稳定", "the new package");
        Backend.start().addAccount("13800000031", "drive123");
        StartRun.signedIn("13800000031", "drive123");
        runCheck();

        Dialog offered = awaitOffer();
        assertNotNull(offered);
        String info = ((TextView) offered.findViewById(org.cyridor.update.R.id.tv_update_info)).getText().toString();
        assertTrue(info, info.contains("当前最新版本：2.0.0") && info.contains("蓝牙按键更稳定"));
        // not now: nothing is installed
        offered.findViewById(org.cyridor.update.R.id.btn_cancle).performClick();
        assertFalse(offered.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the next start checks again and offers the package already downloaded
        StartRun.coldStart();
        runCheck();
        Dialog again = awaitOffer();
        assertNotNull(again);
        again.findViewById(org.cyridor.update.R.id.btn_sure).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("org.cyridor.hello.view.UploadFileProvider", apk.getAuthority());
        File downloaded = new File(MtUpdateService.NEW_APK_PATH);
        assertEquals("/external_cache/cyridor/" + downloaded.getName(), apk.getPath());
        assertEquals("the new package", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        assertFalse(again.isShowing());
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        // the version the app's manifest gives
        UpdateEndpoints.offer(1, "1.0.0", "no change", "the same package");
        Backend.start().addAccount("13800000032", "drive123");
        StartRun.signedIn("13800000032", "drive123");
        ServiceController<MtUpdateService> check = runCheck();

        assertEquals(Boolean.TRUE, StartRun.await(() -> shadowOf(check.get()).isStoppedBySelf()));
        assertNull(ShadowDialog.getLatestDialog() instanceof ServiceDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(0, UpdateEndpoints.packageRequests());
    }

    @Test
    public void aDownloadTheServerBreaksOffIsReportedAndNotInstalled() throws Exception {
        UpdateEndpoints.offer(installed + 1, "2.1.0", "更快", "the package that breaks off");
        UpdateEndpoints.breakOff();
        Backend.start().addAccount("13800000033", "drive123");
        StartRun.signedIn("13800000033", "drive123");
        JMCLLog.setDebug(true);
        try {
            ServiceController<MtUpdateService> check = runCheck();
            assertEquals(Boolean.TRUE, StartRun.await(() -> shadowOf(check.get()).isStoppedBySelf()));
        } finally {
            JMCLLog.setDebug(false);
        }

        // the service asks once for the length, once for the bytes
        assertEquals(2, UpdateEndpoints.packageRequests());
        assertTrue(ShadowLog.getLogsForTag("JM_Lib").stream().anyMatch(l -> l.msg.equals("Download apk failed")));
        assertTrue(ShadowLog.getLogsForTag("JM_Lib").stream().noneMatch(l -> l.msg.equals("Download success")));
        assertFalse(MtUpdateService.NEW_APK_PATH, MtUpdateService.NEW_APK_PATH.contains("2.1.0"));
        assertNull(ShadowDialog.getLatestDialog() instanceof ServiceDialog ? ShadowDialog.getLatestDialog() : null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
